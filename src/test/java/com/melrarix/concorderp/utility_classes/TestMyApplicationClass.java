package com.melrarix.concorderp.utility_classes;

import com.melrarix.concorderp.database.OfflineEntries;

import java.lang.reflect.Field;

/**
 * Robolectric's application for every test (found by its name). Statics outlive a test: Material's
 * snackbar queue (one left showing on an earlier test's screen would hold back the next test's
 * snackbars) and the app's Room database (rows and cached tiles of an earlier test).
 */
public class TestMyApplicationClass extends MyApplicationClass {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            queue.setAccessible(true);
            queue.set(null, null);
            Field database = OfflineEntries.class.getDeclaredField("offlineEntries");
            database.setAccessible(true);
            database.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
