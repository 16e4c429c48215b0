/*
 * Emulates a contactless card through Android host card emulation, answering each command APDU
 * from the reader with data followed by a status word. processCommandApdu dispatches on the
 * instruction byte at index 1 and reads or writes values kept in the private "HCECardlet"
 * SharedPreferences. Stored session keys are RSA-encrypted: loadPrivateKey fetches the private key
 * from the AndroidKeyStore, decrypt recovers each AES key, and authenticate checks the reader's
 * 4-byte MAC over its challenge. A successful authentication sets a flag that persists across
 * commands until onDeactivated clears it, and that flag gates synthesis writes and profile reads.
 * Failures travel as CardletException, whose status word becomes the whole response.
 */
package com.solraria.ContiSIMService.hce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.ContiSIMService.secureelement.SecureElementKeys;
import com.solraria.car.control.tools.HexStringConverter;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("NewApi")
public class SeKoRHostApduService extends HostApduService implements SecureElementKeys {

	private static final String TAG = SeKoRHostApduService.class.getSimpleName();

	/**
	 * Fixed 14-byte identifier returned, followed by SW_OK, in answer to the select instruction.
	 */
	private static final byte[] selectPrefix = new byte[] { 0x61, 0x65, 0x73, 0x47, 0x65, 0x6E, 0x65, 0x72, 0x69, 0x63, 0x76, 0x35, 0x2E, 0x33 }; // aesGenericv5.3

	private static final byte[] SW_WRONG_LENGTH = new byte[] { 0x67, 0x00 };

	/**
	 * Both the largest accepted synthesis payload and the fixed size of the stored synthesis,
	 * which is padded with zeros up to this length.
	 */
	private static final int SYNTHESIS_LENGTH = 48;
	
	/**
	 * Replaced by a fresh AES instance on each authenticate call, so no state carries over between
	 * authentications.
	 */
	private Cipher cipher;
	/**
	 * Reassigned at the start of every non-rejected command; resetKey relies on it already being
	 * set.
	 */
	private SharedPreferences prefs;
	
	/**
	 * Cleared only by onDeactivated, so a successful authentication covers every later command in
	 * the same session.
	 */
	private boolean authenticated = false;

