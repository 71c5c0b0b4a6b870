package com.melrarix.concorderp.utility_classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.services.JSONExceptionReportingService;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers shared by the screens: request parameters, number and date formatting, logging
 * and error reporting.
 */
public class GeneralUtility {

    private static final String TAG = "GeneralUtility";
    private static ProgressDialog progressDialog;

    /**
     * Volley refuses a parameter map holding a null key or value: null keys are dropped and null
     * values are sent as "".
     */
    public static Map<String, String> filterParams(Map<String, String> params) {
        HashMap<String, String> filtered = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null) {
                filtered.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return filtered;
    }

    public static ArrayList<String> convertCommaSeparatedStringToArraylist(String commaSeparated) {
        ArrayList<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(commaSeparated)) {
            return list;
        }
        for (String item : Arrays.asList(commaSeparated.split(","))) {
            list.add(item.trim());
        }
        return list;
    }

    public static String convertArraylistToCommaSeparatedString(ArrayList<String> list) {
        return TextUtils.join(",", list);
    }

    /**
     * Returns the date unchanged when it does not parse with fromFormat.
     */
    public static String convertDateFormat(String fromFormat, String date, String toFormat) {
        try {
            Date parsed = new SimpleDateFormat(fromFormat, Locale.getDefault()).parse(date);
            return new SimpleDateFormat(toFormat, Locale.getDefault()).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /**
     * "HH:mm:ss" or "HH:mm" to "hh:mm a".
     */
    public static String convertTo12Hour(String time) {
        String format = time.split(":").length > 2 ? "HH:mm:ss" : "HH:mm";
        return convertDateFormat(format, time, "hh:mm a");
    }

    public static String getFileExtension(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1);
    }

    /**
     * Static map image of a recorded trip: the encoded path drawn between its source and
     * destination markers, sized to the view that shows it.
     */
    public static String getPathString(String encodedPath, String center, int width, int height, String source, String destination) {
        return "https://maps.googleapis.com/maps/api/staticmap?size=" + width + "x" + height
                + "&center=" + center
                + "&markers=color:green%7C" + source
                + "&markers=color:red%7C" + destination
                + "&path=weight:3%7Ccolor:blue%7Cenc:" + encodedPath;
    }

    public static String readJSONFromAsset(String fileName, Context context) {
        try {
            InputStream is = context.getAssets().open(fileName);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * "12.500" gives "12.5" and "12.00" gives "12"; text that is not a number is returned as is.
     */
    public static String removeTrailingZeros(String number) {
        try {
            return new BigDecimal(number.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException | NullPointerException e) {
            return number;
        }
    }

    public static String removeZeroesDecimal(String number) {
        return removeTrailingZeros(number);
    }

    public static String trimTrailingZeroes(String number) {
        return removeTrailingZeros(number);
    }

    /**
     * Shows the message on the input layout while the field is empty.
     */
    public static boolean verifyEdittext(ConcordEdittext editText, TextInputLayout inputLayout, String message) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            inputLayout.setError(message);
            return false;
        }
        inputLayout.setError(null);
        inputLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Whole days from a "yyyy-MM-dd" date until today.
     */
    public static long getDaysBetweenDates(String date) {
        try {
            Date from = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
            return TimeUnit.MILLISECONDS.toDays(new Date().getTime() - from.getTime());
        } catch (ParseException e) {
            return 0;
        }
    }

    public static void showProgresDialog(Context context) {
        cancelProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...Loading data");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    public static void l(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logThis(String message) {
        Log.d(TAG, message);
    }

    /**
     * Hands the reply that failed to parse and the exception to JSONExceptionReportingService.
     */
    public static void sendErrorReportToServer(String response, Exception e, Context context) {
        Intent intent = new Intent(context, JSONExceptionReportingService.class);
        intent.putExtra("tag", TAG);
        intent.putExtra("json", response);
        intent.putExtra("error", e.toString());
        context.startService(intent);
    }

    public static void showError(VolleyError error, Context context) {
        String message = "Something went wrong";
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            message = "Network Error";
        } else if (error instanceof ServerError) {
            message = "Server Error";
        } else if (error instanceof AuthFailureError) {
            message = "Authentication failure";
        } else if (error instanceof ParseError) {
            message = "Parsing error";
        } else if (error instanceof TimeoutError) {
            message = "Connection TimeOut";
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
