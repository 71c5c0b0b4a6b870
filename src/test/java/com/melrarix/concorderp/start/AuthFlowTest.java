package com.melrarix.concorderp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.ChooseLanguageActivity;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.GenerateCpin;
import com.melrarix.concorderp.activities.LoginActivity;
import com.melrarix.concorderp.activities.NewCpinActivity;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.NewPasswordActivity;
import com.melrarix.concorderp.activities.OfflineItemsActivity;
import com.melrarix.concorderp.activities.SplashScreen;
import com.melrarix.concorderp.activities.VerifyOTP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** Start, update check, offline, cPIN creation and reset, password reset, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest {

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

    private LoginActivity loginScreen(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.client_code)).setText("DEMO");
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        return login;
    }

    private static View button(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = button(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** MaterialRippleLayout hands its click listener to its child. */
    private static void click(View ripple) {
        ((android.view.ViewGroup) ripple).getChildAt(0).performClick();
    }

    @Test
    public void chosenLanguageShowsOnTheNextScreens() throws Exception {
        Flow.prefs().edit().putString("main_url", server.url()).putString("user_id", "1").commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ChooseLanguageActivity choose = Flow.next(splash, ChooseLanguageActivity.class);
        Flow.tap(choose.findViewById(R.id.language_list), "मराठी (Marathi)");
        // The app starts again in the device's own configuration.
        RuntimeEnvironment.setQualifiers("en");
        EnterCpin cpin = Flow.next(Flow.next(choose, SplashScreen.class), EnterCpin.class);
        ((EditText) cpin.findViewById(R.id.hiddenedittext)).setText("12345");
        View dashboard = Flow.next(cpin, NewDashboardActivity.class).getWindow().getDecorView();
        Flow.layout(dashboard);
        assertNotNull(Flow.find(dashboard, "माझी कामे"));
    }

    @Test
    public void startChecksTheVersionThenAsksForTheCpin() throws Exception {
        server.db.settings.getJSONObject("app").put("latest_version", "133").put("min_version", "133");
        Flow.prefs().edit().putString("language_code", "en").putString("main_url", server.url()).putString("user_id", "1").commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        EnterCpin cpin = Flow.next(splash, EnterCpin.class);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(Flow.text(update.getWindow().getDecorView()).contains("A new version is available (133)"));
        assertFalse(shadowOf(update).isCancelable());
        ((androidx.appcompat.app.AlertDialog) update).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Flow.waitFor(cpin::isFinishing);
    }

    @Test
    public void unreachableServerOffersRetryThenOffline() throws Exception {
        String url = server.url();
        server.stop();
        Flow.prefs().edit().putString("language_code", "en").putString("main_url", url).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        View decor = splash.getWindow().getDecorView();
        for (int tries = 0; tries < 3 && button(decor, "Offline") == null; tries++) {
            Flow.waitFor(() -> button(decor, "Try Again") != null || button(decor, "Offline") != null);
            if (button(decor, "Offline") == null) {
                button(decor, "Try Again").performClick();
                Thread.sleep(300);
            }
        }
        Flow.waitFor(() -> button(decor, "Offline") != null);
        button(decor, "Offline").performClick();
        Flow.next(splash, OfflineItemsActivity.class);
        server = ErpServer.start(0);
    }

    /** Ravi (no cPIN yet) logs in and enters his OTP: the screen that creates his cPIN. */
    private GenerateCpin newCpinScreen() throws Exception {
        LoginActivity login = loginScreen("ravi", "ravi123");
        login.findViewById(R.id.login).performClick();
        VerifyOTP otp = Flow.next(login, VerifyOTP.class);
        ((EditText) otp.findViewById(R.id.hiddenedittext)).setText("33333");
        GenerateCpin create = Flow.next(otp, GenerateCpin.class);
        return create;
    }

    @Test
    public void newUserCreatesACpinAfterTheOtp() throws Exception {
        GenerateCpin create = newCpinScreen();
        EditText pin = create.findViewById(R.id.hiddenedittext), confirm = create.findViewById(R.id.hiddenedittext2);
        pin.setText("24680");
        confirm.setText("13579");
        assertEquals("", pin.getText().toString());
        pin.setText("24680");
        confirm.setText("24680");
        Flow.next(create, EnterCpin.class);
        assertEquals("24680", server.db.first("users", "user_id", "2").getString("cpin"));
        Screens.leave(create);
    }

    /** Both rows of the new cPIN hide its digits as they are typed on the keypad. */
    @Test
    public void theConfirmRowHidesTheDigits() throws Exception {
        GenerateCpin create = newCpinScreen();
        int[] keys = {R.id.t9_key_2, R.id.t9_key_4, R.id.t9_key_6, R.id.t9_key_8, R.id.t9_key_0, R.id.t9_key_2, R.id.t9_key_4, R.id.t9_key_6, R.id.t9_key_8};
        for (int key : keys) {
            create.findViewById(key).performClick();
        }
        assertEquals("2468", ((EditText) create.findViewById(R.id.hiddenedittext2)).getText().toString());
        int[] shown = {R.id.pinedittextone, R.id.pinedittexttwo, R.id.pinedittextthree, R.id.pinedittextfour, R.id.pinedittextfive,
                R.id.pinedittextoneconfirm, R.id.pinedittexttwoconfirm, R.id.pinedittextthreeconfirm, R.id.pinedittextfourconfirm};
        for (int box : shown) {
            assertEquals("\u2022", ((EditText) create.findViewById(box)).getText().toString());
        }
    }

    @Test
    public void forgotCpinSetsANewOne() throws Exception {
        Flow.prefs().edit().putString("main_url", server.url()).putString("user_id", "1").commit();
        EnterCpin enter = Robolectric.buildActivity(EnterCpin.class).setup().get();
        enter.findViewById(R.id.forgot_cpin).performClick();
        NewCpinActivity reset = Flow.next(enter, NewCpinActivity.class);
        assertEquals("22222", ((EditText) reset.findViewById(R.id.otp)).getText().toString());
        ((EditText) reset.findViewById(R.id.newcpin)).setText("1122");
        ((EditText) reset.findViewById(R.id.cnfcpin)).setText("1122");
        click(reset.findViewById(R.id.submitpin));
        assertEquals("cPin must be five digit long", ShadowToast.getTextOfLatestToast());

        ((EditText) reset.findViewById(R.id.otp)).setText("00000");
        ((EditText) reset.findViewById(R.id.newcpin)).setText("11223");
        ((EditText) reset.findViewById(R.id.cnfcpin)).setText("11223");
        click(reset.findViewById(R.id.submitpin));
        Flow.waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) reset.findViewById(R.id.otp)).setText("22222");
        click(reset.findViewById(R.id.submitpin));
        Flow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.okbutton) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.okbutton).performClick();
        Flow.next(reset, EnterCpin.class);
        assertEquals("11223", server.db.first("users", "user_id", "1").getString("cpin"));
        Screens.leave(reset);
    }

    /** The new cPIN is sent behind a wait dialog; leaving the screen meanwhile closes it, and a new submit sends it. */
    @Test
    public void newCpinIsSentBehindAWaitDialog() throws Exception {
        Flow.prefs().edit().putString("main_url", server.url()).putString("user_id", "1").commit();
        EnterCpin enter = Robolectric.buildActivity(EnterCpin.class).setup().get();
        enter.findViewById(R.id.forgot_cpin).performClick();
        ActivityController<NewCpinActivity> screen = Robolectric.buildActivity(NewCpinActivity.class, Flow.started(enter)).setup();
        NewCpinActivity reset = screen.get();
        ((EditText) reset.findViewById(R.id.newcpin)).setText("11223");
        ((EditText) reset.findViewById(R.id.cnfcpin)).setText("11223");
        synchronized (server) {
            click(reset.findViewById(R.id.submitpin));
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
            screen.pause().stop();
        }
        screen.restart().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(reset.findViewById(R.id.submitpin));
        Flow.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.okbutton) != null);
        assertEquals("11223", server.db.first("users", "user_id", "1").getString("cpin"));
        Screens.leave(reset);
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        LoginActivity login = loginScreen("meena", "");
        login.findViewById(R.id.forgot_password).performClick();
        NewPasswordActivity reset = Flow.next(login, NewPasswordActivity.class);
        assertEquals("66666", ((EditText) reset.findViewById(R.id.otp)).getText().toString());
        ((EditText) reset.findViewById(R.id.password)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.cnfpassword)).setText("newpass1");
        click(reset.findViewById(R.id.submit));
        Flow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.okbutton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();
        Flow.next(reset, LoginActivity.class);
        assertEquals("newpass1", server.db.first("users", "user_id", "3").getString("password"));
        Screens.leave(reset);
    }

    /** The Home tab's reply to an expired session leads to the cPIN; after it, Home shows its tiles. */
    @Test
    public void expiredSessionReturnsToTheCpin() throws Exception {
        NewDashboardActivity dashboard = Flow.next(Flow.unlock(server, "1", "12345"), NewDashboardActivity.class);
        androidx.viewpager.widget.ViewPager pages = dashboard.findViewById(R.id.viewPager);
        Flow.waitFor(() -> pages.getAdapter().getCount() > 6);
        server.expireSessions();
        pages.setCurrentItem(6);
        EnterCpin cpin = Flow.next(dashboard, EnterCpin.class);
        ((EditText) cpin.findViewById(R.id.hiddenedittext)).setText("12345");
        androidx.viewpager.widget.ViewPager again = Flow.next(cpin, NewDashboardActivity.class).findViewById(R.id.viewPager);
        Flow.waitFor(() -> again.getAdapter().getCount() > 6);
        again.setCurrentItem(6);
        Flow.waitFor(() -> {
            Flow.layout(again);
            return Flow.find(again, "Task Report") != null;
        });
    }
}
