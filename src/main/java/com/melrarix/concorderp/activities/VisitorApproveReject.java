/*
 * Shows the visitor approve/reject screen from activity_visitor_approve_reject. findViews binds to
 * private fields the header views, the visitor's name, photo and mobile number, the three text
 * inputs, and the call and reject views. onCreate itself only inflates the layout.
 */
package com.melrarix.concorderp.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.melrarix.concorderp.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class VisitorApproveReject extends AppCompatActivity {
    private RelativeLayout top;
    private TextView username;
    private ImageView backicon;
    private ImageView edit;
    private TextView visitorName;
    private CircleImageView profileImage;
    private TextView mobileNum;
    private TextInputEditText personname;
    private TextInputEditText reason;
    private TextInputEditText relation;
    private TextView callnow;
    private TextView rejected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_approve_reject);
    }

    /**
     * This must run after setContentView, because findViewById searches the inflated layout and
     * finds nothing before it.
     */
    private void findViews() {
        top =  findViewById(R.id.top);
        username =  findViewById(R.id.username);
        backicon =  findViewById(R.id.backicon);
        edit =  findViewById(R.id.edit);
        visitorName =  findViewById(R.id.visitor_name);
        profileImage =  findViewById(R.id.profile_image);
        mobileNum =  findViewById(R.id.mobile_num);
        personname =  findViewById(R.id.personname);
        reason =  findViewById(R.id.reason);
        relation =  findViewById(R.id.relation);
        callnow =  findViewById(R.id.callnow);
        rejected =  findViewById(R.id.rejected);
    }
}
