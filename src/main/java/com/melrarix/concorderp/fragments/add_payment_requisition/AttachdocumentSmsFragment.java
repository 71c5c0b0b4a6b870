/*
 * Loads the same employee list as the email variant, from spt_get_sms_emp_list with
 * isalertonpayreq=1, but builds its RecyclerviewAdapterEmailSms with the value 2. Preferences
 * supply the base URL, user id and token; onContentReady sets up a vertical list and starts the
 * request. The res_code in the reply decides the outcome: "1" fills the adapter, "0" shows the
 * server message, and "3" broadcasts session expiry and opens EnterCpin. Volley errors and
 * malformed JSON close the progress dialog.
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

public class AttachdocumentSmsFragment   extends BaseCommonFragment {
    public RecyclerView recyclerView;
    private RecyclerviewAdapterEmailSms recyclerviewAdapterSms;
    String mainUrl, userId, token;
    public static ArrayList<String> smsmobno;
    public static  ArrayList<String> smslist;
    public static  ArrayList<String> employee_names;
    Context context;
    /**
     * Named after CommonBaseActivity, not this fragment.
     */
    final String tag = CommonBaseActivity.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.attachdocumentsmsfragmentpr;
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Each key falls back to an empty string; an empty main_url leaves a URL beginning with
        // "/app/api.php".
        mainUrl = getSharedPreferences().getString("main_url", "");
        userId = getSharedPreferences().getString("user_id", "");
        token = getSharedPreferences().getString("token", "");
        // The value 2 is the only setup difference from AttachdocumentEmailFragment, which passes
        // 3.
        recyclerviewAdapterSms =new RecyclerviewAdapterEmailSms(2);
        LinearLayoutManager linearLayoutManagerAdapter = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManagerAdapter);
        recyclerView.setAdapter(recyclerviewAdapterSms);
        // Runs on every build of the view content, so the list is fetched anew whenever the view
        // is recreated.
        getemail();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void getemail() {
        // Every exit of both listeners cancels this dialog, including unknown codes and parse
        // errors.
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
                            // res_msg is required even on success: its getString throws before
                            // res_code is tested, sending a reply that lacks it to the catch
                            // block.
                            String res_msg = jsonObject.getString("res_msg");
                            // Any code outside "1", "0" and "3" falls through silently after the
                            // dialog closes.
                            if (res_code.equalsIgnoreCase("1")) {
                                JSONArray data = jsonObject.getJSONArray ("data");
                                setListView(data);


                            } else if (res_code.equals("0") && getActivity() != null) {
                                Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                          }
                            else if (res_code.equals("3") && getActivity() != null) {
                                Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                // The broadcast is sent before the PIN screen starts, so
                                // session-expired receivers run alongside the new activity.
                                getActivity().sendBroadcast(intent);

                                Intent intent1 = new Intent(getActivity(), EnterCpin.class);
                                startActivity(intent1);
                            }

                        } catch (JSONException e) {
                            cancelProgressDialog();
                            // Reporting is skipped once the host activity is gone or finishing;
                            // the stack trace still prints.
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
                // user_id goes out as "" when null; the map is passed to
                // GeneralUtility.filterParams before Volley sends it.
                params.put("user_id", userId == null ? "" : userId);
                params.put("token", token);
                params.put("isalertonpayreq", "1");
                return GeneralUtility.filterParams(params);
            }
        };

        // Timeout of 30000 ms and a single retry: at most two attempts before the error listener
        // shows a toast.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    public  void onAttach(Context context) {
        super.onAttach(context);
        // Stored separately from mContext, which the layout manager gets.
        this.context = context;
    }

    private void setListView(JSONArray data) {
         // Both the view and the adapter must exist for the new array to reach the list; otherwise
         // the data is dropped.
         if(recyclerView!=null) {
             if (recyclerviewAdapterSms != null) {
                 recyclerviewAdapterSms.updateJsonArray(data);
             }
         }
    }
}
