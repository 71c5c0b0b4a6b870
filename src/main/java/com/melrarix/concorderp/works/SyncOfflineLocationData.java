/*
 * Queues one POST to the offline tracking endpoint for each stored GPS row, and deletes a row when
 * its reply has res_code 1. doWork only adds requests to the application's shared request queue
 * and returns success straight away, so deletions happen later in the response callbacks, after
 * doWork has finished. Rows whose request fails, or whose reply carries another code, stay in the
 * table for a later run.
 */
package com.melrarix.concorderp.works;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrarix.concorderp.beans.GpsTrackingItem;
import com.melrarix.concorderp.database.OfflineEntries;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SyncOfflineLocationData extends Worker {

    private OfflineEntries offlineEntries;
    private SharedPreferences sharedPreferences;

    public SyncOfflineLocationData(@NonNull Context context,
                                   @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        sharedPreferences = context.getSharedPreferences("MySharedpreferences",Context.MODE_PRIVATE);

    }

    @NotNull
    @Override
    public Result doWork() {

        List<GpsTrackingItem> list = getOfflineDatabase().gpsDataDao().getGpsItems();
        // A null list is logged as 0 items before the method returns.
        Timber.i("Called doWork :%s offline items found",list != null ? String.valueOf(list.size()) : "0");

        if(list == null){
            return Result.success();
        }

        for(int i = 0; i<list.size(); i++){

            HashMap<String,String> map = new HashMap<>();

            // Declared final so the callback below deletes exactly the row this request was built
            // from.
            final GpsTrackingItem item = list.get(i);

            String URL = sharedPreferences.getString("main_url","") + "/app/offline_emp_track.php";

            map.put("latitute",item.getLatitude());
            map.put("longitude",item.getLongitude());
            map.put("activity",item.getActivity());
            map.put("date_time_stamp",item.getDate_time_stamp());
            map.put("user_id",item.getUser_id());
            map.put("token",item.getToken());
            map.put("client_id",item.getClient_id());
            map.put("datetime",item.getDatetime());
            map.put("IMEI",item.getIMEI());

            ConcordNetworkRequests concordGPSRequests = new ConcordNetworkRequests(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        if(jsonObject.getInt("res_code") == 1) {
                            getOfflineDatabase().gpsDataDao().delete(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Timber.e("VolleyError in sending offline data %s",error.getMessage());
                }
            });

            concordGPSRequests.setmParams(map);


            // When the queue is null, no request is sent for this row and the row stays stored.
            if(MyApplicationClass.getInstance().getRequestQueue() != null){
                MyApplicationClass.getInstance().getRequestQueue().add(concordGPSRequests);
            }

        }


        return Result.success();
    }




    /**
     * Looks up the database handle on first use and reuses it for later calls on this worker.
     */
    private OfflineEntries getOfflineDatabase(){
        if(offlineEntries == null){
            return offlineEntries = OfflineEntries.getAppDatabase(getApplicationContext());
        }
        return offlineEntries;
    }


}
