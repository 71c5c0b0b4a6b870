/*
 * Background worker that uploads offline attendance photos. doWork loads the pending entries and
 * skips any whose Backblaze setting is "1". It deletes entries whose image file has vanished and
 * posts the rest to a chosen endpoint through uploadImages. uploadImages stamps a temporary copy
 * of the photo with the time and attendance ID using mark, sends it as multipart, and returns the
 * body. On a success code, the entry is removed with its file, or marked as sent, depending on its
 * Backblaze setting.
 */
package com.melrarix.concorderp.works;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melrarix.concorderp.beans.SelfAttendanceOfflineEntry;
import com.melrarix.concorderp.database.OfflineEntries;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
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
import org.apache.http.util.TextUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ImagesAttendanceSync extends Worker {
    private SharedPreferences sharedPreferences;
    private SimpleDateFormat simpleDateFormat;

    public ImagesAttendanceSync(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        sharedPreferences = context.getSharedPreferences("MySharedpreferences", Context.MODE_PRIVATE);
    }

    @NotNull
    @Override
    public Result doWork() {
        List<SelfAttendanceOfflineEntry> selfAttendanceOfflineEntryList = getOfflineDatabase().selfAttendanceDao().getListForImageData();
        String nonBlazeResponse = "";
        if (selfAttendanceOfflineEntryList == null) {
            Timber.i("image Attendance list null");
            // Each return path of doWork reports success, so the worker never asks to be retried;
            // unsent entries stay stored for a later run.
            return Result.success();
        }
        if (selfAttendanceOfflineEntryList.size() == 0) {
            Timber.i("image Attendance list size zero");
            return Result.success();
        }
        Timber.i("%s  records found", selfAttendanceOfflineEntryList.size());
        for (int i = 0; i < selfAttendanceOfflineEntryList.size(); i++) {
            SelfAttendanceOfflineEntry selfAttendanceOfflineEntry = selfAttendanceOfflineEntryList.get(i);
            Timber.i("selfAttendanceOfflineEntry : %s", selfAttendanceOfflineEntry);
            String URLPath = "";
            // Entries with setting "1" are left untouched by this worker.
            if (selfAttendanceOfflineEntry.getBack_blaze_setting().equalsIgnoreCase("1")) {
                Timber.i("Backblaze setting 1 returning...");
                continue;
            }
            File fileDelete = new File(selfAttendanceOfflineEntry.getImage_path());
            // Without its image the entry cannot be uploaded, so its row is dropped.
            if (!fileDelete.exists()) {
                Timber.i("Attendance Image does not exists");
                getOfflineDatabase().selfAttendanceDao().delete(selfAttendanceOfflineEntry);
            } else {
                if (selfAttendanceOfflineEntry.getApi_url() != null) {
                    URLPath = selfAttendanceOfflineEntry.getApi_url();
                } else {
                    if (selfAttendanceOfflineEntry.getMuster_employee_id() == null) {
                        URLPath = selfAttendanceOfflineEntry.getMain_url() + "/app/offline_hrm_attend_punch.php";
                    } else {
                        URLPath = selfAttendanceOfflineEntry.getMain_url() + "/app/offline_hrm_muster_attendance.php";
                    }
                }

                // The date-time and attendance ID become the watermark text; the empty fourth
                // argument is only logged, and the generated image name is what gets sent.
                nonBlazeResponse = uploadImages(
                        URLPath,
                        selfAttendanceOfflineEntry.getPunch_app_id(),
                        selfAttendanceOfflineEntry.getImage_path(),
                        "",
                        selfAttendanceOfflineEntry.getUser_id(),
                        selfAttendanceOfflineEntry.getAttendance_id(),
                        selfAttendanceOfflineEntry.getDate_time(),
                        selfAttendanceOfflineEntry.getGenerated_image_name()
                );

                Timber.i("response : %s", nonBlazeResponse);
                // A null or empty response leaves the entry stored for the next run.
                if (nonBlazeResponse != null && !TextUtils.isEmpty(nonBlazeResponse)) {
                    int resCode = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(nonBlazeResponse);
                        resCode = jsonObject.getInt("res_code");
                        // Any other result code leaves the entry unchanged.
                        if (resCode == 1) {
                            // Setting "0" removes the file and row; every other value reaching
                            // here (not "1", already skipped) keeps both and records that the
                            // server copy was sent.
                            if (selfAttendanceOfflineEntry.getBack_blaze_setting().equalsIgnoreCase("0")) {
                                if (fileDelete.delete()) {
                                    Timber.i("Attendance Image Deleted");
                                } else {
                                    Timber.i("Attendance Image not deleted");
                                }
                                getOfflineDatabase().selfAttendanceDao().delete(selfAttendanceOfflineEntry);
                            } else {
                                selfAttendanceOfflineEntry.setServer_image_sent(1);
                                getOfflineDatabase().selfAttendanceDao().update(selfAttendanceOfflineEntry);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that fails to parse as JSON but contains this exact tab-separated
                        // success text still counts as success, and here the file and row are
                        // removed whatever the Backblaze setting.
                        if (nonBlazeResponse.contains("{\t" + "\"res_code\": 1,\t" + "\"res_msg\": \"done\"" + "}")) {
                            fileDelete.delete();
                            getOfflineDatabase().selfAttendanceDao().delete(selfAttendanceOfflineEntry);
                        }
                        Timber.i("JSONException : %s", e.getMessage());
                    }
                }
            }
        }
        return Result.success();
    }


    public SimpleDateFormat getDateFormat() {
        if (simpleDateFormat == null)
            simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        return simpleDateFormat;
    }


    /**
     * Returns the response body, or null when no entity arrived or any step threw.
     */
    public String uploadImages(String url, String punch_app_id, String path, String genrated_file_name, String user_id, String additional_info, String server_sync_time, String generatedName) {
        Timber.i("uploadImages : url," + punch_app_id + "," + path + "," + genrated_file_name + "," + user_id + "," + additional_info + "," + server_sync_time);
        String serverResponseMessage = null;

        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(url);

            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("punch_app_id", new StringBody(punch_app_id));
            reqEntity.addPart("genrated_file_name", new StringBody(generatedName));
            reqEntity.addPart("user_id", new StringBody(user_id));


            File file = null;
            if (path != null) {
                // The watermarked copy goes into a fresh timestamp-named folder in the cache, so
                // the original photo is never modified.
                file = new File(getApplicationContext().getCacheDir(), System.currentTimeMillis() + "/" + new File(path).getName());
                file.getParentFile().mkdirs();
                Bitmap bitmap = mark(path, server_sync_time + "::" + additional_info);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                // The copy is always re-encoded as JPEG at quality 100, whatever the source
                // format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                // flush the watermarked image to disk before it is attached
                bos.close();
                // An empty or missing copy is not attached, so the post then carries only the text
                // fields.
                if (file.exists() && file.length() > 0) {
                    reqEntity.addPart("file_name", new FileBody(file));
                }
            }

            httppost.setEntity(reqEntity);
            HttpResponse response = null;
            try {
                response = httpclient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    serverResponseMessage = "";
                    // The inner catches only log, leaving the result null so the caller keeps the
                    // entry.
                    serverResponseMessage = serverResponseMessage + EntityUtils.toString(resEntity);
                }
            } catch (ClientProtocolException ex) {
                Timber.i(ex.getMessage() + "ClientProtocolException:");
                ex.printStackTrace();
            } catch (IOException ex) {
                Timber.e(String.format("IOException:%s", ex.getMessage()));
                ex.printStackTrace();
            }
            if (file != null) {
                // The temporary copy and then its now-empty folder are removed once the request
                // has returned.
                file.delete();
                file.getParentFile().delete();
            }

        } catch (Exception ex) {
            // Other failures, such as an image that cannot be decoded, are logged and yield null.
            Timber.e("Exception:%s", ex.getMessage());
            ex.printStackTrace();
        } finally {
            // The connection manager is shut down on every path, releasing this call's
            // connections.
            httpclient.getConnectionManager().shutdown();
        }


        return serverResponseMessage;
    }

    /**
     * Draws the source onto a new bitmap of the same size and config, then writes the watermark
     * over its top-left corner, e.g. "T::42" for time T and attendance ID 42.
     */
    public Bitmap mark(String imagePath , String watermark) {

        Bitmap source = BitmapFactory.decodeFile(imagePath);

        int w , h ;
        w = source.getWidth();
        h = source.getHeight();

        Bitmap result = Bitmap.createBitmap( w , h , source.getConfig());
        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(source, 0 , 0 , null);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // The text size is a fixed 18 pixels, however large the photo is.
        paint.setTextSize(18);
        paint.setAntiAlias(true);
        paint.setShadowLayer(7f , 00f, 00f , 0xFF000000);

        // The baseline sits one text height down, so the line starts about 10 pixels from the left
        // edge and just inside the top.
        canvas.drawText(watermark, 10f, 0f + paint.getTextSize(),  paint);

        return result;
    }


    /**
     * The shared offline database is fetched from the application context on every call.
     */
    private OfflineEntries getOfflineDatabase() {
        return OfflineEntries.getAppDatabase(getApplicationContext());
    }
}
