/*
 * Runs as a foreground service that listens for battery-changed broadcasts. Each concrete subclass
 * fixes a size code through getSize, and that code picks both the record in AppPrefs and the
 * widget provider in PROVIDERS. On each broadcast the receiver builds a BatteryInfo, redraws that
 * size's widgets, saves the record and then reposts the notification. The static helpers turn raw
 * readings into percent, temperature, status, health and icon names, and they can be called
 * without a running service. Every size posts under one notification id, so the service that
 * handled the latest broadcast decides what the notification shows.
 */
package com.pelmetix.cigarettew;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

/**
 * Foreground service of one widget size: stores each battery broadcast under its size code and
 * pushes it to that size's widgets and to the battery notification.
 */
public abstract class BatteryServiceBase extends Service
{
	/**
	 * Both startForeground and every later notify use this id, so each update replaces the
	 * foreground notification instead of adding a new one.
	 */
	static final int NOTIFICATION_ID = 1;
	static final String CHANNEL_ID = "battery";
	/** Widget providers by size code: 0 small, 1 big, 2 medium. */
	static final Class<?>[] PROVIDERS = { WidgetProviderSmall.class, WidgetProviderBig.class, WidgetProviderMedium.class };

	/**
	 * Created in onCreate and unregistered in onDestroy; the same instance must reach both calls.
	 */
	BroadcastReceiver batteryReceiver;

	public abstract int getSize();

	@Override
	public void onCreate()
	{
		super.onCreate();
		batteryReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				AppLog.log("BatteryService.onReceive()");
				BatteryInfo info = new BatteryInfo();
				// Each missing extra falls back to the same value AppPrefs returns for a record
				// that was never stored.
				info.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
				info.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				info.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 35);
				info.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 3865);
				info.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
				info.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
				info.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
				info.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
				// Before storing, so the unchanged percent is told against the previous record.
				updateWidgets(context, info, getSize(), false);
				AppPrefs.setBatteryInfo(context, getSize(), info);
				updateNotification(context, info);
			}
		};
		// ACTION_BATTERY_CHANGED is sticky, so registering also hands the current battery state to
		// onReceive at once, without waiting for the next change.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Shows the stored record of this size straight away, since the receiver may not have run
		// yet. This happens on every start request, not only the first.
		startForeground(NOTIFICATION_ID, buildNotification(this, AppPrefs.getBatteryInfo(this, getSize())));
		// START_STICKY asks the system to recreate the service after it is killed; the intent
		// passed in is not read here.
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		// Once the receiver is unregistered, later broadcasts are neither stored nor drawn for
		// this size.
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// The service is only started, never bound.
		return null;
	}

	public static int getPercent(int rawLevel, int scale)
	{
		// Integer division truncates: 50 of 200 gives 25, and 199 of 200 gives 99. The scale must
		// not be zero.
		return rawLevel * 100 / scale;
	}

	/** The broadcast gives tenths of a degree Celsius. */
	public static String formatTemperature(int temperature, String unit)
	{
		// The format uses the default locale, so the decimal mark follows it; 312 with unit C
		// gives 31.2 °C.
		return String.format("%.1f °%s", temperature / 10.0, unit);
	}

	public static String formatAltTemperature(int temperature)
	{
		// Converts tenths of a degree Celsius straight to Fahrenheit, because t/10*9/5+32 equals
		// t*9/50+32. For example, 312 gives 2808/50.0 + 32 = 88.16, printed as 88.2 °F. The
		// product t*9 is computed as an int before the double division.
		return String.format("%.1f °F", temperature * 9 / 50.0 + 32);
	}

	public static String getStatusText(Resources res, int status)
	{
		// Any status code without a case, including codes unknown to this switch, gets the unknown
		// text.
		switch (status)
		{
			case BatteryManager.BATTERY_STATUS_CHARGING: return res.getString(R.string.status_charging);
			case BatteryManager.BATTERY_STATUS_DISCHARGING: return res.getString(R.string.status_discharging);
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING: return res.getString(R.string.status_not_charging);
			case BatteryManager.BATTERY_STATUS_FULL: return res.getString(R.string.status_full);
			default: return res.getString(R.string.status_unknown);
		}
	}

	public static String getHealthText(Resources res, int health)
	{
		// Health codes without a case share the unknown text.
		switch (health)
		{
			case BatteryManager.BATTERY_HEALTH_GOOD: return res.getString(R.string.health_good);
			case BatteryManager.BATTERY_HEALTH_OVERHEAT: return res.getString(R.string.health_overheat);
			case BatteryManager.BATTERY_HEALTH_DEAD: return res.getString(R.string.health_dead);
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: return res.getString(R.string.health_over_voltage);
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: return res.getString(R.string.health_failure);
			case BatteryManager.BATTERY_HEALTH_COLD: return res.getString(R.string.health_cold);
			default: return res.getString(R.string.health_unknown);
		}
	}

	/** The battery_<suffix> images step by tens, rounding up: 1-10 shows battery_10. */
	public static int getIconSuffix(int level)
	{
		// Level 11 gives 20/10*10 = 20. Level 0 would give 0, which updateWidgets avoids by
		// passing 1 for an empty battery.
		return (level + 9) / 10 * 10;
	}

	/** Unless forced, nothing is pushed while the percent equals that of the stored record. */
	public static void updateWidgets(Context context, BatteryInfo info, int size, boolean force)
	{
		int level = getPercent(info.level, info.scale);
		// Percents are compared, not raw levels, so a change in temperature, status or scale alone
		// with the same percent does not redraw the widgets.
		BatteryInfo stored = AppPrefs.getBatteryInfo(context, size);
		if (!force && level == getPercent(stored.level, stored.scale))
		{
			return;
		}
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		// A 0% battery uses the battery_10 image, since getIconSuffix(1) is 10.
		String iconName = "battery_" + getIconSuffix(level == 0 ? 1 : level);
		views.setImageViewResource(R.id.widget_image,
				context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()));
		views.setTextViewText(R.id.widget_text, level + "%");
		Intent intent = new Intent(context, MainActivity.class);
		// These extras make MainActivity show the stored record of this size instead of the live
		// battery.
		intent.putExtra("EXTRA_BATTERY_FROM_HOME", true);
		intent.putExtra("EXTRA_BATTERY_TYPE", size);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The size as request code keeps one PendingIntent for each size.
		views.setOnClickPendingIntent(R.id.widget_image, PendingIntent.getActivity(context, size, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Replaces the whole view of every placed widget of this size. The size must be 0 to 2 to
		// index PROVIDERS, and with no widget placed the id array is empty and nothing is drawn.
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, PROVIDERS[size])), views);
	}

	public static void updateNotification(Context context, BatteryInfo info)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, buildNotification(context, info));
	}

	static Notification buildNotification(Context context, BatteryInfo info)
	{
		Notification.Builder builder;
		// Notification channels exist from API 26; creating one again with the same id keeps a
		// single channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		}
		else
		{
			builder = new Notification.Builder(context);
		}
		// A request code after the widgets' ones, which would otherwise hand back a widget's extras.
		PendingIntent open = PendingIntent.getActivity(context, PROVIDERS.length,
				new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
		// Marked ongoing, so the user cannot swipe it away while the service runs.
		return builder.setSmallIcon(R.mipmap.ic_launcher_round)
				.setContentTitle(getPercent(info.level, info.scale) + "%")
				.setContentText(getStatusText(context.getResources(), info.status))
				.setContentIntent(open)
				.setOngoing(true)
				.build();
	}
}
