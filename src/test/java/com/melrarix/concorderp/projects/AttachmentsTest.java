package com.melrarix.concorderp.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddTasksActivity;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.activities.ErpAttachmentListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import erpserver.ErpServer;

/** ERP attachments: site, folders and files; a new folder; opening a file. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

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

    private ErpAttachmentListActivity openDrawings() throws Exception {
        AddTasksActivity tasks = Ui.tile("ERP Attachment");
        ErpAttachmentListActivity list = Ui.next(tasks, ErpAttachmentListActivity.class);
        Ui.waitFor(() -> Ui.shows(list, "Head Office"));
        Ui.click(list, "Head Office");
        Ui.waitFor(() -> Ui.shows(list, "Drawings"));
        Ui.click(list, "Drawings");
        Ui.waitFor(() -> Ui.shows(list, "Structural"));
        return list;
    }

    @Test
    public void browseSiteFoldersAndOpenAFile() throws Exception {
        ErpAttachmentListActivity list = openDrawings();
        assertTrue(Ui.shows(list, "GA drawing"));
        Ui.click(list, "GA drawing");
        Intent viewer = Ui.started(list);
        assertEquals(server.url() + "/drive/master/documents/company_logo.png", viewer.getStringExtra("file_url"));
        // The viewer's WebView/Picasso fetch nothing under Robolectric: the file is fetched as they would.
        try (java.io.InputStream in = new java.net.URL(viewer.getStringExtra("file_url")).openStream()) {
            org.junit.Assert.assertArrayEquals(server.db.files.get("company_logo.png"), in.readAllBytes());
        }
    }

    @Test
    public void createAFolderInTheCurrentFolder() throws Exception {
        ErpAttachmentListActivity list = openDrawings();
        ViewGroup fab = list.findViewById(R.id.addFileFolder);
        fab.getChildAt(fab.getChildCount() - 1).performClick();
        Ui.click(list, "Add Folder");
        Ui.clickInDialog("Create");
        assertEquals(list.getString(R.string.folder_name_empty_error), ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ablum_name)).setText("Electrical");
        ShadowDialog.getLatestDialog().findViewById(R.id.create).performClick();
        Ui.waitFor(() -> Ui.shows(list, "Electrical"));
        JSONObject folder = server.db.first("doc_groups", "doc_group_name", "Electrical");
        assertEquals("651", folder.getString("under_doc_group_id"));
        assertFalse(Ui.shows(list, "Head Office"));
    }

    @Test
    public void backAtTheSiteCreatesTheFolderAtTheSite() throws Exception {
        ErpAttachmentListActivity list = openDrawings();
        list.onBackPressed();
        Ui.waitFor(() -> !Ui.shows(list, "Structural"));
        ViewGroup fab = list.findViewById(R.id.addFileFolder);
        fab.getChildAt(fab.getChildCount() - 1).performClick();
        Ui.click(list, "Add Folder");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ablum_name)).setText("Electrical");
        ShadowDialog.getLatestDialog().findViewById(R.id.create).performClick();
        Ui.waitFor(() -> Ui.shows(list, "Electrical"));
        assertEquals("0", server.db.first("doc_groups", "doc_group_name", "Electrical").getString("under_doc_group_id"));
    }

    @Test
    public void uploadAPhotoToTheCurrentFolder() throws Exception {
        ErpAttachmentListActivity list = openDrawings();
        ViewGroup fab = list.findViewById(R.id.addFileFolder);
        fab.getChildAt(fab.getChildCount() - 1).performClick();
        Ui.click(list, "Add Files");
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.attach_files).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        CaptureImageActivity camera = Ui.next(list, CaptureImageActivity.class);
        Ui.tap(camera, R.id.capture);
        Ui.back(list, camera);
        ((EditText) sheet.findViewById(R.id.remark)).setText("Footing photo");
        ((ViewGroup) sheet.findViewById(R.id.btn_confirm)).getChildAt(0).performClick();
        Ui.waitFor(() -> Ui.shows(list, "Footing photo"));
        JSONObject file = server.db.first("erp_attachments", "doc_title", "Footing photo");
        assertEquals("651", file.getString("doc_group_id"));
        assertTrue(file.getString("original_file_name").endsWith(".jpg"));
    }

    @Test
    public void renameThenDeleteAFolder() throws Exception {
        ErpAttachmentListActivity list = openDrawings();
        longPress(list, "Structural");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.remark)).setText("Structural R1");
        ((ViewGroup) sheet.findViewById(R.id.btn_confirm)).getChildAt(0).performClick();
        Ui.waitFor(() -> Ui.shows(list, "Structural R1"));

        longPress(list, "Structural R1");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm)).getChildAt(0).performClick();
        Ui.waitFor(() -> !Ui.shows(list, "Structural R1"));
        assertEquals(null, server.db.first("doc_groups", "doc_group_id", "652"));
    }

    private static void longPress(ErpAttachmentListActivity list, String text) {
        android.view.View v = Ui.find(list.getWindow().getDecorView(), text);
        while (!v.isLongClickable()) v = (android.view.View) v.getParent();
        v.performLongClick();
    }
}
