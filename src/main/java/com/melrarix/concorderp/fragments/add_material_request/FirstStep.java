/*
 * Serves as the first page of the stepwise material request, where the user sets the site, the
 * priority and the request date. Arguments give the initial site and the user, token and base URL
 * used for the site lookup. Site and priority choices are pushed straight into the host
 * MaterialRequestStepwiseEntry activity. The site is picked in a CommonSelectedList screen and
 * comes back through onActivityResult under the SITE request code. The date is picked in a
 * DatePickerDialog and written back to the on-screen date text.
 */
package com.melrarix.concorderp.fragments.add_material_request;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.MaterialRequestStepwiseEntry;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.utility_classes.DateReverse;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirstStep extends BaseCommonFragment implements DatePickerDialog.OnDateSetListener,
        View.OnTouchListener {
    Date currentDate = new Date();
    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    Date initialDate = new Date();
    ScrollView mainScroll;
    ConcordEdittext siteInput;
    /**
     * Request code that ties the site-picker result back to the launch in the click handler.
     */
    private static final int SITE = 200;
    private String site_id;
    private String site_name;
    private String company_id;
    private String user_id, token;
    private String company_name;
    private String main_url;
    private Context mcontext;
    private String datestr;
    TextView defaultDate;
    CustomLayoutForTouch dateLayout;
    RadioGroup priorityGroup;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data changes anything; a cancelled pick keeps the current site.
        // The returned "name" fills both the input and site_name, and "id" becomes site_id, both
        // mirrored into the activity.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SITE: {
                    if (data != null) {
                        siteInput.setText(data.getStringExtra("name"));
                        site_id = data.getStringExtra("id");
                        site_name = data.getStringExtra("name");
                        ((MaterialRequestStepwiseEntry) getActivity()).setSite_id(site_id);
                        ((MaterialRequestStepwiseEntry) getActivity()).setSite_name(site_name);
                    }
                }
            }
        }
    }

    @Override
    protected void onContentReady(View contentView, Bundle state) {
        // Without arguments, the user, token, URL and company fields stay null, and the site
        // lookup URL and parameters are then built from nulls.
        Bundle data = getArguments();
        if (data != null) {
            site_name = data.getString("site_name");
            user_id = data.getString("user_id");
            token = data.getString("token");
            main_url = data.getString("main_url");
            site_id = data.getString("site_id");
            company_id = data.getString("company_id");
        }

        mainScroll = contentView.findViewById(R.id.main);
        siteInput = contentView.findViewById(R.id.site_in);
        defaultDate = contentView.findViewById(R.id.defaultdate);
        priorityGroup = contentView.findViewById(R.id.rdg_req_priority);
        dateLayout = contentView.findViewById(R.id.date);

        Date currentDate = new Date();

        siteInput.setText(site_name);

        datestr = dateTimeFormat.format(currentDate);
        // Stores the time as yyyy-MM-dd HH:mm and shows it as dd-MM-yyyy hh:mm a; for example,
        // 14:05 is displayed as 02:05 PM.
        defaultDate.setText(GeneralUtility.convertDateFormat("yyyy-MM-dd HH:mm", datestr, "dd-MM-yyyy hh:mm a"));

        // Maps each radio button to a fixed priority string in the activity; any other checked id
        // leaves the stored type unchanged.
        priorityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.low:
                        //low
                        ((MaterialRequestStepwiseEntry)getActivity()).setRequest_type("low");
                        break;
                    case R.id.medium:
                        //medium
                        ((MaterialRequestStepwiseEntry)getActivity()).setRequest_type("medium");
                        break;
                    case R.id.high:
                        //high
                        ((MaterialRequestStepwiseEntry)getActivity()).setRequest_type("high");
                        break;
                    case R.id.urgent:
                        //urgent
                        ((MaterialRequestStepwiseEntry)getActivity()).setRequest_type("urgent");
                        break;
                }
            }
        });

        // Opens the shared single-choice list screen, which is told to use the "id" and "name"
        // keys of the lookup results as the value and label.
        siteInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, CommonSelectedList.class);

                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("token", token);

                intent.putExtra("api", main_url + "/app/api.php?s=app_fill_site&company_id=" + company_id);
                // Cast to HashMap so the Serializable overload of putExtra carries the parameter
                // map.
                intent.putExtra("params", (HashMap<String, String>) params);
                intent.putExtra("id_key", "id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "name");
                intent.putExtra("title", "Select Site");

                startActivityForResult(intent, SITE);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.first_step_addmaterialrequisition;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mcontext = context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only when a finger is lifted on the date layout; every other touch is still
        // reported as consumed because the method returns true.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.date:
                    // Expects the date text to start with day-month-year separated by "-" and
                    // reads the three parts by index 0, 1 and 2.
                    final int day = Integer.parseInt(defaultDate.getText().toString().split("-")[0]);
                    final int month = Integer.parseInt(defaultDate.getText().toString().split("-")[1]);
                    final int year = Integer.parseInt(defaultDate.getText().toString().split("-")[2]);
                    // DatePickerDialog counts months from zero, so month 3 (March) is passed as 2.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month - 1, day);
                    datePickerDialog.show();
                    break;
            }
        }

        return true;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Turns the zero-based month back into a calendar month, so index 2 becomes 3. Parts are
        // not zero-padded before DateReverse converts the string for display.
        String date = year + "-" + (month + 1) + "-" + dayOfMonth;
        defaultDate.setText(DateReverse.reverseDateyyyytodd(date));
    }
}
