/*
 * Passes each result the sender posts to the listener set last, through the Handler given at
 * construction.
 */
package com.solraria.car.control.webcommunication.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * 
 *	Forwards received web results to the registered WebResultListener.
 * */
public class ResultReceiverWS extends ResultReceiver{

	private WebResultListener mListener; 

	public ResultReceiverWS(Handler handler) {
		super(handler);
	}
	
	public final void setListener(WebResultListener listener) { 
		mListener = listener; 
	}

	@Override 
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// A result that arrives before setListener is dropped.
		if (mListener!=null) mListener.onWebResult(resultCode, resultData);
	}
}
