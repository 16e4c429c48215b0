package com.solraria.car.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solraria.ContiSIMService.service.ContiSIMService;
import com.solraria.car.control.data.sql.CarControlProvider;
import com.solraria.car.control.data.sql.CarControlUris;
import com.solraria.car.control.service.SekorWSService;
import com.solraria.car.control.webcommunication.receiver.ResultReceiverWS;

import com.solraria.ContiSIMService.SimServiceHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bookingserver.BookingServer;

/**
 * Both sides of a request to {@link SekorWSService} under Robolectric: the calling app sends the
 * intent with a {@link ResultReceiverWS}; the host runs the started services (the web proxy and the
 * SIM service) and the main looper. The booking server stand-in runs on this machine, seeded from
 * booking-server.json; CustomizeSekorLibrary points the library at it.
 */
public final class WebServiceHost {
    /**
     * One server for the whole JVM. setUp reloads its state from the seed before each test.
     */
    private static BookingServer server;

    /** The result code, or null when nothing came back. */
    public Integer code;
    public Bundle data;

    /**
     * Created lazily under the class lock. A constructor failure is rethrown unchecked, because
     * callers do not declare it.
     */
    public static synchronized BookingServer server() {
        if (server == null) {
            try {
                server = new BookingServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Seeds the server, connects the host's network and makes the provider reachable. */
    public static void setUp() throws Exception {
        // A missing seed resource fails here, before anything else is set up.
        try (Reader seed = new InputStreamReader(WebServiceHost.class.getResourceAsStream("/booking-server.json"),
                StandardCharsets.UTF_8)) {
            server().load(seed);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Registers the provider only when its authority does not resolve yet, so repeated setUp
        // calls do not register it twice.
        if (app.getPackageManager().resolveContentProvider(CarControlUris.authority, 0) == null) {
            Robolectric.setupContentProvider(CarControlProvider.class, CarControlUris.authority);
        }
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set because without an active network the service answers
        // NO_CONNECTION.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The calling app's intent for an action, with the receiver of this host. */
    public Intent intent(int action) {
        // Results are posted to the main looper, so code stays null until that looper runs.
        ResultReceiverWS receiver = new ResultReceiverWS(new Handler(Looper.getMainLooper()));
        receiver.setListener((resultCode, resultData) -> {
            // A non-null code marks that a result arrived, and send waits on it. A later result on
            // the same host overwrites the first.
            code = resultCode;
            data = resultData;
        });
        // Every request is sent with the fixed login "ada".
        return new Intent(RuntimeEnvironment.getApplication(), SekorWSService.class).putExtra("action", action)
                .putExtra("login", "ada").putExtra("receiverWS", receiver);
    }

    /** Sends the intent as the caller, then runs the started services as the host until a result comes. */
    public WebServiceHost send(Intent intent, long waitMillis) {
        RuntimeEnvironment.getApplication().startService(intent);
        runStartedServices(() -> code != null, waitMillis);
        return this;
    }

    /** Runs each service the app starts, and the main looper, until the condition holds or time runs out. */
    public static void runStartedServices(BooleanSupplier done, long waitMillis) {
        Application app = RuntimeEnvironment.getApplication();
        SimServiceHost.await(() -> {
            // Runs started services in the order they were queued and stops as soon as done holds,
            // so services started after that stay queued. Intents for any other class, or without
            // a component, go to ContiSIMService.
            for (Intent started; !done.getAsBoolean() && (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent() != null
                        && started.getComponent().getClassName().equals(SekorWSService.class.getName())) {
                    SimServiceHost.run(SekorWSService.class, started);
                } else {
                    SimServiceHost.run(ContiSIMService.class, started);
                }
            }
            // Checked again after the queue is drained, because the last service run may have
            // produced the result.
            return done.getAsBoolean();
        }, waitMillis);
    }

    /** The rows the provider gives for a URI. */
    public static List<ContentValues> rows(Uri uri, String selection, String... args) {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection,
                args.length == 0 ? null : args, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }
}
