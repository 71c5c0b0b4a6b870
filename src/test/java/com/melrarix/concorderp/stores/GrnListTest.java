package com.melrarix.concorderp.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.DynamicFilterPage;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.GRNDetail;
import com.melrarix.concorderp.activities.GRNListActivity;
import com.melrarix.concorderp.activities.OfflineGRNListActivity;
import com.melrarix.concorderp.start.CrashReportTest;
import com.savvi.rangedatepicker.CalendarPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import erpserver.ErpServer;

/** The GRN list of the Stores tab tile (opened by name, without extras): one GRN's items, the search and the filter. */
@RunWith(RobolectricTestRunner.class)
public class GrnListTest {

    ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
        Stores.login(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The list, one GRN opened, then the search and the filter page's date range. */
    @Test
    public void browseGrnsAndOpenOne() throws Exception {
        ActivityController<GRNListActivity> screen = Robolectric.buildActivity(GRNListActivity.class).setup();
        GRNListActivity list = screen.get();
        Stores.tap(list.findViewById(R.id.recyclerView), "GRN/11-7");
        GRNDetail detail = Stores.next(list, GRNDetail.class);
        Stores.waitFor(() -> Stores.shown(detail).contains("OPC Cement 53 Grade (Cement)"));
        String shown = Stores.shown(detail);
        assertTrue(shown, shown.contains("Shree Cement Traders") && shown.contains("Main Store") && shown.contains("40 Bag"));

        RecyclerView rows = list.findViewById(R.id.recyclerView);
        SearchView search = list.findViewById(R.id.searchbox);
        search.setQuery("steel", false);
        Stores.waitFor(() -> rows.getAdapter().getItemCount() == 0);
        search.setQuery("traders", false);
        Stores.waitFor(() -> rows.getAdapter().getItemCount() == 1);

        // A GRN date range in 2000 on the filter page: the reload finds no GRN.
        list.findViewById(R.id.filter).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent open = Stores.started(list, DynamicFilterPage.class);
        DynamicFilterPage filter = Robolectric.buildActivity(DynamicFilterPage.class, open).setup().get();
        filter.findViewById(R.id.fromDateText).performClick();
        Stores.waitFor(() -> filter.getSupportFragmentManager().findFragmentByTag("concord_calendar") != null);
        Dialog calendar = ((DialogFragment) filter.getSupportFragmentManager().findFragmentByTag("concord_calendar")).getDialog();
        pickDay(calendar, new GregorianCalendar(2000, Calendar.JANUARY, 3).getTime());
        pickDay(calendar, new GregorianCalendar(2000, Calendar.JANUARY, 9).getTime());
        calendar.findViewById(R.id.done).performClick();
        filter.findViewById(R.id.buttons).performClick();
        screen.pause().stop();
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        screen.restart().resume();
        Stores.waitFor(() -> list.findViewById(R.id.no_records_available).getVisibility() == View.VISIBLE && rows.getAdapter().getItemCount() == 0);
        Screens.leave(list);
    }

    /** Taps the day in the calendar dialog's month list. */
    static void pickDay(Dialog calendar, Date day) {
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

    /** With no network the list cannot load; a search typed or a tap on the filter then leaves the screen as it is. */
    @Test
    @Config(shadows = CrashReportTest.ProcessStays.class)
    public void searchAndFilterWhileTheListCouldNotLoad() throws Exception {
        server.stop();
        GRNListActivity list = Robolectric.buildActivity(GRNListActivity.class).setup().get();
        Stores.snackbar(list, "Network Error");
        ((SearchView) list.findViewById(R.id.searchbox)).setQuery("GRN/11", false);
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        list.findViewById(R.id.filter).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    /** The offline GRN list (the "Material Return" quick action) has no filter controls: a tap on its filter opens nothing. */
    @Test
    public void filterOfTheOfflineGrnList() throws Exception {
        OfflineGRNListActivity queue = (OfflineGRNListActivity) Stores.quickAction("Material Return", OfflineGRNListActivity.class);
        queue.findViewById(R.id.filter).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(null, shadowOf(queue).getNextStartedActivity());
        Screens.leave(queue);
    }

    @Test
    public void anExpiredSessionAsksForTheCpin() throws Exception {
        server.expireSessions();
        GRNListActivity list = Robolectric.buildActivity(GRNListActivity.class).setup().get();
        Stores.started(list, EnterCpin.class);
    }
}
