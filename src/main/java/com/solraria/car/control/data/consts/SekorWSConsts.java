/*
 * Holds the shared constants for web-service calls: integer method identifiers, string keys that
 * name data entries, and integer return codes. Each field is a compile-time constant, so code that
 * uses one embeds its value and must be rebuilt if the value changes. Many constants under
 * different names hold the same string, such as "gpsLat", "vin" or "key", and are interchangeable
 * by value. Some names, among them KEY_DATE_LIMIT and KEY_GCM_REG_ID, also exist in SekorSIMConsts
 * with other values, which matters to any class that implements both.
 */
package com.solraria.car.control.data.consts;

/**
 * 
 * Consts linked to all the communication stuff. 
 * 
 *
 */
public interface SekorWSConsts {
	// methods
	public static final int METHOD_GETNEXTBOOKING =1;
	/**
	 * Identifiers run from 1 for METHOD_GETNEXTBOOKING to 25 for METHOD_REGISTERUSER with no gaps
	 * or repeats, so each integer names exactly one method and a new one can take 26 without
	 * clashing.
	 */
	public static final int METHOD_STARTBOOKING =2;
	public static final int METHOD_ENDBOOKING=3;
	public static final int METHOD_SENDSYNTHESIS=4;
	public static final int METHOD_SENDCARREPORT=5;
	public static final int METHOD_GETCARREPORT=6;
	public static final int METHOD_NEWBOOKING=7;
	public static final int METHOD_GETAVAILABILITIES=8;
	public static final int METHOD_GETPARKINGS =9;
	public static final int METHOD_DELETEBOOKING =10;
	public static final int METHOD_GETVISUALCARREPORT=11;
	public static final int METHOD_SENDVISUALCARREPORT=12;
	public static final int METHOD_UPDATEBOOKING=13;
	public static final int METHOD_SENDPHONEPUBLICKEY =14;
	public static final int METHOD_GETSERVERPUBLICKEY = 15;
	public static final int METHOD_SHARECARKEY = 16;
	public static final int METHOD_GETTEMPKEYS = 17;
	public static final int METHOD_VALIDATERESETPIN = 18;
	public static final int METHOD_GETCUSTOMERINFO = 19;
	public static final int METHOD_GETFREEVEHICLES = 20;
	public static final int METHOD_GETPERSONALCAR = 21;
	public static final int METHOD_ASKFORENDBOOKING = 22;
	public static final int METHOD_GETCARTOKENS = 23;
	public static final int METHOD_GETJOCKEYKEYS = 24;

	/**
	 * Set apart by a blank line, yet it continues the same sequence with the highest identifier,
	 * 25.
	 */
	public static final int METHOD_REGISTERUSER = 25;
	// retour valeur
	public static final String KEY_RETURNCODE="returnCode";

	// KEY
	public static final String KEY_WS_ACTION="action";
	/**
	 * Holds "receiverWS", which differs from the "receiverSIM" of SekorSIMConsts.KEY_SIM_RECEIVER,
	 * so the two never collide as keys in one map.
	 */
	public static final String KEY_WS_RECEIVER="receiverWS";
	public static final String KEY_WS_LOGIN="login";

	// Receiver and bundle key
	
	public static final String KEY_VEHICLE_MODEL="model";
	public static final String KEY_VEHICLE_BRAND="brand";
	/**
	 * Holds the same string "name" as KEY_PARKING_NAME.
	 */
	public static final String KEY_VEHICLE_NAME="name";
	/**
	 * Every VIN key in this interface, whatever its prefix, holds this same "vin" string.
	 */
	public static final String KEY_VEHICLE_VIN="vin";
	public static final String KEY_VEHICLE_PLATE="plate";
	public static final String KEY_VEHICLE_ENERGYLEVEL="energyLevel";
	public static final String KEY_VEHICLE_LOCKINGSYSTEM="lockingSystem";
	public static final String KEY_VEHICLE_TYPE="type";
	/**
	 * Distinct from the synthesis mileage key, which is "mileageTotal" rather than "mileage".
	 */
	public static final String KEY_VEHICLE_MILEAGE="mileage";
	/**
	 * Every latitude key here holds "gpsLat" and every longitude key holds "gpsLong", whatever the
	 * prefix.
	 */
	public static final String KEY_VEHICLE_GPSLAT="gpsLat";
	public static final String KEY_VEHICLE_GPSLONG="gpsLong";
	/**
	 * Same string as KEY_PARKING and the start-booking, update-booking and free-vehicles parking
	 * keys.
	 */
	public static final String KEY_VEHICLE_PARKING="parking";
	public static final String KEY_VEHICLE_POSITION_DETAILS="positionDetails";
	
