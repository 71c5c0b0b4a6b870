package com.melrarix.concorderp.hr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.NewDashboardActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import erpserver.ErpServer;

/** The app's state after login (a real verify_cpin call), and waiting for replies. */
final class Hr {

    private Hr() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getString(R.string.my_shared_prefs), android.content.Context.MODE_PRIVATE);
    }

    /** Unlocks with the cPIN as EnterCpin does after a login on this device; the session prefs are then set. */
    static void login(ErpServer server, String userId, String cpin) throws Exception {
        prefs().edit().putString("main_url", server.url()).putString("user_id", userId).commit();
        EnterCpin enter = Robolectric.buildActivity(EnterCpin.class).setup().get();
        ((EditText) enter.findViewById(R.id.hiddenedittext)).setText(cpin);
        waitFor(() -> {
            Intent next = shadowOf(enter).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(NewDashboardActivity.class.getName());
        });
        shadowOf(enter).getNextStartedActivity();
    }

    /** A fresh WorkManager running its work on the calling thread, in the app's main process, on a validated network. */
    static void workManager() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(
                new android.app.ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null)));
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        androidx.work.Configuration config = new androidx.work.Configuration.Builder().setExecutor(Runnable::run).build();
        androidx.work.impl.WorkManagerImpl.setDelegate(new androidx.work.impl.WorkManagerImpl(app, config,
                new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(config.getTaskExecutor())));
    }

    /** A chain of the given name whose queued work was cancelled, as a sync cancelled earlier leaves it. */
    static void cancelledChain(String name, Class<? extends androidx.work.ListenableWorker> worker) {
        androidx.work.WorkManager work = androidx.work.WorkManager.getInstance(RuntimeEnvironment.getApplication());
        work.enqueueUniqueWork(name, androidx.work.ExistingWorkPolicy.APPEND, new androidx.work.OneTimeWorkRequest.Builder(worker)
                .setInitialDelay(1, java.util.concurrent.TimeUnit.HOURS).build());
        work.cancelUniqueWork(name);
    }

    /** Starts WorkManager's job service for each pending JobScheduler job (delayed work), as the system does once its delay is over. */
    static void runScheduledJobs() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        androidx.work.impl.background.systemjob.SystemJobService service =
                Robolectric.buildService(androidx.work.impl.background.systemjob.SystemJobService.class).create().get();
        for (android.app.job.JobInfo job : ((android.app.job.JobScheduler) app.getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            service.onStartJob(new android.app.job.JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        }
    }

    /** Runs the main looper until the condition holds (Volley answers on its own threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(condition);
    }

    /** Waits for the screen to start another one (of this class) and returns its intent. */
    static Intent started(Activity from, Class<?> expected) throws Exception {
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(expected.getName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** The item view at a position of a recycler view, laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Swipes a row out to the left, as a finger would, and lets the swipe's animation end. */
    static void swipe(RecyclerView list, int position) throws Exception {
        Screens.swipe(list, row(list, position), true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The open date picker of a screen (ConcordCalenderview's dialog). */
    static android.app.Dialog calendar(androidx.fragment.app.FragmentActivity screen) throws Exception {
        Hr.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("concord_calendar") != null);
        return ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("concord_calendar")).getDialog();
    }

    /**
     * Taps a day of the open calendar dialog: the month is drawn as the list draws it and the cell
     * tagged with the date is tapped. Without bounds from the screen, the picker offers 1975-04-01
     * to the end of the current year, so the days are picked in that span.
     */
    static void pickDay(android.app.Dialog calendar, int year, int month, int day) {
        java.util.Date date = new java.util.GregorianCalendar(year, month - 1, day).getTime();
        com.savvi.rangedatepicker.CalendarPickerView picker = calendar.findViewById(R.id.calendar_view);
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            java.util.Calendar shown = (java.util.Calendar) picker.getAdapter().getItem(i);
            if (shown.get(java.util.Calendar.YEAR) == year && shown.get(java.util.Calendar.MONTH) == month - 1) {
                picker.getAdapter().getView(i, null, picker).findViewWithTag(date).performClick();
            }
        }
    }

    /** Clicks a view; a ripple layout hands its click listener to the view it wraps. */
    static void tap(View v) {
        (v instanceof com.balysv.materialripple.MaterialRippleLayout ? ((ViewGroup) v).getChildAt(0) : v).performClick();
    }

    /** Screens that act on a touch (up or down) rather than a click. */
    static void touch(View v, int action) {
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(android.os.SystemClock.uptimeMillis(), android.os.SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    /** Taps the row of a list that shows the text (its first view that listens for clicks). */
    static void choose(RecyclerView list, String text) throws Exception {
        waitFor(() -> list.getAdapter() != null && text(list).contains(text));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(text)) {
                clickable(list.getChildAt(i)).performClick();
                return;
            }
        }
    }

    private static View clickable(View v) {
        if (v.hasOnClickListeners() || !(v instanceof ViewGroup)) return v;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View t = clickable(((ViewGroup) v).getChildAt(i));
            if (t.hasOnClickListeners()) return t;
        }
        return v;
    }

    interface Act<T> {
        void on(T screen) throws Exception;
    }

    /** Opens the screen a caller started for a result, lets the test act in it, and hands its result back. */
    static <T extends Activity> T pick(Activity caller, Class<T> screen, Act<T> act) throws Exception {
        Intent asked = started(caller, screen);
        T picker = open(screen, asked);
        act.on(picker);
        waitFor(picker::isFinishing);
        shadowOf(caller).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    /** Taps the quick action (AddTasksActivity, the server's app_dept_task_list) found by typing its name; returns the intent it starts. */
    static Intent quickAction(String name, Class<?> expected) throws Exception {
        com.melrarix.concorderp.activities.AddTasksActivity tasks = open(com.melrarix.concorderp.activities.AddTasksActivity.class);
        ((EditText) tasks.findViewById(R.id.editText)).setText(name);
        choose(tasks.findViewById(R.id.recyclerview), name);
        return started(tasks, expected);
    }

    /** The visible text of a view tree, one line a view (a recycler view laid out first). */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 1080, view.getMeasuredHeight());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static String text(Activity a) {
        return text(a.getWindow().getDecorView());
    }
}
