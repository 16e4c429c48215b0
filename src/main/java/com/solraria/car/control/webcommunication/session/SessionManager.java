package com.solraria.car.control.webcommunication.session;

/**
 * Holds the login of the current web session
 */
public final class SessionManager {

    /**
     * Static, so one login is shared by the whole process.
     */
    private static String login;

    public static void setLogin(String newLogin) {
        login = newLogin;
    }
}
