/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package com.pelmetix.cigarettew;

import android.util.Log;

public class AppLog
{
	private static final String TAG = "CigaretteW";

	public static void log(String message)
	{
		Log.d(TAG, message);
	}
}
