/*
 * Shows a list of bills as rows with a tick box and an editable amount, and reports each debounced
 * amount edit to a ClickListener. The caller supplies the JSONArray through updateList and the
 * account nature through setAccountNature. The nature alone picks one of two row layouts for every
 * row. Both holder types share the adapter's bills array and write into its objects in place: they
 * set "enabled", and they zero "billamtcr" or "billamtdr" when a row is unticked, so the caller's
 * array carries the selections. The listener has to be set before rows are built, since each
 * holder calls it without a null check.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.custom_views.ConcordEdittext;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterAccountBills extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied: holders read rows from it at their current adapter position
     * and write the tick state and zeroed amounts back into its objects.
     */
    JSONArray bills;
    /**
     * Taken from the parent in onCreateViewHolder, which runs before any bind, and used in
     * onBindViewHolder for the currency prefix string.
     */
    Context context;
    /**
     * Called from each holder's debounced text handler; it stays null until setListener runs.
     */
    private ClickListener clickListener;

    /**
     * Empty by default, which is not "ASSETS", so rows use the debit layout until setAccountNature
     * says otherwise.
     */
    private String acc_nature = "";
    public RecyclerViewAdapterAccountBills() {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        switch (viewType) {
            case creditViewType:
                return new MyViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.account_bill_dynamic_credit_row, parent, false));
            case debitViewType:
                return  new MyViewHolder2(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.account_bill_dynamic_debit_row, parent, false));
        }
        // getItemViewType only returns the two values above, so rows of this adapter do not reach
        // this return.
        return null;
    }

    /**
     * View-type codes returned by getItemViewType; every row gets the same one because the choice
     * depends only on acc_nature, not on the position.
     */
    final int creditViewType = 0;
    final int debitViewType = 1;

    // Asset accounts show the credit row, every other nature the debit row
    @Override
    public int getItemViewType(int position) {
        return  acc_nature.equalsIgnoreCase("ASSETS") ? creditViewType : debitViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {



        JSONObject jsonObject = null;
        try {
            jsonObject = bills.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both branches fill the same four views; they differ only in the holder class, the amount
        // field and the key read for the saved amount ("billamtcr" for credit, "billamtdr" for
        // debit).
        switch (getItemViewType(position)) {
            // For a bill {"refno":"B7","billamt":"500","enabled":true,"billamtcr":"200"} the row
            // shows B7, "<rs_> 500 due", a ticked box and 200; without "enabled" the box is
            // unticked, the field disabled and the amount 0.
            case creditViewType:
                // As in the debit branch, the amount is set after setChecked, so the listener's
                // "billamt" does not replace "billamtcr".
                try {
                    ((MyViewHolder)holder).accountText.setText(jsonObject.getString("refno"));
                    ((MyViewHolder)holder).dueAmountText.setText(String.format("%s %s due",context.getString(R.string.rs_), jsonObject.getString("billamt")));
                    ((MyViewHolder)holder).amountEdit.setEnabled(jsonObject.has("enabled") && jsonObject.getBoolean("enabled"));
                    ((MyViewHolder)holder).selectCheckBox.setChecked(jsonObject.has("enabled") && jsonObject.getBoolean("enabled"));
                    ((MyViewHolder)holder).amountEdit.setText(jsonObject.has("billamtcr") && jsonObject.has("enabled") && jsonObject.getBoolean("enabled")? jsonObject.getString("billamtcr") : "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            break;
            case debitViewType:
                try {
                    ((MyViewHolder2)holder).dueAmountText.setText(String.format("%s %s due",context.getString(R.string.rs_), jsonObject.getString("billamt")));
                    ((MyViewHolder2)holder).accountText.setText(jsonObject.getString("refno"));
                    ((MyViewHolder2)holder).amountEdit.setEnabled(jsonObject.has("enabled") && jsonObject.getBoolean("enabled"));
                    ((MyViewHolder2)holder).selectCheckBox.setChecked(jsonObject.has("enabled") && jsonObject.getBoolean("enabled"));
                    ((MyViewHolder2)holder).amountEdit.setText(jsonObject.has("billamtdr") && jsonObject.has("enabled") && jsonObject.getBoolean("enabled")? jsonObject.getString("billamtdr") : "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            break;
        }

    }

    @Override
    public int getItemCount() {
        // Zero before updateList has been called, so the list draws nothing until data arrives.
        return bills != null? bills.length() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so it identifies a row only while the list order stays
        // the same.
        return position;
    }

    public void setListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Replaces the array reference and redraws every row; the caller's array is then the one the
     * holders mutate.
     */
    public void updateList(JSONArray items) {
        this.bills = items;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView, so it has to be called before updateList (or another
     * notify) for the rows to switch layout.
     */
    public void setAccountNature(String acc_nature) {
        this.acc_nature = acc_nature;
    }


    /**
     * Row for asset accounts, with the amount field R.id.credit; its edits go to
     * onCreditTextChanged, and unticking zeroes "billamtcr".
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView accountText;
        ConcordEdittext amountEdit;
        TextView dueAmountText;
        AppCompatCheckBox selectCheckBox;

        public MyViewHolder(View view) {

            super(view);
            // Keeps this holder, with its listeners and text subscription, tied to the row it was
            // created for, instead of being reused for another position.
            setIsRecyclable(false);
            accountText = (TextView) view.findViewById(R.id.acount);
            amountEdit = (ConcordEdittext) view.findViewById(R.id.credit);
            dueAmountText = (TextView) view.findViewById(R.id.due_amount);
            selectCheckBox = (AppCompatCheckBox) view.findViewById(R.id.checkBox);
            // Ticking copies the full due amount ("billamt") into the field; unticking shows 0 and
            // stores "0" as the credit amount. Either way "enabled" is written into the bill, so a
            // later bind restores the same state.
            selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if(bills.length() < 0) return;
                        JSONObject item = bills.getJSONObject(getAdapterPosition());
                        item.put("enabled", isChecked);
                        amountEdit.setEnabled(isChecked);
                        if(isChecked){
                            amountEdit.setText(bills.getJSONObject(getAdapterPosition()).getString("billamt"));
                        } else {
                            amountEdit.setText("0");
                            bills.getJSONObject(getAdapterPosition()).put("billamtcr", "0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // textChanges emits the current text on subscribe and then every edit. debounce drops
            // any value followed by another within 500 ms, so typing 1, 12, 120 quickly delivers
            // only "120". The result is moved back to the main thread before the listener is
            // called.
            RxTextView.textChanges(amountEdit)
                    .debounce(500, TimeUnit.MILLISECONDS) // default Scheduler is Computation
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CharSequence>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(CharSequence s) {

                            try {
                                // Passes the raw text, the current adapter position, the live bill
                                // object and the row view, so the listener can update the bill it
                                // receives directly.
                                clickListener.onCreditTextChanged(String.valueOf(s), getAdapterPosition(),bills.getJSONObject(getAdapterPosition()), view);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });


        }
    }

    /**
     * Same as MyViewHolder but for every non-asset nature: the field is R.id.debit, edits go to
     * onDebitTextChanged, and unticking zeroes "billamtdr".
     */
    class MyViewHolder2 extends RecyclerView.ViewHolder {
        TextView accountText;
        ConcordEdittext amountEdit;
        TextView dueAmountText;
        AppCompatCheckBox selectCheckBox;
        MyViewHolder2(View view) {
            super(view);
            setIsRecyclable(false);

            accountText = (TextView) view.findViewById(R.id.acount);
            amountEdit = (ConcordEdittext) view.findViewById(R.id.debit);
            dueAmountText = (TextView) view.findViewById(R.id.due_amount);
            selectCheckBox = (AppCompatCheckBox) view.findViewById(R.id.checkBox);
            selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if(bills.length() < 0) return;
                        JSONObject item = bills.getJSONObject(getAdapterPosition());
                        item.put("enabled", isChecked);
                        amountEdit.setEnabled(isChecked);
                        if(isChecked){
                            amountEdit.setText(bills.getJSONObject(getAdapterPosition()).getString("billamt"));
                        } else {
                            amountEdit.setText("0");
                            bills.getJSONObject(getAdapterPosition()).put("billamtdr", "0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            RxTextView.textChanges(amountEdit)
                    .debounce(500, TimeUnit.MILLISECONDS) // default Scheduler is Computation
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CharSequence>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(CharSequence s) {

                            try {
                                clickListener.onDebitTextChanged(String.valueOf(s), getAdapterPosition(),bills.getJSONObject(getAdapterPosition()), view);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
    }

    /**
     * Callback for the rows; the holders in this adapter invoke the two text-changed methods, each
     * with the debounced text and the bill object at the row's position.
     */
    public interface ClickListener {
        public void onItemClicked(int position, JSONObject item);
        public void onItemChecked(int position, JSONObject item, boolean isChecked, View view);
        public void onDeleteClicked(int position, JSONObject item);
        public void onDebitTextChanged(String text, int position, JSONObject bill, View view);
        public void onCreditTextChanged(String text, int position, JSONObject bill, View view);
    }
}
