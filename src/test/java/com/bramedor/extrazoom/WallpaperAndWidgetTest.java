/*
 * Two Robolectric checks. The wallpaper engine keeps a bitmap sized to its surface, which the test
 * reads back by reflection, and a click on the home screen widget's image opens the settings
 * screen.
 */
package com.bramedor.extrazoom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAndWidgetTest {
	@Test
	public void theWallpaperIsScaledToTheSurface() {
		WallpaperService.Engine engine = Robolectric.setupService(ZoomWallpaperService.class).onCreateEngine();
		// A null holder is passed; only the format and the 300 by 500 size are given.
		engine.onSurfaceChanged(null, PixelFormat.RGBX_8888, 300, 500);
		Bitmap wallpaper = ReflectionHelpers.getField(engine, "wallpaperBitmap");
		assertEquals(300, wallpaper.getWidth());
		assertEquals(500, wallpaper.getHeight());
		// rotated: decoded again at the new size
		engine.onSurfaceChanged(null, PixelFormat.RGBX_8888, 500, 300);
		wallpaper = ReflectionHelpers.getField(engine, "wallpaperBitmap");
		assertEquals(500, wallpaper.getWidth());
		assertEquals(300, wallpaper.getHeight());
	}

	@Test
	public void theWidgetOpensTheSettingsScreen() {
		Application application = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(application));
		// createWidget inflates the layout and runs the provider's update, so the image view
		// carries the click intent that the provider set.
		int widget = widgets.createWidget(ZoomWidgetProvider.class, R.layout.zoom_appwidget);
		widgets.getViewFor(widget).findViewById(R.id.iv_widget).performClick();
		// The intent is started from the application, not from an activity, so it is read from the
		// application's shadow.
		assertEquals(SettingsActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
	}
}
