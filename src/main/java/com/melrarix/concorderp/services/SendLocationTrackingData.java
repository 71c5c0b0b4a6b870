package com.melrarix.concorderp.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.melrarix.concorderp.R;

/**
 * IntentService that reloads the server URL, token and user id from preferences on each intent.
 */
public class SendLocationTrackingData extends IntentService {

    private SharedPreferences sharedPreferences;

    private String main_url, token, user_id;

    public SendLocationTrackingData() {
        super("SendLocationTrackingData");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Preferences are fetched once. The three values are read again on every intent.
        if (sharedPreferences == null)
            sharedPreferences = getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        main_url = sharedPreferences.getString("main_url", "");
        token = sharedPreferences.getString("token", "");
        user_id = sharedPreferences.getString("user_id", "");
    }
}
