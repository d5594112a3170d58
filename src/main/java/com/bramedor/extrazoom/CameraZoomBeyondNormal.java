/*
 * Transparent SurfaceView overlay that draws a supplied Bitmap stretched over the whole view, with
 * bitmap filtering. setNewBitmap stores the bitmap and invalidates the view; onDraw clears to
 * transparent and scales the bitmap into the view bounds.
 */
package com.bramedor.extrazoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CameraZoomBeyondNormal extends SurfaceView{

	public Bitmap bitmap = null;
	private Rect srcRect = new Rect(0,0,0,0);
	private Rect dstRect = new Rect(0,0,0,0);
	Paint paint;
	
	public CameraZoomBeyondNormal(Context context) {
		super(context);
		initialize();
	}

	public CameraZoomBeyondNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public CameraZoomBeyondNormal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		// A SurfaceView skips onDraw by default, so this enables drawing.
		setWillNotDraw(false);
		// The translucent format lets content behind the overlay show through where nothing is
		// drawn.
		getHolder().setFormat( PixelFormat.TRANSLUCENT );
		paint = new Paint();
		paint.setFilterBitmap( true );
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor( Color.TRANSPARENT );
		if (bitmap != null) {
			// Both rects stay anchored at 0,0, so the whole bitmap maps onto the whole view and
			// its aspect ratio is not kept.
			srcRect.right = bitmap.getWidth();
			srcRect.bottom = bitmap.getHeight();
			dstRect.right = getWidth();
			dstRect.bottom = getHeight();
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		}
	}

	public void setNewBitmap(final Bitmap newBitmap){
		this.bitmap = newBitmap;
		invalidate();
	}

	
}
