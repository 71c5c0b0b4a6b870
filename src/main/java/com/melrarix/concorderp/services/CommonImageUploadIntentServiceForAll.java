/*
 * Uploads a list of files together with the starting intent's extras as one multipart POST,
 * showing progress and the result in a system notification. onHandleIntent hands the whole extras
 * bundle and the docs path list to the inner task. uploadInBackground reads the target address
 * from the bundle's url entry, turns the bundle into text fields, attaches each existing non-empty
 * file, and sends the request while a listener turns bytes sent into a percentage. showResult then
 * reads res_code from the JSON reply to choose a completed or failed notification.
 */
package com.melrarix.concorderp.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.AndroidMultiPartEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CommonImageUploadIntentServiceForAll extends IntentService {
    public static final String FILE_URL = "com.melrarix.action.helper.extra.FILE_URL";

    /**
     * Holds the reply of the current upload; it is set to null at the start of uploadInBackground
     * and left null when sending fails or there is no entity.
     */
    private String responseString;

    public CommonImageUploadIntentServiceForAll() {
        // This string names the IntentService worker thread.
        super("CommonImageUploadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("Image_Upload", "starting upload of fileUrl");
        if (intent != null) {
            // The docs extra is required: a missing list makes the file loop in uploadInBackground
            // throw, and that is caught and reported as a failed upload.
            ArrayList<String> docs = (ArrayList<String>) intent.getSerializableExtra("docs");
            MyAsyncTask myAsyncTask = new MyAsyncTask();
            // The whole extras bundle goes along, so every String extra becomes a form field,
            // including "url". The upload runs here on the service's worker thread, so
            // onHandleIntent returns only after it has finished.
            myAsyncTask.onPreExecute();
            myAsyncTask.showResult(myAsyncTask.uploadInBackground(new Object[]{intent.getExtras(), docs}));
        }
    }


    /**
     * A two-pass decode: bounds first, then pixels, with inSampleSize set to the largest power of
     * two that keeps both halved edges at least 600. For 3000x2000 the first halving gives
     * 1500x1000 at scale 2; then 1000/2 = 500 is under 600, so scale stays 2. Returns null on an
     * I/O error.
     */
    public Bitmap decodeAndResizeFile(File file) {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inTargetDensity = 1500;

            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            final int REQUIRED_EDGE = 600;
            int width = options.outWidth;
            int height = options.outHeight;
            int scale = 1;
            while (true) {
                if (width / 2 < REQUIRED_EDGE
                        || height / 2 < REQUIRED_EDGE) {
                    break;
                }
                width /= 2;
                height /= 2;
                scale *= 2;

            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            options2.inTargetDensity = 1500;

            FileInputStream imageStream = new FileInputStream(file);
            Bitmap bmp = BitmapFactory.decodeStream(imageStream, null, options2);
            imageStream.close();
            return bmp;

        } catch (IOException e) {
        }

        return null;
    }

    /**
     * A raw AsyncTask used as a set of methods that onHandleIntent runs in sequence. onPreExecute
     * has to run first, because showResult and showProgress post through the fields it sets.
     */
    class MyAsyncTask extends AsyncTask {

        NotificationManager notificationManager;
        Notification.Builder notificationBuilder;
        /**
         * The id is constant, so every upload from this service updates the same notification.
         */
        int notificationId = 100;
        int totalBytes;
        /**
         * The path list of the running upload, taken from param[1] and cleared in showResult.
         */
        private ArrayList<String> docs;


        @Override
        protected Object doInBackground(Object[] params) {
            return uploadInBackground(params);
        }

        /**
         * param[0] is the extras bundle and param[1] the path list; the method returns the reply
         * text, or null when anything fails.
         */
        protected String uploadInBackground(Object[] param) {

            responseString = null;
            try {
                Bundle params = (Bundle) param[0];
                docs = (ArrayList<String>) param[1];
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(params.getString("url"));
                AndroidMultiPartEntity multipartEntity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        // For example, num 750 of a totalBytes of 3000 gives 0.25, shown as 25.
                        publishProgress(new Integer[]{(int) ((num / (float) totalBytes) * 100)});
                    }
                });

                // every extra except the flag and list values is sent as a text part
                for (String key : params.keySet()) {

                    // The multipledocs key is matched ignoring case and skipped whatever its
                    // value.
                    if (key.equalsIgnoreCase("multipledocs")) {
                        continue;
                    }
                    if (params.get(key) instanceof ArrayList) {
                        continue;
                    }
                    // Values are read with getString, so each remaining extra is expected to be a
                    // String.
                    multipartEntity.addPart(key, new StringBody(params.getString(key)));
                }

                // Only files that exist and are non-empty are attached, each as a file_name[]
                // part; an empty list sends the text fields alone.
                for (String file_path : docs) {
                    File file = new File(file_path);
                    if (file.exists() && file.length() > 0) {
                        multipartEntity.addPart("file_name[]", new FileBody(file));
                    }
                }

                // Taken after every part is added, so progress covers the whole body.
                totalBytes = (int) multipartEntity.getContentLength();
                httppost.setEntity(multipartEntity);


                try {

                    // Execute HTTP Post Request
                    HttpResponse response = httpClient.execute(httppost);
                    HttpEntity entity = response.getEntity();

                    if (entity != null) {
                        responseString = "" + EntityUtils.toString(entity);
                    }


                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            catch (Exception e) {
                // Setup failures, including a null docs list, end up here and leave responseString
                // null.
                e.printStackTrace();
            }

            return responseString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Prepares an ongoing notification; nothing is posted until the first progress update
            // or the result.
            notificationBuilder = new Notification.Builder(getApplicationContext());
            notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder
                    .setOngoing(true)
                    .setContentTitle("Uploading file")
                    .setSmallIcon(R.drawable.iconsmall);

        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            showProgress((Integer[]) values);
        }


        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        /**
         * Clears docs, then picks the final notification: only a JSON reply whose res_code equals
         * 1 (ignoring case) gives completed. A null reply, unparsable JSON, a missing res_code or
         * any other code gives failed, with the progress bar removed.
         */
        protected void showResult(String result) {
            super.onPostExecute(result);
            docs = null;
            if (result != null) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException for a missing res_code, which routes it to
                    // the failure branch.
                    if (jsonObject.getString("res_code").equalsIgnoreCase("1")) {
                        if (notificationBuilder != null) {
                            notificationBuilder
                                    .setOngoing(false)
                                    .setContentTitle("Uploading file completed.")
                                    .setContentText("")
                                    .setSmallIcon(R.drawable.iconsmall);
                        }

                        Notification notification = notificationBuilder.build();
                        notificationManager.notify(notificationId, notification);
                    } else {
                        if (notificationBuilder != null) {
                            notificationBuilder
                                    .setOngoing(false)
                                    .setContentTitle("Uploading file failed.")
                                    .setContentText("")
                                    .setSmallIcon(R.drawable.iconsmall)
                                    .setProgress(0, 0, false);
                        }

                        Notification notification = notificationBuilder.build();
                        notificationManager.notify(notificationId, notification);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (notificationBuilder != null) {
                        notificationBuilder
                                .setOngoing(false)
                                .setContentTitle("Uploading file failed.")
                                .setContentText("")
                                .setSmallIcon(R.drawable.iconsmall)
                                .setProgress(0, 0, false);
                    }

                    Notification notification = notificationBuilder.build();
                    notificationManager.notify(notificationId, notification);
                }

                // Printed for any non-null reply, after its notification.
                System.out.println("Response service" + result);

            } else {
                if(notificationBuilder!=null)
                {
                    notificationBuilder
                            .setOngoing(false)
                            .setContentTitle("Uploading file failed.")
                            .setSmallIcon(R.drawable.iconsmall)
                            .setContentText("")
                            .setProgress(0, 0, false);
                }

                Notification notification = notificationBuilder.build();
                notificationManager.notify(notificationId,notification);
                System.out.println("falied" + result);
            }
        }

        /**
         * Updates the bar out of 100 and the N% Completed text; skipped until onPreExecute has
         * built the builder.
         */
        protected void showProgress(Integer[] values) {
            super.onProgressUpdate(values);
            if (notificationBuilder != null) {
                notificationBuilder.setProgress(100, values[0], false);
                notificationBuilder.setContentText(values[0] + "% Completed");
                Notification notification = notificationBuilder.build();
                notificationManager.notify(notificationId,notification);
            }

        }
    }
}
