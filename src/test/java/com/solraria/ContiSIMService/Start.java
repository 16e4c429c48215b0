package com.solraria.ContiSIMService;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solraria.ContiSIMService.service.ContiSIMService;
import com.solraria.car.control.SekorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the host's part and no more. The application starts from the project's manifest; a
 * calling app asks {@link SekorManager#getUUID2} for the key's UUID, which sends command 12 (read
 * UUID) to ContiSIMService; the host grants the permission and runs the service; the result that
 * reaches the caller is printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void readUuid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The return value is not used: this call starts the read, and the UUID comes back later
        // in a broadcast.
        SekorManager.getInstance().getUUID2(app);

        SimServiceHost.grantAccess();
        // Access is granted before the run so that the service starts with it. The intent run here
        // is the one that the getUUID2 call started.
        SimServiceHost.run(ContiSIMService.class, shadowOf(app).getNextStartedService());

        Bundle result = null;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            Bundle data = broadcast.getBundleExtra("resultData");
            // Keeps only the first broadcast whose resultData has a uuid key. Broadcasts without
            // resultData are skipped.
            if (result == null && data != null && data.containsKey("uuid")) {
                result = data;
            }
        }
        // Prints UNDEFINED when the service never stored a secure element type.
        String type = app.getSharedPreferences("ContiSIMServicePreferences", Context.MODE_PRIVATE)
                .getString("SecureElementType", "UNDEFINED");
        System.out.println("result code: " + (result == null ? null : result.getString("resultCode")));
        System.out.println("secure element: " + type);
        System.out.println("uuid: " + (result == null ? null : result.getString("uuid")));
        // A second call after the result. It gives null if the read failed.
        System.out.println("getUUID2 now: " + SekorManager.getInstance().getUUID2(app));
    }
}