	public static final String KEY_VEHICLE_CLASS="vehicleClass";
	
	public static final String KEY_VEHICLE = "vehicle";
	/**
	 * "key" is also the car-key value under the start-booking, update-booking and personal-car
	 * prefixes.
	 */
	public static final String KEY_CARKEY = "key";
	/**
	 * Two separate strings: "authorization", shared with KEY_SHARECARKEY_AUTHORIZATION, and
	 * "dlkeyAuthorization", shared with the start-booking, update-booking and personal-car
	 * authorization keys.
	 */
	public static final String KEY_AUTHORIZATION="authorization";
	public static final String KEY_AUTHORIZATION_CARKEY="dlkeyAuthorization";
	public static final String KEY_PERIOD="period";
	public static final String KEY_PERIOD_STARTTIME="startTime";
	public static final String KEY_PERIOD_ENDTIME="endTime";
	/**
	 * Unlike the other keys, this value begins with a capital letter, and Java strings compare
	 * case-sensitively, so it must be kept exactly as written.
	 */
	public static final String KEY_PERIOD_OBJECTTYPE="PeriodType";
	public static final String KEY_PARKING="parking";
	/**
	 * SekorSIMConsts also declares KEY_DATE_LIMIT, as "dateLimitKey", so using the bare name in a
	 * class that implements both interfaces is a compile error and the name must be qualified with
	 * its interface. This "dateLimit" value matches the share-key, temporary-key and token
	 * date-limit keys.
	 */
	public static final String KEY_DATE_LIMIT="dateLimit";
	/**
	 * Same clash as above: the SIM interface's KEY_MILEAGE_LIMIT is "mileagelimitKey", while this
	 * one and the share-key, temporary-key and token mileage-limit keys all hold "mileageLimit".
	 */
	public static final String KEY_MILEAGE_LIMIT="mileageLimit";
	
	
	// GetNextBooking
	public static final String KEY_GETNEXTBOOKING_PARKING_START="parkingStart";
	public static final String KEY_GETNEXTBOOKING_PARKING_END="parkingEnd";
	public static final String KEY_GETNEXTBOOKING_BOOKINGTOSTART="tostart";
	public static final String KEY_GETNEXTBOOKING_NEXTBOOKINGARRAY="nextBookingArray";
	// startBooking
	public static final String KEY_STARTBOOKING_BOOKINGID="idBooking";
	public static final String KEY_STARTBOOKING_AUTOSYNTHSIS="autoSynthesis";
	public static final String KEY_STARTBOOKING_VEHICLE="vehicle";
	public static final String KEY_STARTBOOKING_CARKEY="key";
	public static final String KEY_STARTBOOKING_AUTHORIZATION="dlkeyAuthorization";
	public static final String KEY_STARTBOOKING_PARKING="parking";
	// SendSynthesis
	public static final String KEY_SENDSYNTHESIS_SYNTHESISARRAY="synthesisArray";
	/**
	 * Spelled with an underscore, unlike the "idBooking" keys, so the two are different strings.
	 */
	public static final String KEY_SENDSYNTHESIS_IDBOOKING="id_booking";
	public static final String KEY_SENDSYNTHESIS_SYNTHESIS="synthesis";
	public static final String KEY_SENDSYNTHESIS_BATTERYLEVEL="batteryLevel";	
	public static final String KEY_SENDSYNTHESIS_ANYPROBLEMDETECTED="anyProblemDetected";
	public static final String KEY_SENDSYNTHESIS_MILEAGE="mileageTotal";
	public static final String KEY_SENDSYNTHESIS_VEHICLEVIN="vin";
	public static final String KEY_SENDSYNTHESIS_GPSLAT="gpsLat";
	public static final String KEY_SENDSYNTHESIS_GPSLONG="gpsLong";
	public static final String KEY_SENDSYNTHESIS_GPSCAPTUREDATE="gpsCaptureDate";
	public static final String KEY_SENDSYNTHESIS_GPSACCURACY="gpsAccuracy";
	public static final String KEY_SENDSYNTHESIS_DATE="dateSynthesis";
	
