// Stand-in for the StartApp ad SDK, which no package registry serves: the splash is never shown.
package com.startapp.android.publish.splash;

public class SplashConfig {
	public enum Theme { ASHEN_SKY }

	/**
	 * The theme is ignored, while the real SDK applies it to its splash.
	 */
	public SplashConfig setTheme(Theme theme) {
		return this;
	}

	public SplashConfig setLogo(int resId) {
		return this;
	}
}
