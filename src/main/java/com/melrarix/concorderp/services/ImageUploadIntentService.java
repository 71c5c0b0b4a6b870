package com.melrarix.concorderp.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * IntentService that watermarks an image file in place and posts it, with punch ids, as a
 * multipart form.
 */
public class ImageUploadIntentService extends IntentService {

    public final static String FILE_URL = "com.melrarix.action.helper.extra.FILE_URL";
    private String responseString;
    private SimpleDateFormat simpleDateFormat;

    public ImageUploadIntentService() {
        super("ImageUploadIntentService");
    }

    /**
     * Created once and reused. Pattern is 24-hour day-first, in the device's default locale.
     */
    public SimpleDateFormat getDateFormat() {
        if (simpleDateFormat == null)
            simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        return simpleDateFormat;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("Image_Upload", "starting upload of fileUrl");
        if (intent != null) {
            final String url = intent.getStringExtra("url"), punch_app_id = intent.getStringExtra("punch_app_id"),
                    attendance_id = intent.getStringExtra("attendance_id"), token = intent.getStringExtra("token"),
                    user_id = intent.getStringExtra("user_id"), fileUrl = intent.getStringExtra("file_url");
            // The order must match the parameters of uploadImages: url, punch_app_id, fileUrl,
            // token, user_id, attendance_id. The upload runs on this service's worker thread, so
            // this method returns after it finishes.
            MyAsyncTask myAsyncTask = new MyAsyncTask();
            myAsyncTask.showResponse(myAsyncTask.uploadInBackground(url, punch_app_id, fileUrl, token, user_id, attendance_id));
        }
    }

    /**
     * Returns the response body. If this call fails at any step, it returns null.
     */
    public String uploadImages(String url, String punch_app_id, String fileUrl, String token, String user_id, String attendence_id) {
        responseString = null;
        try {
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(url);
            File file = null;
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("punch_app_id", new StringBody(punch_app_id));
            multipartEntity.addPart("token", new StringBody(token));
            multipartEntity.addPart("user_id", new StringBody(user_id));
            if (fileUrl != null) {
                file = new File(fileUrl);
                // The watermark is the formatted current time, then "::", then the attendance id.
                // The attendance id goes into the image only and is not sent as a form field.
                Bitmap bitmap = mark(fileUrl, getDateFormat().format(new Date()) + "::" + attendence_id);
                // The watermarked JPEG overwrites the source file at fileUrl before it is
                // attached.
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                bufferedOutputStream.close();
                // A file is attached only if it exists and is non-empty. Otherwise the form goes
                // out without "file_name".
                if (file.exists() && file.length() > 0)
                    multipartEntity.addPart("file_name", new FileBody(file));
            }
            postRequest.setEntity(multipartEntity);

            try {
                HttpResponse response = defaultHttpClient.execute(postRequest);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    responseString = "" + EntityUtils.toString(entity);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseString;
    }

    /**
     * Picks a power-of-two sample size that keeps both sides at or above 600 px. For example,
     * 4000x3000 steps to 2000x1500 and then 1000x750, so inSampleSize becomes 4. Returns null if
     * the file is not found.
     */
    public Bitmap decodeAndResizeFile(File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the dimensions, so no pixel memory is allocated.
            options.inJustDecodeBounds = true;
            options.inTargetDensity = 1500;
            InputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            int width = options.outWidth, height = options.outHeight, scale = 1;
            while (true) {
                // Stops as soon as either side would drop below 600. If the bounds cannot be read,
                // the loop stops at once and scale stays 1.
                if (width / 2 < 600 || height / 2 < 600) {
                    break;
                }
                width /= 2;
                height /= 2;
                scale *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            options.inTargetDensity = 1500;
            // Opens a fresh stream, because the first one was consumed by the bounds pass.
            inputStream = new FileInputStream(file);
            Bitmap decoded = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            return decoded;
        } catch (IOException e) {

        }
        return null;
    }

    /**
     * Returns a new bitmap of the same size and config as the source as decoded by
     * decodeAndResizeFile, with the text drawn over it. Fails if the file cannot be decoded.
     */
    public Bitmap mark(String src, String watermark) {
        Bitmap bmp = decodeAndResizeFile(new File(src));
        Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bmp, 0, 0, null);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(18);
        paint.setAntiAlias(true);
        paint.setShadowLayer(7, 0, 0, Color.BLACK);
        // Baseline y equals the text size (18), so the first line of text sits flush with the top
        // edge, 10 px from the left.
        canvas.drawText(watermark, 10, 0 + paint.getTextSize(), paint);
        return result;
    }

    class MyAsyncTask extends AsyncTask {

        String response;

        @Override
        protected Object doInBackground(Object[] param) {
            // execute() received a String[] as its varargs array, so this cast succeeds.
            return uploadInBackground((String[]) param);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResponse((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String uploadInBackground(String... param) {
            response = uploadImages(param[0], param[1], param[2], param[3], param[4], param[5]);
            return response;
        }

        protected void showResponse(String response1) {
            super.onPostExecute(response1);
            if (response1 != null) {
                System.out.println("Response service" + response1);
            }
        }
    }
}
