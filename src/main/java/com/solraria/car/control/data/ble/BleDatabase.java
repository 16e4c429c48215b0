/*
 * Opens or creates a private SQLite file named ble.db in the app's storage. open must run before
 * anything uses the handle, and close does nothing when open never ran.
 */
package com.solraria.car.control.data.ble;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The Bluetooth service's own database, open while the service runs.
 */
public final class BleDatabase {
    private final Context context;
    private SQLiteDatabase database;

    public BleDatabase(Context context) {
        this.context = context;
    }

    public final void open() {
        database = context.openOrCreateDatabase("ble.db", Context.MODE_PRIVATE, null);
    }

    public final void close() {
        if (database != null) {
            database.close();
        }
    }
}
