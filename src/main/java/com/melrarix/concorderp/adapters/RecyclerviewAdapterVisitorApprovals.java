/*
 * Lists visitors awaiting the user's decision, each a JSONObject, and lets the user call, accept
 * or reject them. Binding a row also reloads the server base URL, user id and token from shared
 * preferences into fields that checkVisitorEntry later reads, so a row is always bound before any
 * of its buttons can send a request. Accept posts status "1" straight away; reject first opens a
 * dialog through showAlertDialog that insists on a reason and then posts status "-1". The server's
 * response code decides whether the hosting activity is closed and the visitor screen reopened, or
 * the session-expired flow starts.
 */
package com.melrarix.concorderp.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.EnterCpin;
import com.melrarix.concorderp.activities.VisitedMe;
import com.melrarix.concorderp.interfaces.OutTimeUpdateCallback;
import com.melrarix.concorderp.requests.ConcordNetworkRequests;
import com.melrarix.concorderp.utility_classes.GeneralUtility;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerviewAdapterVisitorApprovals extends RecyclerView.Adapter<RecyclerviewAdapterVisitorApprovals.MyViewHolder>{

    /**
     * Replaced by the parent's context in onCreateViewHolder; checkVisitorEntry casts it to
     * Activity, so the RecyclerView must sit in an Activity.
     */
    Context context;
    ArrayList<JSONObject> visitors;
    /**
     * Shared by all rows and refreshed on every bind from the same preferences, so they hold the
     * same values whichever row was bound last.
     */
    String baseUrl,userId,token;
    /**
     * Holds the most recent reject dialog so that its own buttons can close it.
     */
    private AlertDialog alertDialog;
    /**
     * Rebuilt for each request.
     */
    HashMap<String, String> params;
    /**
     * Last visitor whose accept or reject button was tapped; each request also receives its id as
     * an argument.
     */
    String visitorId;
    OutTimeUpdateCallback outTimeCallback;

    public RecyclerviewAdapterVisitorApprovals(Context context, ArrayList<JSONObject> visitors, OutTimeUpdateCallback outTimeCallback) {
        this.context = context;
        this.visitors = visitors;
        this.outTimeCallback = outTimeCallback;
    }

    @Override
    public RecyclerviewAdapterVisitorApprovals.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.visited_approvals_recyclerview_layout, parent, false);
        return new RecyclerviewAdapterVisitorApprovals.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerviewAdapterVisitorApprovals.MyViewHolder holder, int position) {
            // A missing key shows as empty text, so the fields and listeners after it are still
            // set for this row.
            try {
                SharedPreferences preferences = context.getSharedPreferences("MySharedpreferences", Context.MODE_PRIVATE);
                 baseUrl = preferences.getString("main_url", "");
                 userId = preferences.getString("user_id", "");
                 token = preferences.getString("token", "");
                 JSONObject object = visitors.get(position);
                 holder.addressText.setText(object.optString("address_home"));
                 holder.visitorName.setText(object.optString("fname") + " " + object.optString("lname"));
                 holder.reasonText.setText(Html.fromHtml("<font color=#000000>" + "Reason" + ": </font> " + "<font color=#888888>" + object.optString("reason_for_coming") + "</font>"));
                 holder.relationText.setText(object.optString("relation"));
                 holder.mobileText.setText(object.optString("tel_mob"));
                 holder.visitorTypeText.setText(object.optString("contact_type_name"));
                 holder.industryText.setText(object.optString("industry_name"));
                 // Any status other than PENDING, compared case-insensitively, hides the action
                 // buttons and shows the status line instead; REJECTED is printed in red and every
                 // other decided status in green.
                 if (!object.optString("appr_status").equalsIgnoreCase("PENDING")){
                     holder.contentLayout.setVisibility(View.GONE);
                     holder.statusText.setVisibility(View.VISIBLE);
                     if (object.optString("appr_status").equalsIgnoreCase("REJECTED")){
                         holder.statusText.setText(Html.fromHtml("<font color=#000000>" + context.getString(R.string.status) + ": </font> " + "<font color=#EC0047>" + object.optString("appr_status") + "</font>"));
                     }else  holder.statusText.setText(Html.fromHtml("<font color=#000000>" + context.getString(R.string.status) + ":</font>" + " " + "<font color=#4cae50>" + object.optString("appr_status") + "</font>"));

                 }else{
                     // Both branches set both views because holders are reused; without this a
                     // pending row could inherit a hidden button layout from a decided one.
                     holder.contentLayout.setVisibility(View.VISIBLE);
                     holder.statusText.setVisibility(View.GONE);
                 }


                // The image path is the base URL, then "/upload_vchrdoc/", then the stored file
                // name; the spinner is hidden on success and on failure alike, so a missing image
                // never leaves it spinning.
                Picasso.with(context).load(baseUrl + "/upload_vchrdoc/" + object.optString("visitor_img")).into(holder.visitorImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });
                    System.out.println("Image URl:-  " + baseUrl + "/upload_vchrdoc/" + object.optString("visitor_img"));


                try {
                    // The server sends 24-hour "yyyy-MM-dd HH:mm:ss"; it is shown as day, short
                    // month and year followed by 12-hour time, so a 14:05:00 arrival reads 02:05
                    // PM.
                    String inTime = object.optString("arrival_date");
                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = sdf.parse(inTime);
                    String visitorInTime = new SimpleDateFormat("hh:mm a").format(date);
                    String intimeDate = new SimpleDateFormat("dd MMM yyyy").format(date);
                    holder.inTimeText.setText(intimeDate+" "+visitorInTime);
                } catch (ParseException e) {
                    // On a missing or unparsable arrival date the in-time text is left as it was.
                    e.printStackTrace();
                }




                holder.callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_DIAL opens the dialer with the number filled in rather than
                        // placing the call; a missing "tel_mob" throws JSONException and the tap
                        // does nothing.
                        Intent intent = new Intent();
                        try {
                            intent.setAction(Intent.ACTION_DIAL);
                            String contact = object.getString("tel_mob");
                            intent.setData(Uri.fromParts("tel", contact, null));
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            visitorId = object.getString("id");
                            // Acceptance asks for no reason, so the literal text "null" is sent as
                            // the remark.
                            checkVisitorEntry("1", visitorId, "null");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            visitorId = object.getString("id");
                            // Rejection needs a reason, so the request is sent from the dialog
                            // rather than here.
                            showAlertDialog("-1",visitorId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }


    }

    /**
     * Builds the reject dialog from a custom layout with a transparent window background so the
     * layout's own shape shows. Pressing OK with an empty remark only shows a toast and keeps the
     * dialog open; with text it sends the request with the given status and reason and closes the
     * dialog. The exit button and the back key close it without sending anything.
     */
    public void showAlertDialog(String status, String visitorId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.confirm_material_request_approval, null, false);
        TextView okButton = view.findViewById(R.id.okbutton);
        TextView title = view.findViewById(R.id.title);
        TextView message = view.findViewById(R.id.message);
        TextView exit = view.findViewById(R.id.exit);
        EditText remark = view.findViewById(R.id.remark);
        builder.setView(view);
        okButton.setText(context.getString(R.string.ok));
        exit.setText(context.getString(R.string.cancel));
        remark.setHint(context.getString(R.string.enter_reason));
        message.setText(R.string.why_do_not_you_want_to_meet);
        alertDialog  = builder.create();
        alertDialog.setCancelable(true);
        if (alertDialog != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(remark.getText().toString())) {
                    checkVisitorEntry(status,visitorId,remark.getText().toString());
                    alertDialog.cancel();
                }
                else
                    Toast.makeText(context, context.getString(R.string.enter_reason), Toast.LENGTH_SHORT).show();
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();

    }



    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    public void updateList(ArrayList<JSONObject> visitors){
        this.visitors = visitors;
        notifyDataSetChanged();
    }


    class MyViewHolder extends RecyclerView.ViewHolder
    {

        TextView inTimeText,mobileText,visitorTypeText,acceptButton,cancelButton,relationText,addressText;
        TextView industryText,reasonText,visitorName,statusText;
        ImageView visitorImage,callButton;
        ProgressBar progressBar;
        LinearLayout contentLayout;


        public MyViewHolder(View view) {
            super(view);

            inTimeText = view.findViewById(R.id.intime);
            callButton = view.findViewById(R.id.calling);
            visitorImage = view.findViewById(R.id.visitorimage);
            visitorName = view.findViewById(R.id.visitor_name);
            mobileText = view.findViewById(R.id.mobile);
            reasonText = view.findViewById(R.id.reason);
            acceptButton = view.findViewById(R.id.accept);
            cancelButton = view.findViewById(R.id.cancel);
            relationText = view.findViewById(R.id.relationship);
            progressBar = view.findViewById(R.id.progressBar);
            addressText = view.findViewById(R.id.visitor_add);
            contentLayout = view.findViewById(R.id.linear_contenor);
            statusText  = view.findViewById(R.id.status);
            industryText = view.findViewById(R.id.industry_type);
            visitorTypeText = view.findViewById(R.id.visitor_type);



        }
    }
    /**
     * Shows a progress dialog, posts the form fields to the visitor_entry endpoint through the
     * application's shared Volley queue, and acts on the reply. Codes "1" and "2" both close the
     * current activity, toast approved or rejected, and open VisitedMe afresh so the list reflects
     * the change; "3" reports an expired session by toast and broadcast and opens EnterCpin. Any
     * other code only dismisses the progress dialog.
     */
    private void checkVisitorEntry(String status,String visitorId,String reason) {
        GeneralUtility.showProgresDialog(context);
        params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put("visitor_id",visitorId);
        params.put("remark",reason);
        params.put("appr_status",status);

        String url = baseUrl + "/app/api.php?s=visitor_entry";
        ConcordNetworkRequests objectRequest = new ConcordNetworkRequests(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("response Accept " +response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Dismissed as soon as the body parses, before the code is examined, so every
                    // branch below leaves it closed.
                    GeneralUtility.cancelProgressDialog();
                    String resStatus = jsonObject.getString("res_code");
                    String resMessage = jsonObject.getString("res_msg");
                    if (resStatus.equals("1")) {
                        ((Activity)context).finish();
                        Toast.makeText(context, R.string.visitor_meeting_approved, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, VisitedMe.class);
                        context.startActivity(intent);

                    } else if (resStatus.equals("2")) {
                        ((Activity)context).finish();
                        Toast.makeText(context, R.string.visitor_meeting_rejected, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, VisitedMe.class);
                        context.startActivity(intent);

                    } else if (resStatus.equals("3")) {
                        Toast.makeText(context, resMessage, Toast.LENGTH_SHORT).show();
                        Intent session_expired = new Intent("ACTION_SESSION_EXPIRED");
                        context.sendBroadcast(session_expired);
                        Intent enterAcpin = new Intent(context, EnterCpin.class);
                        context.startActivity(enterAcpin);
                    }

                } catch (JSONException e) {
                    // A body that is not JSON, or lacks res_code or res_msg, dismisses the dialog,
                    // reports the raw response and shows it in a toast.
                    GeneralUtility.cancelProgressDialog();
                    GeneralUtility.sendErrorReportToServer(response, e, context.getApplicationContext());
                    Toast.makeText(context, e.toString()+" "+response, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures dismiss the dialog and send a report but show the user
                // nothing.
                GeneralUtility.cancelProgressDialog();
                GeneralUtility.sendErrorReportToServer(" ", error, context.getApplicationContext());
            }
        });

        objectRequest.setmParams(params);
        MyApplicationClass.getInstance().getRequestQueue().add(objectRequest);
    }

    @Override
    public int getItemCount() {
        // Null-safe, so the adapter can be created before data arrives.
        return visitors != null ? visitors.size() : 0;
    }
}
