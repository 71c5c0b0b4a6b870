/*
 * Lets the user pick purchase-order terms and conditions from a list loaded from the server,
 * optionally add one typed term, and return the chosen set to the calling screen as a JSON array
 * string. onCreate wires the views and starts the load; checkVisitorEntry posts the request, and
 * setRecyclerView shows the returned records. Row clicks arrive in onClick(JSONObject) and build
 * selectedTerms, which the Done button returns after appending any typed term. termsLoading and
 * reloadTerms are shared by the request callbacks, onStop and onResume, so a load cut off by
 * onStop is repeated on the next resume.
 */
package com.melrarix.concorderp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterTermsCondition;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsConditionIndentToPOList extends CommonBaseActivity implements RecyclerviewAdapterTermsCondition.OnItemClicked{
    ArrayList<JSONObject> termsList;
    /**
     * Terms the user has ticked, in click order; this list, not termsList, is what the Done button
     * returns.
     */
    ArrayList<JSONObject> selectedTerms;
    RecyclerView recyclerView;
    String mainUrl="";
    RecyclerviewAdapterTermsCondition termsAdapter;
    String userId;
    String token;
    String pendingTerms = null;
    /**
     * True from the moment a load is queued until its success or error callback runs; onStop reads
     * it to decide whether a reload is owed.
     */
    boolean termsLoading = false;
    /**
     * Set by onStop when it cancels an unfinished load, and cleared by onResume when it repeats
     * that load.
     */
    boolean reloadTerms = false;
    /**
     * Tag put on the terms request so onStop can cancel it with a single cancelAll call; it holds
     * the class's simple name.
     */
    String requestTag = this.getClass().getSimpleName();
    LinearLayout searchLayout;
    HashMap<String, String> requestParams;

    TextView titleText;
    TextView notFoundText;
    String transportationLabel = "Transportation";
    SharedPreferences sharedPrefs;
    ConcordEdittext termsTitleInput;
    ConcordEdittext termsTextInput;
    TextView doneButton;
    ProgressBar progressBar;
    /**
     * One object created in onCreate and filled only when Done accepts a typed term, just before
     * the screen finishes.
     */
    JSONObject newTermsItem;
    /**
     * The records array from the latest res_code 1 response; setRecyclerView reads this field and
     * hands it to the adapter.
     */
    JSONArray records;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition_list);
        sharedPrefs = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        recyclerView =findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progress);
        notFoundText = findViewById(R.id.found);
        titleText = findViewById(R.id.title);
        doneButton = findViewById(R.id.done);
        termsTextInput = findViewById(R.id.terms_condition);
        termsTitleInput = findViewById(R.id.terms_title);
        searchLayout = findViewById(R.id.linear_search);
        titleText.setText("Terms & Condition");
        termsList = new ArrayList<>();
        selectedTerms = new ArrayList<>();
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        newTermsItem = new JSONObject();
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A title that is empty or is the literal text null (in any case) skips the typed
                // term entirely and only returns the ticked terms, even if a description was
                // entered.
                if (!(termsTitleInput.getText().toString().equalsIgnoreCase("null")) && !TextUtils.isEmpty(termsTitleInput.getText().toString())){
                    // Once a title is present the description is required; without one a toast is
                    // shown and the screen stays open.
                    if (!(termsTextInput.getText().toString().equalsIgnoreCase("null")) && !TextUtils.isEmpty(termsTextInput.getText().toString())){
                        try {
                            newTermsItem.put("pur_order_tc_text", termsTextInput.getText().toString());
                            newTermsItem.put("pur_order_tc_title", termsTitleInput.getText().toString());
                            // The new id is one past the current selection count, so two ticked
                            // terms give id 3; it comes from the selection size, not from the
                            // server list.
                            newTermsItem.put("pur_order_tc_id", String.valueOf(selectedTerms.size()+1));
                            newTermsItem.put("is_def_selected", "0");
                            newTermsItem.put("voucher", "PO");
                            newTermsItem.put("pur_order_tc_order", "PO");
                            newTermsItem.put("selected", true);
                            selectedTerms.add(newTermsItem);
                            Intent intent = new Intent();
                            // ArrayList.toString joins each JSONObject's JSON text with commas
                            // inside brackets, so the extra is a JSON array string such as [{...},
                            // {...}].
                            intent.putExtra("item_details", selectedTerms.toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        Toast.makeText(TermsConditionIndentToPOList.this, "Please Enter Discription", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("item_details", selectedTerms.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Loaded once here. onResume reloads only when a request was cancelled in onStop before it
        // finished.
        checkVisitorEntry();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reloadTerms) {
            reloadTerms = false;
            checkVisitorEntry();
        }
    }


    /**
     * Posts user_id and token to the get_po_turms endpoint. Depending on res_code, the callbacks
     * fill the list, show the not-found text, or send the user to PIN entry.
     */
    private void checkVisitorEntry() {
        // Set before queuing so that onStop, if it runs before a callback does, knows the load was
        // interrupted.
        termsLoading = true;
        requestParams = new HashMap<>();
        requestParams.put("user_id", userId);
        requestParams.put("token", token);
        String url = mainUrl+"/app/api.php?s=get_po_turms";
        termsList = new ArrayList<>();
        ConcordNetworkRequests stringRequest = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                termsLoading = false;
                progressBar.setVisibility(View.GONE);
                System.out.println("response print"+ response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    // Only codes 1, 0 and 3 are handled; any other code just hides the progress
                    // bar and leaves the list as it was.
                    if (res_code.equals("1")) {
                        notFoundText.setVisibility(View.GONE);
                        // records must be stored before setRecyclerView runs, because that method
                        // reads the field rather than taking a parameter.
                        records= jsonObject.getJSONArray("records");
                        setRecyclerView();
                        System.out.println("response printaaa "+ records);
                    } else if (res_code.equals("0")) {
                        notFoundText.setVisibility(View.VISIBLE);

                    } else if (res_code.equals("3")) {
                        Toast.makeText(TermsConditionIndentToPOList.this, res_msg, Toast.LENGTH_SHORT).show();
                        // Code 3 means the session has expired: receivers of
                        // ACTION_SESSION_EXPIRED are notified first, then PIN entry is opened on
                        // top of this screen.
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(intent);
                        Intent pinIntent = new Intent(TermsConditionIndentToPOList.this, EnterCpin.class);
                        startActivity(pinIntent);
                    }
                } catch (JSONException e) {
                    // A body that is not the expected JSON is reported together with the raw
                    // response, and is also shown in a toast.
                    sendJsonErrorToServer(requestTag, response, e.toString());
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(TermsConditionIndentToPOList.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar's action calls checkVisitorEntry again, which sets termsLoading and
                // builds a new request.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkVisitorEntry();
                    }
                });
                // Cleared so that a later onStop does not schedule a reload for a request that has
                // already failed.
                termsLoading = false;
                sendErrorReportToServer(requestTag, error.toString());
                progressBar.setVisibility(View.GONE);
            }
        });
        stringRequest.setTag(requestTag);
        stringRequest.setmParams(requestParams);
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);

    }

    public void setRecyclerView(){
        // A fresh adapter and layout manager are set on every successful load; selectedTerms is
        // not touched here.
        termsAdapter = new RecyclerviewAdapterTermsCondition(TermsConditionIndentToPOList.this, records);
        termsAdapter.setOnItemClicked(this);
        LinearLayoutManager layoutManager1=new LinearLayoutManager(this, RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager1);
        recyclerView.setAdapter(termsAdapter);

    }



    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag drops any terms request still in flight, so its callbacks are not
        // delivered while the screen is stopped.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(requestTag);
            // Only a load still in progress is owed a reload; after a finished load reloadTerms
            // stays false, and onResume does nothing.
            if (termsLoading) {
                termsLoading = false;
                reloadTerms = true;
            }
        }
    }

    @Override
    public void onClick(JSONObject data) {
        try {
            // The row's selected flag decides the action: true appends the row (a second true for
            // the same row appends it again), false removes it, and a missing flag is ignored.
            if (data.has("selected") && data.getBoolean("selected"))
            {
                selectedTerms.add(data);
                System.out.println("Add Data---> "+selectedTerms);
            }
            else if(data.has("selected") && !data.getBoolean("selected")){
                // ArrayList.remove compares with equals, which org.json.JSONObject does not
                // override, so only the same instance that was added gets removed.
                selectedTerms.remove(data);
                System.out.println("Replace Data---> "+selectedTerms);
            }

        } catch (JSONException e) {
            sendJsonErrorToServer(requestTag, data.toString(), e.toString());
            e.printStackTrace();
        }
    }


}
