/*
 * Fragment base that keeps the Context from onAttach and shows one non-cancelable ProgressDialog
 * built from it.
 */
package com.melrarix.concorderp.fragments;

import android.app.ProgressDialog;
import android.content.Context;

public class CommonBaseFragment extends BaseFragment {
    Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * The dialog is built once, so only the first message is used; later calls reshow it with that
     * text.
     */
    public void showProgressDialog(String mag) {
        if(progressDialog==null){
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(mag);
            progressDialog.setCancelable(false);
        }
            progressDialog.show();

    }
    public void cancelProgressDialog(){
        if(progressDialog!=null)
            progressDialog.cancel();
    }

    ProgressDialog progressDialog;
}
