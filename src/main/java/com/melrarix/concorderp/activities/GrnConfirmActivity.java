/*
 * Review screen that shows the GRN header and item list built on earlier screens and submits them
 * to the server. onResume fills the labels from the static AddGrnActivity.jsonObject, binds the
 * static VendorPoDetails.arrayList to the list and loads the token. Releasing the continue button
 * starts MyAsyncTask, which posts both as text parts through uploadImages on a background thread.
 * On res_code 1 it opens GrnSuccessActivity with the returned Vno, on 0 it shows the message, and
 * on 3 it handles an expired session. An ACTION_GRN_SAVED broadcast closes the screen.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterGrnItemSearch;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GrnConfirmActivity extends CommonBaseActivity {
    private static final String TAG = "GrnConfirmActivity";
    RecyclerView recyclerView;
    String userId;
    CustomLayoutForTouch continueButton;
    /**
     * Holds the body of the latest upload; uploadImages clears it first, so a failed call returns
     * null rather than an older reply.
     */
    String response;
    String mainUrl;

    RecyclerViewAdapterGrnItemSearch adapter;
    /**
     * Loaded in onResume, which runs before the user can touch the continue button, so
     * uploadImages sees it set.
     */
    String token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grn_confirm);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mainUrl=getSharedPreferences().getString("main_url", "");
        userId=getSharedPreferences().getString("user_id", "");

        // Finishes this review screen when an ACTION_GRN_SAVED broadcast arrives.
        IntentFilter filter = new IntentFilter("ACTION_GRN_SAVED");
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                finish();
            }
        };
        registerReceiver(broadcastReceiver, filter);
        continueButton = (CustomLayoutForTouch) findViewById(R.id.continuebutton);

        continueButton.setVisibility(View.VISIBLE);

        continueButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP starts an upload, and each release starts a new task; returning
                // true consumes the whole gesture.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    new MyAsyncTask().execute();
                }
                return true;
            }
        });
    }

      /**
       * Runs uploadImages off the main thread and handles the reply on it; the progress dialog
       * stays up for the whole call.
       */
      private class MyAsyncTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Please wait...Loading data");
        }
        String s;
        protected String doInBackground(Void... params) {
            s= uploadImages();
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            cancelProgressDialog();
            // A null result means no body was read, including when the request threw.
            if (s == null) {
                Toast.makeText(GrnConfirmActivity.this, "Data uploading failed", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
            JSONObject jsonObject1 = new JSONObject(s);
            String res_code = jsonObject1.getString("res_code");
            String res_msg = jsonObject1.getString("res_msg");
            // After the dialog closes, any code other than 1, 0 and 3 is ignored.
            if (res_code.equals("1")) {
                Intent intent = new Intent(GrnConfirmActivity.this, GrnSuccessActivity.class);
                // Vno is read before the success screen starts; if it is missing, the
                // JSONException path reports the body and nothing opens.
                intent.putExtra("Vno",jsonObject1.getString("Vno"));
                startActivity(intent);

            } else if (res_code.equals("0")) {
                Toast.makeText(GrnConfirmActivity.this, res_msg, Toast.LENGTH_SHORT).show();

            } else if (res_code.equals("3")) {
                Toast.makeText(GrnConfirmActivity.this, res_msg, Toast.LENGTH_SHORT).show();
                // The session broadcast is sent before EnterCpin is started.
                Intent session_intent = new Intent("ACTION_SESSION_EXPIRED");
                sendBroadcast(session_intent);
                Intent cpin_intent = new Intent(GrnConfirmActivity.this, EnterCpin.class);
                startActivity(cpin_intent);
            }
        } catch (JSONException e) {
            // The raw body and the error text are reported to the server under this class's TAG.
            sendJsonErrorToServer(TAG, s, e.toString());
            e.printStackTrace();
        }

        }
    }

    /**
     * Sends only text parts, and file_name is always empty. Returns the body stored in the
     * response field, which is null when this upload received no response body.
     */
    public String uploadImages() {
        // Cleared on each call, so every failure path caught below leaves null as the result.
        response = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost( mainUrl+"/app/api.php?s=store_grn_entry");
            MultipartEntity reqEntity = new MultipartEntity();
            GeneralUtility.logThis(VendorPoDetails.arrayList.toString());
            GeneralUtility.logThis(AddGrnActivity.jsonObject.toString());
            // item_details and grninfo are the string forms of the shared list and header. If
            // either is null, the logging above throws first and the outer catch returns null.
            reqEntity.addPart("item_details", new StringBody(VendorPoDetails.arrayList.toString()));
            reqEntity.addPart("grninfo", new StringBody(AddGrnActivity.jsonObject.toString()));
            reqEntity.addPart("user_id", new StringBody(userId));
            reqEntity.addPart("token", new StringBody(token));
            reqEntity.addPart("file_name", new StringBody(""));
            httpPost.setEntity(reqEntity);

            try {
                // Blocking call, which is why this method is called from doInBackground.
                HttpResponse response1 = client.execute(httpPost);

                HttpEntity httpEntity = response1.getEntity();
                if (httpEntity != null) {
                    // The "" prefix makes the body a non-null string; a reply with no entity
                    // leaves response null.
                    response = ""+EntityUtils.toString(httpEntity);

                }
            } catch (ClientProtocolException e) {
                // Protocol and IO errors are swallowed here, so response stays null.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
         return response;
        }
    return response;
    }


    @Override
    protected void onResume() {
        super.onResume();
        ((TextView)findViewById(R.id.title)).setText(R.string.review);
        // Labels are filled only when the header object exists; otherwise they keep their layout
        // defaults.
        if (AddGrnActivity.jsonObject!=null){

            // Empty dates and "1970-01-01" show as blank; other dates go through
            // DateReverse.reverseDateyyyytodd. A missing key throws at that label, and every later
            // label stays unset.
            try {
                ((TextView)findViewById(R.id.vendor)).setText(AddGrnActivity.jsonObject.getString("vendor"));
                ((TextView)findViewById(R.id.po)).setText(AddGrnActivity.jsonObject.getString("vendor"));
                ((TextView)findViewById(R.id.billno)).setText(AddGrnActivity.jsonObject.getString("bill_no"));
                ((TextView)findViewById(R.id.billno_date)).setText(!TextUtils.isEmpty(AddGrnActivity.jsonObject.getString("bill_date"))
                        && !AddGrnActivity.jsonObject.getString("bill_date").equalsIgnoreCase("1970-01-01") ? DateReverse.reverseDateyyyytodd(AddGrnActivity.jsonObject.getString("bill_date")) : "");
                ((TextView)findViewById(R.id.amount)).setText(AddGrnActivity.jsonObject.getString("amount"));
                ((TextView)findViewById(R.id.lrdate)).setText((!TextUtils.isEmpty(AddGrnActivity.jsonObject.getString("lr_date")) && !AddGrnActivity.jsonObject.getString("lr_date").equalsIgnoreCase("1970-01-01")) ? DateReverse.reverseDateyyyytodd(AddGrnActivity.jsonObject.getString("lr_date")) : "");
                ((TextView)findViewById(R.id.lr_no)).setText(AddGrnActivity.jsonObject.getString("lrno"));
                ((TextView)findViewById(R.id.challannodate)).setText((!TextUtils.isEmpty(AddGrnActivity.jsonObject.getString("challan_date")) && !AddGrnActivity.jsonObject.getString("challan_date").equalsIgnoreCase("1970-01-01")) ? DateReverse.reverseDateyyyytodd(AddGrnActivity.jsonObject.getString("challan_date")) : "");
                ((TextView)findViewById(R.id.challan_no)).setText(AddGrnActivity.jsonObject.getString("challan"));
                ((TextView)findViewById(R.id.gatepassno)).setText(AddGrnActivity.jsonObject.getString("gatepassno"));
                ((TextView)findViewById(R.id.transport_driver)).setText(AddGrnActivity.jsonObject.getString("transporter"));


            } catch (JSONException e) {
                // The whole header is reported together with the error text.
                sendJsonErrorToServer(TAG,AddGrnActivity.jsonObject.toString(),e.toString());
                e.printStackTrace();
            }
        }
        // The token is re-read on every resume, before the list is rebuilt.
        token = getSharedPreferences().getString("token", "");
        setRecyclerLayout();
    }

    private void setRecyclerLayout() {
        // A new adapter over the shared list is built on each resume, so items changed on other
        // screens appear when the user returns.
        adapter = new RecyclerViewAdapterGrnItemSearch(GrnConfirmActivity.this, VendorPoDetails.arrayList);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }
}
