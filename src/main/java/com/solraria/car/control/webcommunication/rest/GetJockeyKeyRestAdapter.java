/*
 * Fetches the jockey's shared keys, hands them to the caller and stores them. For each key,
 * onSuccess builds a bundle for the result bundle and a sharedkeys row. When the key carries a
 * vehicle, it also inserts that vehicle with state 4 and puts the vehicle's VIN on the key row.
 * All rows go in through the content resolver at keySharedUri and vehicleUri, and nothing in this
 * adapter removes earlier rows. onFailed only logs.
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

/**
 * Get a jockey key
 */

public final class GetJockeyKeyRestAdapter extends BaseRestAdapter {

    /**
     * Constructor
     *
     * @param context
     * @param intent
     * @param resultBundle
     */
    public GetJockeyKeyRestAdapter(Context context, Intent intent,
                                   Bundle resultBundle) {
        super(context, intent, resultBundle);
    }

    @Override
    public void sendAction(ApiService service) {
        Logger.log(Log.VERBOSE, "GetJockeyKeyRestAdapter", "sendAction()");
        response = service.getJockeyKey();
        dispatchResult();
    }

    @Override
    public void onSuccess() {
        Logger.log(Log.INFO, "GetJockeyKeyRestAdapter", "onSuccess()");
        // Each key is put in the result bundle under the same "oneTempKey" name, so the bundle
        // keeps the last key; the database insert below keeps a row for every key.
        for (SharedKeyInfo currentKeyInfo : response.sharedKeys) {
            // The date and mileage limits are added only when they are non-null, so a missing
            // limit leaves no entry. Owner fields are put even when they are null.
            Bundle oneShareKey = new Bundle();
            oneShareKey.putString("tempKey",
                    currentKeyInfo.tempKey);
            if (currentKeyInfo.mileageLimit != null) {
                oneShareKey.putString(
                        "mileageLimit",
                        currentKeyInfo.mileageLimit);
            }
            if (currentKeyInfo.dateLimit != null) {
                oneShareKey.putString(
                        "dateLimit",
                        currentKeyInfo.dateLimit);
            }
            oneShareKey
                    .putString(
                            "ownerCellphone",
                            currentKeyInfo.ownerCellphone);
            oneShareKey.putString("ownerName",
                    currentKeyInfo.ownerName);
            resultBundle.putBundle("oneTempKey", oneShareKey);
            // We store it also in DB
            final ContentValues mSharedKey = new ContentValues(7);
            if (currentKeyInfo.mileageLimit != null) {
                mSharedKey.put("sharedkeys_mileageLimit",
                        currentKeyInfo.mileageLimit);
            }
            if (currentKeyInfo.dateLimit != null) {
                mSharedKey.put("sharedkeys_dateLimit",
                        currentKeyInfo.dateLimit);
            }
            mSharedKey.put("sharedkeys_ownerCellphone",
                    currentKeyInfo.ownerCellphone);
            mSharedKey.put("sharedkeys_ownerName",
                    currentKeyInfo.ownerName);
            // Store the vehicle associated to this key
            if (currentKeyInfo.vehicle != null) {
                // The VIN is what links this key row to the vehicle row inserted just below.
                mSharedKey.put("sharedkeys_vehicleVIN",
                        currentKeyInfo.vehicle.getVin());
                // Store the vehicle in DB
                ContentValues newVehicle = new ContentValues();
                // State 4 marks key vehicles apart from free-search results (state 1), so
                // GetFreeVehicleRestAdapter's purge of state-1 rows does not remove them.
                newVehicle.put("vehicle_state",
                        Integer.valueOf(4));
                newVehicle.put("vehicle_brand",
                        currentKeyInfo.vehicle.getBrand());
                newVehicle.put("vehicle_model",
                        currentKeyInfo.vehicle.getModel());
                newVehicle.put("vehicle_name",
                        currentKeyInfo.vehicle.getName());
                newVehicle.put("vehicle_type",
                        currentKeyInfo.vehicle.getType());
                newVehicle.put("vehicle_lockingSystem",
                        currentKeyInfo.vehicle.getLockingSystem());
                newVehicle.put("vehicle_vin",
                        currentKeyInfo.vehicle.getVin());
                newVehicle.put("vehicle_gpsLat",
                        currentKeyInfo.vehicle.getGpsLat());
                newVehicle.put("vehicle_gpsLong",
                        currentKeyInfo.vehicle.getGpsLong());
                newVehicle.put("vehicle_plate",
                        currentKeyInfo.vehicle.getPlate());
                newVehicle.put("vehicle_class",
                        currentKeyInfo.vehicle.getClassType());
                // The vehicle row is inserted before the key row, and the insert's returned Uri is
                // not used.
                getContext().getContentResolver().insert(
                        CarControlUris.vehicleUri, newVehicle
                );
            }
            getContext().getContentResolver().insert(
                    CarControlUris.keySharedUri, mSharedKey
            );
        }
    }

    @Override
    public void onFailed() {
        // Level 5 is Log.WARN.
        Logger.log(
                5,
                "GetJockeyKeyRestAdapter",
                "onFailed() Message: " + response.message
        );
    }

}
