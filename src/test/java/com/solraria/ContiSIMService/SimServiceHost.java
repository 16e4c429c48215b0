package com.solraria.ContiSIMService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solraria.ContiSIMService.service.ContiSIMService;
import com.solraria.car.control.simcommunication.ResultReceiverSIM;
import com.solraria.car.control.tools.HexStringConverter;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Both sides of a command to {@link ContiSIMService} under Robolectric: the calling app sends the
 * intent with a {@link ResultReceiverSIM}, as {@code SekorManager} does; the host starts the service
 * with it and runs the worker and the main looper until the result comes (or the time runs out).
 */
public final class SimServiceHost {
    public static final String ACCESS_SERVICE = "com.solraria.ContiSIMService.ACCESS_SERVICE";

    /** The result code, or null when nothing came back. */
    public Integer code;
    public Bundle data;

    /** The calling app's intent for a command, with the receiver of this host. */
    public Intent commandIntent(int command) {
        Application app = RuntimeEnvironment.getApplication();
        // The result is posted to the main looper, so it arrives only while await idles that
        // looper.
        ResultReceiverSIM receiver = new ResultReceiverSIM(new Handler(Looper.getMainLooper()));
        receiver.setListener((resultCode, resultData) -> {
            code = resultCode;
            data = resultData;
        });
        // setPackage makes the intent explicit, which startService needs to reach the service.
        Intent intent = new Intent("com.solraria.services.SIMService").setPackage(app.getPackageName());
        intent.putExtra("command", command);
        intent.putExtra("receiverSIM", receiver);
        return intent;
    }

    /** Sends the intent as the caller, then runs it as the host; returns this host. */
    public SimServiceHost send(Intent intent, long waitMillis) {
        Application app = RuntimeEnvironment.getApplication();
        app.startService(intent);
        // Robolectric only records the start, so the host takes the recorded intent and runs the
        // service itself.
        Intent started = shadowOf(app).getNextStartedService();
        run(ContiSIMService.class, started);
        // The receiver sets code. If it is still null after the wait, no answer came within
        // waitMillis.
        await(() -> code != null, waitMillis);
        return this;
    }

    /** Runs the main looper, as the host does, until the condition holds or the time runs out. */
    public static boolean await(BooleanSupplier condition, long waitMillis) {
        long end = System.currentTimeMillis() + waitMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                // Sleeps between idles so the loop does not spin while other threads work.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller still sees it.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * Runs an intent service as the host: starts it with the intent and waits until its worker has
     * handled it, so the caller's callbacks have run before the main looper goes on.
     */
    public static void run(Class<? extends IntentService> type, Intent intent) {
        // startCommand queues the intent on the service's worker looper, which has not run yet.
        IntentService service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        // mServiceLooper is IntentService's private field, read by name. Idling it makes
        // onHandleIntent run right here.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        ShadowLooper.idleMainLooper();
    }

    /** Grants the service's permission, as the host does for an app that holds it. */
    public static void grantAccess() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_SERVICE);
    }

    /** Command 12, then 20 with the server's key; returns the phone's public key that 12 answered. */
    public static RSAPublicKey readUuidAndProvisionServer(KeyPair server) throws Exception {
        SimServiceHost uuid = new SimServiceHost();
        assertEquals(Integer.valueOf(1), uuid.send(uuid.commandIntent(12), 10000).code);
        byte[] mine = uuid.data.getByteArray("mypublicKey");
        RSAPublicKey serverKey = (RSAPublicKey) server.getPublic();
        // The modulus and the exponent in hex, joined with no separator. For exponent 65537 the
        // string ends in 10001.
        String hex = serverKey.getModulus().toString(16) + serverKey.getPublicExponent().toString(16);
        SimServiceHost known = new SimServiceHost();
        assertEquals(Integer.valueOf(1), known.send(known.commandIntent(20).putExtra("serverPublicKey", hex), 10000).code);
        // The answer's last 3 bytes are the exponent and the rest is the modulus: 259 bytes for a
        // 2048-bit key.
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                new BigInteger(1, Arrays.copyOf(mine, mine.length - 3)), new BigInteger(1, Arrays.copyOfRange(mine, mine.length - 3, mine.length))));
    }

    /** A key as the server hands it on: encrypted for the phone, then signed (SHA1withRSA) by the signer. */
    public static String offer(byte[] key, PublicKey phone, KeyPair signer) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, phone);
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer.getPrivate());
        signature.update(key);
        // The encryption comes first, then the signature over the plain key: 256 + 128 bytes for a
        // 2048-bit phone key and a 1024-bit signer.
        return HexStringConverter.byteArrayToHexString(rsa.doFinal(key))
                + HexStringConverter.byteArrayToHexString(signature.sign());
    }
}
