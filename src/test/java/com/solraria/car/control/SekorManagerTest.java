package com.solraria.car.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.solraria.ContiSIMService.SimServiceHost;
import com.solraria.car.control.data.sql.CarControlUris;
import com.solraria.car.control.tools.HexStringConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

/** J9: SekorManager as a calling app uses it, with the host delivering the services it starts. */
@RunWith(RobolectricTestRunner.class)
public class SekorManagerTest {
    private static final long WAIT = 10000;
    private final Application app = RuntimeEnvironment.getApplication();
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
            if (broadcast.getAction().equals(SekorManager.resultBroadcastAction) && method.equals(data.getString("resultMethod"))) {
                results.add(data);
            }
        }
        return results;
    }

    @Test
    public void uuidFromTheSimThenRequestsReachTheCaller() throws Exception {
        assertNull(manager.getUUID2(app));
        WebServiceHost.runStartedServices(() -> !results("DO_GET_UUID").isEmpty(), WAIT);
        Bundle uuid = results("DO_GET_UUID").get(0);
        assertEquals("OK", uuid.getString("resultCode"));
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("uuid", null);
        assertEquals(32, stored.length());
        assertEquals(stored, uuid.getString("uuid"));

        assertEquals(stored, manager.getUUID2(app));
        assertNull(shadowOf(app).peekNextStartedService());

        manager.requestNextBooking(app, true);
        manager.requestCarTokens(app);
        manager.sendSynthesis(app);
        String[] methods = {"DO_GET_NEXT_BOOKING", "DO_GET_CAR_TOKENS", "DO_SEND_SYNTHESIS"};
        WebServiceHost.runStartedServices(() -> results(methods[0]).size() + results(methods[1]).size()
                + results(methods[2]).size() == 3, WAIT);
        for (String method : methods) {
            assertEquals("OK", results(method).get(0).getString("resultCode"));
        }
        assertEquals(1, WebServiceHost.rows(CarControlUris.nextBookingUri, null).size());
    }

    @Test
    public void keyExchangeAfterTheUuidUpToTheSim() throws Exception {
        manager.getUUID2(app);
        Intent readUuid = shadowOf(app).getNextStartedService();
        assertEquals(12, readUuid.getIntExtra("command", 0));
        // The answer of an HCE cardlet: its UUID and public key (128 modulus bytes, then the exponent).
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        RSAPublicKey phoneKey = (RSAPublicKey) generator.generateKeyPair().getPublic();
        byte[] modulus = phoneKey.getModulus().toByteArray();
        byte[] publicKey = new byte[131];
        System.arraycopy(modulus, modulus.length - 128, publicKey, 0, 128);
        System.arraycopy(phoneKey.getPublicExponent().toByteArray(), 0, publicKey, 128, 3);
        Bundle answer = new Bundle();
        answer.putByteArray("uuid", new byte[16]);
        answer.putBoolean("nfc_support", true);
        answer.putByteArray("mypublicKey", publicKey);
        ((ResultReceiver) readUuid.getParcelableExtra("receiverSIM")).send(1, answer);

        WebServiceHost.runStartedServices(() -> shadowOf(app).peekNextStartedService() != null
                && shadowOf(app).peekNextStartedService().getComponent() == null, WAIT);
        JsonObject uploaded = WebServiceHost.server().state().getAsJsonArray("userPublicKeys").get(0).getAsJsonObject();
        assertEquals(HexStringConverter.byteArrayToHexString(publicKey, 0, 128).toLowerCase(),
                uploaded.get("modulus").getAsString().toLowerCase());
        Intent provision = shadowOf(app).getNextStartedService();
        assertEquals(20, provision.getIntExtra("command", 0));
        String serverKey = provision.getStringExtra("serverPublicKey");
        assertEquals(262, serverKey.length());
        assertTrue(serverKey.endsWith("010001"));
        assertEquals(new BigInteger(serverKey.substring(0, 256), 16).bitLength(), 1024);

        ((ResultReceiver) provision.getParcelableExtra("receiverSIM")).send(1, new Bundle());
        WebServiceHost.runStartedServices(() -> !results("DO_INIT_SEKOR_CARDLET").isEmpty(), WAIT);
        assertEquals("OK", results("DO_INIT_SEKOR_CARDLET").get(0).getString("resultCode"));
    }
}
