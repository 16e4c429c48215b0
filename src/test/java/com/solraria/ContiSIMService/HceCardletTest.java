/*
 * Drives the HCE cardlet from both ends on a Robolectric phone with NFC and host card emulation.
 * The app side goes through ContiSIMService commands sent by SimServiceHost, and the car side
 * feeds hex APDUs to SeKoRHostApduService. Both sides use the HCECardlet preferences, so an event
 * byte or key set on one side shows on the other. A key is stored only after command 12 made the
 * phone's key pair and command 20 gave it the server's public key; each key is RSA-encrypted for
 * the phone and signed by the server.
 */
package com.solraria.ContiSIMService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.solraria.ContiSIMService.hce.SeKoRHostApduService;
import com.solraria.car.control.tools.HexStringConverter;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.util.List;
import java.util.function.UnaryOperator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A phone with NFC and HCE: ContiSIMService runs the HCE cardlet (keys in the Android key store, whose
 * stand-in the host installs), and the car's NFC reader talks to SeKoRHostApduService.
 */
@RunWith(RobolectricTestRunner.class)
public class HceCardletTest {
    private static final long WAIT = 10000;
    /**
     * What the cardlet stores for a dropped SK1: 32 hex digits, one 16-byte block.
     */
    private static final String NO_KEY = "00000000000000000000000000000000";
    /**
     * The reader's 4-byte challenge in hex. The block repeats it twice, so 101010ff, random,
     * 101010ff, random make exactly 16 bytes, one AES block, which is why NoPadding works.
     */
    private static final String RANDOM = "0a0b0c0d";

    private final Application app = RuntimeEnvironment.getApplication();
    private KeyPair server;
    private SeKoRHostApduService reader;

    /**
     * Runs before each test. The provider lets the AndroidKeyStore type resolve on the JVM, the
     * two features steer the service to the HCE cardlet, and the 1024-bit server pair signs
     * offered keys.
     */
    @Before
    public void phoneWithHce() throws Exception {
        Security.addProvider(new AndroidKeyStoreProvider());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        SimServiceHost.grantAccess();
        server = rsa(1024);
        reader = Robolectric.buildService(SeKoRHostApduService.class).create().get();
    }

