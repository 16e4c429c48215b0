/*
 * Forwards each result delivered to this ResultReceiver (on the Handler passed to the constructor)
 * to the ResultCallback set through setListener, passing the code and Bundle unchanged.
 */
package com.solraria.car.control.simcommunication;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * 
 *	Forwards received results to the registered ResultCallback.
 * */
public class ResultReceiverSIM extends ResultReceiver{

	private ResultCallback mListener; 

	public ResultReceiverSIM(Handler handler) {
		super(handler);
	}
	
	public final void setListener(ResultCallback listener) { 
		mListener = listener; 
	}

	@Override 
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// A result that arrives before a listener is set, or after it is set to null, is dropped.
		if (mListener!=null) mListener.onResult(resultCode, resultData);
		return;
	}
}
