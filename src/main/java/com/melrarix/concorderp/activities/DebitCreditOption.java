/*
 * Menu screen that starts the stepwise debit/credit entry in one of two modes. Each button
 * launches DebitCreditStepwiseEntry with the "entry_type" extra set to "dr" or "cr", and the back
 * icon closes the screen.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.melrarix.concorderp.R;

public class DebitCreditOption extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debit_credit_option);
        findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.debit_note_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DebitCreditOption.this,DebitCreditStepwiseEntry.class);
                // "dr" and "cr" are the same codes that DebitCreditNoteEntry switches on to choose
                // between a debit note and a credit note.
                intent.putExtra("entry_type","dr");
                startActivity(intent);
            }
        });
        findViewById(R.id.credit_note_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DebitCreditOption.this,DebitCreditStepwiseEntry.class);
                intent.putExtra("entry_type","cr");
                startActivity(intent);
            }
        });
    }
}
