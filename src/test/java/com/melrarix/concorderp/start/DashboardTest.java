package com.melrarix.concorderp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.ActivateDeviceActivity;
import com.melrarix.concorderp.activities.ApprovalsActivity;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.HideShowDashboardItems;
import com.melrarix.concorderp.activities.LoginActivity;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.VerifyOTP;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** The dashboard after the cPIN: server tabs, tiles, pendencies, home counters, approvals, devices. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private NewDashboardActivity dashboard(String userId, String cpin) throws Exception {
        return Flow.next(Flow.unlock(server, userId, cpin), NewDashboardActivity.class);
    }

    /** Shows the server tab with this title and waits for its controls. */
    private View tab(NewDashboardActivity dashboard, String title, String shown) throws Exception {
        ViewPager pages = dashboard.findViewById(R.id.viewPager);
        Flow.waitFor(() -> pages.getAdapter().getCount() > 6);
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(pages.getAdapter().getPageTitle(i)))) {
                pages.setCurrentItem(i);
            }
        }
        return page(pages, shown);
    }

    /** The current page of the dashboard, once it shows this text. */
    private View page(ViewPager pages, String shown) throws Exception {
        androidx.fragment.app.Fragment page = ((com.melrarix.concorderp.adapters.DashboardFragmentAdapter) pages.getAdapter()).getItem(pages.getCurrentItem());
        Flow.waitFor(() -> {
            Flow.layout(pages);
            return page.getView() != null && Flow.find(page.getView(), shown) != null;
        });
        return page.getView();
    }

    @Test
    public void serverTabTileOpensItsScreen() throws Exception {
        NewDashboardActivity dashboard = dashboard("1", "12345");
        tab(dashboard, "Home", "Device Activation");
        tab(dashboard, "Approvals", "Quick actions");
        tab(dashboard, "Dashboard", "PO Approval");
        View home = tab(dashboard, "Home", "Device Activation");
        Flow.tap(home, "Device Activation");
        Intent open = Flow.started(dashboard);
        assertEquals(ActivateDeviceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("app/api.php?s=app_mobile_active", open.getStringExtra("api"));
        Flow.tap(home, "Task Report");
        Intent list = Flow.started(dashboard);
        assertEquals(com.melrarix.concorderp.activities.CommonListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("list_pattern_one", list.getStringExtra("pattern"));
    }

    @Test
    public void twoBoxGroupsEachShowTheirOwnBoxes() throws Exception {
        // A second Box group on the Home tab, with one box of its own.
        org.json.JSONArray controls = server.db.settings.getJSONArray("dashboard_tabs").getJSONObject(0).getJSONArray("dashboard");
        JSONObject week = new JSONObject(controls.getJSONObject(0).toString()).put("title", "This week");
        week.put("values", new org.json.JSONArray().put(week.getJSONArray("values").getJSONObject(1).put("title", "Site Visits")));
        controls.put(week);
        NewDashboardActivity dashboard = dashboard("1", "12345");
        View home = tab(dashboard, "Home", "Site Visits");
        assertNotNull(Flow.find(home, "Attendance"));
    }

    @Test
    public void pendenciesMineAndOthers() throws Exception {
        NewDashboardActivity dashboard = dashboard("1", "12345");
        View home = tab(dashboard, "Home", "Task Report");
        home.findViewById(R.id.my_pendancy).performClick();
        Flow.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Flow.waitFor(() -> {
            Flow.layout(sheet);
            return Flow.find(sheet, "Tasks assigned to me") != null;
        });
        ShadowDialog.getLatestDialog().dismiss();
        home.findViewById(R.id.other_pendancy).performClick();
        Flow.waitFor(() -> {
            View s = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            Flow.layout(s);
            return Flow.find(s, "Tasks I assigned") != null;
        });
        View others = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(Flow.find(others, "3"));
        Flow.tap(others, "Tasks I assigned");
        assertEquals("com.melrarix.concorderp.activities.TaskList", Flow.started(dashboard).getComponent().getClassName());
    }

    @Test
    public void homeCountersAndEvents() throws Exception {
        NewDashboardActivity dashboard = dashboard("3", "54321");
        View root = dashboard.getWindow().getDecorView();
        Flow.waitFor(() -> {
            Flow.layout(root);
            return Flow.find(root, "Payment Requisition") != null;
        });
        root.findViewById(R.id.bottmlayer).performClick();
        Flow.layout(root);
        assertNotNull(Flow.find(root, "Close March vouchers"));
        assertEquals("1", ((android.widget.TextView) root.findViewById(R.id.counts)).getText().toString());
        Flow.tap(root, "Payment Requisition");
        assertEquals("com.melrarix.concorderp.activities.PaymentRequisitionActivity", Flow.started(dashboard).getComponent().getClassName());
    }

    @Test
    public void customisedTilesLeaveTheDashboard() throws Exception {
        NewDashboardActivity dashboard = dashboard("1", "12345");
        View root = dashboard.getWindow().getDecorView();
        Flow.waitFor(() -> {
            Flow.layout(root);
            return Flow.find(root, "PO Approval") != null;
        });
        root.findViewById(R.id.customize).performClick();
        HideShowDashboardItems edit = Flow.next(dashboard, HideShowDashboardItems.class);
        View page = edit.getWindow().getDecorView();
        Flow.waitFor(() -> {
            Flow.layout(page);
            return Flow.find(page, "PO Approval") != null;
        });
        Flow.tap(page, "PO Approval");
        edit.findViewById(R.id.continue_btn).performClick();
        Flow.waitFor(() -> "Data saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", server.db.first("users", "user_id", "1").getJSONObject("tiles").getString("po"));

        NewDashboardActivity again = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        View root2 = again.getWindow().getDecorView();
        Flow.waitFor(() -> {
            Flow.layout(root2);
            return Flow.find(root2, "Material Request") != null;
        });
        assertNull(Flow.find(root2, "PO Approval"));
    }

    @Test
    public void approvalsGridOpensTheTileScreen() throws Exception {
        NewDashboardActivity dashboard = dashboard("1", "12345");
        ((android.widget.RadioButton) dashboard.findViewById(R.id.approval)).setChecked(true);
        ApprovalsActivity approvals = Flow.next(dashboard, ApprovalsActivity.class);
        View root = approvals.getWindow().getDecorView();
        Flow.waitFor(() -> {
            Flow.layout(root);
            return Flow.find(root, "Device Activation") != null;
        });
        Flow.tap(root, "Device Activation");
        Intent open = Flow.started(approvals);
        assertEquals(ActivateDeviceActivity.class.getName(), open.getComponent().getClassName());
        // A pull-down loads the grid again; its dividers stay one set, not one more a load.
        androidx.recyclerview.widget.RecyclerView grid = approvals.findViewById(R.id.recyclerView);
        Object shown = grid.getAdapter();
        approvals.onRefresh();
        Flow.waitFor(() -> grid.getAdapter() != shown);
        assertEquals(1, grid.getItemDecorationCount());
        Screens.leave(approvals);
    }

    @Test
    public void deviceIsActivatedAndLeavesTheList() throws Exception {
        NewDashboardActivity dashboard = dashboard("1", "12345");
        Flow.tap(tab(dashboard, "Home", "Device Activation"), "Device Activation");
        ActivateDeviceActivity devices = Flow.next(dashboard, ActivateDeviceActivity.class);
        View root = devices.getWindow().getDecorView();
        Flow.waitFor(() -> {
            Flow.layout(root);
            return root.findViewById(R.id.activate) != null;
        });
        assertTrue(Flow.text(root).contains("SERIAL-MEENA-2"));
        View activate = root.findViewById(R.id.activate);
        activate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Flow.waitFor(() -> "ACTIVE".equals(server.db.first("devices", "id", "1").getString("status")));
        assertEquals("INACTIVE", server.db.first("devices", "id", "2").getString("status"));
        Flow.waitFor(() -> {
            Flow.layout(root);
            return root.findViewById(R.id.no_records_available).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void hrCountersAndCashBankBalance() throws Exception {
        System.setProperty("erp.base_url", server.url() + "/clientlogin.php");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.client_code)).setText("DEMO");
        ((EditText) login.findViewById(R.id.username)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText("admin123");
        login.findViewById(R.id.login).performClick();
        VerifyOTP otp = Flow.next(login, VerifyOTP.class);
        ((EditText) otp.findViewById(R.id.hiddenedittext)).setText("11111");
        EnterCpin cpin = Flow.next(otp, EnterCpin.class);
        ((EditText) cpin.findViewById(R.id.hiddenedittext)).setText("12345");
        NewDashboardActivity dashboard = Flow.next(cpin, NewDashboardActivity.class);
        ViewPager pages = dashboard.findViewById(R.id.viewPager);
        pages.setCurrentItem(2);
        View hr = page(pages, "Leave");
        assertNotNull(Flow.find(hr, String.valueOf(server.db.find("leave_requests", "status", "pending").size())));
        pages.setCurrentItem(3);
        View accounts = page(pages, "Bank " + balance("bank") + " \u20B9");
        assertNotNull(Flow.find(accounts, "Cash " + balance("cash") + " \u20B9"));
    }

    /** Opening plus Dr minus Cr of the ledger entries of company 1's accounts of this type. */
    private String balance(String type) throws Exception {
        java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
        for (JSONObject a : server.db.find("accounts", "type", type, "company_id", "1")) {
            sum = sum.add(new java.math.BigDecimal(a.getString("opening")));
            for (JSONObject e : server.db.find("ledger_entries", "account_id", a.getString("account_id"))) {
                sum = sum.add(new java.math.BigDecimal(e.getString("dramt"))).subtract(new java.math.BigDecimal(e.getString("cramt")));
            }
        }
        return sum.stripTrailingZeros().toPlainString();
    }
}