	@Override
	public byte[] processCommandApdu(byte[] apduCommand, Bundle extras) {

		byte[] apduResponse = null;

		// The instruction byte sits at index 1, so anything shorter is rejected before the switch
		// reads it.
		if (apduCommand == null || apduCommand.length < 2) {
			Logger.log(Log.ERROR, TAG, "processCommandApdu() Command too short");
			apduResponse = new byte[SW_WRONG_LENGTH.length];
			System.arraycopy(SW_WRONG_LENGTH, 0, apduResponse, 0, SW_WRONG_LENGTH.length);
			return apduResponse;
		}

		prefs = getSharedPreferences("HCECardlet", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		Logger.log(Log.VERBOSE, TAG, "processCommandApdu() Command: " + HexStringConverter.byteArrayToHexString(apduCommand) + ", INS="	+ String.format("%02X", apduCommand[1]));

		try {
			// Java bytes are signed, so an instruction at 0x80 or above appears negative here; for
			// example, -92 is 0xA4. The log line above prints the instruction in hex for matching
			// against these decimal cases.
			switch (apduCommand[1]) {

			case -92:
				// Command to select card
				Logger.log(Log.DEBUG, TAG, "processCommandApdu() INS_SELECT_APDU");

				apduResponse = new byte[selectPrefix.length + SW_OK.length];
				System.arraycopy(selectPrefix, 0, apduResponse, 0, selectPrefix.length);
				System.arraycopy(SW_OK, 0, apduResponse, selectPrefix.length, SW_OK.length);

				Logger.log(Log.INFO, TAG, "processCommandApdu() Send back to car : " + HexStringConverter.byteArrayToHexString(apduResponse));
				break;

			case 68:
				Logger.log(Log.DEBUG, TAG, "processCommandApdu() INS_PRESENT_SendMessage");

				// Notifies other components in the app that the reader sent this instruction,
				// passing the AID constant from SecureElementKeys as an extra.
				Intent i = new Intent("com.solraria.car.control.sekor.AID_SELECTED");
				i.setAction("com.solraria.car.control.sekor.AID_SELECTED");
				i.putExtra("com.android.nfc_extras.extra.AID", AID);
				sendBroadcast(i);

				apduResponse = new byte[SW_OK.length];
				System.arraycopy(SW_OK, 0, apduResponse, 0, SW_OK.length);

				Logger.log(Log.INFO, TAG, "processCommandApdu() Send back to car : "+ HexStringConverter.byteArrayToHexString(apduResponse));
				break;

			case 26:
				Logger.log(Log.DEBUG, TAG, "processCommandApdu() INS_AUTH_SK");
				
				// Each preference holds the hex of an RSA-encrypted AES key. The default string
				// returned for a missing entry is what the rest of this method and authenticate
				// treat as "no key learned".
				String sk1 = prefs.getString("SK1", "00000000000000000000000000000000");
				String sk2 = prefs.getString("SK2", "00000000000000000000000000000000");

				// When neither key is learned, the method answers SW_NOT_AUTHENTICATED without
				// touching the keystore.
				if (sk1.equals("00000000000000000000000000000000") && sk2.equals("00000000000000000000000000000000")) {
					//No learned keys
					apduResponse = new byte[SW_NOT_AUTHENTICATED.length];
					System.arraycopy(SW_NOT_AUTHENTICATED, 0, apduResponse, 0, SW_NOT_AUTHENTICATED.length);
					
					Logger.log(Log.WARN, TAG, "processCommandApdu() Send back to car : " + HexStringConverter.byteArrayToHexString(apduResponse));
					
					break;
				}
				
				// Only a learned key is decrypted and re-encoded as hex. An unlearned one keeps
				// the default string, so authenticate can still tell which key is present.
				if (!sk1.equals("00000000000000000000000000000000"))
					sk1 = HexStringConverter.byteArrayToHexString(decrypt(loadPrivateKey("SeKoRKeyPair"), HexStringConverter.hexStringToByteArray(sk1)));
				if (!sk2.equals("00000000000000000000000000000000"))
					sk2 = HexStringConverter.byteArrayToHexString(decrypt(loadPrivateKey("SeKoRKeyPair"), HexStringConverter.hexStringToByteArray(sk2)));

				byte[] rndPacket = authenticate(apduCommand, sk1, sk2);
				// Reached only when authenticate returns. A failure throws before this line, so
				// the flag keeps whatever value it had before.
				authenticated = true;

				apduResponse = new byte[rndPacket.length + SW_OK.length];
				System.arraycopy(rndPacket, 0, apduResponse, 0, rndPacket.length);
				System.arraycopy(SW_OK, 0, apduResponse, rndPacket.length, SW_OK.length);

				Logger.log(Log.INFO, TAG, "processCommandApdu() Send back to car : "+ HexStringConverter.byteArrayToHexString(apduResponse));
				break;

			case 116:
				Logger.log(Log.DEBUG, TAG, "processCommandApdu() INS_READ_UUID");

				// An unset UUID comes back as all-zero bytes rather than an error.
				byte[] uuid = HexStringConverter.hexStringToByteArray(prefs.getString("UUID", "00000000000000000000000000000000"));

				apduResponse = new byte[uuid.length + SW_OK.length];
				System.arraycopy(uuid, 0, apduResponse, 0, uuid.length);
				System.arraycopy(SW_OK, 0, apduResponse, uuid.length, SW_OK.length);

				Logger.log(Log.INFO, TAG, "processCommandApdu() Send back to car : "+ HexStringConverter.byteArrayToHexString(apduResponse));
				break;

			case 24:
				Logger.log(Log.DEBUG, TAG, "processCommandApdu() INS_WRITE_EVENT_BYTE");

				if (apduCommand.length < 6) {
					throw new CardletException("Wrong length", SW_WRONG_LENGTH);
				}
				
				// Only the first data byte after the 5-byte header is used; any further bytes are
				// ignored.
				byte lockValue = apduCommand[5];

				// Byte.toString stores the signed value in decimal; for example, 0x34 is stored as
				// "52". The read instruction parses it back with Byte.valueOf.
				editor.putString("EventByte", Byte.toString(lockValue));
				editor.apply();
				
				// These two event values erase the matching learned key, so later authentication
				// skips it or fails with SW_NOT_AUTHENTICATED.
				if (lockValue == 0x34) { 
					resetKey("SK1");
				} else if (lockValue == 0x37) {
					resetKey("SK2");
				}
				
				apduResponse = new byte[SW_OK.length];
				System.arraycopy(SW_OK, 0, apduResponse, 0, SW_OK.length);

				Logger.log(Log.INFO, TAG, "processCommandApdu() Send back to car : "+ HexStringConverter.byteArrayToHexString(apduResponse));
				break;

			case 58:
				Logger.log(Log.DEBUG, TAG, "processCommandApdu() INS_READ_EVENT_BYTE");

				String eventByte = prefs.getString("EventByte", "00");

				apduResponse = new byte[SW_OK.length + 1];
				// The default "00" parses to 0, so an unset event byte is read back as 0x00.
				apduResponse[0] = Byte.valueOf(eventByte);
				System.arraycopy(SW_OK, 0, apduResponse, 1, SW_OK.length);

				Logger.log(Log.INFO, TAG, "processCommandApdu() Send back to car : "	+ HexStringConverter.byteArrayToHexString(apduResponse));
				break;

			case 90:
				Logger.log(Log.DEBUG, TAG, "processCommandApdu() INS_WRITE_SYNTHESIS");

				if (!authenticated) {
					throw new CardletException("Not authenticated", SW_NOT_AUTHENTICATED);
				}

				// Everything after the 5-byte header counts as payload. For example, a 20-byte
				// APDU gives a 15-byte payload, stored as those 15 bytes followed by 33 zeros, or
				// 96 hex digits.
				if (apduCommand.length < 5 || apduCommand.length - 5 > SYNTHESIS_LENGTH) {
					throw new CardletException("Wrong length", SW_WRONG_LENGTH);
				}

				byte[] tmpSynth = new byte[SYNTHESIS_LENGTH];
				Arrays.fill(tmpSynth, (byte) 0x00);
				System.arraycopy(apduCommand, 5, tmpSynth, 0, apduCommand.length - 5);

				editor.putString("Synthesis", HexStringConverter.byteArrayToHexString(tmpSynth));
				editor.apply();
				
				apduResponse = new byte[SW_OK.length];
				System.arraycopy(SW_OK, 0, apduResponse, 0, SW_OK.length);

				Logger.log(Log.INFO, TAG, "processCommandApdu() Send back to car : "+ HexStringConverter.byteArrayToHexString(apduResponse));
				break;

			case 64:
				Logger.log(Log.DEBUG, TAG, "processCommandApdu() INS_READ_PROFILE");

				if (!authenticated) {
					throw new CardletException("Not authenticated", SW_NOT_AUTHENTICATED);
				}

				// When no profile has been stored, a zero-filled default is returned.
				byte[] profile = HexStringConverter.hexStringToByteArray(prefs.getString("Profile", "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000"));
				apduResponse = new byte[profile.length + SW_OK.length];
				System.arraycopy(profile, 0, apduResponse, 0, profile.length);
				System.arraycopy(SW_OK, 0, apduResponse, profile.length, SW_OK.length);

				Logger.log(Log.INFO, TAG, "processCommandApdu() Send back to car : "	+ HexStringConverter.byteArrayToHexString(apduResponse));
				break;

			// From here down to the default case, each instruction is recognised only for logging
			// and then answered with SW_INS_NOT_SUPPORTED.
			case 74:
				Logger.log(Log.DEBUG, TAG, "processCommandApdu() INS_WRITE_PROFILE");

				throw new CardletException("Instruction not supported", SW_INS_NOT_SUPPORTED);
				
			case 80:
				Logger.log(Log.DEBUG, TAG, "processCommandApdu() INS_READ1_SYNTHESIS");
				
				throw new CardletException("Instruction not supported", SW_INS_NOT_SUPPORTED);
				
			case 82:
				Logger.log(Log.DEBUG, TAG, "processCommandApdu() INS_READ2_SYNTHESIS");
					
				throw new CardletException("Instruction not supported", SW_INS_NOT_SUPPORTED);

			case 92:
				Logger.log(Log.DEBUG, TAG, "processCommandApdu() INS_WRITE_DATA");

				throw new CardletException("Instruction not supported", SW_INS_NOT_SUPPORTED);

			case 86:
				Logger.log(Log.DEBUG, TAG, "processCommandApdu() INS_READ_DATA");

				throw new CardletException("Instruction not supported", SW_INS_NOT_SUPPORTED);

			case 114:
				Logger.log(Log.DEBUG, TAG, "processCommandApdu() INS_WRITE_BUFFER");
				
				throw new CardletException("Instruction not supported", SW_INS_NOT_SUPPORTED);
				
			case 118:
				Logger.log(Log.DEBUG, TAG, "processCommandApdu() INS_READ_BUFFER");
				
				throw new CardletException("Instruction not supported", SW_INS_NOT_SUPPORTED);
					
			default:
				Logger.log(Log.WARN, TAG, "processCommandApdu() Instruction not supported");

				throw new CardletException("Instruction not supported", SW_INS_NOT_SUPPORTED);
			}

		} catch (CardletException e) {
			// Each CardletException thrown above or in the helpers carries a status word, and that
			// status word alone becomes the response.
			Logger.log(Log.ERROR, TAG, "processCommandApdu() CardletException: " + e.getLocalizedMessage());

			apduResponse = new byte[e.getReturnCode().length];
			System.arraycopy(e.getReturnCode(), 0, apduResponse, 0, e.getReturnCode().length);

			Logger.log(Log.INFO, TAG, "processCommandApdu() Send back to car : "+ HexStringConverter.byteArrayToHexString(apduResponse));
		}

		return apduResponse;
	}

	@Override
	public void onDeactivated(int reason) {
		// HostApduService defines DEACTIVATION_DESELECTED as 1, so every other reason is logged as
		// link loss. Both reasons end the authenticated session.
		Logger.log(Log.VERBOSE, TAG, "onDeactivated() Reason: " + (reason == 1 ? "DEACTIVATION_DESELECTED" : "DEACTIVATION_LINK_LOSS"));
		authenticated = false;
	}

	/**
	 * Verifies the reader's challenge with the first learned key and returns 4 bytes of proof.
	 * Every failure is raised as CardletException with the status word to send.
	 */
	private byte[] authenticate(byte[] apduCmd, String sk1, String sk2) throws CardletException {

		SecretKeySpec key;
		byte[] rnd = new byte[4];
		byte[] mac = new byte[4];

		// The 5 header bytes, a 4-byte random value at offset 5 and a 4-byte MAC at offset 9 add
		// up to the 13-byte minimum.
		if (apduCmd.length < 13) {
			throw new CardletException("Wrong length", SW_WRONG_LENGTH);
		}

		System.arraycopy(apduCmd, 5, rnd, 0, 4);
		System.arraycopy(apduCmd, 9, mac, 0, 4);

		String strrnd = HexStringConverter.byteArrayToHexString(rnd);
		String strmac = HexStringConverter.byteArrayToHexString(mac);

		try {
			if (!sk1.equals("00000000000000000000000000000000")) {
				// The random value is doubled into one 16-byte AES block. For example, rnd
				// 01020304 gives "101010ff01020304101010ff01020304", which is exactly one block,
				// so NoPadding accepts it.
				String data = "101010ff" + strrnd + "101010ff" + strrnd;

				key = new SecretKeySpec(HexStringConverter.hexStringToByteArray(sk1), "AES");

				cipher = Cipher.getInstance("AES/ECB/NoPadding");
				cipher.init(Cipher.ENCRYPT_MODE, key);

				String resp = HexStringConverter.byteArrayToHexString(cipher.doFinal(HexStringConverter.hexStringToByteArray(data)));

				// Hex characters 24–31 are ciphertext bytes 12–15. Both strings come from the same
				// converter, so their letter case matches.
				if (!resp.substring(24, 32).equals(strmac))
					throw new CardletException("Authent with SK1 failed", SW_AUTH_FAILED); //return SW_AUTH_FAILED - indicates that authentication failed

				return HexStringConverter.hexStringToByteArray(resp.substring(0, 8)); //return first 4 bytes of the encrypted block
			} else {
				// SK2 is tried only when SK1 is unlearned. A mismatch with SK1 throws rather than
				// falling back to SK2.
				if (!sk2.equals("00000000000000000000000000000000")) {
					String data = "101010ff" + strrnd + "101010ff" + strrnd;

					key = new SecretKeySpec(HexStringConverter.hexStringToByteArray(sk2), "AES");

					cipher = Cipher.getInstance("AES/ECB/NoPadding");
					cipher.init(Cipher.ENCRYPT_MODE, key);

					String resp = HexStringConverter.byteArrayToHexString(cipher.doFinal(HexStringConverter.hexStringToByteArray(data)));

					if (!resp.substring(24, 32).equals(strmac))
						throw new CardletException("Authent with SK2 failed", SW_AUTH_FAILED);

					return HexStringConverter.hexStringToByteArray(resp.substring(0, 8));
				} else
					throw new CardletException("No key learned", SW_NOT_AUTHENTICATED);
			}
		} catch (InvalidKeyException e) {
			Logger.log(Log.ERROR, TAG, "authentSecretKey() Invalid key");
			throw new CardletException("Authent failed", SW_AUTH_FAILED);
		} catch (BadPaddingException e) {
			Logger.log(Log.ERROR, TAG, "authentSecretKey() Bad Padding");
			throw new CardletException("Bad Padding", SW_AUTH_FAILED);
		} catch (IllegalBlockSizeException e) {
			Logger.log(Log.ERROR, TAG, "authentSecretKey() Illegal Block Size");
			throw new CardletException("Illegal Block Size", SW_AUTH_FAILED);
		} catch (NoSuchAlgorithmException e) {
			Logger.log(Log.ERROR, TAG, "authentSecretKey() No such algorithm");
			throw new CardletException("No such algorithm", SW_AUTH_FAILED);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			throw new CardletException("No such padding", SW_AUTH_FAILED);
		}
	}

	/**
	 * Writes the "no key learned" string over the key. commit writes synchronously, so the key is
	 * already gone when the next command reads it.
	 */
	private void resetKey(String sk) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(sk, "00000000000000000000000000000000");
		editor.commit();
	}
	
