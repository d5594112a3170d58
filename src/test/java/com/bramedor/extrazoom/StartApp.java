/*
 * Drives the real start path once. It finds the launcher activity through the package manager,
 * sets it up and clicks its start button. It then builds ZoomActivity from the intent that the
 * click started and saves a PNG of each window. Both screens run on the state that Phone.reset
 * sets up.
 */
package com.bramedor.extrazoom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user does, on Robolectric as the phone: the launcher activity that the
 * manifest names, then the camera screen by its start button, each drawn to a PNG under target/.
 * The README's start command runs it; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Phone.reset();
		Context context = RuntimeEnvironment.getApplication();
		// The launcher entry is resolved from the manifest, so the run follows whatever activity
		// the manifest names rather than a fixed class.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity settings = Robolectric.buildActivity(launcher, launch).setup().get();
		draw(settings, "settings-screen.png");

		ArrayList<View> start = new ArrayList<>();
		settings.getWindow().getDecorView().findViewsWithText(start, settings.getString(R.string.start_camera), View.FIND_VIEWS_WITH_TEXT);
		start.get(0).performClick();
		// The camera screen is built in landscape, so the qualifier must be set before that
		// activity is set up.
		RuntimeEnvironment.setQualifiers("+land");
		Intent camera = shadowOf(settings).getNextStartedActivity();
		draw(Robolectric.buildActivity(ZoomActivity.class, camera).setup().get(), "camera-screen.png");
	}

	private static void draw(Activity activity, String name) throws IOException {
		// Idling runs the layout and any work posted to the main looper, so the window has its
		// size before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// The path is relative to the working directory; if no target folder exists there,
		// FileOutputStream throws.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(activity.getLocalClassName() + " drawn to " + file.getAbsolutePath());
	}
}
