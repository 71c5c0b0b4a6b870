/*
 * Builds the fourth page of a direct goods-receipt form. It handles packing and forwarding
 * charges, freight, the tax picked for each, and document attachments. Charge and tax values go
 * into the JSON object held by the host DirectGrnEntry activity. Attachment paths go into that
 * activity's docs list, which the image grid also shows. Tax choices and attachments come back
 * through onActivityResult under request codes 100 to 400. Attachment deletions arrive as EventBus
 * events, and only while the fragment is started. The freight amount is saved only when continu is
 * called.
 */
package com.melrarix.concorderp.fragments.indenttopo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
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

/**
 * The fragment acts as the attachments listener, so the dialog's Camera and Others choices go to
 * callCameraActivity and callDocs.
 */
public class StepFourth extends BaseCommonFragment implements MultipleAttachmentsLayout.EventListener
{
    private EdittextWithRadioButtons pfcharges;
    private CTextInputWithTwoLabels vatgstpf;
    private EdittextWithRadioButtons frieght;
    private CTextInputWithTwoLabels vatgstfreight;
    private TextView hideShowDetails,hide_show_details;
    private RecyclerView recyclerView;
    private Images_Adapter images_adapter;
    private TextView no_documents_attached;
    /**
     * The last computed tax on the packing charge, as text; set each time a packing tax is chosen.
     */
    String packingTaxAmount;
    String userId,token,mainUrl;
    JSONObject grnInfo;
    String currencyLabel = String.format("\u20B9 %s", packingTaxAmount);
    private AlertDialog.Builder builder2;
    /**
     * The dialog matches the chosen item by its label, so these strings and the checks in
     * showOptionsDialog must stay in step.
     */
    final CharSequence[] dialogOptions={"Camera","Others","Cancel"};
    /**
     * Request codes for the two tax pickers; 100 and 200 are used for camera and file attachments.
     */
    private final int TAXGSTPF=300;
    private final int TAXGSTFREIGHT=400;
    @Override
    protected void onContentReady(View view, Bundle bundle)
    {
        Bundle bundle1=getArguments();
        grnInfo=((DirectGrnEntry)getActivity()).getGrninfo();
        userId = bundle1.getString("user_id");
        token = bundle1.getString("token");
        mainUrl = bundle1.getString("main_url");
        pfcharges=(EdittextWithRadioButtons)view.findViewById(R.id.pfcharges);
        vatgstpf=(CTextInputWithTwoLabels)view.findViewById(R.id.vatgstpf);
        frieght=(EdittextWithRadioButtons)view.findViewById(R.id.freight);
        vatgstfreight=(CTextInputWithTwoLabels)view.findViewById(R.id.vatgstfreight);
        hideShowDetails=(TextView) view.findViewById(R.id.hide_show_details);
        recyclerView=(RecyclerView)view.findViewById(R.id.recyclerView);
        // Attachments are shown three per row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        no_documents_attached=view.findViewById(R.id.no_documents_attached);
        hideShowDetails.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showOptionsDialog();
            }
        });
        // The adapter starts from the host activity's docs list, and every later add or remove
        // refreshes it from that list.
        images_adapter=new Images_Adapter(mContext,((DirectGrnEntry)getActivity()).getDocs());
        images_adapter.setClose_allowed(true);
        recyclerView.setAdapter(images_adapter);
        // Freight starts locked at 0, which matches the For mode. Only To Pay unlocks it.
        frieght.setEnabled(false);
        frieght.setValue("0");
        // Keeps packing_percantage and packing_charge_amt in step, whichever unit the user is
        // typing in. An empty or unparseable entry stores or keeps zeros; a JSON or number error
        // is swallowed.
        pfcharges.setEventListener(new EdittextWithRadioButtons.EventListener() {
            @Override
            public void onTextChange(String s)
            {
                switch (pfcharges.getType().trim())
                {
                    case "%":
                        try
                        {
                            if(!TextUtils.isEmpty(s) && s!=null) {
                                // Percent mode example: typing 5 with a total after discount of
                                // 2000 stores 5 and a charge amount of 5 × 2000 / 100 = 100.0.
                                double p_amt=round(Double.parseDouble(s),4);
                                double c_amt=round(p_amt*((DirectGrnEntry)getActivity()).getTotal_after_discount()/100.0,4);
                                grnInfo.put("packing_percantage",s);
                                grnInfo.put("packing_charge_amt",String.valueOf(c_amt));
                            }
                            else
                            {
                                grnInfo.put("packing_percantage","0");
                                grnInfo.put("packing_charge_amt","0");
                            }

                            break;
                        } catch (JSONException | NumberFormatException e) {}
                    break;
                    case "\u20B9":
                        try
                        {
                            if(!TextUtils.isEmpty(s) && s!=null)
                            {
                                // Rupee mode is the reverse: typing 100 against a total of 2000
                                // stores 100 and a percentage of 100 × 100 / 2000 = 5.0.
                                double packingAmount=round(Double.parseDouble(s),4);
                                double packingPercentage=round(packingAmount*100.0/((DirectGrnEntry)getActivity()).getTotal_after_discount(),4);
                                grnInfo.put("packing_percantage",String.valueOf(packingPercentage));
                                grnInfo.put("packing_charge_amt",String.valueOf(s));
                            }
                            else
                            {
                                grnInfo.put("packing_percantage","0");
                                grnInfo.put("packing_charge_amt","0");
                            }

                            break;
                        } catch (JSONException | NumberFormatException e) {}
                }
            }

            @Override
            public void onOptionsSelected(String s) {
                if(!TextUtils.isEmpty(s.trim())) {
                    switch (s.trim()) {
                        case "%":
                            try {
                                pfcharges.setValue(grnInfo.getString("packing_percantage"));
                            }catch(JSONException e){}
                            break;
                        case "\u20B9":
                            try {
                                pfcharges.setValue(grnInfo.getString("packing_charge_amt"));
                            }catch(JSONException e){}
                            break;
                    }
                }
            }
        });
        // Freight has no text handler; its value is read only when a freight tax is chosen and
        // when continu runs.
        frieght.setEventListener(new EdittextWithRadioButtons.EventListener()
        {
            @Override
            public void onTextChange(String s) {}
            @Override
            public void onOptionsSelected(String s)
            {
                if(!TextUtils.isEmpty(s.trim())) {
                    switch (s.trim())
                    {
                        // For means no payable freight, so the field is locked and reset to 0. To
                        // Pay unlocks it but keeps whatever value it held.
                        case "For":
                            try
                            {
                                grnInfo.put("freight_type", "for");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            frieght.setEnabled(false);
                            frieght.setValue("0");
                            break;
                        case "To Pay":
                            try
                            {
                                grnInfo.put("freight_type", "topay");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            frieght.setEnabled(true);
                            break;
                    }
                }
            }
        });
        vatgstpf.setEventListener(new CTextInputWithTwoLabels.EventListener()
        {
            @Override
            public void onClicked()
            {
                // The tax list comes from the cash_payment_list endpoint with mode TAX. The picked
                // tax_name is expected to end in a dash and a rate, which onActivityResult parses.
                Intent i = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", userId);
                map.put("mode", "TAX");
                map.put("token", token);
                i.putExtra("api", mainUrl + "/app/api.php?s=cash_payment_list");
                i.putExtra("params", map);
                i.putExtra("id_key", "tax_id");
                i.putExtra("ismulti", false);
                i.putExtra("id_name", "tax_name");
                i.putExtra("title", "Select TAX/GST");
                startActivityForResult(i, TAXGSTPF);
            }
        });

        vatgstfreight.setEventListener(new CTextInputWithTwoLabels.EventListener() {
            @Override
            public void onClicked()
            {
                Intent i = new Intent(mContext, CommonSelectedList.class);
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", userId);
                map.put("mode", "TAX");
                map.put("token", token);
                i.putExtra("api", mainUrl + "/app/api.php?s=cash_payment_list");
                i.putExtra("params", map);
                i.putExtra("id_key", "tax_id");
                i.putExtra("ismulti", false);
                i.putExtra("id_name", "tax_name");
                i.putExtra("title", "Select TAX/GST");
                startActivityForResult(i, TAXGSTFREIGHT);
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The check avoids registering twice. Unregistering in onStop means delete events are
        // received only while the fragment is started.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it changes the docs list, the adapter and view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageDeleteEvent4 event)
    {
        removeDocs(event.getPosition());
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                // The camera screen returns the saved image path in the file_path extra; a null
                // path adds nothing.
                case 100:
                    if (data.getStringExtra("file_path") != null)
                    {
                        addDocs(data.getStringExtra("file_path"));
                    }
                    break;
                // The picked content Uri is turned into a file path; if no path can be resolved,
                // nothing is attached.
                case 200:
                    Uri file_uri = data.getData();
                    String path = ConvertUriToFilePath.getPathFromURI(mContext, file_uri);
                    if (path != null)
                    {
                        addDocs(path);
                    }
                    break;
                // Packing tax is worked out from the stored packing_charge_amt, which is treated
                // as 0 if missing or unparseable. For example, tax GST-18 on a charge of 500 gives
                // 18 × 500 / 100 = 90.0.
                case TAXGSTPF:
                    double packing_charge_amt = 0.0;
                    try {
                        packing_charge_amt = Double.parseDouble(grnInfo.getString("packing_charge_amt"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String taxName = data.getStringExtra("tax_name");
                    String taxId = data.getStringExtra("tax_id");
                    // The rate is the text after the last dash. A name without a dash, or with a
                    // non-numeric tail, makes this parse throw.
                    double percent = Double.parseDouble(taxName.substring(taxName.lastIndexOf("-") + 1));
                    double amt = percent * packing_charge_amt / 100.0;
                    packingTaxAmount = String.valueOf(round(amt,4));
                    if (grnInfo != null) {
                        try {
                            grnInfo.put("vat_packing_tax_id", taxId);
                            grnInfo.put("vat_packing_percantage", String.valueOf(round(Double.parseDouble(taxName.substring(taxName.lastIndexOf("-") + 1)),4)));
                            grnInfo.put("vat_packing_amt", packingTaxAmount);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if(vatgstpf.getEditText()!=null)
                    {
                        vatgstpf.getEditText().setText(taxName);
                    }
                    if(vatgstpf.getTextView()!=null)
                    {
                        vatgstpf.getTextView().setText("\u20B9 " + packingTaxAmount);
                    }
                    break;
                // Freight tax uses the freight field's value at the moment the tax is picked, and
                // 0 if that value is not a number. Changing freight afterwards does not update the
                // stored tax amount.
                case TAXGSTFREIGHT:
                    String tname = data.getStringExtra("tax_name");
                    String tid = data.getStringExtra("tax_id");
                    double fright = 0.0;
                    try {
                        fright = Double.parseDouble(frieght.getValue());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    double totalPercentage = Double.parseDouble(tname.substring(tname.lastIndexOf("-") + 1));
                    double total_amt = (fright * totalPercentage) / 100.0;
                    String freightTaxAmount = String.valueOf(round(total_amt,4));
                    if (vatgstfreight.getEditText() != null) {
                        vatgstfreight.getEditText().setText(tname);
                    }
                    if (grnInfo != null) {
                        try {
                            grnInfo.put("vat_freight_tax_id", tid);
                            // The freight percentage is stored exactly as parsed from the name,
                            // while the packing percentage goes through round first.
                            grnInfo.put("vat_freight_percentage", String.valueOf(tname.substring(tname.lastIndexOf("-") + 1)));
                            grnInfo.put("vat_freight_amount", freightTaxAmount);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if(vatgstfreight.getTextView()!=null)
                    {
                        vatgstfreight.getTextView().setText("\u20B9 " + freightTaxAmount);
                    }
                    break;
            }
        }
    }

    /**
     * Puts the new path at the front of the shared docs list. When the list already has more than
     * one entry, the front entry is dropped first. Starting from 0, 1 or 2 entries, this leaves 1,
     * 2 and 2 entries.
     */
    private void addDocs(String filePath)
    {
        if (((DirectGrnEntry)getActivity()).getDocs().size() > 1)
        {
            ((DirectGrnEntry)getActivity()).getDocs().remove(0);
        }
        ((DirectGrnEntry)getActivity()).getDocs().add(0, filePath);
        if(images_adapter!=null)
        {
            images_adapter.updateList(((DirectGrnEntry)getActivity()).getDocs());
        }
        // After an add, the list cannot be empty, so this hides the empty-state label.
        if(((DirectGrnEntry)getActivity()).getDocs().size()==0)
        {
            no_documents_attached.setVisibility(View.VISIBLE);
        }
        else
        {
            no_documents_attached.setVisibility(View.GONE);
        }
    }

    /**
     * Removes by position, then refreshes the grid and the empty-state label. A position at or
     * past the end is skipped, but the view still refreshes.
     */
    private void removeDocs(int position)
    {
        if(((DirectGrnEntry)getActivity()).getDocs()==null)
        {
            return;
        }
        if (((DirectGrnEntry)getActivity()).getDocs().size() >= position + 1)
        {
            ((DirectGrnEntry)getActivity()).getDocs().remove(position);
        }
        if(images_adapter!=null)
        {
            images_adapter.updateList(((DirectGrnEntry)getActivity()).getDocs());
        }
        if(((DirectGrnEntry)getActivity()).getDocs().size()==0)
        {
            no_documents_attached.setVisibility(View.VISIBLE);
        }
        else
        {
            no_documents_attached.setVisibility(View.GONE);
        }
    }

    /**
     * Request 100 is read back in onActivityResult as a file path. CAMERA_FACING is passed to the
     * capture screen as 1.
     */
    @Override
    public void callCameraActivity()
    {
        Intent i = new Intent(mContext, CaptureImageActivity.class);
        i.putExtra("CAMERA_FACING", 1);
        startActivityForResult(i, 100);
    }

    /**
     * Opens any document picker for any MIME type; the result comes back under request 200 as a
     * content Uri.
     */
    @Override
    public void callDocs()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, 200);
    }

    /**
     * Copies the freight field's current value into freight_amount; nothing else here writes that
     * key.
     */
    public void continu()
    {
        if(grnInfo!=null) {
            try {
                grnInfo.put("freight_amount", frieght.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public void showOptionsDialog()
    {
        // The builder is made once and kept, so later taps show a new dialog from the same items
        // and listener.
        if(builder2==null)
        {
            builder2=new AlertDialog.Builder(mContext);
            builder2.setTitle("Documents");
            builder2.setItems(dialogOptions, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int item)
                {
                    if (dialogOptions[item].equals("Camera"))
                    {
                        callCameraActivity();
                    }
                    else if (dialogOptions[item].equals("Others"))
                    {
                        callDocs();
                    }
                    else if (dialogOptions[item].equals("Cancel"))
                    {
                        dialog.dismiss();
                    }
                }
            });
        }
        builder2.show();
    }
    @Override
    protected int getLayoutId()
    {
        return R.layout.fourth_step_directgrn;
    }
}