	// endBooking
	public static final String KEY_ENDPARKING="endParking";
	public static final String KEY_ENDBOOKING_GPSLAT="gpsLat";
	public static final String KEY_ENDBOOKING_GPSLONG="gpsLong";
	public static final String KEY_ENDBOOKING_DATE="dateEnd";
	/**
	 * Same "parkingName" as KEY_ASKFORENDBOOKING_PARKING_NAME.
	 */
	public static final String KEY_ENDBOOKING_PARKING_NAME="parkingName";
	
	// getcarReport
	public static final String KEY_VISUALSTATECAR="visualStateCar";
	/**
	 * All three visual-state array keys, under the plain, get-visual and send-visual prefixes,
	 * hold "visualStateCarArray".
	 */
	public static final String KEY_VISUALSTATECAR_VISUALSTATECARARRAY="visualStateCarArray";
	
	// sendCarReport
	public static final String KEY_VISUALSTATECAR_PICTUREPATH="picturePath";
	/**
	 * The get-visual picture and remarks keys reuse these two strings.
	 */
	public static final String KEY_VISUALSTATECAR_PICTUREREMARKS="pictureRemarks";
	
	// newBooking
	public static final String KEY_NEWBOOKING_STARTPARKING="startParking";
	/**
	 * Same "endParking" as KEY_ENDPARKING, just as KEY_STARTPARKING repeats the start-parking
	 * string above.
	 */
	public static final String KEY_NEWBOOKING_ENDPARKING="endParking";
	public static final String KEY_NEWBOOKING_PERIOD="period";
	public static final String KEY_NEWBOOKING_PRIVATEVEHICLEUSAGE="privateVehicleUsage";
	public static final String KEY_NEWBOOKING_CARVIN="vin";
	
	// getAvailabilities
	public static final String KEY_GPS_LAT="gpsLat";
	public static final String KEY_GPS_LONG="gpsLong";
	
	public static final String KEY_PARKING_ARRAY="parkingArray";
	public static final String KEY_PARKING_NAME="name";
	public static final String KEY_PARKING_GPS_LAT="gpsLat";
	public static final String KEY_PARKING_GPS_LONG="gpsLong";
	
	// deleteBooking
	public static final String KEY_ID_BOOKING="idBooking";
	
	// getVisualCarReport
	public static final String KEY_GETVISUALSTATECAR_VIN="vin";
	public static final String KEY_GETVISUALSTATECAR_VISUALSTATECAR="visualStateCar";
	public static final String KEY_GETVISUALSTATECAR_VISUALSTATECARARRAY="visualStateCarArray";
	public static final String KEY_GETVISUALSTATECAR_PICTURE="picturePath";
	public static final String KEY_GETVISUALSTATECAR_REMARKS="pictureRemarks";
	
	// sendVisualCarReport
	public static final String KEY_SENDVISUALSTATECAR_VEHICLEVIN="vin";
	public static final String KEY_SENDVISUALSTATECAR_VEHICLEPLATE="plate";
	public static final String KEY_SENDVISUALSTATECAR_VISUALSTATECARARRAY="visualStateCarArray";
	
	// updateBooking
	public static final String KEY_UPDATEBOOKING_BOOKINGID="idBooking";
	public static final String KEY_UPDATEBOOKING_AUTOSYNTHSIS="autoSynthesis";
	public static final String KEY_UPDATEBOOKING_VEHICLE="vehicle";
	public static final String KEY_UPDATEBOOKING_CARKEY="key";
	public static final String KEY_UPDATEBOOKING_AUTHORIZATION="dlkeyAuthorization";
	public static final String KEY_UPDATEBOOKING_PARKING="parking";
	
	// Send Phone's public Key
	public static final String KEY_UUID="uuid";
	public static final String KEY_APNS_REG_ID="apns_regid";
	/**
	 * SekorSIMConsts also declares KEY_GCM_REG_ID, as "gcmRegId", and KEY_UUID, so a class
	 * implementing both must qualify these names; the two uuid values agree, the GCM ones do not.
	 */
	public static final String KEY_GCM_REG_ID="gcm_regid";

	/**
	 * The phone's key is split into two entries, modulus and exponent, and the server-key
	 * constants below follow the same split.
	 */
	public static final String KEY_SENDPHONEPUBLICKEY_MODULUSKEY="modulusKey";
	public static final String KEY_SENDPHONEPUBLICKEY_EXPONENTKEY="exponentKey";

