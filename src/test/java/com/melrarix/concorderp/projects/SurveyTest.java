package com.melrarix.concorderp.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddTasksActivity;
import com.melrarix.concorderp.activities.BillOfQuantityOfSurvey;
import com.melrarix.concorderp.activities.BillofQuantityReciepeEntery;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.ProjectsListStateWise;
import com.melrarix.concorderp.activities.SelectSurveyTypeEntery;
import com.melrarix.concorderp.activities.SurveyEntry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** Electrical Survey: a survey sheet and bill-of-quantity lines for a location. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start(0);
        Ui.login(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The Electrical Survey tile, the chooser's button, and the location (refused until complete). */
    private ProjectsListStateWise location(String button) throws Exception {
        AddTasksActivity tasks = Ui.tile("Electrical Survey");
        Ui.clickInDialog(button);
        ProjectsListStateWise place = Ui.next(tasks, ProjectsListStateWise.class);
        place.findViewById(R.id.state_name).performClick();
        Ui.pick(place, "Maharashtra");
        place.findViewById(R.id.project_name).performClick();
        Ui.pick(place, "LT line survey Indapur");
        place.findViewById(R.id.section_no).performClick();
        Ui.pick(place, "S-4 Indapur");
        ((EditText) place.findViewById(R.id.zone_no)).setText("Z-2");
        ((EditText) place.findViewById(R.id.land_mark)).setText("Near water tank");
        ((EditText) place.findViewById(R.id.chainage_no)).setText("4.2");
        place.findViewById(R.id.save).performClick();
        assertTrue(Ui.snackbar(place, "Please Enter Type Of Line"));
        ((EditText) place.findViewById(R.id.type_of_line)).setText("LT");
        place.findViewById(R.id.save).performClick();
        return place;
    }

    @Test
    public void surveySheetOfALocation() throws Exception {
        ProjectsListStateWise place = location("Electrical Survey Entry");
        SelectSurveyTypeEntery type = Ui.next(place, SelectSurveyTypeEntery.class);
        type.findViewById(R.id.survey).performClick();
        SurveyEntry sheet = Ui.next(type, SurveyEntry.class);
        String[][] items = {{"PSC pole 8 m", "14", "561"}, {"Earthing set", "3", "562"}};
        for (int i = 0; i < items.length; i++) {
            if (i > 0) Ui.tap(sheet, R.id.add_task);
            android.view.View page = sheet.getSupportFragmentManager().getFragments().get(i).getView();
            page.findViewById(R.id.selected_item).performClick();
            Ui.pick(sheet, items[i][0]);
            page.findViewById(R.id.selected_unit).performClick();
            Ui.pick(sheet, "Kg");
            ((EditText) page.findViewById(R.id.estimate_qty)).setText(items[i][1]);
        }
        Ui.tap(sheet, R.id.submit);
        Ui.next(sheet, NewDashboardActivity.class);
        assertTrue(ShadowToast.showedToast("Data Saved Successfully"));

        JSONObject saved = server.db.all("surveys").get(0);
        assertEquals("Survey Sheet", saved.getString("survey_type"));
        assertEquals("S-4 Indapur", saved.getString("section_no"));
        assertEquals("LT", saved.getString("type_line"));
        assertEquals(2, saved.getJSONArray("jsondata").length());
        for (int i = 0; i < items.length; i++) {
            JSONObject line = saved.getJSONArray("jsondata").getJSONObject(i);
            assertEquals(items[i][2], line.getString("item_id"));
            assertEquals(items[i][1], line.getString("estimate_qty"));
            assertEquals("Kg", line.getString("unit"));
        }
    }

    @Test
    public void billOfQuantityDirectAndWithRecipe() throws Exception {
        ProjectsListStateWise place = location("Bill OF Quantity");
        BillOfQuantityOfSurvey boq = Ui.next(place, BillOfQuantityOfSurvey.class);
        boq.findViewById(R.id.save).performClick();
        assertTrue(Ui.snackbar(boq, "Please Select Item"));
        for (String qty : new String[]{"14", "6"}) {
            int saves = server.db.all("boq_lines").size();
            boq.findViewById(R.id.selected_item).performClick();
            Ui.pick(boq, "PSC pole 8 m");
            ((EditText) boq.findViewById(R.id.estimate_qty)).setText(qty);
            boq.findViewById(R.id.save).performClick();
            Ui.waitFor(() -> server.db.all("boq_lines").size() > saves);
            Ui.waitFor(() -> ((EditText) boq.findViewById(R.id.selected_item)).getText().length() == 0);
            org.json.JSONArray sent = server.db.all("boq_lines").get(saves).getJSONArray("jsondata");
            assertEquals(1, sent.length());
            assertEquals(qty, sent.getJSONObject(0).getString("required"));
        }

        // An item with a recipe: its recipe lines are entered on pages first.
        boq.findViewById(R.id.selected_item).performClick();
        Ui.pick(boq, "Earthing set");
        boq.findViewById(R.id.selected_unit).performClick();
        Ui.pick(boq, "Kg");
        ((EditText) boq.findViewById(R.id.estimate_qty)).setText("3");
        boq.findViewById(R.id.save).performClick();
        BillofQuantityReciepeEntery recipe = Ui.next(boq, BillofQuantityReciepeEntery.class);
        recipe.findViewById(R.id.selected_item).performClick();
        Ui.pick(recipe, "GI pipe 40 mm");
        recipe.findViewById(R.id.selected_unit).performClick();
        Ui.pick(recipe, "Kg");
        ((EditText) recipe.findViewById(R.id.estimate_qty)).setText("9");
        recipe.findViewById(R.id.submit).performClick();
        Ui.waitFor(recipe::isFinishing);

        JSONObject line = server.db.all("boq_lines").get(2).getJSONArray("jsondata").getJSONObject(0);
        assertEquals("562", line.getString("item_id"));
        assertEquals("Kg", line.getString("unit"));
        assertEquals("581", line.getJSONArray("recipe").getJSONObject(0).getString("item_id"));
        assertEquals("9", line.getJSONArray("recipe").getJSONObject(0).getString("required"));
        assertEquals("Kg", line.getJSONArray("recipe").getJSONObject(0).getString("unit"));
    }
}
