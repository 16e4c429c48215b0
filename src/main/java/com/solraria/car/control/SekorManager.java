package com.solraria.car.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solraria.car.control.data.consts.SekorSIMConsts;
import com.solraria.car.control.data.consts.SekorWSConsts;
import com.solraria.car.control.data.sql.DatabaseQueries;
import com.solraria.car.control.exceptions.ReturnCodeException;
import com.solraria.car.control.service.SekorWSService;
import com.solraria.car.control.simcommunication.ResultReceiverSIM;
import com.solraria.car.control.tools.CustomizeLibraryConfig;
import com.solraria.car.control.webcommunication.receiver.ResultReceiverWS;
import com.logging.util.Logger;

public class SekorManager
{
	/**
	 * These are read once when the class loads, so later configuration changes are not seen.
	 */
	public static final String resultBroadcastAction = CustomizeLibraryConfig.getActionReceiver();

	public static final String secondaryAction = CustomizeLibraryConfig.getServerUrl();

	/** Used during module communication. */
	String login;

	/** SIM communication receiver. */
	ResultReceiverSIM simReceiver = null;

	/** Web Server communication receiver. */
	ResultReceiverWS webReceiver = null;

	/** Singleton instance of SekorManager. */
	private static SekorManager instance = new SekorManager();

	/**
	 * Created eagerly with the singleton, and never replaced.
	 */
	private DatabaseQueries database = new DatabaseQueries();

	/** Flag indicating if the sekorManager is initializing or not. Used to discard double initialization calls. */
	boolean sekorInitializing = false;

	/** Notification icon. */
	private int notificationIcon = android.R.drawable.stat_sys_data_bluetooth;

	public static SekorManager getInstance()
	{
		return instance;
	}

	/**
	 * @return the notificationIcon
	 */
	public final int getNotificationIcon()
	{
		return notificationIcon;
	}

	/**
	 * @return the database
	 */
	public final DatabaseQueries getDatabase()
	{
		return database;
	}

	// ////////////////////
	// Start car control API
	// ////////////////////

	/**
	 * Method to get the car's tokens .
	 * 
	 * @param context
	 *            - current context
	 */
	public final void requestCarTokens(final Context context)
	{
		Logger.log(Log.INFO, "SekorManager", "doGetCarTokens() Start");
		final Intent intentToWebService = getIntentToWebService(context);
		// The action codes tell the web service which request to run. This one is 23.
		intentToWebService.putExtra("action", SekorWSConsts.METHOD_GETCARTOKENS);
		intentToWebService.putExtra("receiverWS", webReceiver);
		intentToWebService.putExtra("login", login);

		startWSService(context, intentToWebService);

	}

	/**
	 * Function calls the webServer proxy to get the next booking.
	 * 
	 * @param toStart
	 *            - defines if the booking should be gathered for enabling start.
	 * @param context
	 *            - user context, used for resultCallback
	 */
	public final void requestNextBooking(final Context context, final boolean toStart)
	{
		Logger.log(Log.INFO, "SekorManager", "doGetNextBooking() Start");
		final Intent intentToWebService = getIntentToWebService(context);
		// getIntentToWebService already put this receiver, so this put repeats it.
		intentToWebService.putExtra("receiverWS", webReceiver);
		intentToWebService.putExtra("tostart", toStart);
		intentToWebService.putExtra("login", login);
		intentToWebService.putExtra("action", SekorWSConsts.METHOD_GETNEXTBOOKING);
		startWSService(context, intentToWebService);
	}

	public final void sendSynthesis(final Context context)
	{
		Logger.log(Log.INFO, "SekorManager", "doSendSynthesis() Start");
		final Intent intentToWebService = getIntentToWebService(context);
		intentToWebService.putExtra("receiverWS", webReceiver);
		intentToWebService.putExtra("login", login);
		intentToWebService.putExtra("action", SekorWSConsts.METHOD_SENDSYNTHESIS);

		startWSService(context, intentToWebService);
	}

