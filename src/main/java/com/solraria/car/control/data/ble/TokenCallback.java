/*
 * Receives a token request's outcome: the "t2" bytes on success, or an error.
 */
package com.solraria.car.control.data.ble;

interface TokenCallback {
    void onToken(byte[] tokenTwo);

    void onError();
}
