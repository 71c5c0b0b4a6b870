package com.melrarix.concorderp.stores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.ItemMasterEntry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import erpserver.ErpServer;

/** A new item with its stock unit and one more unit converted to it, from the "Item Entry" quick action. */
@RunWith(RobolectricTestRunner.class)
public class ItemMasterTest {

    ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
        Stores.login(server);
    }

    /** Lets this test's snackbars time out, so the next test's can show. */
    @After
    public void stopServer() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        server.stop();
    }

    /** 1000 of the stock unit make one of the row's unit; the typed figure settles, then the item is saved. */
    private static void convertAndSave(ItemMasterEntry entry, View row) throws Exception {
        ((EditText) row.findViewById(R.id.conv_to_qty)).setText("1000");
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Stores.click(entry.findViewById(R.id.continue_btn));

        Stores.waitFor(() -> "Binding Wire Created Successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ItemMasterEntry firstPage(String name) throws Exception {
        ItemMasterEntry entry = (ItemMasterEntry) Stores.quickAction("Item Entry", ItemMasterEntry.class);
        ((EditText) entry.findViewById(R.id.item_name_in)).setText(name);
        ((EditText) entry.findViewById(R.id.short_item_name_in)).setText("BW");
        Stores.click(entry.findViewById(R.id.continue_btn));
        Stores.snackbar(entry, "Please select item group");
        entry.findViewById(R.id.item_group).performClick();
        Stores.pick(entry, "Steel");
        entry.findViewById(R.id.stock_unit).performClick();
        Stores.pick(entry, "Kg");
        Stores.click(entry.findViewById(R.id.continue_btn));
        return entry;
    }

    @Test
    public void createAnItemWithAUnitConversion() throws Exception {
        ItemMasterEntry entry = firstPage("Binding Wire");
        RecyclerView units = entry.findViewById(R.id.recyclerView);
        Stores.waitFor(() -> Stores.row(units, "MT") != null);
        View mt = Stores.row(units, "MT");
        ((SwitchCompat) mt.findViewById(R.id.switch_on_off)).setChecked(true);
        convertAndSave(entry, mt);
        JSONObject item = server.db.first("items", "name", "Binding Wire");
        assertEquals("3", item.getString("munit_id"));
        assertEquals("2", item.getString("alt_units"));
        assertEquals("1000", item.getJSONArray("conversions").getJSONObject(0).getString("conv_to_qty"));
    }

    /** Kg, the stock unit chosen first, can be turned on as a further unit once the stock unit is changed to MT. */
    @Test
    public void theFirstStockUnitBecomesAFurtherUnit() throws Exception {
        ItemMasterEntry entry = firstPage("Binding Wire");
        RecyclerView units = entry.findViewById(R.id.recyclerView);
        Stores.waitFor(() -> Stores.row(units, "Kg") != null);
        Stores.click(entry.findViewById(R.id.previous));
        entry.findViewById(R.id.stock_unit).performClick();
        Stores.pick(entry, "MT");
        Stores.click(entry.findViewById(R.id.continue_btn));
        Stores.waitFor(() -> Stores.text(Stores.row(units, "Bag")).contains("MT"));
        View kg = Stores.row(units, "Kg").findViewById(R.id.switch_on_off);
        kg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        kg.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        convertAndSave(entry, Stores.row(units, "Kg"));
        JSONObject item = server.db.first("items", "name", "Binding Wire");
        assertEquals("2", item.getString("munit_id"));
        assertEquals("3", item.getString("alt_units"));
    }

    @Test
    public void anExistingItemNameIsRefused() throws Exception {
        ItemMasterEntry entry = firstPage("TMT Bar 12mm");
        Stores.waitFor(() -> Stores.row(entry.findViewById(R.id.recyclerView), "Kg") != null);
        Stores.click(entry.findViewById(R.id.continue_btn));
        Stores.waitFor(() -> "Item TMT Bar 12mm already exists".equals(ShadowToast.getTextOfLatestToast()));
    }
}
