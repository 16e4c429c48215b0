package com.solraria.car.control;

import com.solraria.ContiSIMService.hce.R;

/**
 * Integer resource ids read by the library.
 */
public final class IntegerIds
{
	/** Pause between two Bluetooth scans, in seconds. */
	public static final int SCAN_INTERVAL = R.integer.SCAN_INTERVAL;
	/** Length of one Bluetooth scan, in seconds. */
	public static final int SCANNER_TIME = R.integer.SCANNER_TIME;
}