	/**
	 * Decrypts a stored key blob with RSA/PKCS#1 padding. Any crypto failure becomes
	 * SW_NOT_AUTHENTICATED, which processCommandApdu returns to the reader.
	 */
	private static byte[] decrypt(PrivateKey key, byte[] data) throws CardletException {
		Logger.log(Log.INFO, TAG, "decryptData() Decrypt data " + HexStringConverter.byteArrayToHexString(data));

		Cipher cipher;
		byte[] decrypted = null;

		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

			cipher.init(Cipher.DECRYPT_MODE, key);

			decrypted = cipher.doFinal(data);

			Logger.log(Log.INFO, TAG,
					"decryptData() Decrypted data: "
							+ decrypted.length + " bytes");

		} catch (InvalidKeyException e) {
			throw new CardletException(e.getLocalizedMessage(), SW_NOT_AUTHENTICATED);
		} catch (NoSuchAlgorithmException e) {
			throw new CardletException(e.getLocalizedMessage(), SW_NOT_AUTHENTICATED);
		} catch (NoSuchPaddingException e) {
			throw new CardletException(e.getLocalizedMessage(), SW_NOT_AUTHENTICATED);
		} catch (BadPaddingException e) {
			throw new CardletException(e.getLocalizedMessage(), SW_NOT_AUTHENTICATED);
		} catch (IllegalBlockSizeException e) {
			throw new CardletException(e.getLocalizedMessage(), SW_NOT_AUTHENTICATED);
		}

