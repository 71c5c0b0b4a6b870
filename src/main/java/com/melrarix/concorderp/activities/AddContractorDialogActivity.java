/*
 * Dialog-styled screen where the user types a contractor category name and saves it as a new
 * muster employee category. On success it hands the new category's name and id back to the calling
 * activity with RESULT_OK and closes. The user id, token and base URL come from preferences and
 * default to "0" when they are absent.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class AddContractorDialogActivity extends CommonBaseActivity {
    private static final String requestTag = "AddContractorDialogActivity";
    private String api;
    EditText contractorInput;
    private String user_id;
    private String main_url;
    private String token;
    TextView cancelButton, submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contractor_dialog);

        // Stretches the dialog window to full width while its height follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        main_url = getSharedPreferences().getString("main_url", "0");
        token = getSharedPreferences().getString("token", "0");
        user_id = getSharedPreferences().getString("user_id", "0");
        // The endpoint is fixed and selected by the s=add_muster_emp_cat query parameter on
        // mainUrl.
        api = main_url + "/app/api.php?s=add_muster_emp_cat";
        contractorInput = findViewById(R.id.editText2);
        submitButton = findViewById(R.id.submit);
        cancelButton = findViewById(R.id.cancel);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCategory();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Sends user_id, token, the typed name exactly as entered (even when empty) and a status of
     * "N".
     */
    private void addCategory() {
        HashMap<String, String> p = new HashMap<>();
        p.put("user_id", user_id);
        p.put("token", token);
        p.put("emp_cat_name", contractorInput.getText().toString());
        p.put("status", "N");
        showProgressDialog("Please wait..Saving data");
        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    cancelProgressDialog();
                    JSONObject o = new JSONObject(response);
                    // Only res_code "1" closes the dialog. Any other code leaves it open with no
                    // message.
                    if (o.getString("res_code").equalsIgnoreCase("1")) {
                        Intent resultIntent = new Intent();
                        // The caller receives the first entry of "records" as the emp_cat_name and
                        // emp_cat_id extras.
                        resultIntent.putExtra("emp_cat_name", o.getJSONArray("records").getJSONObject(0).getString("emp_cat_name"));
                        resultIntent.putExtra("emp_cat_id", o.getJSONArray("records").getJSONObject(0).getString("emp_cat_id"));
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                } catch (JSONException e) {
                    cancelProgressDialog();
                    e.printStackTrace();
                    Toast.makeText(AddContractorDialogActivity.this, "Could not read the server reply. Please check whether the category was saved before submitting again.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                // The failure is reported under "common", and the dialog stays open so that the
                // user can submit again.
                sendErrorReportToServer("common", error.toString());
            }
        });
        // Parameters are handed to ConcordNetworkRequests through setmParams rather than through
        // an overridden getParams.
        request.setmParams(p);
        request.setTag(requestTag);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }
}
