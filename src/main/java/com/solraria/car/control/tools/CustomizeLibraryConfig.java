/*
 * Supplies three configuration strings: the content-provider authority, the broadcast action, and
 * the web-service base URL. Each one has a built-in default that another class can override. Every
 * getter loads a class by its fully qualified name through the class loader of CarControlUris,
 * reads one static field by name, and uses that field's toString value. If the class or field is
 * missing or cannot be accessed, the getter logs at ERROR level and returns the default. Nothing
 * is cached, so each call repeats the reflective lookup.
 */
package com.solraria.car.control.tools;

import android.util.Log;

import com.logging.util.Logger;
import com.solraria.car.control.data.sql.CarControlUris;

/**
 * setups variables
 * To be able to configure all important variables like AUTHORITY, URL, ACTION_RECEIVER
 * 
 */
public final class CustomizeLibraryConfig {

    /**
     * @return full path to the information source
     */
    public static String getAuthority() {
        // This default is returned when the lookup below fails, and it is also the value shown in
        // each error log line.
        String authority = "com.solraria.carinfoprovider";

        try {
            // The override class is found only if the class loader that loaded CarControlUris can
            // see it.
            Class<?> c = CarControlUris.class.getClassLoader().loadClass( "com.solraria.sekor.data.CustomizeSekorLibrary" );
            // get(null) reads the field without an instance, which works for a static field; the
            // assignment runs only after the whole expression succeeds, so any exception caught
            // below leaves the default in place.
            authority = c.getDeclaredField("CONTENT_AUTHORITY").get(null).toString();
        } catch (ClassNotFoundException e) {
            Logger.log(Log.ERROR, "CustomizeLibrary", "loadAuthority() ClassNotFoundException, default authority provider will be used : " + authority);
        } catch (NoSuchFieldException e) {
            Logger.log(Log.ERROR, "CustomizeLibrary", "loadAuthority() NoSuchFieldException, default authority provider will be used : " + authority);
        } catch (IllegalArgumentException e) {
            Logger.log(Log.ERROR, "CustomizeLibrary", "loadAuthority() IllegalArgumentException, default authority provider will be used : " + authority);
        } catch (IllegalAccessException e) {
            Logger.log(Log.ERROR, "CustomizeLibrary", "loadAuthority() IllegalAccessException, default authority provider will be used : " + authority);
        }

        // Either the overriding field's string value or the unchanged default.
        return authority;
    }

    /**
     * @return intent filter to receive broadcasts
     */
    public static String getActionReceiver() {

        // This follows the same override pattern as getAuthority but reads the ACTION_RECEIVER
        // field.
        String intentFilter = "com.solraria.car.control.action.BROADCAST_RECEIVER";

        try {
            Class<?> c = CarControlUris.class.getClassLoader().loadClass( "com.solraria.sekor.data.CustomizeSekorLibrary" );
            intentFilter = c.getDeclaredField("ACTION_RECEIVER").get(null).toString();
        } catch (ClassNotFoundException e) {
            Logger.log(Log.ERROR, "CustomizeLibrary", "loadBroadcastIntentFilter() ClassNotFoundException, default intent filter will be used : " + intentFilter);
        } catch (NoSuchFieldException e) {
            Logger.log(Log.ERROR, "CustomizeLibrary", "loadBroadcastIntentFilter() NoSuchFieldException, default intent filter will be used : " + intentFilter);
        } catch (IllegalArgumentException e) {
            Logger.log(Log.ERROR, "CustomizeLibrary", "loadBroadcastIntentFilter() IllegalArgumentException, default intent filter will be used : " + intentFilter);
        } catch (IllegalAccessException e) {
            Logger.log(Log.ERROR, "CustomizeLibrary", "loadBroadcastIntentFilter() IllegalAccessException, default intent filter will be used : " + intentFilter);
        }

        return intentFilter;
    }

    /**
     * @return full server url
     * to do webservice requests
     */
    public static String getServerUrl() {

        // The MOBILE_WS_URL field, when found, replaces this default whole, with no joining or
        // validation.
        String serverUrl = "https://mobile-backend.example/webservices/rest/mobile/1.0/";

        try {
            Class<?> c = CarControlUris.class.getClassLoader().loadClass( "com.solraria.sekor.data.CustomizeSekorLibrary" );
            serverUrl = c.getDeclaredField("MOBILE_WS_URL").get(null).toString();
        } catch (ClassNotFoundException e) {
            Logger.log(Log.ERROR, "CustomizeLibrary", "loadServerUrl() ClassNotFoundException, default intent filter will be used : " + serverUrl);
        } catch (NoSuchFieldException e) {
            Logger.log(Log.ERROR, "CustomizeLibrary", "loadServerUrl() NoSuchFieldException, default intent filter will be used : " + serverUrl);
        } catch (IllegalArgumentException e) {
            Logger.log(Log.ERROR, "CustomizeLibrary", "loadServerUrl() IllegalArgumentException, default intent filter will be used : " + serverUrl);
        } catch (IllegalAccessException e) {
            Logger.log(Log.ERROR, "CustomizeLibrary", "loadServerUrl() IllegalAccessException, default intent filter will be used : " + serverUrl);
        }

        return serverUrl;
    }
}