    private static KeyPair rsa(int bits) throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(bits);
        return rsa.generateKeyPair();
    }

    private static SimServiceHost send(int command, UnaryOperator<Intent> extras) {
        SimServiceHost host = new SimServiceHost();
        return host.send(extras.apply(host.commandIntent(command)), WAIT);
    }

    private String stored(String file, String key) {
        return app.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Hex in, hex out; the status word is the answer's last four hex digits, and the extras bundle
     * is passed as null.
     */
    private String apdu(String command) {
        return HexStringConverter.byteArrayToHexString(
                reader.processCommandApdu(HexStringConverter.hexStringToByteArray(command), null));
    }

    private RSAPublicKey readUuidAndProvisionServer() throws Exception {
        return SimServiceHost.readUuidAndProvisionServer(server);
    }

    /** The block both sides make from the random: AES over 101010ff|random|101010ff|random, in hex. */
    private static String block(byte[] key) throws Exception {
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // The 32 hex digits split as the tests use them: digits 0 to 7, the first 4 bytes, are the
        // answer t2, and digits 24 to 31, the last 4 bytes, are the MAC the reader sends.
        return HexStringConverter.byteArrayToHexString(
                aes.doFinal(HexStringConverter.hexStringToByteArray("101010ff" + RANDOM + "101010ff" + RANDOM)));
    }

    private static byte[] newKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    /**
     * Command 218 stores the offered key as SK1 and 219 as SK2, as the authentications after each
     * learn show.
     */
    private SimServiceHost learn(int command, byte[] key, PublicKey phone, KeyPair signer) throws Exception {
        String offered = SimServiceHost.offer(key, phone, signer);
        return send(command, i -> i.putExtra("keycar", offered));
    }

    /**
     * Command 4 checks a MAC the way the reader's instruction 1a does: 8 bytes, the challenge and
     * then the last 4 bytes of the block under the key. On success, t2 holds the block's first 4
     * bytes.
     */
    private SimServiceHost authSk(byte[] key) throws Exception {
        String mac = block(key).substring(24);
        return send(4, i -> i.putExtra("skAuthenticationData", RANDOM + mac));
    }

    @Test
    public void cardletLearnsKeysThroughTheService() throws Exception {
        // The key that command 12 answered is the certificate key of the SeKoRKeyPair entry, 2048
        // bits long, so every offered key is a 256-byte RSA block.
        RSAPublicKey phone = readUuidAndProvisionServer();
        assertEquals("HCE", stored("ContiSIMServicePreferences", "SecureElementType"));
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        KeyStore.PrivateKeyEntry pair = (KeyStore.PrivateKeyEntry) keyStore.getEntry("SeKoRKeyPair", null);
        assertEquals(pair.getCertificate().getPublicKey(), phone);
        assertEquals(2048, phone.getModulus().bitLength());
        SimServiceHost uuid = send(12, i -> i);
        assertTrue(uuid.data.getBoolean("nfc_support"));
        assertEquals(stored("HCECardlet", "UUID"), HexStringConverter.byteArrayToHexString(uuid.data.getByteArray("uuid")));

        byte[] sk1 = newKey();
        byte[] sk2 = newKey();
        assertEquals(Integer.valueOf(1), learn(218, sk1, phone, server).code);
        assertArrayEquals(HexStringConverter.hexStringToByteArray(block(sk1).substring(0, 8)),
                authSk(sk1).data.getByteArray("t2"));
        // Command 19 takes a temporary key under temporaryKey and stores the mileage and date
        // limits beside it; the mileage is kept as the string 500.
        String offered = SimServiceHost.offer(sk2, phone, server);
        assertEquals(Integer.valueOf(1), send(19, i -> i.putExtra("temporaryKey", offered)
                .putExtra("mileagelimitKey", "500").putExtra("dateLimitKey", "20300101")).code);
        assertEquals("500", stored("HCECardlet", "mileageLimit"));

        // 0x34 drops SK1: SK2 still authenticates; 0x37 drops SK2 and the limits: none does
        assertEquals(Integer.valueOf(1), send(2, i -> i.putExtra("eventByte", (byte) 0x34)).code);
        assertEquals(NO_KEY, stored("HCECardlet", "SK1"));
        assertEquals(Integer.valueOf(-2), authSk(sk1).code);
        assertArrayEquals(HexStringConverter.hexStringToByteArray(block(sk2).substring(0, 8)),
                authSk(sk2).data.getByteArray("t2"));
        // 0x37 clears the limits to empty strings rather than removing them, so mileageLimit reads
        // as empty, not null.
        assertEquals(Integer.valueOf(1), send(2, i -> i.putExtra("eventByte", (byte) 0x37)).code);
        assertEquals("", stored("HCECardlet", "mileageLimit"));
        assertEquals(Integer.valueOf(-2), authSk(sk2).code);
        String leadingZero; // about one encryption in 256 starts with a 00 byte: the cardlet takes all 256 bytes
        // PKCS#1 padding is random, so each offer differs and the loop ends after about 256 tries
        // on average.
        do {
            leadingZero = SimServiceHost.offer(sk2, phone, server);
        } while (!leadingZero.startsWith("00"));
        String again = leadingZero;
        assertEquals(Integer.valueOf(1), send(219, i -> i.putExtra("keycar", again)).code);
        assertEquals(Integer.valueOf(1), authSk(sk2).code);
    }

    @Test
    public void cardletDataCommandsThroughTheService() {
        // No provisioning is needed here: the event byte, profile and synthesis commands work
        // before any key is known.
        assertEquals(Integer.valueOf(1), send(2, i -> i.putExtra("eventByte", (byte) 0x21)).code);
        assertEquals((byte) 0x21, send(1, i -> i).data.getByte("eventByte"));
        byte[] profile = {1, 2, 3, 4};
        assertEquals(Integer.valueOf(1), send(11, i -> i.putExtra("userProfile", profile)).code);
        assertEquals("01020304", stored("HCECardlet", "Profile"));
        // Before the reader writes anything, the synthesis answer is 24 zero bytes, and command 21
        // returns it together with the event byte.
        assertArrayEquals(new byte[24], send(3, i -> i).data.getByteArray("synthesis"));
        Bundle both = send(21, i -> i).data;
        assertEquals((byte) 0x21, both.getByte("eventByte"));
        assertArrayEquals(new byte[24], both.getByteArray("synthesis"));
        assertEquals(Integer.valueOf(-3), send(77, i -> i).code);
    }

    @Test
    public void keyIsStoredOnlyWithTheServersSignature() throws Exception {
        // before the server's key came, a key is refused
        assertEquals(Integer.valueOf(-2), send(218, i -> i.putExtra("keycar", "00".repeat(384))).code);
        // The 384 bytes refused above are the length of a real offer: 256 for the phone block plus
        // 128 for a 1024-bit signature.
        RSAPublicKey phone = readUuidAndProvisionServer();
        KeyPair other = rsa(1024);
        assertEquals(Integer.valueOf(-2), learn(219, newKey(), phone, other).code);
        // Four bytes are far short of an offer and are refused with -2 as well.
        assertEquals(Integer.valueOf(-2), send(218, i -> i.putExtra("keycar", "00112233")).code);
        // a key encrypted for another phone fails to decrypt: the answer carries this phone's key
        // (a modulus below this phone's, or the value may be too large to decrypt at all)
        do {
            other = rsa(2048);
        } while (((RSAPublicKey) other.getPublic()).getModulus().compareTo(phone.getModulus()) >= 0);
        SimServiceHost foreign = learn(219, newKey(), other.getPublic(), server);
        assertEquals(Integer.valueOf(-2), foreign.code);
        // The refusal carries the phone's public key in 259 bytes: the 256-byte modulus followed
        // by a 3-byte exponent, the split that readUuidAndProvisionServer relies on.
        assertEquals(256 + 3, foreign.data.getByteArray("mypublicKey").length);
        // None of the refusals stored a key, so authenticating under a fresh key fails too.
        assertNull(stored("HCECardlet", "SK1"));
        assertNull(stored("HCECardlet", "SK2"));
        assertEquals(Integer.valueOf(-2), authSk(newKey()).code);
    }

    @Test
    public void carReaderThroughTheApduService() throws Exception {
        String select = HexStringConverter.byteArrayToHexString("aesGenericv5.3".getBytes("US-ASCII"));
        // ISO 7816 status words appear throughout: 9000 success, 6700 wrong length, 6a80 wrong
        // data, 6d00 unknown instruction and 6985 conditions not met. The select carries a 6-byte
        // AID, Lc 06, and answers the ASCII bytes of select.
        assertEquals(select + "9000", apdu("00a4040006616573417070"));
        assertEquals("9000", apdu("00440000"));
        // The select also broadcasts AID_SELECTED with the selected AID, checked on the last
        // broadcast sent.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent selected = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.solraria.car.control.sekor.AID_SELECTED", selected.getAction());
        assertEquals("616573417070", HexStringConverter.byteArrayToHexString(
                selected.getByteArrayExtra("com.android.nfc_extras.extra.AID")));

        RSAPublicKey phone = readUuidAndProvisionServer();
        assertEquals(stored("HCECardlet", "UUID") + "9000", apdu("00740000"));
        // Instruction 18 writes one byte, Lc 01 and then 05. Instruction 3a reads it back, and
        // service command 1 sees it too.
        assertEquals("9000", apdu("001800000105"));
        assertEquals("059000", apdu("003a0000"));
        assertEquals((byte) 5, send(1, i -> i).data.getByte("eventByte"));

        byte[] sk1 = newKey();
        String mac = block(sk1).substring(24);
        // Before SK1 is learned, both the authentication and the 3-byte write at 5a are refused
        // with 6985.
        assertEquals("6985", apdu("001a000008" + RANDOM + mac));
        assertEquals("6985", apdu("005a000003aabbcc"));
        assertEquals(Integer.valueOf(1), learn(218, sk1, phone, server).code);
        assertEquals(block(sk1).substring(0, 8) + "9000", apdu("001a000008" + RANDOM + mac));

        // After the reader authenticates, 5a writes aa bb cc. Command 3 then answers 48 bytes that
        // start with those three and are zero after.
        assertEquals("9000", apdu("005a000003aabbcc"));
        byte[] synthesis = new byte[48];
        synthesis[0] = (byte) 0xaa;
        synthesis[1] = (byte) 0xbb;
        synthesis[2] = (byte) 0xcc;
        assertArrayEquals(synthesis, send(3, i -> i).data.getByteArray("synthesis"));
        byte[] profile = {9, 8, 7};
        send(11, i -> i.putExtra("userProfile", profile));
        assertEquals("0908079000", apdu("00400000"));

        // Deselecting drops the authentication, so the write and the profile read at 40 are
        // refused again.
        reader.onDeactivated(SeKoRHostApduService.DEACTIVATION_DESELECTED);
        assertEquals("6985", apdu("005a000003aabbcc"));
        assertEquals("6985", apdu("00400000"));
    }

    @Test
    public void readerStatusWords() throws Exception {
        // A single byte is shorter than a 4-byte header and gets 6700. Instruction 18 without data
        // gets 6700 too, but with one byte it works before any provisioning.
        assertEquals("6700", apdu("00"));
        assertEquals("6d00", apdu("00990000"));
        assertEquals("6700", apdu("00180000"));
        assertEquals("9000", apdu("001800000134"));
        assertEquals("349000", apdu("003a0000"));

        RSAPublicKey phone = readUuidAndProvisionServer();
        byte[] sk2 = newKey();
        assertEquals(Integer.valueOf(1), learn(219, sk2, phone, server).code);
        String mac = block(sk2).substring(24);
        // Lc 04 with only the challenge gets 6700. Eight bytes with a wrong MAC get 6a80 and leave
        // the reader unauthenticated, so 5a still gets 6985.
        assertEquals("6700", apdu("001a000004" + RANDOM));
        assertEquals("6a80", apdu("001a000008" + RANDOM + "00000000"));
        assertEquals("6985", apdu("005a000003aabbcc"));
        assertEquals(block(sk2).substring(0, 8) + "9000", apdu("001a000008" + RANDOM + mac));
        // Once authenticated, a write with Lc 31, 49 bytes, gets 6700, while Lc 30, 48 bytes,
        // fits: the size command 3 answered after a write.
        assertEquals("6700", apdu("005a000031" + "00".repeat(49)));
        assertEquals("9000", apdu("005a000030" + "00".repeat(48)));
    }
}
