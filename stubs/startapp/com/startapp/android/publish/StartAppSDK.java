// Stand-in for the StartApp ad SDK, which no package registry serves: there is nothing to set up.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	/**
	 * The appId is ignored, while the real SDK registers it.
	 */
	public static void init(Context context, String appId, boolean returnAds) {
	}
}
