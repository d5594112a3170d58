/*
 * Runs a camera screen whose zoom continues past the camera's own maximum by cropping and
 * enlarging preview frames in software. The plus and minus buttons step preview.zoom by one per
 * press and repeat while held. Once preview reports extended zoom, refreshPreview routes preview
 * frames through PreviewFrameCallback into a background FrameProcessor. That processor crops the
 * centre of each frame to JPEG and hands the decoded bitmap to cameraZoomView on the main thread.
 * A photo press either takes a hardware picture or sets captureRequested for the processor to save
 * the next cropped frame; both paths write through SavePhotoTask and show a rotated thumbnail. The
 * camera is opened on a dedicated handler thread in onResume while the main thread waits, and is
 * released in onPause, which also stops the frame processor.
 */
package com.bramedor.extrazoom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.bramedor.extrazoom.promo.PromoApps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/** Camera screen with a digital zoom that goes beyond the camera's own maximum zoom.
 * 
 */
public class ZoomActivity extends Activity {

	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_RATE = 1;
	private static final int DIALOG_MEGA_ZOOM_INFO = 2;
	
	Activity activity;
	Context context;
	
	// Interval between zoom steps while a zoom button is held down
	private static final int ZOOM_BUTTON_LONG_PRESS_DELAY = 120;
	// Delay before the zoom buttons switch to fast mode
	private static final int ZOOM_BUTTON_LONG_PRESS_DELAY_FAST_TRIGGER = 1000;
	// Interval between zoom steps in fast mode
	private static final int ZOOM_BUTTON_LONG_PRESS_DELAY_FAST = 50;
	// Delay before the zoom buttons start repeating
	private static final int ZOOM_BUTTON_LONG_PRESS_TRIGGER = 250;
	
	/**
	 * Played only for extended-zoom captures, through playShutterSound; onPause releases and nulls
	 * it, and onResume creates it again.
	 */
	MediaPlayer shutterSound;
	
	CameraPreview preview;
	Camera camera;
	CameraZoomBeyondNormal cameraZoomView;
	
	TextView zoomText;
	private TextView zoomFixButton;
	ImageView plusButton;
	ImageView minusButton;
	
	ImageView thumbnailView;
	int thumbnailSize;
	Bitmap thumbnail;
	
	Preferences prefs;
	
	Animation clickAnimation;
	
	/**
	 * Mirrors the SHARED_ZOOM_FIX preference; FrameProcessor reads it on its background thread to
	 * choose how hard to crop.
	 */
	boolean zoomFixOn;
	
	private static final String GALLERY_DIR = "Mega Zoom";
	
	/**
	 * One instance is reused each time refreshPreview installs the buffered preview callback.
	 */
	private PreviewFrameCallback previewCallback = new PreviewFrameCallback();
	private FrameProcessor frameProcessor;
	
	private StartAppAd startAppAd = new StartAppAd(this);
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		context = this;
		
		// The ad SDK is only touched above API 8; the same version guard wraps the ad calls in
		// onResume, onPause and onBackPressed.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
		
		setContentView(R.layout.zoomactivity_layout);
		
        preview = new CameraPreview(this, (SurfaceView)findViewById(R.id.surfaceView));
        preview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        ((RelativeLayout)findViewById(R.id.layout)).addView(preview, 0);
		preview.setKeepScreenOn(true);
		
		zoomText = (TextView)findViewById(R.id.tv_zoom);
		
