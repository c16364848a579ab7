/*
 * Wraps one private SharedPreferences file. Each getter returns a default when its key is absent,
 * and each setter writes through apply(), which updates memory at once and writes to disk in the
 * background.
 */
package com.pelmetix.cigarettew;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;

/**
 * The app's settings: the launch count and rated flag of the rate dialog, and one battery record
 * for each widget size code.
 */
public class AppPrefs
{
	private static SharedPreferences prefs(Context context)
	{
		// Reopens the file by name on every call; within one process the platform returns the same
		// instance for a given name, so a value written through one call is seen by the next.
		return context.getSharedPreferences("cigarettew", Context.MODE_PRIVATE);
	}

	public static int getLaunchCount(Context context)
	{
		return prefs(context).getInt("launch_count", 0);
	}

	public static void setLaunchCount(Context context, int count)
	{
		prefs(context).edit().putInt("launch_count", count).apply();
	}

	public static boolean isRated(Context context)
	{
		return prefs(context).getBoolean("rated", false);
	}

	public static void setRated(Context context)
	{
		prefs(context).edit().putBoolean("rated", true).apply();
	}

	/** Nothing stored yet gives the same values MainActivity's receiver falls back to. */
	public static BatteryInfo getBatteryInfo(Context context, int size)
	{
		SharedPreferences prefs = prefs(context);
		// Keys carry the size code as a prefix, so size 2 reads battery2_level and battery2_scale,
		// and each widget size keeps its own record.
		String key = "battery" + size + "_";
		BatteryInfo info = new BatteryInfo();
		info.level = prefs.getInt(key + "level", 100);
		info.scale = prefs.getInt(key + "scale", 100);
		// Temperatures are stored in tenths of a degree, so this default reads as 3.5 °C once
		// formatTemperature divides it by ten.
		info.temperature = prefs.getInt(key + "temperature", 35);
		info.voltage = prefs.getInt(key + "voltage", 3865);
		info.plugged = prefs.getInt(key + "plugged", BatteryManager.BATTERY_PLUGGED_AC);
		info.status = prefs.getInt(key + "status", BatteryManager.BATTERY_STATUS_DISCHARGING);
		info.health = prefs.getInt(key + "health", BatteryManager.BATTERY_HEALTH_GOOD);
		// Technology has no default, so a record that was never stored holds null here.
		info.technology = prefs.getString(key + "technology", null);
		return info;
	}

	public static void setBatteryInfo(Context context, int size, BatteryInfo info)
	{
		String key = "battery" + size + "_";
		// All eight values go into one editor and one apply(), so a reader never sees a record
		// that is only half written.
		prefs(context).edit()
				.putInt(key + "level", info.level)
				.putInt(key + "scale", info.scale)
				.putInt(key + "temperature", info.temperature)
				.putInt(key + "voltage", info.voltage)
				.putInt(key + "plugged", info.plugged)
				.putInt(key + "status", info.status)
				.putInt(key + "health", info.health)
				.putString(key + "technology", info.technology)
				.apply();
	}
}
