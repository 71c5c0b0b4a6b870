/*
 * Lists document attachments as files or folders, in list or grid layouts chosen by the view-type
 * string given to the constructor. An item that has "original_file_name" is a file; any other item
 * is a folder. A folder is labelled by the first key present among site_name, department_name and
 * doc_group_name. Tapping a folder calls onClick, tapping a file calls onFileClicked, and a long
 * press on either calls onLongClicked. Until setOnItemClicked supplies a listener, taps do
 * nothing.
 */
package com.melrarix.concorderp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErpAttachmentRecyclerviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    JSONArray items;
    private OnItemClicked onItemClicked;
    /**
     * Codes returned by getItemViewType; FILE is 0 and FOLDER is 1.
     */
    private static final int FOLDER = 1;
    private static final int FILE = 0;
    private String attachment_view_type;
    private boolean ismulti;

    public void setOnItemClicked(OnItemClicked onItemClicked) {
        this.onItemClicked = onItemClicked;
    }

    /**
     * attachment_view_type must be non-null, because onCreateViewHolder calls equalsIgnoreCase on
     * it. "list" in any case selects row layouts; any other value selects grid layouts.
     */
    public ErpAttachmentRecyclerviewAdapter(JSONArray items, String attachment_view_type, boolean ismulti) {
        this.items = items;
        this.attachment_view_type = attachment_view_type;
        this.ismulti = ismulti;
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        TextView fileName;

        FileViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.file_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClicked != null) {
                        try {
                            // During pending updates getAdapterPosition can be -1, and org.json's
                            // getJSONObject throws JSONException for an out-of-range index, so
                            // such a tap is only printed.
                            onItemClicked.onFileClicked(items.getJSONObject(getAdapterPosition()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemClicked != null) {
                        try {
                            onItemClicked.onLongClicked(items.getJSONObject(getAdapterPosition()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Returning true consumes the long press, so a normal click is not delivered
                    // for the same gesture.
                    return true;
                }
            });
        }

    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView folderName;

        FolderViewHolder(View itemView) {
            super(itemView);
            folderName = itemView.findViewById(R.id.folder_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClicked != null) {
                        try {
                            onItemClicked.onClick(items.getJSONObject(getAdapterPosition()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemClicked != null) {
                        try {
                            onItemClicked.onLongClicked(items.getJSONObject(getAdapterPosition()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case FILE:
                // view is declared in the switch's scope, so the FOLDER case below assigns to this
                // same variable.
                View view = LayoutInflater.from(parent.getContext()).inflate(attachment_view_type.equalsIgnoreCase("list") ? R.layout.erp_attachment_file_row_layout : R.layout.erp_attachment_file_row_layout_grid, parent, false);
                return new FileViewHolder(view);
            case FOLDER: {

                view = LayoutInflater.from(parent.getContext()).inflate(attachment_view_type.equalsIgnoreCase("list") ? R.layout.erp_attachment_folder_row_layout : R.layout.erp_attachment_folder_row_layout_grid, parent, false);
                return new FolderViewHolder(view);
            }
        }
        // getItemViewType returns -1 when an item cannot be read, and that value falls through to
        // this return.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            JSONObject item = items.getJSONObject(position);
            switch (getItemViewType(position)) {
                case FILE:
                    FileViewHolder fileViewHolder = (FileViewHolder) holder;

                    // The title comes from "doc_title", while the icon is chosen from
                    // "original_file_name". The icon checks run top to bottom and the first
                    // matching suffix wins. The non-short-circuit | operators evaluate every
                    // endsWith in a branch.
                    fileViewHolder.fileName.setText(item.getString("doc_title"));
                    // Extensions are matched as case-sensitive suffixes with no dot. For example,
                    // "scan.JPG" matches nothing. A file with an unmatched extension has its icon
                    // cleared by this bind.
                    if (item.getString("original_file_name").endsWith("pdf")) {
                        fileViewHolder.fileName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pdf_new, 0, 0, 0);
                    } else if (item.getString("original_file_name").endsWith("xls") | item.getString("original_file_name").endsWith("xlsx")) {
                        fileViewHolder.fileName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xls_new, 0, 0, 0);
                    } else if (item.getString("original_file_name").endsWith("doc") | item.getString("original_file_name").endsWith("docs") | item.getString("original_file_name").endsWith("docx")) {
                        fileViewHolder.fileName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.doc_new, 0, 0, 0);
                    } else if (item.getString("original_file_name").endsWith("jpeg") | item.getString("original_file_name").endsWith("jpg")) {
                        fileViewHolder.fileName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.jpg_new, 0, 0, 0);
                    } else if (item.getString("original_file_name").endsWith("png")) {
                        fileViewHolder.fileName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.png_new, 0, 0, 0);
                    } else if (item.getString("original_file_name").endsWith("txt")) {
                        fileViewHolder.fileName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.txt_new, 0, 0, 0);
                    } else {
                        fileViewHolder.fileName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    break;

                case FOLDER: {
                    FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
                    // A folder item with none of the three keys keeps the label left from the
                    // holder's previous row.
                    if (item.has("site_name")) {
                        folderViewHolder.folderName.setText(item.getString("site_name"));
                    } else if (item.has("department_name")) {
                        folderViewHolder.folderName.setText(item.getString("department_name"));
                    } else if (item.has("doc_group_name")) {
                        folderViewHolder.folderName.setText(item.getString("doc_group_name"));
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the given array reference and rebinds every row; null shows zero rows through
     * getItemCount.
     */
    public void updateList(JSONArray list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }


    @Override
    public int getItemViewType(int position) {
        boolean file;
        try {
            // Example: {"original_file_name":"a.pdf"} returns FILE (0), while {"site_name":"S1"}
            // returns FOLDER (1).
            file = items.getJSONObject(position).has("original_file_name");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        return !file ? FOLDER : FILE;
    }

    public interface OnItemClicked {
        void onClick(JSONObject item);

        void onLongClicked(JSONObject item);

        void onFileClicked(JSONObject item);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever updateList reorders the items.
        return position;
    }
}
