/*
 * Service variant reporting size code 2, the type the medium widget provider uses.
 */
package com.pelmetix.cigarettew;

public class BatteryServiceMedium extends BatteryServiceBase
{
	@Override
	public int getSize()
	{
		return 2;
	}
}
