/*
 * Runs the fourth step of a direct goods receipt entry: packing and forwarding charges, freight,
 * the tax picked for each, and attached documents. Values typed or chosen here are written into
 * the grnInfo JSON object and the document list taken from the hosting DirectGrnEntry, so the host
 * is what carries them onward. Tax selection and document capture go out through
 * startActivityForResult and come back in onActivityResult by request code (100 camera, 200 file
 * picker, 300 packing tax, 400 freight tax). Document deletions arrive as EventBus events while
 * the fragment is started. The freight amount itself is copied into grnInfo only when continu() is
 * called.
 */
package com.melrarix.concorderp.fragments.direct_grn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.activities.CommonSelectedList;
import com.melrarix.concorderp.activities.DirectGrnEntry;
import com.melrarix.concorderp.adapters.Images_Adapter;
import com.melrarix.concorderp.custom_views.CTextInputWithTwoLabels;
import com.melrarix.concorderp.custom_views.EdittextWithRadioButtons;
import com.melrarix.concorderp.custom_views.MultipleAttachmentsLayout;
import com.melrarix.concorderp.events.ImageDeleteEvent4;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.utility_classes.ConvertUriToFilePath;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class StepFourth extends BaseCommonFragment implements MultipleAttachmentsLayout.EventListener {
    private AlertDialog.Builder builder2;
    /**
     * Dialog entries are matched by their text in showOptionsDialog, so renaming one here needs
     * the same change there.
     */
    final CharSequence[] documentOptions = {"Camera", "Others", "Cancel"};
    private RecyclerView recyclerView;
    private TextView noDocumentsAttached;
    private Images_Adapter images_adapter;
    private TextView hideShowDetails, hide_show_details;
    private EdittextWithRadioButtons frieght, pfcharges;
    private CTextInputWithTwoLabels vatgstfreight, vatgstpf;
    String  mainUrl,
            userId,
            token;
    JSONObject grnInfo;
    /**
     * Request codes for the two tax pickers; they must differ from each other and from the 100 and
     * 200 used for camera and file results, since onActivityResult tells the replies apart only by
     * this code.
     */
    private final int TAXGSTPF = 300, TAXGSTFREIGHT = 400;

    /**
     * packingTaxAmount holds the packing tax last computed from a picked tax, as the text shown
     * beside the packing tax field.
     */
    String packingTaxAmount, formattedPackingTax = String.format("\u20B9 %s", packingTaxAmount);


    @Override
    protected int getLayoutId() {
        return R.layout.fourth_step_directgrn;
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        // Arguments must carry user_id, token and main_url, which are sent with each tax list
        // request; the host activity must be a DirectGrnEntry, as every cast in this class
        // assumes.
        Bundle extras = getArguments();
        grnInfo = ((DirectGrnEntry) getActivity()).getGrninfo();
        userId = extras.getString("user_id");
        token = extras.getString("token");
        mainUrl = extras.getString("main_url");

        pfcharges = rootView.findViewById(R.id.pfcharges);
        vatgstpf = rootView.findViewById(R.id.vatgstpf);
        frieght = rootView.findViewById(R.id.freight);
        vatgstfreight = rootView.findViewById(R.id.vatgstfreight);
        hideShowDetails = rootView.findViewById(R.id.hide_show_details);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Attached documents are shown three per row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        noDocumentsAttached = rootView.findViewById(R.id.no_documents_attached);

        hideShowDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog();
            }
        });

        // The adapter is built over the host's document list with removal enabled; removeDocs
        // reacts to the positions posted in ImageDeleteEvent4.
        images_adapter = new Images_Adapter(mContext, ((DirectGrnEntry) getActivity()).getDocs());
        images_adapter.setClose_allowed(true);
        recyclerView.setAdapter(images_adapter);

        // Freight starts disabled at 0, matching the For choice; only To Pay unlocks it.
        frieght.setEnabled(false);
        frieght.setValue("0");

        pfcharges.setEventListener(new EdittextWithRadioButtons.EventListener() {
            @Override
            public void onTextChange(String value) {

                // The unit chosen on the field decides how the typed value is read; both branches
                // keep packing_percantage and packing_charge_amt consistent with each other
                // against the host's total taxable amount.
                switch (pfcharges.getType().trim()) {
                    case "%":
                        try {
                            if (!TextUtils.isEmpty(value)) {
                                // Percent mode: 5 typed with a total taxable amount of 2000 gives
                                // 5 * 2000 / 100 = 100, stored as the charge amount beside the raw
                                // percentage text.
                                double packingPercentage = round(Double.parseDouble(value), 4);
                                double packingPercantageAmount = round((packingPercentage * ((DirectGrnEntry) getActivity()).getTotal_taxable_amount()) / 100, 4);
                                grnInfo.put("packing_percantage", value);
                                grnInfo.put("packing_charge_amt", String.valueOf(packingPercantageAmount));
                            } else {
                                grnInfo.put("packing_percantage", "0");
                                grnInfo.put("packing_charge_amt", "0");
                            }
                        } catch (JSONException | NumberFormatException e) {
                        }
                        break;
                    case "₹":
                        try {
                            if (!TextUtils.isEmpty(value)) {
                                // Rupee mode works backwards: 150 typed against a total taxable
                                // amount of 3000 gives 150 * 100 / 3000 = 5 percent; the typed
                                // amount itself is stored unrounded.
                                double packingAmount = round(Double.parseDouble(value), 4);
                                double packingTaxPercantage = round((packingAmount * 100) / ((DirectGrnEntry) getActivity()).getTotal_taxable_amount(), 4);
                                grnInfo.put("packing_percantage", String.valueOf(packingTaxPercantage));
                                grnInfo.put("packing_charge_amt", value);
                            } else {
                                grnInfo.put("packing_percantage", "0");
                                grnInfo.put("packing_charge_amt", "0");
                            }
                        } catch (JSONException | NumberFormatException e) {
                        }
                        break;
                }

            }

            @Override
            public void onOptionsSelected(String result) {
                // Switching units refills the field with the value already stored for the new
                // unit, so toggling between % and ₹ shows the equivalent figure worked out while
                // typing.
                switch (result.trim()) {
                    case "%":
                        try {
                            pfcharges.setValue(grnInfo.getString("packing_percantage"));
                        } catch (JSONException e) {
                        }
                        break;
                    case "₹":
                        try {
                            pfcharges.setValue(grnInfo.getString("packing_charge_amt"));
                        } catch (JSONException e) {
                        }
                        break;
                }
            }
        });

        frieght.setEventListener(new EdittextWithRadioButtons.EventListener() {
            @Override
            public void onTextChange(String value) {
            }

            @Override
            public void onOptionsSelected(String result) {
                // The choice is recorded as freight_type; For also clears the amount to 0 and
                // locks the field, whereas To Pay lets the user type it.
                switch (result.trim()) {
                    case "To Pay":
                        try {
                            grnInfo.put("freight_type", "TOPAY");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        frieght.setEnabled(true);
                        break;
                    case "For":
                        try {
                            grnInfo.put("freight_type", "FOR");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        frieght.setEnabled(false);
                        frieght.setValue("0");
                        break;
                }
            }
        });

        vatgstpf.setEventListener(new CTextInputWithTwoLabels.EventListener() {
            @Override
            public void onClicked() {
                // Opens the shared selection list for a single tax; its reply carries tax_id and
                // tax_name and returns under TAXGSTPF.
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("mode", "TAX");
                params.put("token", token);
                intent.putExtra("api", mainUrl + "/app/api.php?s=cash_payment_list");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "tax_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "tax_name");
                intent.putExtra("title", "Select TAX/GST");
                startActivityForResult(intent, TAXGSTPF);
            }
        });

        vatgstfreight.setEventListener(new CTextInputWithTwoLabels.EventListener() {
            @Override
            public void onClicked() {
                // Same request as the packing tax picker, told apart only by the TAXGSTFREIGHT
                // request code.
                Intent intent = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("mode", "TAX");
                params.put("token", token);
                intent.putExtra("api", mainUrl + "/app/api.php?s=cash_payment_list");
                intent.putExtra("params", params);
                intent.putExtra("id_key", "tax_id");
                intent.putExtra("ismulti", false);
                intent.putExtra("id_name", "tax_name");
                intent.putExtra("title", "Select TAX/GST");
                startActivityForResult(intent, TAXGSTFREIGHT);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception; onStop unregisters, so deletion events are received only between onStart and
        // onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageDeleteEvent4 event) {
        removeDocs(event.getPosition());
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results or ones without data are ignored for every request code.
        if (data != null && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The camera screen returns a file path; a reply without one adds nothing.
                    if (data.getStringExtra("file_path") != null)
                        addDocs(data.getStringExtra("file_path"));
                    break;
                case 200:
                    // Picked content comes back as a Uri and is turned into a file path; when no
                    // path can be resolved nothing is added.
                    Uri selectedImageUri = data.getData();
                    final String filePath = ConvertUriToFilePath.getPathFromURI(mContext, selectedImageUri);
                    if (filePath != null)
                        addDocs(filePath);
                    break;

                case TAXGSTPF:
                    // Packing tax is worked out on the stored packing_charge_amt, or 0 if it is
                    // missing or not a number.
                    double packingCharges = 0;
                    try {
                        packingCharges = Double.parseDouble(grnInfo.getString("packing_charge_amt"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String textPF = data.getStringExtra("tax_name");
                    String txtIdPF = data.getStringExtra("tax_id");
                    // The rate is the text after the last "-" in tax_name (the whole name if there
                    // is none); a name ending in -18 with packing charges of 500 gives 18 * 500 /
                    // 100 = 90.
                    double itemTaxAmountPF = round(Double.parseDouble(textPF.substring(textPF.lastIndexOf("-") + 1)) * packingCharges / 100, 4);
                    //pass selected itemTaxAmount
                    packingTaxAmount = String.valueOf(itemTaxAmountPF);
                    // Id, rounded rate and amount are saved so the packing tax travels with
                    // grnInfo; the name goes to the edit text and the amount to the label.
                    if (grnInfo != null) {
                        try {
                            grnInfo.put("vat_packing_tax_id", txtIdPF);
                            grnInfo.put("vat_packing_percantage", String.valueOf(round(Double.parseDouble(textPF.substring(textPF.lastIndexOf("-") + 1)), 4)));
                            grnInfo.put("vat_packing_amt", packingTaxAmount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (vatgstpf.getEditText() != null) {
                        /*pass selected itemTaxName*/
                        vatgstpf.getEditText().setText(textPF);
                    }
                    if (vatgstpf.getTextView() != null) {
                        vatgstpf.getTextView().setText("₹ " + packingTaxAmount);
                    }

                    break;


                case TAXGSTFREIGHT:
                    // Freight tax is based on the amount currently in the freight field, 0 when
                    // empty; with freight 1000 and a rate of 5 after the last "-" it comes to 50.
                    double freight = TextUtils.isEmpty(frieght.getValue()) ? 0 : Double.parseDouble(frieght.getValue());
                    String textFreight = data.getStringExtra("tax_name");
                    String txtIdFreight = data.getStringExtra("tax_id");
                    double itemTaxAmountFright = round(Double.parseDouble(textFreight.substring(textFreight.lastIndexOf("-") + 1)) * freight / 100, 4);
                    //pass selected tax_id itemTaxAmountFreight
                    String freightTaxAmount = String.valueOf(itemTaxAmountFright);
                    if (vatgstfreight.getEditText() != null) {
                        vatgstfreight.getEditText().setText(textFreight);
                    }
                    if (grnInfo != null) {
                        try {
                            grnInfo.put("vat_freight_tax_id", txtIdFreight);
                            // Unlike packing, the freight rate is stored as the raw text after the
                            // last "-", without rounding.
                            grnInfo.put("vat_freight_percentage", String.valueOf(textFreight.substring(textFreight.lastIndexOf("-") + 1)));
                            grnInfo.put("vat_freight_amount", freightTaxAmount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (vatgstfreight.getTextView() != null) {
                        vatgstfreight.getTextView().setText("₹ " + freightTaxAmount);
                    }
                    break;
            }

        }
    }

    private void addDocs(String img) {
        // When the list already holds more than one entry, the new file replaces the one at index
        // 0 instead of growing the list; the newest is always first, and a list starting below two
        // entries never exceeds two.
        if (((DirectGrnEntry) getActivity()).getDocs().size() > 1)
            ((DirectGrnEntry) getActivity()).getDocs().remove(0);
        ((DirectGrnEntry) getActivity()).getDocs().add(0, img);
        if (images_adapter != null)
            images_adapter.updateList(((DirectGrnEntry) getActivity()).getDocs());

        // The empty notice is refreshed after each addition to match the list size.
        if (((DirectGrnEntry) getActivity()).getDocs().size() == 0)
            noDocumentsAttached.setVisibility(View.VISIBLE);
        else
            noDocumentsAttached.setVisibility(View.GONE);

    }

    private void removeDocs(int position) {

        if (((DirectGrnEntry) getActivity()).getDocs() == null)
            return;

        // Out-of-range positions remove nothing, but the adapter and empty notice are still
        // refreshed.
        if (((DirectGrnEntry) getActivity()).getDocs().size() >= position + 1)
            ((DirectGrnEntry) getActivity()).getDocs().remove(position);
        if (images_adapter != null)
            images_adapter.updateList(((DirectGrnEntry) getActivity()).getDocs());
        if (((DirectGrnEntry) getActivity()).getDocs().size() == 0)
            noDocumentsAttached.setVisibility(View.VISIBLE);
        else
            noDocumentsAttached.setVisibility(View.GONE);
    }

    @Override
    public void callCameraActivity() {
        Intent cameraIntent = new Intent(mContext, CaptureImageActivity.class);
        // CAMERA_FACING 1 is passed to the capture screen; its result returns with request code
        // 100.
        cameraIntent.putExtra("CAMERA_FACING", 1);
        startActivityForResult(cameraIntent, 100);
    }

    @Override
    public void callDocs() {
        Intent intent = new Intent();
        // Any MIME type may be picked; the Uri returns under request code 200.
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 200);
    }

    /**
     * Must be called before the step's data is used, as only here is the freight field's value
     * copied into freight_amount; typing in the field does not update grnInfo.
     */
    public void continu() {
        if (grnInfo != null) {
            try {
                grnInfo.put("freight_amount", frieght.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void showOptionsDialog() {
        // The builder is made once and reused; each show() builds a fresh dialog from it.
        if (builder2 == null) {
            builder2 = new AlertDialog.Builder(mContext);
            builder2.setTitle("Documents");
            builder2.setItems(documentOptions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (documentOptions[item].equals("Camera")) {
                        callCameraActivity();
                    } else if (documentOptions[item].equals("Others")) {
                        callDocs();
                    } else if (documentOptions[item].equals("Cancel")) {
                        dialog.cancel();
                    }
                }
            });

        }
        builder2.show();

    }


}
