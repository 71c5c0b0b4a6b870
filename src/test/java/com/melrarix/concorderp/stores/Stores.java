package com.melrarix.concorderp.stores;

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
import androidx.viewpager.widget.ViewPager;


import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.AddTasksActivity;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.NewDashboardActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import erpserver.ErpServer;

/** The stores tests' session (admin unlocked with the cPIN against the stand-in) and screen helpers. */
final class Stores {

    private Stores() {
    }

    /** Signs admin in the way the app does after login: saved main_url/user_id, then the cPIN. */
    static void login(ErpServer server) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences(c.getString(R.string.my_shared_prefs), Context.MODE_PRIVATE).edit()
                .putString("main_url", server.url()).putString("user_id", "1").putString("username", "admin")
                .putString("client_id", "101").commit();
        EnterCpin cpin = Robolectric.buildActivity(EnterCpin.class).setup().get();
        ((EditText) cpin.findViewById(R.id.hiddenedittext)).setText("12345");
        started(cpin, NewDashboardActivity.class);
    }

    static String pref(String key) {
        Context c = RuntimeEnvironment.getApplication();
        return c.getSharedPreferences(c.getString(R.string.my_shared_prefs), Context.MODE_PRIVATE).getString(key, "");
    }

    /** Runs the main looper until the condition holds (replies arrive on Volley's threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Waits for a snackbar with the text, then lets it time out, so that the next one shows at once:
     * one queued behind it is held only weakly and may be collected before it shows.
     */
    static void snackbar(Activity a, String text) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shown(a).contains(text);
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Waits for the activity to start the expected screen; returns its intent. */
    static Intent started(Activity from, Class<?> expected) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!next[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        }
        return next[0];
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    /** Taps a quick action (the server's app_dept_task_list) on the dashboard's "Quick actions" tile; returns the task screen. */
    static AddTasksActivity tasks(String name) throws Exception {
        AddTasksActivity tasks = tile("Approvals", "Quick actions", AddTasksActivity.class);
        RecyclerView list = tasks.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        tap(list, name);
        return tasks;
    }

    /** Opens a quick action by its name; returns the screen it starts. */
    static Activity quickAction(String name, Class<? extends Activity> expected) throws Exception {
        return next(tasks(name), expected);
    }

    /** Taps the tile of the server's dashboard tab (after the app's own six) showing the label; returns the screen it opens. */
    static <T extends Activity> T tile(String tab, String label, Class<T> expected) throws Exception {
        NewDashboardActivity dashboard = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        ViewPager pages = dashboard.findViewById(R.id.viewPager);
        waitFor(() -> {
            for (int i = 6; pages.getAdapter() != null && i < pages.getAdapter().getCount(); i++) {
                if (tab.equals(String.valueOf(pages.getAdapter().getPageTitle(i)))) {
                    pages.setCurrentItem(i);
                    return true;
                }
            }
            return false;
        });
        View[] tile = new View[1];
        waitFor(() -> {
            shown(dashboard);
            return (tile[0] = find(pages, label)) != null;
        });
        View v = tile[0];
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        click(v);
        return next(dashboard, expected);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View v = find(((ViewGroup) view).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Answers the CommonSelectedList the host just opened by tapping the row with the text. */
    static void pick(Activity host, String text) throws Exception {
        Intent open = started(host, CommonSelectedList.class);
        CommonSelectedList picker = Robolectric.buildActivity(CommonSelectedList.class, open).setup().get();
        tap(picker.findViewById(R.id.recyclerView), text);
        waitFor(picker::isFinishing);
        shadowOf(host).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button the way a tap does (a MaterialRippleLayout hands its listener to its child). */
    static void click(View v) {
        (v instanceof MaterialRippleLayout ? ((ViewGroup) v).getChildAt(0) : v).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays out a list and clicks the first row showing the text. */
    static void tap(RecyclerView list, String text) throws Exception {
        waitFor(() -> row(list, text) != null);
        target(row(list, text)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row itself, or the first view in it that listens for clicks (a radio button, say). */
    private static View target(View v) {
        if (v.hasOnClickListeners() || !(v instanceof ViewGroup)) {
            return v;
        }
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View t = target(((ViewGroup) v).getChildAt(i));
            if (t.hasOnClickListeners()) {
                return t;
            }
        }
        return v;
    }

    static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The screen's visible text after a layout on a tall screen (so every list row is bound). */
    static String shown(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        return text(root);
    }

    /** The visible text of a view tree, one line a view. */
    static String text(View view) {
        return Screens.text(view);
    }
}
