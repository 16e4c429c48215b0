/*
 * Finishes the queued NFC2 flow: given the SIM token, it removes the head request and writes a
 * 9-byte frame to the KEY characteristic.
 */
package com.solraria.car.control.data.ble;

import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.service.GenericBluetoothService;

import java.util.Arrays;

final class RandomChallengeCallback implements TokenCallback {
    final BluetoothComHelper helper;
    final GenericBluetoothService service;

    RandomChallengeCallback(BluetoothComHelper bluetoothComHelper, GenericBluetoothService genericBluetoothService) {
        helper = bluetoothComHelper;
        service = genericBluetoothService;
    }

    public final void onToken(byte[] token) {
        if (helper.pendingActions.peek() != null) {
            Logger.log(Log.INFO, "BluetoothComHelper", "notifyRandomReceived->onSecurityChallengeReceived() send token validated");
            byte[] payload = new byte[9];
            // Only the first 4 token bytes are sent; a shorter token leaves the unused bytes zero.
            if (token.length > 4) {
                token = Arrays.copyOfRange(token, 0, 4);
            }
            // Layout: byte 0 is the polled command, bytes 1-4 the token, bytes 5-8 keyBytes; e.g.
            // LOCK puts 0x01 first. keyBytes longer than 4 would overflow the frame and throw.
            System.arraycopy(new byte[]{helper.pendingActions.poll().getCommand().getValue()}, 0, payload, 0, 1);
            System.arraycopy(token, 0, payload, 1, token.length);
            System.arraycopy(helper.keyBytes, 0, payload, 5, helper.keyBytes.length);
            service.writeCharacteristic(CharacteristicKey.KEY, payload);
            return;
        }
        // Reached when the queue was emptied in the meantime, e.g. by a QueueClearTask, so nothing
        // is written.
        Logger.log(Log.ERROR, "BluetoothComHelper", "notifyRandomReceived->onSecurityChallengeReceived() Random received but no action in queue");
    }

    public final void onError() {
        Logger.log(Log.ERROR, "BluetoothComHelper", "notifyRandomReceived->onSecurityInvalid() Challenge calcul failed");
    }
}
