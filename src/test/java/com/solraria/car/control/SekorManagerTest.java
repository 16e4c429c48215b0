/*
 * Drives the SekorManager singleton as a calling app does, while WebServiceHost and SimServiceHost
 * act as the host that runs the services it starts. setUp reseeds the server, grants SIM access
 * and clears state that the singleton keeps between tests. results() gathers the manager's result
 * broadcasts for one method, in the order they were sent. One test follows a failed and then a
 * successful UUID read into three web requests. The other runs the key exchange on a phone that
 * reports NFC host card emulation.
 */
package com.solraria.car.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solraria.ContiSIMService.SimServiceHost;
import com.solraria.car.control.data.sql.CarControlUris;
import com.solraria.car.control.tools.HexStringConverter;

import keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** SekorManager as a calling app uses it, with the host delivering the services it starts. */
@RunWith(RobolectricTestRunner.class)
public class SekorManagerTest {
    /**
     * Upper bound in milliseconds for each wait on a result.
     */
    private static final long WAIT = 10000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A singleton, so its fields outlive a single test; setUp resets the ones these tests depend
     * on.
     */
    private final SekorManager manager = SekorManager.getInstance();

    @Before
    public void setUp() throws Exception {
        WebServiceHost.setUp();
        SimServiceHost.grantAccess();
        manager.login = null;
        manager.sekorInitializing = false;
    }

