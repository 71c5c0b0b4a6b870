/*
 * Works like the text-only JSON radio/checkbox list, but adds a circular picture to each
 * single-choice row. The picture URL is imageBaseUrl followed by the string under imageKey, loaded
 * with Picasso behind an animated placeholder, with a bundled fallback drawable on error. Taps on
 * the label report the object through onClick. Taps on the picture report through onImageClicked
 * with the tag "in", the full URL and the image view, so a listener implements both methods.
 * Multi-select rows carry no picture; they write "selected" into the object, report it and post it
 * on EventBus.
 */
package com.melrarix.concorderp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericRecyclerviewAdapterWithImage extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    JSONArray items;
    boolean multiSelect, enabled = true;
    String idKey, textKey, imageKey, imageBaseUrl;
    /**
     * Set from the parent in onCreateViewHolder; RecyclerView creates a holder before binding it,
     * so the context is in place when Picasso uses it during binding.
     */
    Context context;

    OnItemClicked itemClickListener;

    public void setOnItemClicked(GenericRecyclerviewAdapterWithImage.OnItemClicked itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The image key and base URL are used only by single-choice rows, since the multi-select
     * layout has no image view.
     */
    public GenericRecyclerviewAdapterWithImage(JSONArray items, String idKey, String textKey, String imageKey, String imageBaseUrl, boolean multi) {
        this.idKey = idKey;
        this.textKey = textKey;
        this.items = items;
        this.multiSelect = multi;
        this.imageBaseUrl = imageBaseUrl;
        this.imageKey = imageKey;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        this.context = parent.getContext();
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_selection_layout_recyclerview_with_image, parent, false);
                vh = new SingleChoiceViewHolder(v);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_selection_layout_recyclerview, parent, false);
                vh = new MultipleChoiceViewHolder(v);
                break;
            default:
                vh = null;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            final org.json.JSONObject item = items.getJSONObject(position);
            switch (getItemViewType(position)) {
                case 0:
                    final SingleChoiceViewHolder singleHolder = (SingleChoiceViewHolder) holder;
                    singleHolder.radioButton.setText(item.getString(textKey));
                    singleHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The radio is unchecked right after the tap, so nothing stays
                            // selected on screen; the choice goes to the listener as the tapped
                            // object.
                            singleHolder.radioButton.setChecked(false);
                            if (itemClickListener != null) {
                                itemClickListener.onClick(item);
                            }
                        }
                    });

                    // The URL is plain concatenation, so imageBaseUrl must end where the stored
                    // value begins; e.g. base "images/" and value "p7.jpg" give "images/p7.jpg".
                    // If textKey or imageKey is missing, a JSONException reaches the outer catch
                    // and no picture is requested.
                    Picasso.with(context).load(imageBaseUrl + item.getString(imageKey)).placeholder(R.drawable.progress_animation).into(singleHolder.image, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // On a failed load the same image view gets the bundled no_image
                            // drawable, again shown behind the loading placeholder.
                            Picasso.with(context).load(R.drawable.no_image).placeholder(R.drawable.progress_animation).into(singleHolder.image);
                        }
                    });

                    break;
                case 1:
                    final MultipleChoiceViewHolder multiHolder = ((MultipleChoiceViewHolder) holder);
                    // A missing "selected" key shows the row unticked, which also clears a tick
                    // left over in a recycled holder.
                    if (item.has("selected")) {
                        try {
                            multiHolder.checkBox.setChecked(item.getBoolean("selected"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        multiHolder.checkBox.setChecked(false);
                    }

                    try {
                        multiHolder.checkBox.setText(item.getString(textKey));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    multiHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // isChecked already reflects the toggle when the click arrives, so
                                // the stored flag is the new state.
                                if (multiHolder.checkBox.isChecked()) {
                                    item.put("selected", true);
                                } else {
                                    item.put("selected", false);
                                }
                                if (itemClickListener != null) {
                                    itemClickListener.onClick(item);
                                }

                                // Subscribers get the same mutated JSONObject, and only after the
                                // listener has run.
                                EventBus.getDefault().post(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class SingleChoiceViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        CircleImageView image;

        SingleChoiceViewHolder(View view) {
            super(view);
            radioButton = view.findViewById(R.id.radio);
            image = view.findViewById(R.id.in_image);

            // The item is looked up by getAdapterPosition at tap time rather than when the holder
            // is created, because holders are reused for different rows. A failed lookup is
            // printed and the tap is dropped.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        itemClickListener.onImageClicked("in", imageBaseUrl + items.getJSONObject(getAdapterPosition()).getString(imageKey), image);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    class MultipleChoiceViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;

        MultipleChoiceViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.checkbox);

        }
    }

    public interface OnItemClicked {
        void onClick(JSONObject jsonObject);

        /**
         * Called with the tag "in", the concatenated image URL and the tapped view.
         */
        void onImageClicked(String tag, String image, CircleImageView imageView);
    }

    /**
     * Replaces the data and rebinds all rows; the context captured earlier is kept.
     */
    public void updateList(JSONArray newlist) {
        this.items = newlist;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.length() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return multiSelect ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
