/*
 * Shows a horizontal strip of attached files, drawing each as a Picasso thumbnail for jpg, png or
 * jpeg files, a fixed icon for pdf and xlsx, and nothing for other extensions. The outer view owns
 * the docs list and hands it to the inner adapter. After updateImages or addDoc, both hold the
 * same list object, so addDoc and removeDoc edits show on the next notify. A dialog passes the
 * user's chosen source to an EventListener. Each row's delete button reports its position through
 * EventBus and a DeleteImageEvent callback instead of removing the file itself.
 */
package com.melrarix.concorderp.custom_views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.CaptureImageActivity;
import com.melrarix.concorderp.events.ImageDeleteEvent4;
import com.melrarix.concorderp.utility_classes.GeneralUtility;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MultipleAttachmentsLayout extends RecyclerView {

    /**
     * Created once in init, which every constructor calls, and never reassigned, so the public
     * methods can delegate to it without null checks.
     */
    private Images_Adapter images_adapter;

    Context context;

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    /**
     * When false, addDoc keeps at most one file by replacing the first entry; when true, files are
     * appended.
     */
    boolean multiple;

    /**
     * Images_Adapter.updateList assigns its list here, so after updateImages or addDoc this field
     * and the adapter's arrayList are one object.
     */
    ArrayList<File> docs;

    public int getDocsSize() {
        if(docs != null) {
            return docs.size();
        }
        return 0;
    }

    /**
     * Creates the list lazily so callers get a non-null list; edits made through it are not
     * redrawn until the adapter is notified, for example by updateImages.
     */
    public ArrayList<File> getDocs() {
        if(docs == null)
        {
            docs = new ArrayList<>();
        }
        return docs;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    /**
     * Sets both callbacks in one call; passing null for either turns that callback off, since each
     * use checks for null first.
     */
    public void setEventListener(EventListener eventListener,DeleteImageEvent deleteImageEvent) {

        this.eventListener = eventListener;

        this.deleteImageEvent = deleteImageEvent;
    }
    private AlertDialog.Builder builder2;

    /**
     * 0 selects the small thumbnail layout and 1 the large titled layout; the adapter applies this
     * one value to every row.
     */
    int viewType = 0;

    /**
     * The dialog matches the picked entry by its text, so renaming an entry here also requires
     * changing the comparisons in showOptionsDialog.
     */
    final CharSequence[] options = { "Camera", "Others", "Cancel" };

    EventListener eventListener;

    public int getView_type() {
        return viewType;
    }

    /**
     * The adapter is not notified here, so rows already on screen keep their old layout until the
     * list is refreshed, for example by addDoc or updateImages.
     */
    public void setView_type(int viewType) {
        this.viewType = viewType;

        if(images_adapter != null)
        {
            images_adapter.setViewType(viewType);
        }
    }

    public MultipleAttachmentsLayout(Context context) {
        super(context);
        init(context);
    }

    public MultipleAttachmentsLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultipleAttachmentsLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Builds the adapter with no list, so getItemCount returns 0 until updateImages or addDoc
     * supplies one. Rows are laid out left to right in a single line.
     */
    private void init(Context context)
    {
        this.context = context;
        images_adapter = new Images_Adapter(context,null);

        if(docs == null)
        {
            docs = new ArrayList<>();
        }

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        setLayoutManager(horizontalLayoutManager);

        setAdapter(images_adapter);
    }

    /**
     * The caller's list object becomes docs as well, so later addDoc calls append to that same
     * caller-owned list.
     */
    public void updateImages(ArrayList<File> arrayList)
    {
        images_adapter.updateList(arrayList);
    }

    /**
     * Only rows bound after this call are affected, since the adapter is not notified here.
     */
    public void allowToDelete(boolean is_to_allow)
    {
        images_adapter.setClose_allowed(is_to_allow);
    }

    /**
     * The builder is made once and reused, so it keeps the context held at first use even if
     * setContext is called later; Camera and Others do nothing when no listener is set.
     */
    public void showOptionsDialog()
    {
        if (builder2 == null)
        {
            builder2 = new AlertDialog.Builder(context);
            builder2.setTitle("Documents");
            builder2.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if(options[item].equals("Camera"))
                    {
                        if(eventListener != null)
                        {
                            eventListener.callCameraActivity();
                        }

                    }
                    else if(options[item].equals("Others"))
                    {
                        if(eventListener != null)
                        {
                            eventListener.callDocs();
                        }


                    }
                    else if(options[item].equals("Docs"))
                    {
                        dialog.dismiss();
                    }
                }
            });

        }
        builder2.show();
    }

    private void takepictures()
    {
        Intent intent = new Intent(context, CaptureImageActivity.class);

        intent.putExtra("CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);

        ((Activity)context).startActivityForResult(intent, 100);
    }

    /**
     * In single mode, adding b when docs holds [a] removes a and leaves [b]; in multiple mode the
     * result is [a, b]. updateList then makes docs the adapter's list and redraws every row.
     */
    public void addDoc(File file)
    {
        if(docs == null)
        {
            docs = new ArrayList<>();
        }

        if(isMultiple())
        {
            docs.add(file);
        }
        else
        {
            if(docs.size() == 0)
            {
                docs.add(file);
            }
            else if(docs.size() > 0)
            {
                docs.remove(0);

                docs.add(file);
            }
        }

        images_adapter.updateList(docs);
    }

    /**
     * Expects a position inside docs, such as one delivered by the delete callbacks. The redraw
     * shows the removal only when the adapter already holds this same list, as it does after
     * addDoc or updateImages.
     */
    public void removeDoc(int position)
    {
        if(docs != null)
        {
            docs.remove(position);

            images_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Affects only dialogs built after the call; the adapter keeps the context it was constructed
     * with.
     */
    public void setContext(Context context)
    {
        this.context = context;
    }

    private DeleteImageEvent deleteImageEvent;

    private class Images_Adapter extends Adapter<ViewHolder> {

        private Context context;

        private ArrayList<File> arrayList;

        public class RecyclerViewHolder_Images_Large extends ViewHolder {

            StretchyImageView image;

            public ImageView imageView_delete;

            TextView title;

            public RecyclerViewHolder_Images_Large(View itemView) {
                super(itemView);

                image = (StretchyImageView) itemView.findViewById(R.id.imageView);

                imageView_delete = (ImageView) itemView.findViewById(R.id.imageView_delete);

                title = (TextView) itemView.findViewById(R.id.title);

            }
        }

        public class RecyclerViewHolder_Images_Small extends ViewHolder {

            public ImageView imageView;

            public ImageView imageView_delete;

            public RecyclerViewHolder_Images_Small(View itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.imageView);

                imageView_delete = (ImageView) itemView.findViewById(R.id.imageView_delete);

            }
        }

        private boolean close_allowed = true;

        int viewType = 0;

        final int smallViewType = 0,largeViewType = 1;

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getItemCount() {
            int j = 0;

            if (arrayList != null)
                j = arrayList.size();

            return j;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        /**
         * Also writes the list into the outer docs field, so constructing with null clears docs
         * until init recreates it.
         */
        public Images_Adapter(Context context, ArrayList al) {

            this.context = context;

            arrayList = al;

            docs = arrayList;
        }

        /**
         * viewType 0 maps to list_items_images and 1 to large_doctype_layout; no other value
         * yields a holder.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            switch (type)
            {
                case smallViewType :

                    ViewGroup vg = (ViewGroup)inflater.inflate(R.layout.list_items_images, parent, false);

                    return new RecyclerViewHolder_Images_Small(vg);

                case largeViewType :

                    vg = (ViewGroup)inflater.inflate(R.layout.large_doctype_layout, parent, false);

                    return new RecyclerViewHolder_Images_Large(vg);
            }

            return null;

        }

        public void setClose_allowed(boolean close_allowed) {
            this.close_allowed = close_allowed;
        }

        /**
         * Keeps the outer docs in step with the adapter so both refer to the same list before
         * every row is redrawn.
         */
        public void updateList(ArrayList<File> arrayList)
        {
            this.arrayList = arrayList;

            docs = arrayList;

            notifyDataSetChanged();

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {



            switch (getItemViewType(position))
            {
                case smallViewType :

                    RecyclerViewHolder_Images_Small temp = (RecyclerViewHolder_Images_Small) holder;

                    final File file = arrayList.get(position);

                    String fileExtension = GeneralUtility.getFileExtension(file.getAbsolutePath());

                    // A recycled holder may still be loading or showing the previous file's image.
                    // Cancelling and clearing first stops a pdf, xlsx or unknown file from showing
                    // that stale thumbnail.
                    Picasso.with(context).cancelRequest(temp.imageView);
                    temp.imageView.setImageDrawable(null);

                    if(fileExtension.equalsIgnoreCase("jpg")|
                            fileExtension.equalsIgnoreCase("png") |fileExtension.equalsIgnoreCase("jpeg") )
                    {
                        Picasso.with(context).load(file).into(temp.imageView);
                    }
                    else if(fileExtension.equalsIgnoreCase("pdf"))
                    {
                        temp.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.pdf));

                    }
                    else if(fileExtension.equalsIgnoreCase("xlsx"))
                    {
                        temp.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.xlsx_file_type_interface_symbol_outline));

                    }

                    // Tapping the thumbnail shows the file's byte length and whether it exists,
                    // for example 20480:true.
                    temp.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(context,file.length()+":"+file.exists(),Toast.LENGTH_SHORT).show();
                        }
                    });

                    // The delete button only reports the bound position; the row stays until
                    // removeDoc or updateImages changes the list.
                    if(close_allowed)
                    {
                        temp.imageView_delete.setVisibility(View.VISIBLE);
                        temp.imageView_delete.setOnClickListener(new OnClickListener() {
                            public void onClick(View view) {
                                // position is fixed at bind time; the full notifyDataSetChanged in
                                // removeDoc rebinds every row, so each button gets its new
                                // position after a removal.
                                EventBus.getDefault().post(new ImageDeleteEvent4(position));

                                if(deleteImageEvent != null)
                                {
                                    deleteImageEvent.onImageDeleted(position);
                                }
                            }
                        });
                    }
                    else
                    {
                        temp.imageView_delete.setVisibility(View.GONE);
                    }
                    break;

                case largeViewType :

                    RecyclerViewHolder_Images_Large temp2 = (RecyclerViewHolder_Images_Large) holder;

                    File file2 =  arrayList.get(position);

                    String fileExtension2 = GeneralUtility.getFileExtension(file2.getAbsolutePath());

                    // The large layout also shows the file name, such as report.pdf, and uses the
                    // same thumbnail rules as the small layout.
                    temp2.title.setText(file2.getName());

                    Picasso.with(context).cancelRequest(temp2.image);
                    temp2.image.setImageDrawable(null);
                    if(fileExtension2.equalsIgnoreCase("jpg")|
                            fileExtension2.equalsIgnoreCase("png") |fileExtension2.equalsIgnoreCase("jpeg") )
                    {
                        Picasso.with(context).load(file2).into(temp2.image);
                    }
                    else if(fileExtension2.equalsIgnoreCase("pdf"))
                    {
                        temp2.image.setImageDrawable(context.getResources().getDrawable(R.drawable.pdf));

                    }
                    else if(fileExtension2.equalsIgnoreCase("xlsx"))
                    {
                        temp2.image.setImageDrawable(context.getResources().getDrawable(R.drawable.xlsx_file_type_interface_symbol_outline));

                    }

                    if(close_allowed)
                    {
                        temp2.imageView_delete.setVisibility(View.VISIBLE);
                        temp2.imageView_delete.setOnClickListener(new OnClickListener() {
                            public void onClick(View view) {
                                // Unlike the small layout, the callback runs here before the
                                // EventBus post.
                                if(deleteImageEvent != null)
                                {
                                    deleteImageEvent.onImageDeleted(position);
                                }

                                EventBus.getDefault().post(new ImageDeleteEvent4(position));
                            }
                        });
                    }
                    else
                    {
                        temp2.imageView_delete.setVisibility(View.GONE);
                    }
                    break;


            }



        }

    }

    public interface DeleteImageEvent
    {
        void onImageDeleted(int position);
    }

    public interface EventListener
    {
        void callCameraActivity();
        void callDocs();
    }
}
