package com.solraria.car.control.data.consts;

/**
 * 
 * This interface handle all the constants linked to the SIM card communication
 * 
 *
 */
public interface SekorSIMConsts {

	//General constants
	public static final String KEY_CMD ="command";
	
	//getVerifyPin
	public static final String KEY_PIN ="pin";
	/**
	 * The value "newpin" is lower case, unlike most other keys here, and the sender and receiver
	 * must agree on the exact spelling.
	 */
	public static final String KEY_NEW_PIN = "newpin";
	
	//getTemporaryKey
	public static final String KEY_SHARING_PARAMETERS ="shareParameters";
	public static final String KEY_TEMPORARY_KEY ="temporaryKey";
	
	//getAuthSK
	public static final String KEY_SK_AUTHENTICATION_DATA = "skAuthenticationData";
	
	//receiver
	public static final String KEY_SIM_RECEIVER = "receiverSIM"; 
	
	//retour getEB
	public static final String KEY_EVENT_BYTE ="eventByte";
	
	public static final String KEY_CIPHERED_KEY ="cipheredKey";
	
	public static final String KEY_USER_PROFILE="userProfile";
	
	//retour getUUID
	public static final String KEY_UUID="uuid";
	
	//retour getProfile
	public static final String KEY_CAR_KEY="keycar";
	/**
	 * These profile keys end in "Key" and differ from the web service keys of the same constant
	 * name, which are "mileageLimit" and "dateLimit"; the two must not be swapped.
	 */
	public static final String KEY_MILEAGE_LIMIT="mileagelimitKey";
	public static final String KEY_DATE_LIMIT="dateLimitKey";
	
	//param writeCarKey
	public static final String KEY_GCM_REG_ID = "gcmRegId";
	
	/**
	 * The key string is "mypublicKey", not the constant name, so lookups must use the constant.
	 */
	public static final String KEY_PUBLIC_KEY ="mypublicKey";
	
	public static final String KEY_SYNTHESIS = "synthesis";
	
	public static final String KEY_RANDOM = "random";
	
	public static final String KEY_T2 = "t2";
	
	
	//readLatestPicture
	public static final String KEY_BUFFER_CAR="bufferCar";
	
	//key NFC support
	public static final String KEY_NFC_SUPPORT="nfc_support";
	public static final String KEY_SERVER_PUBLIC_KEY = "serverPublicKey";
	
	//CMD you can send
	public static final int CMD_READ_EB = 1;
	public static final int CMD_WRITE_EB = 2;
	public static final int CMD_READ_SYNTHESIS = 3;
	public static final int CMD_AUTH_SK = 4;
	/**
	 * The three car-key write steps use codes 217 to 219, far outside the small sequential range,
	 * so they cannot collide with the other commands; keep any new code distinct from all of them.
	 */
	public static final int CMD_WRITE_CAR_KEY_FIRST = 218;
	public static final int CMD_WRITE_CAR_KEY_READ_PROFILE = 217;
	public static final int CMD_WRITE_CAR_KEY_SECOND = 219;

	public static final int CMD_WRITE_CAR_KEY = 17; // write the car key on the card
	
	public static final int CMD_WRITE_PROFILE = 11;
	public static final int CMD_READ_PROFILE =10;
	public static final int CMD_WRITE_BUFFER =8;
	public static final int CMD_READ_BUFFER = 9;
	public static final int CMD_GET_RANDOM = 16;
	
	public static final int CMD_READ_UUID = 12;
	public static final int CMD_SHARE_KEY = 13;
	public static final int CMD_VERIFY_PIN = 14;
	public static final int CMD_UPDATE_PIN = 15;
	public static final int CMD_MANAGE_PIN = 18;
	public static final int CMD_PUT_TEMPORARY_KEY = 19;
	/**
	 * This second synthesis read uses code 6, which sits between the buffer and profile codes
	 * rather than next to the first synthesis read at 3.
	 */
	public static final int CMD_READ_SYNTHESIS_2 = 6;
	
	public static final int CMD_PROVISION_SERVER_KEY = 20;
	public static final int CMD_READ_EB_AND_SYNTHESIS = 21;
	public static final int CMD_READ_EB_AND_SYNTHESIS_2 = 22;
	//return Code
	public static final int RETURNCODE_SIM_FAILURE = -1; //The SIM don't work well
	/**
	 * Failure codes are negative and success is 1, so a caller can test the sign, but the PIN
	 * codes at 100 and above are positive even though they report failure.
	 */
	public static final int RETURNCODE_APDU_FAILURE = -2; //Its a SIM returncode failure we can choose 
	public static final int RETURNCODE_CMD_NOT_FOUND = -3; //command is not recognize 
	public static final int RETURNCODE_OK_SIM = 1; //Command is recognize it works
	
	public static final int RETURNCODE_KEY_RETRIEVED =3;
	
	public static final int RETURNCODE_PIN_FAILED = 100; //the pin is not the good 
	public static final int RETURNCODE_PIN_BLOCKED = 102;//the sim card is locked
	public static final int RETURNCODE_PIN_UPDATE_FAILED = 110;

	/**
	 * This code is negative like the other failure codes, but it is declared apart from them,
	 * after the PIN codes.
	 */
	public static final int RETURNCODE_SERVICE_USELESS = -4;
}
