package com.melrarix.concorderp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AlertsActivity;
import com.melrarix.concorderp.activities.ChangeCmpSiteYear;
import com.melrarix.concorderp.activities.CommonGroupedListActivity;
import com.melrarix.concorderp.activities.CommonListActivity;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.CommonSelectedListWithImage;
import com.melrarix.concorderp.activities.DynamicFilterPage;
import com.melrarix.concorderp.activities.DynamicListActivity;
import com.melrarix.concorderp.activities.MultiCompanySiteSelectionList;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.ProjectManagementActivity;
import com.melrarix.concorderp.activities.SitenameActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import erpserver.ErpServer;

/** Server lists, their filters, the company/site/year switch, pickers, notifications. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
        Flow.unlock(server, "1", "12345");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static void shows(Activity screen, String text) throws Exception {
        View root = screen.getWindow().getDecorView();
        Flow.waitFor(() -> {
            Flow.layout(root);
            return Flow.find(root, text) != null;
        });
    }

    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Hands the started screen's result back to the screen that asked for it. */
    private static void answer(Activity from, Intent request, Activity to) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void serverListWithItsFilter() throws Exception {
        org.robolectric.android.controller.ActivityController<CommonListActivity> screen = Robolectric.buildActivity(CommonListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonListActivity.class).putExtra("api", "app/api.php?s=task_report")
                .putExtra("pattern", "list_pattern_one").putExtra("title", "Task Report")).setup();
        CommonListActivity list = screen.get();
        shows(list, "Verify cement stock");
        touch(list.findViewById(R.id.filter));
        Intent request = Flow.started(list);
        DynamicFilterPage filter = Robolectric.buildActivity(DynamicFilterPage.class, request).setup().get();
        Flow.tap(filter.getWindow().getDecorView(), "Completed");
        filter.findViewById(R.id.buttons).performClick();
        screen.pause();
        answer(filter, request, list);
        screen.resume();
        Flow.waitFor(() -> {
            Flow.layout(list.getWindow().getDecorView());
            return Flow.find(list.getWindow().getDecorView(), "Verify cement stock") == null;
        });
        shows(list, "Site safety audit");
    }

    @Test
    public void switchSiteFromTheDashboard() throws Exception {
        NewDashboardActivity dashboard = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.toolbar).performClick();
        Intent request = Flow.started(dashboard);
        ChangeCmpSiteYear change = Robolectric.buildActivity(ChangeCmpSiteYear.class, request).setup().get();
        shows(change, "Site");
        View siteControl = (View) Flow.find(change.getWindow().getDecorView(), "Site").getParent();
        touch(siteControl.findViewById(R.id.ammountdebitcredit));
        Intent pick = Flow.started(change);
        assertEquals("app/api.php?s=app_fill_site&company_id=1", pick.getStringExtra("api"));
        SitenameActivity sites = Robolectric.buildActivity(SitenameActivity.class, pick).setup().get();
        shows(sites, "Highway Site A");
        Flow.tap(sites.getWindow().getDecorView(), "Highway Site A");
        sites.findViewById(R.id.done).performClick();
        answer(sites, pick, change);
        change.findViewById(R.id.buttons).performClick();
        answer(change, request, dashboard);
        Flow.waitFor(() -> "12".equals(server.db.first("users", "user_id", "1").optString("lastsiteid")));
        assertEquals("Highway Site A", Flow.prefs().getString("site_name", ""));
        assertEquals("12", Flow.prefs().getString("lastsiteid", ""));
    }

    @Test
    public void changeWithoutASiteIsRefused() throws Exception {
        NewDashboardActivity dashboard = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.toolbar).performClick();
        Intent request = Flow.started(dashboard);
        ChangeCmpSiteYear change = Robolectric.buildActivity(ChangeCmpSiteYear.class, request).setup().get();
        shows(change, "Company");
        View companyControl = (View) Flow.find(change.getWindow().getDecorView(), "Company").getParent();
        touch(companyControl.findViewById(R.id.ammountdebitcredit));
        Intent pick = Flow.started(change);
        SitenameActivity companies = Robolectric.buildActivity(SitenameActivity.class, pick).setup().get();
        shows(companies, "Demo Infra Ltd");
        Flow.tap(companies.getWindow().getDecorView(), "Demo Infra Ltd");
        companies.findViewById(R.id.done).performClick();
        answer(companies, pick, change);
        change.findViewById(R.id.buttons).performClick();
        answer(change, request, dashboard);
        Flow.waitFor(() -> "Please select Site name".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("11", server.db.first("users", "user_id", "1").optString("lastsiteid"));
    }

    @Test
    public void changeWithItsCompanyRemovedIsRefused() throws Exception {
        NewDashboardActivity dashboard = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.toolbar).performClick();
        ChangeCmpSiteYear change = Robolectric.buildActivity(ChangeCmpSiteYear.class, Flow.started(dashboard)).setup().get();
        shows(change, "Company");
        View companyRow = (View) Flow.find(change.getWindow().getDecorView(), "Company").getParent().getParent();
        Flow.tap(companyRow, "\u00D7");
        change.findViewById(R.id.buttons).performClick();
        assertEquals("Please select Company name", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }

    @Test
    public void pickOneOrManyFromAServerList() throws Exception {
        Intent single = new Intent().putExtra("api", server.url() + "/app/api.php?s=fill_company_users")
                .putExtra("params", new HashMap<>(Flow.session())).putExtra("id_key", "id").putExtra("id_name", "name")
                .putExtra("ismulti", false).putExtra("title", "Assign to");
        CommonSelectedList one = open(CommonSelectedList.class, single);
        shows(one, "Meena Shah");
        Flow.tap(one.getWindow().getDecorView(), "Meena Shah");
        assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
        assertEquals("3", shadowOf(one).getResultIntent().getStringExtra("id"));

        CommonSelectedListWithImage many = open(CommonSelectedListWithImage.class, new Intent(single).putExtra("ismulti", true));
        shows(many, "Ravi Kumar");
        Flow.tap(many.getWindow().getDecorView(), "Ravi Kumar");
        Flow.tap(many.getWindow().getDecorView(), "Meena Shah");
        many.findViewById(R.id.done).performClick();
        assertEquals("2,3", shadowOf(many).getResultIntent().getStringExtra("id"));
        assertEquals("Ravi Kumar,Meena Shah", shadowOf(many).getResultIntent().getStringExtra("name"));
    }

    /** The site's task tree, as the task screens open it. */
    private CommonGroupedListActivity taskTree() {
        HashMap<String, String> params = new HashMap<>(Flow.session());
        params.put("site_id", "11");
        CommonGroupedListActivity tree = open(CommonGroupedListActivity.class, new Intent()
                .putExtra("api", server.url() + "/app/api.php?s=app_fill_group_task").putExtra("params", params)
                .putExtra("send_key", "parent_cost_strid").putExtra("send_value_key", "cost_strid").putExtra("status_key", "istask")
                .putExtra("click_key", "cost_id").putExtra("name_key", "sub_category").putExtra("ismulti", false).putExtra("title", "Select Task"));
        return tree;
    }

    @Test
    public void pickATaskFromTheTree() throws Exception {
        CommonGroupedListActivity tree = taskTree();
        shows(tree, "Civil works");
        Flow.tap(tree.getWindow().getDecorView(), "Civil works");
        shows(tree, "Brick masonry");
        Flow.tap(tree.getWindow().getDecorView(), "Brick masonry");
        assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
        assertEquals("73", new JSONObject(shadowOf(tree).getResultIntent().getStringExtra("json")).getString("cost_id"));
    }

    @Test
    public void backFromASubGroupShowsItsParentsRows() throws Exception {
        server.db.add("project_tasks", "cost_id", new JSONObject().put("site_id", "11").put("cost_strid", "1.3").put("parent_cost_strid", "1")
                .put("istask", "N").put("sub_category", "Finishing works"));
        server.db.add("project_tasks", "cost_id", new JSONObject().put("site_id", "11").put("cost_strid", "1.3.1").put("parent_cost_strid", "1.3")
                .put("istask", "Y").put("sub_category", "Wall plastering"));
        CommonGroupedListActivity tree = taskTree();
        shows(tree, "Civil works");
        Flow.tap(tree.getWindow().getDecorView(), "Civil works");
        shows(tree, "Finishing works");
        Flow.tap(tree.getWindow().getDecorView(), "Finishing works");
        shows(tree, "Wall plastering");
        tree.onBackPressed();
        shows(tree, "Brick masonry");
        assertNull(Flow.find(tree.getWindow().getDecorView(), "Wall plastering"));
    }

    @Test
    public void projectPendingReport() throws Exception {
        ProjectManagementActivity projects = open(ProjectManagementActivity.class, new Intent());
        ((android.view.ViewGroup) projects.findViewById(R.id.project_completion_report)).getChildAt(0).performClick();
        DynamicListActivity report = Flow.next(projects, DynamicListActivity.class);
        shows(report, "Pending Projects (2)");
        String text = Flow.text(report);
        assertTrue(text, text.contains("NH-48 widening") && !text.contains("Office fit-out"));
        ((androidx.appcompat.widget.SearchView) report.findViewById(R.id.searchbox)).setQuery("bridge", false);
        shows(report, "Project: River bridge");
        assertNull(Flow.find(report.getWindow().getDecorView(), "Project: NH-48 widening"));
    }

    @Test
    public void notificationsNewestFirst() throws Exception {
        AlertsActivity alerts = open(AlertsActivity.class, new Intent());
        shows(alerts, "PR-7 waits for your approval");
        String text = Flow.text(alerts);
        assertTrue(text, text.indexOf("PR-7 waits for your approval") < text.indexOf("A login from a new device waits for activation"));
        assertNull(Flow.find(alerts.getWindow().getDecorView(), "Asha Rao assigned you: Submit weekly DPR"));
    }

    /** No screen of the app opens it: a tile of the dashboard's Approvals tab does. */
    @Test
    public void companiesShowTheirSites() throws Exception {
        NewDashboardActivity dashboard = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        androidx.viewpager.widget.ViewPager pages = dashboard.findViewById(R.id.viewPager);
        Flow.waitFor(() -> pages.getAdapter().getCount() > 7);
        pages.setCurrentItem(7);
        shows(dashboard, "Companies and sites");
        Flow.tap(dashboard.getWindow().getDecorView(), "Companies and sites");
        MultiCompanySiteSelectionList select = Flow.next(dashboard, MultiCompanySiteSelectionList.class);
        shows(select, "Demo Infra Ltd");
        Flow.tap(select.getWindow().getDecorView(), "Demo Infra Ltd");
        shows(select, "Bridge Site B");
        assertNull(Flow.find(select.getWindow().getDecorView(), "Highway Site A"));
    }
}
