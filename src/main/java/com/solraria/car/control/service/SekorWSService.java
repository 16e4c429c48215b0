/*
 * Runs one web-service request per intent on the IntentService worker thread and reports the
 * outcome to the caller. It reads an action code, an optional login and a ResultReceiver from the
 * intent, then resolves the login and stores it in SessionManager. It picks the rest adapter
 * matching the action and sends the call through a Retrofit ApiService built for this request.
 * Network, HTTP and Retrofit failures are mapped to return codes, and the code plus a result
 * bundle go back through the receiver. Without a connected active network no request is built and
 * only the no-connection code is reported.
 */
package com.solraria.car.control.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.SekorManager;
import com.solraria.car.control.data.consts.SekorWSConsts;
import com.solraria.car.control.exceptions.ReturnCodeException;
import com.solraria.car.control.tools.CodeNames;
import com.solraria.car.control.webcommunication.api.ApiService;
import com.solraria.car.control.webcommunication.session.SessionManager;
import com.solraria.car.control.webcommunication.rest.AskForEndBookingRestAdapter;
import com.solraria.car.control.webcommunication.rest.BaseRestAdapter;
import com.solraria.car.control.webcommunication.rest.CustomerRestAdapter;
import com.solraria.car.control.webcommunication.rest.DeleteBookingRestAdapter;
import com.solraria.car.control.webcommunication.rest.EndBookingRestAdapter;
import com.solraria.car.control.webcommunication.rest.GetFreeVehicleRestAdapter;
import com.solraria.car.control.webcommunication.rest.GetJockeyKeyRestAdapter;
import com.solraria.car.control.webcommunication.rest.GetNextBookingRestAdapter;
import com.solraria.car.control.webcommunication.rest.GetParkingRestAdapter;
import com.solraria.car.control.webcommunication.rest.GetServerPublicKeyRestAdapter;
import com.solraria.car.control.webcommunication.rest.GetTempKeyRestAdapter;
import com.solraria.car.control.webcommunication.rest.GetVisualStateCarRestAdapter;
import com.solraria.car.control.webcommunication.rest.NewBookingRestAdapter;
import com.solraria.car.control.webcommunication.rest.RegisterUserRestAdapter;
import com.solraria.car.control.webcommunication.rest.SendStateCarRestAdapter;
import com.solraria.car.control.webcommunication.rest.SendSynthesisRestAdapter;
import com.solraria.car.control.webcommunication.rest.SendUserPublicKeyRestAdapter;
import com.solraria.car.control.webcommunication.rest.SendVisualStateCarRestAdapter;
import com.solraria.car.control.webcommunication.rest.ShareCarKeyRestAdapter;
import com.solraria.car.control.webcommunication.rest.StartBookingRestAdapter;
import com.solraria.car.control.webcommunication.rest.TokensRestAdapter;
import com.solraria.car.control.webcommunication.rest.UpdateBookingRestAdapter;
import com.solraria.car.control.webcommunication.rest.model.RestResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * This service is responsible of the webservices communication
 */
public class SekorWSService extends IntentService implements SekorWSConsts {
	
	//******* Constructor
	public SekorWSService() {
		// The name given to the superclass labels the worker thread that runs onHandleIntent.
		super("SekorWSService");
	}
	
