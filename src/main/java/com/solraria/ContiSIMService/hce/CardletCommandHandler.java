/*
 * Handles the cardlet command carried by the Intent given at construction, keeps its values as
 * strings in the private "HCECardlet" SharedPreferences, and reports the outcome to a
 * SecureElementCallback with a result Bundle. execute runs processCommand, which first makes sure
 * the RSA pair under alias SeKoRKeyPair exists and then dispatches on the command code. Session
 * keys SK1 and SK2 are stored RSA-encrypted and are accepted only after verifyAndStoreKey checks a
 * signature made with the server public key, so that key has to be provisioned first.
 * authenticateSk later decrypts a stored key and uses it with AES to answer a challenge.
 */
package com.solraria.ContiSIMService.hce;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.ContiSIMService.service.SecureElementCallback;
import com.solraria.car.control.data.consts.SekorSIMConsts;
import com.solraria.car.control.simcommunication.exceptions.ErrorApduException;
import com.solraria.car.control.tools.HexStringConverter;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Processes cardlet commands received by intent and reports the result to the callback.
 * 
 */
public class CardletCommandHandler extends CardletKeyStore implements SekorSIMConsts {

	/**
	 * TAG for Logging.
	 */
	private static final String TAG = CardletCommandHandler.class.getSimpleName();
	/**
	 * Holds the UUID, event byte, synthesis, profile, limits, server public key and encrypted
	 * SK1/SK2 as strings, so they outlive this instance.
	 */
	private SharedPreferences prefs;
	private Intent intent;
	/**
	 * Filled during the whole command, including by verifyAndStoreKey, and handed to the callback
	 * on success and on error alike.
	 */
	private Bundle result;
	private SecureElementCallback callback;
	/**
	 * Shared AES cipher, re-initialised on each authenticateSk call; ECB without padding only
	 * accepts input in whole 16-byte blocks.
	 */
	private Cipher cipher;

