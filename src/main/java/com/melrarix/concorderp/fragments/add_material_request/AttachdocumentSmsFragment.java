/*
 * Loads the same employee list as the email fragment, from spt_get_sms_emp_list, into a vertical
 * RecyclerView whose adapter is built with argument 2. Preferences supply the base URL, user id
 * and token when the content is ready, and a single POST is queued on the shared Volley queue. On
 * code 1 the data array fills the adapter. Code 0 shows the server message. Code 3 shows it,
 * broadcasts ACTION_SESSION_EXPIRED and starts the PIN entry screen. Parse errors are sent to the
 * server, and network errors are shown as a toast.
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

public class AttachdocumentSmsFragment extends BaseCommonFragment {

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

        // Each key falls back to an empty string when absent; getemail and getParams read these
        // fields rather than the preferences.
        baseUrl= getSharedPreferences().getString("main_url", "");
        userId= getSharedPreferences().getString("user_id", "");
        token= getSharedPreferences().getString("token", "");

        // The only line that differs from the email fragment is this constructor argument, 2
        // instead of 3.
        recyclerviewAdapterSms=new RecyclerviewAdapterEmailSmsMr(2);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerviewAdapterSms);

        // Called after the adapter is set so that a quick reply can be shown at once.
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
                // Closing the dialog first means it disappears for every reply, including unknown
                // codes.
                cancelProgressDialog();
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");

                    // Code 1 fills the list, 0 shows the message, and 3 handles an expired
                    // session; other codes change nothing on screen.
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
                        // Broadcast before the PIN screen starts, so receivers of
                        // ACTION_SESSION_EXPIRED react first.
                        Intent sessionExpiredReceiver = new Intent("ACTION_SESSION_EXPIRED");
                        getActivity().sendBroadcast(sessionExpiredReceiver);

                        Intent intent=new Intent(getActivity(), EnterCpin.class);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    // A malformed reply or a missing res_code, res_msg or data key ends here;
                    // reporting runs only while the activity exists and is not finishing.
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
                        // Timeouts and connection failures show Volley's error text if the
                        // fragment is still attached.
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
                // A null user id becomes an empty string; the token goes as read.
                params.put("user_id", userId == null ? "" : userId);
                params.put("token", token);
                params.put("isalertonpayreq", "1");


                return GeneralUtility.filterParams(params);
            }
        };
        // Allows 30 seconds per attempt, with Volley's default retries and backoff.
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
        // Avoids touching the adapter when the reply arrives while either field is unset.
        if (recyclerView != null && recyclerviewAdapterSms != null) {
            recyclerviewAdapterSms.updateJsonArray(dataArray);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.attachdocumentsmsfragmentpr;
    }
}
