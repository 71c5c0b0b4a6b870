/*
 * Fades each ViewPager page by its distance from the centre (alpha 1 − |position|) and scrolls its
 * content by position times its width.
 */
package com.melrarix.concorderp.custom_views;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class FadePageTransformer implements ViewPager.PageTransformer {

	public void transformPage(View view, float position) {
		view.setAlpha(1 - Math.abs(position));

		if(position<0) {
			view.setScrollX((int)(view.getWidth() * position));
		}else if (position>0){
			view.setScrollX((int)(-view.getWidth() * -position));
		}else{
			view.setScrollX(0);
		}
	}
}
