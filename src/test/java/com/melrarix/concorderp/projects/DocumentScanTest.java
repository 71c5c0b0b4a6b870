package com.melrarix.concorderp.projects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddTasksActivity;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.activities.MultipleDocQrCode;
import com.melrarix.concorderp.services.CommonImageUploadIntentService;
import com.melrarix.concorderp.barcode.BarcodeCaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** Documents Entry: scan a document's QR code, take a photo, upload it to the record. */
@RunWith(RobolectricTestRunner.class)
public class DocumentScanTest {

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

    /** Documents Entry, and the scanner (a camera) answering as zxing's capture screen does. */
    private static BarcodeCaptureActivity scan(String qr) throws Exception {
        AddTasksActivity tasks = Ui.tile("Documents Entry");
        BarcodeCaptureActivity scan = Ui.next(tasks, BarcodeCaptureActivity.class);
        Intent scanner = Ui.started(scan);
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
        return scan;
    }

    @Test
    public void scannedRecordGetsThePhoto() throws Exception {
        BarcodeCaptureActivity scan = scan("{\"code\":\"D-77\",\"multiple\":\"0\",\"doc_type\":\"0\"}");
        CaptureImageActivity camera = Ui.next(scan, CaptureImageActivity.class);
        Ui.tap(camera, R.id.capture);
        Ui.back(scan, camera);
        Ui.waitFor(() -> "Document uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("D-77", server.db.all("documents").get(0).getString("insert_id"));
    }

    /** The photo's upload with the server out of reach says so. */
    @Test
    public void photoUploadWithoutNetworkSaysSo() throws Exception {
        BarcodeCaptureActivity scan = scan("{\"code\":\"D-79\",\"multiple\":\"0\",\"doc_type\":\"0\"}");
        CaptureImageActivity camera = Ui.next(scan, CaptureImageActivity.class);
        Ui.tap(camera, R.id.capture);
        server.stop();
        Ui.back(scan, camera);
        Ui.waitFor(() -> "Data uploading failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void severalFilesForOneRecord() throws Exception {
        BarcodeCaptureActivity scan = scan("{\"code\":\"D-78\",\"multiple\":\"1\",\"doc_type\":\"1\"}");
        MultipleDocQrCode docs = Ui.next(scan, MultipleDocQrCode.class);
        for (int i = 0; i < 2; i++) {
            ViewGroup fab = docs.findViewById(R.id.fabSpeedDial);
            fab.getChildAt(fab.getChildCount() - 1).performClick();
            Ui.click(docs, "Camera");
            CaptureImageActivity camera = Ui.next(docs, CaptureImageActivity.class);
            Ui.tap(camera, R.id.capture);
            Ui.back(docs, camera);
        }
        Ui.tap(docs, R.id.fab_upload);
        Intent upload = shadowOf(docs.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(CommonImageUploadIntentService.class, upload).create().handleIntent();
        Ui.waitFor(() -> server.db.find("documents", "insert_id", "D-78").size() == 2);
    }
}
