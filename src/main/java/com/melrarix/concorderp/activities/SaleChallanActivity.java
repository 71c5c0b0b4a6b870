/*
 * Collects scanned codes as deletable tags. Tapping the scan field starts a ZXing scan, and each
 * scanned code comes back through onActivityResult as a new tag in the tag view. The other views
 * are bound in findViews but get no behaviour here.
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

public class SaleChallanActivity extends CommonBaseActivity {
    private MaterialRippleLayout backicon;
    private ConcordEdittext scanCode;
    TagView tagView;
    private RelativeLayout top;
    private TextView billsrlno;
    private TextInputLayout employeeOut;
    private ConcordEdittext supportEmployeeIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_challan);
        findViews();
    }

    /**
     * tagView must be bound here before any scan result arrives, since onActivityResult adds tags
     * to it.
     */
    private void findViews() {
        top = findViewById(R.id.top);
        billsrlno = findViewById(R.id.billsrlno);
        backicon = findViewById(R.id.backicon);
        employeeOut = findViewById(R.id.employee_out);
        supportEmployeeIn = findViewById(R.id.support_employee_in);
        scanCode = findViewById(R.id.scan_code);
        tagView = findViewById(R.id.tag_group);

        scanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IntentIntegrator starts the scanner, and the result comes back to this
                // activity's onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(SaleChallanActivity.this);
                integrator.initiateScan();
            }
        });



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null when the request code isn't the scanner's; such results
        // are passed on to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Null contents means the scanner closed without a code.
            if (result.getContents() == null) {
                Toast.makeText(this, getString(R.string.cancelled), Toast.LENGTH_LONG).show();
            } else {
                // Set Tag to tagview
                {
                    final Tag tag = new Tag(result.getContents());
                    // The tag text and the delete mark share tagtextcolor. isDeletable shows the
                    // delete mark that the listener below handles.
                    tag.tagTextSize = 10f;

                    tag.tagTextColor = getResources().getColor(R.color.tagtextcolor);
                    tag.deleteIndicatorColor = getResources().getColor(R.color.tagtextcolor);
                    tag.isDeletable = true;
                    tagView.addTag(tag);
                    // The listener is set again on every scan, replacing the previous one. It
                    // removes the tag at the position the view reports.
                    tagView.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {
                        @Override
                        public void onTagDeleted(final TagView view, final Tag tag, final int position) {
                            //Remove tag
                            tagView.remove(position);
                        }
                    });
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


}
