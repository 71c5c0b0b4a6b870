/*
 * Lists companies and loads the sites of each company the user checks into a three-column grid.
 * onCreate reads session values from shared preferences and calls getCompanyList, which posts to
 * app_fill_company and fills companyAdapter. When the adapter reports a check through checked, the
 * company JSON is flagged. The first time only, getSites fetches app_fill_site and caches both the
 * site array and a new site adapter on that company object. Both requests share the class tag and
 * the same res_code handling.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.MultiCompanySiteSelectRecyclerviewAdapter;
import com.melrarix.concorderp.adapters.SiteRoundRadiobuttonRecyclerviewAdapter;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiCompanySiteSelectionList extends CommonBaseActivity implements
        MultiCompanySiteSelectRecyclerviewAdapter.CheckedEventListener, SiteRoundRadiobuttonRecyclerviewAdapter.MonthSelectedListener {
    /**
     * Set on both requests so they can be cancelled as a group through the shared queue.
     */
    private static final String tag = "MultiCompanySiteSelectionList";
    public String main_url, user_id, token, site_id,acc_name,acc_id,client_id;
    RecyclerView recyclerView;
    MultiCompanySiteSelectRecyclerviewAdapter companyAdapter;
    public String total = "",pur_order_no="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing main_url, token, user_id and lastsiteid values default to "0", and client_id
        // defaults to an empty string.
        main_url = getSharedPreferences().getString("main_url", "0");
        token = getSharedPreferences().getString("token", "0");
        user_id = getSharedPreferences().getString("user_id", "0");
        site_id = getSharedPreferences().getString("lastsiteid", "0");
        client_id=getSharedPreferences().getString("client_id","");
        setContentView(R.layout.activity_multi_company_site_selection_list);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        companyAdapter = new MultiCompanySiteSelectRecyclerviewAdapter(this);
        recyclerView.setAdapter(companyAdapter);
        // The company list starts loading as soon as the screen is created.
        getCompanyList();
    }

    /**
     * Fetches the companies the user may choose from and hands the data array to companyAdapter.
     */
    private void getCompanyList() {
        showProgressDialog("");
        final String URL = main_url + "/app/api.php?s=app_fill_company";
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id == null ? "" : user_id);
        params.put("site_id", site_id == null ? "" : site_id);
        // The token is read again before each request, so a newer one replaces the onCreate value.
        // Here a missing token becomes "" rather than "0".
        token = getSharedPreferences().getString("token", "");
        params.put("token", token);

        ConcordNetworkRequests concordNetworkRequests = new ConcordNetworkRequests(Request.Method.POST, URL, (response) -> {
            // The dialog closes before parsing, so it is dismissed on every response.
            cancelProgressDialog();
            try {
                JSONObject object = new JSONObject(response);
                final String res_code = object.getString("res_code");
                final String res_msg = object.getString("res_msg");
                // "1" fills the list, "0" shows the server message, and "3" ends the session. Any
                // other code only closes the dialog.
                switch (res_code) {
                    case "1":
                        JSONArray data = object.getJSONArray("data");
                        companyAdapter.updateList(data);
                        break;
                    case "0":
                        Toast.makeText(MultiCompanySiteSelectionList.this, res_msg, Toast.LENGTH_SHORT).show();
                        break;
                    case "3":
                        Toast.makeText(MultiCompanySiteSelectionList.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        // ACTION_SESSION_EXPIRED makes registered screens, such as
                        // MonthlyMusterAttendanceReport, finish before EnterCpin opens.
                        sendBroadcast(intent);
                        Intent i = new Intent(this, EnterCpin.class);
                        startActivity(i);
                        break;
                }


            } catch (JSONException e) {
                e.printStackTrace();
                // A response that can't be parsed shows a fixed message instead of the raw text.
                Toast.makeText(MultiCompanySiteSelectionList.this, "Could not load company list", Toast.LENGTH_SHORT).show();
            }

        }, (error) -> {
            // A network error only closes the dialog; nothing is shown to the user.
            cancelProgressDialog();
        });
        // Caching is off, so each load goes to the server.
        concordNetworkRequests.setShouldCache(false);
        concordNetworkRequests.setmParams(params);
        concordNetworkRequests.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(concordNetworkRequests);
    }

    @Override
    public void checked(JSONObject jsonObject, int selected, boolean checked, RecyclerView recyclerViewRoundRadio) {
        try {
            jsonObject.put("selected", checked);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (checked) {
            if (!jsonObject.has("sites")) {
                try {
                    getSites(jsonObject.getString("id"), jsonObject, recyclerViewRoundRadio);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onMonthSelected(JSONObject object) {

    }

    /**
     * Loads one company's sites into the nested RecyclerView of that company's row and caches them
     * on the company JSON. A "0" or "3" answer leaves "sites" unset, so a later check asks again.
     */
    private void getSites(final String company_id, final JSONObject company, final RecyclerView recyclerViewRoundRadio) {
        showProgressDialog("");
        final String URL = main_url + "/app/api.php?s=app_fill_site";
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id == null ? "" : user_id);
        params.put("site_id", site_id == null ? "" : site_id);
        params.put("company_id", company_id);
        token = getSharedPreferences().getString("token", "");
        params.put("token", token);

        ConcordNetworkRequests concordNetworkRequests = new ConcordNetworkRequests(Request.Method.POST, URL, (response) -> {
            cancelProgressDialog();
            try {
                JSONObject object = new JSONObject(response);
                final String res_code = object.getString("res_code");
                final String res_msg = object.getString("res_msg");
                switch (res_code) {
                    case "1":
                        // Storing "sites" is what marks the company as loaded for checked.
                        company.put("sites", object.getJSONArray("data"));
                        SiteRoundRadiobuttonRecyclerviewAdapter adapter1 = new SiteRoundRadiobuttonRecyclerviewAdapter(this);
                        // The sites are laid out three per row.
                        recyclerViewRoundRadio.setLayoutManager(new GridLayoutManager(this, 3));
                        recyclerViewRoundRadio.setAdapter(adapter1);
                        adapter1.updateList(object.getJSONArray("data"));
                        // Keeps the site adapter on the company object, so code holding that JSON
                        // can reach the sites chosen in it.
                        company.put("adapter", adapter1);
                        break;
                    case "0":
                        Toast.makeText(MultiCompanySiteSelectionList.this, res_msg, Toast.LENGTH_SHORT).show();
                        break;
                    case "3":
                        Toast.makeText(MultiCompanySiteSelectionList.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent i = new Intent(this, EnterCpin.class);
                        startActivity(i);
                        break;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, (error) -> {
            cancelProgressDialog();
        });
        concordNetworkRequests.setShouldCache(false);
        concordNetworkRequests.setmParams(params);
        concordNetworkRequests.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(concordNetworkRequests);
    }
}
