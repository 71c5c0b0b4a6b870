/*
 * Collects scanned codes for a return challan: tapping the scan field starts a ZXing scan, and
 * each code read is added as a deletable tag. The "no items" label is hidden as soon as one tag
 * exists and shown again when deleting a tag leaves the group empty.
 */
package com.melrarix.concorderp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordEdittext;

public class ReturnChallanActivity extends CommonBaseActivity{
    TagView tagGroup;
    private RelativeLayout top;
    private TextView billsrlno;
    private TextView no_items_added;
    private MaterialRippleLayout backicon;
    private TextInputLayout employeeOut;
    private ConcordEdittext supportEmployeeIn;
    private ConcordEdittext scanCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_challan);
        findViews();
    }

    private void findViews() {
        top = (RelativeLayout) findViewById(R.id.top);
        billsrlno = (TextView) findViewById(R.id.billsrlno);
        no_items_added = (TextView) findViewById(R.id.no_items_added);
        backicon = (MaterialRippleLayout) findViewById(R.id.backicon);
        employeeOut = (TextInputLayout) findViewById(R.id.employee_out);
        supportEmployeeIn = (ConcordEdittext) findViewById(R.id.support_employee_in);
        scanCode = (ConcordEdittext) findViewById(R.id.scan_code);

        tagGroup = (TagView) findViewById(R.id.tag_group);
        // The scan field acts as a button; its result comes back through onActivityResult.
        scanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator scanIntegrator = new IntentIntegrator(ReturnChallanActivity.this);
                scanIntegrator.initiateScan();
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult gives null for results that are not from the scanner; those go to
        // the superclass in the else branch.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            // A result with null contents means the scan was cancelled, so no tag is added.
            if (scanningResult.getContents() == null) {
                Toast toast = Toast.makeText(this,
                        R.string.cancelled, Toast.LENGTH_LONG);
                toast.show();
            } else {
                if (no_items_added.getVisibility() == View.VISIBLE) {
                    no_items_added.setVisibility(View.GONE);
                }
                // The tag text is the scanned code, so scanning the same code twice adds two tags.
                Tag tag = new Tag(scanningResult.getContents());
                tag.tagTextSize = 10;
                tag.tagTextColor = getResources().getColor(R.color.tagtextcolor);
                tag.deleteIndicatorColor = getResources().getColor(R.color.tagtextcolor);
                tag.isDeletable = true;
                tagGroup.addTag(tag);
                // The same delete listener is installed again on every scan; each install replaces
                // the last with identical behavior.
                tagGroup.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {
                    @Override
                    public void onTagDeleted(TagView view, Tag tag, int position) {

                        tagGroup.remove(position);
                        // The placeholder comes back only when the last tag is removed and it is
                        // currently hidden.
                        if (tagGroup.getChildCount() == 0 && no_items_added.getVisibility() == View.GONE) {
                            no_items_added.setVisibility(View.VISIBLE);
                        }
                    }
                });


            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);

        }
    }
}
