/*
 * Shows one image full-screen as the target of a shared-element transition. It holds back the
 * enter animation, gives the image view the transition name passed in the intent, and loads
 * "image_url" with Picasso. It resumes the animation once loading succeeds or fails. A fade is
 * used for window enter and exit, and the close view finishes the activity.
 */
package com.melrarix.concorderp.activities;

import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;

public class PopupFullImageSharedElementTransition extends AppCompatActivity {

    ImageView sharedImage;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_full_image_shared_element_transition);
        // Postponed so the shared-element animation does not run before the image arrives; both
        // Picasso callbacks resume it, so a failed load does not leave the transition waiting.
        supportPostponeEnterTransition();
        findViewById(R.id.imageView_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Fade transition = new Fade();
            // Excluding the status and navigation bar backgrounds keeps them from fading along
            // with the window content.
            transition.excludeTarget(android.R.id.statusBarBackground, true);
            transition.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setEnterTransition(transition);
            getWindow().setExitTransition(transition);
        }

        Bundle extras = getIntent().getExtras();
        sharedImage = findViewById(R.id.shared_image);
        String transition_name = extras.getString("shared_transition_name");

        // Must equal the name the launching screen gave its view, or Android cannot pair the two
        // views for the shared-element animation.
        sharedImage.setTransitionName(transition_name);

        Picasso.with(this).load(getIntent().getStringExtra("image_url")).into(sharedImage, new Callback() {
            @Override
            public void onSuccess() {
                supportStartPostponedEnterTransition();
            }

            @Override
            public void onError() {
                supportStartPostponedEnterTransition();
            }
        });
    }
}