    /** What the caller's receiver got for a method: the resultData of each broadcast. */
    private List<Bundle> results(String method) {
        List<Bundle> results = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            Bundle data = broadcast.getBundleExtra("resultData");
            // Keeps only broadcasts with the manager's result action whose resultMethod matches,
            // so get(0) is the first answer for that method.
            if (broadcast.getAction().equals(SekorManager.resultBroadcastAction) && method.equals(data.getString("resultMethod"))) {
                results.add(data);
            }
        }
        return results;
    }

    private static ContentValues vehicle(String vin) {
        ContentValues vehicle = new ContentValues();
        vehicle.put("vehicle_vin", vin);
        return vehicle;
    }

    @Test
    public void uuidFromTheSimThenRequestsReachTheCaller() throws Exception {
        // The SIM answers the first read with a failure: the caller hears it, and the next call reads again.
        assertNull(manager.getUUID2(app));
        // The first read started the SIM service. Rather than running it, the test takes its
        // receiverSIM and answers -2 directly, which reaches the caller as APDU_PROCESS_FAILED.
        ResultReceiver sim = shadowOf(app).getNextStartedService().getParcelableExtra("receiverSIM");
        sim.send(-2, new Bundle());
        SimServiceHost.await(() -> !results("DO_GET_UUID").isEmpty(), WAIT);
        assertEquals("APDU_PROCESS_FAILED", results("DO_GET_UUID").get(0).getString("resultCode"));
        // The failure cached nothing, so this call returns null again and starts another read,
        // which the host now runs.
        assertNull(manager.getUUID2(app));
        WebServiceHost.runStartedServices(() -> results("DO_GET_UUID").size() > 1, WAIT);
        Bundle uuid = results("DO_GET_UUID").get(1);
        assertEquals("OK", uuid.getString("resultCode"));
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("uuid", null);
        // The UUID stored in default preferences is 32 characters and equals the one broadcast.
        assertEquals(32, stored.length());
        assertEquals(stored, uuid.getString("uuid"));

        assertEquals(stored, manager.getUUID2(app));
        // Once a UUID is stored, getUUID2 returns it without starting any service.
        assertNull(shadowOf(app).peekNextStartedService());

        // Two pending syntheses, each of its own car, after a car without one: the two tables' ids differ.
        app.getContentResolver().insert(CarControlUris.vehicleUri, vehicle("VIN0001"));
        // VIN0001 is inserted first with no synthesis, so each synthesis row's id differs from its
        // vehicle's id. A lookup by the wrong id would then pair a mileage with the wrong VIN.
        for (int car = 2; car <= 3; car++) {
            ContentValues synthesis = new ContentValues();
            synthesis.put("synthesis_state", 1);
            // The mileage equals the car number, so each server record can be matched to its VIN
            // below.
            synthesis.put("synthesis_mileageCurrent", car);
            synthesis.put("synthesis_vehicle_id",
                    ContentUris.parseId(app.getContentResolver().insert(CarControlUris.vehicleUri, vehicle("VIN000" + car))));
            app.getContentResolver().insert(CarControlUris.synthesisUri, synthesis);
        }
        manager.requestNextBooking(app, true);
        manager.requestCarTokens(app);
        manager.sendSynthesis(app);
        String[] methods = {"DO_GET_NEXT_BOOKING", "DO_GET_CAR_TOKENS", "DO_SEND_SYNTHESIS"};
        // Waits until the three methods have answered once between them.
        WebServiceHost.runStartedServices(() -> results(methods[0]).size() + results(methods[1]).size()
                + results(methods[2]).size() == 3, WAIT);
        for (String method : methods) {
            assertEquals("OK", results(method).get(0).getString("resultCode"));
        }
        assertEquals(1, WebServiceHost.rows(CarControlUris.nextBookingUri, null).size());
        Map<String, String> sent = new HashMap<>();
        for (JsonElement synthesis : WebServiceHost.server().state().getAsJsonArray("synthesis")) {
            sent.put(synthesis.getAsJsonObject().get("mileageCurrent").getAsString(),
                    synthesis.getAsJsonObject().getAsJsonObject("vehicleObject").get("vin").getAsString());
        }
        assertEquals(Map.of("2", "VIN0002", "3", "VIN0003"), sent);
        // Both synthesis rows are marked state 2 once they have been sent.
        assertEquals(2, WebServiceHost.rows(CarControlUris.synthesisUri, "synthesis_state = ?", "2").size());
    }

    @Test
    public void keyExchangeOnAnHcePhone() throws Exception {
        // Registers the AndroidKeyStore provider so that KeyStore.getInstance("AndroidKeyStore")
        // works on the JVM.
        Security.addProvider(new AndroidKeyStoreProvider());
        // With NFC and host card emulation reported, a successful UUID read goes on to initialise
        // the cardlet.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);

        assertNull(manager.getUUID2(app));
        WebServiceHost.runStartedServices(() -> !results("DO_INIT_SEKOR_CARDLET").isEmpty(), WAIT);
        assertEquals("OK", results("DO_GET_UUID").get(0).getString("resultCode"));
        assertEquals("OK", results("DO_INIT_SEKOR_CARDLET").get(0).getString("resultCode"));

        // The cardlet's public key reached the server, and the server's key reached the cardlet.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        RSAPublicKey phoneKey = (RSAPublicKey) keyStore.getCertificate("SeKoRKeyPair").getPublicKey();
        JsonObject uploaded = WebServiceHost.server().state().getAsJsonArray("userPublicKeys").get(0).getAsJsonObject();
        // The uploaded modulus, as hex, must equal that of the key pair stored under SeKoRKeyPair.
        assertEquals(phoneKey.getModulus(), new BigInteger(uploaded.get("modulus").getAsString(), 16));
        String stored = app.getSharedPreferences("HCECardlet", Context.MODE_PRIVATE).getString("ServerPublicKeyModulus", "");
        // 256 hex characters are 128 bytes; a bit length of 1024 also requires the top bit of the
        // first digit to be set.
        assertEquals(256, stored.length());
        assertEquals(new BigInteger(stored, 16).bitLength(), 1024);

        // The server's keys now come for this phone: the cardlet takes them, and authenticates with the booking's.
        WebServiceHost start = new WebServiceHost();
        // Action 2 starts booking B-1 and returns its key; SIM command 218 takes it as keycar and
        // answers 1.
        String carKey = start.send(start.intent(2).putExtra("idBookingExt", "B-1"), WAIT).data.getString("key");
        SimServiceHost sim = new SimServiceHost();
        assertEquals(Integer.valueOf(1), sim.send(sim.commandIntent(218).putExtra("keycar", carKey), WAIT).code);
        String key = WebServiceHost.server().state().getAsJsonArray("bookings").get(0).getAsJsonObject().get("key").getAsString();
        // The expected response is computed here with AES in ECB mode over a fixed 16-byte block,
        // under the booking key the server holds.
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexStringConverter.hexStringToByteArray(key), "AES"));
        String block = HexStringConverter.byteArrayToHexString(aes.doFinal(HexStringConverter.hexStringToByteArray("101010ff0a0b0c0d101010ff0a0b0c0d")));
        SimServiceHost auth = new SimServiceHost();
        // The block is 32 hex characters. The cardlet gets 0a0b0c0d plus its last 8 characters and
        // must answer t2 equal to its first 8, which it can only do with the same key.
        assertEquals(block.substring(0, 8), HexStringConverter.byteArrayToHexString(auth.send(auth.commandIntent(4)
                .putExtra("skAuthenticationData", "0a0b0c0d" + block.substring(24)), WAIT).data.getByteArray("t2")));
        WebServiceHost temporary = new WebServiceHost();
        // Action 17 returns a temporary key; SIM command 19 stores it and answers 1.
        String tempKey = temporary.send(temporary.intent(17), WAIT).data.getBundle("oneTempKey").getString("tempKey");
        SimServiceHost put = new SimServiceHost();
        assertEquals(Integer.valueOf(1), put.send(put.commandIntent(19).putExtra("temporaryKey", tempKey), WAIT).code);
    }
}
