/*
 * Sets a five-character PIN entered twice through a custom on-screen keyboard, then posts the
 * confirmed value to the server. The keyboard is bound to one hidden EditText at a time. Each
 * hidden field's watcher mirrors its length as bullets across five display boxes. When the first
 * entry reaches five characters, enterAutomatic reveals the confirm row and moves the keyboard to
 * hiddenConfirmPin. A fifth confirm character runs GenerateCpin, which either clears both entries
 * or sends a Volley POST. A successful reply stores pin_status and opens EnterCpin.
 */
package com.melrarix.concorderp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.AutofitTextviewWCustomFonts;
import com.melrarix.concorderp.custom_views.KeyboardView;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as focus and key listener for the display boxes and both hidden fields, so
 * onFocusChange and onKey dispatch on the view id.
 */
public class GenerateCpin extends CommonBaseActivity implements View.OnFocusChangeListener, View.OnKeyListener {
    /**
     * Used as the Volley request tag so onStop can cancel only this screen's pending requests.
     */
    private static final String TAG = "GenerateCpin";

    /**
     * One-character display boxes for the first entry; the code only ever writes a bullet or an
     * empty string into them, while the typed value lives in hiddenPin.
     */
    EditText pinOne, pinTwo, pinThree, pinFour, pinFive;
    /**
     * The two hidden fields hold the real entries: GenerateCpin compares them, and
     * hiddenConfirmPin's text is what gets sent as cpin.
     */
    EditText hiddenPin, hiddenConfirmPin;
    EditText pinOneConfirm, pinTwoConfirm, pinThreeConfirm, pinFourConfirm, pinFiveConfirm;
    ConstraintLayout mainLayout;
    LinearLayout pinLowerLayout;
    AutofitTextviewWCustomFonts lowerText;
    /**
     * Filled from intent extras in onCreate and left null if an extra is absent; a null userId is
     * sent as an empty string.
     */
    String userId;
    String baseUrl;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    BroadcastReceiver finishReceiver;

