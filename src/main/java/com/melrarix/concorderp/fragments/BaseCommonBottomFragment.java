/*
 * Base for bottom-sheet dialog fragments that inflate a subclass layout lazily into a ViewStub
 * inside a shared shell layout, which also holds a progress view. onCreateView inflates the shell
 * and points the stub at getLayoutId(); the stub is inflated right then if the fragment is
 * user-visible, or later in setUserVisibleHint. Both paths call onContentReady and then
 * onContentInflated, whose flag keeps the stub from being inflated twice, and onDetach clears that
 * flag. Also offers a power-of-two downsampling image decode, progress-view toggles and a retry
 * snackbar.
 */
package com.melrarix.concorderp.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.melrarix.concorderp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class BaseCommonBottomFragment extends BottomSheetDialogFragment {
    /**
     * Set by onContentInflated; it prevents a second ViewStub.inflate, which a stub already
     * replaced in its layout cannot perform.
     */
    private boolean mHasInflated = false;
    private ViewStub mViewStub;
    private Bundle mSavedInstanceState;
    public View pb;

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void onContentReady(View v, Bundle savedInstanceState);

    public Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mMainLayout = inflater.inflate(R.layout.fragment_viewstub, container, false);
        mViewStub = (ViewStub) mMainLayout.findViewById(R.id.fragmentViewStub);
        pb = mMainLayout.findViewById(R.id.pb);
        mViewStub.setLayoutResource(getLayoutId());
        mSavedInstanceState = savedInstanceState;
        // If initially hidden, do not inflate UI
        if (getUserVisibleHint() && !mHasInflated) {
            final View mContentView = mViewStub.inflate();
            onContentReady(mContentView, mSavedInstanceState);
            onContentInflated(mMainLayout);
        }
        return mMainLayout;
    }

    /**
     * Decodes f in two passes: a bounds-only read gives the size, then the image is halved until
     * one more halving would take either side below 600 pixels. Example: 4000x3000 halves to
     * 2000x1500 (scale 2), then to 1000x750 (scale 4); 500 would be too small, so it decodes at
     * about 1000x750. A missing file returns null through the IOException catch.
     */
    public Bitmap decodeAndResizeFile(File f) {

        try {
            BitmapFactory.Options optionSize = new BitmapFactory.Options();
            optionSize.inJustDecodeBounds = true;
            optionSize.inTargetDensity = 1500;
            FileInputStream boundsStream = new FileInputStream(f);
            // With inJustDecodeBounds set, this only fills outWidth and outHeight; no bitmap is
            // allocated.
            BitmapFactory.decodeStream(boundsStream, null, optionSize);
            boundsStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = 600;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            int width_tmp = optionSize.outWidth;
            int height_tmp = optionSize.outHeight;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
            resizeOptions.inSampleSize = scale;
            resizeOptions.inTargetDensity = 1500;
            FileInputStream imageStream = new FileInputStream(f);
            Bitmap decoded = BitmapFactory.decodeStream(imageStream, null, resizeOptions);
            imageStream.close();
            return decoded;
        } catch (IOException e) {
            return null;
        }
    }

    @CallSuper
    protected void onContentInflated(View mContentView) {
        mHasInflated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mViewStub is null until onCreateView runs, so a visibility change before that inflates
        // nothing and onCreateView handles it instead.
        if (isVisibleToUser && mViewStub != null && !mHasInflated) {
            onContentReady(mViewStub.inflate(), mSavedInstanceState);
            onContentInflated(getView());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHasInflated = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public void showProgressDialog() {
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        }
    }

    public void cancelProgressDialog() {
        if (pb != null) {
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an indefinite snackbar on the activity's content view with a Try Again action bound to
     * clickListener; nothing shows when there is no activity or it is finishing.
     */
    public void snackBar(String message, View.OnClickListener clickListener) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                    .setAction("Try Again", clickListener);
            snackbar.setActionTextColor(Color.RED);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.DKGRAY);
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }
}
