package com.solraria.ContiSIMService.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.solraria.ContiSIMService.hce.CardletCommandHandler;
import com.solraria.ContiSIMService.secureelement.SecureElementType;
import com.solraria.ContiSIMService.platform.unsupported.UnsupportedEse;
import com.solraria.ContiSIMService.platform.unsupported.UnsupportedSim;
import com.solraria.ContiSIMService.platform.unsupported.UnsupportedSimAndEse;
import com.solraria.ContiSIMService.cardlet.SimulatedCardlet;
import com.solraria.ContiSIMService.worker.SecureElementTask;
import com.solraria.car.control.data.consts.SekorSIMConsts;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.logging.util.Logger;

import java.io.IOException;

/**
 * <p><b>ContiSIMService</b> depends on {@link IntentService IntentService}.
 * <p>Callers need the ACCESS_SERVICE permission to be served.</p>
 * <p>The service accesses the secure element (SIM, embedded secure element, host card emulation or simulation)
 * and returns the data to its callers through a {@link ResultReceiver}.</p>
 * @see IntentService
 *  */
public class ContiSIMService extends IntentService implements SecureElementCallback, SekorSIMConsts {

	/**
	 * Log class name.
	 */
	private final static String logTag = ContiSIMService.class.getSimpleName();

	/**
	 * Flag set in {@code onCreate()} to true only if the device is rooted.
	 */
	private static boolean deviceRooted = false;

	/**
	 * Intent containing the command to be processed.
	 */
	private Intent intent;

	/**
	 * Shared preferences that store the secure element type of the device.
	 */
	private SharedPreferences preferences;

	/**
	 * Handler accessing the card applet, host card emulation or simulation.
	 */
	private SecureElementTask secureElement;

	/**
	 * Bundle to send with the Result Receiver to the module.
	 */
	private Bundle resultBundle = null;

	/**
	 * Receiver to send result to module.
	 * 
	 * @see ResultReceiver
	 */
	private ResultReceiver resultReceiver;

