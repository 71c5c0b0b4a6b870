package com.melrarix.concorderp.finance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.EnterCpin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import erpserver.ErpServer;

/** The app's state after login (a real verify_cpin through EnterCpin), and screen helpers. */
final class Session {

    private Session() {
    }

    /** Unlocks with the user's cPIN as the app does after login: the session prefs hold a token the server issued. */
    static void login(ErpServer server, String userId, String cpin) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Material keeps its snackbar queue in a static; one left from an earlier test would hold back new snackbars
        java.lang.reflect.Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        queue.setAccessible(true);
        queue.set(null, null);
        app.getSharedPreferences(app.getString(R.string.my_shared_prefs), Context.MODE_PRIVATE).edit()
                .putString("main_url", server.url()).putString("user_id", userId).putString("client_id", "101").commit();
        EnterCpin unlock = Robolectric.buildActivity(EnterCpin.class).setup().get();
        ((EditText) unlock.findViewById(R.id.hiddenedittext)).setText(cpin);
        waitFor(() -> shadowOf(unlock).getNextStartedActivity() != null);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(condition);
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Waits for the activity to start another screen; returns its intent. */
    static Intent started(Activity from, Class<?> expected) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!next[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        }
        return next[0];
    }

    /** Waits for the activity to start another screen and starts that screen. */
    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    /** Picks rows in the CommonSelectedList the caller opened (ticks for a multi list, then Done) and hands the result back. */
    static void pick(Activity caller, int... rows) throws Exception {
        Intent request = started(caller, CommonSelectedList.class);
        CommonSelectedList picker = Robolectric.buildActivity(CommonSelectedList.class, request).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        boolean multi = request.getBooleanExtra("ismulti", false);
        for (int r : rows) {
            row(list, r).findViewById(multi ? R.id.checkbox : R.id.radio).performClick();
        }
        if (multi) {
            click(picker.findViewById(R.id.done));
        }
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out so its rows exist; returns the row's view. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a view; a MaterialRippleLayout hands its click listener to its child. */
    static void click(View view) {
        (view instanceof MaterialRippleLayout ? ((MaterialRippleLayout) view).getChildAt(0) : view).performClick();
    }

    /** The text of the newest Snackbar shown on the activity; then lets it time out, so the next one shows at once. */
    static String snackbar(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        String text = snackbar(a.getWindow().getDecorView(), null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        return text;
    }

    private static String snackbar(View view, String last) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            last = ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            last = snackbar(((ViewGroup) view).getChildAt(i), last);
        }
        return last;
    }

    /** The visible text of a view tree, one line a view. */
    static String text(View view) {
        return Screens.text(view);
    }

    static String text(Activity a) {
        return text(a.getWindow().getDecorView());
    }
}
