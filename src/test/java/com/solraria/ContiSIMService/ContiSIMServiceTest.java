/*
 * Runs ContiSIMService commands through SimServiceHost on a Robolectric phone without NFC, where
 * the service uses a cardlet kept in the SimulatedCardlet preferences. The tests check result
 * codes, answer bundles and stored values. As the assertions use them, 1 marks success, -2 a
 * refused key and -3 an unknown command, while a null code means no result came back at all.
 */
package com.solraria.ContiSIMService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solraria.car.control.tools.CodeNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ContiSIMService on a phone without NFC: the simulated cardlet, run as the host runs it. */
@RunWith(RobolectricTestRunner.class)
public class ContiSIMServiceTest {
    /**
     * Upper bound in milliseconds on waiting for a result; the wait ends as soon as one arrives.
     * The negative tests pass 1000 instead, since they expect no answer and would spend the whole
     * wait.
     */
    private static final long WAIT = 10000;

    /**
     * Each host keeps a single code and bundle, so every command gets a fresh host and receiver.
     */
    private static SimServiceHost command(int command) {
        SimServiceHost host = new SimServiceHost();
        return host.send(host.commandIntent(command), WAIT);
    }

    private static String stored(String file, String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE)
                .getString(key, null);
    }

    @Test
    public void readUuidDetectsSimulationAndKeepsTheUuid() {
        SimServiceHost.grantAccess();
        SimServiceHost first = command(12);

        assertEquals(Integer.valueOf(1), first.code);
        Bundle data = first.data;
        assertEquals(16, data.getByteArray("uuid").length);
        assertEquals(12, data.getInt("command"));
        assertFalse(data.getBoolean("nfc_support", true));
        assertTrue(data.containsKey("gcmRegId"));
        assertNull(data.getString("gcmRegId"));
        // Command 12 also records which secure element the service picked, SIMULATED here because
        // no NFC feature is set.
        assertEquals("SIMULATED", stored("ContiSIMServicePreferences", "SecureElementType"));

        // A second command 12 returns the same 16 bytes, so the uuid is kept between commands and
        // not drawn anew.
        SimServiceHost second = command(12);
        assertArrayEquals(data.getByteArray("uuid"), second.data.getByteArray("uuid"));
    }

    @Test
    public void simulatedCardletCommands() {
        SimServiceHost.grantAccess();
        SimServiceHost host = new SimServiceHost();
        Intent writeEventByte = host.commandIntent(2).putExtra("eventByte", (byte) 0x34);
        assertEquals(Integer.valueOf(1), host.send(writeEventByte, WAIT).code);
        assertEquals("00000000000000000000000000000000", stored("SimulatedCardlet", "SK1"));

        assertEquals(Integer.valueOf(1), command(16).code);
        assertEquals(Integer.valueOf(1), command(11).code);

        host = new SimServiceHost();
        // A keycar of 40 hex digits, 20 bytes, is refused with -2 and leaves SK2 unset.
        Intent badKey = host.commandIntent(219).putExtra("keycar", "0123456789abcdef0123456789abcdef01234567");
        assertEquals(Integer.valueOf(-2), host.send(badKey, WAIT).code);
        assertNull(stored("SimulatedCardlet", "SK2"));

        SimServiceHost unknown = command(77);
        assertEquals(Integer.valueOf(-3), unknown.code);
        assertEquals("COMMAND_NOT_FOUND", CodeNames.getSimErrorMessage(unknown.code));
    }

    @Test
    public void eventByteOtherThan34KeepsTheKeys() {
        SimServiceHost.grantAccess();
        SimServiceHost host = new SimServiceHost();
        assertEquals(Integer.valueOf(1), host.send(host.commandIntent(2).putExtra("eventByte", (byte) 0x37), WAIT).code);
        assertNull(stored("SimulatedCardlet", "SK1"));
    }

    @Test
    public void callerWithoutPermissionGetsNothing() {
        SimServiceHost host = new SimServiceHost();
        host.send(host.commandIntent(12), 1000);
        // Without the service permission, no result arrives within the second, and the service
        // never records a secure element type.
        assertNull(host.code);
        assertNull(stored("ContiSIMServicePreferences", "SecureElementType"));
    }

    @Test
    public void commandWithoutReceiverIsDropped() {
        SimServiceHost.grantAccess();
        SimServiceHost host = new SimServiceHost();
        Intent intent = host.commandIntent(12);
        // With the receiverSIM extra removed, the service has nowhere to answer, and the command
        // stops before any secure element is recorded.
        intent.removeExtra("receiverSIM");
        host.send(intent, 1000);
        assertNull(host.code);
        assertNull(stored("ContiSIMServicePreferences", "SecureElementType"));
    }
}