    private KeyboardView keyboardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_cpin);

        pinOne = findViewById(R.id.pinedittextone);
        pinTwo = findViewById(R.id.pinedittexttwo);
        pinThree = findViewById(R.id.pinedittextthree);
        pinFour = findViewById(R.id.pinedittextfour);
        pinFive = findViewById(R.id.pinedittextfive);
        pinOneConfirm = findViewById(R.id.pinedittextoneconfirm);
        pinTwoConfirm = findViewById(R.id.pinedittexttwoconfirm);
        pinThreeConfirm = findViewById(R.id.pinedittextthreeconfirm);
        pinFourConfirm = findViewById(R.id.pinedittextfourconfirm);
        pinFiveConfirm = findViewById(R.id.pinedittextfiveconfirm);
        hiddenPin = findViewById(R.id.hiddenedittext);
        hiddenConfirmPin = findViewById(R.id.hiddenedittext2);
        mainLayout = findViewById(R.id.main_constraint);
        keyboardView = findViewById(R.id.keyboardview);
        pinLowerLayout = findViewById(R.id.pin_lower_linear);
        lowerText = findViewById(R.id.lowerText);

        // The keyboard starts on the first entry; enterAutomatic later rebinds it to
        // hiddenConfirmPin, and an empty confirm field rebinds it back here.
        keyboardView.setEditText(hiddenPin);

        pinOne.setOnFocusChangeListener(this);
        pinTwo.setOnFocusChangeListener(this);
        pinThree.setOnFocusChangeListener(this);
        pinFour.setOnFocusChangeListener(this);
        pinFive.setOnFocusChangeListener(this);

        // onFocusChange has cases only for the five first-row ids, so focus changes on these
        // confirm boxes reach the listener but take no action.
        pinOneConfirm.setOnFocusChangeListener(this);
        pinTwoConfirm.setOnFocusChangeListener(this);
        pinThreeConfirm.setOnFocusChangeListener(this);
        pinFourConfirm.setOnFocusChangeListener(this);
        pinFiveConfirm.setOnFocusChangeListener(this);

        // onKey acts only on the delete key of the two hidden fields; for every other view or key
        // it returns false.
        hiddenPin.setOnKeyListener(this);
        hiddenConfirmPin.setOnKeyListener(this);
        pinOne.setOnKeyListener(this);
        pinTwo.setOnKeyListener(this);
        pinThree.setOnKeyListener(this);
        pinFour.setOnKeyListener(this);
        pinFive.setOnKeyListener(this);
        pinOneConfirm.setOnKeyListener(this);
        pinTwoConfirm.setOnKeyListener(this);
        pinThreeConfirm.setOnKeyListener(this);
        pinFourConfirm.setOnKeyListener(this);
        pinFiveConfirm.setOnKeyListener(this);

        hiddenPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Picks the branch from the new total length and sets only the box at that position
            // plus those after it, relying on the earlier boxes still holding bullets. Example:
            // going from 2 to 3 characters puts a bullet in pinThree and clears pinFour and
            // pinFive. Lengths above five match no branch.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    pinOne.setText("");
                    pinTwo.setText("");
                    pinThree.setText("");
                    pinFour.setText("");
                    pinFive.setText("");

                } else if (s.length() == 1) {
                    pinOne.setText("\u2022");
                    pinTwo.setText("");
                    pinThree.setText("");
                    pinFour.setText("");
                    pinFive.setText("");

                } else if (s.length() == 2) {
                    pinTwo.setText("\u2022");
                    pinThree.setText("");
                    pinFour.setText("");
                    pinFive.setText("");

                } else if (s.length() == 3) {
                    pinThree.setText("\u2022");
                    pinFour.setText("");
                    pinFive.setText("");

                } else if (s.length() == 4) {
                    pinFour.setText("\u2022");
                    pinFive.setText("");
                } else if (s.length() == 5) {
                    pinFive.setText("\u2022");
                    // A complete first entry opens the confirm row; it does not check whether the
                    // characters are digits.
                    enterAutomatic();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        hiddenConfirmPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length zero is reached when the user deletes every confirm character or when
                // GenerateCpin clears a mismatch. Either way the confirm row is hidden and typing
                // returns to the first entry.
                if (s.length() == 0) {
                    TransitionManager.beginDelayedTransition(mainLayout);
                    keyboardView.setEditText(hiddenPin);
                    pinLowerLayout.setVisibility(View.GONE);
                    lowerText.setVisibility(View.GONE);
                    pinOneConfirm.setText("");
                    pinTwoConfirm.setText("");
                    pinThreeConfirm.setText("");
                    pinFourConfirm.setText("");
                    pinFiveConfirm.setText("");
                } else if (s.length() == 1) {
                    // A bullet masks the digit in the confirm row too.
                    pinOneConfirm.setText("\u2022");
                    pinTwoConfirm.setText("");
                    pinThreeConfirm.setText("");
                    pinFourConfirm.setText("");
                    pinFiveConfirm.setText("");
                } else if (s.length() == 2) {
                    pinTwoConfirm.setText("\u2022");
                    pinThreeConfirm.setText("");
                    pinFourConfirm.setText("");
                    pinFiveConfirm.setText("");
                } else if (s.length() == 3) {
                    pinThreeConfirm.setText("\u2022");
                    pinFourConfirm.setText("");
                    pinFiveConfirm.setText("");
                } else if (s.length() == 4) {
                    pinFourConfirm.setText("\u2022");
                    pinFiveConfirm.setText("");
                } else if (s.length() == 5) {
                    pinFiveConfirm.setText("\u2022");
                    // Only a full five-character confirmation triggers the comparison and the
                    // request.
                    GenerateCpin();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both extras are optional here; nothing checks them before generateCpin builds the URL
        // and parameters.
        if (getIntent() != null) {
            if (getIntent().hasExtra("user_id")) {
                userId = getIntent().getStringExtra("user_id");
            }
            if (getIntent().hasExtra("base_url")) {
                baseUrl = getIntent().getStringExtra("base_url");
            }

        }

        // Any broadcast with the ACTION_FINISH action closes this screen while it is registered.
        IntentFilter filter = new IntentFilter("ACTION_FINISH");
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears the first-row boxes and hiddenPin; clearing hiddenPin also fires its watcher's
     * zero-length branch. The confirm row and hiddenConfirmPin are left as they are.
     */
    public void clearFocus() {
        pinOne.setText("");
        pinTwo.setText("");
        pinThree.setText("");
        pinFour.setText("");
        pinFive.setText("");
        hiddenPin.setText("");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any first-row box that gains focus hands focus to hiddenPin, so typed input always lands
        // in the hidden field. The soft keyboard request runs on both gaining and losing focus.
        switch (v.getId()) {
            case R.id.pinedittextone:
                if (hasFocus) {
                    setFocus(hiddenPin);
                }
                showSofKeyBoard(hiddenPin);
                break;
            case R.id.pinedittexttwo:
                if (hasFocus) {
                    setFocus(hiddenPin);
                }
                showSofKeyBoard(hiddenPin);
                break;
            case R.id.pinedittextthree:
                if (hasFocus) {
                    setFocus(hiddenPin);
                }
                showSofKeyBoard(hiddenPin);
                break;
            case R.id.pinedittextfour:
                if (hasFocus) {
                    setFocus(hiddenPin);
                }
                showSofKeyBoard(hiddenPin);
                break;
            case R.id.pinedittextfive:
                if (hasFocus) {
                    setFocus(hiddenPin);
                }
                showSofKeyBoard(hiddenPin);
                break;

        }
    }

    /**
     * The field is made focusable before requestFocus because Android refuses focus to a view that
     * is not focusable. A null field is ignored.
     */
    public static void setFocus(EditText editText) {
        if (editText == null)
            return;

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Handling only ACTION_DOWN makes one press delete one character instead of acting on both
        // the down and the up event.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.hiddenedittext:
                    // Clears the box at the current last position, then drops the last character.
                    // Example: with 3 characters pinThree is blanked, hiddenPin becomes 2 long,
                    // and its watcher re-sets pinTwo and clears the rest. Returning true consumes
                    // the key so the default delete does not remove a second character.
                    if ((keyCode == KeyEvent.KEYCODE_DEL)) {
                        if (hiddenPin.getText().length() == 5) {
                            pinFive.setText("");
                        } else if (hiddenPin.getText().length() == 4) {
                            pinFour.setText("");
                        } else if (hiddenPin.getText().length() == 3) {
                            pinThree.setText("");
                        } else if (hiddenPin.getText().length() == 2) {
                            pinTwo.setText("");
                        } else if (hiddenPin.getText().length() == 1) {
                            pinOne.setText("");
                        }
                        // Guards against subSequence(0, -1), which would throw on an empty field.
                        if (hiddenPin.length() > 0) {
                            hiddenPin.setText(hiddenPin.getText().subSequence(0, hiddenPin.length() - 1));
                        }
                        return true;

                    }
                    // Other keys on this field fall through to return false, so the normal key
                    // handling still runs.
                    break;
                case R.id.hiddenedittext2:
                    // Same as the first entry, except that deleting the only confirm character
                    // leaves the field empty. That fires the watcher's zero-length branch, which
                    // hides the confirm row.
                    if ((keyCode == KeyEvent.KEYCODE_DEL)) {
                        if (hiddenConfirmPin.getText().length() == 5) {
                            pinFiveConfirm.setText("");
                        } else if (hiddenConfirmPin.getText().length() == 4) {
                            pinFourConfirm.setText("");
                        } else if (hiddenConfirmPin.getText().length() == 3) {
                            pinThreeConfirm.setText("");
                        } else if (hiddenConfirmPin.getText().length() == 2) {
                            pinTwoConfirm.setText("");
                        } else if (hiddenConfirmPin.getText().length() == 1) {
                            pinOneConfirm.setText("");
                        }
                        if (hiddenConfirmPin.length() > 0) {
                            hiddenConfirmPin.setText(hiddenConfirmPin.getText().subSequence(0, hiddenConfirmPin.length() - 1));
                        }
                        return true;

                    }
                    break;

            }
        }

        return false;
    }

    /**
     * Animates the confirm row into view and switches the keyboard's target; hiddenPin keeps its
     * five characters for the later comparison.
     */
    private void enterAutomatic() {
        TransitionManager.beginDelayedTransition(mainLayout);
        pinLowerLayout.setVisibility(View.VISIBLE);
        lowerText.setVisibility(View.VISIBLE);
        keyboardView.setEditText(hiddenConfirmPin);
    }

    /**
     * Applies the focused text-field drawable through setViewBackground, which skips a null view
     * or drawable.
     */
    private void setFocusedPinBackground(EditText editText) {
        setViewBackground(editText, getResources().getDrawable(R.drawable.textfield_focused_holo_light));
    }

    public void setViewBackground(View view, Drawable drawable) {
        if (view == null || drawable == null)
            return;
        view.setBackground(drawable);
    }

    /**
     * On a mismatch the confirm field is cleared first; its watcher hides the confirm row and
     * rebinds the keyboard to hiddenPin. Clearing hiddenPin then blanks the first-row boxes, so
     * the user restarts from the first entry.
     */
    public void GenerateCpin() {
        String pin = String.valueOf(hiddenPin.getText());
        String confirm_pin = String.valueOf(hiddenConfirmPin.getText());
        if (confirm_pin.equals(pin)) {
            generateCpin();
        } else {
            hiddenConfirmPin.setText("");
            hiddenPin.setText("");
        }
    }

    private void generateCpin() {

        // Rejects any confirm length from 0 to 4. This matters mainly for the retry action, which
        // calls this method again and reads the field as it is at that moment.
        if (hiddenConfirmPin.getText().toString().length() == 0 || hiddenConfirmPin.getText().toString().length() == 1 || hiddenConfirmPin.getText().toString().length() == 2 || hiddenConfirmPin.getText().toString().length() == 3 || hiddenConfirmPin.getText().toString().length() == 4) {

            Toast.makeText(this, R.string.enter_valid_pin, Toast.LENGTH_SHORT).show();
            return;
        }

        // Each path through the response and error listeners below cancels this dialog.
        showProgressDialog("");

        String url = baseUrl + "/app/app_mpin.php";
        RequestQueue requestQueue = MyApplicationClass.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");

                    // Code "1" is compared without case; commit writes pin_status synchronously
                    // before EnterCpin starts and this screen finishes.
                    if (res_code.equalsIgnoreCase("1")) {
                        SharedPreferences prefs = getSharedPreferences();
                        prefs.edit().putString("pin_status", "1").commit();

                        Intent intent = new Intent(GenerateCpin.this, EnterCpin.class);
                        startActivity(intent);
                        finish();

                    } else if (res_code.equals("0")) {
                        Toast.makeText(GenerateCpin.this, res_msg, Toast.LENGTH_SHORT).show();
                        clearFocus();
                    } else if (res_code.equals("3")) {

                        Toast.makeText(GenerateCpin.this, res_msg, Toast.LENGTH_SHORT).show();
                        Intent finish = new Intent("ACTION_SESSION_EXPIRED");
                        sendBroadcast(finish);

                        Intent loginIntent = new Intent(GenerateCpin.this, LoginActivity.class);
                        startActivity(loginIntent);
                    }

                    cancelProgressDialog();
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    Toast.makeText(GenerateCpin.this, e.toString() + " " + response, Toast.LENGTH_SHORT).show();
                    cancelProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The snackbar's action reruns generateCpin, which re-validates the confirm field
                // and builds a new request.
                showVolleyErrorSnackBar(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        generateCpin();
                    }
                });
                cancelProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", getToken());
                params.put("user_id", userId == null ? "" : userId);
                params.put("cpin", String.valueOf(hiddenConfirmPin.getText()));

                return checkParams(params);
            }

            // Volley rejects null values, so replace them with empty strings
            private Map<String, String> checkParams(Map<String, String> map) {
                // Replacing the value of an existing key while iterating is not a structural
                // change to the HashMap, so the iterator does not throw
                // ConcurrentModificationException.
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    if (pairs.getValue() == null) {
                        map.put((String) pairs.getKey(), "");
                    }
                }
                return map;
            }
        };
        request.setTag(TAG);
        // Sets a 30000 ms initial timeout with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every request tagged with TAG when the screen stops; Volley does not deliver
        // responses for cancelled requests.
        if (MyApplicationClass.getInstance().getRequestQueue() != null) {
            MyApplicationClass.getInstance().getRequestQueue().cancelAll(TAG);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(finishReceiver);
    }

    /**
     * Flag 0 asks the input method to show with no extra options; a null field is ignored.
     */
    public void showSofKeyBoard(EditText et) {
        if (et == null)
            return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);
    }
}
