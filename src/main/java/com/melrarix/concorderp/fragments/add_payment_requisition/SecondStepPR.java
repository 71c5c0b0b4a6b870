/*
 * Shows the accounts available for a payment requisition as a searchable list and remembers the
 * one the user taps. onContentReady reads the session values from the fragment arguments, styles
 * the search box and starts getJsonData. getJsonData posts user_id and token to the accounts
 * endpoint and, on a "1" reply, copies each row of data into arrayList before setListView binds it
 * to a new adapter. Typing in the search box filters that same list by account name. The adapter's
 * click callback stores the chosen row, which the host reads through getAccountDetails.
 */
package com.melrarix.concorderp.fragments.add_payment_requisition;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.adapters.SelectPartynameListviewAdapter;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondStepPR extends BaseCommonFragment implements SearchView.OnQueryTextListener, SelectPartynameListviewAdapter.OnClicked {
    private boolean advance_against_po;
    private JSONArray jsonArray2;
    /**
     * Holds every row from the last accounts reply; the search filter always starts from this full
     * list, so clearing the query brings every row back.
     */
    private ArrayList<JSONObject> arrayList;
    private SelectPartynameListviewAdapter selectPartyName;
    private ListView listView;
    private String token, main_url, user_id, site_name, client_id, company_id, site_id;
    Context context;
    /**
     * Last row passed to onClicked; it stays null until the user taps an entry.
     */
    JSONObject selectedAccountDetails;
    ProgressBar progressBar;
    private TextView done;
    private Boolean isStarted = false;
    private Boolean isVisible = false;
    private SearchView searchbox;

    private boolean viewcreated;
    private SharedPreferences sharedPreferences;

    @Override
    protected int getLayoutId() {
        return R.layout.second_step_addpaymentrequisition;

    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        // The bundle is read without a null check, so the host must pass arguments, including
        // main_url and token for the later request.
        Bundle bundle = getArguments();
        advance_against_po = bundle.getBoolean("advance_against_po");
        site_name = bundle.getString("site_name");
        user_id = bundle.getString("user_id");
        token = bundle.getString("token");
        main_url = bundle.getString("main_url");
        client_id = bundle.getString("client_id");
        site_id = bundle.getString("site_id");
        company_id = bundle.getString("company_id");
        viewcreated = true;
        progressBar = rootView.findViewById(R.id.progressbar);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // Multiple-choice mode lets the list mark rows as checked, but the selection this class
        // keeps is only the last row reported through onClicked.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        done = rootView.findViewById(R.id.done);
        searchbox = (SearchView) rootView.findViewById(R.id.searchbox);


        searchbox = (SearchView) rootView.findViewById(R.id.searchbox);


        // search_src_text is the text field inside the AppCompat SearchView, so its colours and
        // hint can be set directly.
        EditText searchedit = (EditText) searchbox.findViewById(R.id.search_src_text);
        searchedit.setTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchedit.setHintTextColor(getResources().getColor(R.color.radiobuttonUnChecked));
        searchedit.setHint("Enter text here");


        // Lifts the SearchView's width cap so the box can take all the width its layout gives it.
        searchbox.setMaxWidth(Integer.MAX_VALUE);
        searchbox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A press expands the box so the user can type straight away, and returning true
                // consumes every touch on it.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    searchbox.onActionViewExpanded();

                }

                return true;
            }
        });


        searchbox.setQueryHint("Enter text here");
        searchbox.setOnQueryTextListener(this);

        // Started only after listView and progressBar are bound, since the response handler uses
        // both.
        getJsonData();


    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;


    }

    private void getJsonData() {

        progressBar.setVisibility(View.VISIBLE);

        // arrayList is replaced before the request is queued, so a filter typed while the reply is
        // pending matches nothing.
        arrayList = new ArrayList<>();

        String accountsUrl = main_url + "/app/api.php?s=spt_get_acc_by_site";
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, accountsUrl,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Hidden first, so the spinner also goes away when parsing fails below.
                    progressBar.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");

                    // Only code 1 fills the list; code 0 just shows res_msg, and any other code
                    // does nothing beyond hiding the spinner.
                    if (res_code.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data_jsonObject = jsonArray.getJSONObject(i);

                            arrayList.add(data_jsonObject);

                        }
                        setListView();
                    } else if (res_code.equals("0")) {
                        Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        // Session expired: notify listeners and ask for the PIN again
                        Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
                        Intent logout = new Intent("ACTION_SESSION_EXPIRED");
                        context.sendBroadcast(logout);
                        Intent intent = new Intent(context, EnterCpin.class);
                        context.startActivity(intent);

                    }
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();

                // A missing user_id is sent as an empty string, while token is passed as it is.
                hashMap.put("user_id", ((user_id == null) ? "" : user_id));
                hashMap.put("token", token);
                return GeneralUtility.filterParams(hashMap);
            }
        };
        // 30 s timeout with one retry; with the default backoff multiplier of 1, the retry waits
        // up to 60 s (30000 + 30000 × 1).
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    private void setListView() {

        // A new adapter is made for each reply, so any filter applied to the old one is dropped.
        selectPartyName = new SelectPartynameListviewAdapter(context, arrayList, this);
        listView.setAdapter(selectPartyName);

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView, since filtering already
        // happens on each keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Case-insensitive substring match on account_name: the query "ra" keeps "Central Store"
        // and drops "Main Office", and an empty query keeps every row. Rows without account_name
        // throw and are skipped.
        final ArrayList<JSONObject> filteredModelList = new ArrayList<>();
        if (arrayList != null) {
            for (JSONObject model : arrayList) {
                try {
                    final String text = model.getString("account_name").toLowerCase();
                    if (text.contains(newText.toLowerCase())) {
                        filteredModelList.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Before the first reply the adapter is null, so the filtered list is not applied.
            if (selectPartyName != null)
                selectPartyName.updateList(filteredModelList);
        }
        // true tells the SearchView the change was handled here.
        return true;
    }


    @Override
    public void onClicked(JSONObject jsonObjectSelected) {
        // Called by the adapter; a later tap replaces the earlier choice.
        selectedAccountDetails = jsonObjectSelected;
    }

    /**
     * Returns null until a row has been tapped, so callers must check before reading fields.
     */
    public JSONObject getAccountDetails() {
        return selectedAccountDetails;
    }
}
