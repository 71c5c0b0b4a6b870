/*
 * Shows the result screen after a payment is added. onCreate reads a request number, a list of
 * image paths and two JSON-array strings (the "email" and "sms" extras) from the launching intent.
 * It then fills three lists: the images in a horizontal row through Images_Adapter, and the email
 * and sms objects in two vertical lists through RecyclerviewAdapterEmailSms. takeScreenshot writes
 * the window to a JPEG and opens a dialog to share it with the request number or return to
 * NewDashboardActivity. onActivityResult also returns to the dashboard on RESULT_OK.
 */
package com.melrarix.concorderp.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.Images_Adapter;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterEmailSms;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPaymentrSuccessfull extends CommonBaseActivity implements View.OnTouchListener{

    TextView selectedDate,division,fileName,reqNo;
    MaterialRippleLayout buttons;
    private Images_Adapter images_adapter;
    ArrayList<String>images;
    private RecyclerView recyclerViewSMS,recyclerViewEmail,recyclerViewDocs;
    private RecyclerviewAdapterEmailSms recyclerviewAdapterEmail,recyclerviewAdapterSms;
    LinearLayout smsLinear,emailLinear;
    RecyclerView recyclerView;
    ImageView fileIcon;
    MaterialRippleLayout backIcon;
    ArrayList<JSONObject> emailList,smsList;
    String email,sms;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_paymentr_successfull);
        // Close is switched off on the image adapter, since this screen only displays the
        // documents.
        images_adapter = new Images_Adapter(AddPaymentrSuccessfull.this, null);
        images_adapter.setClose_allowed(false);

        selectedDate=(TextView)findViewById(R.id.selected_date);
        division=(TextView)findViewById(R.id.division);
        fileName=(TextView)findViewById(R.id.filename);
        reqNo=(TextView)findViewById(R.id.req_no);
        fileIcon=findViewById(R.id.file_icon);
        backIcon=findViewById(R.id.backicon);
        recyclerViewSMS= findViewById(R.id.recyclerViewSMS);
        recyclerViewEmail=findViewById(R.id.recyclerViewEmail);
        recyclerView = findViewById(R.id.recyclerView);
        // Both fields point to the same view, so setting the adapter through either one affects
        // the same list.
        recyclerViewDocs = recyclerView;
        smsLinear=findViewById(R.id.smslinear);
        emailLinear=findViewById(R.id.emaillinear);
        buttons=findViewById(R.id.buttons);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
         reqNo.setText(getIntent().getStringExtra("req_no"));
         // Both the images list and the two strings below may be null when the extra is absent.
         images = getIntent().getStringArrayListExtra("images");

   email = getIntent().getStringExtra("email");
   sms = getIntent().getStringExtra("sms");

        // -----------------JSONArray 1--------------------------
        emailList = new ArrayList<JSONObject>();
        // A null or exact "[]" extra skips parsing and leaves the list empty. A malformed string
        // fails in the JSONArray constructor before any element is added, so the list also stays
        // empty.
        if (email!=null&&!email.equalsIgnoreCase("[]")) {
            // The extra is parsed as a JSON array. For example, [{"id":1},{"id":2}] gives two
            // objects. Elements that are not objects are skipped.
            try {
                JSONArray emailArray = new JSONArray(email);
                for (int i = 0; i < emailArray.length(); i++) {
                    JSONObject jsonObject = emailArray.optJSONObject(i);
                    if (jsonObject != null) {
                        emailList.add(jsonObject);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


// -----------------JSONArray 2--------------------------
        smsList = new ArrayList<JSONObject>();
        // Same parsing rules as the email extra: null or "[]" gives an empty list, and each
        // object element of the array is kept.
        if (sms!=null&&!sms.equalsIgnoreCase("[]")) {
            try {
                JSONArray smsArray = new JSONArray(sms);
                for (int i = 0; i < smsArray.length(); i++) {
                    JSONObject jsonObject = smsArray.optJSONObject(i);
                    if (jsonObject != null) {
                        smsList.add(jsonObject);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Documents scroll sideways, while the email and sms lists set up later scroll vertically.
        recyclerViewDocs.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        recyclerViewDocs.setAdapter(images_adapter);

        // These calls must follow the parsing above, because setEmails and setSms hand emailList
        // and smsList to their adapters.
        setDocs();
        setEmails();
        setSms();

    }

    private void setRecyclerview() {

    }

    private void setDocs() {
        images_adapter.updateList(images);
    }

    private void setSms(){
        // The sms list builds its adapter with 0 and the email list with 1; apart from that and
        // the target view, setSms and setEmails are identical.
        recyclerviewAdapterSms=new RecyclerviewAdapterEmailSms(0);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        recyclerViewSMS.setLayoutManager(linearLayoutManager);
        recyclerViewSMS.setAdapter(recyclerviewAdapterSms);
        recyclerviewAdapterSms.updateList(smsList);
    }

    private void setEmails(){
        recyclerviewAdapterEmail=new RecyclerviewAdapterEmailSms(1);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        recyclerViewEmail.setLayoutManager(linearLayoutManager);
        recyclerViewEmail.setAdapter(recyclerviewAdapterEmail);
        recyclerviewAdapterEmail.updateList(emailList);
    }

    /**
     * Always returns true, so any view this listener is attached to reports every touch as
     * consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.getAction();
        return true;
    }



    public void save(View v) {
    }

    private void takeScreenshot() {
        Date now = new Date();
        // The pattern orders the parts from year down to seconds, so file names sort by capture
        // time. Two captures in the same second map to the same path, and the second one replaces
        // the first.
        CharSequence stamp = DateFormat.format("yyyy-MM-dd_HH-mm-ss", now);
        // Clears the static jsonArray2 held on SelectPartyName before the capture.
        SelectPartyName.jsonArray2 = null;

        try {
            // The file name is the formatted capture time.
            String imagePath = Environment.getExternalStorageDirectory().toString() + "/" + stamp + ".jpg";
            View v = getWindow().getDecorView().getRootView();
            // The drawing cache is switched on only long enough to copy it into a new bitmap. The
            // copy is made first so that the bitmap stays usable after the cache is switched off.
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            File imageFile = new File(imagePath);

            // Try-with-resources closes the stream even if compress throws.
            try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                int quality = 100;
                // A quality of 100 asks the JPEG encoder for its highest quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            }


//SELECTS  DOCMENT SHARING
            showAlertDialog(imageFile);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public void showAlertDialog(final File file){
        AlertDialog.Builder builder = new AlertDialog.Builder(AddPaymentrSuccessfull.this);
        View view = LayoutInflater.from(AddPaymentrSuccessfull.this).inflate(R.layout.alert_share_recipt,null,false);
        final TextView okButton = view.findViewById(R.id.okbutton);
        final TextView exit=view.findViewById(R.id.exit);
        builder.setView(view);
        final AlertDialog aDialog = builder.create();
        aDialog.setCancelable(true);
        // The transparent window background lets the inflated layout's own shape show without the
        // default dialog frame.
        aDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent();
                // A specific messaging package is targeted if it is installed, otherwise its
                // business variant. If neither is installed, no package is set and the chooser
                // lists every app that handles image sends.
                if (isPackageInstalled("com.whatsapp")) {
                    intent.setPackage( "com.whatsapp");
                }else if (isPackageInstalled("com.whatsapp.w4b")) {
                    intent.setPackage( "com.whatsapp.w4b");
                }
                intent.setAction(Intent.ACTION_SEND);
                // The request number travels as the message text alongside the image.
                intent.putExtra(android.content.Intent.EXTRA_TEXT,reqNo.getText().toString());
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(intent,"Share recipt"));
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the dashboard starts, and finish() removes this
                // screen so Back does not return to it.
                Intent intent = new Intent(AddPaymentrSuccessfull.this,NewDashboardActivity.class);
                aDialog.dismiss();
                startActivity(intent);
                finish();
            }
        });

        aDialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK moves on to the dashboard. Other results leave this
        // screen open.
        if(resultCode == RESULT_OK) {
            startActivity(new Intent(this, NewDashboardActivity.class));
            finish();
        }
    }
}
