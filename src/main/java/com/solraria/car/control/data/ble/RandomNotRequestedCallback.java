/*
 * Builds the same 9-byte KEY frame as RandomChallengeCallback, but the command comes from the
 * constructor and the pending queue is neither read nor changed.
 */
package com.solraria.car.control.data.ble;

import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.service.GenericBluetoothService;

import java.util.Arrays;

final class RandomNotRequestedCallback implements TokenCallback {
    final BluetoothComHelper helper;
    final BleCommand action;
    final GenericBluetoothService service;

    RandomNotRequestedCallback(BluetoothComHelper bluetoothComHelper, BleCommand bleCommand, GenericBluetoothService genericBluetoothService) {
        helper = bluetoothComHelper;
        action = bleCommand;
        service = genericBluetoothService;
    }

    public final void onToken(byte[] token) {
        Logger.log(Log.INFO, "BluetoothComHelper", "notifyRandomNotRequested->onSecurityChallengeReceived() send token validated");
        byte[] payload = new byte[9];
        // Truncates to 4 bytes so the token fits bytes 1-4; keyBytes fill bytes 5-8 and must be no
        // longer than 4.
        if (token.length > 4) {
            token = Arrays.copyOfRange(token, 0, 4);
        }
        System.arraycopy(new byte[]{action.getValue()}, 0, payload, 0, 1);
        System.arraycopy(token, 0, payload, 1, token.length);
        System.arraycopy(helper.keyBytes, 0, payload, 5, helper.keyBytes.length);
        service.writeCharacteristic(CharacteristicKey.KEY, payload);
    }

    /**
     * On failure nothing is written and no state changes; the failure is only logged.
     */
    public final void onError() {
        Logger.log(Log.ERROR, "BluetoothComHelper", "notifyRandomNotRequested->onSecurityInvalid() Challenge calcul failed");
    }
}
