package com.solraria.car.control.webcommunication.receiver;

import android.os.Bundle;

/**
 * Callback for the results of the web service proxy
 */
public interface WebResultListener {
    /**
     * Callback method for getting result from the web service
     * @param resultCode result code
     * @param resultData contains result values
     */
    void onWebResult(int resultCode, Bundle resultData);

}
