/*
 * Relays each web service result bundle to the application broadcast without changing it.
 * getIntentToWebService installs this listener on every new web receiver until a caller replaces
 * it.
 */
package com.solraria.car.control;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.webcommunication.receiver.WebResultListener;
import com.logging.util.Logger;

final class WebDefaultListener implements WebResultListener
{
	final SekorManager manager;

	final Context context;

	WebDefaultListener(SekorManager manager, Context context)
	{
		this.manager = manager;

		this.context = context;
	}

	/** {@inheritDoc} */
	@Override
	public final void onWebResult(int resultCode, Bundle resultBundle)
	{
		Logger.log(Log.DEBUG, "SekorManager", "getIntentToWebService() Default receiver used for method "
				+ ((resultBundle.containsKey("resultMethod")) ? resultBundle.getString("resultMethod") : "unknown"));

		// The result code is dropped, so receivers get only the keys the bundle already holds.
		SekorManager.broadcastResultToApplication(context, resultBundle);
	}

}
