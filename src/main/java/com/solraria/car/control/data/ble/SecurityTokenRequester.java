/*
 * Asks the in-app SIM service to compute an authentication answer for a vehicle challenge. The
 * challenge goes into the intent as a hex string along with command CMD_AUTH_SK. The reply comes
 * back through a ResultReceiverSIM on the main looper, to a TokenResponseHandler bound to this
 * requester, which holds the TokenCallback.
 */
package com.solraria.car.control.data.ble;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.consts.SekorSIMConsts;
import com.solraria.car.control.simcommunication.ResultReceiverSIM;
import com.solraria.car.control.tools.HexStringConverter;

final class SecurityTokenRequester {
    final BluetoothComHelper helper;
    TokenCallback callback;
    private ResultReceiverSIM resultReceiver;

    public SecurityTokenRequester(BluetoothComHelper bluetoothComHelper, TokenCallback tokenCallback) {
        helper = bluetoothComHelper;
        callback = tokenCallback;
        resultReceiver = new ResultReceiverSIM(new Handler(Looper.getMainLooper()));
    }

    public final void requestSecurityToken(byte[] challenge) {
        // Without NFC2 support nothing is sent, so the callback is never called.
        if (SekorManager.getInstance().isDeviceSupportNFC2(helper.context)) {
            // setPackage limits the intent to this app's own package.
            Intent intent = new Intent("com.solraria.services.SIMService").setPackage(helper.context.getPackageName());
            resultReceiver.setListener(new TokenResponseHandler(this));
            intent.putExtra("receiverSIM", resultReceiver);
            intent.putExtra("skAuthenticationData", HexStringConverter.byteArrayToHexString(challenge));
            intent.putExtra("command", SekorSIMConsts.CMD_AUTH_SK);
            try {
            	ComponentName component = helper.context.startService(intent);
                // A null component means no matching service was found. Both this case and a
                // SecurityException are only logged, and the callback is not called.
                if (component == null) {
                    Logger.log(Log.ERROR, "BluetoothComHelper", "SecurityHelper#requestSecurityToken() Service was not found");
                }
            } catch (SecurityException e) {
                Logger.log(Log.ERROR, "BluetoothComHelper", "SecurityHelper#requestSecurityToken() Service was not reachable");
            }
        }
    }

}
