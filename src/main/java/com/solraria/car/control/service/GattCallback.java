/*
 * Moves a connection from link-up to CONNECTED. A connected link triggers service discovery, and
 * discovery registers the found services with the GATT profile and starts characteristic
 * registration. Each descriptor write then continues that registration until
 * registerToCharacteristics reports it finished. Reads, writes and notifications are mapped to a
 * characteristic name through the profile and passed on with their values.
 */
package com.solraria.car.control.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.logging.util.Logger;
import com.solraria.car.control.data.ble.ConnectionState;
import com.solraria.car.control.tools.HexStringConverter;

/**
 * Routes GATT callbacks to the service. Every callback first checks the destroyed flag and, if it is
 * set, disconnects and stops the service instead.
 */
final class GattCallback extends BluetoothGattCallback {
	final GenericBluetoothService service;
	
	GattCallback(GenericBluetoothService s) {
		this.service = s;
	}
	
	@Override
	public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if(service.destroyed){
			service.disconnect();
			service.stopSelf();
		} else {
			if (newState == BluetoothGatt.STATE_CONNECTED) {
				// Status 133 on connect triggers a GATT cache refresh, closes this handle and keeps
				// the one of a new connectGatt on the same device with the same callback, instead of
				// discovering services.
				if(status == 133){
					GenericBluetoothService.refreshGatt(gatt);
					gatt.close();
					service.gatt = gatt.getDevice().connectGatt(service.getApplicationContext(), false, service.gattCallback);
				} else {
					Logger.log(android.util.Log.INFO, "GenericBluetoothService", "onConnectionStateChange() Connected");
					service.gatt.discoverServices();
				}
			} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
				Logger.log(android.util.Log.INFO, "GenericBluetoothService", "onConnectionStateChange() Disconnected");
				// Disconnected is set as the state without closing the handle here.
				service.setConnectionState(ConnectionState.DISCONNECTED);
			} else {
				// Any other new state, such as connecting or disconnecting, closes the current
				// handle and forces DISCONNECTED.
				if (service.gatt != null) {
					service.gatt.close();
				}
				service.setConnectionState(ConnectionState.DISCONNECTED);
				Logger.log(android.util.Log.INFO, "GenericBluetoothService", "onConnectionStateChange() Unknown state");
			}
		}
	}

	@Override
	public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if(service.destroyed){
			service.disconnect();
			service.stopSelf();
		} else {
			Logger.log(android.util.Log.INFO, "GenericBluetoothService", "onServicesDiscovered() status " + status);
			// Discovery is requested again each time it reports status 129, until another status
			// arrives.
			if (status == 129) {

				Logger.log(android.util.Log.WARN, "GenericBluetoothService", "onServicesDiscovered() Error during discovering services");
				service.gatt.discoverServices();
			} else {
				// The services are registered with the profile before characteristic registration,
				// since findCharacteristicName in the later callbacks resolves through the same
				// profile.
				service.gattProfile.registerServices(service.gatt.getServices());
				// A false result means a registration step is still in flight, and
				// onDescriptorWrite continues it when that write completes.
				if (service.registerToCharacteristics()) {
					Logger.log(android.util.Log.INFO, "GenericBluetoothService", "onDescriptorWrite() Register process finished");
					service.setConnectionState(ConnectionState.CONNECTED);
				} else {
					Logger.log(android.util.Log.VERBOSE, "GenericBluetoothService", "onDescriptorWrite() Register process in progress");
				}
			}
		}
	}

	@Override
	public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (service.destroyed){
			service.disconnect();
			service.stopSelf();
		} else {
			Logger.log(android.util.Log.INFO, "GenericBluetoothService", "onCharacteristicRead() status " + status
					+ ", new data: " + HexStringConverter.byteArrayToHexString(characteristic.getValue()));
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// The value is read from the characteristic only on success.
				service.onCharacteristicDataReceived(service.gattProfile.findCharacteristicName(characteristic), characteristic.getValue());
			} else {
				// A failed read is reported with no data delivered.
				service.onCharacteristicReadFailed(service.gattProfile.findCharacteristicName(characteristic));
			}
		}
	}

	@Override
	public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (service.destroyed) {
			service.disconnect();
			service.stopSelf();
		} else {
			Logger.log(android.util.Log.INFO, "GenericBluetoothService", "onCharacteristicWrite() status " + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				service.onCharacteristicWritten(service.gattProfile.findCharacteristicName(characteristic));
			} else {
				service.onCharacteristicWriteFailed(service.gattProfile.findCharacteristicName(characteristic));
			}
		}
	}

	@Override
	public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		if (service.destroyed) {
			service.disconnect();
			service.stopSelf();
		} else {
			Logger.log(android.util.Log.INFO, "GenericBluetoothService", "onCharacteristicChanged() Value:"
					+ HexStringConverter.byteArrayToHexString(characteristic.getValue()));

			// Notifications carry no status, so every change is passed on with its current value.
			service.onCharacteristicUpdated(service.gattProfile.findCharacteristicName(characteristic), characteristic.getValue());
		}
	}

	@Override
	public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		if (service.destroyed) {
			service.disconnect();
			service.stopSelf();
		}else {
			// Each completed descriptor write moves registration on whatever its status, and the
			// final one sets the state to CONNECTED.
			if (service.registerToCharacteristics()) {
				Logger.log(android.util.Log.INFO, "GenericBluetoothService", "onDescriptorWrite() Register process finished");
				service.setConnectionState(ConnectionState.CONNECTED);
			} else {
				Logger.log(android.util.Log.VERBOSE, "GenericBluetoothService", "onDescriptorWrite() Register process in progress");
			}
		}
	}
}