	/**
	 * Returns the stored UUID, or starts the SIM initialization to read it if none is stored.
	 * 
	 * @param context
	 * @return the UUID, or null while the initialization is running
	 * @throws ReturnCodeException
	 */
	public final String getUUID2(final Context context) throws ReturnCodeException
	{
		// Once login is set, the preferences are not read again. While initializing, login stays
		// null and is returned as such.
		if (login == null && !sekorInitializing) {
			final SharedPreferences preferences;

			// Try to get UUID from persistence store
			preferences = PreferenceManager.getDefaultSharedPreferences(context);

			// "0" marks "not stored". A stored UUID that is literally "0" would also start the SIM
			// read.
			final String storedUuid = preferences.getString("uuid", "0");

			// if UUID not found then get it from the SEC with SIM inside
			if (storedUuid.equals("0")) {
				Logger.log(Log.VERBOSE, "SekorManager", "initSekor() Start");

				final Intent intentToSIMService = getIntentToSIMService(context);

				intentToSIMService.putExtra("command", SekorSIMConsts.CMD_READ_UUID);

				// This replaces the default listener that getIntentToSIMService set, so the
				// result goes to the UUID handling.
				simReceiver.setListener(new SimInitListener(this, context));

				// Add the Result Receiver as parameter
				intentToSIMService.putExtra("receiverSIM", simReceiver);

				startSEService(context, intentToSIMService);

				// The flag is set only after startSEService succeeds. If it throws, the next call
				// can try again.
				sekorInitializing = true;
			} else {
				// UUID already saved
				login = storedUuid;
			}
		}

		Logger.log(Log.VERBOSE, "SekorManager", "getUUID() UUID: " + login);
		return login;
	}

	/**
	 * Returns the doors status.
	 * 
	 * @param context
	 *            - user context.
	 * @return 1 if doors are locked, another value if doors are unlocked.
	 */
	public static int getVehicleDoorsState2(final Context context)
	{
		int vehicleDoorsState;

		// With no stored value, the doors read as locked (1).
		vehicleDoorsState = PreferenceManager.getDefaultSharedPreferences(context).getInt("vehicleDoorsState",
				1);

		Logger.log(Log.VERBOSE, "SekorManager", "getVehicleDoorsState() State="
				+ ((vehicleDoorsState == 1) ? "Locked" : "Unlocked"));

		return vehicleDoorsState;
	}

	// //////////////////////
	// End car control API
	// //////////////////////

	/** Save the authorization to start the engine with BLE in preferences. */
	public static void setBLEStartEngineAuthorization2(final Context context, final boolean authorizeBleStartEngine)
	{
		Logger.log(Log.VERBOSE, "SekorManager", "setBLEStartEngineAuthorization() Set authorization to start engine with ble to "
				+ authorizeBleStartEngine);

		SharedPreferences.Editor editor = context.getSharedPreferences(
				SekorManager.class.getSimpleName(), Context.MODE_PRIVATE).edit();
		editor.putBoolean("authorizeBLEStartEngineOperation", authorizeBleStartEngine);
		// apply() writes asynchronously. Readers in this process still see the new value right
		// away.
		editor.apply();
	}

	public static boolean isDeviceSupportNFC2(final Context context)
	{
		boolean deviceSupportNfc = context.getSharedPreferences(SekorManager.class.getSimpleName(), Context.MODE_PRIVATE).getBoolean(
				"pref_device_support_nfc", false);

		Logger.log(Log.VERBOSE, "SekorManager", "isDeviceSupportNFC() Device support NFC ? " + deviceSupportNfc);
		return deviceSupportNfc;

	}

	/** Save the NFC support of the device in preferences. */
	static void setDeviceSupportNFC(final Context context, final boolean supportNFC)
	{
		Logger.log(Log.VERBOSE, "SekorManager", "setDeviceSupportNFC() Set device support NFC to " + supportNFC);

		SharedPreferences.Editor editor = context.getSharedPreferences(SekorManager.class.getSimpleName(), Context.MODE_PRIVATE).edit();
		editor.putBoolean("pref_device_support_nfc", supportNFC);
		editor.apply();
	}

	/**
	 * Completes the bundle with the result code and method, stores the NFC support
	 * if the bundle reports it, and broadcasts it to the application.
	 * 
	 * @param context
	 *            of current Handler.
	 * @param resultCode
	 *            result code to forward.
	 * @param resultBundle
	 *            data to forward, a new bundle is used if null.
	 * @param resultMethod
	 *            method the result belongs to.
	 */
	static void broadcastResult(final Context context, final String resultCode,
			Bundle resultBundle, final String resultMethod)
	{
		// Replacing a null bundle here means the put calls below never fail on null.
		if (resultBundle == null) {
			resultBundle = new Bundle();
		}
		if (resultBundle.containsKey("nfc_support")) {
			setDeviceSupportNFC(context, resultBundle.getBoolean("nfc_support", false));
			// Starting the engine over BLE is allowed exactly when NFC is not supported.
			setBLEStartEngineAuthorization2(context, !resultBundle.getBoolean("nfc_support", false));
		}
		resultBundle.putString("resultCode", resultCode);
		resultBundle.putString("resultMethod", resultMethod);
		broadcastResultToApplication(context, resultBundle);
	}

