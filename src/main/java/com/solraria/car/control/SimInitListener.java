package com.solraria.car.control;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solraria.car.control.data.consts.SekorSIMConsts;
import com.solraria.car.control.data.consts.SekorWSConsts;
import com.solraria.car.control.simcommunication.ResultCallback;
import com.solraria.car.control.tools.CodeNames;
import com.solraria.car.control.tools.HexStringConverter;
import com.logging.util.Logger;

/**
 * This handles the result of the SIM command 12 that getUUID2 started. On success it stores the
 * UUID and starts the key exchange.
 */
final class SimInitListener implements ResultCallback
{
	final SekorManager manager;

	final Context context;

	SimInitListener(SekorManager manager, Context context)
	{
		this.manager = manager;

		this.context = context;
	}

	/** {@inheritDoc} */
	@Override
	public final void onResult(final int resultCode, final Bundle resultBundle)
	{
		switch (resultCode) {
		case SekorSIMConsts.RETURNCODE_OK_SIM:
			Logger.log(Log.INFO, "SekorManager",
					"initSekor() SimResult UUID received.");

			// A missing "uuid" extra gives null here, and the hex conversion of null is left to
			// the converter.
			final byte[] uuidbytes = resultBundle.getByteArray("uuid");
			final String gcmRegistrationId = resultBundle.getString("gcmRegId");
			final String uuidString = HexStringConverter
					.byteArrayToHexString(uuidbytes);

			Logger.log(Log.INFO, "SekorManager",
					"initSekor() SimResult UUID read was : "
							+ uuidString);

			// Store UUID and GCM Id
			final SharedPreferences.Editor myEditor = PreferenceManager
					.getDefaultSharedPreferences(context).edit();

			myEditor.putString("uuid", uuidString);
			myEditor.putString("gcmRegId", gcmRegistrationId);

			myEditor.apply();

			SekorManager.setDeviceSupportNFC(context, resultBundle
					.getBoolean("nfc_support", false));

			SekorManager.setBLEStartEngineAuthorization2(context, !resultBundle
					.getBoolean("nfc_support", false));

			// The UUID broadcast and the clearing of the initializing flag happen only for the
			// first result. A second one updates only the preferences and the full broadcast.
			if (manager.login == null) {
				final Bundle returnBundleUUID = new Bundle();
				returnBundleUUID.putString("uuid", uuidString);

				SekorManager.broadcastResult(context, ResultCode.OK.toString(),
						returnBundleUUID, RequestType.DO_GET_UUID.toString());

				manager.login = uuidString;

				// toggle access show that manager end initialization
				manager.sekorInitializing = false;
			}

			// The full SIM bundle is broadcast as well, including any "mypublicKey" bytes.
			SekorManager.broadcastResult(context, ResultCode.OK.toString(),
					resultBundle, RequestType.DO_GET_UUID.toString());

			// The key is split as the modulus bytes followed by 3 exponent bytes, so it must hold
			// more than 3 bytes.
			if (resultBundle.containsKey("mypublicKey")) {
				// Received public key
				Logger.log(Log.INFO, "SekorManager", "initSekor() SimResult Public Key received.");

				// Copy key from the SIM extra
				byte[] keyCopy = resultBundle.getByteArray("mypublicKey");
				// Conversion result is not used
				HexStringConverter.byteArrayToHexString(keyCopy);

				// Compute the key modulus as String
				String modulus = HexStringConverter.byteArrayToHexString(keyCopy,
						0, keyCopy.length - 3);

				// Compute the key exponent as String
				String exponent = HexStringConverter.byteArrayToHexString(keyCopy,
						keyCopy.length - 3, 3);

				// Send computed key to the server
				Intent intentToWebService = manager.getIntentToWebService(context);

				// Intent to web server and external listener
				manager.webReceiver.setListener(new WebPublicKeyUploadListener(this));

				intentToWebService.putExtra("receiverWS", manager.webReceiver);
				intentToWebService.putExtra("login", manager.login);
				intentToWebService.putExtra("action", SekorWSConsts.METHOD_SENDPHONEPUBLICKEY);

				// put modulus key in the intent
				intentToWebService.putExtra("modulusKey", modulus);

				// put exponent key in the intent
				intentToWebService.putExtra("exponentKey", exponent);

				SekorManager.startWSService(context, intentToWebService);
			}
			break;

		default:
			// the next getUUID2 reads the UUID again
			manager.sekorInitializing = false;
			SekorManager.broadcastResult(context, CodeNames.getSimErrorMessage(resultCode),
					resultBundle, RequestType.DO_GET_UUID.toString());
			break;
		}

	}

}
