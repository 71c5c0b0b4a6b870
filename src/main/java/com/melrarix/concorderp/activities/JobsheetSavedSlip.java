/*
 * Confirmation screen that shows the request number and date passed as extras and plays a
 * check-mark animation half a second after it opens. The timer's Disposable is kept in a field and
 * disposed in onDestroy, so the delayed callback cannot touch views after the activity is gone.
 * The close button just finishes the activity.
 */
package com.melrarix.concorderp.activities;

import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.concurrent.TimeUnit;

public class JobsheetSavedSlip extends CommonBaseActivity {
    AppCompatImageView circleCheckView;
    TextView reqNoView, dateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobsheet_saved_slip);
        circleCheckView=findViewById(R.id.circle_check);
        reqNoView = findViewById(R.id.req_no);
        dateView = findViewById(R.id.date);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The timer fires once on the main thread after 500 ms, so the animation starts after the
        // layout is on screen.
        disposable = Completable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        circleCheckView.setImageResource(R.drawable.toggle_unchecked_checked);
                        // The drawable can be the platform or the compat animated vector,
                        // depending on how the resource loads, so both types are checked before
                        // start.
                        if (circleCheckView.getDrawable() instanceof AnimatedVectorDrawable) {
                            ((AnimatedVectorDrawable) circleCheckView.getDrawable()).start();

                        } else if (circleCheckView.getDrawable() instanceof AnimatedVectorDrawableCompat) {
                            ((AnimatedVectorDrawableCompat) circleCheckView.getDrawable()).start();
                        }
                    }
                });
        reqNoView.setText(getIntent().getStringExtra("req_no"));
        dateView.setText(getIntent().getStringExtra("date"));
    }

    /**
     * Holds the pending timer so that onDestroy can cancel it.
     */
    private Disposable disposable;

    @Override
    protected void onDestroy() {
        // The null check covers the case where onCreate never reached the subscription.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

}
