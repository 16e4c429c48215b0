package com.solraria.ContiSIMService;

import android.content.Context;

import com.solraria.car.control.tools.HexStringConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the host's part and no more. The application starts from the project's manifest; a
 * calling app sends command 12 (read UUID) to ContiSIMService; the host grants the permission and
 * runs the service; the result is printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void readUuid() {
        SimServiceHost.grantAccess();
        SimServiceHost host = new SimServiceHost();
        host.send(host.commandIntent(12), 10000);

        Context context = RuntimeEnvironment.getApplication();
        String type = context.getSharedPreferences("ContiSIMServicePreferences", Context.MODE_PRIVATE)
                .getString("SecureElementType", "UNDEFINED");
        byte[] uuid = host.data == null ? null : host.data.getByteArray("uuid");
        System.out.println("result code: " + host.code);
        System.out.println("secure element: " + type);
        System.out.println("uuid: " + (uuid == null ? null : HexStringConverter.byteArrayToHexString(uuid)));
    }
}
