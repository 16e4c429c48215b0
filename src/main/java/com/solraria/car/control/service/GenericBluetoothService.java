package com.solraria.car.control.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.IntegerIds;
import com.solraria.car.control.data.ble.BleScanner;
import com.solraria.car.control.data.ble.BluetoothFailureMonitor;
import com.solraria.car.control.data.ble.CharacteristicDefinition;
import com.solraria.car.control.data.ble.CharacteristicKey;
import com.solraria.car.control.data.ble.CharacteristicProperty;
import com.solraria.car.control.data.ble.ConnectionState;
import com.solraria.car.control.data.ble.ScanResultListener;
import com.solraria.car.control.data.ble.SekorBluetoothProfile;
import com.solraria.car.control.tools.HexStringConverter;

import java.lang.reflect.Method;

/**
 * Generic BLE service
 */
public abstract class GenericBluetoothService extends Service {
	//******* Members
	/** The gatt server */
	BluetoothGatt gatt; // Package access => Listener
	/** The callback */
	BluetoothGattCallback gattCallback; // Package access => Listener
	/** The connection state */
	ConnectionState connectionState = ConnectionState.DISCONNECTED;
	/** The gatt profile to use with the device */
	SekorBluetoothProfile gattProfile; // Package access => Listener
	/**
	 * Set false on each onCreate and true when the subclass is destroyed.
	 */
	protected boolean destroyed = false;
	/** The Bluetooth Adapter reference */
	private BluetoothAdapter adapter;
	/** The ble scanner */
	private BleScanner scanner;
	/** The failure monitor */
	private BluetoothFailureMonitor connectionHelper;
	/** The Broadcast Receiver Listener of the Bluetooth Adapter */
    private final BroadcastReceiver stateReceiver = new AdapterStateReceiver(this);
    /** The reception of scan result */
    private final ScanResultListener scanCallback = new DeviceCallback(this);

    //******* Methods
    /**
	 * Refreshes the remote device gatt cache
	 * @param gatt the server used
	 * @return true if success, false otherwise
	 */
	public static boolean refreshGatt(BluetoothGatt gatt) {
		// Uses reflection because refresh() is not part of the public BluetoothGatt API; any
		// failure to find or invoke it ends in false.
		try {
			// getMethod throws NoSuchMethodException rather than returning null, so the null check
			// below never takes the false path by itself.
			Method localMethod = gatt.getClass().getMethod("refresh");
			if (localMethod != null) {
				return ((Boolean) localMethod.invoke(gatt)).booleanValue();
			}
		} catch (Exception localException) {
			// Only the cause is logged; for a reflective InvocationTargetException that is the
			// exception refresh itself threw.
			Log.e(GenericBluetoothService.class.getSimpleName(), "An exception occurred while performing: refresh", localException.getCause());
		}
		// Reached when the method is missing, invocation throws, or the cast fails.
		return false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		destroyed = false;
		// Caches the adapter before the scanner is built; it may stay null if the manager or the
		// adapter is missing.
		adapter = getBluetoothAdapter();
		// Create the failure monitor
		connectionHelper = new BluetoothFailureMonitor(getApplicationContext());
		// Register the adapter state receiver
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Create the device scanner
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Both preferences are stored in seconds and BleScanner takes milliseconds, e.g. an
		// interval of 5 becomes 5000.
		scanner = new BleScanner(getApplicationContext(), preferences.getInt("pref_ble_scan_interval", getResources().getInteger(IntegerIds.SCAN_INTERVAL)) * 1000, preferences.getInt("pref_ble_scanner_time", getResources().getInteger(IntegerIds.SCANNER_TIME)) * 1000, connectionHelper);
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	try {
    		// Throws IllegalArgumentException if the receiver was never registered, for example
    		// when onCreate failed before registering it.
    		unregisterReceiver(stateReceiver);
		} catch (IllegalArgumentException iae) {
			Logger.log(Log.ERROR, GenericBluetoothService.class.getSimpleName(), "onDestroy() IllegalArgumentException: " + iae.getLocalizedMessage());
		}
    }
    