		zoomFixButton = (TextView)findViewById(R.id.zoom_fix);
		zoomFixButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleZoomFix();
			}
		});
		
		
		cameraZoomView = (CameraZoomBeyondNormal)findViewById(R.id.camerZoomBeyondNormal);

		minusButton = (ImageView)findViewById(R.id.button_minus);
		minusButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				
				// One step happens at once; the repeater only starts after 250 ms, so a short tap
				// gives exactly one zoom step.
				case MotionEvent.ACTION_DOWN:
					v.setPressed(true);
					minusPressed = true;
					zoomOut();
					minusHandler.postDelayed(minusRepeater, ZOOM_BUTTON_LONG_PRESS_TRIGGER);
					break;
					
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// Removing every pending callback stops the repeat chain even if a repost is
					// already queued.
					minusHandler.removeCallbacksAndMessages(null);
					minusPressed = false;
					// pressStartTime is shared by both buttons; resetting it means the next hold
					// starts its fast-mode timer from scratch.
					pressStartTime = Long.MAX_VALUE;
					v.setPressed(false);
					break;
				}
				// Consuming the event makes the view receive the rest of the gesture, so UP and
				// CANCEL always reach this listener.
				return true;
			}
		});
		
		plusButton = (ImageView)findViewById(R.id.button_plus);
		plusButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					v.setPressed(true);
					plusPressed = true;
					zoomIn();
					plusHandler.postDelayed(plusRepeater, ZOOM_BUTTON_LONG_PRESS_TRIGGER);
					break;
					
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					plusPressed = false;
					plusHandler.removeCallbacksAndMessages(null);
					pressStartTime = Long.MAX_VALUE;
					v.setPressed(false);
					break;
				}
				return true;
			}
		});
		
		prefs = Preferences.getInstance(this);
		
		// Thumbnail
		 
		thumbnailView = (ImageView)findViewById(R.id.iv_thb);
		thumbnailSize = (int) getResources().getDimension(R.dimen.settingsIconDim);
		
		// load thumbnail from settings
		String path = prefs.getString(Preferences.SHARED_LAST_THB_PATH);
		// Decodes only the bounds first to learn the stored photo's aspect ratio. For example, a
		// 3264x2448 file with a thumbnailSize of 96 gives a target of 96x72. Only then does it
		// decode a subsampled bitmap of about that size.
		if (path != null) { 
			// load file efficiently
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
			float ratio = o.outHeight / (float)o.outWidth;
			int width = thumbnailSize;
	        int height = (int)(width * ratio);
			o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
			// The sample size is derived from the freshly read bounds and the 96x72-style target,
			// so the full-resolution photo is never loaded.
			o.inSampleSize = BitmapUtils.calculateInSampleSize(o, width, height);
			o.inJustDecodeBounds = false;
			
			// scale
			thumbnail = BitmapFactory.decodeFile(path, o);
			// A missing or unreadable file leaves thumbnail null, and the view keeps its layout
			// visibility.
			if (thumbnail != null) {
				// rotate and display
				rotateThumbnail();
				thumbnailView.setImageBitmap(thumbnail);
				thumbnailView.setVisibility(View.VISIBLE);
			}
		}
		clickAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_down);
		
		zoomFixOn = prefs.getBoolean(Preferences.SHARED_ZOOM_FIX, false);
		
	}
	
	/**
	 * Builds a new dialog for a known id; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    switch (id) {
		    case DIALOG_RATE:
				builder.setTitle(R.string.rate_title);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setMessage(R.string.rate_msg);
				builder.setPositiveButton(R.string.rate_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int which) {
								// Recording the rating stops maybeShowRateDialog from offering the
								// dialog again.
								prefs.putBoolean(Preferences.SHARED_RATED, true);
								PromoApps.openStorePage(ZoomActivity.this, getPackageName());
							}
						});
				builder.setNegativeButton(R.string.rate_no, null);
				dialog = builder.create();
				break;
		    case DIALOG_MEGA_ZOOM_INFO:
				builder.setTitle(R.string.mega_zoom_activated);
				builder.setMessage(R.string.zoom_fix_msg);
				builder.setPositiveButton(R.string.ok, null);
				dialog = builder.create();
				break;
	    }

		return dialog;
	}
	
	private void updateZoomText() {
		// The raw zoom step is shown followed by a percent sign, e.g. a zoom of 3 reads "3%".
		zoomText.setText(preview.zoom + "%");
	}
	
	/**
	 * Lowers the zoom by one, never below 1. At zoom 1 the value drops to 0, is clamped back to 1
	 * and equals prevZoom, so nothing is redrawn.
	 */
	public void zoomOut() {
		int prevZoom = preview.zoom;
		
		preview.zoom--;
		if (preview.zoom <= 0) {
			preview.zoom = 1;
		}
		
		if (prevZoom != preview.zoom) {
			updateZoomText();
			refreshPreview();
		}
	}
	
	/**
	 * Raises the zoom by one, capped at preview.getMaxExtendedZoom(). The refresh only runs on a
	 * real change; that is where crossing the hardware maximum switches modes.
	 */
	public void zoomIn() {
		int prevZoom = preview.zoom;
		
		preview.zoom++;
		if (preview.zoom > preview.getMaxExtendedZoom()) {
			preview.zoom = preview.getMaxExtendedZoom();
		}
		
		if (prevZoom != preview.zoom) {
			updateZoomText();
			refreshPreview();
		}
	}
	
	/** Zoom in/out buttons that can be held down to repeat the zoom operation */
	Handler minusHandler = new Handler();
	/**
	 * Long.MAX_VALUE means no repeat has fired yet during the current hold.
	 */
	long pressStartTime = Long.MAX_VALUE;
	boolean minusPressed = false;
	private Runnable minusRepeater = new Runnable() {
		@Override
		public void run() {
			if (minusPressed) {
				// The first repeat stamps the start time, so the fast-mode timer counts from the
				// first repeat, about 250 ms after the touch, and not from the touch itself.
				if (pressStartTime == Long.MAX_VALUE) pressStartTime = System.currentTimeMillis();
				zoomOut();
				// Once repeating has lasted more than 1000 ms, the step interval drops from 120 ms
				// to 50 ms.
				long delay = System.currentTimeMillis() - pressStartTime > ZOOM_BUTTON_LONG_PRESS_DELAY_FAST_TRIGGER ? 
						ZOOM_BUTTON_LONG_PRESS_DELAY_FAST : ZOOM_BUTTON_LONG_PRESS_DELAY;
				// Reposting itself keeps the chain alive until the flag is cleared or the
				// handler's callbacks are removed.
				minusHandler.postDelayed(minusRepeater, delay);
			}
		}
	};
	boolean plusPressed = false;
	Handler plusHandler = new Handler();
	private Runnable plusRepeater = new Runnable() {
		@Override
		public void run() {
			if (plusPressed) {
				if (pressStartTime == Long.MAX_VALUE) pressStartTime = System.currentTimeMillis();
				zoomIn();
				long delay = System.currentTimeMillis() - pressStartTime > ZOOM_BUTTON_LONG_PRESS_DELAY_FAST_TRIGGER ? 
						ZOOM_BUTTON_LONG_PRESS_DELAY_FAST : ZOOM_BUTTON_LONG_PRESS_DELAY;
				plusHandler.postDelayed(plusRepeater, delay);
			}
		}
	};
	
	
	/**
	 * Created lazily on the first resume, reused across pauses and quit in onDestroy.
	 */
	private CameraHandlerThread cameraThread = null;  

	/**
	 * Opens the camera on its own looper thread, so the camera is bound to this thread rather than
	 * the main thread, while the caller still waits for the open to finish.
	 */
	private final class CameraHandlerThread extends HandlerThread {
	    Handler handler = null;
	    
	    CameraHandlerThread() {
	        super("CameraHandlerThread");
	        start();
	        // getLooper waits until the started thread has prepared its looper, so the handler is
	        // bound to this thread's queue.
	        handler = new Handler(getLooper());
	    }

	    /**
	     * synchronized because notify requires the monitor; it wakes the thread blocked in
	     * openCameraAndWait.
	     */
	    final synchronized void signalDone() {
	    	notify();
	    }
	    
	    // caller must hold this thread's monitor
	    final void openCameraAndWait() {
	        Runnable r = new Runnable() {
	            public void run() {
		    		openCamera();
	            	signalDone();
	            }
	        };
	        handler.post(r);
	    	try {
				wait();
			} catch (InterruptedException e) {}
	    }   

	}
	
	public void openCamera() {
		// Starts from null, so a failed open leaves camera null. camera.startPreview in onResume
		// then throws, and that exception is caught there with a toast and finish.
		camera = null;
		// Open the default i.e. the first rear facing camera.
		try {
			camera = Camera.open();
			camera.setErrorCallback(new Camera.ErrorCallback() {
            	@Override
            	public void onError(int error, Camera camera) {
            		// SHARED_ERROR makes later refreshPreview calls stop the preview before
            		// changing its callback. Resetting the first-time flag brings the
            		// extended-zoom info dialog back on the next entry.
            		prefs.putBoolean(Preferences.SHARED_ERROR, true); 
            		prefs.putBoolean(Preferences.SHARED_FIRST_TIME_MEGA_ZOOM, true);
        			// show error
        			runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ZoomActivity.this, "Mega Zoom error :( Please try again. It will work!", Toast.LENGTH_LONG).show();
						}
					});
        			
        			// finish must run on the main thread: it is called directly when already
        			// there, otherwise it is posted.
        			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
        				finish();
						overridePendingTransition(0, 0);
        			} else {
            			runOnUiThread(new Runnable() {
							@Override
							public void run() {
        	        			finish();
								overridePendingTransition(0, 0);
							}
            			});
        			}
            	}
    		});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onResume() {
		super.onResume();
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) startAppAd.onResume();
		
		// Reset the zoom level to 1x each time
		preview.zoom = 1;
		// Clearing previewRunning means the next crossing into extended zoom installs the frame
		// callback again on the newly opened camera.
		previewRunning = false;
		cameraZoomView.setNewBitmap(null);
		
    	// load shutter noise
    	if (shutterSound == null) {
    		// Tries the system click sound first and falls back to the bundled resource when
    		// MediaPlayer.create returns null.
    		shutterSound = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
    	}
    	if (shutterSound == null) {
    		shutterSound = MediaPlayer.create(this, R.raw.camera_click);
    	}
		
		// open the camera and pass it to the preview for display
	    int numberOfCameras = 1;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	    	numberOfCameras = Camera.getNumberOfCameras();
	    }
		if (numberOfCameras > 0) {// if there is no camera don't crash!
			try {
				if (cameraThread == null) cameraThread = 
						new CameraHandlerThread();

				// The lock is required by openCameraAndWait; the main thread blocks here until the
				// camera thread has finished opening.
				synchronized(cameraThread) {
				    cameraThread.openCameraAndWait();
				}
				
		    	preview.setCamera(camera);
				camera.startPreview();
				
			} catch (RuntimeException e) {
				e.printStackTrace();
				Toast.makeText(context, R.string.camera_not_found, Toast.LENGTH_LONG).show();
				finish();
			}
		}
		
		// A resume within 5 seconds of onClickGallery stamping the time shows the hint; resetting
		// the stamp to 0 keeps it from showing again.
		if (System.currentTimeMillis() - prefs.getLong(Preferences.SHARED_GALLERY_TIME) < 5 * 1000) {
			Toast.makeText(this, "If there was an error you can find all photos in phone Photo Gallery", Toast.LENGTH_LONG).show();
			prefs.putLong(Preferences.SHARED_GALLERY_TIME, 0L);
		}
		
		// Update the zoom factor text label
		updateZoomText();
		updateZoomFixView();
	}

	@Override
	protected void onPause() {
		// Release order matters: repeaters stop first, then the preview is stopped and detached
		// before the camera is released.
		if (shutterSound != null) shutterSound.release();
		shutterSound = null;
		
		// Stop any running zoom repeat operations
		minusPressed = false;
		plusPressed = false;
		plusHandler.removeCallbacksAndMessages(null);
		minusHandler.removeCallbacksAndMessages(null);
		
		
		if (camera != null) {
			camera.stopPreview();
			preview.setCamera(null);
			camera.release();
			camera = null;
		}
		
		if (frameProcessor != null) {
			// Clearing running ends the processor loop; get waits up to one second, and any
			// timeout or failure is ignored. Nulling the field lets the next preview frame start a
			// fresh processor.
			frameProcessor.running = false;
			try {
				frameProcessor.get(1000, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
			}
			frameProcessor = null;
		}
		
		super.onPause();
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) startAppAd.onPause();
	}

	@Override
	protected void onDestroy() {
		// The camera's handler thread is kept across pauses and ends with the activity.
		if (cameraThread != null) cameraThread.quit();
		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	public void onClickGallery(View unused) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			Intent photoPickerIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY);
			try {
				startActivity(photoPickerIntent);
			} catch (Exception e) {
				photoPickerIntent = new Intent(Intent.ACTION_VIEW);
				photoPickerIntent.setType("image/*");
				startActivity(photoPickerIntent);
			}
		} else {
			Intent photoPickerIntent = new Intent(Intent.ACTION_VIEW);
			photoPickerIntent.setType("image/*");
			startActivity(photoPickerIntent);
		}
		
		prefs.putLong(Preferences.SHARED_GALLERY_TIME, System.currentTimeMillis());
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Toast.makeText(ZoomActivity.this, "You can find all photos in \"Mega Zoom\" folder.", Toast.LENGTH_LONG).show();
			}
		}, 2000);
	}
	
	public void onClickSettings(View unused) {
		// Sets SHARED_SHOW_ADD and finishes, returning to whatever screen started this one.
		prefs.putBoolean(Preferences.SHARED_SHOW_ADD, true);
		finish();
	}

	public void onClickPhoto(View view) {
		
		view.startAnimation(clickAnimation);
		
		
		// In extended zoom only the flag is set; FrameProcessor saves the next cropped frame.
		// Otherwise the capturing flag blocks repeated takePicture calls until refreshPreview
		// clears it.
		if (preview.isExtendedZoomActive()) {
			captureRequested = true;
		} else {
			if (camera != null && !capturing) {
				capturing = true;
				camera.takePicture(shutterCallback, emptyPictureCallback, pictureCallback);
			}
		}
	}
	
	boolean captureRequested = false;
	boolean capturing = false;
	
	// called at the moment of capture
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	Camera.PictureCallback emptyPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	// called when the photo is ready
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			new SavePhotoTask().execute(data);
			
			// load file efficiently
			int width = thumbnailSize;
	        int height = (int)((preview.pictureSize.width / (float)preview.pictureSize.height) * width);
			
			thumbnail = decodeSampled(data, thumbnailSize, height);
			rotateThumbnail();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (thumbnail != null) {
						thumbnailView.setImageBitmap(thumbnail);
					}
					// The shared thumbnail field is cleared once shown; both capture paths write
					// it before posting.
					thumbnail = null;
					
					thumbnailView.setVisibility(View.VISIBLE);
					
					maybeShowRateDialog();
				}
			});
			// takePicture leaves the preview stopped; refreshing restarts it and clears capturing.
			refreshPreview();
		}
	};
	
	/**
	 * True while the buffered frame callback is installed, that is, while extended zoom is in
	 * effect.
	 */
	boolean previewRunning = false;
	/** Switch the preview between normal and extended zoom mode */
	private void refreshPreview() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (camera == null) {
					finish();
				} else {
					preview.setCamera(camera);
					
					boolean extended = preview.isExtendedZoomActive();
					if (extended && !previewRunning) {
						previewRunning = true;
						if (prefs.getBoolean(Preferences.SHARED_ERROR, false)) camera.stopPreview();
						camera.setPreviewCallbackWithBuffer(previewCallback);
						preview.requeueBuffer();
						
						zoomFixButton.setVisibility(View.VISIBLE);
						if (prefs.getBoolean(Preferences.SHARED_FIRST_TIME_MEGA_ZOOM, true)) {
							showDialog(DIALOG_MEGA_ZOOM_INFO);
							prefs.putBoolean(Preferences.SHARED_FIRST_TIME_MEGA_ZOOM, false);
						}
					}
					if (!extended && previewRunning) {
						previewRunning = false;
						if (prefs.getBoolean(Preferences.SHARED_ERROR, false)) camera.stopPreview();
						camera.setPreviewCallbackWithBuffer(null);
						cameraZoomView.setNewBitmap(null);
						zoomFixButton.setVisibility(View.INVISIBLE);
					}
					
					camera.startPreview();
					
				}
				
				capturing = false;
			}
		});
	}
	
	/**
	 * Stays silent when the notification stream volume is 0; it is called from the frame
	 * processor's thread.
	 */
	public void playShutterSound() {
    	if (shutterSound != null) {

    		AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
    		if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
    			shutterSound.start();
    		}
    	}
	}
	
	@Override
	public void onBackPressed() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) startAppAd.onBackPressed();
		
		super.onBackPressed();
	}

	/**
	 * Flips the stored preference and keeps zoomFixOn in step, so the next processed frame uses
	 * the new crop.
	 */
	public void toggleZoomFix() {
		boolean before = prefs.getBoolean(Preferences.SHARED_ZOOM_FIX, false);
		prefs.putBoolean(Preferences.SHARED_ZOOM_FIX, !before);
		zoomFixOn = !before;
		updateZoomFixView();
	}
	
	private void updateZoomFixView() {
		zoomFixButton.setTextColor(zoomFixOn ? 0xFFD72758 : Color.WHITE);
		// The button only shows in extended zoom, and its text colour marks whether the fix is on.
		zoomFixButton.setVisibility(preview.isExtendedZoomActive() ? View.VISIBLE : View.INVISIBLE);
	}
	
	 /**
	  * Writes the JPEG bytes to a folder on external storage under a millisecond-timestamp name.
	  * The path is stored so the next onCreate can load its thumbnail, and the media scanner is
	  * told so the gallery picks the file up. Errors go through publishProgress to a toast on the
	  * UI thread.
	  */
	 private class SavePhotoTask extends AsyncTask<byte[], String, Void> {
	     protected Void doInBackground(byte[]... jpeg) {
	         try {
	        	File photo = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
	        			+ "/" + GALLERY_DIR);
	        	photo.mkdirs();
	        	photo = new File(photo, String.format("%d.jpg", System.currentTimeMillis()));

	             FileOutputStream fos = new FileOutputStream(photo);
	             try {
	                 fos.write(jpeg[0]);
	                 fos.flush();
	             } finally {
	                 fos.close();
	             }

	             prefs.putString(Preferences.SHARED_LAST_THB_PATH, photo.getAbsolutePath());
	             
	             Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	             lastUri = Uri.fromFile(photo);
	             mediaScanIntent.setData(lastUri);
	             sendBroadcast(mediaScanIntent);
	             
	         } catch (FileNotFoundException e) {
	             e.printStackTrace();
	             publishProgress(e.getMessage());
	         } catch (IOException e) {
	             e.printStackTrace();
	             publishProgress(e.getMessage());
	         }
	         return(null);
	     }

	     // A failed save is told to the user, who has already seen its thumbnail.
	     protected void onProgressUpdate(String... error) {
	         Toast.makeText(ZoomActivity.this, "Photo not saved: " + error[0], Toast.LENGTH_LONG).show();
	     }
	}
	 private Uri lastUri = null;
	
	// rotate thumbnail if its major axis is horizontal
	 public void rotateThumbnail() {
		 if (thumbnail == null) return;
		 if (thumbnail.getWidth() > thumbnail.getHeight()) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, false);
		 }
	 }
	 
	 /**
	  * Two-pass decode: a bounds-only pass supplies the dimensions for the sample size, then the
	  * real decode loads a subsampled bitmap.
	  */
	 public static Bitmap decodeSampled(byte[] originalByteArray, int requiredWidth, int requiredHeight) {

		 BitmapFactory.Options options = new BitmapFactory.Options();
		 // first decode with inJustDecodeBounds=true to check dimensions
		 options.inJustDecodeBounds = true;
		 BitmapFactory.decodeByteArray(originalByteArray, 0, originalByteArray.length, options);

		 // Calculate inSampleSize
		 options.inSampleSize = BitmapUtils.calculateInSampleSize(options, requiredWidth, requiredHeight);

		 // Decode bitmap with inSampleSize set
		 options.inJustDecodeBounds = false;
		 return BitmapFactory.decodeByteArray(originalByteArray, 0, originalByteArray.length, options);   
	 }

	 public void maybeShowRateDialog() {
		 // Offers the rating at most once per 5 minutes (300000 ms) for this instance;
		 // lastRateTime of 0 lets the first capture qualify, and nothing shows after SHARED_RATED
		 // is set.
		 if (System.currentTimeMillis() - lastRateTime > 1000 * 60 * 5 && !prefs.getBoolean(Preferences.SHARED_RATED, false)) {
				lastRateTime = System.currentTimeMillis();
				showDialog(DIALOG_RATE);
		 }
	 }
	 long lastRateTime = 0;
	 
	 /**
	  * Starts a FrameProcessor with the first frame when none is running, then hands every frame
	  * to it.
	  */
	 final class PreviewFrameCallback implements Camera.PreviewCallback {
		 
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onPreviewFrame(byte[] frame, Camera camera) {
			if (frame == null) {
				return;
			}
			
			int previewWidth = preview.previewSize.width;
			int previewHeight = preview.previewSize.height;
			
			// Request the frame processor to start processing
			if (frameProcessor == null) {
				frameProcessor = new FrameProcessor(previewWidth, previewHeight);
				// The processor's loop runs until running is cleared, so on API 11 and above it
				// goes on the thread pool rather than the serial executor that plain execute()
				// uses there.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					frameProcessor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					frameProcessor.execute();
				}
			}
			// The newest frame replaces any pending one; a frame not yet taken is overwritten.
			frameProcessor.setFrame(frame);
		}
		
	}
	 
	 /**
	  * Loops on its own thread, yielding while outside extended zoom or with no frame. Each frame
	  * is centre-cropped to JPEG and decoded into lastBitmap, which is published to the main
	  * thread; a pending capture is saved.
	  */
	 final class FrameProcessor extends AsyncTask<Void, Void, Void> {
		 
		 // Next frame
		 private byte[] pendingFrame = null;
		 private int frameWidth;
		 private int frameHeight;
		 // Shared with the main thread
		 public volatile boolean running = false;
		 Bitmap lastBitmap = null; 

		 public FrameProcessor(int width, int height) {
			 running = true;
			 this.frameWidth = width;
			 this.frameHeight = height;
		 }	
		 
		 public void setFrame(byte[] frame) {
			 pendingFrame = frame;
		 }
		 
		@Override
		protected Void doInBackground(Void... unused) {
			
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			
			while(running) {
				
				if (!preview.isExtendedZoomActive()) {
					Thread.yield();
					continue;
				}
			 
				 int zoom = preview.zoom;
				 
				 if (pendingFrame != null) {
					 if (cameraZoomView != null) {
						int previewWidth = preview.previewSize.width;
						int previewHeight = preview.previewSize.height;
						 
						// Crop out a smaller portion of the frame image DOWN to the target size
						int width;
						int height;
						float aspectRatio = previewWidth / (float)previewHeight;
						
						android.graphics.YuvImage image = new android.graphics.YuvImage(
								pendingFrame, preview.previewFormat,
								frameWidth, frameHeight, null);
						
						java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
						
						// The crop divisor is the zoom beyond the hardware maximum, with 1 raised
						// to 1.5. With zoom fix on, the full zoom level is used instead.
						float epsilon = zoom - preview.getMaxZoom();
						if (epsilon == 1) {
							epsilon = 1.5f;
						}
						// with zoom fix on, crop by the full zoom level
						if (zoomFixOn) {
							epsilon = zoom;
						}
						
						// Keeps the preview's aspect ratio while dividing its area by epsilon. For
						// 640x480 and epsilon 4: 307200/4 = 76800, /1.333 = 57600, sqrt gives a
						// height of 240 and a width of 320. The crop is then the centred rect from
						// (160,120) to (480,360).
						height = (int) Math.sqrt((int)(previewHeight * previewWidth / epsilon) / aspectRatio);
						width = (int)(height * aspectRatio);
						
						image.compressToJpeg(
						        new Rect((frameWidth - width) / 2, (frameHeight - height) / 2,
						        		width + (frameWidth - width) / 2, height + (frameHeight - height) / 2),
						        		90, out);
						byte[] imageBytes = out.toByteArray();
						try {
							out.close();
						} catch (Exception e) {
						}
						
						
						// The frame is released once compressed; the buffer is requeued only after
						// the frame is fully handled, further down.
						pendingFrame = null;
						
						// JPEG bitmap
						lastBitmap = android.graphics.BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
						
						// Consumes a capture request. It plays the shutter sound, builds a
						// thumbnailSize-wide thumbnail from the crop, then scales the crop back up
						// to preview size (e.g. 320x240 drawn into 640x480 with filtering) and
						// saves it as a quality-90 JPEG.
						if (captureRequested) {
							playShutterSound();
							
							// generate thumbnail
							int thbWidth = thumbnailSize;
					        int thbHeight = (int)((lastBitmap.getHeight() / (float)lastBitmap.getWidth()) * thumbnailSize);
					        thumbnail = android.graphics.Bitmap.createScaledBitmap(lastBitmap, thbWidth, thbHeight, false);
					        rotateThumbnail();
							
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (thumbnail != null) {
										thumbnailView.setImageBitmap(thumbnail);
									}
									thumbnail = null;
									
									thumbnailView.setVisibility(View.VISIBLE);
									
									maybeShowRateDialog();
								}
							});
							
							captureRequested = false;
							
							// save photo
							
							Bitmap outBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(outBitmap);
							Paint paint = new Paint();
							paint.setFilterBitmap(true);
							Rect srcRect = new Rect(0, 0, lastBitmap.getWidth(), lastBitmap.getHeight());
							Rect dstRect = new Rect(0, 0, previewWidth, previewHeight);
							canvas.drawBitmap(lastBitmap, srcRect, dstRect, paint);
							java.io.ByteArrayOutputStream bitmapByteOut = new java.io.ByteArrayOutputStream();
							outBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bitmapByteOut);
							byte[] jpegBytes = bitmapByteOut.toByteArray();
							outBitmap.recycle();
							new SavePhotoTask().execute(jpegBytes);
						}
						
						// Let the main thread know we have a new frame
						publishProgress();
						
						// Done with processing this frame
						preview.requeueBuffer();
					 }
				 } else {
					 // Idle
					 Thread.yield();
				 }
			 }
			 // Drops the frame and bitmap references once stopped and hints a collection.
			 lastBitmap = null;
			 pendingFrame = null;
			 
			 System.gc();
			 
			 return (null);
		}
		
		@Override
		protected void onProgressUpdate(Void... unused) {
			// Shows the newest bitmap only while extended zoom is still active, so a late frame
			// does not cover the normal preview.
			if (lastBitmap != null && cameraZoomView != null) {
				if (preview.isExtendedZoomActive()) {
					if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
	 					cameraZoomView.setNewBitmap(lastBitmap);    
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
			 					cameraZoomView.setNewBitmap(lastBitmap);  
							}
						});
					}
				}
			}
		}
	 }
	 

}
