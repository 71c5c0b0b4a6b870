package com.melrarix.concorderp.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.AddTasksActivity;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.DynamicFilterPage;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.savvi.rangedatepicker.CalendarPickerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import erpserver.ErpServer;

/** Purchase tests' helpers: the session after login, waiting for replies, following screens. */
final class Ui {

    private Ui() {
    }

    /** Unlocks the app with the user's cPIN against the stand-in, as after login. */
    static void login(ErpServer server, String userId, String cpin) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.my_shared_prefs), Context.MODE_PRIVATE)
                .edit().putString("main_url", server.url()).putString("user_id", userId).commit();
        EnterCpin enter = Robolectric.buildActivity(EnterCpin.class).setup().get();
        ((EditText) enter.findViewById(R.id.hiddenedittext)).setText(cpin);
        next(enter, NewDashboardActivity.class, false);
    }

    /** Runs the main looper (its clock too: ripples and animations) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the activity to start the expected screen (null: any intent); returns the started intent. */
    static Intent started(Activity from, Class<? extends Activity> expected) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (expected != null && !started[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        return started[0];
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        return next(from, expected, true);
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected, boolean start) throws Exception {
        Intent intent = started(from, expected);
        return start ? Robolectric.buildActivity(expected, intent).setup().get() : null;
    }

    /**
     * Runs the picker (CommonSelectedList) the screen started: taps the rows showing each name (a
     * multiple choice then taps Done) and hands its result back to the screen.
     */
    static void pick(Activity from, String... names) throws Exception {
        Intent request = started(from, CommonSelectedList.class);
        CommonSelectedList picker = Robolectric.buildActivity(CommonSelectedList.class, request).setup().get();
        RecyclerView list = rows(picker, R.id.recyclerView, 1);
        for (String name : names) {
            int i = 0;
            while (!text(row(list, i)).contains(name)) i++;
            click(row(list, i));
        }
        if (!picker.isFinishing()) click(picker, R.id.done);
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Takes a photo on the camera screen the activity started, hands it back and returns the saved picture's path. */
    static String photo(Activity from) throws Exception {
        Intent request = started(from, CaptureImageActivity.class);
        CaptureImageActivity camera = Robolectric.buildActivity(CaptureImageActivity.class, request).setup().get();
        click(camera, R.id.capture);
        waitFor(camera::isFinishing);
        shadowOf(from).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        return shadowOf(camera).getResultIntent().getStringExtra("file_path");
    }

    /** Clicks the first check box or radio button of the row (or the row itself). */
    private static void click(View row) {
        View b = find(row, CompoundButton.class);
        (b == null ? row : b).performClick();
    }

    static <V> V find(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Waits for a dialog holding the view (a swipe's remark dialog) and returns it. */
    static Dialog dialogWith(int id) throws Exception {
        final Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    /** The list of the bottom sheet shown last (approvers of a level). */
    static ListView sheetList() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listViewBtmSheet) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.listViewBtmSheet);
    }

    /** Taps the first name of the approvers' sheet showing, failing unless it is that name; returns the number the screen dials. */
    static String dialFirst(Activity screen, String name) throws Exception {
        ListView names = sheetList();
        View first = names.getAdapter().getView(0, null, names);
        if (!text(first).contains(name)) {
            throw new AssertionError("first approver: " + text(first));
        }
        names.performItemClick(first, 0, 0);
        return shadowOf(screen).getNextStartedActivity().getDataString();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Lays the list out and waits until it shows at least n rows. */
    static RecyclerView rows(Activity a, int id, int n) throws Exception {
        RecyclerView list = a.findViewById(id);
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return list.getAdapter() != null && list.getAdapter().getItemCount() >= n;
        });
        return list;
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the view; a MaterialRippleLayout hands its click listener to its child. */
    static void click(Activity a, int id) {
        tap(a.findViewById(id));
    }

    static void tap(View v) {
        (v instanceof MaterialRippleLayout ? ((ViewGroup) v).getChildAt(0) : v).performClick();
    }

    /**
     * Opens the quick actions, pulls to refresh (the list is cached in Room, which outlives a
     * test), searches for the task and taps its tile.
     */
    static AddTasksActivity quickAction(String task) throws Exception {
        AddTasksActivity tasks = open(AddTasksActivity.class);
        tasks.onRefresh();
        ((EditText) tasks.findViewById(R.id.editText)).setText(task);
        RecyclerView list = tasks.findViewById(R.id.recyclerview);
        final View[] tile = new View[1];
        waitFor(() -> {
            rows(tasks, R.id.recyclerview, 1);
            for (int i = 0; i < list.getChildCount(); i++) if (text(list.getChildAt(i)).contains(task)) tile[0] = list.getChildAt(i);
            return tile[0] != null;
        });
        clickable(tile[0]).performClick();
        return tasks;
    }

    private static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    /** Swipes the row across the list, as a finger would (left: approve, right: reject). */
    static void swipe(RecyclerView list, int position, boolean left) throws Exception {
        Screens.swipe(list, row(list, position), left);
    }

    /** The first text view under v showing exactly the text. */
    static View viewWithText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = viewWithText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The address of the last file the screen handed to the DownloadManager. */
    static String lastDownload(Activity a) {
        try (Cursor c = ((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query())) {
            String uri = null;
            while (c.moveToNext()) uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
            return uri;
        }
    }

    /** Opens the list's filter page, picks the date range in its calendar, applies it and hands the result back. */
    static void filter(ActivityController<? extends Activity> screen, Date from, Date to) throws Exception {
        Activity list = screen.get();
        touch(list.findViewById(R.id.filter));
        Intent open = started(list, DynamicFilterPage.class);
        DynamicFilterPage page = Robolectric.buildActivity(DynamicFilterPage.class, open).setup().get();
        page.findViewById(R.id.fromDateText).performClick();
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("concord_calendar") != null);
        Dialog calendar = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("concord_calendar")).getDialog();
        for (Date day : new Date[]{from, to}) {
            CalendarPickerView picker = calendar.findViewById(R.id.calendar_view);
            Calendar c = Calendar.getInstance();
            c.setTime(day);
            for (int i = 0; i < picker.getAdapter().getCount(); i++) {
                Calendar month = (Calendar) picker.getAdapter().getItem(i);
                if (month.get(Calendar.YEAR) == c.get(Calendar.YEAR) && month.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                    picker.getAdapter().getView(i, null, picker).findViewWithTag(day).performClick();
                }
            }
        }
        calendar.findViewById(R.id.done).performClick();
        page.findViewById(R.id.buttons).performClick();
        screen.pause().stop();
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        screen.restart().resume();
    }

    /** Midnight of the day, days from today. */
    static Date day(int days) {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    static String text(View view) {
        return Screens.text(view);
    }
}
