/*
 * Reports the SIM result of the server key provisioning to the application and tags it as the
 * cardlet initialization request.
 */
package com.solraria.car.control;

import android.content.Context;
import android.os.Bundle;

import com.solraria.car.control.tools.CodeNames;
import com.solraria.car.control.simcommunication.ResultCallback;

final class SimKeyResultForwarder implements ResultCallback
{
	/** Parent listener. */
	final WebServerKeyListener serverKeyListener;

	SimKeyResultForwarder(WebServerKeyListener serverKeyListener)
	{
		this.serverKeyListener = serverKeyListener;
	}

	/** {@inheritDoc} */
	@Override
	public final void onResult(final int resultCode, final Bundle resultBundle)
	{
		// The context is reached through the listener chain back to the SimInitListener that
		// started the initialization.
		final Context context = serverKeyListener.uploadListener.simListener.context;

		SekorManager.broadcastResult(context, CodeNames.getSimErrorMessage(resultCode),
				resultBundle, RequestType.DO_INIT_SEKOR_CARDLET.toString());
	}

}
