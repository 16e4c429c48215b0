/*
 * Application subclass that initializes the logging library with the application context when the
 * process starts.
 */
package com.solraria.ContiSIMService;

import android.app.Application;

import com.logging.util.Logger;

public class ContiSIMServiceApplication extends Application {
    /**
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.init(this);
    }
}
