package com.solraria.car.control.webcommunication.rest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.data.consts.SekorWSConsts;
import com.solraria.car.control.webcommunication.api.ApiService;
import com.solraria.car.control.webcommunication.rest.model.RestResponse;

/**
 * Send data to the rest adapter and get the result
 */

public abstract class BaseRestAdapter {
    /**
     * The calling context
     */
    private Context context;
    /**
     * Cleared by subclasses when a local precondition fails before the web call, so dispatchResult
     * can tell "skipped" (code 1) from "no response" (code 999).
     */
    boolean callNeeded = true;

    /**
     * The intent with the parameters
     */
    private Intent intent;

    /**
     * The service result
     */
    RestResponse response;

    /**
     * The bundle result
     */
    Bundle resultBundle;

    /**
     * Constructor
     *
     * @param context      The context
     * @param intent       The intent
     * @param resultBundle The bundle filled
     */
    BaseRestAdapter(Context context, Intent intent,
                    Bundle resultBundle) {
        this.resultBundle = resultBundle;
        this.context = context;
        this.intent = intent;
    }

    /**
     * Get the context
     *
     * @return The context
     */
    final Context getContext() {
        return this.context;
    }

    /**
     * Get the intent
     *
     * @return The intent
     */
    final Intent getIntent() {
        return this.intent;
    }

    /**
     * Send the action to the webservice
     *
     */
    public abstract void sendAction(ApiService service);

    protected abstract void onSuccess();

    public abstract void onFailed();

    /**
     * Subclasses call this at the end of sendAction. It runs onSuccess or onFailed only when a
     * response exists. Without one, it sets a synthetic response whose code is 1 if the call was
     * skipped and 999 otherwise.
     */
    final void dispatchResult() {
        if (response != null && response.success) {
            // Successful
            Logger.log(Log.INFO, "BaseRestAdapter",
                    "sendAction() Webservice operation OK");
            onSuccess();
        } else if (response != null) {
            // Fail case
            Logger.log(Log.WARN, "BaseRestAdapter",
                    "sendAction() Webservice operation return error: "
                            + response.returnCode + ", message: " + response.message);
            onFailed();
        } else if (!callNeeded) {
            Logger.log(Log.WARN, "BaseRestAdapter",
                    "sendAction() Webservice has not been called because no need to");
            // The synthetic response is not marked success, so getReturnCode reports its code
            // rather than treating it as OK.
            response = new RestResponse();
            response.returnCode = 1;
        } else {
            // Abnormal case
            response = new RestResponse();
            response.returnCode = SekorWSConsts.RETURNCODE_UNKNOWNERROR;
            Logger.log(Log.ERROR, "BaseRestAdapter",
                    "sendAction() Webservice with unknown error");
        }
    }

    /**
     * Get the language from the shared preferences
     */
    final String getLanguage() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Falls back to "en" when the preference has never been set.
        return prefs.getString("pref_language", "en");
    }

    /**
     * Get the bundle result
     *
     * @return The bundle
     */
    public final Bundle getResultBundle() {
        return resultBundle;
    }

    /**
     * Get th result code
     *
     * @return The result code
     */
    public final int getReturnCode() {
        // Returns 1 on success, the server code on failure, and 999 if no response was ever
        // stored.
        int result = SekorWSConsts.RETURNCODE_UNKNOWNERROR;
        if (response != null && response.success) {
            result = SekorWSConsts.RETURNCODE_OK_WS;
            Logger.log(Log.INFO, "BaseRestAdapter",
                    "getReturnCode() Webservice operation OK");
        } else if (response != null) {
            // Fail case
            Logger.log(Log.WARN, "BaseRestAdapter",
                    "getReturnCode() Webservice operation return error: "
                            + response.returnCode + ", message: " + response.message);
            result = response.returnCode;
        } else {
            // Abnormal case
            Logger.log(Log.ERROR, "BaseRestAdapter",
                    "getReturnCode() super.sendAction() has not been called in @override method");
        }
        return result;
    }

    /**
     * Set the webservice response
     */
    public final void setResponse(RestResponse webServiceToolsObject) {
        this.response = webServiceToolsObject;
    }

}
