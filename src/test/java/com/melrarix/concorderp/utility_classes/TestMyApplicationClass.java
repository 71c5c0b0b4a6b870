package com.melrarix.concorderp.utility_classes;

import java.lang.reflect.Field;

/**
 * Robolectric's application for every test (found by its name). Material keeps the snackbar queue
 * in a static that outlives a test; one left showing on an earlier test's screen would hold back
 * the next test's snackbars.
 */
public class TestMyApplicationClass extends MyApplicationClass {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            queue.setAccessible(true);
            queue.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
