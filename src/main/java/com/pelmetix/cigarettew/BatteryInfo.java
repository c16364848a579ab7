/*
 * Holds one battery reading as plain public fields, which MainActivity and the widget providers
 * get from AppPrefs.getBatteryInfo and read back.
 */
package com.pelmetix.cigarettew;

public class BatteryInfo
{
	public int level;
	public int scale;
	public int health;
	public int plugged;
	public int status;
	public String technology;
	public int temperature;
	public int voltage;

	@Override
	public String toString()
	{
		// Joins every field except scale into one comma-separated line.
		return "level=" + level
				+ ",health=" + health
				+ ",plugged=" + plugged
				+ ",status=" + status
				+ ",technology=" + technology
				+ ",temperature=" + temperature
				+ ", voltage=" + voltage;
	}
}
