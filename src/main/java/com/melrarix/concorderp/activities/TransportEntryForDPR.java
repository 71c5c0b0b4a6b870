/*
 * Collects a transport charge and a vehicle, party or employee for a DPR entry, adds them to the
 * request parameters passed in by the previous screen, and posts everything to the
 * energy_dpr_entry endpoint. Tapping the name field opens CommonSelectedList for a result, and
 * onActivityResult writes the chosen name back into the field. The next button builds the
 * parameters and calls sendData. On success the user is taken to the dashboard and this screen
 * finishes.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TransportEntryForDPR extends CommonBaseActivity implements View.OnClickListener{
    private static final String requestTag = "TransportEntryForDPR";

    private TextView title, nextBtn;
    private LinearLayout backicon;
    String mainUrl, token, userId;
    private EditText companyname,vehicleRate;
    String selectedId, rateText, companyText;
    /**
     * Parameters for the save request: the caller's map when a params extra is present, otherwise
     * the empty map created in findViews.
     */
    HashMap<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport_entry_for_dpr);
        findViews();
        // Runs after findViews, so an incoming map replaces the empty one made there; the two
        // fields added on next go into whichever map is kept.
        if (getIntent().hasExtra("params")){
            params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
        }
    }

    private void findViews() {
        params = new HashMap<>();
        mainUrl = ((MyApplicationClass)getApplication()).getMain_url();
        token = getSharedPreferences().getString("token", "");
        userId = ((MyApplicationClass)getApplication()).getUser_id();
        backicon=findViewById(R.id.backicon);
        title=findViewById(R.id.title);
        companyname=findViewById(R.id.companyname);
        vehicleRate=findViewById(R.id.vehicleRate);
        nextBtn=findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
        companyname.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.companyname){
            Intent intent = new Intent(this, CommonSelectedList.class);
            // A separate local map for the picker's own request, so the user_id and token put here
            // are not added to the DPR parameters.
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("token", token);
            intent.putExtra("api", mainUrl+"/app/api.php?s=app_fill_machine");
            intent.putExtra("params", params);
            intent.putExtra("id_key", "id");
            intent.putExtra("ismulti", false);
            intent.putExtra("id_name", "name");
            intent.putExtra("title", "Select Vehicle/Party/Employee");
            // Request code 100 is the code onActivityResult checks before it accepts the picked
            // name and id.
            startActivityForResult(intent, 100);
        }
        if (v.getId() == R.id.next_btn) {
            rateText = vehicleRate.getText().toString();
            companyText = companyname.getText().toString();
            // Both values are sent as they appear on screen; vehicle_no carries the displayed name
            // text rather than selectedId.
            params.put("transportcharge", rateText);
            params.put("vehicle_no", companyText);
            System.out.println("Params-->  "+ params);
            sendData();

        }

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a different request code leaves the field unchanged.
        if (resultCode == RESULT_OK) {
            if (data != null && requestCode == 100){
                companyname.setText(data.getStringExtra("name"));
                selectedId = data.getStringExtra("id");
            }
        }
    }

    private void sendData() {
        String apiName = "energy_dpr_entry";
        String url = mainUrl + "/app/api.php?s=" + apiName;
        showProgressDialog("Please wait...Sending data");
        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject mainJSON = new JSONObject(response);
                    // Only res_code 1 counts as saved; any other code shows a failure toast and
                    // keeps the form open for another attempt.
                    if (mainJSON.getString("res_code").equalsIgnoreCase("1")){
                        Toast.makeText(TransportEntryForDPR.this, "Data Saved Successfully", Toast.LENGTH_SHORT).show();
                        Intent intent1 = new Intent(TransportEntryForDPR.this, NewDashboardActivity.class);

                        // The dashboard is started and this screen is finished, so back navigation
                        // does not return to the submitted form.
                        startActivity(intent1);
                        finish();
                    }else {
                        Toast.makeText(TransportEntryForDPR.this, "Data saving failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendJsonErrorToServer(requestTag, response, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The retry action resends the same params map, so a second attempt posts the same
                // values.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendData();
                    }
                });
                sendErrorReportToServer("common", error.toString());
                cancelProgressDialog();
            }
        });
        // The params map is attached before the request is queued and supplies the request's
        // parameters.
        request.setmParams(params);
        request.setTag(requestTag);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }

}
