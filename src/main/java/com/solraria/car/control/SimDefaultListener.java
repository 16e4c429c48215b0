/*
 * Forwards each SIM service result to the application by broadcast. It labels the result with the
 * command name read from the bundle, or with "0" when the bundle has no command.
 * SekorManager.getIntentToSIMService installs this listener on every new SIM receiver, and
 * getUUID2 and WebServerKeyListener replace it afterwards.
 */
package com.solraria.car.control;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.solraria.car.control.simcommunication.ResultCallback;
import com.solraria.car.control.tools.CodeNames;
import com.logging.util.Logger;

final class SimDefaultListener implements ResultCallback
{
	final SekorManager manager;

	final Context context;

	SimDefaultListener(SekorManager manager, Context context)
	{
		this.manager = manager;

		this.context = context;
	}

	/** {@inheritDoc} */
	@Override
	public final void onResult(final int resultCode, final Bundle resultBundle)
	{
		// A null bundle also takes this branch, so no command is read from null, and
		// broadcastResult then builds a new bundle.
		if (resultBundle == null || !resultBundle.containsKey("command")) {
			Logger.log(Log.DEBUG, "SekorManager", "getIntentToSIMService() Default receiver used for unknown method");

			SekorManager.broadcastResult(context, CodeNames.getSimErrorMessage(resultCode),
					resultBundle, "0");
		} else {
			Logger.log(Log.INFO, "SekorManager", "getIntentToSIMService() Default receiver used for method " + CodeNames.getSimCommandName(resultBundle.getInt("command")));

			SekorManager.broadcastResult(context, CodeNames.getSimErrorMessage(resultCode),
					resultBundle, CodeNames.getSimCommandName(resultBundle.getInt("command")));
		}

	}

}