	/**
	 * Runs on the worker thread, one intent at a time, so a blocking sendAction call here holds
	 * back every later intent until it returns.
	 */
	@Override
	protected void onHandleIntent(Intent workIntent) {
		Logger.log(Log.VERBOSE, SekorWSService.class.getSimpleName(), "onHandleIntent() New request");
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// The receiver extra is optional; the result is only delivered when it is present.
		ResultReceiver receiver = workIntent.getParcelableExtra("receiverWS");
		// A missing action extra reads as 0 and goes through the same switch as any other code.
		int actionGot = workIntent.getIntExtra("action", 0);
		int returnCode;
		
		Bundle bundle = new Bundle();
		// The command name is put first so that failure paths, which keep this bundle, still tell
		// the caller which command the result belongs to.
		bundle.putString("resultMethod", CodeNames.getWsCommandName(actionGot));
		
		// Get the login to use
		String login = workIntent.getStringExtra("login");
		
		// A network must be both active and connected; otherwise the no-connection branch at the
		// end is taken and no adapter is created.
		if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()) {
			// We are connected to a data connection
			if (login == null || login.equals("")) {
				try {
					// Login fallback order is the intent extra, then this UUID, then the telephony
					// device id. A ReturnCodeException is only logged, so the device id is tried
					// next.
					login = SekorManager.getInstance().getUUID2(getApplicationContext());
				} catch (ReturnCodeException rce) {
					Logger.log(Log.ERROR, SekorWSService.class.getSimpleName(), "onHandleIntent() SekorException: " + rce.getLocalizedMessage());
				}
				if (login == null || login.equals("")) {
					TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					login = manager.getDeviceId();
				}
			}
			// Stored before any adapter is built so the request code can read the login from the
			// session.
			SessionManager.setLogin(login);
			// A fresh Retrofit client is built for every intent, pointing at
			// SekorManager.secondaryAction, with basic logging and the URL connection HTTP client.
			ApiService apiService = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.BASIC).setClient(new retrofit.client.UrlConnectionClient()).setEndpoint(SekorManager.secondaryAction).build().create(ApiService.class);
			BaseRestAdapter methodToUse = null;
			try {
				switch (actionGot) {
					case METHOD_GETCARTOKENS:
						methodToUse = new TokensRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_SHARECARKEY:
						methodToUse = new ShareCarKeyRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_SENDPHONEPUBLICKEY:
						methodToUse = new SendUserPublicKeyRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_GETSERVERPUBLICKEY:
						methodToUse = new GetServerPublicKeyRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_GETPARKINGS:
						methodToUse = new GetParkingRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_GETCARREPORT:
					// These actions leave methodToUse null, so they skip the request and end with
					// RETURNCODE_UNKNOWNERROR below.
					case METHOD_GETAVAILABILITIES:
					case METHOD_VALIDATERESETPIN:
					case METHOD_GETPERSONALCAR:
						// No request to send for these actions
						break;
					case METHOD_GETNEXTBOOKING:
						methodToUse = new GetNextBookingRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_UPDATEBOOKING:
						methodToUse = new UpdateBookingRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_STARTBOOKING:
						methodToUse = new StartBookingRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_ENDBOOKING:
						methodToUse = new EndBookingRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_SENDSYNTHESIS:
						methodToUse = new SendSynthesisRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_SENDCARREPORT:
						methodToUse = new SendStateCarRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_GETVISUALCARREPORT:
						methodToUse = new GetVisualStateCarRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_SENDVISUALCARREPORT:
						methodToUse = new SendVisualStateCarRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_NEWBOOKING:
						methodToUse = new NewBookingRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_DELETEBOOKING:
						methodToUse = new DeleteBookingRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_GETFREEVEHICLES:
						methodToUse = new GetFreeVehicleRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_ASKFORENDBOOKING:
						methodToUse = new AskForEndBookingRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_GETCUSTOMERINFO:
						methodToUse = new CustomerRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_GETTEMPKEYS:
						methodToUse = new GetTempKeyRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_GETJOCKEYKEYS:
						methodToUse = new GetJockeyKeyRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					case METHOD_REGISTERUSER:
						methodToUse = new RegisterUserRestAdapter(getApplicationContext(), workIntent, bundle);
						break;
					default:
						Log.e(SekorWSService.class.getSimpleName(), "onHandleIntent() Unknown method");
						// Unlike the other paths, this return skips the result step, so the
						// receiver is never called and the caller gets no reply.
						return; //early killing
				}
				// Check if the method has been found
				if (methodToUse != null) {
					// The call is synchronous, so the return code and result bundle read next
					// already reflect the server response. The adapter's own bundle replaces the
					// local one from here on.
					methodToUse.sendAction(apiService);
					returnCode = methodToUse.getReturnCode();
					bundle = methodToUse.getResultBundle();
				} else {
					returnCode = RETURNCODE_UNKNOWNERROR;
				}
			} catch (RetrofitError e) {
				Logger.log(Log.ERROR, SekorWSService.class.getSimpleName(), "onHandleIntent() RetrofitError: " + e.getLocalizedMessage());
				// methodToUse is non-null here because a RetrofitError can only come from
				// sendAction.
				methodToUse.setResponse(new RestResponse());
				// The adapter gets an empty response before its failure hook runs, so it handles
				// the failure without any server body.
				methodToUse.onFailed();
				if (e.getResponse() != null) {
					Logger.log(Log.ERROR, SekorWSService.class.getSimpleName(), "onHandleIntent() RetrofitError Status:" + e.getResponse().getStatus() + ", reason: " + e.getResponse().getReason());
					// Status mapping: 401 gives the authentication code, 400 the missing-field
					// code. Any other status gives no-connection if Retrofit flags a network
					// error, otherwise the HTTP error code; for example a non-network 500 ends as
					// RETURNCODE_HTTPCONTIERROR.
					if (e.getResponse().getStatus() == 401) { // Unauthorized...
						returnCode = RETURNCODE_AUTHENTEXCEPTION;
					} else if (e.getResponse().getStatus() == 400) {
						returnCode = RETURNCODE_MISSINGFIELD;
					} else {
						if (e.isNetworkError()) {
							returnCode = RETURNCODE_NOCONNECTION;
						} else {
							returnCode = RETURNCODE_HTTPCONTIERROR;
						}
					}
				} else {
					// With no HTTP response at all, every cause is reported as a lost connection.
					Logger.log(Log.ERROR, SekorWSService.class.getSimpleName(), "onHandleIntent() No connection ??");
					returnCode = RETURNCODE_NOCONNECTION;
				}
			}
		} else {
			Logger.log(Log.ERROR, SekorWSService.class.getSimpleName(), "onHandleIntent() No connection available");
			returnCode = RETURNCODE_NOCONNECTION;
		}
		// The numeric code is sent as the receiver's result code, while its readable message is
		// added to the bundle under "resultCode" on every path that reaches here.
		bundle.putString("resultCode", CodeNames.getWsErrorMessage(returnCode));
		if (receiver != null) {
			receiver.send(returnCode, bundle);
		}
		Logger.log(Log.VERBOSE, SekorWSService.class.getSimpleName(), "onHandleIntent() Request done");
	}
	
	@Override
    public void onDestroy() {
    	// Only logs after the base class shuts down; the service holds no state of its own to
    	// release.
    	super.onDestroy();
    	Logger.log(Log.VERBOSE, SekorWSService.class.getSimpleName(), "onDestroy() Service will be destroyed");
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Returns the superclass value unchanged, so the start, queueing and redelivery behaviour
		// stays that of IntentService.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