	// getServerPublicKey
	public static final String KEY_GETSERVERPUBKEY_EXPONENTSERVERKEY="exponentServerKey";
	public static final String KEY_GETSERVERPUBKEY_MODULUSSERVERKEY="modulusServerKey";
	
	// shareCarKey
	public static final String KEY_SHARECARKEY_PHONENUMBER="phoneNumber";
	public static final String KEY_SHARECARKEY_DATELIMIT="dateLimit";
	public static final String KEY_SHARECARKEY_MILEAGELIMIT="mileageLimit";
	public static final String KEY_SHARECARKEY_AUTHORIZATION="authorization";

	// getTemporaryKeys

	public static final String KEY_GETTEMPORARYKEYS_TEMPORARYKEYARRAY="temporaryKeyArray";
	/**
	 * Same "vehicle" string as KEY_VEHICLE and the start-booking, update-booking and personal-car
	 * vehicle keys.
	 */
	public static final String KEY_GETTEMPORARYKEYS_VEHICLE="vehicle";
	public static final String KEY_GETTEMPORARYKEYS_TEMPKEY="tempKey";
	public static final String KEY_GETTEMPORARYKEYS_DATELIMIT="dateLimit";
	public static final String KEY_GETTEMPORARYKEYS_MILEAGELIMIT="mileageLimit";
	public static final String KEY_GETTEMPORARYKEYS_OWNERNAME="ownerName";
	public static final String KEY_GETTEMPORARYKEYS_OWNERCELLPHONE="ownerCellphone";
	// cancelTemporaryKeys
	public static final String BUNDLE_GETTEMPORARYKEYS_ONETEMPKEY="oneTempKey";

	// validateResetPin

	public static final String KEY_VALIDATERESETPIN_RESETAUTHORIZATION="resetAuthorization";
	public static final String KEY_VALIDATERESETPIN_RESETAUTHORIZATIONSIGNATURE="resetAuthorizationSignature";
	// getCustomerInfo

	public static final String KEY_GETCUSTOMERINFO_FIRSTNAME="firstname";
	public static final String KEY_GETCUSTOMERINFO_LASTNAME="lastname";
	public static final String KEY_GETCUSTOMERINFO_CELLPHONESUPPORT="cellphoneSupport";
	public static final String KEY_GETCUSTOMERINFO_EMAILSUPPORT="emailSupport";
	public static final String KEY_GETCUSTOMERINFO_USERCANSHAREKEY="userCanShareKey";
	public static final String KEY_GETCUSTOMERINFO_PRIVATEUSAGEALLOWED="privateUsageAllowed";
	public static final String KEY_GETCUSTOMERINFO_VEHICLECLASSALLOWED="vehicleClassAllowed";
	public static final String KEY_GETCUSTOMERINFO_ISFREEFLOATINGFLEET="isFreeFloatingFleet";

	// getFreeVehicles

	public static final String KEY_GETFREEVEHICLES_STARTTIME="startTime";
	public static final String KEY_GETFREEVEHICLES_ENDTIME="endTime";
	public static final String KEY_GETFREEVEHICLES_RANGE="range";
	public static final String KEY_GETFREEVEHICLES_VEHICLECLASS="vehicleClass";
	public static final String KEY_GETFREEVEHICLES_PERIOD="period";
	public static final String KEY_GETFREEVEHICLES_GPSLAT="gpsLat";
	public static final String KEY_GETFREEVEHICLES_GPSLONG="gpsLong";
	public static final String KEY_GETFREEVEHICLES_PARKING="parking";


	public static final String KEY_GETFREEVEHICLES_VEHICLE_ARRAY="vehicleArray";
	// getPersonalCar

	public static final String KEY_GETPERSONALCAR_VEHICLE="vehicle";
	public static final String KEY_GETPERSONALCAR_CARKEY="key";
	public static final String KEY_GETPERSONALCAR_AUTHORIZATION="dlkeyAuthorization";

