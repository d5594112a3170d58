/*
 * A home screen widget whose image opens SettingsActivity when tapped; onUpdate builds the same
 * RemoteViews for each widget id it receives.
 */
package com.bramedor.extrazoom;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class ZoomWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int widgetId : appWidgetIds) {
			// Every widget uses request code 0 and the same intent, so all of them share one
			// PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, SettingsActivity.class), 0);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.zoom_appwidget);
			remoteViews.setOnClickPendingIntent(R.id.iv_widget, pendingIntent);
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}}
