package com.solraria.car.control.simcommunication;

import android.os.Bundle;

/**
 * Callback class method for handler class
 */
public interface ResultCallback {
    /**
     * Callback method for getting result from SIM
     * @param resultCode result code
     * @param resultData contains result values
     */
    void onResult(int resultCode, Bundle resultData);
    
}
