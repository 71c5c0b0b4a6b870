/*
 * Shows a receipt slip after a payment requisition's status changes, filling its text views from
 * intent extras and from a JSON record passed as the "account_details" extra. The record's status
 * code picks the word placed in the success message. Half a second after creation, a check-mark
 * animation starts on the main thread. The share button captures the scroll view to a PNG through
 * screenShot and hands the file to a share chooser. Two disposables track the animation timer and
 * the share subscription: onStop disposes the first and onDestroy disposes the second.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequisitionApproveRejectSlip extends CommonBaseActivity {

    /**
     * Holds the one-shot animation timer, so onStop can cancel it before it fires on a stopped
     * screen.
     */
    private Disposable disposable;
    /**
     * Assigned in the share observer's onSubscribe and disposed only in onDestroy.
     */
    private Disposable shareDisposable;
    private TextView req_no , site_balance , company_balance, msg;
    private AppCompatImageView mImgCheck;
    /**
     * Parsed from the account_details extra in onCreate; its status, app_amt and remark keys feed
     * the message, amount and description.
     */
    JSONObject accountDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_requisition_add_successfull);

        // The close icon goes back, while the exit button further down calls finish directly.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        try {
            accountDetails = new JSONObject(getIntent().getStringExtra("account_details"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        req_no = findViewById(R.id.req_no);
        site_balance = findViewById(R.id.site_balance);
        company_balance = findViewById(R.id.company_balance);
        msg = findViewById(R.id.msg);
        TextView amount = findViewById(R.id.amount);
        NestedScrollView scrollView = findViewById(R.id.nestedScrollView);
        TextView site_name = findViewById(R.id.site_name);
        TextView description = findViewById(R.id.description);
        TextView account_name = findViewById(R.id.account_name);

        mImgCheck = findViewById (R.id.circle_check);

        System.out.println("site_balance" + getIntent().getStringExtra("site_balance"));
        System.out.println("company_balance" + getIntent().getStringExtra("company_balance"));
        // Both balances are shown exactly as passed in the extras, with no formatting.
        site_balance.setText(getIntent().getStringExtra("site_balance"));
        company_balance.setText(getIntent().getStringExtra("company_balance"));
        String status = null;
        try {
            status = accountDetails.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Maps the status code to a word for the message. For example, "2" becomes "Rejected",
        // giving "Payment Requisition Rejected Successfully". Any code other than 1, 2 or 10 is
        // left as the raw code in the sentence.
        switch (status) {
            // Approved
            case "1":
                status = "Approved";
                break;
            // Rejected
            case "2":
                status = "Rejected";
                break;
            // On hold
            case "10":
                status = "On hold";
                break;
        }
        String str = "Payment Requisition %s Successfully";
        msg.setText(String.format(str, status));

        // The timer fires once after 500 ms on the main thread. The animated drawable is set only
        // then, so the check mark animates after the delay rather than at layout time.
        disposable = Completable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void run() throws Exception {
                        mImgCheck.setImageResource(R.drawable.toggle_unchecked_checked);
                        // Starts whichever animated vector class the resource inflated to,
                        // platform or compat; any other drawable type stays static.
                        if (mImgCheck.getDrawable() instanceof AnimatedVectorDrawable) {
                            AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) mImgCheck.getDrawable();
                            animatedVectorDrawable.start();
                        } else if (mImgCheck.getDrawable() instanceof AnimatedVectorDrawableCompat) {
                            AnimatedVectorDrawableCompat animatedVectorDrawable = (AnimatedVectorDrawableCompat) mImgCheck.getDrawable();
                            animatedVectorDrawable.start();
                        }
                    }
                });

        req_no.setText(String.format("Payment Requisition No.: %s", getIntent().getStringExtra("pr_no")));
        site_name.setText(String.format("Site Name: %s", getIntent().getStringExtra("site_name")));
        try {
            // The amount is prefixed with the rs_ string resource, e.g. app_amt "1500" shows as
            // that prefix followed by 1500. All three setters share one try, so a missing app_amt
            // also leaves account_name and description unset.
            amount.setText(String.format("Approval amount: %s%s", getString(R.string.rs_), accountDetails.getString("app_amt")));
            account_name.setText(getIntent().getStringExtra("account_name"));
            description.setText(accountDetails.getString("remark"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The file name depends only on pr_no, so sharing the same requisition again uses the same
        // path. For example, pr_no "42" gives PR_APPROVAL_42.png in a com.melrarix.concorderp
        // folder under external storage.
        File screenshotFile = new File(Environment.getExternalStorageDirectory().getPath() + "/com.melrarix.concorderp/", "PR_APPROVAL_" + getIntent().getStringExtra("pr_no") + ".png");

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before subscribing and is cancelled in onNext or onError,
                // whichever the capture reaches.
                showProgressDialog("Please wait...Generating Recipt");
                // The capture runs on the main thread, since the views may only be drawn there, and
                // onNext handles the file there too, where the dialog and startActivity calls run.
                Observable<File> observable = Observable.fromCallable(() -> screenShot(scrollView, screenshotFile));
                observable.subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                shareDisposable = d;
                            }

                            @Override
                            public void onNext(File file) {
                                cancelProgressDialog();
                                // The share carries a file scheme Uri built directly from the
                                // saved path.
                                Uri uri = Uri.fromFile(file);
                                Intent shareIntent = new Intent();
                                if (isPackageInstalled("com.whatsapp")) {
                                    shareIntent.setPackage("com.whatsapp");
                                } else if (isPackageInstalled("com.whatsapp.w4b")) {
                                    shareIntent.setPackage("com.whatsapp.w4b");
                                }

                                shareIntent.setAction(Intent.ACTION_SEND);
                                // The text part repeats the file's base name without the .png
                                // extension.
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "PR_APPROVAL_" + getIntent().getStringExtra("pr_no"));
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.setType("image/*");
                                // Lets the receiving app read the image Uri it is handed.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(shareIntent, "Share recipt"));
                            }

                            @Override
                            public void onError(Throwable e) {
                                cancelProgressDialog();
                                Toast.makeText(PaymentRequisitionApproveRejectSlip.this, "Error Occured", Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the timer is cancelled here, so a capture already started keeps running after
        // onStop until onDestroy disposes it.
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }

    @Override
    protected void onDestroy() {
        // Disposes the share subscription before the base class tears down, so onNext cannot touch
        // the dialog or start the chooser afterwards.
        if (shareDisposable != null && !shareDisposable.isDisposed())
            shareDisposable.dispose();
        super.onDestroy();
    }

}
