/*
 * Collects the basic details for turning a material request into an indent. The user picks a
 * location through the CommonSelectedList activity and types what the indent is for. The fragment
 * also loads a contact list and shows it twice, in SMS and email RecyclerViews backed by the same
 * JSONArray. The chosen location is pushed to the MaterialToIndent host activity. Ticked contacts
 * are tracked per channel, and callers read them and the indent-for text through getters. The
 * selection callbacks index into contactsArray, so they depend on the adapters listing contacts in
 * the same order as the array.
 */
package com.melrarix.concorderp.fragments.mrtoindent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.MaterialToIndent;
import com.melrarix.concorderp.adapters.EmailAdapter;
import com.melrarix.concorderp.adapters.SmsAdapter;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MrToIndetBasicInfo extends BaseCommonFragment implements EmailAdapter.EmailSelected, SmsAdapter.SmsSelected {

    /**
     * Copied from the fragment arguments; null when no arguments were supplied.
     */
    String mainUrl,siteId,userId,token;
    String smsListUrl;
    String tag = getClass().getSimpleName();
    private TextInputLayout dateOut,indentForOut;
    private ConcordEdittext dateIn,indentForIn,location_in;
    private SimpleDateFormat ui_date_format;
    /**
     * Request code that ties the location picker's result to onActivityResult.
     */
    private final static int ISSUE_LOCATION = 100;
    private RecyclerView smsRecyclerview,email_recyclerview;
    SmsAdapter smsAdapter;
    EmailAdapter emailAdapter;
    private TextView smsTitle,emailTitle;
    /**
     * The last contact array received; both adapters show it, and selection positions index into
     * it.
     */
    JSONArray contactsArray;
    /**
     * Sent with the contact request: user_id (an empty string when null) and token.
     */
    HashMap<String,String> requestParams;
    /**
     * Hold the same JSONObject instances found in contactsArray; JSONObject does not override
     * equals, so contains and remove match by instance.
     */
    ArrayList<JSONObject> selectedEmails,selectedSms;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null){
            mainUrl = args.getString("main_url");
            siteId = args.getString("site_id");
            token = args.getString("token");
            userId = args.getString("user_id");
        }
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        ui_date_format = new SimpleDateFormat(getString(R.string.ui_date_format), Locale.getDefault());
        requestParams = new HashMap<>();
        requestParams.put("user_id", userId == null ? "" : userId);
        requestParams.put("token", token);
        new Date();
        selectedEmails = new ArrayList<>();
        selectedSms = new ArrayList<>();
        // mainUrl must be set by onCreate before this URL is built.
        smsListUrl = mainUrl+"/app/api.php?s=spt_get_sms_emp_list";

        LinearLayoutManager smsLM = new LinearLayoutManager(mContext);
        LinearLayoutManager emailLM = new LinearLayoutManager(mContext);
        emailAdapter = new EmailAdapter(this);
        smsAdapter = new SmsAdapter(this);

        dateOut = view.findViewById(R.id.date_out);
        dateIn = view.findViewById(R.id.date_in);
        indentForOut = view.findViewById(R.id.indent_for_out);
        indentForIn = view.findViewById(R.id.indent_for_in);
        location_in = view.findViewById(R.id.location_in);
        smsTitle = view.findViewById(R.id.sms_title);
        smsRecyclerview = view.findViewById(R.id.sms_recyclerview);
        email_recyclerview = view.findViewById(R.id.email_recyclerview);

        smsRecyclerview.setAdapter(smsAdapter);
        email_recyclerview.setAdapter(emailAdapter);

        smsRecyclerview.setLayoutManager(smsLM);
        email_recyclerview.setLayoutManager(emailLM);

        emailTitle = view.findViewById(R.id.email_title);

        // Opens a single-choice picker that reads each entry's id from "id" and its label from
        // "name".
        location_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext,CommonSelectedList.class);
                HashMap<String, String> issue_params = new HashMap<>();
                issue_params.put("user_id", userId);
                issue_params.put("token", token);
                i.putExtra("api",mainUrl+"/app/api.php?s=app_fill_spinner&for=Location");
                i.putExtra("params",issue_params);
                i.putExtra("id_key","id");
                i.putExtra("ismulti", false);
                i.putExtra("id_name","name");
                i.putExtra("title","Select Location");
                // The chosen entry comes back in onActivityResult under ISSUE_LOCATION.
                startActivityForResult(i,ISSUE_LOCATION);
            }
        });
        getSmsemailList();
    }

    private void getSmsemailList(){
        showProgressDialog();
        ConcordNetworkRequests stringRequest = new ConcordNetworkRequests(Request.Method.POST, smsListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cancelProgressDialog();
                try {
                    JSONObject jobj = new JSONObject(response);
                    String res_code = jobj.getString("res_code");
                    String res_msg = jobj.getString("res_msg");
                    // A success code of "1" is compared ignoring case; "0" only shows the message,
                    // and "3" handles an expired session by broadcasting and opening the PIN
                    // screen.
                    if (res_code.equalsIgnoreCase("1")) {
                        contactsArray = jobj.getJSONArray("data");
                        setEmailSms(contactsArray);
                    }
                    else if (res_code.equals("0")) {
                        Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                    } else if (res_code.equals("3")) {
                        Toast.makeText(getActivity(), res_msg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("ACTION_SESSION_EXPIRED");
                        getActivity().sendBroadcast(intent);
                        Intent intent1 = new Intent(getActivity(), EnterCpin.class);
                        startActivity(intent1);
                    }

                } catch (JSONException e) {
                    cancelProgressDialog();
                    // Reports the parse error only while the host activity is attached and not
                    // finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        sendJsonErrorToServer(e);
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressDialog();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), "Unable to load contact list. Please try again.", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Sends the user_id and token prepared in onContentReady as the POST parameters.
        stringRequest.setmParams(requestParams);
        //Add tag to the Volley request
        stringRequest.setTag(tag);
        MyApplicationClass.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Both lists get the same array, so position n refers to the same contact in each.
     */
    private void setEmailSms(JSONArray contactsArray){
        emailAdapter.updateList(contactsArray);
        smsAdapter.updateList(contactsArray);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.basic_mrtoindent;
    }

    @Override
    public void emailSelected(int position, boolean value) {
        try {
            if (value && selectedEmails != null && !selectedEmails.contains(contactsArray.getJSONObject(position))) {
                selectedEmails.add(contactsArray.getJSONObject(position));
            } else if (value == false && selectedEmails != null && selectedEmails.contains(contactsArray.getJSONObject(position))) {
                selectedEmails.remove(contactsArray.getJSONObject(position));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK){
            return;
        }
        if(data == null){
            return;
        }
        if(requestCode == ISSUE_LOCATION) {
            location_in.setText(data.getStringExtra("name"));
            ((MaterialToIndent)getActivity()).setLocation_id(data.getStringExtra("id"));
            ((MaterialToIndent)getActivity()).setLocation_name(data.getStringExtra("name"));
        }
    }


    @Override
    public void smsSelected(int position, boolean value) {
        try {
            if (value && selectedSms != null && !selectedSms.contains(contactsArray.getJSONObject(position))) {
                selectedSms.add(contactsArray.getJSONObject(position));
            } else if (value == false && selectedSms != null && selectedSms.contains(contactsArray.getJSONObject(position))) {
                selectedSms.remove(contactsArray.getJSONObject(position));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list itself, so later ticks change what a caller already holds.
     */
    public ArrayList<JSONObject> getEmail_ids() {
        return selectedEmails;
    }

    public ArrayList<JSONObject> getSms_ids() {
        return selectedSms;
    }

    /**
     * Reads the field's current text, so the view must already exist.
     */
    public String getIndentFor() {
        return indentForIn.getText().toString();
    }
}
