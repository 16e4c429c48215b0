/*
 * Maps the library's message names to string resource ids, so code outside the resource package
 * can fetch the texts. Several names share one resource: bluetoothDisabledMessage and bluetoothOff
 * show the same text, and so do scanPausedMessage and scanPaused. Editing that one string changes
 * every name bound to it.
 */
package com.solraria.car.control;

import com.solraria.ContiSIMService.hce.R;

/**
 * String resource ids of the library's messages.
 */
public final class StringIds
{
	public static final int errorMessage = R.string.errorMessage;
	public static final int shakerNotificationTitle = R.string.shaker_notification_title;
	public static final int shakerNotificationText = R.string.shaker_notification_text;
	public static final int notificationTitle = R.string.notification_title;
	public static final int bluetoothEnabledMessage = R.string.bluetooth_enabled_message;
	public static final int bluetoothDisabledMessage = R.string.bluetooth_off;
	public static final int bluetoothOff = R.string.bluetooth_off;
	/**
	 * scanStartedMessage, scanStartNotificationText and searching all resolve to the same id, so
	 * the start message and its notification text cannot differ without a new resource.
	 */
	public static final int scanStartedMessage = R.string.searching;
	public static final int scanStartNotificationText = R.string.searching;
	public static final int searching = R.string.searching;
	public static final int scanPausedMessage = R.string.scan_paused;
	public static final int scanPaused = R.string.scan_paused;
	public static final int connecting = R.string.connecting;
	public static final int connected = R.string.connected;
	public static final int disconnecting = R.string.disconnecting;
	public static final int lockAction = R.string.lock_action;
	public static final int unlockAction = R.string.unlock_action;
	public static final int startScanAction = R.string.start_scan_action;
	public static final int stopScanAction = R.string.stop_scan_action;
}