	/**
	 * Broadcast the information to entire system.<br />
	 * Only receivers holding the ACCESS_SERVICE permission get it.
	 * 
	 * @param context
	 *            of current Handler.
	 * @param returnBundle
	 *            data to forward.
	 */
	static void broadcastResultToApplication(final Context context,
			final Bundle returnBundle)
	{
		Logger.log(Log.VERBOSE, "SekorManager", "broadcastResultToApplication() Send result with API com.solraria.ContiSIMService.ACCESS_SERVICE");
		final Intent resultIntent = new Intent(resultBroadcastAction);
		// Add result parameters to the intent
		resultIntent.putExtra("resultData", returnBundle);

		// Send broadcast restricted to the permission
		context.sendBroadcast(resultIntent, "com.solraria.ContiSIMService.ACCESS_SERVICE");
	}

	// ////////////////////////////////
	// Start SE communication part
	// ////////////////////////////////

	/**
	 * Starts the SE service.
	 * 
	 * @param contextMessage
	 * @param intentToSEService
	 * @throws ReturnCodeException if the service was not found or not reachable
	 */
	static void startSEService(final Context contextMessage,
			final Intent intentToSEService) throws ReturnCodeException
	{
		try {
			// A null result means no service matched the implicit intent.
			if (contextMessage.startService(intentToSEService) == null) {
				throw new ReturnCodeException("Service was not found");
			} else {
				Logger.log(Log.VERBOSE, "SekorManager", "startSEService() Start");
			}
		} catch (SecurityException sl) {
			throw new ReturnCodeException("Service was not reachable");
		} catch (IllegalArgumentException iae) {
			throw new ReturnCodeException("Service was not reachable");
		}
	}

	/**
	 * Create an Intent to communicate with the SE
	 * 
	 * @param context
	 *            user context, used for resultCallback.
	 * @return the intent to use for communicating with the SE
	 */
	final Intent getIntentToSIMService(final Context context)
	{
		Logger.log(Log.DEBUG, "SekorManager", "getIntentToSIMService() Start");

		// Create Intent and Result Receiver
		final Intent intentToSIMService = new Intent(
				"com.solraria.services.SIMService");
		intentToSIMService.setPackage(context.getPackageName());

		// Every call makes a new receiver and overwrites the field. Any listener set on the
		// previous receiver no longer gets results sent through this field.
		simReceiver = new ResultReceiverSIM(
				new Handler(Looper.getMainLooper()));

		simReceiver.setListener(new SimDefaultListener(this, context));

		// Add the Result Receiver as extra to the Intent
		intentToSIMService.putExtra("receiverSIM", simReceiver);

		return intentToSIMService;
	}

	// //////////////////////////////////////
	// Start webServer communication part
	// //////////////////////////////////////

	/**
	 * 
	 * @param context
	 *            user context, used for resultCallback.
	 * @return the intent to communicate with the webServer.
	 */
	final Intent getIntentToWebService(final Context context)
	{
		Logger.log(Log.DEBUG, "SekorManager", "getIntentToWebService() Start");

		// Create Intent and Result Receiver to call webServer proxy
		// as we need multithreading context to launch HTTP request.
		final Intent intentToWebService = new Intent(context,
				SekorWSService.class);

		// Replacing the receiver here is why callers set their chained listener after this call.
		webReceiver = new ResultReceiverWS(
				new Handler(Looper.getMainLooper()));
		webReceiver.setListener(new WebDefaultListener(this, context));

		// Add the Result Receiver as extra to the Intent
		intentToWebService.putExtra("receiverWS", webReceiver);

		return intentToWebService;
	}

	/**
	 * Starts the web service.
	 * 
	 * @param contextMessage
	 * @param intentToWSService
	 */
	static ComponentName startWSService(final Context contextMessage,
			final Intent intentToWSService)
	{
		Logger.log(Log.DEBUG, "SekorManager", "startWSService() Start");
		// A null return, meaning the service was not found, is passed back unchecked.
		return contextMessage.startService(intentToWSService);
	}
}
