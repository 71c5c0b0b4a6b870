/*
 * Dialog-sized screen that creates one employee category under a parent chosen by the caller and
 * returns the new category's name and id. onCreate reads the server base URL, token and user id
 * from shared preferences, builds the add_muster_emp_cat address and takes emp_cat_parent from the
 * params map extra. The submit button posts these values with the typed name through Volley. A
 * res_code of "1" closes the screen with RESULT_OK and the first returned record as extras.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddLeaderDialogActivity extends CommonBaseActivity {
    private static final String TAG = "AddLeaderDialogActivity";
    EditText categoryName;
    TextView submitButton, cancelButton;
    private String token, user_id, main_url, api;
    private String emp_cat_parent;
    private HashMap<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_leader_dialog);
        // Width fills the screen while height follows the layout, so the window is not shrunk to
        // the width of its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Missing preferences fall back to "0", so the address becomes
        // "0/app/api.php?s=add_muster_emp_cat" and the request is still sent with that value.
        main_url = getSharedPreferences().getString("main_url", "0");
        token = getSharedPreferences().getString("token", "0");
        user_id = getSharedPreferences().getString("user_id", "0");
        api = main_url + "/app/api.php?s=add_muster_emp_cat";

        categoryName = (EditText) findViewById(R.id.editText2);
        submitButton = (TextView) findViewById(R.id.submit);
        cancelButton = (TextView) findViewById(R.id.cancel);
        // The caller must pass a HashMap under params; without it, the get on the next line throws
        // NullPointerException.
        params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
        emp_cat_parent = params.get("emp_cat_parent");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCategory();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    private void addCategory() {
        // This local map shadows the params field, which is used only to read emp_cat_parent. The
        // name is sent as typed, with no check for empty text.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("token", token);
        params.put("emp_cat_name", categoryName.getText().toString());
        params.put("emp_cat_parent", emp_cat_parent);
        params.put("status", "T");
        // Every path in the response and error listeners cancels this dialog.
        showProgressDialog("Please wait..Saving data");
        ConcordNetworkRequests concordNetworkRequests = new ConcordNetworkRequests(Request.Method.POST,
                api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    cancelProgressDialog();
                    JSONObject object = new JSONObject(response);
                    // Only res_code "1" returns a result. Any other code leaves the dialog open
                    // and shows a message.
                    if (object.getString("res_code").equalsIgnoreCase("1")) {
                        Intent intent=new Intent();
                        // Only the first record is read; an empty records array throws
                        // JSONException, and the catch below handles it.
                        intent.putExtra("emp_cat_name",object.getJSONArray("records").getJSONObject(0).getString("emp_cat_name"));
                        intent.putExtra("emp_cat_id",object.getJSONArray("records").getJSONObject(0).getString("emp_cat_id"));
                        setResult(RESULT_OK,intent);
                        finish();
                    } else {
                        Toast.makeText(AddLeaderDialogActivity.this, "Could not save data", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    cancelProgressDialog();
                    e.printStackTrace();
                    Toast.makeText(AddLeaderDialogActivity.this, "Could not save data", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                // On a network error the screen stays open without a message, and the error text
                // goes to sendErrorReportToServer.
                sendErrorReportToServer("common", error.toString());
            }
        });
        concordNetworkRequests.setmParams(params);
        // The tag lets requests queued from this screen be cancelled together through Volley's
        // cancelAll.
        concordNetworkRequests.setTag(TAG);
        MyApplicationClass.getInstance().getRequestQueue().add(concordNetworkRequests);

    }
}
