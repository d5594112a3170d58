/*
 * A live wallpaper that draws one bundled image stretched to the size of the surface. The engine
 * decodes the image when the surface size changes, draws it each time the wallpaper becomes
 * visible, and drops it when the surface is destroyed. A lock object guards the bitmap between
 * decoding and drawing.
 */
package com.bramedor.extrazoom;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class ZoomWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}
	/**
	 * Decodes in two passes: the first reads only the image bounds, and the second decodes with a
	 * sample size based on the shorter side. Example: a 2000x1000 image for a 1000x500 target has
	 * width greater than height, so sampleSize=round(1000/500)=2.
	 */
	public static Bitmap decodeScaledWallpaper(Resources resources, int scaledWallpaperWidth, int scaledWallpaperHeight) {
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, R.drawable.wallpaper, bitmapOptions);
		final int height = bitmapOptions.outHeight;
		final int width = bitmapOptions.outWidth;
		int sampleSize = 1;
		if (height > scaledWallpaperHeight || width > scaledWallpaperWidth) {
			if (width > height)
				sampleSize = Math.round((float)height / (float)scaledWallpaperHeight);
			else
				sampleSize = Math.round((float)width / (float)scaledWallpaperWidth);
		}
		bitmapOptions.inSampleSize = sampleSize;
		bitmapOptions.inJustDecodeBounds = false;
		Bitmap b = BitmapFactory.decodeResource(resources, R.drawable.wallpaper, bitmapOptions);
		// The result is stretched to exactly the requested size, so the aspect ratio is not kept.
		return Bitmap.createScaledBitmap(b, scaledWallpaperWidth, scaledWallpaperHeight, true);
	}

	private final class WallpaperEngine extends Engine  {
		private Bitmap wallpaperBitmap;
		private int surfaceWidth;
		private int surfaceHeight;
		private Paint paint = new Paint();
		private Object lock = new Object();

		public WallpaperEngine() {
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(10f);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				drawFrame();
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// With the reference dropped, the next onSurfaceChanged finds null and decodes again.
			wallpaperBitmap = null;
			System.gc();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			surfaceWidth = width;
			surfaceHeight = height;
			// The bitmap is decoded when none is held or the one held is of another size, as after a
			// rotation.
			if (wallpaperBitmap == null || wallpaperBitmap.getWidth() != width || wallpaperBitmap.getHeight() != height) {
				synchronized (lock) {
					wallpaperBitmap = ZoomWallpaperService.decodeScaledWallpaper(getResources(), surfaceWidth, surfaceHeight);
				}
				drawFrame();
			}
			super.onSurfaceChanged(holder, format, width, height);
		}

		private void drawFrame() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				// lockCanvas can return null when the surface is not ready, so both the drawing
				// and the unlock check for null.
				c = holder.lockCanvas();
				synchronized (lock) {
					if (c != null && wallpaperBitmap!=null) {
						c.drawBitmap(wallpaperBitmap, 0, 0, paint);
					}
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
		}
	}
}
