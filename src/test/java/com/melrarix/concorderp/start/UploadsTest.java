package com.melrarix.concorderp.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.ViewGroup;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.activities.ExpenseReimbursementList;
import com.melrarix.concorderp.activities.MultipleDocQrCode;
import com.melrarix.concorderp.services.AttachmentUploadIntentService;
import com.melrarix.concorderp.services.CommonImageUploadIntentService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import erpserver.ErpServer;

/**
 * Attachment uploads: each upload service run with the intent its screen builds. (The direct GRN
 * upload is run from its screen in stores.DirectGrnTest; attendance photos and expense files in
 * PhotoSyncTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class UploadsTest {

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

    private static File file(Activity a, String name) throws Exception {
        File f = new File(a.getCacheDir(), name);
        Files.write(f.toPath(), ("contents of " + name).getBytes("UTF-8"));
        return f;
    }

    /** Runs the service the screen started, as the system would. */
    private static <T extends Service> void run(Activity from, Class<T> service) {
        Intent intent = shadowOf(from).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    @Test
    public void documentsOfAScannedRecordAreStored() throws Exception {
        MultipleDocQrCode docs = Robolectric.buildActivity(MultipleDocQrCode.class, new Intent().putExtra("insert_id", "D-90")).setup().get();
        ViewGroup dial = docs.findViewById(R.id.fabSpeedDial);
        dial.getChildAt(1).performClick();
        Flow.tap(dial, "Camera");
        Intent capture = Flow.started(docs);
        CaptureImageActivity camera = Robolectric.buildActivity(CaptureImageActivity.class, capture).setup().get();
        camera.findViewById(R.id.capture).performClick();
        Flow.waitFor(camera::isFinishing);
        shadowOf(docs).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        docs.findViewById(R.id.fab_upload).performClick();
        run(docs, CommonImageUploadIntentService.class);
        Flow.waitFor(() -> server.db.first("documents", "insert_id", "D-90") != null);
        assertEquals(new File(shadowOf(camera).getResultIntent().getStringExtra("file_path")).getName(),
                server.db.first("documents", "insert_id", "D-90").getString("original_name"));
    }

    @Test
    public void expenseBillsFollowTheReimbursement() throws Exception {
        ExpenseReimbursementList list = Robolectric.buildActivity(ExpenseReimbursementList.class).setup().get();
        list.findViewById(R.id.add_task).performClick();
        Intent entry = Flow.started(list);
        JSONObject expense = new JSONObject().put("date", "2024-05-02").put("project", "1").put("project_name", "Tower A")
                .put("category", "2").put("tour_type", "Local").put("total_km", "0").put("to_meter", "0").put("from_meter", "0").put("exp_amt", "450")
                .put("remark", "Taxi to site").put("files", file(list, "taxi.jpg").getAbsolutePath());
        shadowOf(list).receiveResult(entry, Activity.RESULT_OK, new Intent().putExtra("jsonObject", expense.toString()));
        list.findViewById(R.id.submit).performClick();
        Flow.waitFor(() -> !server.db.all("reimbursements").isEmpty() && list.isFinishing());

        run(list, AttachmentUploadIntentService.class);
        JSONObject saved = server.db.first("reimbursements", "remark", "Taxi to site");
        Flow.waitFor(() -> saved.getJSONArray("files").length() == 1);
        assertEquals("Taxi to site", saved.getString("remark"));
    }
}
