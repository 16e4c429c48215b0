package com.solraria.car.control;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.data.consts.SekorSIMConsts;
import com.solraria.car.control.data.consts.SekorWSConsts;
import com.solraria.car.control.exceptions.ReturnCodeException;
import com.solraria.car.control.webcommunication.receiver.WebResultListener;
import com.logging.util.Logger;

/**
 * This is step three. It normalises the server key and sends it to the SIM as command 20.
 */
final class WebServerKeyListener implements WebResultListener
{
	/** Parent listener. */
	final WebPublicKeyUploadListener uploadListener;

	WebServerKeyListener(WebPublicKeyUploadListener uploadListener)
	{
		this.uploadListener = uploadListener;
	}

	/** {@inheritDoc} */
	@Override
	public final void onWebResult(final int resultCode, final Bundle resultBundle)
	{
		switch (resultCode) {
		case SekorWSConsts.RETURNCODE_OK_WS:
			Logger.log(Log.INFO, "SekorManager", "initSekor() Received server public key");

			// If either key is missing, the chain stops here and no result is broadcast.
			if ((null != resultBundle)
					&& (resultBundle.containsKey("modulusServerKey"))
					&& (resultBundle.containsKey("exponentServerKey"))) {
				String modulusServerKey = resultBundle.getString("modulusServerKey");
				String exponentServerKey = resultBundle.getString("exponentServerKey");

				// fix the case where the length is odd, to not lose a nibble/'0'
				if (0 != (exponentServerKey.length() % 2)) {
					exponentServerKey = "0" + exponentServerKey;
				}

				if (0 != (modulusServerKey.length() % 2)) {
					modulusServerKey = "0" + modulusServerKey;
				}

				// remove the 00 if present
				if (modulusServerKey.startsWith("00")) {
					modulusServerKey = modulusServerKey.substring(2);
				}

				// concatenate modulus and exponent
				String completeServerKey = modulusServerKey + exponentServerKey;

				// send serverKey to the SIM
				final SekorManager manager = uploadListener.simListener.manager;

				Intent intentToSIMService = manager.getIntentToSIMService(uploadListener.simListener.context);

				// Set after getIntentToSIMService, which replaces simReceiver and installs the
				// default listener.
				manager.simReceiver.setListener(new SimKeyResultForwarder(this));

				// Add the Result Receiver as parameter
				intentToSIMService.putExtra("receiverSIM", manager.simReceiver);
				// push command in extras
				intentToSIMService.putExtra("command", SekorSIMConsts.CMD_PROVISION_SERVER_KEY);
				// push complete key in extras
				intentToSIMService.putExtra("serverPublicKey", completeServerKey);

				try {
					SekorManager.startSEService(uploadListener.simListener.context, intentToSIMService);
				} catch (ReturnCodeException exception) {
					Logger.log(Log.ERROR, "SekorManager", "initSekor() SekorException: " + exception.getLocalizedMessage());
				}
			}
			break;

		default:
			Logger.log(Log.WARN, "SekorManager", "initSekor() Result code " + resultCode + " when getting server public key");
			break;
		}
	}

}
