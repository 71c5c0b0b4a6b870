package com.melrarix.concorderp.projects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.EnterCpin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import erpserver.ErpServer;

/** The app's state after login, waiting for replies, following screens and pickers. */
final class Ui {

    private Ui() {
    }

    static SharedPreferences prefs() {
        Context c = RuntimeEnvironment.getApplication();
        return c.getSharedPreferences(c.getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
    }

    /** What VerifyOTP leaves behind, then the cPIN unlock, which asks the server for a session. */
    static void login(ErpServer server, String userId, String clientId, String cpin) throws Exception {
        forgetTiles();
        prefs().edit().putString("main_url", server.url()).putString("user_id", userId).putString("client_id", clientId).commit();
        EnterCpin enter = Robolectric.buildActivity(EnterCpin.class).setup().get();
        ((EditText) enter.findViewById(R.id.hiddenedittext)).setText(cpin);
        waitFor(enter::isFinishing);
        // The dashboard it opens is not followed: drop it, so that it is not taken later for a screen a test waits for.
        while (shadowOf(enter).getNextStartedActivity() != null) {
            continue;
        }
    }

    static void login(ErpServer server) throws Exception {
        login(server, "1", "101", "12345");
    }

    /** Runs the main looper until the condition holds (Volley answers on its own threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(condition);
    }

    static Intent started(Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the activity to start another screen and starts that screen. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent intent = started(from);
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * The picker the host just started (a list screen of the app): waits for the row, taps it,
     * and hands the picker's result back to the host, as Android would.
     */
    @SuppressWarnings("unchecked")
    static Intent pick(Activity host, String row) throws Exception {
        Intent intent = started(host);
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(c, intent).setup().get();
        for (String r : row.split(" > ")) {
            try {
                waitFor(() -> find(picker.getWindow().getDecorView(), r) != null);
            } catch (AssertionError e) {
                throw new AssertionError("no row " + r + " in " + text(picker));
            }
            click(picker, r);
        }
        waitFor(picker::isFinishing);
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(host).receiveResult(intent, shadowOf(picker).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Taps a quick action of AddTasksActivity, looked up through its search box as a person would
     * (the grid shows only the first tiles on a small screen); returns the tile screen.
     */
    static com.melrarix.concorderp.activities.AddTasksActivity tile(String name) throws Exception {
        com.melrarix.concorderp.activities.AddTasksActivity tasks =
                Robolectric.buildActivity(com.melrarix.concorderp.activities.AddTasksActivity.class).setup().get();
        ((EditText) tasks.findViewById(R.id.editText)).setText(name);
        View grid = tasks.findViewById(R.id.recyclerview);
        waitFor(() -> find(grid, name) != null);
        View tile = find(grid, name);
        while (!tile.isClickable()) tile = (View) tile.getParent();
        tile.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tasks;
    }

    /** Opens a quick action and returns the screen it starts. */
    static <T extends Activity> T task(String name, Class<T> expected) throws Exception {
        return next(tile(name), expected);
    }

    /** Taps the tile of the dashboard's Projects tab showing the label; returns the screen it opens. */
    static <T extends Activity> T dashboardTile(String label, Class<T> expected) throws Exception {
        com.melrarix.concorderp.activities.NewDashboardActivity home =
                Robolectric.buildActivity(com.melrarix.concorderp.activities.NewDashboardActivity.class).setup().get();
        androidx.viewpager.widget.ViewPager pages = home.findViewById(R.id.viewPager);
        waitFor(() -> {
            for (int i = 0; pages.getAdapter() != null && i < pages.getAdapter().getCount(); i++) {
                if ("Projects".equals(String.valueOf(pages.getAdapter().getPageTitle(i)))) pages.setCurrentItem(i);
            }
            View root = home.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 20000);
            return find(pages, label) != null;
        });
        View tile = find(pages, label);
        while (!tile.hasOnClickListeners()) tile = (View) tile.getParent();
        (tile instanceof MaterialRippleLayout ? ((ViewGroup) tile).getChildAt(0) : tile).performClick();
        return next(home, expected);
    }

    /** Types the remark into the remark dialog on top and submits it. */
    static void remark(String text) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.editText2)).setText(text);
        dialog.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished screen's result back to the host that started it. */
    static void back(Activity host, Activity screen) throws Exception {
        waitFor(screen::isFinishing);
        shadowOf(host).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a result to the screen the host just started for one, as that screen would return it. */
    static void answer(Activity host, Intent result) throws Exception {
        shadowOf(host).receiveResult(started(host), Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view whose text is the given text. */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the view; a ripple layout passes its click listener on to its child. */
    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        if (v instanceof MaterialRippleLayout) v = ((ViewGroup) v).getChildAt(0);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view showing the text (or its nearest clickable parent, as a row). */
    static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no view shows " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view showing the text in the dialog on top. */
    static void clickInDialog(String text) {
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no dialog view shows " + text);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Empties the quick-action tiles the app caches in its database (a process-wide singleton that
     * outlives a test), so that the next tile screen asks the server for this user's tiles.
     */
    static void forgetTiles() {
        com.melrarix.concorderp.database.OfflineEntries.getAppDatabase(RuntimeEnvironment.getApplication()).appTaskListDao().deleteTasks();
    }

    /**
     * Waits for a snackbar with the text, then lets it time out, so that the next one shows at once:
     * one queued behind it is held only weakly and may be collected before it shows.
     */
    static boolean snackbar(Activity a, String text) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            // A snackbar stays invisible until its window is laid out: its text counts once added.
            TextView shown = a.findViewById(com.google.android.material.R.id.snackbar_text);
            return shows(a, text) || shown != null && text.equals(shown.getText().toString());
        });
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        return true;
    }

    /** Whether the screen shows this text (a snackbar's too). */
    static boolean shows(Activity a, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(a.getWindow().getDecorView(), text) != null;
    }

    /** The visible text of a screen, one line a view. */
    static String text(Activity a) {
        return Screens.text(a.getWindow().getDecorView());
    }
}
