package com.melrarix.concorderp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melrarix.concorderp.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import erpserver.ErpServer;

/**
 * The README's start command (not a test): the ERP stand-in, then the app from its launcher,
 * printing each screen it reaches and its visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ErpServer server = ErpServer.start(0);
        System.setProperty("erp.base_url", server.url() + "/clientlogin.php");
        try {
            Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
            for (int i = 0; i < 4 && screen != null; i++) {
                System.out.println("== " + screen.getClass().getSimpleName());
                System.out.println(Screens.text(screen.getWindow().getDecorView()));
                Intent next = null;
                for (int tries = 0; tries < 120 && next == null; tries++) {
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    next = shadowOf(screen).getNextStartedActivity();
                    Thread.sleep(25);
                }
                screen = next == null ? null : Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            server.stop();
        }
    }
}