	/**
	 * Default constructor.
	 * <p>The IntentService(name) parameter is used to name the background thread.</p>
	 */
	public ContiSIMService() {
		// The simple class name also serves as the worker thread name, so log output and thread
		// dumps show the same label.
		super(logTag);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p><em>Overriding {@code onCreate()} to detect if device is rooted or not.</em></p>
	 * 
	 * @see IntentService#onCreate()
	 */
	@Override
	public void onCreate() {
		// Check if device is rooted
		deviceRooted = isRooted();
		// These preferences are shared by every command, so a secure element type detected once is
		// reused by later intents without detecting it again.
		preferences = getSharedPreferences("ContiSIMServicePreferences", Context.MODE_PRIVATE);

		// If not GCM id found get it one
		Logger.log(Log.VERBOSE, logTag, "onCreate() If not GCM id found get it one");

		// The root check and the preference lookup run before the base class starts its worker
		// thread, so both are ready before the first intent is handled.
		super.onCreate();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p><em>Overriding {@code onHandleIntent(Intent)} to control scope of execution, and
	 * dispatch the requests to the secure element handler.
	 * <p>Function can be called by module if valid receiver is found.</em></p>
	 * @see IntentService#onHandleIntent(Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing "command" extra reads as 0, which no branch below treats specially.
		int commandMessage;

		// Kept for the secure element handlers
		this.intent = intent;

		// Test access rights to this service
		if (checkCallingOrSelfPermission("com.solraria.ContiSIMService.ACCESS_SERVICE") == PackageManager.PERMISSION_DENIED) {
			// Requested access rights missing, denied handling
			Logger.log(Log.ERROR, logTag, "onHandleIntent() You do not have the correct permission !! Leave service now");

			// End handler call now.
			return;
		} else {
			// Each check below ends handling by returning rather than by throwing; the base class
			// stops the service once no other intent waits.
			Logger.log(Log.INFO, logTag, "onHandleIntent() SimService Permission has been granted, carry on...");

			// Before trying to access to the Secure Element (SIM or eSE) need to check
			// that the device is not rooted.
			Logger.log(Log.INFO, logTag, "onHandleIntent() Entering Service Handler");

			// Rooted device can not access the SE.
			if (deviceRooted) {
				// Action denied, leaving service now...
				Logger.log(Log.ERROR, logTag, "onHandleIntent() You are using a rooted device !! Leave service now");

				// End handler call now.
				return;
			} else {
				// device can access the SE!
				// Step 1: Check if IntentService has a receiver for answers
				resultReceiver = intent.getParcelableExtra("receiverSIM");

				// Without a receiver there is no way to report a result, so the command is dropped
				// rather than run.
				if (resultReceiver == null) {
					// Receiver is missing, result creation is not possible
					// Action denied, leaving service now...
					Logger.log(Log.ERROR, logTag, "onHandleIntent() receiverSIM is null");

					// End handler call now.
					return;
				} else {
					// A fresh bundle per intent keeps results of an earlier command from leaking
					// into this one, because the callbacks merge into this field.
					resultBundle = new Bundle();

					// Get the command that was part of the intent
					commandMessage = intent.getIntExtra("command", 0);
					// Command 12 also carries the messaging registration id.
					// getGoogleCloudMessagingId() is called twice here, so the logged id and the
					// stored id can differ if the first call registers and the second reads the
					// saved value.
					if (CMD_READ_UUID == commandMessage) {
						Logger.log(Log.INFO, logTag,
								"onHandleIntent() set Google Cloud Messaging Id: " + getGoogleCloudMessagingId());
						resultBundle.putString("gcmRegId", getGoogleCloudMessagingId());
					}

					// Copy command code in result bundle
					resultBundle.putInt("command", commandMessage);

					// Step 2: Process the command with the stored secure element type
					processCommand(SecureElementType.valueOf(
							preferences.getString("SecureElementType", SecureElementType.UNDEFINED.toString())));

					// Leaving onHandle() method, queue is automatically updated
					Logger.log(Log.INFO, logTag, "onHandleIntent() Leaving Intent handler");
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p><em>Overriding {@code onStartCommand(Intent)} to log new command reception</em></p>
	 * @see IntentService#onStartCommand(Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each call queues one intent. The base class then hands the intents one at a time to
		// onHandleIntent on its worker thread.
		Logger.log(Log.INFO, logTag, "onStartCommand() New Intent detected on Queue");

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Test to know if smart device has user or Root rights.<br />
	 * The <b>Sekor UI Secured Element</b> need this check to run.
	 * 
	 * @return True if the su binary can be started, i.e. the device is rooted.
	 */
	private static boolean isRooted() {
		// This starts as true and is cleared only when su cannot be started, so any successful
		// start counts as rooted.
		boolean rooted = true;
		ProcessBuilder builderSuBinary = new ProcessBuilder();

		try {
			// A process that starts is destroyed at once. Only the IOException from start() decides
			// the result.
			builderSuBinary.command("/system/bin/su").redirectErrorStream(false).start().destroy();
		} catch (IOException ex) {
			Logger.log(Log.DEBUG, logTag, "isRooted() Device is not rooted");
			rooted = false;
		}
		if (rooted)
			Logger.log(Log.ERROR, logTag, "isRooted() Device is rooted");

		return rooted;
	}

	// Interface part with the secure element (cardlet, host card emulation, simulation, ...)
	@Override
	public final void onSecureElementSuccess(final Bundle bundle) {
		// Results from the secure element are added on top of the command code and "nfc_support"
		// already in the bundle, so the same key from the element wins.
		resultBundle.putAll(bundle);

		// Command has been run successfully, send back the result
		Logger.log(Log.INFO, logTag,
				"onSecureElementSuccess() Success code: 1, Bundle: " + bundleToString(resultBundle));
		// Code 1 is the success code the client listeners switch on.
		resultReceiver.send(RETURNCODE_OK_SIM, resultBundle);
	}

	/**
	 * The element's error code is sent as the result code, so it must not be 1, or clients would
	 * read it as success.
	 */
	@Override
	public final void onSecureElementError(int errorCode, final Bundle bundle) {
		resultBundle.putAll(bundle);

		// Secure element has reported an error code.
		Logger.log(Log.ERROR, logTag, "onSecureElementError() Error code: " + errorCode + ", Bundle: " + bundleToString(resultBundle));
		resultReceiver.send(errorCode, resultBundle);
	}

	/**
	 * Process Intent commands "cmd" to launch the {@code secureElement} task.
	 * 
	 * @see SecureElementTask
	 * 
	 * @param elementType Parameter from SharedPreferences, defining current secure element type.
	 */
	private void processCommand(SecureElementType elementType) {
		Logger.log(Log.INFO, logTag, "processCommand() Start thread for Cardlet access " + elementType);

		try {
			// A null type would throw a NullPointerException here, but the preference default
			// UNDEFINED keeps it non-null. An unknown stored string already fails earlier in
			// valueOf().
			switch (elementType) {
			case SIMULATED:
				resultBundle.putBoolean("nfc_support", false);

				secureElement = new SimulatedCardlet(getApplicationContext(), intent, this);
				break;

			case SIM_SECURE_ELEMENT:
				resultBundle.putBoolean("nfc_support", true);

				// The return value is not used.
				getApplicationContext();
				secureElement = new UnsupportedSim();
				break;

			case EMBEDDED_SECURE_ELEMENT:
				resultBundle.putBoolean("nfc_support", true);

				getApplicationContext();
				secureElement = new UnsupportedEse();
				break;

			case HCE:
				resultBundle.putBoolean("nfc_support", true);

				secureElement = new CardletCommandHandler(getApplicationContext(), intent, this);
				break;

			// UNDEFINED and any other type fall here. On a failed class load this leads to the
			// detection below.
			default:
				getApplicationContext();
				secureElement = new UnsupportedSimAndEse();
			}
		} catch (NoClassDefFoundError e) {
			Logger.log(Log.ERROR, logTag, "processCommand() Device does not support OpenMobileApi");
			detectSimulatedOrHostCardEmulation();
			// Return after detection, because detection already calls processCommand and executes
			// the chosen handler.
			return;
		} catch (ClassNotFoundException e) {
			Logger.log(Log.ERROR, logTag, "processCommand() ClassNotFoundException: " + e.getLocalizedMessage());
			detectSimulatedOrHostCardEmulation();
			return;
		}

		secureElement.execute();
	}

	/**
	 * Check if Device can use HCE or it should be run in "simulated" mode.
	 * The detected type is stored and the command is processed again with it.
	 */
	private void detectSimulatedOrHostCardEmulation() {
		Logger.log(Log.VERBOSE, logTag, "detectSimulatedOrHostCardEmulation()");

		// The omapi package cannot fall back to HCE or simulation, so it reports -4 and stops.
		// Without this return it would recurse into processCommand.
		if (getPackageName().equalsIgnoreCase("com.solraria.ContiSIMService.omapi")) {
			Logger.log(Log.ERROR, logTag, "detectSimulatedOrHostCardEmulation() this service can't run on this device, "
					+ "please install ContiSIMService for HCE or BLE devices");
			// Send information to application how to manage this.
			resultReceiver.send(RETURNCODE_SERVICE_USELESS, resultBundle);
			return;
		}

		// the device answers HCE for no SIM Access
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)
				&& getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
			Logger.log(Log.INFO, logTag, "detectSimulatedOrHostCardEmulation() Device support HCE");
			// store this new setting in shared preferences
			setDeviceSecureElementType(SecureElementType.HCE);
			resultBundle.putBoolean("nfc_support", true);
			// HCE and SIMULATED build handlers directly, with no OpenMobileApi class, so this
			// recursion is expected to end.
			processCommand(SecureElementType.HCE);
		}
		// device is really uses the SIMulation mode...
		else {
			Logger.log(Log.WARN, logTag,
					"detectSimulatedOrHostCardEmulation() Device does not support NFC or HCE");
			// store this new setting in shared preferences
			setDeviceSecureElementType(SecureElementType.SIMULATED);
			resultBundle.putBoolean("nfc_support", false);
			processCommand(SecureElementType.SIMULATED);
		}
	}

	/**
	 * These preferences use the class name, which is a different file from the
	 * "ContiSIMServicePreferences" used for the element type.
	 */
	private static SharedPreferences getServicePreferences(Context context) {
		return context.getSharedPreferences(
				ContiSIMService.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/** Application Version Code. */
	private static int getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// The registration is checked against this value, so each app update forces a new
			// registration.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Set the new SecureElementType in shared preferences for next service calls.
	 * 
	 * @param type this type will be saved.
	 */
	private void setDeviceSecureElementType(SecureElementType type) {
		Logger.log(Log.VERBOSE, logTag, "setDeviceSecureElementType() Set " + type);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("SecureElementType", type.toString());
		// commit() writes synchronously, so the next intent on this thread reads the new type.
		editor.commit();
	}

	/**
	 * Get the GCM Id from shared preferences for current application,
	 * registering the device if no valid Id is stored.
	 * 
	 * @return Google Cloud Messaging ID, "" if registration failed, or null if Google Play Services are not available
	 */
	private String getGoogleCloudMessagingId() {
		String retrievedGcmId = null;
		String registrationId = "";
		boolean servicesAvailable = false;

		// Check device for Play Services APK.
		int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (availability == ConnectionResult.SUCCESS) {
			servicesAvailable = true;
		} else if (GooglePlayServicesUtil.isUserRecoverableError(availability)) {
			Logger.log(Log.ERROR, logTag, "This device must update or install Google Play Service package");
		} else {
			Logger.log(Log.INFO, logTag, "This device is not supported.");
		}

		if (servicesAvailable) {
			GoogleCloudMessaging googleCloudMessaging = GoogleCloudMessaging.getInstance(getApplicationContext());

			final Context applicationContext = getApplicationContext();
			SharedPreferences prefs = getServicePreferences(applicationContext);
			// An empty string is treated as "no registration", the same as a missing key.
			registrationId = prefs.getString("registration_id", "");

			if (registrationId.isEmpty()) {
				Logger.log(Log.INFO, logTag, "Registration not found.");
				registrationId = "";
			}
			// Check if app was updated; if so, it must clear the registration ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			else {
				// The MIN_VALUE default never equals a real version code, so a missing version
				// forces registration.
				int registeredVersion = prefs.getInt("2", Integer.MIN_VALUE);
				if (registeredVersion != getAppVersionCode(applicationContext)) {
					Logger.log(Log.INFO, logTag, "App version changed.");
					registrationId = "";
				}
			}

			// Register if no valid registration ID is stored
			if (registrationId.isEmpty()) {
				try {
					// On IOException, registrationId stays "" and nothing is stored, so the next
					// call tries again.
					registrationId = googleCloudMessaging.register("YOUR_GCM_SENDER_ID");

					// Persist the regID - no need to register again.
					final Context context = getApplicationContext();
					final SharedPreferences prefSharedPrefs = getServicePreferences(context);
					int appVersion = getAppVersionCode(context);
					Logger.log(Log.INFO, logTag, "storeRegistrationId() Saving regId on app version " + appVersion + ", reg id " + registrationId);

					SharedPreferences.Editor editor = prefSharedPrefs.edit();
					editor.putString("registration_id", registrationId);
					editor.putInt("2", appVersion);
					editor.commit();
				} catch (IOException ex) {
					// Registration failed, the empty ID is returned.
					Logger.log(Log.ERROR, logTag, "getGoogleCloudMessagingId() IOException: " + ex.getLocalizedMessage());
				}
			}

			retrievedGcmId = registrationId;
		} else {
			Logger.log(Log.ERROR, logTag, "getGoogleCloudMessagingId() No valid Google Play Services APK found.");
		}

		// The result is null when Play Services is unavailable and "" when registration failed.
		// putString stores either one in the result.
		return retrievedGcmId;
	}

	/** Used for debugging. */
	private static String bundleToString(Bundle bundle) {
		String returnValue;

		if (null == bundle) {
			// Only a null bundle gives this text. An empty bundle gives the start and end markers
			// with nothing between them.
			returnValue = "<!-- Empty --!>";
		} else {
			returnValue = "<!-- Start of Bundle content --!>";
			for (String key : bundle.keySet()) {
				returnValue += "[" + key + "=" + String.valueOf(bundle.get(key)) + "]";
			}
			returnValue += "<!-- End of Bundle content --!>";
		}

		return returnValue;
	}

}
