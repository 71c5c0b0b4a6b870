/*
 * Confirms a saved payment requisition: it fills labels from intent extras and from a JSON
 * "account_details" extra, plays a check-mark animation after a short delay, and lets the user
 * save and share a screenshot. The share button runs takeScreenshot, which writes a JPEG to
 * external storage and then opens showAlertDialog to send that file. The delayed animation is held
 * in disposable and dropped in onStop.
 */
package com.melrarix.concorderp.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequisitionAddSuccessfull extends CommonBaseActivity {
    private AppCompatImageView mImgCheck;
    /**
     * Holds the 500 ms timer subscription so onStop can cancel it.
     */
    private Disposable disposable;
    /**
     * Parsed from the "account_details" extra; supplies the amount, account name and description.
     */
    JSONObject accountDetails;
    private TextView site_balance;
    private TextView company_balance;
    private TextView req_no;
    private TextView amount;
    private TextView site_name;
    private TextView description;
    private TextView account_name;
    private TextView mr_no;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_requisition_add_successfull);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        try {
            // If the extra is not valid JSON the error is only printed and accountDetails stays
            // null.
            accountDetails = new JSONObject(getIntent().getStringExtra("account_details"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        site_balance = findViewById(R.id.site_balance);
        company_balance = findViewById(R.id.company_balance);
        req_no = findViewById(R.id.req_no);
        amount = findViewById(R.id.amount);
        site_name = findViewById(R.id.site_name);
        description = findViewById(R.id.description);
        account_name = findViewById(R.id.account_name);
        mImgCheck = findViewById(R.id.circle_check);
        // Waits 500 ms on the main thread, then swaps in the animated drawable and starts it; if
        // onStop disposes the timer first, the animation never plays, since this setup runs only
        // in onCreate.
        disposable = Completable
                .timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    public void run() throws Exception {
                        mImgCheck.setImageResource(R.drawable.toggle_unchecked_checked);
                        // The drawable may be the platform AnimatedVectorDrawable or the compat
                        // class, depending on how the resource was inflated; each is started
                        // through its own type.
                        if (mImgCheck.getDrawable() instanceof AnimatedVectorDrawable) {
                            ((AnimatedVectorDrawable) mImgCheck.getDrawable()).start();
                        } else if (mImgCheck.getDrawable() instanceof AnimatedVectorDrawableCompat) {
                            ((AnimatedVectorDrawableCompat) mImgCheck.getDrawable()).start();
                        }
                    }
                });

        // A missing extra prints as the text "null", giving for example "Site Bal. null"; the
        // concatenation for the site name behaves the same way.
        site_balance.setText(String.format("Site Bal. %s", getIntent().getStringExtra("site_balance")));
        company_balance.setText(String.format("Company Bal. %s", getIntent().getStringExtra("company_balance")));
        req_no.setText(String.format("Payment Requisition No.: %s" , getIntent().getStringExtra("pr_no")));
        site_name.setText("Site Name: " + getIntent().getStringExtra("site_name"));
        try {
            // The amount is the rs_ string resource followed by the raw "amount" value; if a key
            // is missing, the JSONException skips that label and the ones after it.
            amount.setText(String.format("%s%s", getString(R.string.rs_), accountDetails.getString("amount")));
            account_name.setText(accountDetails.getString("account_name"));
            description.setText(accountDetails.getString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeScreenshot();
            }
        });



    }
    /**
     * Captures the whole window, writes it as a JPEG and opens the share dialog. The file name is
     * the current time formatted as year-month-day_hour-minute-second, so two captures within the
     * same second target the same file and the later one overwrites it. Any failure, from storage
     * to memory, is only printed and no dialog appears.
     */
    private void takeScreenshot() {
        Date now = new Date();
        CharSequence stamp = android.text.format.DateFormat.format("yyyy-MM-dd_HH-mm-ss", now);

        try {
            // image naming and path  to include sd card  appending name you choose for file
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + stamp + ".jpg";

            // create bitmap screen capture
            View v1 = getWindow().getDecorView().getRootView();
            // The drawing cache must be on for getDrawingCache to return the rendered view; it is
            // turned off again right after the bitmap is taken.
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            // The file name is the formatted capture time plus ".jpg", in the external storage
            // root.
            File imageFile = new File(mPath);

            // try-with-resources closes the stream even if compress throws; quality 100 is the
            // highest JPEG quality.
            try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            }
            // Reached only after the file has been written without an exception.
            showAlertDialog(imageFile);
        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
        }
    }
    public void showAlertDialog(File file)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PaymentRequisitionAddSuccessfull.this);
        View view1 = LayoutInflater.from(PaymentRequisitionAddSuccessfull.this).inflate(R.layout.alert_share_recipt, null, false);
        final android.widget.TextView shareRecipt = (android.widget.TextView) view1.findViewById(R.id.okbutton);
        final android.widget.TextView exit = (android.widget.TextView) view1.findViewById(R.id.exit);
        builder.setView(view1);
        android.app.AlertDialog AlertDialog = builder.create();
        AlertDialog.setCancelable(true);
        // Transparent window background so only the inflated layout's own shape is visible.
        AlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        shareRecipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.fromFile(file);

                Intent whatsappIntent = new Intent();
                if(isPackageInstalled("com.whatsapp")) {
                    whatsappIntent.setPackage("com.whatsapp");
                }
                else if(isPackageInstalled("com.whatsapp.w4b")){
                    whatsappIntent.setPackage("com.whatsapp.w4b");
                }

                whatsappIntent.setAction(Intent.ACTION_SEND);
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, req_no.getText().toString());
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
                whatsappIntent.setType("image/*");
                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(whatsappIntent,"Share recipt"));
            }
        } );
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.dismiss();
                finish();
            }
        });
        AlertDialog.show();
    }

    @Override
    protected void onStop() {
        // Disposing stops a pending timer so the drawable is not touched after the screen stops.
        super.onStop();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }


}
