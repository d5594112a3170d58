/*
 * Picks a power-of-two BitmapFactory sample size from outWidth and outHeight, the bounds that a
 * bounds-only decode fills in, so a later decode at that size keeps both sides at or above the
 * request.
 */
package com.bramedor.extrazoom;

import android.graphics.BitmapFactory;

public final class BitmapUtils {

	/**
	 * Doubles inSampleSize while both halved sides still exceed the request, so both decoded sides
	 * stay at least the requested size. Example: 4000x3000 for 1000x750 gives 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options option, int reqWidth, int reqHeight) {
		final int height = option.outHeight;
		final int width = option.outWidth;
		int inSampleSize = 1;
		// When neither side exceeds the request, the result stays 1.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
