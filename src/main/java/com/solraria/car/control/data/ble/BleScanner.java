/*
 * Runs repeated BLE scan windows looking for one device by name. startScan stores the target name
 * and listener, posts a ScanTimerTask to end the window after scanPeriod ms, and starts the
 * adapter's LE scan. The timer stops the scan and schedules a NextScanTask that restarts it after
 * scanInterval ms, so scanning keeps alternating until paused stays set. Each advertisement goes
 * through LeScanCallbackImpl to a DeviceMatchTask, which stops the scan and reports a name match.
 * The package-private fields are the state those helper classes read and write.
 */
package com.solraria.car.control.data.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.logging.util.Logger;

public final class BleScanner
{
  private final String tag = "ScanningImpl";
  
  private BluetoothAdapter bluetoothAdapter;
  
  ScanResultListener resultListener;
  
  private int scanPeriod = 0;
  
  int scanInterval = 0;
  
  /**
   * scanning makes a second startScan a no-op; paused, set by stopScan, stops the timer and
   * next-scan tasks from restarting the cycle.
   */
  boolean scanning = false;
  
  boolean paused = false;
  
  String deviceName;
  
  private ScanStateListener stateListener;
  
  /**
   * Cached so stopLeScan receives the same callback instance that startLeScan registered, since
   * Android matches a stop to that instance.
   */
  private BluetoothAdapter.LeScanCallback leScanCallback;
  
  public BleScanner(Context context, int scanningInterval, int scanPeriod, ScanStateListener stateListener)
  {
    Logger.log(Log.VERBOSE, tag, "ScanningImpl() Implement Scanning process with values:  scanInterval: " + scanningInterval + ", scanPeriod: " + scanPeriod);
    
    if (bluetoothAdapter == null) {
      bluetoothAdapter = ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }
    this.stateListener = stateListener;
    scanInterval = scanningInterval;
    this.scanPeriod = scanPeriod;
  }
  
  private BluetoothAdapter.LeScanCallback getLeScanCallback() {
    if (leScanCallback == null) {
      leScanCallback = new LeScanCallbackImpl(this);
    }
    return leScanCallback;
  }
  
  /**
   * Ignored while a scan is running, so the earlier name and listener stay. With Bluetooth off
   * nothing is scheduled and no listener is told.
   */
  public final void startScan( String deviceNameToFind,  ScanResultListener listener)
  {
    if (!scanning)
    {
      deviceName = deviceNameToFind;
      resultListener = listener;
      if (bluetoothAdapter.isEnabled())
      {
        paused = false;
        Logger.log(Log.VERBOSE, tag, "startScannerTimer() Start Timer of " + scanPeriod + "ms");
        // Posted before the start attempt, so even if startLeScan fails, the timer later calls
        // stopScan and schedules another attempt after scanInterval.
        new Handler(Looper.getMainLooper()).postDelayed(new ScanTimerTask(this), scanPeriod);
        scanning = true;
        if (!bluetoothAdapter.startLeScan(getLeScanCallback()))
        {
          Logger.log(Log.ERROR, tag, "scanLeDevice() Failed");
          scanning = false;
          stateListener.onScanStartFailed();
        } else {
          Logger.log(Log.INFO, tag, "scanLeDevice() started");
          stateListener.onScanStarted();
          if (resultListener != null) {
            resultListener.onScanStarted();
          }
        }
      } else {
        Logger.log(Log.WARN, tag, "scanLeDevice() Bluetooth is not activated");
      }
    } else {
      Logger.log(Log.WARN, tag, "scanLeDevice() Scan already started");
    }
  }
  
  /**
   * Also called by the timer at the end of each window; it sets paused, which that timer then
   * clears again to keep the cycle going.
   */
  public final void stopScan()
  {
    Logger.log(Log.VERBOSE, tag, "stopLeScan() Stop scan");
    scanning = false;
    paused = true;
    if (resultListener != null) {
      resultListener.onScanStopped();
    }
    
    bluetoothAdapter.stopLeScan(getLeScanCallback());
  }
}