	// askForEndBooking
	public static final String KEY_ASKFORENDBOOKING_PARKING_NAME="parkingName";
	public static final String KEY_ASKFORENDBOOKING_GPSLAT="gpsLat";
	public static final String KEY_ASKFORENDBOOKING_GPSLONG="gpsLong";
	// getCarTokens
	public static final String KEY_HEADER_USERNAME = "username";
	public static final String KEY_HEADER_PASSWORD = "password";
	public static final String KEY_GETTOKENS_VEHICLE_VIN = "vin";
	public static final String KEY_GETTOKENS_MILEAGE_LIMIT = "mileageLimit";
	public static final String KEY_GETTOKENS_DATE_LIMIT = "dateLimit";
	public static final String KEY_GETTOKENS_DATE_GENERATED = "date";
	/**
	 * The token is held under two separate keys, tokenPart1 and tokenPart2.
	 */
	public static final String KEY_GETTOKENS_TOKEN_PART1 = "tokenPart1";
	public static final String KEY_GETTOKENS_TOKEN_PART2 = "tokenPart2";

	//Booking_Id parameter use in several bookings function. 
	public static final String KEY_ID_BOOKING_EXT = "idBookingExt";

	// RegisterUser
	public static final String KEY_STARTPARKING = "startParking";
	// return code
	public static final int RETURNCODE_SHARINGNOTAUTHORIZED = 901;
	/**
	 * These codes are grouped by their hundreds digit, 3 to 9, and no two return codes in this
	 * interface share a value.
	 */
	public static final int RETURNCODE_NOSHAREDKEYSFOUND = 902;
	public static final int RETURNCODE_AUTHORIZATIONFAILURE = 903;
	public static final int RETURNCODE_DESTINATIONNOTFOUND = 904;
	public static final int RETURNCODE_USERPUBLICKEYNOTFOUND = 905;
	public static final int RETURNCODE_DATENOTWELLFORMATED = 906;
	public static final int RETURNCODE_BOOKINGALREADYSTARTED = 401;
	public static final int RETURNCODE_CANCELNOTALLOWEDBOOKINGSTARTED = 402;
	public static final int RETURNCODE_NOBOOKINGTOSTART = 403;
	public static final int RETURNCODE_CARINACTIVE = 303;
	public static final int RETURNCODE_KEYONANOTHERPHONE = 304;
	public static final int RETURNCODE_NOFREECARINPARKING = 302;
	public static final int RETURNCODE_NORESERVATIONTOEND = 501;
	public static final int RETURNCODE_NOBOOKINGTODELETE = 502;
	public static final int RETURNCODE_ENDNOTALLOWED = 503;
	public static final int RETURNCODE_PARKINGNOTFOUND = 601;
	public static final int RETURNCODE_NOCARAVAILABLE = 602;
	public static final int RETURNCODE_PRIVATEBOOKINGNOTALLOWED = 603;
	public static final int RETURNCODE_UNKNOWNCARPLATE = 701;
	public static final int RETURNCODE_NOSTATECAR = 702;
	public static final int RETURNCODE_NOVISUALSTATECAR = 703;
	public static final int RETURNCODE_ERORDECODINGFILE = 704;
	public static final int RETURNCODE_PARKINGNOTFOUNDWITHGPS = 801;
	public static final int RETURNCODE_NOTCOMPATIBLEWITHFREEFLOATING = 802;

	/**
	 * These overlap SekorSIMConsts: 100 is also RETURNCODE_PIN_FAILED and 102 is
	 * RETURNCODE_PIN_BLOCKED there, so a bare integer does not show which constant it stands for.
	 */
	public static final int RETURNCODE_USERINACTIVE=102;
	public static final int RETURNCODE_MISSINGFIELD=101;
	public static final int RETURNCODE_AUTHENTEXCEPTION=100;
	/**
	 * 997 to 999 are the highest codes here, above the 900 group that ends at 906.
	 */
	public static final int RETURNCODE_HTTPCONTIERROR=997;
	public static final int RETURNCODE_HTTPCLIENTERROR=998;
	public static final int RETURNCODE_UNKNOWNERROR=999;
	public static final int RETURNCODE_PUSHNOTSENT=103;
	/**
	 * 2 is the only code between success at 1 and the 100 group.
	 */
	public static final int RETURNCODE_NOCONNECTION=2;
	/**
	 * Shares the value 1 with SekorSIMConsts.RETURNCODE_OK_SIM.
	 */
	public static final int RETURNCODE_OK_WS=1;
	public static final int RETURNCODE_NOBOOKINGCOMING=201;
	public static final int RETURNCODE_LOGINFAILED=120;
	public static final int RETURNCODE_REGISTRATIONFAILED = 121;
}
