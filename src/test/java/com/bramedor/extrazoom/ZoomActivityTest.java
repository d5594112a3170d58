/*
 * Robolectric tests of the camera screen, run against the DeviceCamera and ShadowYuvImage shadows.
 * They cover zoom steps, the cropped zoom past the camera's maximum, photos and their thumbnail,
 * the gallery, settings and rate buttons, and camera errors. open keeps the controller so that
 * tearDown can pause the activity. Tests press buttons with raw touch events, feed preview frames
 * through the shadow camera and use waitFor for work that the app does off the main thread. The
 * activity's fields camera, zoomText, thumbnailView, cameraZoomView and lastRateTime are read or
 * set directly.
 */
package com.bramedor.extrazoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bramedor.extrazoom.host.DeviceCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ZoomActivityTest {
	private ActivityController<ZoomActivity> controller;
	private ZoomActivity activity;

	@Before
	public void setUp() {
		Phone.reset();
	}

	/** Pausing stops the frame processor's thread. */
	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause();
		}
	}

	private void open() {
		controller = Robolectric.buildActivity(ZoomActivity.class).setup();
		activity = controller.get();
	}

	private String label() {
		return activity.zoomText.getText().toString();
	}

	/**
	 * A raw event at 0,0 with time 0, so the button's touch handling sees the press and the
	 * release themselves, which holding a button depends on.
	 */
	private static void touch(View button, int action) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private static void tap(View button, int times) {
		for (int n = 0; n < times; n++) {
			touch(button, MotionEvent.ACTION_DOWN);
			touch(button, MotionEvent.ACTION_UP);
		}
	}

	/**
	 * Finds a button by its content description, such as Photo or Settings, and takes the first
	 * match.
	 */
	private View button(String description) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.get(0);
	}

	/** Runs the main looper until the background work that the app started is done. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs up to 1000 rounds of 10 ms, about 10 s, before the test fails; idling in each round
		// lets results posted to the main looper arrive.
		for (int n = 0; n < 1000; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** A 640x480 NV21 preview frame, white in a 200x150 box at its centre and black around it. */
	private static byte[] frame() {
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// A value of 128 makes every chroma byte neutral, so the picture is grey; the loop then
		// writes only the Y plane, the first 640*480 bytes.
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// Luma is 235 where x is 221 to 419 and y is 166 to 314, and 16 elsewhere.
				frame[y * 640 + x] = (byte) (Math.abs(x - 320) < 100 && Math.abs(y - 240) < 75 ? 235 : 16);
			}
		}
		return frame;
	}

	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new ARGB bitmap is all zero, so the result is a plain dark JPEG of this size.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private Bitmap thumbnail() {
		assertEquals(View.VISIBLE, activity.thumbnailView.getVisibility());
		return ((BitmapDrawable) activity.thumbnailView.getDrawable()).getBitmap();
	}

	@Test
	public void thePreviewStartsWithTheLargestSizeAndTheSavedSettings() {
		// Position 2 of none,mono,sepia,aqua is sepia; white balance position 1 of auto,daylight
		// is daylight.
		Phone.prefs().putInt(Preferences.SHARED_CAMERA_COLOR_EFFECT, 2);
		// "auto" is the camera's own choice and is not set
		Phone.prefs().putInt(Preferences.SHARED_CAMERA_SCENE, 0);
		Phone.prefs().putInt(Preferences.SHARED_CAMERA_WHITE_BALANCE, 1);
		open();
		Camera.Parameters parameters = activity.camera.getParameters();
		assertTrue(shadowOf(activity.camera).isPreviewing());
		assertEquals(640, parameters.getPreviewSize().width);
		assertEquals("continuous-picture", parameters.getFocusMode());
		assertEquals("sepia", parameters.getColorEffect());
		assertNull(parameters.getSceneMode());
		assertEquals("daylight", parameters.getWhiteBalance());
		assertEquals("1%", label());
	}

	@Test
	public void withOnlyAFrontCameraTheScreenCloses() {
		ShadowCamera.clearCameraInfo();
		Phone.addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
		open();
		assertEquals(activity.getString(R.string.camera_not_found), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void zoomStepsBetweenOneAndOneAndAHalfTimesTheMaximum() {
		open();
		// One tap moves the label from 1% to 2% and the camera zoom to 2, so below the maximum one
		// label step equals one camera step.
		tap(activity.plusButton, 1);
		assertEquals("2%", label());
		assertEquals(2, activity.camera.getParameters().getZoom());
		touch(activity.plusButton, MotionEvent.ACTION_DOWN);
		// Held for 10 s, the button repeats until the label stops at 45%, which is 1.5 times the
		// camera's maximum of 30.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(activity.plusButton.isPressed());
		touch(activity.plusButton, MotionEvent.ACTION_UP);
		assertEquals("45%", label());
		// past its maximum the camera stays there
		assertEquals(30, activity.camera.getParameters().getZoom());
		touch(activity.minusButton, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		touch(activity.minusButton, MotionEvent.ACTION_UP);
		assertEquals("1%", label());
		assertEquals(1, activity.camera.getParameters().getZoom());
	}

	@Test
	public void pastTheMaximumFramesAreCroppedAndDrawnOverThePreview() throws Exception {
		open();
		TextView zoomFix = activity.findViewById(R.id.zoom_fix);
		// 30 taps from 1% give 31%, one step past the camera's maximum of 30.
		tap(activity.plusButton, 30);
		assertEquals(View.VISIBLE, zoomFix.getVisibility());
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.mega_zoom_activated), shadowOf(info).getTitle());
		// The frame goes to the preview callback and the crop is made off the main thread, so
		// waitFor polls until the bitmap is set.
		shadowOf(activity.camera).invokePreviewCallback(frame());
		waitFor(() -> activity.cameraZoomView.bitmap != null);
		// one step past the maximum crops 1/1.5 of the area
		assertEquals(521, activity.cameraZoomView.bitmap.getWidth());
		assertEquals(391, activity.cameraZoomView.bitmap.getHeight());
		info.dismiss();
		tap(activity.minusButton, 1);
		assertNull(activity.cameraZoomView.bitmap);
		assertEquals(View.INVISIBLE, zoomFix.getVisibility());
		// After the dialog has been dismissed, dropping below the maximum and coming back does not
		// show it again.
		tap(activity.plusButton, 1);
		assertFalse(info.isShowing());
	}

	@Test
	public void zoomFixFlipsItsFlagAndColourAndCropsByTheWholeZoom() throws Exception {
		open();
		tap(activity.plusButton, 30);
		TextView zoomFix = activity.findViewById(R.id.zoom_fix);
		// Turning zoom fix on saves true and recolours the control; the second click below turns
		// both back.
		zoomFix.performClick();
		assertTrue(Phone.prefs().getBoolean(Preferences.SHARED_ZOOM_FIX, false));
		assertEquals(0xFFD72758, zoomFix.getCurrentTextColor());
		shadowOf(activity.camera).invokePreviewCallback(frame());
		waitFor(() -> activity.cameraZoomView.bitmap != null);
		Bitmap crop = activity.cameraZoomView.bitmap;
		assertEquals(114, crop.getWidth());
		assertEquals(86, crop.getHeight());
		// all of it from the frame's white centre
		assertTrue(Color.red(crop.getPixel(0, 0)) > 200);
		assertTrue(Color.red(crop.getPixel(113, 85)) > 200);
		zoomFix.performClick();
		assertFalse(Phone.prefs().getBoolean(Preferences.SHARED_ZOOM_FIX, true));
		assertEquals(Color.WHITE, zoomFix.getCurrentTextColor());
	}

	@Test
	public void aPhotoIsSavedScannedAndShownUpright() throws Exception {
		// A red 400x300 scene, so the saved picture and the thumbnail can be checked by colour.
		DeviceCamera.scene = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		DeviceCamera.scene.eraseColor(Color.RED);
		open();
		button("Photo").performClick();
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		// The scan broadcast marks the end of saving, so the test waits for it.
		waitFor(() -> !broadcasts.isEmpty());
		// The camera stops its preview to take the picture, so this shows that the app restarted
		// it.
		assertTrue(shadowOf(activity.camera).isPreviewing());
		File file = new File(Phone.prefs().getString(Preferences.SHARED_LAST_THB_PATH));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Mega Zoom"), file.getParentFile());
		assertTrue(file.getName().matches("\\d+\\.jpg"));
		Camera.Size size = activity.camera.getParameters().getPictureSize();
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertEquals(size.width, saved.getWidth());
		assertEquals(size.height, saved.getHeight());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
		assertEquals(Uri.fromFile(file), broadcasts.get(0).getData());
		Bitmap thumbnail = thumbnail();
		// The thumbnail is taller than wide, and its centre keeps the scene's red.
		assertTrue(thumbnail.getHeight() > thumbnail.getWidth());
		int centre = thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2);
		assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60 && Color.blue(centre) < 60);
	}

	@Test
	public void aMegaZoomPhotoIsTheCropScaledToThePreviewSize() throws Exception {
		// The shutter sound's file is registered with ShadowMediaPlayer, so the player can be
		// prepared and started.
		Uri shutter = Uri.parse("file:///system/media/audio/ui/camera_click.ogg");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), shutter), new ShadowMediaPlayer.MediaInfo());
		open();
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		tap(activity.plusButton, 30);
		button("Photo").performClick();
		// In the extra zoom the photo is made from the next preview frame, not from takePicture.
		shadowOf(activity.camera).invokePreviewCallback(frame());
		waitFor(() -> Phone.prefs().getString(Preferences.SHARED_LAST_THB_PATH) != null);
		Bitmap saved = BitmapFactory.decodeFile(Phone.prefs().getString(Preferences.SHARED_LAST_THB_PATH));
		// 640x480 is the preview frame's size, so the crop was scaled back up to it.
		assertEquals(640, saved.getWidth());
		assertEquals(480, saved.getHeight());
		thumbnail();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.shutterSound).getState());
	}

	@Test
	public void theLastPhotosThumbnailShowsWhenTheScreenOpensAgain() throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), jpeg(1280, 960));
		Phone.prefs().putString(Preferences.SHARED_LAST_THB_PATH, photo.getPath());
		open();
		assertTrue(thumbnail().getHeight() > thumbnail().getWidth());
	}

	@Test
	public void galleryOpensThePhonesGalleryThenAHint() {
		open();
		activity.thumbnailView.performClick();
		// The started intent reaches the gallery through a selector with CATEGORY_APP_GALLERY.
		assertTrue(shadowOf(activity).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_GALLERY));
		// The hint toast has come by two seconds after the gallery opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("You can find all photos in \"Mega Zoom\" folder.", ShadowToast.getTextOfLatestToast());
		// back within 5 s: the photos are in the gallery anyway
		controller.pause().resume();
		// A quick return gives a second toast and resets the saved gallery time to 0.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("If there was an error"));
		assertEquals(0, Phone.prefs().getLong(Preferences.SHARED_GALLERY_TIME));
	}

	@Test
	public void withoutAGalleryAppAnImageViewerOpens() {
		open();
		Phone.answer(new Intent(Intent.ACTION_VIEW).setType("image/*"));
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.thumbnailView.performClick();
		assertEquals("image/*", shadowOf(activity).getNextStartedActivity().getType());
	}

	@Test
	public void theSettingsButtonAsksForAnAdAndCloses() {
		open();
		button("Settings").performClick();
		// This is the flag that SettingsActivity reads on resume to show one ad.
		assertTrue(Phone.prefs().getBoolean(Preferences.SHARED_SHOW_ADD, false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void afterAPhotoTheRateDialogShowsAtMostEveryFiveMinutesUntilRated() {
		open();
		button("Photo").performClick();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.rate_title), shadowOf(rate).getTitle());
		// Negative closes the dialog without rating; a second photo right after must not show it
		// again.
		rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		button("Photo").performClick();
		assertFalse(rate.isShowing());
		// Moving the last time back by five minutes lets the next photo show the dialog again.
		activity.lastRateTime -= 5 * 60 * 1000;
		button("Photo").performClick();
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Phone.prefs().getBoolean(Preferences.SHARED_RATED, false));
		// Positive saves the rated flag and opens this app's store page.
		assertEquals(Uri.parse("market://details?id=com.bramedor.extrazoom"), shadowOf(activity).getNextStartedActivity().getData());
		// With the time cleared the wait is over, yet after rating no dialog shows.
		activity.lastRateTime = 0;
		button("Photo").performClick();
		assertFalse(rate.isShowing());
	}

	@Test
	public void aCameraErrorStoresItsFlagsAndCloses() {
		open();
		// mErrorCallback is the Camera's own field that holds the callback the app registered; it
		// is read by reflection to fire an error by hand.
		Camera.ErrorCallback callback = ReflectionHelpers.getField(activity.camera, "mErrorCallback");
		callback.onError(Camera.CAMERA_ERROR_SERVER_DIED, activity.camera);
		assertTrue(Phone.prefs().getBoolean(Preferences.SHARED_ERROR, false));
		assertTrue(Phone.prefs().getBoolean(Preferences.SHARED_FIRST_TIME_MEGA_ZOOM, false));
		assertEquals("Mega Zoom error :( Please try again. It will work!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theSampleSizeKeepsBothSidesAtLeastTheRequest() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 4000;
		options.outHeight = 3000;
		assertEquals(2, BitmapUtils.calculateInSampleSize(options, 1000, 750));
		// For 4000x3000 at 64x85, the halves 2000 and 1500 over 16 give 125 and 93, still above
		// the request, so the size doubles; at 32, 62 is not above 64, so 32 is returned and the
		// decode is 125x93.
		assertEquals(32, BitmapUtils.calculateInSampleSize(options, 64, 85));
		assertEquals(1, BitmapUtils.calculateInSampleSize(options, 4000, 3000));
	}
}
