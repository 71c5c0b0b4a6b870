/*
 * HR dashboard tab that posts one request on every onResume and shows two horizontal lists built
 * from the reply: approval counters and overall staff counters. onAttach stores the context, and
 * onResume loads the preferences that getParams later reads the token from. setData then reads the
 * server address and user id from QueryDatabase and sends the request. A successful reply fills
 * approvalList and staffList and builds a fresh adapter for each. Every item shows a label and
 * count tinted by its color string, and only approval items whose label mentions leave react to
 * taps.
 */
package com.melrarix.concorderp.fragments.dashboard_fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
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
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.LeaveDetailsActivity;
import com.melrarix.concorderp.fragments.BaseFragment;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;
import com.melrarix.concorderp.utility_classes.QueryDatabase;

import im.r_c.android.commonrecyclerviewadapter.CommonRecyclerViewAdapter;
import im.r_c.android.commonrecyclerviewadapter.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HRFragment extends BaseFragment {
    ScrollView dropPanel;
    String userId;
    String mainUrl;
    ArrayList<JSONObject> approvalList;
    ArrayList<JSONObject> staffList;
    /**
     * Assigned in onResume before setData runs, so getParams can read the token from it when the
     * request is sent.
     */
    SharedPreferences preferences;
    RecyclerView approvalRecycler;
    RecyclerView staffRecycler;
    Context context;
    /**
     * Re-read from preferences each time the request body is built.
     */
    String token;





    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Only looks up the panel and the two recyclers; layout managers and adapters are set
        // later, once data arrives.
        View view= inflater.inflate(R.layout.hr_fragment_layout,container,false);
        dropPanel=view.findViewById(R.id.drop_panel);
        approvalRecycler=view.findViewById(R.id.recyclerView_approvals);
        staffRecycler=view.findViewById(R.id.recyclerView_staff);








        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preferences must be loaded before setData, because the request's getParams reads the
        // token from them.
        preferences=context.getSharedPreferences("MySharedpreferences",Context.MODE_PRIVATE);
        setData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    private void setData() {

        // New lists on every call. The success branch also clears them before adding, so they hold
        // only the latest reply.
        approvalList = new ArrayList<>();
        staffList = new ArrayList<>();



        // Server address and user id come from the local database rather than shared preferences;
        // the endpoint is mainUrl plus /app/api.php?s=dashboard_hr.
        QueryDatabase queryDatabase=new QueryDatabase(context);
        mainUrl=queryDatabase.getMain_url();
        userId=queryDatabase.getUser_id();
        String url = mainUrl + "/app/api.php?s=dashboard_hr";
        RequestQueue requestQueue= MyApplicationClass.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    System.out.println("data "+response);
                    JSONObject obj = new JSONObject(response);
                    String resultCode = obj.getString("res_code");
                    String resultMessage = obj.getString("res_msg");

                    // Code 1 fills both lists and 0 shows res_msg. Code 3 shows the message,
                    // broadcasts ACTION_SESSION_EXPIRED and opens EnterCpin if the fragment is
                    // still added. Other codes do nothing.
                    if (resultCode.equals("1")) {
                        approvalList.clear();
                        staffList.clear();
                        // Both arrays are optional: a missing key leaves its list empty, and every
                        // entry is kept without filtering.
                        if (obj.has("approval")) {
                            JSONArray jsonArray = obj.getJSONArray("approval");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj1 = jsonArray.getJSONObject(i);

                                    approvalList.add(obj1);


                            }
                        }

                        if (obj.has("overall")) {
                            JSONArray jsonArray = obj.getJSONArray("overall");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj1 = jsonArray.getJSONObject(i);

                                staffList.add(obj1);


                            }
                        }



                        // Each successful reply builds new adapters around the filled lists.
                        setStaffRecyclerview();

                        setApprovalRecyclerview();

                    } else if (resultCode.equals("0")) {
                        Toast.makeText(context, resultMessage, Toast.LENGTH_SHORT).show();
                    }else if(resultCode.equals("3")){
                        if (context != null) {
                            Toast.makeText(context, resultMessage,Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                            context.sendBroadcast(intent);
                            if (getActivity() != null && isAdded()) {
                                Intent intent1 = new Intent(context, EnterCpin.class);
                                startActivity(intent1);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is reported with the raw response and logged. If context is
                    // set, the exception and the response text are also shown in a toast.
                    GeneralUtility.sendErrorReportToServer(response, e, context);
                    GeneralUtility.l(e.toString());
                    if (context != null) {
                        Toast.makeText(context, e.toString()+" "+response, Toast.LENGTH_SHORT).show();
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (context != null) {
                    GeneralUtility.showError(volleyError, context);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // A null user id is sent as an empty string.
                params.put("user_id",userId==null?"":userId);
                token=preferences.getString("token","");
                params.put("token",token);

                return GeneralUtility.filterParams(params);
            }


        };
        // 30 second timeout, one retry, default backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }



    /**
     * Builds the horizontal list of approval counters; nothing happens while context has not been
     * set by onAttach.
     */
    private void setApprovalRecyclerview() {
        if(context!=null) {
            approvalRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            CommonRecyclerViewAdapter<JSONObject> adapter = new CommonRecyclerViewAdapter<JSONObject>(context, approvalList, R.layout.approvels_status_layout) {
                @Override
                public void onPostBindViewHolder(ViewHolder holder, final JSONObject obj) {

                    try {

                        // Each item needs label, counts and color. A missing key throws
                        // JSONException, which is reported and leaves the rest of that item
                        // unbound. The color string goes through Color.parseColor, e.g. "#4CAF50",
                        // and tints both texts.
                        holder.setViewText(R.id.label, obj.getString("label"));
                        holder.setViewText(R.id.counts, obj.getString("counts"));
                        TextView labelTxt = (TextView) holder.getView(R.id.label);
                        TextView countsTxt = (TextView) holder.getView(R.id.counts);
                        labelTxt.setTextColor(ColorStateList.valueOf(Color.parseColor(obj.getString("color"))));
                        countsTxt.setTextColor(ColorStateList.valueOf(Color.parseColor(obj.getString("color"))));
                        holder.getView(R.id.touch).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Only labels containing "leave" in any case, e.g. "Leave
                                    // Pending", open LeaveDetailsActivity with show_alert "0".
                                    // Other labels do nothing, and exceptions here are swallowed.
                                    if (obj.getString("label").toLowerCase().contains("leave")) {

                                        Intent intent = new Intent(context, LeaveDetailsActivity.class);
                                        intent.putExtra("show_alert", "0");
                                        startActivity(intent);
                                    }
                                }catch (Exception e){
                                }
                            }
                        });


                    } catch (JSONException e) {
                        GeneralUtility.sendErrorReportToServer("", e, context);
                        e.printStackTrace();
                    }

                }
            };


            // Taps are handled by the touch view inside each item; this adapter-level listener
            // does nothing.
            adapter.setOnItemClickListener(new CommonRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }
            });
            approvalRecycler.setAdapter(adapter);
        }
    }
    /**
     * Same binding as the approval list, but with the staff item layout and no tap action.
     */
    private void setStaffRecyclerview() {
        if(context!=null) {
            staffRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            CommonRecyclerViewAdapter<JSONObject> adapter = new CommonRecyclerViewAdapter<JSONObject>(context, staffList, R.layout.staff_status_layout) {
                @Override
                public void onPostBindViewHolder(ViewHolder holder, final JSONObject obj) {

                    try {

                        holder.setViewText(R.id.label, obj.getString("label"));
                        holder.setViewText(R.id.counts, obj.getString("counts"));
                        TextView labelTxt = (TextView) holder.getView(R.id.label);
                        TextView countsTxt = (TextView) holder.getView(R.id.counts);
                        labelTxt.setTextColor(ColorStateList.valueOf(Color.parseColor(obj.getString("color"))));
                        countsTxt.setTextColor(ColorStateList.valueOf(Color.parseColor(obj.getString("color"))));



                    } catch (JSONException e) {
                        GeneralUtility.sendErrorReportToServer("", e, context);
                        e.printStackTrace();
                    }

                }
            };


            adapter.setOnItemClickListener(new CommonRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }
            });
            staffRecycler.setAdapter(adapter);
        }
    }
}
