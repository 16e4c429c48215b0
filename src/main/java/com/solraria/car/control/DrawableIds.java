package com.solraria.car.control;

public final class DrawableIds
{
	/**
	 * These are fixed resource ids, which are valid only for the resource table they were
	 * generated from.
	 */
	public static final int firstIconId = 2130837591;
	public static final int secondIconId = 2130837616;
	public static final int thirdIconId = 2130837624;

}