		return decrypted;
	}

	/**
	 * Returns null when the alias has no private-key entry and throws CardletException with
	 * SW_NOT_AUTHENTICATED when the keystore itself fails.
	 */
	private static PrivateKey loadPrivateKey(String alias) throws CardletException {

		PrivateKey privateKey = null;

		KeyStore keyStore;

		try {
			keyStore = KeyStore.getInstance("AndroidKeyStore");
			// The AndroidKeyStore must be loaded, with no input stream, before entries can be
			// read.
			keyStore.load(null);

			KeyStore.Entry entry = keyStore.getEntry(alias, null);
			// A missing alias yields a null entry, which also fails this check and leads to a null
			// return.
			if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
				Logger.log(Log.WARN, TAG,
						"getPrivateKey() Not an instance of a PrivateKeyEntry");

				return privateKey;
			}

			privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();

		} catch (NoSuchAlgorithmException e) {
			Logger.log(Log.WARN, TAG,
					"getPrivateKey() Could not generate key "
							+ e.getLocalizedMessage());
			throw new CardletException(e.getLocalizedMessage(), SW_NOT_AUTHENTICATED);
		} catch (KeyStoreException e) {
			Logger.log(Log.WARN, TAG,
					"getPrivateKey() Could not generate key "
							+ e.getLocalizedMessage());
			throw new CardletException(e.getLocalizedMessage(), SW_NOT_AUTHENTICATED);
		} catch (CertificateException e) {
			Logger.log(Log.WARN, TAG,
					"getPrivateKey() Could not generate key "
							+ e.getLocalizedMessage());
			throw new CardletException(e.getLocalizedMessage(), SW_NOT_AUTHENTICATED);
		} catch (IOException e) {
			Logger.log(Log.WARN, TAG,
					"getPrivateKey() Could not generate key "
							+ e.getLocalizedMessage());
			throw new CardletException(e.getLocalizedMessage(), SW_NOT_AUTHENTICATED);
		} catch (UnrecoverableEntryException e) {
			Logger.log(Log.WARN, TAG,
					"getPrivateKey() Could not generate key "
							+ e.getLocalizedMessage());
			throw new CardletException(e.getLocalizedMessage(), SW_NOT_AUTHENTICATED);
		}

		return privateKey;
	}
}
