/*
 * Wraps an android.hardware.Camera behind a SurfaceView. setCamera reads the camera parameters,
 * picks the largest preview size once, allocates a preview byte buffer, chooses a focus mode,
 * clamps the zoom, applies the effect, scene and white-balance indexes stored in Preferences, and
 * writes the parameters back. The SurfaceHolder callbacks attach the display when the surface is
 * created, reapply the preview size and start the preview when it changes, and stop the preview
 * and drop the buffer when it is destroyed. Zoom above the hardware maximum is kept as a separate
 * extended amount. onLayout centres the first child at the preview aspect ratio.
 */
package com.bramedor.extrazoom;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

	SurfaceView surface;
	SurfaceHolder holder;
	Camera camera;
	Preferences settings;
	public byte[] previewBuffer = null;
	public int previewFormat;
	public Camera.Size previewSize;
	public Camera.Size pictureSize;
	List<Camera.Size> supportedPreviewSizes = null;
	int maxZoom;
	boolean zoomSupported;
	int zoom = 1;
	
	public void setCamera( Camera camera ){
		this.camera = camera;
		if (this.camera != null){
			Camera.Parameters parameters = this.camera.getParameters();
			previewFormat = parameters.getPreviewFormat();
			// The size search runs only on the first call or while previewSize is unset, so later
			// calls reuse the cached list and size.
			if (supportedPreviewSizes == null || previewSize == null){
				supportedPreviewSizes = parameters.getSupportedPreviewSizes();
				// pick the preview size with the largest area
				int index = -1;
				int max = 0;
				for( int i = 0; i < supportedPreviewSizes.size(); i++ ){
					Camera.Size cur = supportedPreviewSizes.get(i);
					// Strictly greater keeps the first of equal-area sizes; for example 1280x720
					// (921600) beats 640x480 (307200).
					if( cur.width * cur.height > max ){
						max = cur.width * cur.height;
						index = i;
					}
				}
				previewSize = supportedPreviewSizes.get( index );
				parameters.setPreviewSize( previewSize.width, previewSize.height );
				requestLayout();
			}
			if( previewBuffer == null ){
				// Bytes = width * height * bitsPerPixel / 8; an NV21 format (12 bits) at 640x480
				// gives 460800. The buffer persists until surfaceDestroyed clears it.
				previewBuffer = new byte[ ( int ) ( previewSize.width * previewSize.height * ( ( float ) ImageFormat.getBitsPerPixel(previewFormat) / 8 ) ) ];
			}
			List<String> supportedFocusModes = parameters.getSupportedFocusModes();
			// Preferred order is continuous picture (API 14+), then continuous video (API 9+),
			// then auto; if none is supported the focus mode is left unchanged.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && supportedFocusModes.contains( Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE ) ){
				parameters.setFocusMode( Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE );
			}else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && supportedFocusModes.contains( Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO ) ){
				parameters.setFocusMode( Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO );
			}else if( supportedFocusModes.contains( Camera.Parameters.FOCUS_MODE_AUTO ) ){
				parameters.setFocusMode( Camera.Parameters.FOCUS_MODE_AUTO );
			}
			zoomSupported = parameters.isZoomSupported();
			if( zoomSupported ){
				maxZoom = parameters.getMaxZoom();
				// The requested zoom is clamped to the hardware limit; with maxZoom 60 and zoom 75
				// the camera gets 60.
				parameters.setZoom( zoom > getMaxZoom() ? getMaxZoom() : zoom );
			}
			pictureSize = parameters.getPictureSize();
			// Each setting is an index into the device's supported list, and -1 means no choice.
			// An index that is out of range or names the default value leaves the parameter
			// untouched.
			int effect = settings.getInt(Preferences.SHARED_CAMERA_COLOR_EFFECT);
			if( effect != -1 ){
				List<String> supportedColorEffects = parameters.getSupportedColorEffects();
				if( supportedColorEffects != null && effect < supportedColorEffects.size() && supportedColorEffects.get( effect ).compareTo(Camera.Parameters.EFFECT_NONE) != 0 ){
					if( effect < supportedColorEffects.size() ){
						parameters.setColorEffect( supportedColorEffects.get( effect ) );
					}
				}
			}
			int scene = settings.getInt(Preferences.SHARED_CAMERA_SCENE);
			if( scene != -1 ){
				List<String> supportedSceneModes = parameters.getSupportedSceneModes();
				if( supportedSceneModes != null && scene < supportedSceneModes.size() && supportedSceneModes.get( scene ).compareTo(Camera.Parameters.SCENE_MODE_AUTO) != 0 ){
					if( scene < supportedSceneModes.size() )
						parameters.setSceneMode( supportedSceneModes.get( scene ) );
				}
			}
			int white_balance = settings.getInt(Preferences.SHARED_CAMERA_WHITE_BALANCE);
			if( white_balance != -1 ){
				List<String> supportedWhiteBallance = parameters.getSupportedWhiteBalance();
				if( supportedWhiteBallance != null && white_balance < supportedWhiteBallance.size() && supportedWhiteBallance.get( white_balance ).compareTo(Camera.Parameters.WHITE_BALANCE_AUTO) != 0 ){
					if( white_balance < supportedWhiteBallance.size() )
						parameters.setWhiteBalance( supportedWhiteBallance.get( white_balance ) );
				}
			}
			// Reads the format from the camera's current parameters rather than from the edited
			// copy.
			previewFormat = this.camera.getParameters().getPreviewFormat();
			this.camera.setParameters( parameters );
		}
	}
	
	CameraPreview( Context context, SurfaceView surfaceView ){
		super( context );
		surface = surfaceView;
		settings = Preferences.getInstance( context );
		holder = surface.getHolder();
		holder.addCallback( this );
		// Registers this object for surface events; the camera must be set before the surface
		// appears or those events do nothing.
		holder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
	}
	
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ){
		final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension( width, height );
	}

	public int getMaxZoom(){
		return zoomSupported ? maxZoom : 1;
	}
	public int getMaxExtendedZoom(){
		// The extended limit is 1.5 times the hardware maximum, so 60 gives 90. Without zoom
		// support it is a fixed 30.
		return zoomSupported ? getMaxZoom() + getMaxZoom() / 2 : 30;
	}
	
	public void setZoom( int zoom ){
		this.zoom = zoom;
	}
	
	public final boolean isExtendedZoomActive(){
		return this.zoom > getMaxZoom();
	}
	public int getExtendedZoom(){
		// For example, a zoom of 75 with a maximum of 60 gives an extended amount of 15.
		return this.zoom - getMaxZoom();
	}
	
	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom ){
		if( changed && getChildCount() > 0 ){
			final View child = getChildAt(0);
			final int width = right - left;
			final int height = bottom - top;
			int previewWidth = width;
			int previewHeight = height;
			if( previewSize != null ){
				previewWidth = previewSize.width;
				previewHeight = previewSize.height;
			}
			
			// Compares aspect ratios by cross-multiplying. For a 1280x720 view and a 640x480
			// preview, 614400 > 460800, so the view is wider. The child gets width 640*720/480 =
			// 960 and spans x from 160 to 1120.
			if (width * previewHeight > height * previewWidth) {
				final int scaleWidth = previewWidth * height / previewHeight;
				child.layout((width - scaleWidth) / 2, 0,
						(width + scaleWidth) / 2, height );
			} else {
				final int scaleHeight = previewHeight * width / previewWidth;
				child.layout(0, (height - scaleHeight) / 2,
						width, (height + scaleHeight) / 2 );
			}
			
		}
	}
	
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null)
				camera.setPreviewDisplay(holder);
		} catch (IOException exception) {
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null)
			camera.stopPreview();
		// Dropping the buffer makes the next setCamera allocate a new one.
		previewBuffer = null;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (camera != null){
			Camera.Parameters parameters = camera.getParameters();
			// Relies on previewSize having been chosen by an earlier setCamera call.
			parameters.setPreviewSize( previewSize.width, previewSize.height );
			requestLayout();
			camera.setParameters( parameters );
			camera.startPreview();
		}
	}
	
	public final void requeueBuffer(){
		// Returns the single shared buffer to the camera's callback queue so that it can be filled
		// again.
		if( camera != null && previewBuffer != null )
			camera.addCallbackBuffer( previewBuffer );
	}
	
}
