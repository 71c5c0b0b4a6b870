/*
 * Loads the company's users from the server, shows them as a list of checkboxes, and returns the
 * ticked users' ids and names to the calling activity as comma-joined strings. onResume re-reads
 * the server address and user id from preferences and posts the request. A successful response
 * fills users and rebuilds the list, which also resets the two static selection lists. Each
 * checkbox adds or removes its id and name together, and a press on the done view turns the lists
 * into the result extras "uid" and "uname" and finishes.
 */
package com.melrarix.concorderp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import im.r_c.android.commonrecyclerviewadapter.CommonRecyclerViewAdapter;
import im.r_c.android.commonrecyclerviewadapter.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignToForTask extends CommonBaseActivity implements View.OnTouchListener {


    ArrayList<JSONObject> users;
    RecyclerView recyclerView;
    String mainUrl = "";
    String userId;
    RequestQueue requestQueue;
    String className = this.getClass().getSimpleName();
    ProgressBar progressBar;
    SharedPreferences sharedPreferences;
    TextView doneView;
    boolean loading = false;
    String token;
    /**
     * Ids of ticked users, in the order they were ticked. The field is static, so it outlives any
     * one instance. It stays null until the first successful load calls setRecyclerLayout, and
     * onTouch treats null as nothing to return.
     */
    public static ArrayList<String> checkedUserIds;
    /**
     * Checkbox labels (user names) that run parallel to checkedUserIds. An entry is added and
     * removed in the same listener call as its id.
     */
    public static ArrayList<String> checkedUserNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_to_for_task);
        recyclerView = findViewById(R.id.recyclerView);
        doneView = findViewById(R.id.done);
        progressBar = findViewById(R.id.progress);
        // These values are read again in onResume, which always runs after onCreate and before the
        // user list is requested.
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        doneView.setOnTouchListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen. The user list is therefore fetched each time, and
        // on success any ticks made before are discarded.
        sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        getJsonData();
    }

    public void getJsonData() {

        String URL_DATA = mainUrl + "/app/api.php?s=fill_company_users";
        // A new list is made on each call. The adapter built over the previous list keeps showing
        // its rows until a successful response calls setRecyclerLayout.
        users = new ArrayList<>();

        requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_DATA,
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {
                        // The bar is hidden on every outcome: here, in the JSON catch below and in
                        // the error listener.
                        progressBar.setVisibility(View.GONE);
                        System.out.println("response print payment req" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            String res_msg = jsonObject.getString("res_msg");
                            // Code "1" is success. Code "0" only shows the server's message. Code
                            // "3" shows the message, tells every ACTION_SESSION_EXPIRED receiver
                            // that the session has ended, and opens the PIN screen. Any other code
                            // leaves the screen unchanged.
                            if (res_code.equals("1")) {
                                JSONArray jArray = jsonObject.getJSONArray("data");
                                jArray.length();
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject item = jArray.getJSONObject(i);
                                    users.add(item);
                                }

                                if (jsonObject.has("filter_record") && !jsonObject.getString("filter_record").equalsIgnoreCase("none")) {
                                    jsonObject.getJSONArray("filter_record").length();
                                }

                                // The adapter is built only after all rows are added, so it sees
                                // the full list.
                                setRecyclerLayout();
                            } else if (res_code.equals("0")) {
                                Toast.makeText(AssignToForTask.this, res_msg, Toast.LENGTH_SHORT).show();
                            } else if (res_code.equals("3")) {
                                Toast.makeText(AssignToForTask.this, res_msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                sendBroadcast(intent);
                                Intent intent2 = new Intent(AssignToForTask.this, EnterCpin.class);
                                startActivity(intent2);
                            }
                        } catch (JSONException e) {
                            // A body that is not the expected JSON is reported together with the
                            // raw response and also shown in a toast.
                            GeneralUtility.sendErrorReportToServer(response, e, AssignToForTask.this.getApplicationContext());
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(AssignToForTask.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        GeneralUtility.showError(error, AssignToForTask.this);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", (userId == null) ? "" : userId);
                token = getSharedPreferences().getString("token", "");
                params.put("token", token);
                return GeneralUtility.filterParams(params);
            }
        };
        // The tag lets onStop cancel this request by class name. The timeout is 30000 ms, with
        // Volley's default retry count and backoff multiplier.
        stringRequest.setTag(className);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES
                , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag stops Volley from delivering a late response to views after the screen
        // has stopped.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(className);
        }
    }

    private void setRecyclerLayout() {
        // Both selection lists are recreated here, so every successful load starts with nothing
        // ticked.
        checkedUserIds = new ArrayList<>();
        checkedUserNames = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        CommonRecyclerViewAdapter c = new CommonRecyclerViewAdapter<JSONObject>(this, users, R.layout.layout_for_recyclerview_assign_to) {
            @Override
            public void onPostBindViewHolder(ViewHolder holder, JSONObject jsonObject) {
                try {

                    holder.itemView.setTag("" + holder.getAdapterPosition());
                    holder.setViewText(R.id.username, jsonObject.getString("name"));
                    holder.setViewText(R.id.id, jsonObject.getString("id"));
                    final TextView idView = holder.getView(R.id.id);
                    final CheckBox nameCheckBox = holder.getView(R.id.username);
                    // The listener is removed before setChecked. Otherwise a recycled row's old
                    // listener would add or remove an entry while this row is being bound. The
                    // tick is then restored from checkedUserIds, matched on the id text set just
                    // above.
                    nameCheckBox.setOnCheckedChangeListener(null);
                    nameCheckBox.setChecked(checkedUserIds.contains(idView.getText().toString()));
                    nameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Id and name change in the same call, so the two lists stay the same
                            // length. remove drops only the first equal entry.
                            if (isChecked) {
                                checkedUserIds.add(idView.getText().toString());
                                checkedUserNames.add(nameCheckBox.getText().toString());
                            } else {
                                checkedUserIds.remove(idView.getText().toString());
                                checkedUserNames.remove(nameCheckBox.getText().toString());
                            }
                        }
                    });

                } catch (JSONException e) {
                    GeneralUtility.sendErrorReportToServer("", e, AssignToForTask.this);
                    e.printStackTrace();
                }


            }
        };


        recyclerView.setAdapter(c);

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press-down event acts. The method returns true for every event, so the done
        // view consumes all of its touches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.done:
                    // Null means no load has succeeded yet. The press then does nothing, and the
                    // screen stays open.
                    if (AssignToForTask.checkedUserIds == null)
                        break;
                    else {
                        // With nothing ticked, the caller gets "0" in both extras rather than
                        // empty strings.
                        if (checkedUserIds.size() == 0 || checkedUserNames.size() == 0) {
                            final Intent intent = new Intent();
                            intent.putExtra("uid", "0");
                            intent.putExtra("uname", "0");
                            setResult(RESULT_OK, intent);
                            finish();

                        } else if (checkedUserIds.size() == checkedUserNames.size()) {
                            System.out.println("List " + checkedUserIds + "  " + checkedUserNames);
                            final Intent intent = new Intent();

                            // LinkedHashSet drops repeated entries and keeps tick order. For
                            // example, if ids 12 and 7 are ticked in that order with names A and
                            // B, uid becomes "12,7" and uname "A,B".
                            LinkedHashSet<String> uid = new LinkedHashSet<String>(checkedUserIds);
                            LinkedHashSet<String> uname = new LinkedHashSet<String>(checkedUserNames);
                            GeneralUtility.log(StringUtils.join(uid, ",") + "   " + StringUtils.join(uname, ","));
                            intent.putExtra("uid", StringUtils.join(uid, ","));
                            intent.putExtra("uname", StringUtils.join(uname, ","));
                            setResult(RESULT_OK, intent);
                            finish();

                        }
                    }
                    break;
                default:
                    break;
            }
        }

        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
