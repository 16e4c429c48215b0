package com.solraria.car.control.data.ble;

/**
 * Told by {@link BleScanner} whether a scan could be started.
 */
public interface ScanStateListener {
	/**
	 * Called once the scan has started; a start that fails calls onScanStartFailed instead.
	 */
	void onScanStarted();
	void onScanStartFailed();
}