    /**
	 * Gets the bluetooth adapter
	 * @return The BluetoothAdapter
	 */
	final BluetoothAdapter getBluetoothAdapter() {
		// Lazily resolves the adapter once; a null result is not cached, so later calls try again.
		if (adapter == null) {
            // Get a reference to BluetoothAdapter through BluetoothManager.
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
            	Logger.log(Log.ERROR, GenericBluetoothService.class.getSimpleName(), "getBluetoothAdapter() BluetoothManager not initialized");
                return null;
            }
            adapter = bluetoothManager.getAdapter();
            if (adapter == null) {
            	Logger.log(Log.ERROR, GenericBluetoothService.class.getSimpleName(), "getBluetoothAdapter() BluetoothAdapter not initialized");
            }
        }
		return adapter;
	}
	
	/**
	 * Scan and connects to a device
	 * @param bleAddress the address to connect to
	 */
	final void scanAndConnectToBleDevice(String bleAddress) {
		// Refuses to scan while a connection is pending or up, so a second scan cannot start a
		// parallel connectGatt.
		if (getBluetoothAdapter() == null || !getBluetoothAdapter().isEnabled() || connectionState == ConnectionState.CONNECTING || connectionState == ConnectionState.CONNECTED) {
			Logger.log(Log.WARN, GenericBluetoothService.class.getSimpleName(), "scanAndConnectToBleDevice() Cannot start because , BluetoothAdapter is null ? " + (getBluetoothAdapter() == null) + ", Connection state: " + connectionState.toString());
			return;
		}
		// Star the scanner
		Logger.log(Log.VERBOSE, GenericBluetoothService.class.getSimpleName(), "scanAndConnectToBleDevice() Start scan command");
		// Scan results go to DeviceCallback, which holds this service and drives the connection.
		scanner.startScan(bleAddress, scanCallback);
	}
	
	/**
	 * Stops the BLE schanner
	 */
	final void stopScan() {
		scanner.stopScan();
	}
	
	/**
	 * Get the connection state
	 * @return The connection state
	 */
	final ConnectionState getConnectionState() {
		return connectionState;
	}
	
	/**
	 * Updates the connection state
	 * @param state the new state
	 */
	final void setConnectionState(ConnectionState state) {
		// The callback fires only on a real change, so repeated sets of the same state are silent.
		if (connectionState != state) {
			this.connectionState = state;
			this.onConnectionStateChanged(connectionState);
		}
	}
	
	/**
	 * Get the connection helper
	 * @return the bluetooth failure monitor
	 */
	final BluetoothFailureMonitor getConnectionHelper() {
		return connectionHelper;
	}
    
    /**
	 * Restart scanner after preferences have changed
	 */
	final void restartScanner() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Stop the old scanner
		scanner.stopScan();
		// Clearing the old scanner before rebuilding it means the new instance reads the current
		// preference values.
		scanner = null;
		// And create a new one with the time from the settings
		scanner = new BleScanner(getApplicationContext(), preferences.getInt("pref_ble_scan_interval", getResources().getInteger(IntegerIds.SCAN_INTERVAL)) * 1000, preferences.getInt("pref_ble_scanner_time", getResources().getInteger(IntegerIds.SCANNER_TIME)) * 1000, connectionHelper);
	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 * The connection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
	 * @param bleAddress the address of the bluetooth device
	 */
	synchronized void connect(String bleAddress) {
		// Synchronized and guarded so concurrent scan results do not open two GATT connections.
		if (connectionState == ConnectionState.CONNECTING || connectionState == ConnectionState.CONNECTED) {
			Logger.log(Log.WARN, GenericBluetoothService.class.getSimpleName(), "connect() An attempt to connect has already started");
			return;
		}
		Logger.log(Log.VERBOSE, GenericBluetoothService.class.getSimpleName(), "connect() to " + bleAddress);
		// Create the profile & gatt
		gattProfile = new SekorBluetoothProfile();
		// Cleared first so that on failure the read/write/disconnect methods see no stale
		// connection.
		gatt = null;
		if (getBluetoothAdapter() == null || bleAddress == null) {
			Logger.log(Log.ERROR, GenericBluetoothService.class.getSimpleName(), "connect() BluetoothAdapter not initialized or unspecified address");
			setConnectionState(ConnectionState.DISCONNECTED);
			return;
		}
		try {
			BluetoothDevice device = adapter.getRemoteDevice(bleAddress);
			// A single callback instance is reused for every connection made by this service.
			if (gattCallback == null) {
				gattCallback = new GattCallback(this);
			}
			// We want to directly connect to the device, so we are setting the autoConnect parameter to false.
			gatt = device.connectGatt(this, false, gattCallback);
			if (gatt == null) {
				Logger.log(Log.ERROR, GenericBluetoothService.class.getSimpleName(), "connect() Connection to device failed");
				setConnectionState(ConnectionState.DISCONNECTED);
				return;
			}
			// CONNECTING is set only after connectGatt returned a handle; the timeout task is
			// posted on the main looper and runs 10 s later whatever happens.
			setConnectionState(ConnectionState.CONNECTING);
			// Schedule the connection timeout task after 10 seconds
			new Handler(Looper.getMainLooper()).postDelayed(new ConnectingTimeoutTask(this), 10000L);
		} catch (IllegalArgumentException iae) {
			// getRemoteDevice throws IllegalArgumentException for a malformed address.
			Logger.log(Log.ERROR, GenericBluetoothService.class.getSimpleName(), "connect() Wrong device address given");
			setConnectionState(ConnectionState.DISCONNECTED);
		}
	}
	
	/**
	 * Reads the current value of a characteristic from the device
	 * @param characName the characteristic name
	 * @return true if success, false otherwise
	 */
	final boolean readCharacteristic(CharacteristicKey characName) {
		boolean ok = false;
		// A missing connection is treated as a disconnect, which notifies the subclass through
		// onConnectionStateChanged.
		if (gatt == null || gattProfile == null) {
			Logger.log(Log.ERROR, GenericBluetoothService.class.getSimpleName(), "readDataOnCharacteristic() BluetoothGatt is null");
			Logger.log(new Exception("readDataOnCharacteristic() BluetoothGatt is null"));
			setConnectionState(ConnectionState.DISCONNECTED);
			return false;
		}
		// Assumes the registry holds every key; get returning null would throw here.
		BluetoothGattCharacteristic characteristic = gattProfile.getRegistry().findCharacteristic(characName).getGattCharacteristic();
		if (characteristic != null) {
			Logger.log(Log.VERBOSE, GenericBluetoothService.class.getSimpleName(), "readDataOnCharacteristic() Charac: " + characName + ", previous data: " + HexStringConverter.byteArrayToHexString(characteristic.getValue()));
			// True only means the read was queued; the value arrives asynchronously through the
			// GATT callback.
			ok = gatt.readCharacteristic(characteristic);
		} else {
			Logger.log(Log.WARN, GenericBluetoothService.class.getSimpleName(), "readDataOnCharacteristic() Characteristic characName does not exists on this device");
		}
		return ok;
	}
	
	/**
	 * Writes to a characteristic
	 * @param charac The characteristic name
	 * @param value The value to write
	 */
	public final boolean writeCharacteristic(CharacteristicKey charac, byte[] value) {
		boolean ok = false;
		Logger.log(Log.VERBOSE, GenericBluetoothService.class.getSimpleName(), "writeDataOnCharacteristic() Write " + HexStringConverter.byteArrayToHexString(value) + " on Characteristic " + charac);
		if (gatt == null || gattProfile == null) {
			Logger.log(Log.ERROR, GenericBluetoothService.class.getSimpleName(), "writeDataOnCharacteristic() BluetoothGatt is null");
			Logger.log(new Exception("writeDataOnCharacteristic() BluetoothGatt is null"));
			setConnectionState(ConnectionState.DISCONNECTED);
			return ok;
		}
		final BluetoothGattCharacteristic characteristic = gattProfile.getRegistry().findCharacteristic(charac).getGattCharacteristic();
		if (characteristic != null) {
			// The value is set on the shared characteristic object before writing, so concurrent
			// writes to the same key can overwrite each other.
			characteristic.setValue(value);
			ok = gatt.writeCharacteristic(characteristic);
		} else {
			Logger.log(Log.WARN, GenericBluetoothService.class.getSimpleName(), "writeDataOnCharacteristic() Characteristic characName does not exists on this device");
		}
		return ok;
	}
	
	/**
	 * Disconnects an existing connection or cancel a pending connection. The disconnection result
	 * is reported asynchronously through the {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
	 */
	final synchronized void disconnect() {
		Logger.log(Log.VERBOSE, GenericBluetoothService.class.getSimpleName(), "disconnect()");
		if (gatt == null) {
			Logger.log(Log.ERROR, GenericBluetoothService.class.getSimpleName(), "disconnect() BluetoothGatt not initialized");
			return;
		}
		// close is called right after disconnect, so the disconnect result may never reach the
		// callback; the timeout task below finishes the transition.
		gatt.disconnect();
		gatt.close();
		gatt = null;
		// Non-short-circuit OR; both sides are cheap comparisons so the result equals ||.
		boolean callDisconnecting = connectionState == ConnectionState.CONNECTING | connectionState == ConnectionState.CONNECTED;
		if (callDisconnecting) {
			// From DISCONNECTED or DISCONNECTING the state is left as is, but the timeout task is
			// still posted.
			setConnectionState(ConnectionState.DISCONNECTING);
		}
		// Schedule the disconnection timeout task after 1 second
		new Handler(Looper.getMainLooper()).postDelayed(new DisconnectingTimeoutTask(this), 1000L);
	}

	/**
	 * Enables notification on a given descriptor.
	 * @param descriptor the descriptor to set
	 * @return true if success, false otherwise
	 */
	private boolean enableNotification(BluetoothGattDescriptor descriptor) {
		boolean successful = false;
		// Always true, so the disable value is never written.
		final boolean enable = true;
		Logger.log(Log.VERBOSE, GenericBluetoothService.class.getSimpleName(), "enableNotificationOnCharacteristic() enable ? " + enable);
		if (gatt == null) {
			Logger.log(Log.ERROR, GenericBluetoothService.class.getSimpleName(), "enableNotificationOnCharacteristic() BluetoothGatt is null");
			Logger.log(new Exception("enableNotificationOnCharacteristic() BluetoothGatt is null"));
		    setConnectionState(ConnectionState.DISCONNECTED);
		    return successful;
		}
		if (descriptor != null) {
			byte[] prop = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
			descriptor.setValue(enable ? prop : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			// Only one descriptor write may be outstanding on Android; the next registration must
			// wait for the write callback.
			successful = gatt.writeDescriptor(descriptor);
		} else {
			Logger.log(Log.WARN, GenericBluetoothService.class.getSimpleName(), "enableNotificationOnCharacteristic() Descriptor is null");
		}
		return successful;
	}

	/**
	 * Registers to the next characteristic of the profile waiting for registration
	 * @return true when there is no more characteristic to register, false otherwise
	 */
	boolean registerToCharacteristics() {
		// Registers one characteristic per call; call again from the descriptor-write callback
		// until it returns true.
		boolean completed = false;
		Logger.log(Log.VERBOSE, GenericBluetoothService.class.getSimpleName(), "registerToCharacteristics()");
		if (gatt == null || gattProfile == null) {
			Logger.log(Log.ERROR, GenericBluetoothService.class.getSimpleName(), "registerToCharacteristics() BluetoothGatt is null");
			Logger.log(new Exception("registerToCharacteristics() BluetoothGatt is null ? " + (gatt == null)));
			setConnectionState(ConnectionState.DISCONNECTED);
			return completed;
		}
		CharacteristicDefinition definition = gattProfile.findNextCharacteristicToRegister();
		// A definition with no GATT characteristic also ends registration, so later definitions
		// are skipped.
		if (definition == null || definition.getGattCharacteristic() == null) {
			Logger.log(Log.INFO, GenericBluetoothService.class.getSimpleName(), "registerToCharacteristics() Registration completed");
			completed = true;
			return completed;
		}
		// Both branches do the same: notify and indicate characteristics are enabled with the
		// notification value.
		if (definition.getProperties().contains(CharacteristicProperty.NOTIFY)) {
			Logger.log(Log.DEBUG, GenericBluetoothService.class.getSimpleName(), "registerToCharacteristics() On notify for " + definition.getKey());
			gatt.setCharacteristicNotification(definition.getGattCharacteristic(), true);
			enableNotification(definition.getGattCharacteristic().getDescriptor(gattProfile.getCccdUuid()));
		} else {
			Logger.log(Log.DEBUG, GenericBluetoothService.class.getSimpleName(), "registerToCharacteristics() On indicate for " + definition.getKey());
			gatt.setCharacteristicNotification(definition.getGattCharacteristic(), true);
			enableNotification(definition.getGattCharacteristic().getDescriptor(gattProfile.getCccdUuid()));
		}
		return completed;
	}
	
	//******* Abstracts methods
	/**
	 * Occurs when a characteristic could not be read
	 * @param key the characteristic key
	 */
	protected abstract void onCharacteristicReadFailed(CharacteristicKey key);
	
	/**
	 * Occurs when a scan for the device has started
	 */
	protected abstract void onScanStarted();
	
	/**
	 * Occurs when data on a characteristic was received
	 * @param key the characistic key
	 * @param data the bytes array associated
	 */
	protected abstract void onCharacteristicDataReceived(CharacteristicKey key, byte[] data);
	
	/**
	 * Occurs when data on a characteristic was updated
	 * @param key the characistic key
	 * @param data the bytes array associated
	 */
	protected abstract void onCharacteristicUpdated(CharacteristicKey key, byte[] data);
	
	/**
	 * Occurs when data on a characteristic was set
	 * @param key the characistic key
	 */
	protected abstract void onCharacteristicWritten(CharacteristicKey key);
	
	/**
	 * Occurs when data on a characteristic failed to be written
	 * @param key the characistic key
	 */
	protected abstract void onCharacteristicWriteFailed(CharacteristicKey key);
	
	/**
	 * Occurs when the scan for the device has stopped
	 */
	protected abstract void onScanStopped();
	
	/**
	 * Occurs when the state changes
	 * @param state the new state
	 */
	protected abstract void onConnectionStateChanged(ConnectionState state);
}
