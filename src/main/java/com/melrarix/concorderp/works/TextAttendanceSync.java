package com.melrarix.concorderp.works;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melrarix.concorderp.beans.MusterAttendanceOfflineEntry;
import com.melrarix.concorderp.beans.SelfAttendanceOfflineEntry;
import com.melrarix.concorderp.database.OfflineEntries;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * First half of the attendance sync: sends the text of punches stored without a punch_app_id and
 * attendance_id (punched while offline) to the offline punch endpoint, with the punch's own
 * date_time. On res_code 1 the returned punch_app_id and attendance_id ("0" when absent) are
 * stored on the row, which makes it a row for the photo upload of ImagesAttendanceSync. Rows of
 * the muster table are sent the same way to the muster endpoint and get their ids stored too, and
 * their photo is handed on as a row for ImagesAttendanceSync. Rows that fail stay as they are for
 * the next run.
 */
public class TextAttendanceSync extends Worker {
    private SharedPreferences sharedPreferences;

    public TextAttendanceSync(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        sharedPreferences = context.getSharedPreferences("MySharedpreferences", Context.MODE_PRIVATE);
    }

    @NotNull
    @Override
    public Result doWork() {
        List<SelfAttendanceOfflineEntry> selfList = getOfflineDatabase().selfAttendanceDao().getListForTextData();
        Timber.i("%s  text records found", selfList.size());
        for (SelfAttendanceOfflineEntry entry : selfList) {
            // The photo is later sent under this name, so it is fixed before the text goes out.
            if (entry.getGenerated_image_name() == null) {
                String employee = entry.getEmployee_id() != null ? entry.getEmployee_id()
                        : entry.getMuster_employee_id() != null ? entry.getMuster_employee_id()
                        : sharedPreferences.getString("employee_id", "");
                entry.setGenerated_image_name("attendance_img_" + datePart(entry.getDate_time()) + "_" + employee + "_" + System.currentTimeMillis() + ".jpg");
            }
            String url;
            if (entry.getApi_url() != null) {
                url = entry.getApi_url();
            } else if (entry.getMuster_employee_id() == null) {
                url = entry.getMain_url() + "/app/offline_hrm_attend_punch.php";
            } else {
                url = entry.getMain_url() + "/app/offline_hrm_muster_attendance.php";
            }
            Map<String, String> params = punchParams(entry.getAddress(), entry.getLongitude(), entry.getLatitude(),
                    entry.getDeviceid(), entry.getUser_id(), entry.getMain_url(), entry.getDate_time());
            params.put("genrated_file_name", entry.getGenerated_image_name());
            params.put("employee_user_id", entry.getEmployee_id());
            params.put("employee_id", entry.getMuster_employee_id());

            JSONObject result = post(url, params);
            if (result != null && result.has("punch_app_id")) {
                entry.setPunch_app_id(result.optString("punch_app_id"));
                entry.setAttendance_id(result.optString("attendance_id", "0"));
                getOfflineDatabase().selfAttendanceDao().update(entry);
            }
        }

        List<MusterAttendanceOfflineEntry> musterList = getOfflineDatabase().musterAttendanceDao().getListForTextData();
        for (MusterAttendanceOfflineEntry entry : musterList) {
            Map<String, String> params = punchParams(entry.getAddress(), entry.getLongitude(), entry.getLatitude(),
                    entry.getDeviceid(), entry.getUser_id(), entry.getMain_url(), entry.getDate_time());
            params.put("employee_id", entry.getMuster_employee_id());

            JSONObject result = post(entry.getMain_url() + "/app/offline_hrm_muster_attendance.php", params);
            if (result != null && result.has("punch_app_id")) {
                entry.setPunch_app_id(result.optString("punch_app_id"));
                entry.setAttendance_id(result.optString("attendance_id", "0"));
                getOfflineDatabase().musterAttendanceDao().update(entry);
                // Its photo then goes as an online muster punch's does: a photo row for ImagesAttendanceSync.
                SelfAttendanceOfflineEntry photo = new SelfAttendanceOfflineEntry();
                photo.setUser_id(entry.getUser_id());
                photo.setMain_url(entry.getMain_url());
                photo.setMuster_employee_id(entry.getMuster_employee_id());
                photo.setApi_url(entry.getMain_url() + "/app/offline_hrm_muster_attendance.php");
                photo.setPunch_app_id(entry.getPunch_app_id());
                photo.setAttendance_id(entry.getAttendance_id());
                photo.setImage_path(entry.getImage_path());
                photo.setDate_time(entry.getDate_time());
                photo.setGenerated_image_name("attendance_img_" + datePart(entry.getDate_time()) + "_" + entry.getMuster_employee_id() + "_" + System.currentTimeMillis() + ".jpg");
                getOfflineDatabase().selfAttendanceDao().insertSingleItem(photo);
            }
        }
        return Result.success();
    }

    private Map<String, String> punchParams(String address, String longitude, String latitude, String deviceid,
                                            String userId, String mainUrl, String dateTime) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("address", address);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("deviceid", deviceid);
        params.put("user_id", userId);
        params.put("token", sharedPreferences.getString("token", ""));
        params.put("main_url", mainUrl);
        params.put("date_time", dateTime);
        return params;
    }

    // "yyyy-MM-dd HH:mm" gives "yyyyMMdd"
    private String datePart(String dateTime) {
        return dateTime == null ? "" : dateTime.split(" ")[0].replace("-", "");
    }

    /**
     * Posts the non-null params as a url-encoded form. Returns the reply when its res_code is 1,
     * otherwise null.
     */
    private JSONObject post(String url, Map<String, String> params) {
        List<NameValuePair> pairs = new ArrayList<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null)
                pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            HttpResponse response = client.execute(httpPost);
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return null;
            String body = EntityUtils.toString(entity);
            Timber.i("response : %s", body);
            JSONObject jsonObject = new JSONObject(body);
            return "1".equals(jsonObject.optString("res_code")) ? jsonObject : null;
        } catch (IOException | JSONException | RuntimeException e) {
            Timber.e(e);
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    private OfflineEntries getOfflineDatabase() {
        return OfflineEntries.getAppDatabase(getApplicationContext());
    }
}
