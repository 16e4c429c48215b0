/*
 * Handles the server's answer to the phone public key upload, the second step of initialization.
 * On success it asks the web service for the server public key and passes that answer to
 * WebServerKeyListener. Any other code only logs a warning, which ends the chain without a
 * broadcast.
 */
package com.solraria.car.control;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.data.consts.SekorWSConsts;
import com.solraria.car.control.webcommunication.receiver.WebResultListener;
import com.logging.util.Logger;

final class WebPublicKeyUploadListener implements WebResultListener
{

	/** Previously used listener. */
	final SimInitListener simListener;

	WebPublicKeyUploadListener(SimInitListener simListener)
	{
		this.simListener = simListener;
	}

	/** {@inheritDoc} */
	@Override
	public final void onWebResult(final int resultCode, final Bundle resultBundle)
	{
		switch (resultCode) {
		case SekorWSConsts.RETURNCODE_OK_WS:
			Logger.log(Log.INFO, "SekorManager", " Send public key ok");

			// get serverPublicKey
			Intent intentToWebService = simListener.manager.getIntentToWebService(simListener.context);

			// Intent to web server and external listener
			simListener.manager.webReceiver.setListener(new WebServerKeyListener(this));

			// getIntentToWebService created a new webReceiver with the default listener, and the
			// setListener call above replaced that listener. This put overwrites the extra with
			// the same receiver.
			intentToWebService.putExtra("receiverWS", simListener.manager.webReceiver);
			intentToWebService.putExtra("login", simListener.manager.login);
			intentToWebService.putExtra("action", SekorWSConsts.METHOD_GETSERVERPUBLICKEY);

			SekorManager.startWSService(simListener.context,
					intentToWebService);
			break;

		default:
			Logger.log(Log.WARN, "SekorManager", "initSekor() Result code " + resultCode + " when sending user public key");
			break;
		}
	}

}
