/*
 * Fetches an employee list from the server's spt_get_sms_emp_list action and shows it in a
 * vertical RecyclerView. When the content is ready, the base URL, user id and token are read from
 * shared preferences, and one POST goes onto the application-wide Volley queue. A success code
 * passes the reply's data array to the adapter. Code 0 shows the server message. Code 3 also
 * broadcasts a session-expired action and opens the PIN entry screen.
 */
package com.melrarix.concorderp.fragments.add_material_request;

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
import com.melrarix.concorderp.adapters.RecyclerviewAdapterEmailSmsMr;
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

    public static ArrayList<String> smslist;
    public static ArrayList<String> smsmobno;
    public static ArrayList<String> employee_names;
    public RecyclerView recyclerView;
    final String tag = CommonBaseActivity.class.getSimpleName();
    Context context;
    private RecyclerviewAdapterEmailSmsMr recyclerviewAdapterSms;
    String baseUrl;
    String token;
    String userId;

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        recyclerView = rootView.findViewById(R.id.recyclerView);

        // Read once here; the request URL and parameters use these copies, with an empty string
        // for any missing key.
        baseUrl= getSharedPreferences().getString("main_url", "");
        userId= getSharedPreferences().getString("user_id", "");
        token= getSharedPreferences().getString("token", "");

        // Built with argument 3; the SMS fragment has the same code apart from passing 2 here.
        recyclerviewAdapterSms=new RecyclerviewAdapterEmailSmsMr(3);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerviewAdapterSms);

       // The request starts only after the adapter is attached, so a reply always has an adapter
       // to fill.
       getemail();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



    }

    private void getemail() {

        showProgressDialog();
        String url = baseUrl +"/app/api.php?s=spt_get_sms_emp_list";

        RequestQueue queue = MyApplicationClass.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                // The dialog is closed before parsing, so it goes away whatever the reply
                // contains.
                cancelProgressDialog();
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");

                    // Only codes 1, 0 and 3 are handled; any other code leaves the list and screen
                    // as they were, and the getActivity checks skip the toasts once the fragment
                    // is detached.
                    if (res_code.equalsIgnoreCase("1"))
                    {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        setListView(dataArray);
                    }
                    else if (res_code.equals("0") && getActivity() != null){
                        Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                    }

                    else if (res_code.equals("3") && getActivity() != null){

                        Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();

                        // The broadcast lets receivers of ACTION_SESSION_EXPIRED react before the
                        // PIN screen opens.
                        Intent sessionExpiredReceiver = new Intent("ACTION_SESSION_EXPIRED");
                        getActivity().sendBroadcast(sessionExpiredReceiver);

                        Intent intent=new Intent(getActivity(), EnterCpin.class);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    // Reached when the reply is not JSON or lacks res_code, res_msg or data; the
                    // error is reported only while the activity is alive and not finishing.
                    cancelProgressDialog();
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        sendJsonErrorToServer(e);
                    }
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers network errors and timeouts; the Volley error text is shown only
                        // while attached.
                        cancelProgressDialog();
                        if(getActivity()!= null) {
                            Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // A null user id is sent as an empty string; the token is sent as read from
                // preferences.
                params.put("user_id", userId == null ? "" : userId);
                params.put("token", token);
                params.put("isalertonpayreq", "1");


                return GeneralUtility.filterParams(params);
            }
        };
        // Each attempt times out after 30 seconds, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void setListView(JSONArray dataArray) {
        // Skips the update if the reply arrives while either view field is unset.
        if (recyclerView != null && recyclerviewAdapterSms != null) {
            recyclerviewAdapterSms.updateJsonArray(dataArray);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.attachdocumentsmsfragmentpr;
    }



}
