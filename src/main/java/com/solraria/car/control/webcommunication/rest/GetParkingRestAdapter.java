/*
 * Fetches the parking list and replaces the parkings table with it. sendAction passes the response
 * to dispatchResult. onSuccess clears and refills the table only when at least one parking
 * arrived; otherwise it keeps the old rows and logs a warning. onFailed only logs the message.
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.data.sql.databaseobject.ParkingObject;
import com.solraria.car.control.webcommunication.api.ApiService;

/**
 * Get the parkings and save them
 */

public final class GetParkingRestAdapter extends BaseRestAdapter {

    /**
     * Constructor
     *
     * @param context      The context
     * @param intent       The intent
     * @param resultBundle The bundle filled
     */
    public GetParkingRestAdapter(Context context, Intent intent,
                                 Bundle resultBundle) {
        super(context, intent, resultBundle);
    }

    @Override
    public void sendAction(ApiService service) {
        Logger.log(Log.VERBOSE, "GetParkingRestAdapter",
                "sendAction()");
        response = service.getParkings();
        dispatchResult();
    }

    @Override
    public void onSuccess() {
        Logger.log(Log.INFO, "GetParkingRestAdapter",
                "onSuccess()");
        // Save the results in DB
        if (response.parkings.size() > 0) {
            // Level 3 is Log.DEBUG.
            Logger.log(
                    3,
                    "GetParkingRestAdapter", "onSuccess() Size of parking "
                            + response.parkings.size()
            );
            // Delete previous
            SekorManager.getInstance().getDatabase();
            // The table is cleared only after a non-empty list is confirmed, so an empty answer
            // cannot wipe the stored parkings. No selection is passed.
            DatabaseQueries.deleteObject(
                    getContext(),
                    "parkings",
                    null,
                    null);
            // Insert the new one
            for (ParkingObject currentParking : response.parkings) {
                // Each parking is inserted separately. An exception partway through leaves only
                // the parkings inserted so far.
                SekorManager.getInstance().getDatabase();
                DatabaseQueries
                        .insertObject(
                                getContext(),
                                "parkings",
                                currentParking);
            }
        } else {
            // A successful call with no parkings keeps whatever was stored before.
            Logger.log(Log.WARN, "GetParkingRestAdapter",
                    "onSuccess() No parking received");
        }
    }

    @Override
    public void onFailed() {
        // The parkings table is left unchanged on failure.
        Logger.log(Log.WARN, "GetParkingRestAdapter",
                "onFailed() Message: " + response.message);
    }
}
