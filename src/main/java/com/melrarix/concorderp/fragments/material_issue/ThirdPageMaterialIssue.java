/*
 * Shows and edits the item list of a material issue; the list itself is owned by the host
 * MaterialIssueActivity. The add button opens AddMoreMaterialIssue with code 100 and appends the
 * returned JSON item. A row tap arrives through the adapter's EditItem callback, reopens that
 * screen with code 200, and replaces the entry at the returned position. A swipe either way
 * removes the row from both the adapter and the host list. After each change the adapter gets the
 * host list again and the "no items" label is re-evaluated.
 */
package com.melrarix.concorderp.fragments.material_issue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.AddMoreMaterialIssue;
import com.melrarix.concorderp.activities.MaterialIssueActivity;
import com.melrarix.concorderp.adapters.RecyclerviewAdapterMaterialIssueItem;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPageMaterialIssue extends BaseCommonFragment implements RecyclerviewAdapterMaterialIssueItem.EditItem {
    /**
     * Built in onCreate with the context stored by onAttach, which the fragment lifecycle runs
     * first.
     */
    RecyclerviewAdapterMaterialIssueItem adapter;
    private RecyclerView recyclerView;
    private TextView addButton,no_items_added;
    Context context;
    /**
     * A single Paint is reused for every swipe frame instead of being allocated per draw.
     */
    private Paint paint = new Paint();
    @Override
    protected int getLayoutId() {
        return R.layout.thirdpagematerialissue;
    }

    @Override
    public void onCreate(@Nullable Bundle s) {
        super.onCreate(s);
        // Passing this as the EditItem listener routes row taps to onClick below.
        adapter = new RecyclerviewAdapterMaterialIssueItem(context,this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    protected void onContentReady(View v, Bundle s) {
        findViews(v);
    }

private void findViews(View v){
    recyclerView = v.findViewById(R.id.recyclerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    no_items_added = v.findViewById(R.id.no_items_added);
    // The label is toggled only when the host list exists; a null list leaves the layout's default
    // visibility.
    if(((MaterialIssueActivity)getActivity()).getItems() != null) {
        if(((MaterialIssueActivity)getActivity()).getItems().size() == 0) {
            no_items_added.setVisibility(View.VISIBLE);
        }else{
            no_items_added.setVisibility(View.GONE);
        }
    }
    // Needs recyclerView already assigned, because the touch helper attaches to it.
    initSwipe();

addButton = v.findViewById(R.id.add_button);
addButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(context, AddMoreMaterialIssue.class);
        startActivityForResult(intent, 100);
    }
});
// Filled last, after the listeners, from the host's current items.
adapter.updateList(((MaterialIssueActivity)getActivity()).getItems());
}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Code 100 is an added item. The parsed JSON is appended to the host list and the
            // adapter is refreshed. Malformed JSON is only logged, and nothing is added.
            if(requestCode == 100){
                try {
                    JSONObject jsonObject = new JSONObject(data.getStringExtra("jsonObject"));
                    ((MaterialIssueActivity)getActivity()).getItems().add(jsonObject);
                    adapter.updateList(((MaterialIssueActivity)getActivity()).getItems());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After an append the list is non-empty, so this normally hides the label.
                if(((MaterialIssueActivity)getActivity()).getItems() != null) {
                    if(((MaterialIssueActivity)getActivity()).getItems().size() == 0) {
                        no_items_added.setVisibility(View.VISIBLE);
                    }else{
                        no_items_added.setVisibility(View.GONE);
                    }
                }
            }else if(requestCode == 200){
                try {
                    JSONObject jsonObject = new JSONObject(data.getStringExtra("jsonObject"));

                    // Edited items carry their index under "position", which must be a valid index
                    // into the host list. A result without it changes nothing, but the adapter is
                    // still refreshed.
                    if(jsonObject.has("position")){
                        ((MaterialIssueActivity)getActivity()).getItems().set(jsonObject.getInt("position"),jsonObject);
                    }
                    adapter.updateList(((MaterialIssueActivity)getActivity()).getItems());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-syncs when the page becomes visible, since other pages may have changed the host
        // list. The null check covers calls that arrive before onCreate has built the adapter.
        if(isVisibleToUser){
            if(adapter != null){
                adapter.updateList(((MaterialIssueActivity)getActivity()).getItems());
            }
        }
    }


    private void initSwipe() {
            // Drag flags of 0 disable reordering, so only horizontal swipes are handled.
            ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // The position is read once, before any removal, and used for both lists so
                    // they stay in step.
                    int position = viewHolder.getAdapterPosition();
                    boolean isLeft = direction == ItemTouchHelper.LEFT;
                    // Either allowed direction deletes the row.
                    if (isLeft | direction == ItemTouchHelper.RIGHT) {
                        adapter.removeItem(position);
                        ((MaterialIssueActivity)getActivity()).getItems().remove(position);
                        adapter.notifyDataSetChanged();
                        // The label is only ever shown here, never hidden, because removing an
                        // item can't make the list non-empty.
                        if (((MaterialIssueActivity)getActivity()).getItems().isEmpty()) no_items_added.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "Removed from list", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    // Custom drawing applies only while swiping. Right swipes and idle rows get
                    // only the default drawing from super.
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        View itemView = viewHolder.itemView;
                        // One third of the row height, used as both margin and icon size. For a
                        // 90px row it is 30, giving a 30×30 icon box inset 30px from the right and
                        // top edges.
                        float height = ((float) itemView.getBottom() - (float) itemView.getTop()) / 3;
                        // red background with a delete icon while swiping to the left
                        if (dX < 0) {
                            paint.setColor(Color.parseColor("#D32F2F"));
                            // The red rectangle grows left from the row's right edge by |dX|. For
                            // example, dX = -120 with right = 1080 paints x from 960 to 1080.
                            RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                            c.drawRect(background, paint);

                            // The delete icon is decoded from resources again on every frame of
                            // the swipe.
                            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white);

                            // The icon box runs from right - 2h to right - h horizontally and from
                            // top + h to bottom - h vertically, where h is the third-height
                            // computed above.
                            RectF iconDest = new RectF((float) itemView.getRight() - 2 * height, (float) itemView.getTop() + height, (float) itemView.getRight() - height, (float) itemView.getBottom() - height);
                            c.drawBitmap(icon, null, iconDest, paint);
                        }
                    }
                    // Called after the background is painted, so the row, shifted by dX, is drawn
                    // over it.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }

            };
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);

       }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The tapped row's JSON is sent as text in "edit_data". The edited item returns under code 200
     * and is stored back by its "position" key.
     */
    @Override
    public void onClick(JSONObject jsonData) {
        Intent intent = new Intent(context, AddMoreMaterialIssue.class);
        intent.putExtra("edit_data",String.valueOf(jsonData));
        startActivityForResult(intent, 200);
    }
}
