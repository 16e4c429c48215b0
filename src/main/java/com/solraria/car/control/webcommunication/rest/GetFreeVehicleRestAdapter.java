/*
 * Searches the server for free vehicles and caches the result as vehicle rows with state 1.
 * sendAction builds a filter map from whichever intent extras are present and passes the start and
 * end times separately. onSuccess replaces the earlier state-1 rows with the new list, and
 * onFailed only logs.
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.data.sql.databaseobject.VehicleObject;
import com.solraria.car.control.webcommunication.api.ApiService;

import java.util.HashMap;
import java.util.Map;

/**
 * Get the free vehicles
 */

public final class GetFreeVehicleRestAdapter extends BaseRestAdapter {

    /**
     * Constructor
     *
     * @param context      The context
     * @param intent       The intent
     * @param resultBundle The bundle
     */
    public GetFreeVehicleRestAdapter(Context context, Intent intent,
                                     Bundle resultBundle) {
        super(context, intent, resultBundle);
    }

    @Override
    public void sendAction(ApiService service) {
        Logger.log(Log.VERBOSE, "GetFreeVehicleRestAdapter",
                "sendAction()");
        // Only the extras that are present are put into the map, so a missing filter is left out
        // rather than sent with a null value.
        Map<String, String> params = new HashMap<String, String>();
        if (getIntent().hasExtra("gpsLat")) {
            params.put("gpsLat", getIntent().getStringExtra("gpsLat"));
        }

        if (getIntent().hasExtra("gpsLong")) {
            params.put("gpsLong", getIntent().getStringExtra("gpsLong"));
        }
        if (getIntent().hasExtra("vehicleClass")) {
            params.put("vehicleClass", getIntent().getStringExtra("vehicleClass"));
        }
        if (getIntent().hasExtra("range")) {

            params.put("range", getIntent().getStringExtra("range"));

        }
        // The times are read without a hasExtra check, so they are null when the extras are
        // missing.
        String mStartTime = getIntent().getStringExtra("startTime");
        String mEndTime = getIntent().getStringExtra("endTime");
        response = service.getFreeVehicles(params, mStartTime, mEndTime);
        dispatchResult();
    }

    @Override
    public void onSuccess() {
        Logger.log(Log.INFO, "GetFreeVehicleRestAdapter", "onSuccess()");
        // An empty result keeps the previously cached free vehicles; only a non-empty list
        // replaces them.
        if (response.vehicles.size() > 0) {
            // Delete all previous succeed vehicle result
            SekorManager.getInstance().getDatabase();
            // Only rows in state 1 are deleted. Booking vehicles (state 2) and shared-key vehicles
            // (state 4) stored by the other adapters stay.
            DatabaseQueries.deleteObject(getContext(),
                    "vehicle", "vehicle_state = ?",
                    new String[]{Integer.toString(1)});
            for (VehicleObject item : response.vehicles) {
                // Tagging each new row with state 1 lets the next successful search delete it
                // again.
                item.setState(1);
                SekorManager.getInstance().getDatabase();
                DatabaseQueries.insertObject(getContext(),
                        "vehicle", item);
            }
        }

    }

    @Override
    public void onFailed() {
        Logger.log(Log.WARN, "GetFreeVehicleRestAdapter", "onFailed()");
    }

}
