package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterList;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Option picker of a filter: lists main_url + "/" + api as {id, name} rows, single or multi choice
 * ("ismulti"), starting from the ids in "defarr" and names in "defarrstr". RecyclerViewAdapterList
 * keeps the choice in the two static lists; Done returns them comma joined as "defaultstr" (ids) and
 * "defaultstr2" (names), with "pos" and "title" as given.
 */
public class SitenameActivity extends CommonBaseActivity {
    private static final String TAG = "SitenameActivity";

    public static ArrayList<String> stringArrayList = new ArrayList<>();
    public static ArrayList<String> defaultstringarrayextra = new ArrayList<>();

    RecyclerView list;
    boolean multiSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initWithLayout(savedInstanceState, R.layout.activity_sitename);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(getIntent().getStringExtra("title"));
        multiSelect = getIntent().getBooleanExtra("ismulti", false);
        stringArrayList = copyOf(getIntent().getStringArrayListExtra("defarr"));
        defaultstringarrayextra = copyOf(getIntent().getStringArrayListExtra("defarrstr"));

        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("defaultstr", TextUtils.join(",", stringArrayList));
                result.putExtra("defaultstr2", TextUtils.join(",", defaultstringarrayextra));
                result.putExtra("pos", getIntent().getIntExtra("pos", 0));
                result.putExtra("title", getIntent().getStringExtra("title"));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        getOptions();
    }

    private static ArrayList<String> copyOf(ArrayList<String> values) {
        return values == null ? new ArrayList<String>() : new ArrayList<>(values);
    }

    private void getOptions() {
        showProgressDialog("");
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser_id());
        params.put("token", getToken());
        String url = getSharedPreferences().getString("main_url", "") + "/" + getIntent().getStringExtra("api");
        ConcordNetworkRequests request = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resCode = jsonObject.getString("res_code");
                    if (resCode.equals("1")) {
                        showOptions(jsonObject.getJSONArray("data"));
                    } else if (resCode.equals("3")) {
                        sendBroadcast(new Intent("ACTION_SESSION_EXPIRED"));
                        startActivity(new Intent(SitenameActivity.this, EnterCpin.class));
                    } else {
                        Toast.makeText(SitenameActivity.this, jsonObject.getString("res_msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    sendJsonErrorToServer(TAG, response, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                GeneralUtility.showError(error, SitenameActivity.this);
            }
        });
        request.setmParams(params);
        request.setTag(TAG);
        MyApplicationClass.getInstance().getRequestQueue().add(request);
    }

    /**
     * A single-choice list starts with the row of "def_single_value", else of the first given id.
     */
    private void showOptions(JSONArray data) throws JSONException {
        String checkedId = getIntent().hasExtra("def_single_value") ? getIntent().getStringExtra("def_single_value")
                : stringArrayList.isEmpty() ? "" : stringArrayList.get(0);
        ArrayList<JSONObject> items = new ArrayList<>();
        int checkedPosition = -1;
        for (int i = 0; i < data.length(); i++) {
            items.add(data.getJSONObject(i));
            if (data.getJSONObject(i).getString("id").equals(checkedId)) {
                checkedPosition = i;
            }
        }
        list.setAdapter(new RecyclerViewAdapterList(this, items, multiSelect, checkedPosition));
    }
}
