/*
 * Holds three fixed integer constants, named as drawable icon ids, set at compile time.
 */
package com.solraria.car.control;

public final class DrawableIds
{
	public static final int lockIconId = 2130837591;
	public static final int shakerNotificationIconId = 2130837616;
	public static final int unlockIconId = 2130837624;

}
