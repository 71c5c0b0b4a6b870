/*
 * Lists purchase order items from PurchaseOrderDetailsBean objects below a header row, and opens a
 * dialog with one item's full details when its row is tapped. Position 0 is always the header, and
 * its bean is never read, so the list must hold a placeholder at index 0 and item i appears at
 * position i. An item row shows quantity with unit, new and old rates, stock, budget and totals.
 * The dialog repeats these values and adds tax, excise, discount, GST rate, a discounted total and
 * up to three descriptions, each hidden when blank.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import at.blogc.android.views.ExpandableTextView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.beans.PurchaseOrderDetailsBean;

import java.math.BigDecimal;
import java.util.ArrayList;

public class RecyclerviewAdapterPurchaseDetailActivity extends  RecyclerView.Adapter<RecyclerView.ViewHolder>{


    /**
     * These view-type constants are returned by getItemViewType and matched in onCreateViewHolder.
     * getItemViewType produces only these two values, so the switch always returns a holder.
     */
    private static final int HEADER = 0;
    private static final int ITEM = 1;
    Context context;
    ArrayList<PurchaseOrderDetailsBean> items;
    public RecyclerviewAdapterPurchaseDetailActivity(Context context, ArrayList<PurchaseOrderDetailsBean> items){
        this.context=context;
        this.items=items;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case HEADER:
                // Inflating with a null parent means the root view's XML layout parameters are not
                // applied, for both the header and the item rows.
                View v=LayoutInflater.from(context).inflate(R.layout.po_items_header_layout,null);
                return new MYViewHolder2(v);
            case ITEM:
                View v1=LayoutInflater.from(context).inflate(R.layout.purchasorder_listview_layout,null);
                return new MYViewHolder(v1);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows need no binding because MYViewHolder2 holds no views.
        if(getItemViewType(position)==ITEM){
            final MYViewHolder itemHolder=(MYViewHolder)holder;
            final PurchaseOrderDetailsBean bean=items.get(position);

            itemHolder.itemText.setText(bean.getItemName());
            itemHolder.grnQtyView.setText(bean.getGrn_qty());
            itemHolder.pendingQtyView.setText(bean.getGrn_qty());
            itemHolder.itemBudgetView.setText(bean.getItem_budget());
            itemHolder.purTillDateSiteView.setText(bean.getPur_till_date_site());
            itemHolder.purTillDateCompanyView.setText(bean.getPur_till_date_cmp());
            // Tapping the item name expands or collapses that ExpandableTextView in place. The
            // dialog opens from rootLayout, which is a different view.
            itemHolder.itemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemHolder.itemText.toggle();
                }
            });
            // getQty must be a numeric string, or BigDecimal throws NumberFormatException.
            // stripTrailingZeros followed by toPlainString turns "12.500" into "12.5" and "100.00"
            // into "100", with no exponent notation.
            BigDecimal bigDecimal=new BigDecimal(bean.getQty());
            itemHolder.qtyView.setText(bigDecimal.stripTrailingZeros().toPlainString()+" "+bean.getMunitName());
            BigDecimal newrate;
            // A rate equal to the text "null", in any letter case, is shown as 0 and kept as
            // BigDecimal 0.0 for the dialog. The getter itself must not return a Java null, or
            // equalsIgnoreCase throws.
            if(!bean.getNewRate().equalsIgnoreCase("null")){
                newrate = new BigDecimal(bean.getNewRate());
                itemHolder.newRateView.setText(newrate.stripTrailingZeros().toPlainString());
            }else {
                newrate=new BigDecimal("0.0");
                itemHolder.newRateView.setText("0");
            }
            BigDecimal oldrate;
            if(!bean.getOldRate().equalsIgnoreCase("null")){
                oldrate= new BigDecimal(bean.getOldRate());
                itemHolder.oldRateView.setText(oldrate.stripTrailingZeros().toPlainString());
            }
            else {
                oldrate=new BigDecimal("0.0");
                itemHolder.oldRateView.setText("0");
            }


            // A null stock string shows as empty text. Any other value is parsed as HTML.
            itemHolder.companySiteStockView.setText(Html.fromHtml(bean.getCompany_site_stock_string()!=null?bean.getCompany_site_stock_string():""));
            itemHolder.totalAmountView.setText("₹ "+bean.getTotalAmount());
            final String taxAmount = bean.getTaxAmount();
            final String exciseAmount = bean.getExciseAmount();
            final String discAmount = bean.getDiscAmount();
            // These final copies let the click listener capture the rates chosen above, including
            // the 0.0 fallbacks.
            final BigDecimal newRate = newrate;
            final BigDecimal oldRate = oldrate;
            // The dialog is built again on every tap from this bean's values, so taps share no
            // dialog state.
            itemHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View view = inflater.inflate(R.layout.po_details_alertdialog_layout,null,false);
                    ExpandableTextView item = view.findViewById(R.id.item);
                    TextView qty = view.findViewById(R.id.qty);
                    TextView new_rate = view.findViewById(R.id.newrate);
                    ImageView closeicon = view.findViewById(R.id.closeDialog);
                    TextView old_rate = view.findViewById(R.id.oldrate);
                    TextView total_amount = view.findViewById(R.id.totalamount);
                    TextView discAmtView = view.findViewById(R.id.discAmount);
                    TextView excAmountView = view.findViewById(R.id.excAmount);
                    TextView taxAmountView = view.findViewById(R.id.taxAmount);
                    TextView gstRateView = view.findViewById(R.id.gst_rate);
                    TextView totalAmountView = view.findViewById(R.id.totalAmountFinal);
                    TextView techdesc = view.findViewById(R.id.techdesc);
                    TextView warrdesc = view.findViewById(R.id.warrdesc);
                    TextView otherdesc = view.findViewById(R.id.otherdesc);
                    // The dialog's item name toggles its own expansion on tap, independently of
                    // the row's text view.
                    item.setText(bean.getItemName());
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.toggle();
                        }
                    });
                    gstRateView.setText(bean.getGst_rate());
                    BigDecimal bigDecimal=new BigDecimal(bean.getQty());
                    // The dialog puts quantity and unit on two lines, while the row separates them
                    // with a space.
                    qty.setText(bigDecimal.stripTrailingZeros().toPlainString()+"\n"+bean.getMunitName());
                    new_rate.setText(newRate.stripTrailingZeros().toPlainString());
                    old_rate.setText(oldRate.stripTrailingZeros().toPlainString());
                    total_amount.setText(bean.getItemamount());
                    // The final total is the total amount minus the discount, computed with
                    // doubles. For example, "1000.00" and "50.00" give "950.0". Both values must
                    // parse as numbers, or NumberFormatException ends the click handler before the
                    // dialog is shown.
                    totalAmountView.setText(String.valueOf(Double.parseDouble(bean.getTotalAmount()) - Double.parseDouble(bean.getDiscAmount())));

                    //Description

                    if(bean.getTechnical_description().trim().isEmpty()){
                        // A description that is empty after trimming hides its view. Each
                        // description getter must return a non-null string, or trim() throws
                        // NullPointerException.
                        techdesc.setVisibility(View.GONE);
                    }
                    else{
                        // The label and the value are joined into one HTML string so they appear
                        // together with different colors.
                        String s1 = "<font color=#262525>" + context.getString(R.string.technical_description) + "</font>";
                        String s2 = "<font color=#FF787878>" + bean.getTechnical_description() + "</font>";
                        techdesc.setText(Html.fromHtml(s1+" "+s2));
                    }
                    if(bean.getWarranty_description().trim().isEmpty()){
                        warrdesc.setVisibility(View.GONE);
                    }
                    else{
                        String s1 = "<font color=#262525>" + context.getString(R.string.warranty_description) + "</font>";
                        String s2 = "<font color=#FF787878>" + bean.getWarranty_description() + "</font>";
                        warrdesc.setText(Html.fromHtml(s1+" "+s2));
                    }
                    if(bean.getOther_description().trim().isEmpty()){
                        otherdesc.setVisibility(View.GONE);
                    }
                    else{
                        String s1 = "<font color=#262525>" + context.getString(R.string.other_description) + "</font>";
                        String s2 = "<font color=#FF787878>" + bean.getOther_description() + "</font>";
                        otherdesc.setText(Html.fromHtml(s1+" "+s2));
                    }
                    discAmtView.setText(discAmount);
                    taxAmountView.setText(taxAmount);
                    excAmountView.setText(exciseAmount);
                    builder.setView(view);
                    final AlertDialog dialog = builder.create();
                    // The dialog closes as soon as the icon is pressed, not on release. Returning
                    // true consumes every touch event, so no click is dispatched to the icon.
                    closeicon.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            if(event.getAction()==MotionEvent.ACTION_DOWN){
                                dialog.cancel();
                            }

                        return true;
                        }
                    });
                    if(dialog!=null && !dialog.isShowing()){
                        dialog.show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the header, because the header takes the slot of the bean at index 0.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a header and every other position is an item. An empty list therefore
        // shows nothing, and a one-element list shows only the header.
        if(position==0)
            return HEADER;
        else
            return ITEM;
    }

    class MYViewHolder extends RecyclerView.ViewHolder{

        ExpandableTextView itemText;
        TextView itemBudgetView;
        TextView purTillDateSiteView;
        TextView  purTillDateCompanyView;
        TextView pendingQtyView;
        TextView qtyView;
        TextView grnQtyView;
        TextView newRateView;
        TextView oldRateView;
        TextView  companySiteStockView;
        TextView totalAmountView;
        LinearLayout rootLayout;

        public MYViewHolder(View v) {
            super(v);
            itemText = v.findViewById(R.id.item);
            itemBudgetView = v.findViewById(R.id.item_budget);
            purTillDateSiteView = v.findViewById(R.id.pur_till_date_site);
            purTillDateCompanyView = v.findViewById(R.id.pur_till_date_cmp);
            pendingQtyView = v.findViewById(R.id.pend_qty);
            qtyView = v.findViewById(R.id.qty);
            grnQtyView = v.findViewById(R.id.grn_qty);
            newRateView = v.findViewById(R.id.newrate);
            oldRateView = v.findViewById(R.id.oldrate);
            companySiteStockView = v.findViewById(R.id.company_site_stock);
            totalAmountView = v.findViewById(R.id.totalamount);
            rootLayout = v.findViewById(R.id.rootLayout);

        }
    }
    /**
     * The header holder keeps no view references because the header layout is never bound.
     */
    class MYViewHolder2 extends RecyclerView.ViewHolder{

        public MYViewHolder2(View v) {
            super(v);
        }

    }
}
