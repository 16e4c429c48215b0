package com.solraria.sekor.data;

import com.solraria.car.control.WebServiceHost;

/**
 * The calling app's setting of the library, as an app bundles it: the web service address is the
 * booking server stand-in that the tests run on this machine.
 */
public final class CustomizeSekorLibrary {
    /**
     * Evaluated once at class initialization; later server changes aren't seen.
     */
    public static final String MOBILE_WS_URL = WebServiceHost.server().url();
}
