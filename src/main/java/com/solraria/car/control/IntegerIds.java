package com.solraria.car.control;

import com.solraria.ContiSIMService.hce.R;

/**
 * Integer resource ids of the library's default settings.
 */
public final class IntegerIds
{
	/** Seconds between location updates of the GPS service. */
	public static final int defaultGpsInterval = R.integer.default_gps_interval;
	/** Metres from the car within which the phone is near it. */
	public static final int defaultGpsDistance = R.integer.default_gps_distance;
	/**
	 * The shake detection's limits. Like every field here, these are resource ids, so the values
	 * must be read through the resources and never used as numbers directly.
	 */
	public static final int shakeMinForce = R.integer.shake_min_force;
	public static final int shakeMinDirectionChange = R.integer.shake_min_direction_change;
	public static final int shakeMaxPauseBetweenChange = R.integer.shake_max_pause_between_change;
	public static final int shakeMaxShakeDuration = R.integer.shake_max_shake_duration;
	public static final int shakeMinPauseBetweenActions = R.integer.shake_min_pause_between_actions;
	/** Pause between two Bluetooth scans, in seconds. */
	public static final int SCAN_INTERVAL = R.integer.scan_interval;
	/** Length of one Bluetooth scan, in seconds. */
	public static final int SCANNER_TIME = R.integer.scanner_time;
}
