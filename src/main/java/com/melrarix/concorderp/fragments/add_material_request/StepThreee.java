/*
 * Shows the item lines of a material request as a vertical list and lets the user add, edit and
 * remove them. The list object comes from the host MaterialRequestStepwiseEntry, so every change
 * here is made to the activity's own list. The add button and a row tap both open
 * AddMoreMaterialRequisition, with request codes 100 and 200. onActivityResult appends or replaces
 * the returned JSON. A swipe left or down deletes a row, and onChildDraw paints a red background
 * with a delete icon behind it.
 */
package com.melrarix.concorderp.fragments.add_material_request;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddMoreMaterialRequisition;
import com.melrarix.concorderp.activities.MaterialRequestStepwiseEntry;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterItemnameDetails;
import com.melrarix.concorderp.fragments.BaseCommonFragment;
import com.melrarix.concorderp.utility_classes.MyApplicationClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

public class StepThreee extends BaseCommonFragment implements RecyclerviewAdapterItemnameDetails.EditItem{

    TextView addButton;
    RecyclerView recyclerView;
    RecyclerviewAdapterItemnameDetails itemsAdapter;
    private SharedPreferences sharedPreferences;
    String mainUrl = "", userId;
    private Context mcontext;
    private boolean isStarted;
    TextView amountView;
    TextView noteView;
    TextView noItemsView;
    /**
     * One Paint is reused for every swipe frame rather than created per draw.
     */
    private Paint paint = new Paint();
    SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd",
            Locale.getDefault());

    /**
     * Holds the host activity's list itself, assigned in onContentReady; it is null before that.
     */
    ArrayList<JSONObject> itemDetails;


    @Override
    protected int getLayoutId() {
        return R.layout.third_step_addmaterialrequisition;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so getActivity is available here.
        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.my_shared_prefs), Context.MODE_PRIVATE);
        mainUrl = ((MyApplicationClass) getActivity().getApplication()).getMain_url();
        userId = ((MyApplicationClass) getActivity().getApplication()).getUser_id();


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    private void initSwipe(){
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper
                .SimpleCallback(0,ItemTouchHelper.LEFT|ItemTouchHelper.DOWN) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter position of the swiped row is used as the index for the removal
                // below.
                int position = viewHolder.getAdapterPosition();
                boolean isLeftSwiped = direction ==ItemTouchHelper.LEFT;
                boolean isDownSwiped = direction == ItemTouchHelper.DOWN;

                // Both registered directions remove the row, so every completed swipe deletes.
                if(isLeftSwiped|isDownSwiped){
                    //remove items
                    itemsAdapter.removeItem(position);
                    itemDetails.remove(position);
                    itemsAdapter.notifyDataSetChanged();
                    // The "no items" label returns when the last row is removed.
                    if (itemDetails.isEmpty()) noItemsView.setVisibility(View.VISIBLE);
                    Toast.makeText(mcontext, "Removed from list", Toast.LENGTH_SHORT).show();

                }



            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // Only swipes draw a background; other states fall straight through to the default
                // drawing.
                if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
                    View itemView = viewHolder.itemView;
                    float height =(float)itemView.getBottom() - itemView.getTop();
                    // The icon box is one third of the row height and inset by that amount from
                    // the right and top. For a 90px row, width is 30, giving a 30x30 box at
                    // right-60..right-30 and top+30..top+60.
                    float width = height / 3;

                    // A negative dX is a leftward swipe. The red box spans from right+dX to the
                    // right edge, so for right 1080 and dX -200 it covers x 880..1080.
                    if(dX < 0) {
                        paint.setColor(Color.parseColor("#D32F2F"));
                        RectF rectF = new RectF(itemView.getRight()+dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        c.drawRect(rectF, paint);
                        // The icon is decoded again on every frame while the row moves.
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);




                        c.drawBitmap(icon,null, icon_dest, paint);

                    }

                }
                // The default call still moves the row itself by dX and dY over the painted
                // background.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        // onContentReady calls initSwipe before setRecyclerLayout; attaching the helper does not
        // need the adapter to be set.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }





    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setRecyclerLayout(){
        // The adapter is built on the shared itemDetails list, and the edit listener routes row
        // taps to onClick.
        itemsAdapter = new RecyclerviewAdapterItemnameDetails(mcontext, itemDetails);
        itemsAdapter.setEditListener(this);
        recyclerView.setAdapter(itemsAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mcontext,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new item arrives as a JSON string in the "jsonObject" extra and is appended to the end
        // of the list.
        if (data != null && requestCode == 100 && resultCode == RESULT_OK) {
            try {
                itemDetails.add(new JSONObject(data.getStringExtra("jsonObject")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // After an append the size is at least one unless parsing failed, so the label is
            // normally hidden here.
            if(itemDetails.size() == 0){
                noItemsView.setVisibility(View.VISIBLE);
            }else {
                noItemsView.setVisibility(View.GONE);

            }

            itemsAdapter.updateList(itemDetails);
            Toast.makeText(mcontext, "Item Added Successfully", Toast.LENGTH_SHORT).show();
        }
        else if(requestCode == 200 && resultCode == RESULT_OK){
            try {
                JSONObject jsonObject = new JSONObject(data.getStringExtra("jsonObject"));
                // The edited item carries its index under "position" and replaces that entry in
                // place, key included. Without the key the list stays as it was but is still
                // refreshed. The index must be within the list, or set throws.
                if(jsonObject.has("position")){
                    int position = jsonObject.getInt("position");
                    itemDetails.set(position, jsonObject);
                }
                itemsAdapter.updateList(itemDetails);
                Toast.makeText(mcontext, "Item Edited Successfully", Toast.LENGTH_SHORT).show();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        addButton = view.findViewById(R.id.add_button);
        recyclerView = view.findViewById(R.id.recyclerView);
        amountView = view.findViewById(R.id.amount);
        noteView = view.findViewById(R.id.note);
        noItemsView = view.findViewById(R.id.no_items_added);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, AddMoreMaterialRequisition.class);
                startActivityForResult(intent, 100);
            }
        });

        // The cast requires the host activity to be MaterialRequestStepwiseEntry.
        itemDetails = ( (MaterialRequestStepwiseEntry) getActivity()).getItem_details();
        initSwipe();
        setRecyclerLayout();


    }

    @Override
    public void onClick(JSONObject jsonObject) {
        Intent intent = new Intent(mcontext, AddMoreMaterialRequisition.class);
        // The tapped item is passed as a JSON string under "edit_data"; request code 200 selects
        // the replace branch in onActivityResult.
        intent.putExtra("edit_data", String.valueOf(jsonObject));
        startActivityForResult(intent, 200);
    }
}
