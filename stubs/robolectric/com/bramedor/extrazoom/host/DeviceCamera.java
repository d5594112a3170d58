// Stand-in for the phone's camera, a device that the host (Robolectric) does not have: its shadow
// camera, opened as Android opens it and reporting the parameters that a phone's camera reports.
package com.bramedor.extrazoom.host;

import android.hardware.Camera;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
	/** What every camera opened from now on reports, as Camera.Parameters keys and values. */
	public static final Map<String, String> PARAMETERS = new HashMap<>();

	/** As on a phone: the first back-facing camera that addCameraInfo lists, or null if none is. */
	@Implementation
	protected static Camera open() {
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(id, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				Camera camera = open(id);
				Camera.Parameters parameters = camera.getParameters();
				PARAMETERS.forEach(parameters::set);
				String focusModes = PARAMETERS.get("focus-mode-values");
				if (focusModes != null) {
					((ShadowParameters) Shadow.extract(parameters)).setSupportedFocusModes(focusModes.split(","));
				}
				return camera;
			}
		}
		return null;
	}
}
