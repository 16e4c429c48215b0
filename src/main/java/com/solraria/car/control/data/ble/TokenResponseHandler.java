/*
 * Turns the result of a token request into one call on the owner's TokenCallback. Each onResult
 * ends in exactly one callback: onToken with the "t2" byte array when the code is
 * RETURNCODE_OK_SIM and the bundle has that key, and onError otherwise.
 */
package com.solraria.car.control.data.ble;

import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.data.consts.SekorSIMConsts;
import com.solraria.car.control.simcommunication.ResultCallback;
import com.logging.util.Logger;

final class TokenResponseHandler implements ResultCallback {
    private final SecurityTokenRequester owner;

    TokenResponseHandler(final SecurityTokenRequester owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(final int resultCode,final Bundle bundle) {
        // Every result code is logged at WARN level, successes included.
        Logger.log(Log.WARN, "BluetoothComHelper", "SecurityHelper#requestSecurityToken() result code: " + resultCode);
        switch (resultCode) {
            case SekorSIMConsts.RETURNCODE_OK_SIM:
                // A success code without a "t2" entry is reported as an error, not as an empty
                // token.
                if (bundle.containsKey("t2")) {
                    final byte[] token = bundle.getByteArray("t2");
                    owner.callback.onToken(token);
                } else {
                    owner.callback.onError();
                }
                break;
            default:
                owner.callback.onError();
                break;
        }
    }
}
