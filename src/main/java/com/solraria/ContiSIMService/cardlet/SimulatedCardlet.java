package com.solraria.ContiSIMService.cardlet;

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

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Simulates the cardlet by keeping its state in SharedPreferences.
 */
public class SimulatedCardlet extends CardletBase implements SekorSIMConsts {
    private static final String TAG = SimulatedCardlet.class.getSimpleName();

    /** Key bytes; not referenced in this class. */
    private static final byte[] SECRET_BYTES = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * One Bundle per instance: keys put by one execute() call are still present in later calls.
     */
    private Bundle results = new Bundle();

    private Intent intent;

    private SharedPreferences prefs;

    private Random random;

    private Cipher cipher;

    public SimulatedCardlet(Context context, Intent intentParam, SecureElementCallback callback) {
        super(context, callback);

        intent = intentParam;

        // Fake the communication with a secure element, i.e. eSE or SIM card by using prefs
        prefs = context.getSharedPreferences("SimulatedCardlet", Context.MODE_PRIVATE);

        // Initialize AES cipher and a random number generator
        random = new Random();
        try {
            // NoPadding matches storeSessionKey, which decrypts exactly one 16-byte block (32 hex
            // digits).
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        // Check if UUID exists and create it if needed
        String uuid = prefs.getString("UUID", "0");
        // "0" is the missing-key default. A stored UUID is never replaced, so it stays the same
        // for later instances.
        if (uuid.equals("0")) {
            // Create UUID
            uuid = UUID.randomUUID().toString();
            // Dropping the four dashes leaves 32 hex digits, which CMD_READ_UUID turns into 16
            // bytes.
            uuid = uuid.replaceAll("-", "");

            // Store UUID in prefs
            SharedPreferences.Editor edPrefs = prefs.edit();
            edPrefs.putString("UUID", uuid);
            // commit() writes synchronously, so the UUID is stored before the constructor returns.
            edPrefs.commit();
        }
    }

    /**
     * Processes the command passed in the intent and reports the result via the callback.
     */
    @Override
    public final void execute() {
        Logger.log(Log.DEBUG, TAG, "start() Start Thread for Cardlet Access");
        boolean intentSuccessful;
        int command;
        try {
            // A missing extra reads as 0.
            command = intent.getIntExtra("command", 0);

            // The command is echoed into results so both success and error callbacks show which
            // command they answer.
            results.putInt("command", command);
            switch (command) {
                // CMD_WRITE_EB: event byte 0x34 resets SK1 to the test key
                case CMD_WRITE_EB: {
                    Logger.log(Log.DEBUG, TAG, "onHandleIntent() CMD_WRITE_EB");
                    int eventByte = intent.getByteExtra("eventByte", (byte) 0);
                    // Only 0x34 resets SK1. Any other event byte still succeeds but changes
                    // nothing.
                    if(eventByte == 0x34) {
                        // Set test keyset
                        SharedPreferences.Editor edPrefs = prefs.edit();
                        edPrefs.putString("SK1", "00000000000000000000000000000000");
                        edPrefs.commit();
                    }
                    intentSuccessful = true;
                    break;
                }

                // Commands accepted without any action in the simulation
                case CMD_AUTH_SK:
                case CMD_WRITE_PROFILE: {
                    intentSuccessful = true;
                    break;
                }

                // CMD_GET_RANDOM: nothing to do in the simulation
                case CMD_GET_RANDOM: {
                    Logger.log(Log.DEBUG, TAG, "onHandleIntent() CMD_GET_RANDOM");
                    intentSuccessful = true;
                    break;
                }

                // CMD_READ_UUID: reads the simulated UUID
                case CMD_READ_UUID: {
                    Logger.log(Log.DEBUG, TAG, "onHandleIntent() CMD_READ_UUID");

                    // Read simulated UUID from prefs
                    String uuid = prefs.getString("UUID", "00000000000000000000000000000000");
                    byte[] bytes = HexStringConverter.hexStringToByteArray(uuid);
                    results.putByteArray("uuid", bytes);

                    intentSuccessful = true;
                    break;
                }

                // CMD_WRITE_CAR_KEY_FIRST: nothing to store in the simulation
                case CMD_WRITE_CAR_KEY_FIRST: {
                    Logger.log(Log.DEBUG, TAG, "onHandleIntent() CMD_WRITE_CAR_KEY_FIRST");
                    intentSuccessful = true;
                    break;
                }

                // CMD_WRITE_CAR_KEY_SECOND: write the encrypted session key to the simulated cardlet
                case CMD_WRITE_CAR_KEY_SECOND: {
                    Logger.log(Log.DEBUG, TAG, "onHandleIntent() CMD_WRITE_CAR_KEY_SECOND");

                    String keycar = intent.getStringExtra("keycar");
                    // keycar is the 32-digit encrypted key followed by the auth TK.
                    // storeSessionKey needs that tail to be exactly 8 digits, so keycar must be 40
                    // characters.
                    intentSuccessful = storeSessionKey("SK2", keycar.substring(32), keycar.substring(0, 32));
                    if(!intentSuccessful) {
                        throw new ErrorApduException("Bad TK");
                    }
                    break;
                }

                default: {
                    Logger.log(Log.DEBUG, TAG, "onHandleIntent() RETURNCODE_CMD_NOT_FOUND");
                    // The error is reported here, and the false flag keeps the success callback
                    // below from also firing.
                    service.onSecureElementError(RETURNCODE_CMD_NOT_FOUND, results);
                    intentSuccessful = false;
                    break;
                }
            }
        } catch (ErrorApduException e) {
            Logger.log(Log.DEBUG, TAG, "onHandleIntent() RETURNCODE_APDU_FAILURE");
            service.onSecureElementError(RETURNCODE_APDU_FAILURE, results);
            intentSuccessful = false;
        }

        // Errors were already reported in the default branch or the catch, so success is reported
        // only when none was.
        if (intentSuccessful) {
            // return success via callback
            Logger.log(Log.INFO, TAG, "processCommand() Leaving Thread for Cardlet Access with success");
            service.onSecureElementSuccess(results);
        }

        Logger.log(Log.INFO, TAG, "start() Leaving thread for Cardlet Access");
    }

    /**
     * Decrypts encryptedTk (one AES block) with a key built from the stored t2TK and t3TK, and
     * stores the result under skName. Returns false on wrong lengths, when oneShotRandom is not
     * set, on a wrong authTk, or on a cipher failure.
     */
    private boolean storeSessionKey(String skName, String authTk, String encryptedTk) {
        // Check if input is valid
        if((authTk.length() != 8) || (encryptedTk.length() != 32) || !prefs.getBoolean("oneShotRandom", false)) {
            return false;
        }

        // Mark oneShotRandom invalid
        SharedPreferences.Editor edPrefs = prefs.edit();
        edPrefs.putBoolean("oneShotRandom", false);
        edPrefs.commit();

        // Check authorization TK
        if(!prefs.getString("t1TK", "00000000").equals(authTk)) {
            Logger.log(Log.WARN, TAG, "writeSK() Bad auth TK");
            return false;
        }

        // Build the key from t2TK, t3TK and t2TK again
        String secret = prefs.getString("t2TK", "00000000") + prefs.getString("t3TK", "0000000000000000")  + prefs.getString("t2TK", "00000000");
        byte[] secretKey = HexStringConverter.hexStringToByteArray(secret);

        // Decrypt TK to be stored
        byte[] bytes = HexStringConverter.hexStringToByteArray(encryptedTk);
        SecretKeySpec skeySpec = new SecretKeySpec(secretKey, "AES");
        try {
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            bytes = cipher.doFinal(bytes);

            // Store decrypted Key
            edPrefs = prefs.edit();
            // The 16 decrypted bytes are stored as 32 hex digits.
            edPrefs.putString(skName, HexStringConverter.byteArrayToHexString(bytes));
            edPrefs.commit();
        } catch (IllegalBlockSizeException e) {
            Logger.log(Log.ERROR, TAG, "writeSK() Illegal block size");
            return false;
        } catch (BadPaddingException e) {
            Logger.log(Log.ERROR, TAG, "writeSK() Bad padding");
            return false;
        } catch (InvalidKeyException e) {
            Logger.log(Log.ERROR, TAG, "writeSK() Invalid key");
            return false;
        }

        return true;
    }
}
