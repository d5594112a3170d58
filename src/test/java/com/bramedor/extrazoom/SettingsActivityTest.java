/*
 * Robolectric tests of the settings screen: its camera spinners, the row of other apps, the
 * scrolling strip, the start button and the ad shown on return from the camera screen. Every test
 * begins from Phone.reset, so the back camera offers four effects, three scenes and two white
 * balances. Preferences are both the input, set before the screen opens, and the output, checked
 * after a click or a pause and resume.
 */
package com.bramedor.extrazoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.Spinner;

import com.bramedor.extrazoom.host.DeviceCamera;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private static final String WIKIGUIDE = "com.wikiguide.dogtranslator.dog.translate.joke";
	private static final String PERFECTAPPS = "com.perfectapps.scanning.ghosts.scanner";

	@Before
	public void setUp() {
		Phone.reset();
	}

	/**
	 * setup runs create, start and resume, so the views and saved positions are in place when the
	 * test reads them.
	 */
	private static SettingsActivity open() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private static PackageManager packageManager() {
		return RuntimeEnvironment.getApplication().getPackageManager();
	}

	/**
	 * Makes the PackageManager list the package as installed, which is what drops that app from
	 * the row.
	 */
	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(packageManager()).installPackage(info);
	}

	/** Installs an app that opens this link. */
	private static void answer(String link) {
		Phone.answer(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	/**
	 * Slots are looked up by the resource names iv_othergames1 to iv_othergames8, so tests can
	 * reach them by number.
	 */
	private static View slot(SettingsActivity activity, int number) {
		return activity.findViewById(activity.getResources().getIdentifier("iv_othergames" + number, "id", activity.getPackageName()));
	}

	@Test
	public void spinnersShowTheCameraListsCapitalisedAtTheSavedPositions() {
		// Only the scene has a saved position, so the effect spinner starts at 0 and the scene
		// spinner at 2, which is hdr shown as Hdr.
		Phone.prefs().putInt(Preferences.SHARED_CAMERA_SCENE, 2);
		SettingsActivity activity = open();
		Spinner effects = activity.findViewById(R.id.spinner_ceffect);
		assertEquals(4, effects.getCount());
		assertEquals("Sepia", effects.getItemAtPosition(2));
		assertEquals(0, effects.getSelectedItemPosition());
		Spinner scenes = activity.findViewById(R.id.spinner_cscene);
		assertEquals("Hdr", scenes.getItemAtPosition(2));
		assertEquals(2, scenes.getSelectedItemPosition());
	}

	@Test
	public void aListOfOneEntryOrNoneHidesItsRow() {
		// White balance keeps one entry, auto, and the scene list is removed, so both rows go;
		// effect still has four entries.
		DeviceCamera.PARAMETERS.put("whitebalance-values", "auto");
		DeviceCamera.PARAMETERS.remove("scene-mode-values");
		SettingsActivity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_element_ceffect).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.settings_element_cscene).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.settings_element_cwbalance).getVisibility());
	}

	@Test
	public void withoutABackCameraTheScreenCloses() {
		ShadowCamera.clearCameraInfo();
		// Only create is run, since the screen is expected to toast and finish there.
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).create().get();
		assertEquals(activity.getString(R.string.camera_not_found), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void choosingSavesThePosition() {
		SettingsActivity activity = open();
		int[] spinners = {R.id.spinner_ceffect, R.id.spinner_cscene, R.id.spinner_cwbalance};
		String[] keys = {Preferences.SHARED_CAMERA_COLOR_EFFECT, Preferences.SHARED_CAMERA_SCENE, Preferences.SHARED_CAMERA_WHITE_BALANCE};
		for (int n = 0; n < spinners.length; n++) {
			((Spinner) activity.findViewById(spinners[n])).setSelection(1);
			// Idling lets any selection callback that the spinner queued on the main looper run
			// before the saved value is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(keys[n], 1, Phone.prefs().getInt(keys[n]));
		}
	}

	@Test
	public void moreAppsShowTheAppsNotInstalledAndOpenTheirStorePage() {
		install(PERFECTAPPS);
		SettingsActivity activity = open();
		// OTHER_APPS in order, less those of the installed package
		int[] shown = {4, 5, 2, 6, 0, 8, 3, 1};
		for (int n = 0; n < shown.length; n++) {
			View slot = slot(activity, n + 1);
			assertEquals(View.VISIBLE, slot.getVisibility());
			int icon = activity.getResources().getIdentifier("othergame_" + shown[n], "drawable", activity.getPackageName());
			assertEquals(icon, shadowOf(((android.widget.ImageView) slot).getDrawable()).getCreatedFromResId());
		}
		// From here on, an intent that no installed app answers fails to start, so each link needs
		// answer() first.
		shadowOf(activity.getApplication()).checkActivities(true);
		String web = "http://play.google.com/store/apps/details?id=" + WIKIGUIDE;
		// With only the web page answered, the first slot opens the store page on the web.
		answer(web);
		slot(activity, 1).performClick();
		assertEquals(Uri.parse(web), shadowOf(activity).getNextStartedActivity().getData());
		// Once the market link is answered too, the same click opens the market link instead, so
		// it wins whenever an app takes it.
		answer("market://details?id=" + WIKIGUIDE);
		slot(activity, 1).performClick();
		assertEquals(Uri.parse("market://details?id=" + WIKIGUIDE), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void unusedSlotsStayHidden() {
		install(PERFECTAPPS);
		install(WIKIGUIDE);
		SettingsActivity activity = open();
		for (int n = 1; n <= 8; n++) {
			assertEquals(View.INVISIBLE, slot(activity, n).getVisibility());
		}
	}

	@Test
	public void theStripScrollsBackAndForthFromFourSeconds() {
		HorizontalScrollView strip = open().findViewById(R.id.horizontalScroll_moreapps);
		// At 3.9 s the strip has not moved, so scrolling begins only after about four seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertEquals(0, strip.getScrollX());
		// it reaches the end after some 17 s and turns back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		int back = strip.getScrollX();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A smaller scrollX one second later shows that the strip is moving back toward its start.
		assertTrue(back > 0 && strip.getScrollX() < back);
	}

	@Test
	public void startOpensTheCameraScreen() {
		SettingsActivity activity = open();
		ArrayList<View> start = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(start, activity.getString(R.string.start_camera), View.FIND_VIEWS_WITH_TEXT);
		start.get(0).performClick();
		assertEquals(ZoomActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backFromTheCameraScreenOneAdShows() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		// No ad has been shown yet, so the saved time starts at 0.
		assertEquals(0, Phone.prefs().getLong(Preferences.SHARED_AD_LAST_TIME));
		controller.pause();
		// The flag is set while the screen is paused, as the camera screen's settings button does,
		// so the next resume sees it.
		Phone.prefs().putBoolean(Preferences.SHARED_SHOW_ADD, true);
		controller.resume();
		// Resume clears the flag and stores a time above 0, so one ad was shown.
		assertFalse(Phone.prefs().getBoolean(Preferences.SHARED_SHOW_ADD, true));
		long shown = Phone.prefs().getLong(Preferences.SHARED_AD_LAST_TIME);
		assertTrue(shown > 0);
		// Without the flag, a second pause and resume leaves the time alone: one return gives one
		// ad.
		controller.pause().resume();
		assertEquals(shown, Phone.prefs().getLong(Preferences.SHARED_AD_LAST_TIME));
	}
}
