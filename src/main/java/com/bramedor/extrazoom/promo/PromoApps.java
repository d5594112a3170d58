/*
 * Fills a set of image slots in an activity with promotions for apps that are not installed, and
 * each slot opens a store page when tapped. The caller passes slot view ids through setViewIds,
 * then calls showApps. showApps checks install state for every entry of OTHER_APPS, hides all
 * slots, and assigns the uninstalled entries to slots in array order. Install state and slot
 * assignments are written into the shared AppEntry objects. The shown entries are collected in the
 * static apps list, which each showApps call rebuilds.
 */
package com.bramedor.extrazoom.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class PromoApps
{
	public static final int APP_MOSQUITO = 0;
	public static final int APP_DOGWHISTLE = 1;
	public static final int APP_THERMOMETER = 2;
	public static final int APP_SMSBYVOICE = 3;
	public static final int APP_TRANSPARENTCAMERA = 4;
	public static final int APP_NIGHTVISIONCAMERA = 5;
	public static final int APP_THERMALCAMERA = 6;
	public static final int APP_CARTOONCAMERA = 8;
	public static final int APP_HACKTHEWORLD = 9;
	public static final int APP_DOGSIMULATOR = 10;
	public static final int APP_FIREWORKS = 11;
	public static final int APP_FLASHLIGHT = 13;
	public static final int APP_SOUNDMETER = 14;
	public static final int APP_WHISTLEPHONEFINDER = 15;
	public static final int APP_SANTACLAUS = 16;
	public static final int APP_METALDETECTOR_HD = 17;
	public static final int APP_FAKECALL = 18;

	/**
	 * The order here is display priority: the fill loop in showApps walks this array front to back
	 * and stops when the slots run out.
	 */
	public final static AppEntry[] OTHER_APPS = new AppEntry[]
	{
		new AppEntry(APP_TRANSPARENTCAMERA),
		new AppEntry(APP_NIGHTVISIONCAMERA),
		new AppEntry(APP_FAKECALL),
		new AppEntry(APP_METALDETECTOR_HD),
		new AppEntry(APP_WHISTLEPHONEFINDER),
		new AppEntry(APP_THERMOMETER),
		new AppEntry(APP_THERMALCAMERA),
		new AppEntry(APP_MOSQUITO),
		new AppEntry(APP_CARTOONCAMERA),
		new AppEntry(APP_SMSBYVOICE),
		new AppEntry(APP_SANTACLAUS),
		new AppEntry(APP_FIREWORKS),
		new AppEntry(APP_SOUNDMETER),
		new AppEntry(APP_FLASHLIGHT),
		new AppEntry(APP_DOGWHISTLE),
		new AppEntry(APP_HACKTHEWORLD),
		new AppEntry(APP_DOGSIMULATOR),
	};

	/**
	 * Holds the entries that were given a slot in the last showApps call, in slot order; each call
	 * replaces it with a new list.
	 */
	static ArrayList<AppEntry> apps;
	
	/**
	 * Maps an app id to the package name used both for the install check and for the store link;
	 * ids without a case yield the text "null".
	 */
	private final static String packageForApp(int app)
	{
		switch (app)
		{
			case APP_CARTOONCAMERA: return "com.wikiguide.dogtranslator.dog.translate.joke";
			case APP_DOGWHISTLE: return "com.wikiguide.dogtranslator.dog.translate.joke";
			case APP_FIREWORKS: return "com.perfectapps.scanning.ghosts.scanner";
			case APP_MOSQUITO: return "com.wikiguide.dogtranslator.dog.translate.joke";
			case APP_HACKTHEWORLD: return "com.perfectapps.scanning.ghosts.scanner";
			case APP_SMSBYVOICE: return "com.wikiguide.dogtranslator.dog.translate.joke";
			case APP_WHISTLEPHONEFINDER: return "com.perfectapps.scanning.ghosts.scanner";
			case APP_THERMALCAMERA: return "com.wikiguide.dogtranslator.dog.translate.joke";
			case APP_NIGHTVISIONCAMERA: return "com.wikiguide.dogtranslator.dog.translate.joke";
			case APP_TRANSPARENTCAMERA: return "com.wikiguide.dogtranslator.dog.translate.joke";
			case APP_THERMOMETER: return "com.wikiguide.dogtranslator.dog.translate.joke";
			case APP_DOGSIMULATOR: return "com.perfectapps.scanning.ghosts.scanner";
			case APP_FLASHLIGHT: return "com.perfectapps.scanning.ghosts.scanner";
			case APP_SOUNDMETER: return "com.perfectapps.scanning.ghosts.scanner";
			case APP_SANTACLAUS: return "com.perfectapps.scanning.ghosts.scanner";
			case APP_METALDETECTOR_HD: return "com.perfectapps.scanning.ghosts.scanner";
			case APP_FAKECALL: return "com.perfectapps.scanning.ghosts.scanner";
			
			default:
				return "null";
		}
	}
	
	/**
	 * Image view ids of the slots; these must be set before showApps, which reads the array's
	 * length without a null check.
	 */
	static int[] viewIds;

	/**
	 * Because textViewIds is cleared here, the caption branches in showApps run only if
	 * textViewIds is assigned after this call.
	 */
	public static void setViewIds(int[] viewIdArray)
	{
		viewIds = viewIdArray;
		textViewIds = null;
	}
	
	/**
	 * Caption view ids, indexed in parallel with viewIds; when this is null, captions are left
	 * untouched.
	 */
	static int[] textViewIds;

	public static void showApps(final Activity activity)
	{
		// Re-checks installed for every entry on each call, so apps installed or removed since the
		// last call are picked up.
		for (int n = 0; n < OTHER_APPS.length; n++)
			OTHER_APPS[n].installed = isInstalled(PromoApps.packageForApp(OTHER_APPS[n].appId), activity);

		apps = new ArrayList<AppEntry>();
		// Hides every slot first, so slots left without an uninstalled app stay invisible.
		for (int n = 0; n < viewIds.length; n++)
		{
			((ImageView)activity.findViewById(viewIds[n])).setVisibility(View.INVISIBLE);
			if (textViewIds != null)
			{
				TextView textView = ((TextView)activity.findViewById(textViewIds[n]));
				if (textView != null)
					textView.setVisibility(View.INVISIBLE);
			}
		}

		// Fill the view slots with apps that are not installed yet
		for (int n = 0, m = 0; n < OTHER_APPS.length && m < viewIds.length; n++)
		{
			final AppEntry entry = OTHER_APPS[n];
			// n walks OTHER_APPS and m walks the slots, and only uninstalled entries advance m;
			// for example, with three slots and only the first entry installed, slots 0 to 2 get
			// APP_NIGHTVISIONCAMERA, APP_FAKECALL and APP_METALDETECTOR_HD.
			if (!entry.installed)
			{
				ImageView imageView = (ImageView)activity.findViewById(viewIds[m]);
				// If a slot id has no ImageView, m still advances below, so that entry is neither
				// shown nor added to apps.
				if (imageView != null)
				{
					apps.add(entry);
					// The drawable is looked up by name, so APP_FAKECALL loads "othergame_18";
					// getIdentifier returns 0 when no such drawable exists.
					imageView.setImageResource(activity.getResources().getIdentifier("othergame_" + entry.appId, "drawable", activity.getPackageName()));
					imageView.setVisibility(View.VISIBLE);
					// The listener captures the final entry, so each slot opens the store page for
					// its own app id.
					imageView.setOnClickListener(new View.OnClickListener()
					{
						@Override public final void onClick(View view)
						{
							PromoApps.openStorePage(activity, packageForApp(entry.appId));
						}
					});
					if (textViewIds != null)
					{
						TextView textView = ((TextView)activity.findViewById(textViewIds[m]));
						if (textView != null)
						{
							textView.setVisibility(View.VISIBLE);
							// Caption text is chosen per app id; ids without a case show the text
							// "null".
							switch (entry.appId)
							{
								case APP_CARTOONCAMERA: textView.setText("Cartoon Camera HD"); break;
								case APP_DOGWHISTLE: textView.setText("Dog Whistle Trainer"); break;
								case APP_FIREWORKS: textView.setText("Fireworks 2015"); break;
								case APP_MOSQUITO: textView.setText("Anti Mosquito Sound Prank"); break;
								case APP_HACKTHEWORLD: textView.setText("Hack The World Camera HD"); break;
								case APP_SMSBYVOICE: textView.setText("SMS by Voice"); break;
								case APP_WHISTLEPHONEFINDER: textView.setText("Whistle Phone Finder"); break;
								case APP_THERMALCAMERA: textView.setText("Thermal Camera HD"); break;
								case APP_NIGHTVISIONCAMERA: textView.setText("Night Vision Camera HD"); break;
								case APP_TRANSPARENTCAMERA: textView.setText("Transparent Phone HD Effect"); break;
								case APP_THERMOMETER: textView.setText("Electronic Thermometer HD"); break;
								case APP_DOGSIMULATOR: textView.setText("Dog Vision Simulator"); break;
								case APP_FLASHLIGHT: textView.setText("Handy Flashlight"); break;
								case APP_SOUNDMETER: textView.setText("Sound Meter HD"); break;
								case APP_SANTACLAUS: textView.setText("Santa Claus Voice Effect"); break;
								case APP_METALDETECTOR_HD : textView.setText("Metal Detector HD"); break;
								case APP_FAKECALL : textView.setText("Fake Call Screen PRO"); break;
								
								default: textView.setText("null");
							}
						}
					}
					// Records which slot this entry occupies, matching its position in apps.
					entry.viewId = viewIds[m];
				}
				m++;
			}
		}
	}
	
	public final static void openStorePage(Context context, String packageName)
	{
		// Tries the store app's market scheme first.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));

		// NEW_TASK allows the start from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		try
		{
			// Any exception here, such as no activity handling the market scheme, switches to the
			// web URL.
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			// No store app available, fall back to the web page
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Returns false only when getPackageInfo throws NameNotFoundException; a successful lookup
	 * means the package is installed.
	 */
	private static boolean isInstalled(String packageName, Context context) {
        boolean found = true;

        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        return found;
    }
}
