/*
 * Service variant reporting size code 1, the type the big widget provider uses.
 */
package com.pelmetix.cigarettew;

public class BatteryServiceBig extends BatteryServiceBase
{
	@Override
	public int getSize()
	{
		return 1;
	}
}
