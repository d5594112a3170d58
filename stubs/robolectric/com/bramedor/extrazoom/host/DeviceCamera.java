// Stand-in for the phone's camera, a device that the host (Robolectric) does not have: its shadow
// camera, opened as Android opens it and reporting the parameters that a phone's camera reports.
// Its pictures are JPEGs, of the picture size, of the scene in front of the lens.
package com.bramedor.extrazoom.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
	/** What every camera opened from now on reports, as Camera.Parameters keys and values. */
	public static final Map<String, String> PARAMETERS = new HashMap<>();

	/** What is in front of the lens; while null, pictures are black. */
	public static Bitmap scene;

	@RealObject
	private Camera camera;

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

	/** As on a phone: the shutter, then the preview stops, then a JPEG of the scene at the picture size. */
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		// Here the callbacks run in order before takePicture returns; Android's Camera delivers
		// them later through its event looper.
		if (shutter != null) {
			shutter.onShutter();
		}
		stopPreview();
		Camera.Size size = getParameters().getPictureSize();
		Bitmap picture;
		if (scene != null) {
			picture = Bitmap.createScaledBitmap(scene, size.width, size.height, true);
		} else {
			picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.BLACK);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		if (raw != null) {
			// Raw data is always null here; Android passes raw bytes when a large enough raw
			// callback buffer was added.
			raw.onPictureTaken(null, camera);
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}
}
