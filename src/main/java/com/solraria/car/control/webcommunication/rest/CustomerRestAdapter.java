/*
 * Fetches the customer's details from the service and stores them in the customerInfo table.
 * sendAction passes the response to dispatchResult, which calls onSuccess or onFailed. onSuccess
 * first tries to update the row with _id 1. If that update throws ReturnCodeException, it inserts
 * the customer instead. onFailed only logs the message.
 */
package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.exceptions.ReturnCodeException;
import com.solraria.car.control.webcommunication.api.ApiService;

/**
 * Get the customer info and save it
 */

public final class CustomerRestAdapter extends BaseRestAdapter {

    /**
     * Constructor
     *
     * @param context      The context
     * @param intent       The intent
     * @param resultBundle The bundle filled
     */
    public CustomerRestAdapter(Context context, Intent intent,
                               Bundle resultBundle) {
        super(context, intent, resultBundle);
    }

    @Override
    public void sendAction(ApiService service) {
        Logger.log(Log.VERBOSE, "CustomerRestAdapter",
                "sendAction()");
        // If the service returns null while callNeeded is still true, dispatchResult records
        // RETURNCODE_UNKNOWNERROR and neither callback runs.
        response
                = service.getCustomer();
        dispatchResult();
    }

    @Override
    public void onSuccess() {
        Logger.log(Log.INFO, "CustomerRestAdapter",
                "onSuccess()");
        // Save the results in DB
        try {
            SekorManager.getInstance().getDatabase();
            // The customer is always written to the fixed row with _id 1, selected through the
            // "_id = ?" argument "1".
            DatabaseQueries.updateObject(
                    getContext(),
                    "customerInfo",
                    response.customer
            , "_id = ?",
                    new String[]{"1"});
        } catch (ReturnCodeException e) {
            // Level 5 is Log.WARN.
            Logger.log(
                    5,
                    "CustomerRestAdapter",
                    "onSuccess() SekorException on Update: "
                            + e.getLocalizedMessage());
            SekorManager.getInstance().getDatabase();
            // Runs only when the update above threw. The insert itself has no catch, so an
            // exception here leaves onSuccess.
            DatabaseQueries.insertObject(
                    getContext(),
                    "customerInfo",
                    response.customer);
        }
    }

    @Override
    public void onFailed() {
        Logger.log(Log.WARN, "CustomerRestAdapter",
                "onFailed() Message: " + response.message);
    }
}
