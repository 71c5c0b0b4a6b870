package com.melrarix.concorderp.start;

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

import androidx.recyclerview.widget.RecyclerView;


import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.EnterCpin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import erpserver.ErpServer;

/** Helpers of the start-area tests: the session the app keeps after the cPIN, waiting, screens. */
final class Flow {

    private Flow() {
    }

    static SharedPreferences prefs() {
        Context c = RuntimeEnvironment.getApplication();
        return c.getSharedPreferences(c.getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
    }

    /** The prefs VerifyOTP leaves, then the user's cPIN typed into EnterCpin (its s=verify_cpin writes the session). */
    static EnterCpin unlock(ErpServer server, String userId, String cpin) throws Exception {
        System.setProperty("erp.base_url", server.url() + "/clientlogin.php");
        prefs().edit().putString("language_code", "en").putString("main_url", server.url()).putString("user_id", userId)
                .putString("client_id", "101").putString("pin_status", "1").putString("logo_url", "company_logo.png").commit();
        EnterCpin screen = Robolectric.buildActivity(EnterCpin.class).setup().get();
        ((EditText) screen.findViewById(R.id.hiddenedittext)).setText(cpin);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return screen;
    }

    /** user_id and token of the session, as screens send them. */
    static java.util.Map<String, String> session() {
        java.util.Map<String, String> m = new java.util.HashMap<>();
        m.put("user_id", prefs().getString("user_id", ""));
        m.put("token", prefs().getString("token", ""));
        return m;
    }

    /** A WorkManager running its work on the calling thread, on a validated network, in the app's own process. */
    static void workManager() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(
                new android.app.ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null)));
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        androidx.work.Configuration config = new androidx.work.Configuration.Builder().setExecutor(Runnable::run).build();
        androidx.work.impl.WorkManagerImpl.setDelegate(new androidx.work.impl.WorkManagerImpl(app, config,
                new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(config.getTaskExecutor())));
    }

    /**
     * Starts WorkManager's service for each job it left to the JobScheduler (work with an initial
     * delay), as the system does once the delay is over.
     */
    static void runScheduledJobs() {
        Context app = RuntimeEnvironment.getApplication();
        androidx.work.impl.background.systemjob.SystemJobService service =
                Robolectric.buildService(androidx.work.impl.background.systemjob.SystemJobService.class).create().get();
        for (android.app.job.JobInfo job : ((android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            service.onStartJob(new android.app.job.JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(condition);
    }

    static Intent started(Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent intent = started(from);
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Lays the list out so that its rows exist. */
    static RecyclerView rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** The view showing exactly this text, or null. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the view showing this text (or its nearest clickable parent), as a person would. */
    static void tap(View root, String text) {
        layout(root);
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text + " in:\n" + text(root));
        }
        for (View c = clickable(v); c == null; c = clickable(v)) {
            v = (View) v.getParent();
        }
        clickable(v).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(root);
    }

    /** The first view of this tree that listens for clicks (the tile's touch area). */
    private static View clickable(View v) {
        if (v.hasOnClickListeners() || v instanceof android.widget.CompoundButton) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Measures and lays out a view tree the size of a phone screen, so that list rows exist. */
    static void layout(View root) {
        root = root.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static String text(View view) {
        return Screens.text(view);
    }

    static String text(Activity a) {
        return text(a.getWindow().getDecorView());
    }
}
