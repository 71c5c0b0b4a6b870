/*
 * Uploads one file or a list of files to a server URL as a multipart POST and reports its progress
 * and outcome in a system notification. onHandleIntent reads the URL, record id, token and user
 * id, plus either a single path or, when a multipledocs extra is present, a serializable list of
 * files. It then runs the inner task's steps in order: onPreExecute prepares the notification,
 * uploadInBackground sends the request while a listener on the entity turns bytes sent into a
 * percentage, and showResult reads res_code from the JSON reply to choose a completed or failed
 * notification.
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
public class CommonImageUploadIntentService extends IntentService {
    public static final String FILE_URL = "com.melrarix.action.helper.extra.FILE_URL";

    /**
     * Holds the reply text of the current upload; uploadInBackground resets it to null, so it
     * stays null when the request fails or the reply has no entity. IntentService handles intents
     * one at a time, so uploads do not overlap on this field.
     */
    private String responseString;

    public CommonImageUploadIntentService() {
        super("CommonImageUploadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("Image_Upload", "starting upload of fileUrl");
        if (intent != null) {
            String url = intent.getStringExtra("url");
            String id = intent.getStringExtra("id");
            String token = intent.getStringExtra("token");
            String user_id = intent.getStringExtra("user_id");
            String file_name = intent.getStringExtra("file_url");
            ArrayList<File> docs = null;

            // The multipledocs extra switches to the docs list; if docs itself is absent, the list
            // is null and the upload falls back to the single path in file_url.
            if (intent.hasExtra("multipledocs")) {
                docs = (ArrayList<File>) intent.getSerializableExtra("docs");
                MyAsyncTask myAsyncTask = new MyAsyncTask();
                // The positional contract read by uploadInBackground is: 0 url, 1 id, 2 single
                // path, 3 token, 4 user_id, 5 file list or null. The upload runs here on the
                // service's worker thread, so onHandleIntent returns only after it has finished.
                myAsyncTask.onPreExecute();
                myAsyncTask.showResult(myAsyncTask.uploadInBackground(new Object[]{url, id, file_name, token, user_id, docs}));
            } else {
                MyAsyncTask myAsyncTask = new MyAsyncTask();
                myAsyncTask.onPreExecute();
                myAsyncTask.showResult(myAsyncTask.uploadInBackground(new Object[]{url, id, file_name, token, user_id, null}));
            }

        }
    }


    /**
     * Decodes an image at reduced size in two passes: the first reads only the dimensions, and the
     * second decodes pixels with inSampleSize set to the power of two found by the loop. Returns
     * null on an I/O error, and BitmapFactory also returns null when the data cannot be decoded.
     */
    public Bitmap decodeAndResizeFile(File file) {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            options.inTargetDensity = 1500;

            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            final int REQUIRED_EDGE = 600;
            int width = options.outWidth;
            int height = options.outHeight;
            int scale = 1;
            // Both edges are halved while each half stays at least 600. For 4000x3000, the first
            // pass gives 2000x1500 at scale 2 and the second gives 1000x750 at scale 4; then 500
            // is under 600, so scale stays 4. Any image with an edge under 1200 keeps scale 1.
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
     * A raw AsyncTask whose methods onHandleIntent calls directly. onPreExecute has to run first,
     * because showResult and showProgress post through the notification fields it sets.
     */
    class MyAsyncTask extends AsyncTask {

        NotificationManager notificationManager;
        Notification.Builder notificationBuilder;
        /**
         * The id is fixed, so progress, success and failure all update one notification, and a
         * later upload replaces the previous one.
         */
        int notificationId = 100;
        /**
         * The total entity size in bytes, set just before the request is sent; the progress
         * listener divides by it.
         */
        int totalBytes;


        @Override
        protected Object doInBackground(Object[] params) {
            return uploadInBackground(params);
        }

        /**
         * params follow the order given in onHandleIntent; the method returns the reply text, or
         * null when anything fails.
         */
        protected String uploadInBackground(Object[] params) {

            responseString = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost((String) params[0]);
                AndroidMultiPartEntity multipartEntity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        // The percentage of bytes sent: with totalBytes 2000 and num 500,
                        // 500/2000.0 is 0.25, and times 100 gives 25.
                        publishProgress(new Integer[]{(int) ((num / (float) totalBytes) * 100)});
                    }
                });

                // The record id goes out under the field name insert_id.
                multipartEntity.addPart("insert_id", new StringBody((String) params[1]));
                multipartEntity.addPart("token", new StringBody((String) params[3]));
                multipartEntity.addPart("user_id", new StringBody((String) params[4]));

                // A non-null list takes precedence, and the single path in params[2] is then
                // ignored; in both branches only files that exist and are non-empty are attached
                // as doc[] parts.
                if (params[5] != null) {
                    ArrayList<File> docs = (ArrayList<File>) params[5];
                    for (File file : docs) {
                        if (file.exists() && file.length() > 0) {
                            multipartEntity.addPart("doc[]", new FileBody(file));
                        }
                    }
                } else {
                    if (params[2] != null) {
                        File file = new File((String) params[2]);
                        if (file.exists() && file.length() > 0) {
                            multipartEntity.addPart("doc[]", new FileBody(file));
                        }
                    }
                }

                // The size is measured after every part is added, so the percentage covers the
                // whole body; the long value is narrowed to int.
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
                // Failures while building the entity, such as a wrong type in params, end up here
                // and leave responseString null.
                e.printStackTrace();
            }

            return responseString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets up an ongoing notification titled Uploading file; nothing is posted until the
            // first progress update or the result arrives.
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
         * Maps the reply to the final notification, clearing the ongoing flag in each case so the
         * user can dismiss it; a null reply goes straight to the failure notice in the else
         * branch.
         */
        protected void showResult(String result) {
            super.onPostExecute(result);
            if (result != null) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a res_code equal to 1 (ignoring case) gives completed; any other code
                    // fails. getString throws JSONException when res_code is missing, and
                    // unparsable text throws the same way, so both reach the failure branch below.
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

                // The raw reply is printed after the notification, whichever branch ran.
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
         * Shows values[0] both as a bar out of 100 and as the text N% Completed; does nothing
         * until onPreExecute has created the builder.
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
