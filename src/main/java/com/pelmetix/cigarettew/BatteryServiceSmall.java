/*
 * Service variant reporting size code 0, the type the small widget provider uses.
 */
package com.pelmetix.cigarettew;

public class BatteryServiceSmall extends BatteryServiceBase
{
	@Override
	public int getSize()
	{
		return 0;
	}
}
