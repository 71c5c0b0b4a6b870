/*
 * Last review screen of the indent-to-PO flow, showing the charges stored in the activity's
 * grnInfo JSON together with the item count and a rounded total. setData runs each time the page
 * becomes visible once the views are bound, and it writes the rounded total and round-off back
 * into grnInfo. The screenshot control captures the whole activity window to a timestamped JPEG in
 * external storage. A dialog then offers to share that image or to return to the dashboard and
 * finish the activity.
 */
package com.melrarix.concorderp.fragments.indent_to_po;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kofigyan.stateprogressbar.StateProgressBar;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.IndentToPoEntry;
import com.melrarix.concorderp.activities.NewDashboardActivity;
import com.melrarix.concorderp.activities.SelectPartyName;
import com.melrarix.concorderp.custom_views.CustomLayoutForTouch;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FifthFragmentIndentToPO extends BaseCommonFragment {
	@Override
	protected int getLayoutId() {
		return R.layout.fourth_step_review;
	}
	@Override
	protected void onContentReady(View view, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		grnInfo = ((IndentToPoEntry)getActivity()).getGrninfo();
		userId = bundle.getString("user_id");
		token = bundle.getString("token");
		mainUrl = bundle.getString("main_url");
		totalItems = view.findViewById(R.id.total_items);
		pfcharges = view.findViewById(R.id.pfcharges);
		successLayout=view.findViewById(R.id.success_relativeLayout);
		reqNo=view.findViewById(R.id.req_no);
		vat_gst_pf = view.findViewById(R.id.vat_gst_pf);
		saveScreenshot = view.findViewById(R.id.save_screenshot);
		vat_gst_freight = view.findViewById(R.id.vat_gst_freight);
		round_off = view.findViewById(R.id.round_off);
		freight = view.findViewById(R.id.freight);
		total = view.findViewById(R.id.total);
		// The progress bar and button row belong to the activity layout and stay null if the
		// activity is already finishing.
		if (getActivity()!=null && !getActivity().isFinishing()){
			stateProgress = (StateProgressBar)getActivity().findViewById(R.id.state_progress);
			buttons = (LinearLayout)getActivity().findViewById(R.id.buttons);
		}

		saveScreenshot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction()==MotionEvent.ACTION_UP){
					takeScreenshot();
				}
				// Returning false lets the touch carry on to other handlers after the capture
				// starts.
				return false;
			}
		});
	}

	private void takeScreenshot() {
		Date now = new Date();
		// The file name is second-precision, so two captures within the same second write to the
		// same path.
		CharSequence stamp = DateFormat.format("yyyy-MM-dd_HH-mm-ss", now);
		// Clears shared static selection state held by SelectPartyName before capturing.
		SelectPartyName.jsonArray2 = null;

		try {
			String imgpath = Environment.getExternalStorageDirectory().toString() + "/" + stamp + ".jpg"; // Define image path and set its name.
			if (getActivity()!=null && !getActivity().isFinishing()){
				View rootView = getActivity().getWindow().getDecorView().getRootView(); // get view of activity to screenshare.
				// Drawing stays cached only long enough to copy the window into a bitmap, then
				// caching is switched off again.
				rootView.setDrawingCacheEnabled(true);
				Bitmap screenBitmap = Bitmap.createBitmap(rootView.getDrawingCache()); // copy the drawing cache into a bitmap.
				rootView.setDrawingCacheEnabled(false);
				File imageFile = new File(imgpath);
				FileOutputStream outputStream = new FileOutputStream(imageFile);
				int quality = 100;
				try {
					screenBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
					outputStream.flush();
				} finally {
					outputStream.close();
				}
				showAlertDialog(imageFile);
			}

		} catch (Throwable e) {
			e.printStackTrace(); // Several error may come out with file.
			if (mContext != null) {
				Toast.makeText(mContext, "Unable to save screenshot", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds a dialog from a custom layout with a transparent window background so that only the
	 * layout's own shape shows.
	 */
	public void showAlertDialog(final File file){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.alert_share_recipt, null, false);
		android.widget.TextView ok_button = (android.widget.TextView) view.findViewById(R.id.okbutton);
		android.widget.TextView exit = (android.widget.TextView) view.findViewById(R.id.exit);
		builder.setView(view);
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(true);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri contentUri = Uri.fromFile(file);
				Intent shareIntent = new Intent();
				shareIntent.setPackage("com.whatsapp");
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, reqNo.getText().toString());
				shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
				shareIntent.setType("image/*");
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The share intent is pinned to one package first. If starting it throws, it is
				// retried with a second fixed package, and a failure there is not caught.
				try {
					startActivity(Intent.createChooser(shareIntent, "Share recipt"));
				}catch (Exception e){
					shareIntent.setPackage("com.whatsapp.w4b");
					startActivity(Intent.createChooser(shareIntent, "Share recipt"));
				}
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Going back opens the dashboard and finishes this activity, so back navigation
				// does not return to the finished entry.
				if (getActivity()!=null && !getActivity().isFinishing()){
					Intent intent = new Intent(mContext,NewDashboardActivity.class);
					alertDialog.dismiss();
					startActivity(intent);
					getActivity().finish();
				}
			}
		});
		alertDialog.show();
	}

	LinearLayout buttons;
	CustomLayoutForTouch saveScreenshot;
	RelativeLayout successLayout;
	TextView reqNo;
	private TextView totalItems,total,pfcharges,freight, vat_gst_pf , vat_gst_freight;
	StateProgressBar stateProgress;
	String mainUrl, userId, token;
	JSONObject grnInfo;
	private TextView round_off;
	private HashMap<String,String>params;


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The totalItems check skips calls that arrive before onContentReady has bound the views.
		if(isVisibleToUser && totalItems!=null){
			setData();
		}
	}
	private void setData() {
		try {
			pfcharges.setText(mContext.getResources().getString(R.string.rs_) + grnInfo.getString("packingcharges_after_VAT_CST") +"("+grnInfo.getString("packchg_percentage_after_VAT_CST") +"%"+")");
		}catch (JSONException e){
			e.printStackTrace();
		}

		// The item count is the size of the activity's item list, not a value from grnInfo.
		totalItems.setText(String.valueOf(((IndentToPoEntry)getActivity()).getItem_details().size()));

		try {
			vat_gst_pf.setText(mContext.getResources().getString(R.string.rs_) + grnInfo.getString("vat_packing") +"("+grnInfo.getString("vat_packing_percentage") +"%"+")");
			vat_gst_freight.setText(mContext.getResources().getString(R.string.rs_) + grnInfo.getString("vat_freight") +"("+grnInfo.getString("vat_freight_percentage") +"%"+")");
			freight.setText(mContext.getResources().getString(R.string.rs_) + grnInfo.getString("freight"));
		}catch (JSONException e){
			e.printStackTrace();
		}

		// Math.round gives the nearest whole number. For example, 1234.56 becomes 1235.0 with
		// round-off 0.44, and 1234.40 becomes 1234.0 with round-off -0.4.
		double final_total = Math.round(((IndentToPoEntry)getActivity()).getFinal_total());

		if (final_total < ((IndentToPoEntry)getActivity()).getFinal_total()){
			try {
				total.setText(mContext.getResources().getString(R.string.rs_) + String.valueOf(final_total));
				round_off.setText(String.valueOf(round(final_total-((IndentToPoEntry)getActivity()).getFinal_total(),2)));
				grnInfo.put("totalamt", String.valueOf(final_total));

			} catch (JSONException e) {
				e.printStackTrace();
			}


		} else {
			try {
				total.setText(mContext.getResources().getString(R.string.rs_) + String.valueOf(final_total));
				round_off.setText(String.valueOf(round(final_total-((IndentToPoEntry)getActivity()).getFinal_total(),2)));
				grnInfo.put("totalamt", String.valueOf(final_total));

			} catch (JSONException e) {
				e.printStackTrace();
			}


		}

		System.out.println(((IndentToPoEntry)getActivity()).getItem_details());
		try {
			// Round-off is read back from the displayed text, so grnInfo stores exactly the
			// two-place value the user sees.
			grnInfo.put("round_off",round_off.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
