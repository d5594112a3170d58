/*
 * Puts the Robolectric device into a known state for every test and for StartApp. It clears the
 * Preferences singleton, rebuilds the camera list and fills the parameters that the DeviceCamera
 * shadow copies into each camera it opens. It can also register apps that answer intents. Tests
 * call reset first, then change single entries before they open an activity.
 */
package com.bramedor.extrazoom;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;

import com.bramedor.extrazoom.host.DeviceCamera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The phone that the start and the tests run the app on. */
final class Phone {
	/** A back camera with a few effects, scenes and white balances and a zoom up to 30; nothing saved. */
	static void reset() {
		// This goes through reflection, so nothing saved by an earlier test comes back through the
		// old instance.
		ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
		ShadowCamera.clearCameraInfo();
		addCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
		DeviceCamera.PARAMETERS.clear();
		DeviceCamera.PARAMETERS.put("effect-values", "none,mono,sepia,aqua");
		DeviceCamera.PARAMETERS.put("scene-mode-values", "auto,night,hdr");
		DeviceCamera.PARAMETERS.put("whitebalance-values", "auto,daylight");
		DeviceCamera.PARAMETERS.put("focus-mode-values", "auto,continuous-video,continuous-picture");
		DeviceCamera.PARAMETERS.put("zoom-supported", "true");
		DeviceCamera.PARAMETERS.put("max-zoom", "30");
		DeviceCamera.scene = null;
	}

	/**
	 * The new camera takes the next free id, which is the current count: after reset, an added
	 * front camera gets id 1.
	 */
	static void addCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(Camera.getNumberOfCameras(), info);
	}

	/** Installs an app that answers this intent. */
	static void answer(Intent intent) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "viewer";
		app.activityInfo.name = "Viewer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
	}

	static Preferences prefs() {
		return Preferences.getInstance(RuntimeEnvironment.getApplication());
	}
}
