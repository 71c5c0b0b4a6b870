/*
 * Base for regular fragments that lazily inflate a subclass layout into a ViewStub inside a shared
 * shell layout with a progress view, and that reload session values such as company, URL, user,
 * token and site from shared preferences each time their view is created. Content is inflated in
 * onCreateView when visible, or later in setUserVisibleHint, and onContentInflated's flag stops a
 * second inflate. Subclasses also get helpers for date reformatting, rounding, asset reading,
 * bitmap downsampling and Crashlytics logging.
 */
package com.melrarix.concorderp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.melrarix.concorderp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class BaseCommonFragment extends Fragment {
    private boolean mHasInflated = false;
    private ViewStub mViewStub;
    private Bundle mSavedInstanceState;
    public View pb;
    public Context mContext;
    @LayoutRes
    protected abstract int getLayoutId();
    DecimalFormat fiveDecimalFormat;
    SharedPreferences sharedPreferences;
    private String company_id;
    private String main_url;
    private String user_id;
    private String token;
    private String site_id;
    private String site_name;
    private SimpleDateFormat ui_date_format;

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getMain_url() {
        return main_url;
    }

    public void setMain_url(String main_url) {
        this.main_url = main_url;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSite_id() {
        return site_id;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public String getSite_name() {
        return site_name;
    }

    public void setSite_name(String site_name) {
        this.site_name = site_name;
    }


    /**
     * Builds a new SimpleDateFormat for the pattern on every call, in the default locale, and also
     * stores it in ui_date_format.
     */
    public  SimpleDateFormat getUi_date_format(String dateFor) {
        return ui_date_format = new SimpleDateFormat(dateFor, Locale.getDefault());
    }

    public  SimpleDateFormat getServer_date_format(String dateForServer) {
        return new SimpleDateFormat(dateForServer, Locale.getDefault());
    }

    /**
     * A yyyy-MM-dd date as dd-MM-yyyy, for a title; other text comes back as it is.
     */
    protected String toDisplayDate(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            // The output formatter is built first, then the parser, which leaves ui_date_format
            // set to the yyyy-MM-dd one. DateFormat.parse reads only a leading date, so text with
            // extra characters after a valid date is still reformatted.
            return getUi_date_format("dd-MM-yyyy").format(getUi_date_format("yyyy-MM-dd").parse(stored));
        } catch (ParseException e) {
            return stored;
        }
    }





    protected abstract void onContentReady(View v, Bundle savedInstanceState);
    /**
     * Rounds to the nearest whole number, not down: 12.7 gives 13.0, and halves go toward positive
     * infinity, so 12.5 gives 13.0.
     */
    public double getIntegerPart(double number){
        if(number == 0.0){
            return 0.0;
        }
        else {
            return round(number,0);
        }
    }
    /**
     * Returns the step from number to its rounded whole value, to two decimals. Example: 12.3
     * gives 12.0 - 12.3, about -0.3000000000000007, which rounds to -0.3; 12.7 gives 0.3. The
     * second round trims floating-point noise from the subtraction.
     */
    public double getRoundOffPart(double number){
        if(number == 0.0){
            return 0.0;
        }
        else {
                number = round(number, 0)-number;
            number = round(number, 2);
            return number;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mMainLayout = inflater.inflate(R.layout.fragment_viewstub, container, false);
        mViewStub = (ViewStub) mMainLayout.findViewById(R.id.fragmentViewStub);
        pb = mMainLayout.findViewById(R.id.pb);
        mViewStub.setLayoutResource(getLayoutId());
        mSavedInstanceState = savedInstanceState;
        // Each value falls back to the string "0" when its key is absent. These reads need
        // getSharedPreferences to be non-null, which holds while an activity is attached and not
        // finishing.
        company_id = getSharedPreferences().getString("lastcompanyid", "0");
        main_url = getSharedPreferences().getString("main_url", "0");
        token = getSharedPreferences().getString("token", "0");
        user_id = getSharedPreferences().getString("user_id", "0");
        site_id =  getSharedPreferences().getString("lastsiteid", "0");
        site_name = getSharedPreferences().getString("site_name", "0");
        setUser_id(user_id);
        setSite_id(site_id);
        setSite_name(site_name);
        setToken(token);

        // mMainLayout is passed because getView() is not yet set while onCreateView is still
        // running.
        if (getUserVisibleHint() && !mHasInflated) {
            final View mContentView = mViewStub.inflate();
            onContentReady(mContentView, mSavedInstanceState);
            onContentInflated(mMainLayout);
        }
        return mMainLayout;
    }

    /**
     * Scales by 10 to the power digits, rounds with Math.round, and scales back: round(3.14159, 2)
     * computes Math.round(314.159) = 314, giving 3.14.
     */
    public double round(double value, int digits) {
        double multiplier = (int) Math.pow(10, digits);
        return Math.round(value * multiplier) / multiplier;
    }
    /**
     * Created on first use and reused. The pattern always prints five fraction digits and may
     * print no integer digit, so 0.5 formats as ".50000" and 2 as "2.00000".
     */
    public DecimalFormat getFiveDecimalFormat() {
        if (fiveDecimalFormat == null) {
            fiveDecimalFormat = new DecimalFormat("#.00000");
        }
        return fiveDecimalFormat;
    }


    /**
     * Reads the named asset into a buffer sized by available() and decodes it as UTF-8; on an
     * IOException it prints the stack trace and returns null.
     */
    public String readJSONFromAsset(String jsonStringFileNameWithExtension, Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(jsonStringFileNameWithExtension);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }


    /**
     * Fetched once and cached; it stays null, and is retried on the next call, while there is no
     * activity or the activity is finishing. The file name comes from a string resource, opened in
     * MODE_PRIVATE.
     */
    public SharedPreferences getSharedPreferences() {
        if(sharedPreferences == null && getActivity()!=null){
            if (!getActivity().isFinishing()) {
                sharedPreferences = getActivity().getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
            }
        }
        return sharedPreferences;
    }

    /**
     * A null or empty message is replaced with a fixed placeholder before logging at debug level.
     */
    public void showLog(String tag, String message) {
        if (message == null | TextUtils.isEmpty(message))
            message = "Empty Message";
        Log.d(tag, message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK result with a non-null intent reaches super; any other result stops here.
        if (resultCode != Activity.RESULT_OK | intent == null)
            return;

        super.onActivityResult(requestCode, resultCode, intent);
    }
    /**
     * Halves the bounds until one more halving would drop a side below 600: 1300x1300 halves once
     * to 650x650 (scale 2). If the file is not a decodable image, outWidth is -1, the loop stops
     * at scale 1 and the second decode returns null.
     */
    public Bitmap decodeAndResizeFile(File f) {

        try {
            BitmapFactory.Options optionSize = new BitmapFactory.Options();
            optionSize.inJustDecodeBounds = true;
            optionSize.inTargetDensity = 1500;
            FileInputStream boundsStream = new FileInputStream(f);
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

    /**
     * Reports the exception to Crashlytics as a non-fatal through logException, whatever its type.
     */
    public void sendJsonErrorToServer(Exception error) {
        Crashlytics.logException(error);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mViewStub is null before onCreateView and after onDetach, so visibility changes in those
        // windows inflate nothing.
        if (isVisibleToUser && mViewStub != null && !mHasInflated) {
            onContentReady(mViewStub.inflate(), mSavedInstanceState);
            onContentInflated(getView());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset so a reattached fragment inflates its content again, into the stub of its new
        // view: the old stub was replaced by its content.
        mHasInflated = false;
        mViewStub = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Acts only when pb is GONE and the fragment is added; an INVISIBLE pb is left unchanged by
     * both this method and cancelProgressDialog.
     */
    public void showProgressDialog() {
        if (pb != null && pb.getVisibility() == View.GONE && isAdded()) {
            pb.setVisibility(View.VISIBLE);
        }
    }

    public void cancelProgressDialog() {
        if (pb != null && pb.getVisibility() == View.VISIBLE && isAdded()) {
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * Indefinite snackbar with a Try Again action on the activity's content view; skipped when
     * there is no activity or it is finishing.
     */
    private void snackBar(String message, View.OnClickListener clickListener) {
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
