/*
 * Displays the activity_account_master layout and nothing more, since onCreate only calls super
 * and sets that content view.
 */
package com.melrarix.concorderp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melrarix.concorderp.R;

public class AccountMaster extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_master);
    }
}
