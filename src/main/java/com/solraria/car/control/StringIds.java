package com.solraria.car.control;

import com.solraria.ContiSIMService.hce.R;

/**
 * String resource ids read by the library.
 */
public final class StringIds
{
	public static final int notificationTitle = R.string.notificationTitle;
	public static final int bluetoothEnabledMessage = R.string.bluetoothEnabledMessage;
	public static final int bluetoothDisabledMessage = R.string.bluetoothOff;
	public static final int bluetoothOff = R.string.bluetoothOff;
	public static final int scanStartedMessage = R.string.searching;
	public static final int scanStartNotificationText = R.string.searching;
	public static final int searching = R.string.searching;
	public static final int scanPausedMessage = R.string.scanPaused;
	public static final int scanPaused = R.string.scanPaused;
	public static final int connecting = R.string.connecting;
	public static final int connected = R.string.connected;
	public static final int disconnecting = R.string.disconnecting;
	public static final int lockAction = R.string.lockAction;
	public static final int unlockAction = R.string.unlockAction;
	public static final int startScanAction = R.string.startScanAction;
	public static final int stopScanAction = R.string.stopScanAction;
}
