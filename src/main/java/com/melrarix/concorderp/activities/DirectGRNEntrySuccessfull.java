/*
 * Shows a confirmation screen for a receipt entry. onCreate reads header values and a JSON item
 * list from the launching intent, shows only the header rows that have values, lists the items in
 * a recycler view, and plays a check-mark animation after half a second. The parsed items drive
 * one button, which turns them into material-issue rows for MaterialIssueActivity. Another button
 * renders the scroll view's content to a PNG through screenShot and offers it in a share chooser.
 * The animation timer's subscription is kept so onDestroy can dispose it.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterGrnItemsSuccessfull;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectGRNEntrySuccessfull extends CommonBaseActivity {

    /**
     * Folder under external storage that is created in onCreate; screenShot rebuilds the same path
     * itself and writes into it.
     */
    private File parent_directory;
    /**
     * Item objects parsed from the "items" extra; stays null if that extra cannot be parsed as a
     * JSON array.
     */
    private ArrayList<JSONObject> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_grnentry_successfull);

        mImgCheck = findViewById(R.id.circle_check);
        reqNoText = findViewById(R.id.req_no);
        vehicleNumText = findViewById(R.id.vehicle_num);
        grnDateText = findViewById(R.id.grn_date);
        manualSlipNoText = findViewById(R.id.manual_slip_no);
        receivedDateText = findViewById(R.id.received_date);
        vendorNameText = findViewById(R.id.vendor_name);
        recByText = findViewById(R.id.rec_by);
        recLocationText = findViewById(R.id.rec_location);
        pfChargesText = findViewById(R.id.pfcharges);
        vatGstPfText = findViewById(R.id.vat_gst_pf);
        freightText = findViewById(R.id.freight);
        contentScrollView = findViewById(R.id.nestedScrollView);
        vatGstFreightText = findViewById(R.id.vat_gst_freight);
        totalText = findViewById(R.id.total);

        // The "vno" extra is shown here and also names the PNG in screenShot, so each receipt
        // number maps to a single image file.
        reqNoText.setText(reqNo = getIntent().getStringExtra("vno"));


        // Created up front so the FileOutputStream in screenShot has an existing directory to
        // write into.
        parent_directory = new File(Environment.getExternalStorageDirectory().getPath() + "/com.melrarix.concorderp/");
        if (!parent_directory.exists()) {
            parent_directory.mkdirs();
        }

        // Each optional header row is made visible only when its extra is non-null and non-empty;
        // otherwise it keeps its layout visibility.
        if (getIntent().getStringExtra("manual_slip_no") != null && !TextUtils.isEmpty(getIntent().getStringExtra("manual_slip_no"))) {
            manualSlipNoText.setVisibility(View.VISIBLE);
            manualSlipNoText.setText(String.format("#%s", getIntent().getStringExtra("manual_slip_no")));
        }
        if (getIntent().getStringExtra("vendor_name") != null && !TextUtils.isEmpty(getIntent().getStringExtra("vendor_name"))) {
            vendorNameText.setVisibility(View.VISIBLE);
            // Only the value sits inside the bold tag, so Html.fromHtml renders the label plain
            // and the value bold, e.g. "Vendor :" followed by a bold ABC.
            vendorNameText.setText(Html.fromHtml("Vendor :<b>" + getIntent().getStringExtra("vendor_name") + "</b>"));
        }
        if (getIntent().getStringExtra("grn_date") != null && !TextUtils.isEmpty(getIntent().getStringExtra("grn_date"))) {
            grnDateText.setVisibility(View.VISIBLE);
            grnDateText.setText(Html.fromHtml("GRN Date :<b>" + getIntent().getStringExtra("grn_date") + "</b>"));
        }
        if (getIntent().getStringExtra("rec_by") != null && !TextUtils.isEmpty(getIntent().getStringExtra("rec_by"))) {
            recByText.setVisibility(View.VISIBLE);
            recByText.setText(Html.fromHtml("Received by :<b>" + getIntent().getStringExtra("rec_by") + "</b>"));
        }
        if (getIntent().getStringExtra("rec_location") != null && !TextUtils.isEmpty(getIntent().getStringExtra("rec_location"))) {
            recLocationText.setVisibility(View.VISIBLE);
            recLocationText.setText(Html.fromHtml("At Location :<b>" + getIntent().getStringExtra("rec_location") + "</b>"));
        }
        if (getIntent().getStringExtra("veh_number") != null && !TextUtils.isEmpty(getIntent().getStringExtra("veh_number"))) {
            vehicleNumText.setVisibility(View.VISIBLE);
            vehicleNumText.setText(Html.fromHtml("Vehicle Number :<b>" + getIntent().getStringExtra("veh_number") + "</b>"));
        }
        if (getIntent().getStringExtra("received_date") != null && !TextUtils.isEmpty(getIntent().getStringExtra("received_date"))) {
            receivedDateText.setVisibility(View.VISIBLE);
            receivedDateText.setText(Html.fromHtml("Received Date :<b>" + getIntent().getStringExtra("received_date") + "</b>"));
        }
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Converts each received item into one material-issue row and opens the issue screen with
        // the whole list.
        findViewById(R.id.create_material_issue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JSONArray jsonArray = new JSONArray();

                // With no items, or items null, the click does nothing and the screen stays open.
                if (items != null && items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {

                        JSONObject oo = items.get(i);
                        JSONObject o = new JSONObject();
                        try {
                            // Both quantities come from pre_rec_qty and rate from unit_rate; the
                            // quantity and weight units both use the received unit, and the
                            // remaining fields get fixed "0" or empty defaults.
                            o.put("req_qty", oo.getString("pre_rec_qty"));
                            o.put("mr_qty", oo.getString("pre_rec_qty"));
                            o.put("rate", oo.getString("unit_rate"));
                            o.put("weight", "0");
                            o.put("machine_id", "0");
                            o.put("issto", "0");
                            o.put("issto_other", "");
                            o.put("isreturnable", "0");
                            o.put("item_id", oo.getString("itemid"));
                            o.put("item_name", oo.getString("item_name"));
                            o.put("unit_id", oo.getString("rec_qty_unit_id"));
                            o.put("unit_name", oo.getString("rec_qty_unit_name"));
                            o.put("unit_id_wt", oo.getString("rec_qty_unit_id"));
                            o.put("unit_name_wt", oo.getString("rec_qty_unit_name"));
                            o.put("remark", "");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(o);

                    }
                    Intent i = new Intent(DirectGRNEntrySuccessfull.this, MaterialIssueActivity.class);
                    // Sent as JSON text under "items", and this screen is finished so Back does
                    // not return to it.
                    i.putExtra("items", String.valueOf(jsonArray));
                    startActivity(i);
                    finish();
                }
            }
        });

        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {

                // The dialog is closed in both onNext and onError, so each outcome of the capture
                // ends it.
                showProgressDialog("Please wait...Generating Recipt");
                Observable.fromCallable(new Callable<File>() {
                    @Override
                    public File call() throws Exception {
                        // Runs on the main thread, because views must be drawn there. The share
                        // intent is built on the main thread in onNext.
                        return screenShot(getWindow().getDecorView().getRootView());
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(File o) {
                                cancelProgressDialog();
                                // Points the share at the PNG that screenShot saved or reused.
                                Uri uri = Uri.fromFile(o);
                                Intent share = new Intent();
                                // Prefers the first package, then the second; if neither is
                                // installed no package is set and the chooser offers every app
                                // that accepts an image send.
                                if (isPackageInstalled("com.whatsapp")) {
                                    share.setPackage("com.whatsapp");
                                } else if (isPackageInstalled("com.whatsapp.w4b")) {
                                    share.setPackage("com.whatsapp.w4b");
                                }
                                share.setAction(Intent.ACTION_SEND);
                                // The shared text is the receipt number shown at the top of the
                                // screen.
                                share.putExtra(Intent.EXTRA_TEXT, reqNoText.getText().toString());
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                share.setType("image/*");
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    startActivity(Intent.createChooser(share, "Share recipt"));
                                } catch (Exception e) {
                                    // If launching the chooser throws, it is tried once more with
                                    // the second package fixed as the target.
                                    share.setPackage("com.whatsapp.w4b");
                                    startActivity(Intent.createChooser(share, "Share recipt"));
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Failures from screenShot land here, including the
                                // RuntimeException it throws when writing the file fails.
                                cancelProgressDialog();
                                Toast.makeText(DirectGRNEntrySuccessfull.this, "Error Occured", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            }
        });

        // If the extra is not valid JSON array text, the exception is only logged and items stays
        // null.
        try {
            items = jsonArrayToArrayList(new JSONArray(getIntent().getStringExtra("items")));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Waits 500 ms on the main thread before swapping in the animated drawable and starting
        // it; the subscription is stored so onDestroy can cancel a timer that has not fired yet.
        disposable = Completable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {

                        mImgCheck.setImageResource(R.drawable.toggle_unchecked_checked);

                        // Covers both drawable classes the resource can inflate to; if it is
                        // neither, the image is set but not animated.
                        if (mImgCheck.getDrawable() instanceof AnimatedVectorDrawable) {
                            ((AnimatedVectorDrawable) mImgCheck.getDrawable()).start();
                        } else if (mImgCheck.getDrawable() instanceof AnimatedVectorDrawableCompat) {
                            ((AnimatedVectorDrawableCompat) mImgCheck.getDrawable()).start();
                        }
                    }
                });
        recyclerViewItems = findViewById(R.id.grn_items);

        recyclerViewItems.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the same items list that the material-issue button reads.
        recyclerviewAdapterGrnItems = new RecyclerviewAdapterGrnItemsSuccessfull(this);
        recyclerViewItems.setAdapter(recyclerviewAdapterGrnItems);
        recyclerviewAdapterGrnItems.updateList(items);

    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending timer so its action does not touch views after the activity is
        // gone.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    private RecyclerviewAdapterGrnItemsSuccessfull recyclerviewAdapterGrnItems;
    private Disposable disposable;
    private NestedScrollView contentScrollView;
    private FileObserver observer;
    private File file;
    private AppCompatImageView mImgCheck;
    TextView reqNoText;
    TextView vehicleNumText;
    TextView grnDateText;
    TextView manualSlipNoText;
    TextView receivedDateText;
    TextView vendorNameText;
    TextView recByText;
    TextView recLocationText;
    TextView pfChargesText;
    TextView vatGstPfText;
    TextView freightText;
    TextView vatGstFreightText;
    TextView totalText;
    RecyclerView recyclerViewItems;
    String reqNo;

    // Renders the scroll view content at double scale and saves it; an existing non-empty file is reused.
    public File screenShot(View rootView) {
        // The file name comes from the "vno" extra in the app folder; e.g. vno R-12 gives
        // R-12.png.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/com.melrarix.concorderp/", getIntent().getStringExtra("vno") + ".png");
        // Because a non-empty file is returned as is, later shares of the same receipt number send
        // the first image even if the screen content has changed.
        if (file.exists() && file.length() > 0) {
            return file;
        }
        // Drawing the scroll view's child rather than the visible window captures the whole
        // content, including parts scrolled off screen. The bitmap is twice the child's size and
        // the canvas is scaled by 2 to fill it; e.g. a 540x1800 child gives a 1080x3600 ARGB_8888
        // bitmap of about 15.6 MB.
        Bitmap original = Bitmap.createBitmap(contentScrollView.getChildAt(0).getWidth() * 2, contentScrollView.getChildAt(0).getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(original);
        canvas.scale(2, 2);
        // Fills the canvas with white before drawing, so areas the views leave undrawn come out
        // white rather than transparent.
        canvas.drawColor(getResources().getColor(R.color.white));
        contentScrollView.getChildAt(0).draw(canvas);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 is ignored and the image keeps full
        // detail.
        original.compress(Bitmap.CompressFormat.PNG, 0, stream);
        byte[] byteArray = stream.toByteArray();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            fos.write(byteArray);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // The partial file is deleted so the reuse check above does not return a broken image
            // next time. The exception is then rethrown so it reaches the share observer's
            // onError.
            file.delete();
            throw new RuntimeException(e);
        } finally {
            try {
                // Closed in finally so the stream is released whether or not the write succeeded.
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }
}
