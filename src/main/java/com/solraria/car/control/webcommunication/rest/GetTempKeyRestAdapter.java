/*
 * Downloads the temporary shared keys and records each one twice: as a nested bundle in the result
 * bundle, and as a row in the shared-keys table. When a key names a vehicle, a vehicle row is also
 * inserted. sendAction stores the reply in the inherited response field before dispatchResult(),
 * and onSuccess walks its sharedKeys list. onFailed only logs the server message.
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.data.sql.CarControlUris;
import com.solraria.car.control.webcommunication.api.ApiService;
import com.solraria.car.control.webcommunication.rest.model.SharedKeyInfo;

public final class GetTempKeyRestAdapter extends BaseRestAdapter {

	public GetTempKeyRestAdapter(Context context, Intent intent,
			Bundle resultBundle) {
		super(context, intent, resultBundle);
	}

	@Override
	public final void sendAction(ApiService apiService) {
		Logger.log(Log.VERBOSE, "GetTempKeyRestAdapter", "sendAction()");
		// The response must be assigned before dispatchResult(), because the callbacks read it
		// afterwards.
		response = apiService.getTempKey();
		dispatchResult();

	}

	@Override
	public final void onSuccess() {
		Logger.log(Log.INFO, "GetTempKeyRestAdapter", "onSuccess()");
		// Each key is written to the bundle under the same "oneTempKey" name, so after the loop
		// the bundle holds only the last key. The database insert below keeps a row for every key.
		for (SharedKeyInfo oneTempKey : response.sharedKeys) {
			Bundle bundleTempKey = new Bundle();
			bundleTempKey.putString(
					"tempKey",
					oneTempKey.tempKey);
			// Mileage and date limits are optional. A null limit leaves that entry out of the
			// bundle rather than storing a null string, so readers must check for the key.
			if (oneTempKey.mileageLimit != null) {
				bundleTempKey.putString(
						"mileageLimit",
						oneTempKey.mileageLimit);
			}
			if (oneTempKey.dateLimit != null) {
				bundleTempKey.putString(
						"dateLimit",
						oneTempKey.dateLimit);
			}
			bundleTempKey.putString(
					"ownerCellphone",
					oneTempKey.ownerCellphone);
			bundleTempKey
					.putString("ownerName",
							oneTempKey.ownerName);
			resultBundle.putBundle(
					"oneTempKey",
					bundleTempKey);
			// The shared-key row refers to its vehicle only through sharedkeys_vehicleVIN. That
			// column is filled further down, and only when a vehicle object is present, so a key
			// without a vehicle yields a row with no VIN value.
			ContentValues values = new ContentValues(7);
			if (oneTempKey.mileageLimit != null) {
				values.put(
						"sharedkeys_mileageLimit",
						oneTempKey.mileageLimit);
			}
			if (oneTempKey.dateLimit != null) {
				values.put(
						"sharedkeys_dateLimit",
						oneTempKey.dateLimit);
			}
			values.put(
					"sharedkeys_ownerCellphone",
					oneTempKey.ownerCellphone);
			values.put("sharedkeys_ownerName",
					oneTempKey.ownerName);
			if (oneTempKey.vehicle != null) {
				values.put("sharedkeys_vehicleVIN",
						oneTempKey.vehicle.getVin());
				ContentValues valuesVehicle = new ContentValues();
				// Every vehicle inserted from a shared key gets the fixed state 4, whatever else
				// the server sent for it.
				valuesVehicle.put("vehicle_state", 4);
				valuesVehicle.put("vehicle_brand",
						oneTempKey.vehicle.getBrand());
				valuesVehicle.put("vehicle_model",
						oneTempKey.vehicle.getModel());
				valuesVehicle.put("vehicle_name",
						oneTempKey.vehicle.getName());
				valuesVehicle.put("vehicle_type",
						oneTempKey.vehicle.getType());
				valuesVehicle.put(
						"vehicle_lockingSystem",
						oneTempKey.vehicle.getLockingSystem());
				valuesVehicle.put("vehicle_vin",
						oneTempKey.vehicle.getVin());
				valuesVehicle.put("vehicle_gpsLat",
						oneTempKey.vehicle.getGpsLat());
				valuesVehicle.put(
						"vehicle_gpsLong",
						oneTempKey.vehicle.getGpsLong());
				valuesVehicle.put("vehicle_plate",
						oneTempKey.vehicle.getPlate());
				valuesVehicle.put("vehicle_class",
						oneTempKey.vehicle.getClassType());
				// The vehicle row is inserted before the shared-key row that carries its VIN. Both
				// inserts go through the content resolver, so the provider behind vehicleUri
				// decides what happens when the same VIN arrives twice.
				getContext().getContentResolver().insert(
						CarControlUris.vehicleUri, valuesVehicle);
			}
			getContext().getContentResolver().insert(
					CarControlUris.keySharedUri, values);
		}
	}

	@Override
	public final void onFailed() {
		Logger.log(Log.WARN, "GetTempKeyRestAdapter", "onFailed() Message: "
				+ response.message);
	}
}