	/**
	 * Constructor
	 * 
	 * @param intent intent carrying the command and its data
	 * @param callback receiver of the command result
	 */
	public CardletCommandHandler(Context context, Intent intent, SecureElementCallback callback) {
		super(context);
		this.result = new Bundle();
		this.intent = intent;
		this.callback = callback;

		prefs = context.getSharedPreferences("HCECardlet", Context.MODE_PRIVATE);		
		try {
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		
		// Generate UUID
		if (prefs.getString("UUID","0").equals("0")) {
			String uuid = UUID.randomUUID().toString().replaceAll("-", "");
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("UUID", uuid);
			editor.apply();
		}

	}

	/**
	 * Start processing of the command.
	 */
	@Override
	public final void execute() {
		Logger.log(Log.VERBOSE, TAG, "start() Start Thread for Cardlet Access");
		processCommand();
		Logger.log(Log.INFO, TAG, "start() Leaving thread for Cardlet Access");
	}

	/**
	 * Process received command and invoke appropriate methods.
	 */
	private void processCommand() {
		// Every command may need SeKoRKeyPair, so it is created before dispatch; if creation
		// fails, later key lookups return null.
		if (!isRSAKeyPairGenerated("SeKoRKeyPair")) {
		   createRSAKeyPair("SeKoRKeyPair");
		}
		int command = intent.getIntExtra("command", 0);
		// The code is copied into result before dispatch, so both success and error bundles carry
		// it.
		result.putInt("command", command);
		try {
			switch (command) {

			case CMD_READ_EB_AND_SYNTHESIS:
				Logger.log(Log.VERBOSE, TAG, "processCommand() CMD_READ_EB_AND_SYNTHESIS");
				// Without a stored synthesis the default is 48 hex zeros, that is 24 zero bytes.
				result.putByteArray("synthesis", HexStringConverter.hexStringToByteArray(prefs.getString("Synthesis", "000000000000000000000000000000000000000000000000")));
				// EventByte is stored as Byte.toString decimal text, so Byte.valueOf parses it
				// back: writing 52 stores "52" and reads back as 52, while the default "00" reads
				// as 0.
				result.putByte("eventByte", Byte.valueOf(prefs.getString("EventByte", "00")));				
				break;

			case CMD_READ_SYNTHESIS:
				Logger.log(Log.VERBOSE, TAG, "processCommand() CMD_READ_SYNTHESIS");
				result.putByteArray("synthesis", HexStringConverter.hexStringToByteArray(prefs.getString("Synthesis", "000000000000000000000000000000000000000000000000")));
				break;

			case CMD_READ_EB:
				Logger.log(Log.VERBOSE, TAG, "processCommand() CMD_READ_EB");
				result.putByte("eventByte", Byte.valueOf(prefs.getString("EventByte", "00")));
				break;

			case CMD_WRITE_EB:
				Logger.log(Log.VERBOSE, TAG, "processCommand() CMD_WRITE_EB");
				byte eb = intent.getByteExtra("eventByte", (byte) (0x00));

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("EventByte", Byte.toString(eb));
				editor.apply();

				// Reset keys after writing certain event bytes
				if (eb == 52) {
					// Event byte 52 replaces SK1 with the zero placeholder that authenticateSk
					// skips.
					resetKey("SK1"); 
				} else if (eb == 55) {
					// Event byte 55 also clears the mileage and date limits before SK2 is reset;
					// the limits go through apply, the key through commit.
					editor = prefs.edit();
					editor.putString("mileageLimit", "");
					editor.putString("dateLimit", "");
					editor.apply();
					resetKey("SK2");

				}

				break;

			case CMD_AUTH_SK:
				Logger.log(Log.VERBOSE, TAG, "processCommand() CMD_AUTH_SK");

				// Precondition: at least 8 characters; the first 8 hex digits are t2 and the rest
				// is IDseKoR, which can only match when it is exactly 8 hex digits.
				String skAuthenticationData = intent.getStringExtra("skAuthenticationData");
				String t2 = skAuthenticationData.substring(0,8);
				String IDseKoR = skAuthenticationData.substring(8);				

				// Try SK1
				String response = authenticateSk("SK1", t2, IDseKoR);

				// Try SK2
				if (response.equals("00000000")) {
					Logger.log(Log.VERBOSE, TAG, "authSK() SK1 failed, try SK2");
					response = authenticateSk("SK2", t2, IDseKoR);
				}

				// Write T2 to result
				if (!response.equals("00000000")){
					// SK1 is tried first and SK2 only if SK1 gives the failure value; if both
					// fail, the ErrorApduException leads to RETURNCODE_APDU_FAILURE.
					result.putByteArray("t2", HexStringConverter.hexStringToByteArray(response));
				} else throw new ErrorApduException("Auth SK failed");

				break;

			case CMD_PUT_TEMPORARY_KEY:
				Logger.log(Log.VERBOSE, TAG, "processCommand() CMD_PUT_TEMPORARY_KEY");
				String temporaryKey = intent.getStringExtra("temporaryKey");

				// The optional limits are written before the key is verified, so they stay stored
				// even when verifyAndStoreKey rejects the key.
				SharedPreferences.Editor limitsEditor = prefs.edit();
				if (intent.hasExtra("mileagelimitKey")) limitsEditor.putString("mileageLimit", intent.getStringExtra("mileagelimitKey"));
				if (intent.hasExtra("dateLimitKey")) limitsEditor.putString("dateLimit", intent.getStringExtra("dateLimitKey"));
				limitsEditor.apply();

				// Store SK2
				if (!verifyAndStoreKey("SK2", temporaryKey)) throw new ErrorApduException("Bad TK");

				break;

			case CMD_PROVISION_SERVER_KEY:
				Logger.log(Log.VERBOSE, TAG, "processCommand() CMD_PROVISION_SERVER_KEY");
				String serverPublicKey = intent.getStringExtra("serverPublicKey");
				// Expects at least 256 hex digits: the first 256 are a 128-byte modulus and the
				// rest is the exponent, for example 010001 as 6 more digits.
				String serverPublicKeyModulus = serverPublicKey.substring(0, 256);
				String serverPublicKeyExponent = serverPublicKey.substring(256);
				SharedPreferences.Editor serverEditor = prefs.edit();
				serverEditor.putString("ServerPublicKeyExponent",serverPublicKeyExponent);
				serverEditor.putString("ServerPublicKeyModulus",serverPublicKeyModulus);
				// commit writes synchronously; until this command has run, verifyAndStoreKey finds
				// no server key and rejects every key.
				serverEditor.commit();
				break;

			case CMD_GET_RANDOM:
				Logger.log(Log.VERBOSE, TAG, "processCommand() CMD_GET_RANDOM, no need anymore for random with RSA keys");
				break;			

			case CMD_WRITE_PROFILE:
				byte[] userProfile = intent.getByteArrayExtra("userProfile");

				SharedPreferences.Editor e = prefs.edit();

				// Stored as hex under "Profile"; nothing in this class reads it back.
				String strUserProfile = HexStringConverter.byteArrayToHexString(userProfile);
				Logger.log(Log.VERBOSE, TAG, "processCommand() CMD_WRITE_PROFILE: "+strUserProfile);
				e.putString("Profile", strUserProfile);
				e.apply();

				break;	

			case CMD_VERIFY_PIN:
			case CMD_UPDATE_PIN:
			case CMD_WRITE_CAR_KEY:
			case CMD_MANAGE_PIN:
			case CMD_READ_EB_AND_SYNTHESIS_2:
				// These codes are accepted without any action and still report success.
				break;

			case CMD_READ_UUID:
				Logger.log(Log.VERBOSE, TAG, "processCommand() CMD_READ_UUID");

				byte[] uuid = HexStringConverter.hexStringToByteArray(prefs.getString("UUID","00000000000000000000000000000000"));
				result.putByteArray("uuid", uuid);
				// Adds the own public key only when the key store entry exists; see
				// getUserPublicKey for the byte layout.
				byte [] mypubKey = getUserPublicKey();
				if (mypubKey != null) result.putByteArray("mypublicKey", mypubKey);
				break;

			// Car only CMDs
			case CMD_WRITE_CAR_KEY_FIRST:
				Logger.log(Log.VERBOSE, TAG, "processCommand() CMD_WRITE_CAR_KEY_FIRST");
				// Same format and check as the temporary key, but stored as SK1.
				String carKeySK1 = intent.getStringExtra("keycar");

				// Store SK1
				if (!verifyAndStoreKey("SK1", carKeySK1)) throw new ErrorApduException("Bad TK");
				break;
			case CMD_WRITE_CAR_KEY_SECOND:
				Logger.log(Log.VERBOSE, TAG, "processCommand() CMD_WRITE_CAR_KEY_SECOND");
				String carKeySK2 = intent.getStringExtra("keycar");

				// Store SK2
				if (!verifyAndStoreKey("SK2", carKeySK2)) throw new ErrorApduException("Bad TK");
				break;
			default:
				Logger.log(Log.WARN, TAG, "processCommand() RETURNCODE_CMD_NOT_FOUND");
				// Unknown codes report RETURNCODE_CMD_NOT_FOUND and return early so the success
				// callback is not called as well.
				callback.onSecureElementError(RETURNCODE_CMD_NOT_FOUND, result);
				return;
			}
		} catch (ErrorApduException e) {
			Logger.log(Log.ERROR, TAG, "processCommand() RETURNCODE_APDU_FAILURE");
			// Every rejected key and failed authentication ends here; result may already hold data
			// such as the public key added on a padding failure.
			callback.onSecureElementError(RETURNCODE_APDU_FAILURE, result);
			return;
		}

		Logger.log(Log.INFO, TAG, "processCommand() Leaving Thread for Cardlet Access with success");
		callback.onSecureElementSuccess(result);
	}

	/**
	 * Verify the server signature over the key decrypted with the own private key,
	 * then store the encrypted key.
	 * @param keyAlias SK1 or SK2
	 * @param key encrypted key followed by the server signature, in hex string
	 * @return true if the key was stored
	 */
	private boolean verifyAndStoreKey(String keyAlias, String key) {
		String tailSK;
		SharedPreferences.Editor prefsWriter;
		String hexKey;
		byte[] byteKey;

		// Needs at least 512 hex digits, 256 of them the signature: for example 768 digits split
		// into 512 digits of encrypted key (one 256-byte block for the 2048-bit own key) and 256
		// signature digits.
		if (key.length()<512) {
			Logger.log(Log.WARN, TAG, "writeSK() Wrong encrypted key length");
			return false;
		}
		prefsWriter = prefs.edit();

		// the signature has the 256 hex digits of the server key's modulus (command 20)
		hexKey = key.substring(0,key.length()-256);
		byteKey = HexStringConverter.hexStringToByteArray(hexKey);
		tailSK = key.substring(key.length()-256);

		KeyFactory keyFactory;
		try {
			// get Server's public key
			BigInteger modulus = new BigInteger(prefs.getString("ServerPublicKeyModulus", ""),16);
			BigInteger publicExponent = new BigInteger(prefs.getString("ServerPublicKeyExponent", ""),16);
			RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
			keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(rsaPublicKeySpec);

			// Get SeKoR's private key
			PrivateKey privateKey = getPrivateKey("SeKoRKeyPair");

			// The signature covers the plaintext key, so it is checked after RSA decryption with
			// the own private key; decryption failures are caught below.
			if (!verifySignature(publicKey, decryptData(privateKey, byteKey), tailSK)) {
				Logger.log(Log.ERROR, TAG, "writeSK() Cannot verify integrity of distant server");
				return false;
			}
			// The key is kept in its encrypted hex form, so authenticateSk has to decrypt it on
			// every use.
			prefsWriter.putString(keyAlias, hexKey);
			prefsWriter.commit();
			return true;
		} catch (NoSuchAlgorithmException e) {
			Logger.log(Log.ERROR, TAG, "writeSK() NoSuchAlgorithmException: " + e.getLocalizedMessage());
		} catch (InvalidKeySpecException e) {
			Logger.log(Log.ERROR, TAG, "writeSK() InvalidKeySpecException: " + e.getLocalizedMessage());
		} catch (IllegalBlockSizeException e) {
			Logger.log(Log.ERROR, TAG, "writeSK() IllegalBlockSizeException: " + e.getLocalizedMessage());
		} catch (BadPaddingException e) {
			Logger.log(Log.ERROR, TAG, "writeSK() BadPaddingException: " + e.getLocalizedMessage());
			// On a padding failure the own public key goes into result, which processCommand then
			// passes to the error callback.
			byte[] mypubKey = getUserPublicKey();
			if (mypubKey != null) result.putByteArray("mypublicKey", mypubKey);
		} catch (NoSuchPaddingException e) {
			Logger.log(Log.ERROR, TAG, "writeSK() NoSuchPaddingException: " + e.getLocalizedMessage());
		} catch (InvalidKeyException e) {
			Logger.log(Log.ERROR, TAG, "writeSK() InvalidKeyException: " + e.getLocalizedMessage());
		} catch (NumberFormatException e) {
			Logger.log(Log.ERROR, TAG, "writeSK() No server public key: " + e.getLocalizedMessage());
		}

		return false;
	}

	/**
	 * Writes 32 hex zeros, the value authenticateSk treats as no key, so this slot stops
	 * authenticating until a new key is stored.
	 */
	private void resetKey(String keyAlias){
		SharedPreferences.Editor prefsWriter = prefs.edit();

		prefsWriter.putString(keyAlias, "00000000000000000000000000000000");
		prefsWriter.commit();
	}

	/**
	 * Authenticate secret key.
	 * 
	 * @param  keyAlias SK1 or SK2
	 * @param  t2 value used to construct T3
	 * @param  IDseKoR expected last 4 bytes of the encrypted T3, in hex string
	 * @return first 4 bytes of the encrypted T3 in hex string format, or "00000000" on failure
	 */
	private String authenticateSk(String keyAlias, String t2, String IDseKoR) {
		byte[] byteData, byteDecryptedData;
		String data, decryptedData, responseValue = "00000000";

		// A missing alias defaults to the same zeros, so unset and reset keys both return the
		// failure value without any cryptography.
		data = prefs.getString(keyAlias,"00000000000000000000000000000000");
		byteData = HexStringConverter.hexStringToByteArray(data);
		// test if key is not null
		if (!data.equals("00000000000000000000000000000000")) {
			// With t2 of 8 hex digits, T3 is 32 hex digits, exactly one 16-byte AES block as the
			// unpadded cipher needs; for example t2 = 01020304 gives
			// 101010ff01020304101010ff01020304.
			try {

				// construct T3
				String t3 = "101010ff" + t2 + "101010ff" + t2;

				// Decrypt SK with SeKoR private key
				PrivateKey  privateKey = getPrivateKey("SeKoRKeyPair");
				// The decrypted SK must be 16, 24 or 32 bytes to serve as an AES key; otherwise
				// cipher.init throws InvalidKeyException and the failure value is returned.
				byteDecryptedData = decryptData(privateKey, byteData);					

				// Create key spec for SeKoR secret key
				SecretKeySpec keySpec = new SecretKeySpec(byteDecryptedData, "AES");

				// Perform aes-ecb-nopadding operation
				cipher.init(Cipher.ENCRYPT_MODE, keySpec);
				// The 32-digit ciphertext splits into 4-byte parts: digits 24 to 32 are compared
				// with IDseKoR, and digits 0 to 8 become the reply.
				decryptedData = HexStringConverter.byteArrayToHexString(cipher.doFinal(HexStringConverter.hexStringToByteArray(t3)));

				// test if last 4 bytes of data are IDseKoR
				if (decryptedData.substring(24,32).equals(IDseKoR)) {
					// Send 1st 4 bytes of data
					responseValue = decryptedData.substring(0,8);	
				} else {
					responseValue = "00000000";
				}
			} catch (InvalidKeyException e) {
				Logger.log(Log.ERROR, TAG, "authSKuni() Invalid key");
				responseValue = "00000000";
			} catch (BadPaddingException e) {
				Logger.log(Log.ERROR, TAG, "authSKuni() Bad Padding");
				responseValue = "00000000";
			} catch (IllegalBlockSizeException e) {
				Logger.log(Log.ERROR, TAG, "authSKuni() Illegal Block Size");
				responseValue = "00000000";
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
				responseValue = "00000000";
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
				responseValue = "00000000";
			} 
		}

		return responseValue;
	}

	/**
	 * Builds the raw big-endian modulus followed by the exponent, or returns null without a key
	 * store entry. BigInteger.toByteArray adds a leading zero when the top bit is set, so a
	 * 2048-bit modulus gives 257 bytes and the first one is skipped to keep 256; with exponent
	 * 65537 (3 bytes) the result is 259 bytes.
	 */
	private static byte[] getUserPublicKey() {
		RSAPublicKey userKey = (RSAPublicKey) getPublicKey("SeKoRKeyPair");
		byte[] mypublicKey = null;
		if (userKey !=null) {
			byte[] modulus = userKey.getModulus().toByteArray();
			int length = (userKey.getModulus().bitLength() + 7) / 8;
			// the bytes of modulus (256 for a 2048-bit key) followed by the public exponent
			mypublicKey = new byte[userKey.getPublicExponent().toByteArray().length + length];
			if (modulus[0] == 0x00) System.arraycopy(modulus, 1, mypublicKey, 0, length);
			else System.arraycopy(modulus, 0, mypublicKey, 0, length);
			System.arraycopy(userKey.getPublicExponent().toByteArray(), 0, mypublicKey, length, userKey.getPublicExponent().toByteArray().length);
			Logger.log(Log.ERROR, TAG, "User Key modulus: "+HexStringConverter.byteArrayToHexString(userKey.getModulus().toByteArray()));
			Logger.log(Log.ERROR, TAG, "User Key pub exponent: "+HexStringConverter.byteArrayToHexString(userKey.getPublicExponent().toByteArray()));
			Logger.log(Log.ERROR, TAG, "Data sent: "+HexStringConverter.byteArrayToHexString(mypublicKey));
		}
		return mypublicKey;
	}
}
