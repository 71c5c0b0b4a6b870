/*
 * Shows a confirmation screen for a saved GRN. After half a second a check mark animates, the
 * header fields are filled from the "grn_info" JSON extra, and the item rows come from the "items"
 * extra. onCreate parses both extras once into grnInfo and arrayList. onResume then writes grnInfo
 * into the text views and rebuilds the recycler adapter from arrayList on every resume, so it
 * relies on onCreate having run first. The continue button draws scrollView into a PNG in the
 * app's folder on external storage and hands that file to a send chooser.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterGrnItemSearch;
import com.melrarix.concorderp.utility_classes.DateReverse;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrnSuccessActivity extends CommonBaseActivity {
    RecyclerView recyclerView;
    LinearLayout successLayout;
    private AppCompatImageView mImgCheck;
    TextView grnNumberText;
    ScrollView scrollView;
    private TextView grn_date;
    private TextView rec_location;
    private TextView received_by;
    private File parent_directory;
    /**
     * Holds the subscription of the half-second check-mark timer started in onCreate.
     */
    private Disposable disposable;
    private TextView against_po_text;
    /**
     * Stays null when the "grn_info" extra could not be parsed, and onResume then leaves every
     * header field as laid out.
     */
    JSONObject grnInfo;
    RecyclerViewAdapterGrnItemSearch grnItemAdapter;
    /**
     * Item rows parsed once in onCreate and handed to a new adapter on each resume.
     */
    private ArrayList<JSONObject> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grn_success);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        successLayout = (LinearLayout) findViewById(R.id.success);
        mImgCheck = (AppCompatImageView) findViewById(R.id.circle_check);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After 500 ms on the main thread, the animated drawable is swapped in and started.
        // setImageResource must come first because the type checks below inspect the drawable it
        // installs. If that drawable is of neither animated type, it is shown without animating.
        disposable = Completable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                mImgCheck.setImageResource(R.drawable.toggle_unchecked_checked);
                if (mImgCheck.getDrawable() instanceof AnimatedVectorDrawable) {
                    ((AnimatedVectorDrawable) mImgCheck.getDrawable()).start();
                } else {
                    if (mImgCheck.getDrawable() instanceof AnimatedVectorDrawableCompat) {
                        ((AnimatedVectorDrawableCompat) mImgCheck.getDrawable()).start();

                    }
                }
            }
        });
        grnNumberText = (TextView) findViewById(R.id.req_no);
        rec_location = (TextView) findViewById(R.id.rec_location);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        received_by = (TextView) findViewById(R.id.received_by);
        // Creates the folder the shared PNG is written into, so it must exist before any share. A
        // false return from mkdirs is not acted on.
        parent_directory = new File(Environment.getExternalStorageDirectory().getPath() + "/com.melrarix.concorderp/");
        if (!parent_directory.exists()) {
            parent_directory.mkdirs();
        }

        try {
            // "items" is a JSON array string; each element becomes one row in the recycler. When it
            // is missing (GrnConfirmActivity sends only "Vno"), the list stays empty.
            arrayList = jsonArrayToArrayList(new JSONArray(getIntent().getStringExtra("items")));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        // Any parse failure caught here leaves grnInfo null, which onResume checks before reading
        // it.
        try {
            grnInfo = (new JSONObject(getIntent().getStringExtra("grn_info")));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }


        // Vno is shown verbatim, so a missing extra displays "GRN No. null" and also names the PNG
        // after that text.
        grnNumberText.setText(String.format("GRN No. %s", getIntent().getStringExtra("Vno")));
        // The file name comes from the displayed text, so Vno "45" gives "GRN No. 45.png". Sharing
        // the same GRN again reuses that file.
        final File imageFile = new File(Environment.getExternalStorageDirectory().getPath() + "/com.melrarix.concorderp/", grnNumberText.getText().toString() + ".png");

        // Acts only on ACTION_UP. Returning true for every event consumes the whole touch stream,
        // so the view's own click and pressed-state handling never run. Each release starts a
        // fresh capture and share.
        findViewById(R.id.continuebutton).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showProgressDialog("Please wait...Generating Recipt");
                    // screenShot runs on the main thread, since the views may only be drawn there,
                    // and the result comes back there because the dialog and startActivity need it.
                    Observable observable = Observable.fromCallable(new Callable<File>() {
                        @Override
                        public File call() throws Exception {
                            return screenShot(scrollView, imageFile);
                        }
                    });
                    // fromCallable emits exactly one File, the one screenShot returns, or passes
                    // any exception it throws to onError. Both paths cancel the progress dialog
                    // shown above.
                    observable.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(File filePath) {
                            cancelProgressDialog();
                            Uri mImageUri = Uri.fromFile(filePath);
                            Intent share = new Intent();
                            if (isPackageInstalled("com.whatsapp")) {
                                share.setPackage("com.whatsapp");
                            } else {
                                if (isPackageInstalled("com.whatsapp.w4b")) {
                                    share.setPackage("com.whatsapp.w4b");
                                }
                            }
                            share.setAction(Intent.ACTION_SEND);
                            // The text extra repeats the heading shown on screen, e.g. "GRN No.
                            // 45", next to the image.
                            share.putExtra(Intent.EXTRA_TEXT, grnNumberText.getText().toString());
                            share.putExtra(Intent.EXTRA_STREAM, mImageUri);
                            share.setType("image/*");
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(share, "Share recipt"));
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The dialog is closed and a toast shown; no file is shared on this
                            // path.
                            cancelProgressDialog();
                            Toast.makeText(GrnSuccessActivity.this, "Error Occured", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without grnInfo, all header fields keep their layout values, but the item list is still
        // set up below.
        if (grnInfo != null) {
            // getString throws when a key is missing, so the first absent key skips every field
            // after it in this block, grn_date included. Only rec_location and received_by check
            // has() and fall back to "NA". The PO line joins three keys, so po_no "12", po_sno "3"
            // and po_date "D" show as "12-3(D)". Each date key shows "" when empty and otherwise
            // goes through DateReverse.reverseDateyyyytodd.
            try {
                ((TextView) findViewById(R.id.vendor)).setText(grnInfo.getString("vendor"));
                ((TextView) findViewById(R.id.po)).setText(grnInfo.getString("po_no") + "-" + grnInfo.getString("po_sno") + "(" + grnInfo.getString("po_date") + ")");
                ((TextView) findViewById(R.id.billno)).setText(grnInfo.getString("bill_no"));
                ((TextView) findViewById(R.id.billno_date)).setText(
                        !TextUtils.isEmpty(grnInfo.getString("bill_date")) ?
                                DateReverse.reverseDateyyyytodd(grnInfo.getString("bill_date")) : ""
                );
                ((TextView) findViewById(R.id.amount)).setText(grnInfo.getString("amount"));
                ((TextView) findViewById(R.id.lrdate)).setText(
                        !TextUtils.isEmpty(grnInfo.getString("lr_date")) ?
                                DateReverse.reverseDateyyyytodd(grnInfo.getString("lr_date")) : ""
                );
                ((TextView) findViewById(R.id.lr_no)).setText(grnInfo.getString("lrno"));
                ((TextView) findViewById(R.id.challannodate)).setText(
                        !TextUtils.isEmpty(grnInfo.getString("challan_date")) ?
                                DateReverse.reverseDateyyyytodd(grnInfo.getString("challan_date")) : ""
                );
                ((TextView) findViewById(R.id.challan_no)).setText(grnInfo.getString("challan"));
                ((TextView) findViewById(R.id.gatepassno)).setText(grnInfo.getString("gatepassno"));
                ((TextView) findViewById(R.id.transport_driver)).setText(grnInfo.getString("transporter"));
                ((TextView) findViewById(R.id.grn_date)).setText(getIntent().getStringExtra("grndate"));
                // findViewById returned null if the layout has no such view, and then the field is
                // skipped.
                if (rec_location != null) {
                    rec_location.setText(grnInfo.has("rec_location") ? grnInfo.getString("rec_location") : "NA");
                }
                if (received_by != null) {
                    received_by.setText(grnInfo.has("received_by") ? grnInfo.getString("received_by") : "NA");
                }
            } catch (JSONException e) {
                // Fields set before the failing key keep their new text; the exception is also
                // sent to Crashlytics.
                com.crashlytics.android.Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        // Runs on every resume, so each return to the screen replaces the adapter and layout
        // manager with new ones built from the same arrayList.
        setRecyclerLayout();
    }

    private void setRecyclerLayout() {
        grnItemAdapter = new RecyclerViewAdapterGrnItemSearch(this, arrayList);
        recyclerView.setAdapter(grnItemAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

}
