package com.melrarix.concorderp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.LoginActivity;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.VerifyOTP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** Log in with client, user and password, verify the OTP, unlock with the cPIN. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
        System.setProperty("erp.base_url", server.url() + "/clientlogin.php");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private LoginActivity login(String user, String password) {
        EnterCpin first = Robolectric.buildActivity(EnterCpin.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.client_code)).setText("DEMO");
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void loginOtpAndCpinOpenTheDashboard() throws Exception {
        VerifyOTP otp = Screens.next(login("admin", "admin123"), VerifyOTP.class);
        ((EditText) otp.findViewById(R.id.hiddenedittext)).setText("11111");
        EnterCpin cpin = Screens.next(otp, EnterCpin.class);
        ((EditText) cpin.findViewById(R.id.hiddenedittext)).setText("12345");
        NewDashboardActivity dashboard = Screens.next(cpin, NewDashboardActivity.class);
        assertEquals("SUPERADMIN", cpin.getSharedPreferences().getString("user_type", ""));
        ViewPager pages = dashboard.findViewById(R.id.viewPager);
        Screens.waitFor(() -> pages.getAdapter().getCount() > 6);
        assertEquals("Home", pages.getAdapter().getPageTitle(6).toString());
    }

    @Test
    public void wrongPasswordAndWrongCpinAreRefused() throws Exception {
        LoginActivity login = login("admin", "nope");
        Screens.waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));

        VerifyOTP otp = Screens.next(login("admin", "admin123"), VerifyOTP.class);
        ((EditText) otp.findViewById(R.id.hiddenedittext)).setText("11111");
        EnterCpin cpin = Screens.next(otp, EnterCpin.class);
        ((EditText) cpin.findViewById(R.id.hiddenedittext)).setText("99999");
        Screens.waitFor(() -> "Wrong cPIN".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) cpin.findViewById(R.id.hiddenedittext)).getText().toString());
    }
}
