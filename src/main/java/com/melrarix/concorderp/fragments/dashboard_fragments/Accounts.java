/*
 * Dashboard fragment that shows cash and bank balances cached in shared preferences as underlined
 * rupee labels. Lifting a finger on the bank label posts the user id and stored token to the
 * acc_bank_bal endpoint. A success reply fills the static LeaveApproval.arrayList, which setPopup
 * then binds as one row per account in a dialog. Tapping the date icon opens a separate calendar
 * dialog. onAttach must store the context before onCreateView reads preferences, and both popups
 * share the dialog fields, so whichever opened last is the one those fields refer to.
 */
package com.melrarix.concorderp.fragments.dashboard_fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.melrarix.concorderp.activities.LeaveApproval;
import com.melrarix.concorderp.fragments.BaseFragment;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import im.r_c.android.commonrecyclerviewadapter.CommonRecyclerViewAdapter;
import im.r_c.android.commonrecyclerviewadapter.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Accounts extends BaseFragment implements View.OnClickListener {
    /**
     * Raw balance strings from preferences, empty when the keys are absent; bankBalance is also
     * the total shown in the popup header.
     */
    String cashBalance;
    String bankBalance;
    TextView cashBalanceText;
    TextView bankBalanceText;
    /**
     * Builder, inflated view and dialog are reused by setPopup and onClick; each call replaces all
     * three.
     */
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    View dialogView;
    TextView totalText;
    TextView titleText;
    RecyclerView recyclerView;
    ImageView dateImageView;
    /**
     * Set in onAttach and used for preference reads and error reports.
     */
    Context context;
    /**
     * Filled from the application object on each bank-label touch, before the request is built.
     */
    String mainUrl, userId, token;
    RequestQueue requestQueue;

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.accounts_fragment_layout, container, false);
        // Relies on the context from onAttach; missing keys give empty strings, which are still
        // passed to removeZeroesDecimal below.
        SharedPreferences sharedPreferences = context.getSharedPreferences("MySharedpreferences", Context.MODE_PRIVATE);
        cashBalance = sharedPreferences.getString("cash_balance", "");
        bankBalance = sharedPreferences.getString("bank_balance", "");

        cashBalanceText = view.findViewById(R.id.cashbal);
        bankBalanceText = view.findViewById(R.id.bankbal);
        dateImageView = view.findViewById(R.id.date);

        // Wraps each label in <u> tags so Html.fromHtml underlines it, giving the word Cash or
        // Bank, the formatted value and a trailing rupee sign.
        String cashHtml = "<u>" + "Cash " + GeneralUtility.removeZeroesDecimal(cashBalance) + " ₹" + "</u>";
        String bankHtml = "<u>" + "Bank " + GeneralUtility.removeZeroesDecimal(bankBalance) + " ₹" + "</u>";
        cashBalanceText.setText(Html.fromHtml(cashHtml));
        bankBalanceText.setText(Html.fromHtml(bankHtml));

        dateImageView.setOnClickListener(this);
        // Acts only on ACTION_UP, so one tap sends one request; returning true consumes every
        // event, including the down and move ones.
        bankBalanceText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (v.getId() == R.id.bankbal) {
                        token = ((MyApplicationClass) getActivity().getApplication()).getToken();
                        mainUrl = ((MyApplicationClass) getActivity().getApplication()).getMain_url();
                        userId = ((MyApplicationClass) getActivity().getApplication()).getUser_id();

                        // Replaces the shared static list before the request so rows from an
                        // earlier fetch are not shown again; the response fills this new list.
                        LeaveApproval.arrayList = new ArrayList<>();
                        String url = mainUrl + "/app/api.php?s=acc_bank_bal";
                        requestQueue = MyApplicationClass.getInstance().getRequestQueue();
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Closes any progress dialog before parsing; the catch block
                                    // closes it too, so it is dismissed on every path.
                                    GeneralUtility.cancelProgressDialog();
                                    JSONObject jsonObject = new JSONObject(response);

                                    // getString throws JSONException when res_code or res_msg is
                                    // missing, which sends control to the catch block.
                                    String res_code = jsonObject.getString("res_code");
                                    String res_msg = jsonObject.getString("res_msg");
                                    // Code 1 copies each data element into the list and opens the
                                    // popup; 0 shows the message; 3 treats the session as expired;
                                    // any other code does nothing.
                                    if (res_code.equals("1")) {

                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                            LeaveApproval.arrayList.add(jsonObject1);

                                        }
                                        setPopup();

                                    } else if (res_code.equals("0")) {
                                        Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                                    } else if (res_code.equals("3") && getActivity() != null) {
                                        Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                        getActivity().sendBroadcast(intent);
                                        Intent intent1 = new Intent(getActivity(), EnterCpin.class);
                                        startActivity(intent1);
                                    }

                                } catch (JSONException e) {
                                    // Reports the raw response together with the exception, then
                                    // shows both in a short toast.
                                    GeneralUtility.sendErrorReportToServer(response, e, context);
                                    GeneralUtility.cancelProgressDialog();
                                    GeneralUtility.log(e.toString());
                                    Toast.makeText(getActivity(), e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();

                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                GeneralUtility.cancelProgressDialog();
                                // Network and HTTP failures go to GeneralUtility.showError once
                                // the progress dialog is closed.
                                GeneralUtility.showError(error, getActivity());
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                HashMap<String, String> params = new HashMap<>();
                                String u_id;
                                u_id = userId;
                                // A null userId becomes an empty string, so the map never holds
                                // null.
                                if (u_id == null) {
                                    u_id = "";
                                }
                                params.put("user_id", u_id);
                                // Sends the token saved in preferences, replacing the value read
                                // from the application object earlier in the touch handler.
                                token = sharedPreferences.getString("token", "");
                                params.put("token", token);
                                return GeneralUtility.filterParams(params);

                            }
                        };
                        // Uses a 30000 ms timeout and one retry with backoff multiplier 1.0, so
                        // Volley gives the retry 30000 + 30000 × 1.0 = 60000 ms.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                        requestQueue.add(stringRequest);
                    }
                }
                return true;
            }
        });

        return view;
    }

    /**
     * Builds the bank-balance dialog from LeaveApproval.arrayList, which must already hold the
     * fetched rows; it is called only after a code-1 response.
     */
    public void setPopup() {

        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_alertdialog_view_profile, null, false);
        totalText = dialogView.findViewById(R.id.total_text);
        titleText = dialogView.findViewById(R.id.title);
        // Lifting a finger on the title cancels whatever dialog the shared field holds at that
        // moment.
        titleText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (dialog != null) {
                        dialog.cancel();
                    }

                }
                return true;
            }
        });
        // The header total comes from the cached preference value, not from the fetched rows.
        totalText.setText(GeneralUtility.removeZeroesDecimal(bankBalance));
        recyclerView = dialogView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        CommonRecyclerViewAdapter<JSONObject> adapter = new CommonRecyclerViewAdapter<JSONObject>(getActivity(), LeaveApproval.arrayList, R.layout.recyclerview_layout_cash_bank_profile) {
            @Override
            public void onPostBindViewHolder(ViewHolder holder, JSONObject jsonObject) {
                try {
                    // Tags each row view with its adapter position as a string.
                    holder.itemView.setTag(holder.getAdapterPosition() + "");
                    holder.setViewText(R.id.bankname, jsonObject.getString("account_name"));
                    // A leading minus marks a credit balance: "-1500.00" gets Cr and "2500" gets
                    // Dr. The minus stays in the text passed to removeZeroesDecimal.
                    if (jsonObject.getString("cl_bal").charAt(0) == '-') {
                        holder.setViewText(R.id.amount, GeneralUtility.removeZeroesDecimal(jsonObject.getString("cl_bal")) + " Cr");
                    } else
                        holder.setViewText(R.id.amount, GeneralUtility.removeZeroesDecimal(jsonObject.getString("cl_bal")) + " Dr");
                } catch (JSONException e) {
                    // A missing key skips the remaining setters for that row and is reported with
                    // an empty payload.
                    GeneralUtility.sendErrorReportToServer("", e, context);
                    e.printStackTrace();
                }
            }
        };
        recyclerView.setAdapter(adapter);
        dialogBuilder.setView(dialogView);
        // A new dialog is created on each call. onClick shares the same field.
        dialog = dialogBuilder.create();
        dialog.setCancelable(true);
        // After showing the dialog, clears the not-focusable and alt-focusable-IM flags and
        // requests a visible soft keyboard, so views inside the dialog can take input focus.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onClick(View v) {
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.calender_popup_layout, null, false);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.show();

    }
}
