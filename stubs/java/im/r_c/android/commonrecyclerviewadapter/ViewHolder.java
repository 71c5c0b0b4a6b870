// Stand-in for CommonRecyclerViewAdapter's ViewHolder (im.r_c.android.commonrecyclerviewadapter,
// not served by any registry): finds the row's views by id once and keeps them.
package im.r_c.android.commonrecyclerviewadapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public void setViewText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }

    public void setViewOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }
}
