package com.melrarix.concorderp.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.DocdetailsActivity;
import com.melrarix.concorderp.activities.DownloadDocumentsActivity;
import com.melrarix.concorderp.activities.PDFViewer;
import com.melrarix.concorderp.activities.PopupFullImageSharedElementTransition;
import com.melrarix.concorderp.activities.ScanQRCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import erpserver.ErpServer;

/** The shared viewers (started by other modules' screens with the extras they give) and the empty screens. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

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

    private static Intent open(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void pdfIsSavedAndHandedToAViewer() throws Exception {
        byte[] pdf = "%PDF-1.4 purchase order 12".getBytes(StandardCharsets.US_ASCII);
        server.db.files.put("po-12.pdf", pdf);
        PDFViewer viewer = Robolectric.buildActivity(PDFViewer.class,
                open(PDFViewer.class).putExtra("pdf_link", server.url() + "/upload_vchrdoc/po-12.pdf")).setup().get();
        Intent shown = Ui.started(viewer);
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        assertEquals("application/pdf", shown.getType());
        File saved = new File(Environment.getExternalStorageDirectory(), "com.melrarix.concorderp/show.pdf");
        assertEquals(saved.getPath(), shown.getData().getPath());
        assertEquals(new String(pdf, StandardCharsets.US_ASCII), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void imageFullScreen() throws Exception {
        PopupFullImageSharedElementTransition popup = Robolectric.buildActivity(PopupFullImageSharedElementTransition.class,
                open(PopupFullImageSharedElementTransition.class).putExtra("image_url", server.url() + "/upload_vchrdoc/company_logo.png")
                        .putExtra("shared_transition_name", "photo")).setup().get();
        ImageView image = popup.findViewById(R.id.shared_image);
        // Picasso holds finished images back for a batch delay: let that time pass as the wait goes on.
        Ui.waitFor(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return image.getDrawable() != null;
        });
        assertEquals("photo", image.getTransitionName());
    }

    @Test
    public void documentListShowsTheFileNames() throws Exception {
        DownloadDocumentsActivity docs = Robolectric.buildActivity(DownloadDocumentsActivity.class,
                open(DownloadDocumentsActivity.class).putExtra("documents",
                        "[\"" + server.url() + "/upload_vchrdoc/boq.pdf\",\"" + server.url() + "/upload_vchrdoc/site.jpg\"]")).setup().get();
        Ui.waitFor(() -> Ui.shows(docs, "site.jpg"));
        assertTrue(Ui.shows(docs, "boq.pdf"));
    }

    @Test
    public void emptyScreensOpen() {
        assertFalse(Robolectric.buildActivity(DocdetailsActivity.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get().isFinishing());
    }
}
