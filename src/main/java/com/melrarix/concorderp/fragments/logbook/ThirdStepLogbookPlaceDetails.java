/*
 * Collects the place and load details of one logbook step, meaning from and to locations,
 * chainage, total quantity, gross and tare weight, plus a trip type picked from a list. When the
 * view is ready, findViews loads a trip list from a bundled JSON asset, reads connection values
 * from shared preferences, takes the logbook JSONObject from the hosting LogbookEntry, binds the
 * fields and seeds trip_type with "0". Tapping the trip type field opens CommonSelectedList, and
 * its result is written straight into that logbook object. goForward later copies the typed values
 * into whatever JSONObject the caller passes, storing "0" for blanks.
 */
package com.melrarix.concorderp.fragments.logbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.LogbookEntry;
import com.melrarix.concorderp.custom_views.ConcordEdittext;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdStepLogbookPlaceDetails extends BaseCommonFragment {

    /**
     * Request code passed to startActivityForResult, so onActivityResult can tell the trip
     * selection result apart from other results.
     */
    private static final int TRIP = 100;
    private TextView placeTitle;
    private ConcordEdittext placeFromIn;
    private ConcordEdittext placeToIn;
    private ConcordEdittext chainageNoIn;
    private ConcordEdittext tripTypeIn;
    private ConcordEdittext totalQtyIn;
    private ConcordEdittext gWtIn;
    private ConcordEdittext tareWtIn;

    /**
     * Parsed from the trip_list.json asset; it stays null if parsing throws, and String.valueOf
     * then sends the text "null" as the list extra.
     */
    private JSONArray trip_js;
    /**
     * Stays null until a selection returns; goForward then stores "0" instead.
     */
    private String trip_type;

    /**
     * Taken from the hosting activity; this fragment writes trip_type into it both on start and on
     * selection.
     */
    private JSONObject logbookinfo;

    /*For Getting data from shared prefrences*/
    private String main_url, company_name,token,user_id;

    private TextInputLayout placeFromOut,placeToOut,chainageNoOut,tripTypeOut,totalQtyOut,gWtOut,tareWtOut;

    String locationFrom,locationTo,chainageNo,totalQuantity,grossWeight,tareWeight;


    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        findViews(view);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.third_step_logbook_place;
    }

    /**
     * Must run before the click listener or goForward is used, because they read the views and
     * values assigned here.
     */
    private void findViews(View view) {

        try {
            trip_js = new JSONArray(readJSONFromAsset("trip_list.json", mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getArguments();

        main_url=getSharedPreferences().getString("main_url","");
        company_name=getSharedPreferences().getString("company_name","");
        token=getSharedPreferences().getString("token","");
        user_id=getSharedPreferences().getString("user_id","");

        // The cast needs the host activity to be a LogbookEntry; any other host throws
        // ClassCastException.
        logbookinfo = ((LogbookEntry) getActivity()).getLogBookinfo();

        placeTitle=(TextView)view.findViewById(R.id.place_title);
        placeFromOut=(TextInputLayout)view.findViewById(R.id.place_from_out);
        placeFromIn=(ConcordEdittext)view.findViewById(R.id.place_from_in);
        placeToOut=(TextInputLayout)view.findViewById(R.id.place_to_out);
        placeToIn=(ConcordEdittext)view.findViewById(R.id.place_to_in);
        chainageNoOut=(TextInputLayout)view.findViewById(R.id.chainage_no_out);
        chainageNoIn=(ConcordEdittext)view.findViewById(R.id.chainage_no_in);
        tripTypeOut=(TextInputLayout)view.findViewById(R.id.trip_type_out);
        tripTypeIn=(ConcordEdittext)view.findViewById(R.id.trip_type_in);
        totalQtyOut=(TextInputLayout)view.findViewById(R.id.total_qty_out);
        totalQtyIn=(ConcordEdittext)view.findViewById(R.id.total_qty_in);
        gWtOut=(TextInputLayout)view.findViewById(R.id.g_wt_out);
        gWtIn=(ConcordEdittext)view.findViewById(R.id.g_wt_in);
        tareWtOut=(TextInputLayout)view.findViewById(R.id.tare_wt_out);
        tareWtIn=(ConcordEdittext)view.findViewById(R.id.tare_wt_in);

        tripTypeIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives the shift list API address and the session's user_id and
                // token, plus the local list as JSON text, with shift_id and shift_name as the id
                // and label keys.
                Intent i =  new Intent(mContext,CommonSelectedList.class);

                HashMap<String,Object> params=new HashMap<>();
                params.put("user_id",user_id);
                params.put("token",token);

                i.putExtra("api",main_url+"/app/api.php?s=shift_list");
                i.putExtra("params",params);
                i.putExtra("json_array",String.valueOf(trip_js));
                i.putExtra("id_key","shift_id");
                i.putExtra("ismulti",false);
                i.putExtra("id_name","shift_name");
                i.putExtra("title","Select Shift");
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with request code TRIP.
                startActivityForResult(i, TRIP);
            }
        });

        // Seeds trip_type with "0", so the key exists even if the user never opens the picker.
        try {
            logbookinfo.put("trip_type", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ThirdStepLogbookPlaceDetails newInstance() {
        return new ThirdStepLogbookPlaceDetails();
    }


    /**
     * Writes into the argument, not the logbookinfo field, and does nothing for a null argument.
     * Each text value that is null or empty becomes "0"; for example, a blank tare weight is
     * stored as "0", and "12.5" is stored as typed.
     */
    public void goForward(JSONObject logbookinfo) {

        if (logbookinfo != null) {
            try {
                locationFrom=placeFromIn.getText().toString();
                locationTo=placeToIn.getText().toString();
                chainageNo=chainageNoIn.getText().toString();
                totalQuantity=totalQtyIn.getText().toString();
                grossWeight=gWtIn.getText().toString();
                tareWeight=tareWtIn.getText().toString();

                logbookinfo.put("location_from", locationFrom==null|TextUtils.isEmpty(locationFrom)?"0": locationFrom);
                logbookinfo.put("location_to", locationTo==null|TextUtils.isEmpty(locationTo)?"0":locationTo);
                logbookinfo.put("chainage_no", chainageNo==null|TextUtils.isEmpty(chainageNo)?"0":chainageNo);
                logbookinfo.put("total_quantity", totalQuantity==null|TextUtils.isEmpty(totalQuantity)?"0":totalQuantity);
                logbookinfo.put("g_weight", grossWeight==null|TextUtils.isEmpty(grossWeight)?"0":grossWeight);
                logbookinfo.put("t_weight", tareWeight==null|TextUtils.isEmpty(tareWeight)?"0":tareWeight);
                // Overwrites whatever trip_type holds in the passed object, using the last
                // selected id or "0" if none was chosen.
                logbookinfo.put("trip_type", trip_type==null?"0":trip_type);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves trip_type and the field text unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && requestCode == TRIP) {

                // The id is kept for saving and the name is shown to the user.
                trip_type = data.getStringExtra("shift_id");
                String trip = data.getStringExtra("shift_name");
                tripTypeIn.setText(trip);

                try {
                    // Stored at once, so the logbook object reflects the choice even before
                    // goForward runs.
                    logbookinfo.put("trip_type",trip_type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
