/*
 * Keeps the small widget, type code 0, in step with its battery service. An update refreshes the
 * widgets from the stored reading, and on O and later the notification too, before starting the
 * service. onEnabled and onDisabled start and stop the service with the first and last widget.
 */
package com.pelmetix.cigarettew;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class WidgetProviderSmall extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		AppLog.log("WidgetProvider.OnUpdate");
		// Type 0 is the code BatteryServiceSmall.getSize returns.
		BatteryInfo batteryInfo = AppPrefs.getBatteryInfo(context, 0);
		BatteryServiceSmall.updateWidgets(context, batteryInfo, 0, true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			BatteryServiceSmall.updateNotification(context, batteryInfo);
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
		// Runs only after the last small widget is removed, so the service stops only when no
		// small widget remains.
		context.stopService(new Intent(context, BatteryServiceSmall.class));
	}

	private void startBatteryService(Context context)
	{
		Intent intent = new Intent(context, BatteryServiceSmall.class);
		// startForegroundService is needed from O because background apps may not call
		// startService there.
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
