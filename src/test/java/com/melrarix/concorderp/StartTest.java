package com.melrarix.concorderp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.activities.ChooseLanguageActivity;
import com.melrarix.concorderp.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app started from its launcher with no saved language. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartAsksForLanguageThenGoesOn() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent chooser = shadowOf(splash).getNextStartedActivity();
        assertEquals(ChooseLanguageActivity.class.getName(), chooser.getComponent().getClassName());

        ChooseLanguageActivity choose = Robolectric.buildActivity(ChooseLanguageActivity.class, chooser).setup().get();
        RecyclerView list = choose.findViewById(R.id.language_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(list.getAdapter().getItemCount() > 1);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("English", ((TextView) first.itemView.findViewById(R.id.language)).getText().toString());
        first.itemView.findViewById(R.id.language).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("en", choose.getSharedPreferences().getString("language_code", ""));
    }
}
