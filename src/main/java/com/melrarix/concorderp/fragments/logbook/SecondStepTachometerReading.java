/*
 * Handles the tachometer and fuel step of a logbook entry. When the content is ready, and again on
 * every resume, getdata posts the machine id to get_fuel_opening and fills the tachometer and fuel
 * opening fields from the previous closing values. As the user types, text watchers on the
 * tachometer closing, tachometer total, fuel issue and fuel closing fields recompute the derived
 * total and consumption fields and mirror values into the host activity's logbook JSON. goForward
 * then copies all seven fields into the JSON it is given, with "0" for empty ones.
 */
package com.melrarix.concorderp.fragments.logbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.LogbookEntry;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondStepTachometerReading extends BaseCommonFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.second_step_tachometer_reading;
    }
    /**
     * Taken from the host LogbookEntry and sent as machine_id in the get_fuel_opening request.
     */
    String machineId;

    public static SecondStepTachometerReading newInstance() {
        return new SecondStepTachometerReading();

    }

    private ConcordEdittext fuelClosingIn;
    private TextInputLayout fuelClosingOut;
    private ConcordEdittext fuelConsumptionIn;
    private TextInputLayout fuelConsumptionOut;
    private ConcordEdittext fuelIssueIn;
    private TextInputLayout fuelIssueOut;
    private ConcordEdittext fuelOpenIn;
    private TextInputLayout fuelOpenOut;
    private TextView fuelTitle;
    private ConcordEdittext tachoClosingIn;
    private TextInputLayout tachoClosingOut;
    private ConcordEdittext tachoOpeningIn;
    private TextInputLayout tachoOpeningOut;
    private ConcordEdittext tachoTotalIn;
    private TextInputLayout tachoTotalOut;
    private TextView tachometerTitle;
    /**
     * Refers to the host activity's logbookinfo field itself, read directly, so the watchers'
     * writes land in the activity's object while the user types.
     */
    JSONObject logbookInfo;

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {

        main_url = getSharedPreferences().getString("main_url", "");
        token = getSharedPreferences().getString("token", "");
        user_id = getSharedPreferences().getString("user_id", "");
        // Comes from the lastsiteid preference; like the other session values, it defaults to an
        // empty string when absent.
        site_id = getSharedPreferences().getString("lastsiteid", "");
        machineId = ((LogbookEntry)getActivity()).getMachine_id();
        logbookInfo = ((LogbookEntry) getActivity()).logbookinfo;
        tachometerTitle = (TextView) view.findViewById(R.id.tachometer_title);
        tachoOpeningOut = (TextInputLayout) view.findViewById(R.id.tacho_opening_out);
        tachoOpeningIn = (ConcordEdittext) view.findViewById(R.id.tacho_opening_in);
        tachoClosingOut = (TextInputLayout) view.findViewById(R.id.tacho_closing_out);
        tachoClosingIn = (ConcordEdittext) view.findViewById(R.id.tacho_closing_in);
        tachoTotalOut = (TextInputLayout) view.findViewById(R.id.tacho_total_out);
        tachoTotalIn = (ConcordEdittext) view.findViewById(R.id.tacho_total_in);
        fuelTitle = (TextView) view.findViewById(R.id.fuel_title);
        fuelOpenOut = (TextInputLayout) view.findViewById(R.id.fuel_open_out);
        fuelOpenIn = (ConcordEdittext) view.findViewById(R.id.fuel_open_in);
        fuelIssueOut = (TextInputLayout) view.findViewById(R.id.fuel_issue_out);
        fuelIssueIn = (ConcordEdittext) view.findViewById(R.id.fuel_issue_in);
        fuelClosingOut = (TextInputLayout) view.findViewById(R.id.fuel_closing_out);
        fuelClosingIn = (ConcordEdittext) view.findViewById(R.id.fuel_closing_in);
        fuelConsumptionOut = (TextInputLayout) view.findViewById(R.id.fuel_consumption_out);
        fuelConsumptionIn = (ConcordEdittext) view.findViewById(R.id.fuel_consumption_in);


        // Computes the tachometer total as closing minus opening. For example, opening 1200 and
        // closing 1250.5 give 50.5, shown as "50.5". Setting tachoTotalIn fires that field's own
        // watcher, which stores txtotaldistance, so the total reaches the JSON through this chain.
        tachoClosingIn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (!s.toString().equalsIgnoreCase("null") && !TextUtils.isEmpty(s.toString())) {

                   // When the opening is blank or "null", the closing text is copied into the
                   // total as is, and techometer_close_reading is not updated in this branch.
                   try{ if (!tachoOpeningIn.getText().toString().equalsIgnoreCase("null") && !TextUtils.isEmpty(tachoOpeningIn.getText().toString())) {
                    // Stored before parsing, so the close reading is kept even when a parse below
                    // fails.
                    logbookInfo.put("techometer_close_reading", s.toString());
                       // Text that Double.parseDouble rejects, such as a lone "." or "-", leaves
                       // the total as it was.
                       tachoTotal = Double.parseDouble(s.toString()) - (Double.parseDouble(tachoOpeningIn.getText().toString()));
                        tachoTotalIn.setText(String.valueOf(tachoTotal));
                   } else {
                    tachoTotalIn.setText(s.toString());
                   }

                   } catch (JSONException | NumberFormatException e) {
                       e.printStackTrace();
                   }
                } else {
                    // A cleared closing resets both the stored close reading and the total to 0;
                    // the total's watcher then stores txtotaldistance as "0" too.
                    try {
                        logbookInfo.put("techometer_close_reading", "0");
                         tachoTotalIn.setText(String.valueOf(0));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Mirrors whatever the total field shows into txtotaldistance, whether the closing watcher
        // computed it or the user typed it; blank or "null" text stores "0".
        tachoTotalIn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equalsIgnoreCase("null") && !TextUtils.isEmpty(s.toString())) {

                    try {
                        logbookInfo.put("txtotaldistance", s.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        logbookInfo.put("txtotaldistance", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });



        /*Fuel*/

        fuelIssueIn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // With both issue and opening present, consumption is shown as issue plus opening,
                // e.g. opening 40 and issue 20 give "60.0". txtissue is stored only after both
                // parses succeed. Without an opening, the issue text is copied into consumption
                // and txtissue is left as it was.
                if (!s.toString().equalsIgnoreCase("null") && !TextUtils.isEmpty(s.toString())) {
                    try {
                        if (!fuelOpenIn.getText().toString().equalsIgnoreCase("null") && !TextUtils.isEmpty(fuelOpenIn.getText().toString())) {

                            fuelConsumed = (Double.parseDouble(s.toString()) + Double.parseDouble(fuelOpenIn.getText().toString()));
                            fuelConsumptionIn.setText(String.valueOf(fuelConsumed));
                            logbookInfo.put("txtissue", s.toString());
                        } else {
                            fuelConsumptionIn.setText((s.toString()));
                        }
                    }catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A blank issue stores txtissue as "0" but leaves the consumption field
                    // unchanged.
                    try {
                        logbookInfo.put("txtissue", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        });


        // Once opening, issue and closing are all present, consumption is recomputed as opening
        // plus issue minus closing, e.g. 40 + 20 - 35 gives "25.0", and the closing is then stored
        // as txtreadto. If opening or issue is missing, the closing text is shown as consumption
        // instead.
        fuelClosingIn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (!s.toString().equalsIgnoreCase("null") && !TextUtils.isEmpty(s.toString())) {

                    try {
                        if (!fuelOpenIn.getText().toString().equalsIgnoreCase("null") && !TextUtils.isEmpty(fuelOpenIn.getText().toString()) && !fuelIssueIn.getText().toString().equalsIgnoreCase("null") && !TextUtils.isEmpty(fuelIssueIn.getText().toString())) {
                            fuelConsumed = ((Double.parseDouble(fuelOpenIn.getText().toString()) + Double.parseDouble(fuelIssueIn.getText().toString())) - Double.parseDouble(s.toString()));
                            // fuelConsumptionIn has no watcher, so its shown value reaches the
                            // JSON only through goForward, as txtconsumption.
                            fuelConsumptionIn.setText(String.valueOf(fuelConsumed));
                            logbookInfo.put("txtreadto", s.toString());
                        } else {
                            fuelConsumptionIn.setText((s.toString()));
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        logbookInfo.put("txtreadto", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        });

        //set openings
        getdata();

    }

    /**
     * Last values computed by the watchers. They are only written here; goForward stores the shown
     * text, not these doubles.
     */
    double fuelConsumed = 0;
    double tachoTotal = 0;

    /**
     * Refetches the openings on each resume, so a successful reply overwrites any edits made to
     * the opening fields.
     */
    public void onResume() {
        super.onResume();
        getdata();
    }

    /**
     * main_url, token, user_id and site_id are set in onContentReady; getdata uses main_url, token
     * and user_id.
     */
    public String client_id, main_url, site_id, token, site_name, user_id;

    /**
     * Writes into the JSON it is given. Here only empty text becomes "0", unlike the watchers, so
     * a field showing "null" is stored as "null". Fuel issue and closing go under fuel_issue and
     * fuel_closing, separate from the txtissue and txtreadto keys the watchers write.
     */
    public void goForward(JSONObject logbookInfo) {
        if (logbookInfo != null) {

            try {

                logbookInfo.put("techometer_open_reading", TextUtils.isEmpty(tachoOpeningIn.getText().toString()) ? "0" : tachoOpeningIn.getText().toString());
                logbookInfo.put("techometer_close_reading", TextUtils.isEmpty(tachoClosingIn.getText().toString()) ? "0" : tachoClosingIn.getText().toString());
                logbookInfo.put("txtotaldistance", TextUtils.isEmpty(tachoTotalIn.getText().toString()) ? "0" : tachoTotalIn.getText().toString());
                logbookInfo.put("fuel_opening", TextUtils.isEmpty(fuelOpenIn.getText().toString()) ? "0" : fuelOpenIn.getText().toString());
                logbookInfo.put("fuel_issue", TextUtils.isEmpty(fuelIssueIn.getText().toString()) ? "0" : fuelIssueIn.getText().toString());
                logbookInfo.put("fuel_closing", TextUtils.isEmpty(fuelClosingIn.getText().toString()) ? "0" : fuelClosingIn.getText().toString());
                logbookInfo.put("txtconsumption", TextUtils.isEmpty(fuelConsumptionIn.getText().toString()) ? "0" : fuelConsumptionIn.getText().toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a progress dialog that both the response and error listeners close, then posts token,
     * user_id and machine_id.
     */
    public void getdata() {
        showProgressDialog();
        String URL = main_url + "/app/api.php?s=get_fuel_opening";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("user_id", user_id);
        params.put("machine_id", machineId);

        ConcordNetworkRequests jsObjRequest = new ConcordNetworkRequests(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        cancelProgressDialog();
                        if (response != null) {
                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                String resCode = jsonObject.getString("res_code");
                                String resMsg = jsonObject.getString("res_msg");
                                // res_code "0" and any unlisted code change nothing; "1" prefills
                                // the openings and "3" ends the session.
                                switch (resCode) {
                                    case "0":
                                        break;
                                    case "1":
                                        // Only an array under data is used, and the closing
                                        // readings of its first element become this entry's
                                        // openings. An empty array or a missing data key throws
                                        // JSONException, which is logged. The opening fields have
                                        // no watchers, so prefilling them does not recompute the
                                        // total or consumption until a closing or issue field
                                        // changes.
                                        if (jsonObject.get("data") instanceof JSONArray) {
                                            JSONArray array = jsonObject.getJSONArray("data");
                                            tachoOpeningIn.setText((array.getJSONObject(0).getString("tachometer_closing")));
                                            fuelOpenIn.setText((array.getJSONObject(0).getString("fuel_closing")));
                                        }
                                        break;
                                    // Shows the server message, broadcasts ACTION_SESSION_EXPIRED
                                    // and opens EnterCpin.
                                    case "3":
                                        Toast.makeText(mContext, resMsg, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                                        mContext.sendBroadcast(intent);
                                        Intent intent2 = new Intent(mContext, EnterCpin.class);
                                        startActivity(intent2);
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mContext, "Some Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            // A network failure only closes the dialog, and the opening fields keep whatever they
            // held.
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();

            }
        });

        jsObjRequest.setmParams(params);
        // Volley delivers the response on the main thread, so the listeners can update the views
        // directly.
        MyApplicationClass.getInstance().getRequestQueue().add(jsObjRequest);
    }
}
