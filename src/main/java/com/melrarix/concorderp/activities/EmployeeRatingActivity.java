package com.melrarix.concorderp.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.EmployeeTrackDetailsRecyclerviewAdapter;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Day timeline of one employee's tracked movement, opened by the "Employee Rating" and "Employee
 * Tracking" tasks. The employee comes from the emp_list picker (opened at once) and the day from a
 * date picker (today at first); emp_tracking_details gives the rows. A stay opens MapCheckActivity
 * at its point, a trip opens it with the trip's path.
 */
public class EmployeeRatingActivity extends CommonBaseActivity implements EmployeeTrackDetailsRecyclerviewAdapter.ListItemClicked {
    private static final int EMPLOYEE = 100;
    String tag = getClass().getSimpleName();
    String employeeId;
    Calendar day = Calendar.getInstance();
    TextView employeeName, dateView;
    EmployeeTrackDetailsRecyclerviewAdapter adapter;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initWithLayout(savedInstanceState, R.layout.activity_employee_rating_track);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("Employee Tracking");
        employeeName = findViewById(R.id.emp_name);
        dateView = findViewById(R.id.date);
        dateView.setText(getUi_date_format().format(day.getTime()));
        adapter = new EmployeeTrackDetailsRecyclerviewAdapter(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        employeeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEmployee();
            }
        });
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(EmployeeRatingActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        day.set(year, month, dayOfMonth);
                        dateView.setText(getUi_date_format().format(day.getTime()));
                        getTrackDetails();
                    }
                }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Nothing can be shown before an employee is picked.
        selectEmployee();
    }

    private void selectEmployee() {
        Intent intent = new Intent(this, CommonSelectedListWithImage.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser_id());
        params.put("token", getToken());
        intent.putExtra("api", getMain_url() + "/app/api.php?s=emp_list&site_id=" + getSite_id());
        intent.putExtra("params", params);
        intent.putExtra("id_key", "id");
        intent.putExtra("id_name", "name");
        intent.putExtra("image_base_url", getMain_url() + "/hrm/");
        intent.putExtra("image_key", "emp_img");
        intent.putExtra("ismulti", false);
        intent.putExtra("title", "Select Employee");
        startActivityForResult(intent, EMPLOYEE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EMPLOYEE && resultCode == RESULT_OK && data != null) {
            employeeId = data.getStringExtra("id");
            employeeName.setText(data.getStringExtra("name"));
            getTrackDetails();
        }
    }

    private void getTrackDetails() {
        if (employeeId == null)
            return;
        showProgressDialog("");
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser_id());
        params.put("token", getToken());
        params.put("employee_id", employeeId);
        params.put("date", getServer_date_format().format(day.getTime()));
        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, getMain_url() + "/app/api.php?s=emp_tracking_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cancelProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String resCode = jsonObject.getString("res_code");
                            String resMsg = jsonObject.getString("res_msg");
                            ArrayList<JSONObject> rows = new ArrayList<>();
                            if (resCode.equals("1")) {
                                rows = jsonArrayToArrayList(jsonObject.getJSONArray("data"));
                            } else if (resCode.equals("0")) {
                                Toast.makeText(EmployeeRatingActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                            } else if (resCode.equals("3")) {
                                Toast.makeText(EmployeeRatingActivity.this, resMsg, Toast.LENGTH_SHORT).show();
                                sendBroadcast(new Intent("ACTION_SESSION_EXPIRED"));
                                startActivity(new Intent(EmployeeRatingActivity.this, EnterCpin.class));
                            }
                            adapter.updateList(rows);
                            if (rows.isEmpty())
                                showNoRecordsAvailable(findViewById(R.id.no_records_available));
                            else
                                hideNoRecordsAvailable(findViewById(R.id.no_records_available));
                        } catch (JSONException e) {
                            sendJsonErrorToServer(tag, response, e.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTrackDetails();
                    }
                });
            }
        });
        request.setShouldCache(false);
        request.setmParams(params);
        request.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void stillItemClicked(JSONObject item) {
        Intent intent = new Intent(this, MapCheckActivity.class);
        intent.putExtra("type", "single");
        intent.putExtra("lat", item.optString("lat"));
        intent.putExtra("longg", item.optString("long"));
        intent.putExtra("date", item.optString("date"));
        intent.putExtra("from_time", item.optString("from_time"));
        intent.putExtra("to_time", item.optString("to_time"));
        startActivity(intent);
    }

    @Override
    public void tripItemClicked(JSONObject item) {
        // A trip without a path has nothing to draw.
        if (item.optString("encoded_path").isEmpty())
            return;
        Intent intent = new Intent(this, MapCheckActivity.class);
        intent.putExtra("type", "path");
        intent.putExtra("path", decodePath(item.optString("encoded_path")));
        intent.putExtra("date", item.optString("date"));
        intent.putExtra("from_time", item.optString("from_time"));
        intent.putExtra("to_time", item.optString("to_time", "N/A"));
        startActivity(intent);
    }

    /**
     * Turns an encoded polyline (the same encoded_path the row's static map is drawn from) into
     * MapCheckActivity's "lat,lng|lat,lng" form. Each value is a zig-zag coded difference from the
     * previous point, in 1e-5 degrees, written 5 bits per character with 63 added.
     */
    private String decodePath(String encoded) {
        StringBuilder path = new StringBuilder();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2 && index < encoded.length(); k++) {
                int shift = 0, result = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20 && index < encoded.length());
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            if (path.length() > 0)
                path.append("|");
            path.append(lat / 1e5).append(",").append(lng / 1e5);
        }
        return path.toString();
    }
}
