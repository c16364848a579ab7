/*
 * Each update reads the stored reading for type 2 and pushes it to the widgets, and on O and later
 * to the notification as well. It then starts BatteryServiceMedium. onEnabled starts that service
 * for the first widget placed, and onDisabled stops it once the last widget is removed.
 */
package com.pelmetix.cigarettew;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Keeps the medium widget's background service running, using size code 2 throughout.
 */
public class WidgetProviderMedium extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		AppLog.log("WidgetProvider.OnUpdate");
		BatteryInfo batteryInfo = AppPrefs.getBatteryInfo(context, 2);
		// The same type code goes to both the stored-reading lookup and updateWidgets, and it
		// matches BatteryServiceMedium.getSize.
		BatteryServiceMedium.updateWidgets(context, batteryInfo, 2, true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			BatteryServiceMedium.updateNotification(context, batteryInfo);
		}
		startBatteryService(context);
	}

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
		AppLog.log("WidgetProvider.OnEnable");
		startBatteryService(context);
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
		AppLog.log("WidgetProvider.OnDisable");
		context.stopService(new Intent(context, BatteryServiceMedium.class));
	}

	private void startBatteryService(Context context)
	{
		Intent intent = new Intent(context, BatteryServiceMedium.class);
		// From O a background app may not call startService, so startForegroundService is used,
		// and the service must then call startForeground promptly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			context.startForegroundService(intent);
		}
		else
		{
			context.startService(intent);
		}
	}
}
