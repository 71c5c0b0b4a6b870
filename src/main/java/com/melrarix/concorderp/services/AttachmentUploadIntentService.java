/*
 * Uploads one or more local files to a server URL as a single multipart POST, together with a
 * record id from the intent and a token and user id read from the app's private shared
 * preferences. onHandleIntent unpacks the url, record id and comma-separated path list, passes
 * them through the inner task's uploadInBackground into uploadImages, and hands the response text
 * to showResult, which prints it. The preferences handle is loaded on first use and then reused by
 * both lookups.
 */
package com.melrarix.concorderp.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.melrarix.concorderp.R;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AttachmentUploadIntentService extends IntentService {

    /**
     * Stays null until the first call to getStoredUserId or getToken, which load it; later calls
     * reuse it.
     */
    private SharedPreferences sharedPreferences;

    public AttachmentUploadIntentService() {
        super("AttachmentUploadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("Image_Upload", "starting upload of fileUrl");
        if (intent != null) {
            // The files extra is a comma-separated list of paths; if it is absent, the split in
            // uploadImages throws and the upload returns an empty string.
            String url = intent.getStringExtra("url");
            String expRemId = intent.getStringExtra("exp_rem_id");
            String file_name = intent.getStringExtra("files");

            // The upload runs here on the service's worker thread, so onHandleIntent returns only
            // after it has finished.
            MyAsyncTask myAsyncTask = new MyAsyncTask();
            myAsyncTask.showResult(myAsyncTask.uploadInBackground(new String[]{url, expRemId, file_name}));

        }
    }


    /**
     * Returns the response body text, or an empty string when building or sending the request
     * fails, because every exception is caught and printed; the caller cannot tell a failed upload
     * from an empty reply.
     */
    public String uploadImages(String url, String expRemId, String files) {

        String responseBody = "";

        /******************************************************************
         * Setting Up Connection
         ******************************************************************/

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);

            // Text parts are added first, in the order exp_rem_id, token, user_id, followed by one
            // file_name[] part for each path that exists.
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            multipartEntity.addPart("exp_rem_id", new StringBody(expRemId));
            // Both values come from shared preferences, and each is sent as an empty string if it
            // was never stored.
            multipartEntity.addPart("token", new StringBody(getToken()));
            multipartEntity.addPart("user_id", new StringBody(getStoredUserId()));

            // files holds a comma-separated list of local paths
            String[] documents = files.split(",");
            // Entries are not trimmed, so "a.jpg, b.jpg" yields " b.jpg" with a leading space, and
            // that path is looked up exactly as written.
            for (String document : documents) {
                File file = new File(document);
                // Missing paths are skipped without notice; if none exist, the request still goes
                // out with only the three text fields.
                if (file.exists()) {
                    multipartEntity.addPart("file_name[]", new FileBody(file));
                }
            }

            httppost.setEntity(multipartEntity);

            // This inner block catches errors from sending, and the outer catch handles errors
            // from building the entity; either way responseBody stays empty.
            try {

                /*****************************************************************
                 * Sending Request And Reading Response
                 *****************************************************************/

                HttpResponse response = httpClient.execute(httppost);
                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    // responseBody starts empty, so this leaves exactly the body text.
                    responseBody += EntityUtils.toString(entity);
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return responseBody;

    }

    private String getStoredUserId() {

        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        }

        return sharedPreferences.getString("user_id", "");

    }

    private String getToken() {

        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        }

        return sharedPreferences.getString("token", "");

    }


    /**
     * The task is never started here; onHandleIntent only calls its uploadInBackground and
     * showResult methods directly.
     */
    class MyAsyncTask extends AsyncTask<String, String, String> {


        /**
         * Holds the last value returned by uploadImages.
         */
        String result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return uploadInBackground(params);
        }

        /**
         * params must hold the url, record id and path list at indexes 0, 1 and 2.
         */
        protected String uploadInBackground(String[] params) {
            result = uploadImages(params[0], params[1], params[2]);
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        /**
         * uploadImages never returns null, so on the path from onHandleIntent the print always
         * runs.
         */
        protected void showResult(String result) {
            super.onPostExecute(result);
            if (result != null) {
                System.out.println("Response service" + result);
            }
        }


    }
}
