/*
 * Fragment base whose onDestroy only calls the superclass, adding no behaviour.
 */
package com.melrarix.concorderp.fragments;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
