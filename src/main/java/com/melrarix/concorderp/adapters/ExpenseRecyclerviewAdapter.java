/*
 * Lists expense headers, one row per JSONArray entry, showing the name, date, total, creator,
 * entry date and site. Taps go back through OnExpenseClick. updateList swaps in the array by
 * reference and redraws. At click time the holder looks up the entry by adapter position, so a tap
 * reports the object at that index then. A row whose Approved is 0 shows a button that reports
 * onEditDateClicked; any other value hides it.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseRecyclerviewAdapter extends RecyclerView.Adapter<ExpenseRecyclerviewAdapter.ExpenseViewHolder> {

    JSONArray expenses;
    OnExpenseClick listener;
    /**
     * Set when a holder is created and used while binding to read the rs_ prefix for the total.
     */
    Context context;

    public ExpenseRecyclerviewAdapter(OnExpenseClick listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ExpenseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        return new ExpenseViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerviewlayout_expanse_list_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ExpenseViewHolder expenseViewHolder, int i) {
        try {
            JSONObject exp = expenses.getJSONObject(i);
            // These keys are required. A missing one throws, the catch logs it, and the later
            // views keep the recycled row's earlier text.
            expenseViewHolder.expenseTitle.setText(exp.getString("site_ExpenseName"));
            expenseViewHolder.dateTime.setText(exp.getString("creationDate"));
            // The total is the rs_ string followed by the raw total_exp value, for example the
            // prefix then 1500.
            expenseViewHolder.amount.setText(String.format("%s%s", context.getString(R.string.rs_), exp.getString("total_exp")));
            // If employee_name is missing, the row shows only "Created by:" with nothing after it.
            expenseViewHolder.entryBy.setText(String.format("Created by:%s", exp.has("employee_name") ? exp.getString("employee_name") : ""));
            expenseViewHolder.createdDate.setText(String.format("Created date:%s", exp.getString("entry_date")));
            expenseViewHolder.siteName.setText(exp.has("site_name") ? exp.getString("site_name") : "");
            // getInt also accepts a numeric string, so both "0" and 0 show the button. A missing
            // or non-numeric Approved throws and leaves the button as the recycled row had it.
            if (exp.getInt("Approved") == 0) {
                expenseViewHolder.editDateButton.setVisibility(View.VISIBLE);
            } else {
                expenseViewHolder.editDateButton.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateList(JSONArray expenses) {
        this.expenses = expenses;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return expenses != null ? expenses.length() : 0;
    }

    class ExpenseViewHolder extends RecyclerView.ViewHolder {
        TextView expenseTitle;
        TextView dateTime;
        TextView createdDate;
        TextView siteName;
        TextView amount;
        TextView entryBy;
        AppCompatImageButton editDateButton;

        ExpenseViewHolder(View itemView) {
            super(itemView);
            expenseTitle = itemView.findViewById(R.id.expanse_title);
            createdDate = itemView.findViewById(R.id.created_date);
            siteName = itemView.findViewById(R.id.site_name);
            entryBy = itemView.findViewById(R.id.entry_by);
            editDateButton = itemView.findViewById(R.id.edit_date_time);
            dateTime = itemView.findViewById(R.id.date_time);
            amount = itemView.findViewById(R.id.amount);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked at tap time. A null listener makes rows ignore taps
                    // without error.
                    if (listener != null) {
                        try {
                            listener.onClick(expenses.getJSONObject(getAdapterPosition()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            editDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        try {
                            listener.onEditDateClicked(expenses.getJSONObject(getAdapterPosition()));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public interface OnExpenseClick {
        void onClick(JSONObject expense);

        void onEditDateClicked(JSONObject expense);
    }
}
