// Stand-in for the StartApp ad SDK, which no package registry serves. No real ad is fetched or
// shown: a load always receives one at once, and showing a loaded ad reports it displayed.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {
	private Ad ad;

	public StartAppAd(Context context) {
	}

	/** No splash is shown. */
	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
	}

	public void loadAd() {
		ad = new Ad();
	}

	public void load(AdEventListener listener) {
		loadAd();
		// Unlike the real SDK, which calls back only after fetching an ad over the network, this
		// calls back at once.
		listener.onReceiveAd(ad);
	}

	public boolean isReady() {
		return ad != null;
	}

	public void showAd(AdDisplayListener listener) {
		if (ad == null) {
			listener.adNotDisplayed(null);
			return;
		}
		listener.adDisplayed(ad);
		ad = null;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onBackPressed() {
	}
}
