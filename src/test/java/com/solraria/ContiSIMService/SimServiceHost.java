package com.solraria.ContiSIMService;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solraria.ContiSIMService.service.ContiSIMService;
import com.solraria.car.control.simcommunication.ResultReceiverSIM;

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
        ResultReceiverSIM receiver = new ResultReceiverSIM(new Handler(Looper.getMainLooper()));
        receiver.setListener((resultCode, resultData) -> {
            code = resultCode;
            data = resultData;
        });
        Intent intent = new Intent("com.solraria.services.SIMService").setPackage(app.getPackageName());
        intent.putExtra("command", command);
        intent.putExtra("receiverSIM", receiver);
        return intent;
    }

    /** Sends the intent as the caller, then runs it as the host; returns this host. */
    public SimServiceHost send(Intent intent, long waitMillis) {
        Application app = RuntimeEnvironment.getApplication();
        app.startService(intent);
        Intent started = shadowOf(app).getNextStartedService();
        run(ContiSIMService.class, started);
        long end = System.currentTimeMillis() + waitMillis;
        while (code == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return this;
    }

    /**
     * Runs an intent service as the host: starts it with the intent and waits until its worker has
     * handled it, so the caller's callbacks have run before the main looper goes on.
     */
    public static void run(Class<? extends IntentService> type, Intent intent) {
        IntentService service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        ShadowLooper.idleMainLooper();
    }

    /** Grants the service's permission, as the host does for an app that holds it. */
    public static void grantAccess() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_SERVICE);
    }
}
