/*
 * Downloads the PDF named by the "pdf_link" extra into a fixed file, show.pdf, in a folder on
 * external storage, then hands that file to an external PDF viewer. The download runs in
 * DownloadPdfAsyncTask's background step. The outer field downloadSucceeded is set on the worker
 * thread and read in onPostExecute on the main thread, and it is what decides whether a viewer is
 * opened. Both steps build the same path separately.
 */
package com.melrarix.concorderp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melrarix.concorderp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PDFViewer extends CommonBaseActivity {

    private String pdfLink;
    /**
     * Stays false unless DownloadFile copied the whole body without an exception.
     */
    private boolean downloadSucceeded;
    private static final String GOOGLE_DRIVE_PDF_READER_PREFIX = "http://drive.google.com/viewer?url=";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdfviewer);

        pdfLink = getIntent().getStringExtra("pdf_link");

        WebView webView = (WebView) findViewById(R.id.webview);

        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // The web view is made visible and the image view hidden before the download starts.
        imageView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        DownloadPdfAsyncTask asyncTask = new DownloadPdfAsyncTask();
        // Starts the download off the main thread; the file is opened only when onPostExecute
        // runs.
        asyncTask.execute();


    }

    /**
     * Blocking network and file I/O, meant to be called from the background step. Any exception is
     * logged and leaves downloadSucceeded false.
     */
    public void DownloadFile() {

        try {

            String path = Environment.getExternalStorageDirectory().getPath() + "/com.melrarix.concorderp/";
            File dir = new File(path);
            // Creates the folder if it is missing; the result is not checked, and a failure
            // surfaces when the stream is opened.
            dir.mkdirs();
            File file = new File(dir, "show.pdf");


            // Removes the previous download, so the file only ever holds the latest PDF.
            if (file.exists())
                file.delete();


            // The output stream is opened before connecting, and the finally block closes it, the
            // input stream and the connection whether or not the copy succeeds.
            FileOutputStream outputStream = new FileOutputStream(file);
            HttpURLConnection connection = null;
            InputStream in = null;
            try {
            URL url = new URL(pdfLink);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.connect();

            in = connection.getInputStream();

            byte[] buffer = new byte[1024];
            int len1 = 0;
            // Copies in 1024-byte chunks until read reports the end of the stream.
            while ((len1 = in.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len1);
            }
            } finally {
                outputStream.close();
                if (in != null) in.close();
                if (connection != null) connection.disconnect();
            }
            // Only reached when opening the connection, reading and closing all completed; for
            // example, an HTTP error status makes getInputStream throw, so this line is skipped.
            downloadSucceeded = true;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Non-static inner class, so it calls the activity's DownloadFile and reads downloadSucceeded
     * directly.
     */
    class DownloadPdfAsyncTask extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return downloadInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showDownloadedPdf(aVoid);
        }

        protected Void downloadInBackground(Void... voids) {
            DownloadFile();
            return null;
        }

        protected void showDownloadedPdf(Void aVoid) {
            super.onPostExecute(aVoid);
            // A failed download opens nothing and shows no message.
            if (!downloadSucceeded)
                return;

            // Must match the folder and file name used in DownloadFile, or the viewer would be
            // handed a different file.
            String path = Environment.getExternalStorageDirectory().getPath() + "/com.melrarix.concorderp/";
            File dir = new File(path);
            File file = new File(dir, "show.pdf");

            PackageManager packageManager = getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("application/pdf");
            packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            Intent intent2 = new Intent();
            intent2.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            // Sets data and type together, because setting one clears the other.
            intent2.setDataAndType(uri, "application/pdf");
            try {
                // Throws ActivityNotFoundException when no app can open PDFs; it is logged and the
                // screen stays as it is.
                startActivity(intent2);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

}
