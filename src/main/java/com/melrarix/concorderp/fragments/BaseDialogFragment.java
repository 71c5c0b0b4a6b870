/*
 * Shows this dialog fragment by adding it in a transaction committed with commitAllowingStateLoss,
 * so the call does not throw after the host's state is saved, though the add may be lost on
 * restore.
 */
package com.melrarix.concorderp.fragments;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.jetbrains.annotations.NotNull;

public class BaseDialogFragment extends DialogFragment {

    public void showAllowStateLoss(@NotNull FragmentManager manager) {
        showAllowStateLoss(manager, null);
    }


    public void showAllowStateLoss(@NotNull FragmentManager manager,
            @Nullable String tag) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
}
