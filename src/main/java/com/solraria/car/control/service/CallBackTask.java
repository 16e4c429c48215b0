/*
 * Handles one connection or characteristic event from the BLE service on a background thread.
 * Connection events update the status notification, the vehicle's connected flag, result
 * broadcasts and the locking services. NOTIFIED and READ events decode key, event-byte, synthesis
 * and GPS payloads. Synthesis reading is a chain: a first part whose last byte is 1 is held in the
 * service's buffer while the second part is read, then a GPS read is requested, and the GPS
 * result, or a GPS read that cannot start, leads to the synthesis being stored and sent. All state
 * lives on the service, so every task shares its buffer, booking and commander.
 */
package com.solraria.car.control.service;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.RequestType;
import com.solraria.car.control.ResultCode;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.StringIds;
import com.solraria.car.control.data.ble.BleCommand;
import com.solraria.car.control.data.ble.CharacteristicKey;
import com.solraria.car.control.data.ble.ConnectionState;
import com.solraria.car.control.data.objects.OperationStatus;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.data.sql.databaseobject.VehicleObject;
import com.solraria.car.control.exceptions.ReturnCodeException;
import com.solraria.car.control.tools.HexStringConverter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

final class CallBackTask extends AsyncTask<StateMessage, Integer, Void> {
	
	/**
	 * Service whose fields and methods every step reads and changes; the task itself holds no
	 * state besides this reference.
	 */
	final BLEService service;
	
	CallBackTask(BLEService s){
		this.service = s;
	}
	
