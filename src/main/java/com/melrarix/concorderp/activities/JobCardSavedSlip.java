/*
 * Shows the saved job card's number and date, which JobCardEntryActivity passes as the req_no and
 * date extras, and plays a check-mark animation half a second after the screen opens. The close
 * button only finishes the screen.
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

public class JobCardSavedSlip extends CommonBaseActivity {

    AppCompatImageView circleCheck;
    TextView reqNoView;
    TextView dateView;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobcard_saved_slip);
        circleCheck = (AppCompatImageView) findViewById(R.id.circle_check);

        reqNoView = (TextView) findViewById(R.id.req_no);
        dateView = (TextView) findViewById(R.id.date);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        // After 500 ms on the main thread, the check drawable is swapped in and started. It is
        // tested against both the platform and the compat animated vector classes because the
        // loaded drawable may be either, and any other type is shown without animating.
        disposable = Completable.timer(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {

                        circleCheck.setImageResource(R.drawable.toggle_unchecked_checked);

                        if (circleCheck.getDrawable() instanceof AnimatedVectorDrawable) {
                            ((AnimatedVectorDrawable) circleCheck.getDrawable()).start();
                        } else if (circleCheck.getDrawable() instanceof AnimatedVectorDrawableCompat) {
                            ((AnimatedVectorDrawableCompat) circleCheck.getDrawable()).start();
                        }

                    }
                });

        reqNoView.setText(getIntent().getStringExtra("req_no"));
        dateView.setText(getIntent().getStringExtra("date"));

    }

    @Override
    protected void onDestroy() {
        // Disposing cancels a pending timer, so its callback never touches the views of a
        // destroyed screen.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

}
