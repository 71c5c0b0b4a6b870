package com.melrarix.concorderp.interfaces;

/**
 * Tells the host that one of its fragments came back to the foreground.
 */
public interface FragmentResumeFragment {
    void onFragmentResume(boolean fromManual, int position);
}
