package com.solraria.car.control;

import static com.solraria.car.control.WebServiceHost.rows;
import static org.junit.Assert.assertEquals;

import com.solraria.car.control.data.sql.CarControlUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SekorWSServiceTest {
    private static final long WAIT = 10000;

    @Before
    public void setUp() throws Exception {
        WebServiceHost.setUp();
    }

    private static WebServiceHost send(int action, Object... extras) {
        WebServiceHost host = new WebServiceHost();
        android.content.Intent intent = host.intent(action);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return host.send(intent, WAIT);
    }

    @Test
    public void nextBookings() {
        WebServiceHost host = send(1, "tostart", true);
        assertEquals(Integer.valueOf(1), host.code);
        System.out.println(host.data);
        System.out.println(rows(CarControlUris.bookingVehicleUri, null));
    }
}
