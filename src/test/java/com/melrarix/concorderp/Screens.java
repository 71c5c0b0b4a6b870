package com.melrarix.concorderp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.Callable;

/**
 * Test helpers: waiting for Volley replies, following started screens, a view tree's text, a
 * swipe, leaving a screen.
 */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper until the condition holds (Volley answers on its own threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the activity to start another screen and starts that screen. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!started[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** The visible text of a view tree, one line a view. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Swipes a laid-out row across its list as a finger would. A right swipe starts on the row's
     * left edge and moves in small steps, so that the first move past the touch slop is still over
     * the row.
     */
    public static void swipe(ViewGroup list, View row, boolean left) {
        float w = list.getWidth(), y = row.getTop() + row.getHeight() / 2f, from = left ? w * 0.9f : row.getLeft() + 2, to = left ? 0 : w;
        int steps = left ? 10 : (int) ((to - from) / 18);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= steps; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, MotionEvent.ACTION_MOVE, from + (to - from) * i / steps, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 5 + 10, MotionEvent.ACTION_UP, to, y, 0));
    }

    /**
     * Sets the screen up and stops it while the stand-in server's lock is held (it handles each
     * request under that lock), so the screen's first replies come only after the stop; then
     * brings the screen back and returns it.
     */
    public static <T extends Activity> T leftWhileLoading(ActivityController<T> screen, Object server) {
        synchronized (server) {
            screen.setup().pause().stop();
        }
        return screen.restart().resume().get();
    }

    /**
     * Destroys the screen as leaving it does, and fails if a receiver of the screen's class stays
     * registered (screens share one base context here, so the receiver's class tells them apart).
     */
    public static void leave(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver.getClass().getEnclosingClass() == screen.getClass()) {
                throw new AssertionError(screen.getClass().getSimpleName() + " left a receiver registered");
            }
        }
    }
}
