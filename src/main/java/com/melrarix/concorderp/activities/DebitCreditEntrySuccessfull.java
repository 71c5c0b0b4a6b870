/*
 * Shows the confirmation screen after a debit or credit note is saved, filling its text, titles
 * and item list from the launching intent's string extras. After a 500 ms main-thread timer it
 * swaps in and starts an animated check mark. The share button renders the scroll view's content
 * into a PNG named after the voucher number, then sends it with the voucher text through a
 * chooser. The timer's subscription is kept in a field and disposed in onStop; the share
 * subscription is not stored.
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
import com.melrarix.concorderp.adapters.DebitCreditNoteRvAdapter;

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

public class DebitCreditEntrySuccessfull extends CommonBaseActivity {

    TextView  messageText, voucherNoText, firstAccountTitle, secondAccountTitle, accountNameText, debitAmountText, creditAmountText;
    RecyclerView voucherItemsList;
    /**
     * Built from the "items" extra and handed to the adapter as the last step of onCreate.
     */
    private ArrayList<JSONObject> items;
    private AppCompatImageView mImgCheck;
    /**
     * Holds only the check-mark timer subscription, so onStop can cancel it.
     */
    private Disposable disposable;
    private NestedScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debit_credit_entry_successfull);
        messageText =findViewById(R.id.msg);
        voucherNoText =findViewById(R.id.req_no);
        firstAccountTitle =findViewById(R.id.acc_1_title);
        secondAccountTitle =findViewById(R.id.acc_2_title);
        accountNameText =findViewById(R.id.acount);
        creditAmountText =findViewById(R.id.credit);
        debitAmountText =findViewById(R.id.debit);
        accountNameText.setText(getIntent().getStringExtra("account"));
        creditAmountText.setText(String.format("%s Cr",getIntent().getStringExtra("credit")));
        debitAmountText.setText(String.format("%s Dr",getIntent().getStringExtra("debit")));
        voucherItemsList =findViewById(R.id.voucher_items);
        try {
           // The "items" extra is parsed as a JSON array string; on a parse failure the error is
           // only printed and this list is not assigned.
           items= jsonArrayToArrayList(new JSONArray(getIntent().getStringExtra("items")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Case-insensitive, so "dr" or "DR" gives debit wording, and any other value gives credit
        // wording with the two section titles swapped.
        if (getIntent().getStringExtra("entry_type").equalsIgnoreCase("dr")){
            messageText.setText("Debit Note Saved Successfully");
            firstAccountTitle.setText("Debit Account Details");
            secondAccountTitle.setText("Credit Account Details");
        }else {
            messageText.setText("Credit Note Saved Successfully");
            firstAccountTitle.setText("Credit Account Details");
            secondAccountTitle.setText("Debit Account Details");
        }
        mImgCheck =findViewById(R.id.circle_check);
        voucherNoText.setText(String.format("Voucher No. %s",getIntent().getStringExtra("vchrno")));
        // Fires once after 500 ms on the main thread, so the image and animation calls inside the
        // callback touch views on the thread that owns them.
        disposable = Completable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        mImgCheck.setImageResource(R.drawable.toggle_unchecked_checked);
                        // Both drawable classes are checked because the same resource can inflate
                        // to either the platform or the compat animated type; if it is neither,
                        // the image is only set and nothing animates.
                        if (mImgCheck.getDrawable() instanceof AnimatedVectorDrawable) {
                            AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) mImgCheck.getDrawable();
                            animatedVectorDrawable.start();
                        } else if (mImgCheck.getDrawable() instanceof AnimatedVectorDrawableCompat) {
                            AnimatedVectorDrawableCompat animatedVectorDrawableCompat = (AnimatedVectorDrawableCompat) mImgCheck.getDrawable();
                            animatedVectorDrawableCompat.start();
                        }
                    }
                });
        scrollView=findViewById(R.id.nestedScrollView);
        // Close and exit both just finish the activity and return nothing to the caller.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                finish();
            }
        });

        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {


               // The dialog is cancelled in both onNext and onError, so it closes whether the
               // image is produced or not.
               showProgressDialog("Please wait...Generating Recipt");
                Observable.fromCallable(new Callable<File>() {
                    @Override
                    public File call() throws Exception {
                        // Rendering and writing run on the main thread, since the views may only
                        // be drawn there, and the file is delivered there for the share intent.
                        return screenShot(getWindow().getDecorView().getRootView());
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(File file) {
                                cancelProgressDialog();
                                Uri uri = Uri.fromFile(file);
                                Intent intent = new Intent();
                                // The two package names are tried in order; if neither is
                                // installed, no package is set and the chooser lists every app
                                // that accepts an image send.
                                if (isPackageInstalled("com.whatsapp")) {
                                    intent.setPackage("com.whatsapp");
                                } else if (isPackageInstalled("com.whatsapp.w4b")) {
                                    intent.setPackage("com.whatsapp.w4b");
                                }
                                intent.setAction(Intent.ACTION_SEND);
                                // Sends the shown voucher line, e.g. "Voucher No. 42", as text
                                // alongside the image.
                                intent.putExtra(Intent.EXTRA_TEXT, voucherNoText.getText().toString());
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                intent.setType("image/*");
                                // Lets the receiving app read the image stream it is given.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(intent, "Share recipt"));


                            }

                            @Override
                            public void onError(Throwable e) {
                                cancelProgressDialog();
                                // Also reached when screenShot throws its RuntimeException after a
                                // failed write.
                                Toast.makeText(DebitCreditEntrySuccessfull.this,"Error Occured",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });


            }
        });


        voucherItemsList.setLayoutManager(new LinearLayoutManager(this));
        DebitCreditNoteRvAdapter adpater=new DebitCreditNoteRvAdapter();
        voucherItemsList.setAdapter(adpater);
        adpater.updateList(items);
    }


    public File screenShot(View view) {

        // The file lives in a folder under external storage and is named after the voucher number;
        // for vchrno "42" it is ".../com.melrarix.concorderp/42.png".
        File loc = new File( Environment.getExternalStorageDirectory().getPath() + "/com.melrarix.concorderp/",getIntent().getStringExtra("vchrno") + ".png");
        // A non-empty file for this voucher is reused without redrawing, so repeated shares of one
        // voucher send the first image.
        if (loc.exists() && loc.length()>0){
            return loc;
        }else {


        // The bitmap is twice the full content size, not just the visible part. For example, a
        // 540×1800 child gives a 1080×3600 bitmap, and the canvas scale of 2 maps the child's
        // coordinates onto it.
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getChildAt(0).getWidth() * 2, scrollView.getChildAt(0).getHeight() * 2,
                Bitmap.Config.ARGB_8888);

        Canvas bigcanvas = new Canvas(bitmap);

        bigcanvas.scale(2, 2);

        // A freshly created ARGB_8888 bitmap is transparent, and PNG keeps alpha, so white is
        // painted before the views are drawn over it.
        bigcanvas.drawColor(getResources().getColor(R.color.white));
        scrollView.getChildAt(0).draw(bigcanvas);

        // The image is encoded fully into memory before any file is opened, so the file is only
        // written once encoding is done.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The image is encoded as PNG, as the file extension says.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bytes);
        byte[] bitmapdata = bytes.toByteArray();

        // Creates the app folder under external storage on first use.
        loc.getParentFile().mkdirs();
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(loc);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            outStream.write(bitmapdata);
            outStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file could be non-empty and would pass the reuse check above, so it
            // is deleted before the error is rethrown to the observer.
            loc.delete();
            throw new RuntimeException(e);
        } finally {
            try {
                // Closing happens in finally so the stream is released on both the success path
                // and the failure path.
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return loc;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposing stops a pending timer from running its callback on views after the activity
        // has stopped.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
