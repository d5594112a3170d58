/*
 * Shows a camera settings screen and saves the user's choices. onCreate opens the camera briefly,
 * reads its supported color effects, scene modes and white balances, fills a spinner for each list
 * that has more than one entry, and hides the row for the others. onStart then attaches listeners
 * that store the chosen spinner position, an index and not the mode name, in Preferences. onResume
 * starts a Handler loop that scrolls the promo strip back and forth and may show an interstitial
 * ad when the stored flag asks for one. onPause stops both.
 */
package com.bramedor.extrazoom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import com.bramedor.extrazoom.promo.PromoApps;

import java.util.List;

public class SettingsActivity extends Activity {
	Context context;
	Activity activity;
	List<String> colorEffects;
	List<String> scenes;
	List<String> whiteBalances;

	Spinner colorEffectSpinner;
	Spinner sceneSpinner;
	Spinner whiteBalanceSpinner;

	Preferences prefs;

	Handler scrollHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		context=this;
		// The ad SDK is used only above API level 8, and the same check guards the ad calls in
		// onResume and onPause.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO){
			StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
			StartAppAd.showSplash(this, savedInstanceState, new SplashConfig().setTheme(SplashConfig.Theme.ASHEN_SKY).setLogo(com.bramedor.extrazoom.R.drawable.startapp_icon));
		}

		setContentView(com.bramedor.extrazoom.R.layout.settingsactivity_layout);
		prefs=Preferences.getInstance(this);

		// When no camera can be opened, the screen shows a toast and finishes; the return skips
		// all view setup, so the spinner fields stay null.
		Camera camera=openCamera();
		if(camera==null){
			Toast.makeText(context, com.bramedor.extrazoom.R.string.camera_not_found, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		moreAppsScroll = (HorizontalScrollView) findViewById(R.id.horizontalScroll_moreapps);

		Camera.Parameters parameters=camera.getParameters();

		colorEffects=parameters.getSupportedColorEffects();
		// A null list means the camera does not support the setting, and a single entry offers no
		// choice, so in both cases the row is hidden.
		if(colorEffects!=null && colorEffects.size()>1){
			for(int i=0;i<colorEffects.size();i++){
				String item=colorEffects.get(i);
				// Capitalizes the first letter in place for display, so "auto" becomes "Auto";
				// entries of two characters or fewer stay as they are.
				if(item.length()>2)
					colorEffects.set(i, item.substring(0,1).toUpperCase()+item.substring(1));
			}

			colorEffectSpinner=(Spinner)findViewById(com.bramedor.extrazoom.R.id.spinner_ceffect);
			ArrayAdapter<String> adapterCEffect = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, colorEffects);
			adapterCEffect.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			colorEffectSpinner.setAdapter(adapterCEffect);
			// The stored value is a position in this list, as saved by the listener set in
			// onStart.
			int current=prefs.getInt(Preferences.SHARED_CAMERA_COLOR_EFFECT);
			if(current!=-1)
				colorEffectSpinner.setSelection(current);
		}else{
			findViewById(com.bramedor.extrazoom.R.id.settings_element_ceffect).setVisibility(View.GONE);
		}

		scenes=parameters.getSupportedSceneModes();
		if(scenes!=null && scenes.size()>1){
			for(int i=0;i<scenes.size();i++){
				String item=scenes.get(i);
				if(item.length()>2)
					scenes.set(i, item.substring(0,1).toUpperCase()+item.substring(1));
			}
			sceneSpinner=(Spinner)findViewById(com.bramedor.extrazoom.R.id.spinner_cscene);
			ArrayAdapter<String> adapterScene = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, scenes);
			adapterScene.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sceneSpinner.setAdapter(adapterScene);
			int current=prefs.getInt(Preferences.SHARED_CAMERA_SCENE);
			if(current!=-1)
				sceneSpinner.setSelection(current);
		}else{
			findViewById(com.bramedor.extrazoom.R.id.settings_element_cscene).setVisibility(View.GONE);
		}

		whiteBalances=parameters.getSupportedWhiteBalance();
		if(whiteBalances!=null && whiteBalances.size()>1){
			for(int i=0;i<whiteBalances.size();i++){
				String item=whiteBalances.get(i);
				if(item.length()>2)
					whiteBalances.set(i, item.substring(0,1).toUpperCase()+item.substring(1));
			}
			whiteBalanceSpinner=(Spinner)findViewById(com.bramedor.extrazoom.R.id.spinner_cwbalance);
			ArrayAdapter<String> adapterWhiteBalance = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, whiteBalances);
			adapterWhiteBalance.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			whiteBalanceSpinner.setAdapter(adapterWhiteBalance);
			int current=prefs.getInt(Preferences.SHARED_CAMERA_WHITE_BALANCE);
			if(current!=-1)
				whiteBalanceSpinner.setSelection(current);
		}else{
			findViewById(com.bramedor.extrazoom.R.id.settings_element_cwbalance).setVisibility(View.GONE);
		}

		// The camera is held only long enough to read its parameters, and it is released before
		// the activity goes on.
		camera.release();

		int[] promoIds={R.id.iv_othergames1, R.id.iv_othergames2, R.id.iv_othergames3, R.id.iv_othergames4, R.id.iv_othergames5, R.id.iv_othergames6, R.id.iv_othergames7, R.id.iv_othergames8};
		// Hands the eight promo image view ids to PromoApps, which fills them when showApps runs
		// in onResume.
		PromoApps.setViewIds(promoIds);
	}

	@Override
	public void onStart() {
		super.onStart();
		if(colorEffectSpinner!=null){
			// The spinner reports its initial selection once it is laid out, so this listener also
			// writes back the current position, which is 0 if nothing was stored.
			colorEffectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View parent, int position, long id) {
					prefs.putInt(Preferences.SHARED_CAMERA_COLOR_EFFECT,position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
		if(sceneSpinner!=null){
			sceneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View parent, int position, long id) {
					prefs.putInt(Preferences.SHARED_CAMERA_SCENE, position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
		if(whiteBalanceSpinner!=null){
			whiteBalanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View parent, int position, long id) {
					prefs.putInt(Preferences.SHARED_CAMERA_WHITE_BALANCE, position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	}

	private StartAppAd startAppAd = new StartAppAd(this);
	
	/**
	 * Read by the asynchronous ad callback, so that an ad arriving after onPause is not shown.
	 */
	boolean resumed=false;
	HorizontalScrollView moreAppsScroll;
	

	@Override
	public void onResume() {
		super.onResume();
		resumed=true;
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO)
			startAppAd.onResume();

		PromoApps.showApps(this);
		// A new Handler is made on each resume because onPause clears the old one and sets it to
		// null.
		scrollHandler = new Handler();
		boolean isHonyComb=(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int x=0;
		if(isHonyComb){
			Point size=new Point();
			display.getSize(size);
			// x is how many pixels wider than 480 the display is; it is negative on narrower
			// displays.
			x=size.x-480;
		}else
			x=display.getWidth()-480;

		// wider screens scroll the promo strip faster, down to 30 ms per step
		scrollDelay=Math.max(30, 50-x/20);
		// Example: a 720 px width gives x=240 and a delay of 50-12=38 ms; 1080 px gives 20, which
		// is raised to 30; 320 px gives x=-160 and a delay of 58 ms.
		scrollTask = new Runnable () {
			// lastVal starts at -1 so that the first step is not taken for reaching an edge.
			int lastVal=-1;
			public void run () {
				try{
					if (moreAppsScroll!=null){
						if(scrollingRight)
							moreAppsScroll.scrollBy(1, 0);
						else
							moreAppsScroll.scrollBy(-1, 0);
						// the scroll position stopped changing, so an edge was reached
						if(lastVal==moreAppsScroll.getScrollX())
							scrollingRight=!scrollingRight;

						lastVal=moreAppsScroll.getScrollX();
						// The task posts itself again after every step, so it runs until onPause
						// clears the handler's queue or an exception stops it.
						scrollHandler.postDelayed(this, scrollDelay);
					}
				}catch(Exception ex){
					scrollHandler.removeCallbacks(this);
				}
			}
		};
		// The first scroll step waits 4 seconds after the screen resumes.
		scrollHandler.postDelayed(scrollTask, 4000);
		// An ad is shown only while the stored flag is true; adDisplayed clears the flag and
		// records the time, so each time the flag is set yields at most one displayed ad.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO && prefs.getBoolean(Preferences.SHARED_SHOW_ADD, false)){
			if (startAppAd.isReady()) {
				startAppAd.showAd(new AdDisplayListener() {@Override
					public void adHidden(Ad arg0) {}
					@Override
					public void adDisplayed(Ad arg0) {
						prefs.putBoolean(Preferences.SHARED_SHOW_ADD, false);
						prefs.putLong(Preferences.SHARED_AD_LAST_TIME, System.currentTimeMillis());
					}
					@Override
					public void adClicked(Ad arg0) {}
					@Override
					public void adNotDisplayed(Ad arg0) {}
				});
				startAppAd.loadAd();
			} else {
				// When no ad is ready, it is loaded asynchronously and shown on arrival, but only
				// if the activity is still resumed.
				startAppAd.load(new AdEventListener(){
						@Override
						public void onReceiveAd(Ad arg0) {
							if(resumed){
								startAppAd.showAd(new AdDisplayListener() {@Override
									public void adHidden(Ad arg0) {}
									@Override
									public void adDisplayed(Ad arg0) {
										prefs.putBoolean(Preferences.SHARED_SHOW_ADD, false);
										prefs.putLong(Preferences.SHARED_AD_LAST_TIME, System.currentTimeMillis());
									}
									@Override
									public void adClicked(Ad arg0) {}
									@Override
									public void adNotDisplayed(Ad arg0) {}
								});
							}
						}
						@Override
						public void onFailedToReceiveAd(Ad arg0) {}
					});
			}
		}
	}
	
	/**
	 * Overwritten in each onResume before the scroll task first runs.
	 */
	int scrollDelay=40;
	/**
	 * The direction is not reset in onResume, so scrolling continues in its last direction.
	 */
	boolean scrollingRight=true;
	private Runnable scrollTask = null;

	@Override
	public void onPause() {
		super.onPause();
		resumed=false;
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO)
			startAppAd.onPause();
		if (scrollHandler != null){
			// Removes every pending scroll step, and dropping the handler makes the next onResume
			// build a fresh one.
			scrollHandler.removeCallbacksAndMessages(null);
			scrollHandler=null;
		}
	}
	
	/**
	 * Camera.open opens the first back-facing camera and returns null if there is none; any
	 * exception, such as the camera being in use, also leads to null.
	 */
	private static android.hardware.Camera openCamera() {		
		android.hardware.Camera camera;
		try {
			camera=android.hardware.Camera.open ();
		} catch (Exception e) {
			camera=null;
			e.printStackTrace();
		}
		return camera;
	}
	/**
	 * Public and taking a View, the signature that a layout onClick attribute requires.
	 */
	public void onClickStart(View v){
		startActivity(new Intent(this, ZoomActivity.class));
	}
}
