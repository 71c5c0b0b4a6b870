package com.melrarix.concorderp.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.DailyEntryForm;
import com.melrarix.concorderp.activities.FinanceAndAccounts2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import erpserver.ErpServer;

/** DailyEntryForm: a quantity from its dimensions, and photos from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class DailyEntryTest {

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

    /** The gallery: one photo, whose file path it gives for any picked row. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void quantityFromDimensionsAndAGalleryPhoto() throws Exception {
        FinanceAndAccounts2 finance = Robolectric.buildActivity(FinanceAndAccounts2.class).setup().get();
        Ui.tap(finance, R.id.showexpenses);
        DailyEntryForm form = Ui.next(finance, DailyEntryForm.class);
        ((EditText) form.findViewById(R.id.numbers)).setText("2");
        ((EditText) form.findViewById(R.id.xlength)).setText("3");
        ((EditText) form.findViewById(R.id.breadth)).setText("4");
        EditText qty = form.findViewById(R.id.actual_qty);
        assertEquals("24.0", qty.getText().toString());

        File photo = File.createTempFile("site", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        form.findViewById(R.id.txt_camera).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Ui.answer(form, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        LinearLayout photos = form.findViewById(R.id.main);
        assertEquals(2, photos.getChildCount());
        assertEquals(View.GONE, form.findViewById(R.id.txt_camera).getVisibility());
        assertTrue(form.findViewById(R.id.txt_camera2).getVisibility() == View.VISIBLE);
    }

    /** Less on an empty quantity leaves only minus signs; Add then leaves them as they are. */
    @Test
    public void addAfterLessOnAnEmptyQuantity() throws Exception {
        FinanceAndAccounts2 finance = Robolectric.buildActivity(FinanceAndAccounts2.class).setup().get();
        Ui.tap(finance, R.id.showexpenses);
        DailyEntryForm form = Ui.next(finance, DailyEntryForm.class);
        Spinner addLess = form.findViewById(R.id.add_less);
        EditText qty = form.findViewById(R.id.actual_qty);
        addLess.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String lessOnEmpty = qty.getText().toString();
        assertTrue(lessOnEmpty, lessOnEmpty.matches("-+"));
        addLess.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(lessOnEmpty, qty.getText().toString());
    }
}
