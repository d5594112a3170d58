// Stand-in for the StartApp ad SDK, which no package registry serves: told when an ad loads.
package com.startapp.android.publish;

public interface AdEventListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}
