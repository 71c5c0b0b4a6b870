/*
 * Opens a remote PDF for the user, either by downloading it into the app's external Downloads
 * folder and handing it to an installed PDF viewer, or, when no app resolves a PDF view intent, by
 * offering to open it in a web viewer. showPDFUrl chooses the path with isPDFSupported.
 * downloadAndOpenPDF first waits on GetFileInfo, a background HTTP connection, for a file name
 * taken from the Content-Disposition header. It reuses a file already saved under that name;
 * otherwise it enqueues a DownloadManager request and registers a receiver that opens the file
 * once a completed download reports success.
 */
package com.melrarix.concorderp.utility_classes;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class PDFTools {
    private static final String GOOGLE_DRIVE_PDF_READER_PREFIX = "http://drive.google.com/viewer?url=";
    private static final String HTML_MIME_TYPE = "text/html";
    private static final String PDF_MIME_TYPE = "application/pdf";
    private static final String TAG = "PDFTools";

    /**
     * The second argument is a URL, which is passed unchanged to whichever path is chosen.
     */
    public static void showPDFUrl(Context context, String fileName) {
        if (isPDFSupported(context))
            downloadAndOpenPDF(context, fileName);
        else
            askToOpenPDFThroughGoogleDrive(context, fileName);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void downloadAndOpenPDF(final Context context, final String Url) {
        // This default stays in place only when get() throws; GetFileInfo applies the same default
        // itself on network failures.
        String fileNamed = "download.pdf";
        try {
            // get() blocks the calling thread until doInBackground has finished the HTTP round
            // trip.
            fileNamed = new GetFileInfo().execute(Url).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // The same folder and name are given to the download request below, so the exists check
        // finds files saved by earlier calls.
        final File file = new File(
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                fileNamed
        );
        Log.e(TAG,"File Path:"+file);
        // Any earlier file with this name is opened without downloading again, including the
        // shared download.pdf fallback name.
        if (file.exists()) {
            openPDF(context, Uri.fromFile(file));
        } else {
            // The dialog is indeterminate with empty title and message, and whether it is still
            // showing also serves as the receiver's run-once guard.
            final ProgressDialog progressDialog = ProgressDialog.show(context, "", "", true);
            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(Url));
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileNamed);
            final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The receiver is registered before enqueue so that a fast completion broadcast cannot
            // arrive before anyone is listening.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Once the dialog has been dismissed, further completion broadcasts are
                    // ignored.
                    if (!progressDialog.isShowing())
                        return;
                    // The receiver unregisters itself first, so it handles only one completion
                    // broadcast.
                    context.unregisterReceiver(this);

                    progressDialog.dismiss();
                    // The ID comes from the broadcast, not from enqueue, whose return value is not
                    // kept; -1 matches no row, so moveToFirst fails and nothing opens.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // A failed download only dismisses the dialog; no viewer is opened and no
                        // message is shown.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            openPDF(context, Uri.fromFile(file));
                        }
                    }
                    c.close();
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            downloadManager.enqueue(request);

    }
}

/**
 * Asks for confirmation with an empty title, message and buttons; only the positive button opens
 * the web viewer, and the negative button just dismisses.
 */
public static void askToOpenPDFThroughGoogleDrive(final Context context, final String Url) {
    new AlertDialog.Builder(context)
            .setTitle("")
            .setMessage("")
            .setNegativeButton("", null)
            .setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openPDFThroughGoogleDrive(context, Url);
                }
            })
            .show();
}

public static void openPDFThroughGoogleDrive(Context context, String Url) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // The raw URL is appended without encoding and typed as HTML, so a browser-type app handles
    // it.
    intent.setDataAndType(Uri.parse(GOOGLE_DRIVE_PDF_READER_PREFIX + Url), HTML_MIME_TYPE);
    context.startActivity(intent);
}

public static final void openPDF(Context context, Uri localUri) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(localUri, PDF_MIME_TYPE);
    context.startActivity(intent);
}

/**
 * Probes for a PDF viewer; test.pdf need not exist, because resolution looks only at the action,
 * URI scheme and MIME type.
 */
public static boolean isPDFSupported(Context context) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    File file = new File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            "test.pdf"
    );
    intent.setDataAndType(
            Uri.fromFile(
                    file
            ),
            PDF_MIME_TYPE
    );
    // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
    // startActivity with an implicit intent requires.
    List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    return resInfo.size() > 0;
}


/**
 * Runs getFileName off the calling thread; the pre- and post-execute hooks only call through to
 * AsyncTask.
 */
static class GetFileInfo extends AsyncTask<String, Void, String> {
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        return getFileName(params);
    }

    @Override
    protected void onPostExecute(String fileNameDisplayed) {
        handlePostResult(fileNameDisplayed);
    }

    protected void handlePostResult(String result) {
        super.onPostExecute(result);
    }

    protected String getFileName(String[] params) {
        HttpURLConnection httpConnection = null;
        try {
            URL url = new URL(params[0]);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.connect();
            httpConnection.setInstanceFollowRedirects(false);
            // Takes the text after the first "filename=" with quotes removed, e.g. attachment;
            // filename="report.pdf" gives report.pdf; without the header the name is download.pdf.
            String fileName = httpConnection.getHeaderField("Content-Disposition") != null
                    && httpConnection.getHeaderField("Content-Disposition").contains("filename=") ?
                    httpConnection.getHeaderField("Content-Disposition").split("filename=", 2)[1].replace("filename=", "").replace("\"", "").trim()
                    : "download.pdf";
            // getName keeps only the part after the last slash, e.g. ../x/report.pdf becomes
            // report.pdf, so the name stays inside the Downloads folder.
            fileName = new File(fileName).getName();
            // Names that would point at the folder itself or its parent fall back to the default.
            if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
                fileName = "download.pdf";
            }
            return fileName;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        // Reached only after a malformed URL or an I/O failure.
        return "download.pdf";
    }
}
}
