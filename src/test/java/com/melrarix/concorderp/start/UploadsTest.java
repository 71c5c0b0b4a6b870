package com.melrarix.concorderp.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.ExpenseReimbursementList;
import com.melrarix.concorderp.activities.MultipleDocQrCode;
import com.melrarix.concorderp.fragments.expense_entry.FragmentExpenseEntry;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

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

    /** Opens the field's picker and picks the row showing this text. */
    private static void pick(Activity screen, int field, String row) throws Exception {
        screen.findViewById(field).performClick();
        Intent asked = Flow.started(screen);
        CommonSelectedList list = Robolectric.buildActivity(CommonSelectedList.class, asked).setup().get();
        Flow.waitFor(() -> Flow.find(Flow.rows(list.findViewById(R.id.recyclerView)), row) != null);
        Flow.tap(list.findViewById(R.id.recyclerView), row);
        shadowOf(screen).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Runs the service the screen started, as the system would. */
    private static <T extends Service> void run(Activity from, Class<T> service) {
        Intent intent = shadowOf(from).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    @Test
    public void documentsOfAScannedRecordAreStored() throws Exception {
        MultipleDocQrCode docs = scanned("D-90");
        CaptureImageActivity camera = photoSent(docs);
        run(docs, CommonImageUploadIntentService.class);
        Flow.waitFor(() -> server.db.first("documents", "insert_id", "D-90") != null);
        assertEquals(new File(shadowOf(camera).getResultIntent().getStringExtra("file_path")).getName(),
                server.db.first("documents", "insert_id", "D-90").getString("original_name"));
    }

    /** The screen of a scanned record's documents. */
    private static MultipleDocQrCode scanned(String insertId) {
        return Robolectric.buildActivity(MultipleDocQrCode.class, new Intent().putExtra("insert_id", insertId)).setup().get();
    }

    /** The record's screen takes one photo and sends it; returns the camera screen that took it. */
    private static CaptureImageActivity photoSent(MultipleDocQrCode docs) throws Exception {
        ViewGroup dial = docs.findViewById(R.id.fabSpeedDial);
        dial.getChildAt(1).performClick();
        Flow.tap(dial, "Camera");
        Intent capture = Flow.started(docs);
        CaptureImageActivity camera = Robolectric.buildActivity(CaptureImageActivity.class, capture).setup().get();
        camera.findViewById(R.id.capture).performClick();
        Flow.waitFor(camera::isFinishing);
        shadowOf(docs).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        docs.findViewById(R.id.fab_upload).performClick();
        return camera;
    }

    private static String uploadNotice() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getNotification(100);
        return notice == null ? null : String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** The server goes away between two records' uploads: the second is shown as failed. */
    @Test
    public void aFailedDocumentUploadIsNotShownAsCompleted() throws Exception {
        MultipleDocQrCode one = scanned("D-91"), two = scanned("D-92");
        photoSent(one);
        photoSent(two);
        Intent first = shadowOf(one).getNextStartedService(), second = shadowOf(two).getNextStartedService();
        ServiceController<CommonImageUploadIntentService> service = Robolectric.buildService(CommonImageUploadIntentService.class, first).create().startCommand(0, 1);
        Flow.waitFor(() -> "Uploading file completed.".equals(uploadNotice()));
        server.stop();
        service.withIntent(second).startCommand(0, 2);
        Flow.waitFor(() -> "Uploading file failed.".equals(uploadNotice()));
    }

    @Test
    public void expenseBillsFollowTheReimbursement() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExpenseReimbursementList list = Robolectric.buildActivity(ExpenseReimbursementList.class).setup().get();
        list.findViewById(R.id.add_task).performClick();
        Intent asked = Flow.started(list);
        FragmentExpenseEntry entry = Robolectric.buildActivity(FragmentExpenseEntry.class, asked).setup().get();
        pick(entry, R.id.project_in, server.db.all("projects").get(0).getString("project_name"));
        pick(entry, R.id.category_in, "Bus / train");
        ((EditText) entry.findViewById(R.id.amount_in)).setText("450");
        ((EditText) entry.findViewById(R.id.remark)).setText("Taxi to site");
        entry.findViewById(R.id.attach_documents).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent others = Flow.started(entry);
        shadowOf(entry).receiveResult(others, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file(entry, "taxi.pdf"))));
        entry.findViewById(R.id.save).performClick();
        shadowOf(list).receiveResult(asked, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        list.findViewById(R.id.submit).performClick();
        Flow.waitFor(() -> !server.db.all("reimbursements").isEmpty() && list.isFinishing());

        run(list, AttachmentUploadIntentService.class);
        JSONObject saved = server.db.first("reimbursements", "remark", "Taxi to site");
        Flow.waitFor(() -> saved.getJSONArray("files").length() == 1);
        assertEquals("Bus / train", saved.getString("tour_type"));
        assertEquals("contents of taxi.pdf", new String(server.db.files.get(saved.getJSONArray("files").getString(0)), "UTF-8"));
    }
}
