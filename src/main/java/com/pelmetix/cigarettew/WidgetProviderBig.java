/*
 * Ties the big widget, type code 1, to its battery service. Each update pushes the stored reading
 * to the widgets, and on O and later to the notification as well, then starts the service. The
 * first widget placed also starts the service, and removing the last one stops it.
 */
package com.pelmetix.cigarettew;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class WidgetProviderBig extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		AppLog.log("WidgetProvider.OnUpdate");
		// Type 1 is the same code BatteryServiceBig.getSize returns.
		BatteryInfo batteryInfo = AppPrefs.getBatteryInfo(context, 1);
		BatteryServiceBig.updateWidgets(context, batteryInfo, 1, true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			BatteryServiceBig.updateNotification(context, batteryInfo);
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
		context.stopService(new Intent(context, BatteryServiceBig.class));
	}

	private void startBatteryService(Context context)
	{
		Intent intent = new Intent(context, BatteryServiceBig.class);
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
