// Stand-in for CircularReveal 1.x's ViewAnimationUtils (io.codetail.animation, not served by any
// registry): wraps the platform circular reveal in a SupportAnimator.
package io.codetail.animation;

import android.view.View;

public class ViewAnimationUtils {
    private ViewAnimationUtils() {
    }

    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
