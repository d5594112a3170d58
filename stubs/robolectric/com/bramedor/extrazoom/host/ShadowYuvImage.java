// Stand-in for a piece of Android that the host (Robolectric) lacks: its YuvImage.compressToJpeg
// writes nothing. This one converts the NV21 frame inside the rectangle to RGB and encodes that
// as a JPEG of the given quality through Bitmap.compress, which the host does for real.
package com.bramedor.extrazoom.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(YuvImage.class)
public class ShadowYuvImage {
	@RealObject private YuvImage image;

	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
		// YUY2 gives false here, while Android encodes it too.
		if (image.getYuvFormat() != ImageFormat.NV21) {
			return false;
		}
		byte[] data = image.getYuvData();
		int[] strides = image.getStrides();
		// NV21: the whole Y plane, then interleaved V and U for each 2x2 block of pixels
		int chromaStart = strides[0] * image.getHeight();
		// Nothing checks the rectangle or the quality here; Android throws
		// IllegalArgumentException for a rectangle outside the image or a quality outside 0 to
		// 100.
		int width = rectangle.width();
		int height = rectangle.height();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int row = rectangle.top + y;
			for (int x = 0; x < width; x++) {
				int column = rectangle.left + x;
				int luma = data[row * strides[0] + column] & 0xFF;
				int chroma = chromaStart + row / 2 * strides[1] + (column & ~1);
				int v = (data[chroma] & 0xFF) - 128;
				int u = (data[chroma + 1] & 0xFF) - 128;
				pixels[y * width + x] = Color.rgb(clamp(luma + 1.402f * v),
						clamp(luma - 0.344136f * u - 0.714136f * v), clamp(luma + 1.772f * u));
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
