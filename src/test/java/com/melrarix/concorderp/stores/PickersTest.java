package com.melrarix.concorderp.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.Screens;
import com.melrarix.concorderp.activities.AddMoreMaterialRequest;
import com.melrarix.concorderp.activities.AddTasksActivity;
import com.melrarix.concorderp.activities.BillOfQuantityOfSurvey;
import com.melrarix.concorderp.activities.ItemListProjectwise;
import com.melrarix.concorderp.activities.ProjectsListStateWise;
import com.melrarix.concorderp.activities.SelectPartyName;
import com.melrarix.concorderp.activities.SelectedPartynameDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import erpserver.ErpServer;

/** The party picker and the project item picker. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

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

    /** A vendor found by name, its amount line (empty amount refused) and the lines with their total. */
    @Test
    public void pickAPartyAndContinueToItsLine() throws Exception {
        SelectPartyName parties = Robolectric.buildActivity(SelectPartyName.class).setup().get();
        ListView list = parties.findViewById(R.id.listView);
        Stores.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        ((SearchView) parties.findViewById(R.id.searchbox)).setQuery("steel", false);
        assertEquals(1, list.getAdapter().getCount());
        Stores.shown(parties);
        View row = list.getChildAt(0);
        assertEquals("Bharat Steel Suppliers", ((TextView) row.findViewById(R.id.name)).getText().toString());
        list.performItemClick(row, 0, 0);

        AddMoreMaterialRequest line = Stores.next(parties, AddMoreMaterialRequest.class);
        assertEquals("652", line.getIntent().getStringExtra("account_id"));
        Stores.waitFor(() -> ((TextView) line.findViewById(R.id.sitebalance)).getText().length() > 0);
        Stores.click(line.findViewById(R.id.continuebutton));
        assertEquals("Enter amount", String.valueOf(((EditText) line.findViewById(R.id.amountdetails)).getError()));
        ((EditText) line.findViewById(R.id.amountdetails)).setText("15000");
        ((EditText) line.findViewById(R.id.description)).setText("Advance for TMT bars");
        Stores.click(line.findViewById(R.id.continuebutton));

        SelectedPartynameDetails lines = Stores.next(line, SelectedPartynameDetails.class);
        String shown = Stores.shown(lines);
        assertTrue(shown, shown.contains("Bharat Steel Suppliers") && shown.contains("Advance for TMT bars"));
        assertTrue(shown, shown.contains("Total \u20b915000"));
        Screens.leave(line);
    }

    /** The item list of a survey project, opened from Electrical Survey -> Bill OF Quantity, searched, and the item handed back. */
    @Test
    public void pickAnItemFromAProjectsList() throws Exception {
        AddTasksActivity tasks = Stores.tasks("Electrical Survey");
        Stores.click(ShadowDialog.getLatestDialog().findViewById(R.id.billofquantity));
        ProjectsListStateWise place = Stores.next(tasks, ProjectsListStateWise.class);
        place.findViewById(R.id.state_name).performClick();
        Stores.pick(place, "Maharashtra");
        place.findViewById(R.id.project_name).performClick();
        Stores.pick(place, "LT line survey Indapur");
        place.findViewById(R.id.section_no).performClick();
        Stores.pick(place, "S-4 Indapur");
        for (int id : new int[]{R.id.zone_no, R.id.land_mark, R.id.chainage_no, R.id.type_of_line}) ((EditText) place.findViewById(id)).setText("1");
        Stores.click(place.findViewById(R.id.save));
        BillOfQuantityOfSurvey boq = Stores.next(place, BillOfQuantityOfSurvey.class);
        boq.findViewById(R.id.selected_item).performClick();
        ItemListProjectwise items = Stores.next(boq, ItemListProjectwise.class);
        RecyclerView list = items.findViewById(R.id.recyclerView);
        Stores.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, items.findViewById(R.id.no_records_available).getVisibility());
        ((SearchView) items.findViewById(R.id.searchbox)).setQuery("earth", false);
        Stores.waitFor(() -> list.getAdapter().getItemCount() == 1);
        Stores.tap(list, "Earthing set");
        assertTrue(items.isFinishing());
        Intent picked = shadowOf(items).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(items).getResultCode());
        assertEquals("562", picked.getStringExtra("key_id"));
        assertEquals("Set", picked.getStringExtra("key_secd_name"));

        // An item without a recipe has no recipe lines to list (no screen opens this list for one, so its extras are built here).
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ItemListProjectwise.class).putExtra("pin", "FragmentBillOfquantityEntry")
                .putExtra("project_id", "571").putExtra("api", Stores.pref("main_url") + "/app/api.php?s=get_item")
                .putExtra("key_id", "servey_item_recipe_id").putExtra("key_name", "item_name");
        ItemListProjectwise recipe = Robolectric.buildActivity(ItemListProjectwise.class, open).setup().get();
        Stores.waitFor(() -> recipe.findViewById(R.id.no_records_available).getVisibility() == View.VISIBLE);
    }
}
