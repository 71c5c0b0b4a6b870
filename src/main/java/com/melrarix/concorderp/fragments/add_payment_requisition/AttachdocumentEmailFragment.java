/*
 * Fetches an employee list from the server's spt_get_sms_emp_list endpoint, flagged with
 * isalertonpayreq=1, and shows it in a vertical RecyclerView through a RecyclerviewAdapterEmailSms
 * built with the value 3. onContentReady reads the URL, user id and token from shared preferences,
 * wires the list, then calls getemail. The POST response is branched on res_code: "1" hands the
 * data array to the adapter through setListView, "0" shows the server message, and "3" treats the
 * session as expired. Network failures show the Volley error as a toast.
 */
package com.melrarix.concorderp.fragments.add_payment_requisition;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import com.melrarix.concorderp.activities.CommonBaseActivity;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterEmailSms;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachdocumentEmailFragment extends BaseCommonFragment {

    public RecyclerView recyclerView;
    private RecyclerviewAdapterEmailSms recyclerviewAdapterSms;
    String mainUrl, userId, token;
    public static ArrayList<String> smsmobno;
    public static  ArrayList<String> smslist;
    public static  ArrayList<String> employee_names;
    Context context;
    /**
     * The tag is the simple name of CommonBaseActivity, not of this fragment.
     */
    final String tag = CommonBaseActivity.class.getSimpleName();

    @Override
    protected int getLayoutId() {
return R.layout.attachdocumentsmsfragmentpr;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Missing preferences default to empty strings; with no main_url the request URL starts at
        // "/app/api.php".
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        // The adapter gets the value 3 here; AttachdocumentSmsFragment builds the same adapter
        // with 2.
        recyclerviewAdapterSms =new RecyclerviewAdapterEmailSms(3);
        LinearLayoutManager linearLayoutManagerAdapter = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManagerAdapter);
        recyclerView.setAdapter(recyclerviewAdapterSms);
        // The fetch runs each time the view content is built, so recreating the view requests the
        // list again.
        getemail();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void getemail() {
        // The dialog opened here is closed on every listener path: success, each res_code, parse
        // failure and network error.
        showProgressDialog();
        String url = mainUrl + "/app/api.php?s=spt_get_sms_emp_list";

        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cancelProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String res_code = jsonObject.getString("res_code");
                            // Both keys are read before res_code is checked, so a response without
                            // res_msg lands in the catch even when res_code is "1".
                            String res_msg = jsonObject.getString("res_msg");
                            // A res_code other than "1", "0" or "3" closes the dialog and shows
                            // nothing.
                            if (res_code.equalsIgnoreCase("1")) {
                                JSONArray data = jsonObject.getJSONArray ("data");
                                setListView(data);


                            } else if (res_code.equals("0") && getActivity() != null) {
                                Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                          }
                            else if (res_code.equals("3") && getActivity() != null) {
                                Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                                // For code "3" a session-expired broadcast goes out and the
                                // EnterCpin screen is started.
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                getActivity().sendBroadcast(intent);
                                Intent intent1 = new Intent(getActivity(), EnterCpin.class);
                                startActivity(intent1);
                            }

                        } catch (JSONException e) {
                            cancelProgressDialog();
                            // The parse error is reported only while the host activity exists and
                            // is not finishing.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                sendJsonErrorToServer(e);
                            }
                            e.printStackTrace();
                        }
                    } }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // A null user_id is sent as an empty string, and the whole map passes through
                // GeneralUtility.filterParams before sending.
                params.put("user_id", userId == null ? "" : userId);
                params.put("token", token);
                params.put("isalertonpayreq", "1");
                return GeneralUtility.filterParams(params);
            }
        };

        // A 30 second timeout with one retry, so the request can go out up to twice before
        // onErrorResponse runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    public  void onAttach(Context context) {
        super.onAttach(context);
        // Kept in its own field, apart from the base class's mContext that the layout manager
        // uses.
        this.context = context;
    }

    private void setListView(JSONArray data) {
        // The list is updated only when both the RecyclerView and the adapter exist; the array
        // reaches the adapter as received.
        if(recyclerView!=null) {
            if (recyclerviewAdapterSms != null) {
                recyclerviewAdapterSms.updateJsonArray(data);
            }
        }
    }
}