	@Override
	protected Void doInBackground(StateMessage... messages) {
		// Once the service's destroyed flag is set, any queued task tears the connection down and
		// stops the service instead of handling its message.
		if(service.destroyed){
			service.disconnect();
			service.stopSelf();
			return null;
		}
		// Only the first message is handled and any further arguments are ignored; an empty
		// argument array would throw here.
		StateMessage message = messages[0];
		
		Logger.log(Log.VERBOSE, "BLEService", "CallBackTask#doInBackground() New task: "+message.event.toString());
		
		switch(message.event){
		case CONNECTING:
			service.showNotification(service.getApplicationContext(), service.getString(StringIds.connecting), false, false);
			break;
		case BLUETOOTH_OFF:
			service.showNotification(service.getApplicationContext(), service.getString(StringIds.bluetoothOff), false, false);
			service.stopScan();
			service.disconnect();
			break;
		case BLUETOOTH_ON:
			service.showNotification(service.getApplicationContext(), service.getString(StringIds.searching), false, true);
			// Passes the stored vehicle state back to the service's state handler after showing
			// the searching notification.
			service.onConnectionStateChanged(service.vehicleData.getState());
			break;
		case DISCONNECTING:
			service.showNotification(service.getApplicationContext(), service.getString(StringIds.disconnecting), false, false);
			break;
		case CONNECTED:
			// The vehicle is marked connected before the broadcast goes out, so the flag is
			// already set when the result is sent.
			service.booking.getVehicleObject().setConnectedToVehicle(service.getApplicationContext(), true);
			Bundle data = new Bundle();
			BLEService.broadcastResult(service.getApplicationContext(), data, RequestType.BLE_CONNECTION, ResultCode.OK);
			// The locking services are started here and stopped on DISCONNECTED under the same
			// condition, so each start has a matching stop.
			if(service.lockingSystemTwo || service.shakeToOpen){
				BLEService.startLockingServices(service, service.getApplicationContext());
			}
			service.showNotification(service.getApplicationContext(), service.getString(StringIds.connected), true, false);
			break;
		case DISCONNECTED:
			// Actions queued on the commander are cleared before the connected flag and connection
			// are reset, so nothing waiting for the lost link carries over.
			service.vehicleCommander.clearPendingActions();
			service.booking.getVehicleObject().setConnectedToVehicle(service.getApplicationContext(), false);
			service.disconnect();
			BLEService.broadcastResult(service.getApplicationContext(), new Bundle(), RequestType.BLE_DISCONNECTION, ResultCode.OK);
			if(service.lockingSystemTwo || service.shakeToOpen){
				BLEService.stopLockingServices(service, service.getApplicationContext());
			}
			// The adapter state decides the follow-up: with Bluetooth on, the service searches
			// again from the stored state; with it off or missing, only the Bluetooth-off
			// notification is shown.
			if(service.getBluetoothAdapter() != null && service.getBluetoothAdapter().isEnabled()){
				service.showNotification(service.getApplicationContext(), service.getString(StringIds.searching), false, true);
				service.onConnectionStateChanged(service.vehicleData.getState());
			} else {
				service.showNotification(service.getApplicationContext(), service.getString(StringIds.bluetoothOff), false, false);
			}
			break;
		case NOTIFIED:
			// Every notification, whatever its characteristic, is reported to the connection
			// helper first.
			service.getConnectionHelper().onNotificationReceived();
			switch(message.characteristic){
			case KEY:
				if(message.data == null || message.data.length == 0) {
					Logger.log(Log.WARN, "BLEService", "CallBackTask#doInBackground() Empty key received");
					break;
				}
				Logger.log(Log.INFO, "BLEService", "CallBackTask#doInBackground() Key received for action "+BleCommand.valueOf(message.data[0]));
				// The first byte selects the command and the rest is its payload; for example,
				// data {c, a, b} yields payload {a, b}.
				switch(BleCommand.valueOf(message.data[0])){
				case RANDOM_T1:
					// A random that answers a pending action goes to that action; an unrequested
					// one is handled as a PASE_AUTHENT request.
					if(service.vehicleCommander.hasPendingAction()) {
						service.vehicleCommander.notifyRandomReceived(Arrays.copyOfRange(message.data, 1, message.data.length), service);
					} else {
						service.vehicleCommander.notifyRandomNotRequested(Arrays.copyOfRange(message.data, 1, message.data.length), BleCommand.PASE_AUTHENT, service);
					}
					break;
				case RSSI_PROXIMITY:
					// Proximity randoms are used only while engine start is authorized, and are
					// then handled as an AUTH_START request.
					if(service.startEngineAuthorized) {
						service.vehicleCommander.notifyRandomNotRequested(Arrays.copyOfRange(message.data, 1, message.data.length), BleCommand.AUTH_START, service);
					}
					break;
				default:
					break;
				}
				break;
			case EVENT_BYTE:
				if(message.data == null || message.data.length == 0) {
					Logger.log(Log.WARN, "BLEService", "CallBackTask#doInBackground() Empty EventByte received");
					break;
				}
				Logger.log(Log.INFO, "BLEService",
						"CallBackTask#doInBackground()  New EventByte received: " + HexStringConverter.byteArrayToHexString(message.data));
				// Only the first byte is interpreted as the operation status; any further bytes
				// are only logged.
				OperationStatus eventByte = new OperationStatus(message.data[0]);
				service.booking.getVehicleObject().processEventByteOnVehicle(service.getApplicationContext(), eventByte);
				// Three outcomes: OK or NOT_AVAILABLE stores the status and requests fresh vehicle
				// data; a revoked key on START does nothing; any other status is broadcast as the
				// raw byte under "eventByte".
				if (eventByte.getStatus() == OperationStatus.STATUS_OK || eventByte.getStatus() == OperationStatus.STATUS_NOTAVAILABLE) {
					service.booking.getVehicleObject().setEventByte(eventByte);
					service.requestVehicleData();
				} else if(eventByte.getOperation() == OperationStatus.OPERATION_START && eventByte.getStatus() == OperationStatus.STATUS_REVOKEDKEY) {
					//The event byte is not broadcast in this case.
				} else {
					Bundle eventByteWrapper = new Bundle();
					eventByteWrapper.putByte("eventByte", message.data[0]);
					BLEService.broadcastResult(service.getApplicationContext(), eventByteWrapper, RequestType.DO_GET_EVENT_BYTE,
							ResultCode.OK);
				}
				break;
			default:
				//Unknown characteristic
				Logger.log(Log.WARN, "BLEService", "CallBackTask#doInBackground() UnknownMethod characteristic");
				break;
			}
			break;
		case READ:
			switch(message.characteristic){
			case SYNTHESIS_1:
				if(message.data == null || message.data.length == 0) {
					Logger.log(Log.WARN, "BLEService", "CallBackTask#doInBackground() Empty Synthesis1 read");
					break;
				}
				// A last byte of 1 marks that a second part follows. For a 21-byte read ending in
				// 1, its first 20 bytes go to buffer positions 0-19, and Math.min stops a longer
				// read from overflowing the 40-byte buffer.
				if(message.data[message.data.length - 1] == 1) {
					Logger.log(Log.VERBOSE, "BLEService", "CallBackTask#doInBackground() Synthesis1 read, start reading Synthesis 2");
					// A fresh buffer is made for each first part; it lives on the service so the
					// later SYNTHESIS_2 task can complete it.
					service.buffer = new byte[40];
					System.arraycopy(message.data, 0, service.buffer, 0, Math.min(message.data.length - 1, service.buffer.length));
					service.readCharacteristic(CharacteristicKey.SYNTHESIS_2);
				} else {
					Logger.log(Log.VERBOSE, "BLEService", "CallBackTask#doInBackground() Synthesis1 read");
					// A single-part synthesis is parsed from the hex string of the whole read,
					// including its last byte.
					service.booking.getVehicleObject().getLastSynthesisObject()
							.createFromRawString(HexStringConverter.byteArrayToHexString(message.data));
					service.booking.getVehicleObject().getLastSynthesisObject().setVehicleId(service.booking.getVehicleObject().getId());
					service.booking.getVehicleObject().getLastSynthesisObject().setIdBooking(service.booking.getIdBookingConti());

					// If the GPS read cannot be started, the location is requested at once;
					// otherwise the GPS branch of a later task finishes the upload.
					if(!service.readCharacteristic(CharacteristicKey.GPS)) {
						uploadLastSynthesis();
					}
					Bundle synthesisBundle = new Bundle();
					synthesisBundle.putByteArray("synthesis", message.data);
					// When the stored event byte is a lock or unlock, the motor state is set to 1
					// if the synthesis shows the engine running and to 2 otherwise.
					if (service.booking.getVehicleObject().getEventByte() != null) {
						synthesisBundle.putByte("eventByte", service.booking.getVehicleObject().getEventByte().getByte());
						if (service.booking.getVehicleObject().getEventByte().getOperation() == OperationStatus.OPERATION_LOCK
								| service.booking.getVehicleObject().getEventByte().getOperation() == OperationStatus.OPERATION_UNLOCK) {
							if(service.booking.getVehicleObject().getLastSynthesisObject().getIsEngineRunning()) {
								service.booking.getVehicleObject().setVehicleMotorState(service.getApplicationContext(), 1);
							} else {
								service.booking.getVehicleObject().setVehicleMotorState(service.getApplicationContext(), 2);
							}
						}
					}
					BLEService.broadcastResult(service.getApplicationContext(), synthesisBundle, RequestType.DO_GET_EVENTBYTE_AND_SYNTHESIS,
							ResultCode.OK);

				}
				break;
			case SYNTHESIS_2:
				// A second part is used only if a first part filled the buffer and the read has
				// data. It lands from offset 20 and is capped at 20 bytes; for example, a 21-byte
				// read fills positions 20-39.
				if(service.buffer != null && message.data != null && message.data.length > 0) {
					System.arraycopy(message.data, 0, service.buffer, 20,
							Math.min(message.data.length - 1, service.buffer.length - 20));
					Bundle synthesisBundle = new Bundle();
					// This bundle holding the merged buffer is built but never broadcast; the
					// broadcast below carries the same merged buffer.
					synthesisBundle.putByteArray("synthesis", service.buffer);
					service.booking.getVehicleObject().getLastSynthesisObject()
							.createFromRawString(HexStringConverter.byteArrayToHexString(service.buffer));
					service.booking.getVehicleObject().getLastSynthesisObject().setVehicleId(service.booking.getVehicleObject().getId());
					service.booking.getVehicleObject().getLastSynthesisObject().setIdBooking(service.booking.getIdBookingConti());
					if(!service.readCharacteristic(CharacteristicKey.GPS)) {
						uploadLastSynthesis();
					}
					Bundle synthesis = new Bundle();
					synthesis.putByteArray("synthesis", service.buffer);
					if (service.booking.getVehicleObject().getEventByte() != null) {
						synthesis.putByte("eventByte", service.booking.getVehicleObject().getEventByte().getByte());
					}
					BLEService.broadcastResult(service.getApplicationContext(), synthesis, RequestType.DO_GET_EVENTBYTE_AND_SYNTHESIS,
							ResultCode.OK);
					// Clearing the buffer means a later SYNTHESIS_2 read with no new first part is
					// ignored.
					service.buffer = null;
				}

				break;
			case GPS:
				// Payload: longitude (bytes 0-4), latitude (bytes 4-8), capture time in seconds (bytes 8-12)
				if (message.data != null && message.data.length >= 12 && !Arrays.equals(message.data, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0})) {
					Calendar cal = Calendar.getInstance();
					cal.setTimeZone(TimeZone.getTimeZone("UTC"));
					service.booking.getVehicleObject().getLastSynthesisObject().setDate(service.dateFormat.format(cal.getTime()));
					service.booking.getVehicleObject().getLastSynthesisObject().setGpsAccuracy(0.0F);
					// Each coordinate is a 4-byte integer reinterpreted bit for bit as a float and
					// widened to double; latitude comes from bytes 4-8 and longitude from bytes
					// 0-4.
					service.booking.getVehicleObject().getLastSynthesisObject()
							.setGpsLat((double) Float.intBitsToFloat(
									HexStringConverter.byteArrayToInt(Arrays.copyOfRange(message.data, 4, 8))));
					service.booking.getVehicleObject().getLastSynthesisObject()
							.setGpsLong((double) Float.intBitsToFloat(
									HexStringConverter.byteArrayToInt(Arrays.copyOfRange(message.data, 0, 4))));
					SimpleDateFormat sdfIso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
					// The seconds are multiplied by 1000L so the product is computed as a long;
					// for example, 1,700,000,000 s becomes 1,700,000,000,000 ms, far past the int
					// range.
					Date gpsCaptureDate = new Date(
							HexStringConverter.byteArrayToInt(Arrays.copyOfRange(message.data, 8, 12)) * 1000L);
					service.booking.getVehicleObject().getLastSynthesisObject()
							.setGpsCaptureDate(sdfIso.format(gpsCaptureDate));
					// A fix older than 300,000 ms, or with longitude outside ±180 or latitude
					// outside ±90, is dropped and a location is requested; otherwise the synthesis
					// is stored and sent right here.
					if (Calendar.getInstance().getTimeInMillis() - gpsCaptureDate.getTime() > 5 * 60 * 1000 //older than 5 minutes
							|| service.booking.getVehicleObject().getLastSynthesisObject().getGpsLong() < -180
							|| service.booking.getVehicleObject().getLastSynthesisObject().getGpsLong() > 180
							|| service.booking.getVehicleObject().getLastSynthesisObject().getGpsLat() > 90
							|| service.booking.getVehicleObject().getLastSynthesisObject().getGpsLat() < -90) {
						uploadLastSynthesis();
					} else {
						// These steps repeat SynthesisCallback.onSynthesisReady, using the
						// vehicle's own fix instead of a requested location.
						service.booking.getVehicleObject().getLastSynthesisObject().setState(1);
						SekorManager.getInstance().getDatabase();
						DatabaseQueries.insertObject(service.getApplicationContext(), "synthesis",
								service.booking.getVehicleObject().getLastSynthesisObject());
						SekorManager.getInstance().sendSynthesis(service.getApplicationContext());
						try {
							SekorManager.getInstance().getDatabase();
							DatabaseQueries.updateObject(service.getApplicationContext(), "vehicle", new VehicleObject(
											service.booking.getVehicleObject().getLastSynthesisObject().getGpsLat(),
											service.booking.getVehicleObject().getLastSynthesisObject().getGpsLong()),
									"_id = ?",
									new String[]{Long.toString(service.booking.getVehicleId())});
						} catch (ReturnCodeException e) {
							// Only the vehicle position update is covered here; by this point the
							// synthesis has already been inserted and sent.
							Logger.log(Log.ERROR, "BLEService",
									"CallBackTask#doInBackground() SekorException: " + e.getLocalizedMessage());
						}
					}
				} else {
					uploadLastSynthesis();
				}
				break;
			default:
				//Unknown characteristic
				Logger.log(Log.WARN, "BLEService", "CallBackTask#doInBackground() UnknownMethod characteristic");
				break;
			}
			break;
		case WRITTEN:
			// Only a write to TOKEN_1 moves the commander on; writes to other characteristics are
			// ignored.
			if(message.characteristic == CharacteristicKey.TOKEN_1) {
				service.vehicleCommander.notifyTokenPart1Sent(service);
			}
			break;
		case SCANNING:
			// The searching notification is skipped while connecting or connected, so scan events
			// do not replace the connection status.
			if(service.getConnectionState() != ConnectionState.CONNECTING
					&& service.getConnectionState() != ConnectionState.CONNECTED){
				service.showNotification(service.getApplicationContext(), service.getString(StringIds.searching), false, true);
			}
			break;
		case SCAN_PAUSED:
			if(service.getConnectionState() != ConnectionState.CONNECTING && service.getConnectionState() != ConnectionState.CONNECTED){
				// A scan pause after the destroyed flag is set leaves the notification as it is.
				if(!service.destroyed){
					if(service.getBluetoothAdapter() != null && service.getBluetoothAdapter().isEnabled()){
						service.showNotification(service.getApplicationContext(), service.getString(StringIds.scanPaused), false, true);
					} else {
						service.showNotification(service.getApplicationContext(), service.getString(StringIds.bluetoothOff), false, false);
					}
				}
			}
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * Asks the service helper for a location for the last synthesis; SynthesisCallback stores and
	 * sends it once the location is ready.
	 */
	private void uploadLastSynthesis() {
		service.serviceHelper.requestLocation(service.getApplicationContext(), service.booking.getVehicleObject().getLastSynthesisObject(),
				new SynthesisCallback(this));
	}
}
