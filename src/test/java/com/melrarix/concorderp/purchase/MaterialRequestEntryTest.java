package com.melrarix.concorderp.purchase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddMaterialRequestActivity;
import com.melrarix.concorderp.activities.AddMoreMaterialRequisition;
import com.melrarix.concorderp.activities.AddTasksActivity;
import com.melrarix.concorderp.activities.MREntrySuccessfull;
import com.melrarix.concorderp.activities.MaterialRequestStepwiseEntry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** A material request raised through the quick action's wizard, and through the older screen. */
@RunWith(RobolectricTestRunner.class)
public class MaterialRequestEntryTest extends Session {

    /** The item line the wizard's add button opened, with its group and item picked. */
    private static AddMoreMaterialRequisition itemForm(Intent request, String group, String name) throws Exception {
        AddMoreMaterialRequisition item = Robolectric.buildActivity(AddMoreMaterialRequisition.class, request).setup().get();
        item.findViewById(R.id.item_group_in).performClick();
        Ui.pick(item, group);
        item.findViewById(R.id.item_name_in).performClick();
        Ui.pick(item, name);
        return item;
    }

    private JSONObject mine() {
        List<JSONObject> all = server.db.all("material_requests");
        return all.get(all.size() - 1);
    }

    @Test
    public void wizardRaisesARequestWithItemsAndAPhoto() throws Exception {
        AddTasksActivity tasks = Ui.quickAction("Material request");
        MaterialRequestStepwiseEntry wizard = Ui.next(tasks, MaterialRequestStepwiseEntry.class);
        ViewPager pager = wizard.findViewById(R.id.pager);

        wizard.findViewById(R.id.site_in).performClick();
        Ui.pick(wizard, "Highway Site A");
        wizard.findViewById(R.id.urgent).performClick();
        Ui.click(wizard, R.id.continue_btn);
        Ui.click(wizard, R.id.continue_btn);
        assertEquals("no item: the items step stays", 1, pager.getCurrentItem());

        Ui.click(wizard, R.id.add_button);
        Intent request = Ui.started(wizard, AddMoreMaterialRequisition.class);
        AddMoreMaterialRequisition item = itemForm(request, "Cement", "OPC Cement 53 Grade");
        Ui.click(item, R.id.save);
        assertEquals("Please enter quantiy", String.valueOf(((com.google.android.material.textfield.TextInputLayout) item.findViewById(R.id.quantityout)).getError()));
        ((EditText) item.findViewById(R.id.amountdetails)).setText("25");
        ((EditText) item.findViewById(R.id.techdescription)).setText("Fresh stock");
        Ui.waitFor(() -> { Ui.click(item, R.id.save); return item.isFinishing(); });
        shadowOf(wizard).receiveResult(request, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        assertTrue(Ui.text(Ui.rows(wizard, R.id.recyclerView, 1)).contains("OPC Cement 53 Grade (Cement)"));
        Ui.click(wizard, R.id.continue_btn);
        assertEquals(2, pager.getCurrentItem());

        shadowOf(wizard.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ui.touch(wizard.findViewById(R.id.attach_document));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        String photo = Ui.photo(wizard);
        Ui.click(wizard, R.id.continue_btn);
        Ui.click(wizard, R.id.continue_btn);
        MREntrySuccessfull done = Ui.next(wizard, MREntrySuccessfull.class);
        assertTrue(Ui.text(done.getWindow().getDecorView()).contains("MR-" + mine().getString("id")));

        JSONObject mr = mine(), line = mr.getJSONArray("items").getJSONObject(0);
        assertEquals("12", mr.getString("site_id"));
        assertEquals("urgent", mr.getString("request_type"));
        assertEquals("pending", mr.getString("status"));
        assertEquals("301", line.getString("item_id"));
        assertEquals("25", line.getString("mat_req_qty"));
        assertEquals("Fresh stock", line.getString("technical_description"));
        assertArrayEquals(Files.readAllBytes(Paths.get(photo)), server.db.files.get(mr.getString("filename")));
    }

    /** A line opened again from the items step and saved unchanged keeps the unit it was given. */
    @Test
    public void editedLineKeepsItsUnit() throws Exception {
        MaterialRequestStepwiseEntry wizard = Ui.next(Ui.quickAction("Material request"), MaterialRequestStepwiseEntry.class);
        wizard.findViewById(R.id.site_in).performClick();
        Ui.pick(wizard, "Highway Site A");
        wizard.findViewById(R.id.urgent).performClick();
        Ui.click(wizard, R.id.continue_btn);
        Ui.click(wizard, R.id.add_button);
        Intent request = Ui.started(wizard, AddMoreMaterialRequisition.class);
        AddMoreMaterialRequisition item = itemForm(request, "Steel", "TMT Bar 12mm");
        android.widget.Spinner units = item.findViewById(R.id.units);
        Ui.waitFor(() -> units.getCount() == 2);
        units.setSelection(1);
        ((EditText) item.findViewById(R.id.amountdetails)).setText("500");
        Ui.waitFor(() -> { Ui.click(item, R.id.save); return item.isFinishing(); });
        shadowOf(wizard).receiveResult(request, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());

        Ui.tap(Ui.row(Ui.rows(wizard, R.id.recyclerView, 1), 0));
        Intent edit = Ui.started(wizard, AddMoreMaterialRequisition.class);
        AddMoreMaterialRequisition again = Robolectric.buildActivity(AddMoreMaterialRequisition.class, edit).setup().get();
        android.widget.Spinner shown = again.findViewById(R.id.units);
        Ui.waitFor(() -> shown.getCount() == 2);
        Ui.waitFor(() -> { Ui.click(again, R.id.save); return again.isFinishing(); });
        shadowOf(wizard).receiveResult(edit, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        Ui.click(wizard, R.id.continue_btn);
        Ui.click(wizard, R.id.continue_btn);
        Ui.click(wizard, R.id.continue_btn);
        Ui.next(wizard, MREntrySuccessfull.class);
        assertEquals("3", mine().getJSONArray("items").getJSONObject(0).getString("munit_id"));
    }

    /** The older screen (a dashboard tile names it): details, items, review, save. */
    @Test
    public void olderScreenRaisesARequest() throws Exception {
        AddMaterialRequestActivity screen = Ui.open(AddMaterialRequestActivity.class);
        ViewPager pager = screen.findViewById(R.id.pager);
        screen.findViewById(R.id.site_in).performClick();
        Ui.pick(screen, "Highway Site A");
        screen.findViewById(R.id.high).performClick();
        Ui.click(screen, R.id.continue_btn);
        Ui.click(screen, R.id.continue_btn);
        assertEquals("no item: the items step stays", 1, pager.getCurrentItem());

        Ui.click(screen, R.id.add_button);
        Intent request = Ui.started(screen, AddMoreMaterialRequisition.class);
        AddMoreMaterialRequisition item = Robolectric.buildActivity(AddMoreMaterialRequisition.class, request).setup().get();
        item.findViewById(R.id.item_group_in).performClick();
        Ui.pick(item, "Cement");
        item.findViewById(R.id.item_name_in).performClick();
        Ui.pick(item, "OPC Cement 53 Grade");
        ((EditText) item.findViewById(R.id.amountdetails)).setText("40");
        Ui.waitFor(() -> { Ui.click(item, R.id.save); return item.isFinishing(); });
        shadowOf(screen).receiveResult(request, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        Ui.click(screen, R.id.continue_btn);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(Ui.text(Ui.rows(screen, R.id.recyclerView, 1)).contains("OPC Cement 53 Grade"));

        Ui.click(screen, R.id.continue_btn);
        MREntrySuccessfull done = Ui.next(screen, MREntrySuccessfull.class);
        JSONObject mr = mine(), line = mr.getJSONArray("items").getJSONObject(0);
        assertTrue(Ui.text(done.getWindow().getDecorView()).contains("MR-" + mr.getString("id")));
        assertEquals("12", mr.getString("site_id"));
        assertEquals("high", mr.getString("request_type"));
        assertEquals("301", line.getString("item_id"));
        assertEquals("40", line.getString("mat_req_qty"));
    }
}
