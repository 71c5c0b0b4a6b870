/*
 * Shows a JSON array of rows as a vertical list inside a bottom sheet, with a title and a close
 * button. The data arrives through the two-argument constructor and is held in a static field.
 * onActivityCreated then normalizes and binds it, after onCreateView has found the RecyclerView.
 * Tapping a row launches an activity chosen from the row's activity, next_activity, api and
 * next_pattern keys.
 */
package com.melrarix.concorderp.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.koonat.easyfont.TextView;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.ActivateDeviceActivity;
import com.melrarix.concorderp.activities.CommonListActivity;
import com.melrarix.concorderp.adapters.RecyclerViewAdapterBottomSheet;
import com.melrarix.concorderp.interfaces.LedgerClickHandler;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MyBottomSheetDialogFragment extends BottomSheetDialogFragment
{

    RecyclerView recyclerView;
    /**
     * Static, so every instance shares it: whichever fragment was constructed last supplies the
     * data any instance shows when it next binds.
     */
    static JSONArray items;
    Context context;
    /**
     * Set only by the two-argument constructor; when null, the layout's own title text stays.
     */
    String titleText;

    ImageView deleteButton;

    TextView title;

    public MyBottomSheetDialogFragment()
    {
    }

    /**
     * Writes data to the static items field rather than to this instance.
     */
    @SuppressLint("ValidFragment")
    public MyBottomSheetDialogFragment(String title, JSONArray data)
    {
        items = data;
        this.titleText = title;
    }

    public void setData(JSONArray data)
    {
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // recyclerView is only looked up here; its adapter is attached later, when
        // onActivityCreated calls setData.
        View view = inflater.inflate(R.layout.bottom_sheet_modal, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        deleteButton = (ImageView)view.findViewById(R.id.imageView_delete);

        title = (TextView)view.findViewById(R.id.title);

        if(titleText != null)
        {
            title.setText(titleText);
        }

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        if(recyclerView == null )
        {
            System.out.println("recyclerView is null");
        }
        else
        {
            System.out.println("recyclerView is not null");
        }


        return view;
    }

    /**
     * Runs after onCreateView, so recyclerView and context are available to setData.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);


        setData();

    }

    /**
     * Edits the JSON objects in place, then builds the adapter over the same array. If items is
     * null or a row is not an object, the exception is caught and printed and no adapter is set,
     * so the list stays empty.
     */
    private void setData()
    {

        try {
            for (int i = 0; i < items.length(); i++)
            {
                JSONObject jsonObject = items.getJSONObject(i);

                System.out.println("Slide Up "+jsonObject);

                // After this loop, label, value and value_2 are present on every row. An empty
                // string, "null" or "none" in any letter case becomes "", so the adapter can read
                // them without checks.
                if (jsonObject.has("label"))
                {
                    if (TextUtils.isEmpty(jsonObject.getString("label")) || jsonObject.getString("label").equalsIgnoreCase("null") || jsonObject.getString("label").equalsIgnoreCase("none")) {
                        jsonObject.put("label", "");
                    }
                } else
                {
                    jsonObject.put("label", "");
                }

                if (jsonObject.has("value")) {
                    if (TextUtils.isEmpty(jsonObject.getString("value")) || jsonObject.getString("value").equalsIgnoreCase("null") || jsonObject.getString("value").equalsIgnoreCase("none")) {
                        jsonObject.put("value", "");
                    }
                } else {
                    jsonObject.put("value", "");
                }

                if (jsonObject.has("value_2")) {

                    if (!TextUtils.isEmpty(jsonObject.getString("value_2")) && !jsonObject.getString("value_2").equalsIgnoreCase("null") && !jsonObject.getString("value_2").equalsIgnoreCase("none")) {

                        if (jsonObject.getString("value_2").startsWith("\u20B9")) {

                        } else {
                            jsonObject.put("value_2", "\u20B9" + " " + jsonObject.getString("value_2"));
                        }
                    } else {

                        jsonObject.put("value_2", "");
                    }
                } else
                    {
                    jsonObject.put("value_2", "");

                }
            }

            RecyclerViewAdapterBottomSheet recyclerViewAdapterBottomSheet = new RecyclerViewAdapterBottomSheet(context, items, new LedgerClickHandler() {
                @Override
                public void onClickPerformed(JSONObject jsonObject)
                {
                    // Both keys are checked in turn, so a row with a valid activity and a valid
                    // next_activity can start two activities from one tap. One try covers
                    // everything: if the activity name resolves to no class, the exception skips
                    // the next_activity step too.
                    try
                    {
                        if (jsonObject.has("activity")) {

                            if (!TextUtils.isEmpty(jsonObject.getString("activity")) && !jsonObject.getString("activity").equalsIgnoreCase("null") && !jsonObject.getString("activity").equalsIgnoreCase("none"))
                            {
                                // The value is a simple class name resolved within the app's
                                // activities package, e.g. "ReportsActivity" becomes
                                // com.melrarix.concorderp.activities.ReportsActivity.
                                Intent intent = new Intent(context, Class.forName("com.melrarix.concorderp.activities." + jsonObject.getString("activity")));

                                startActivity(intent);
                            }
                        }

                        if (jsonObject.has("next_activity")) {

                            if (!TextUtils.isEmpty(jsonObject.getString("next_activity")) && !jsonObject.getString("next_activity").equalsIgnoreCase("null") && !jsonObject.getString("next_activity").equalsIgnoreCase("none"))
                            {
                                // approval opens ActivateDeviceActivity. api and title are read
                                // with getString, which throws when either key is missing, so such
                                // a row starts nothing here.
                                if (jsonObject.getString("next_activity").equalsIgnoreCase("approval")) {
                                    Intent intent = new Intent(context, ActivateDeviceActivity.class);
                                    intent.putExtra("api", jsonObject.getString("api"));
                                    intent.putExtra("title", jsonObject.getString("title"));
                                    startActivity(intent);

                                }
                                else if (jsonObject.getString("next_activity").equalsIgnoreCase("list"))
                                {
                                    // A list target needs a next_pattern that is not empty, "null"
                                    // or "none"; without one the tap does nothing.
                                    if (jsonObject.has("next_pattern") && !TextUtils.isEmpty(jsonObject.getString("next_pattern")) && !jsonObject.getString("next_pattern").equalsIgnoreCase("null") && !jsonObject.getString("next_pattern").equalsIgnoreCase("none"))
                                    {
                                        Intent intent = new Intent(context, CommonListActivity.class);

                                        intent.putExtra("api", jsonObject.getString("api"));

                                        intent.putExtra("pattern", jsonObject.getString("next_pattern"));
                                        intent.putExtra("title", jsonObject.getString("title"));

                                        startActivity(intent);
                                    }
                                }
                            }
                            else
                            {
                                // next_activity is present but empty, "null" or "none": a list
                                // opens only when both api and next_pattern have real values, the
                                // same rule used when next_activity is absent.
                                if (jsonObject.has("api") && !TextUtils.isEmpty(jsonObject.getString("api")) && !jsonObject.getString("api").equalsIgnoreCase("null") && !jsonObject.getString("api").equalsIgnoreCase("none"))
                                {

                                    if (jsonObject.has("next_pattern") && !TextUtils.isEmpty(jsonObject.getString("next_pattern")) && !jsonObject.getString("next_pattern").equalsIgnoreCase("null") && !jsonObject.getString("next_pattern").equalsIgnoreCase("none")) {

                                        Intent intent = new Intent(context, CommonListActivity.class);
                                        intent.putExtra("api", jsonObject.getString("api"));
                                        intent.putExtra("pattern", jsonObject.getString("next_pattern"));
                                        intent.putExtra("title", jsonObject.getString("title"));

                                        startActivity(intent);
                                    }
                                }
                            }


                        } else {

                            if (jsonObject.has("api") && !TextUtils.isEmpty(jsonObject.getString("api")) && !jsonObject.getString("api").equalsIgnoreCase("null") && !jsonObject.getString("api").equalsIgnoreCase("none")) {

                                if (jsonObject.has("next_pattern") && !TextUtils.isEmpty(jsonObject.getString("next_pattern")) && !jsonObject.getString("next_pattern").equalsIgnoreCase("null") && !jsonObject.getString("next_pattern").equalsIgnoreCase("none")) {

                                    Intent intent = new Intent(context, CommonListActivity.class);

                                    intent.putExtra("api", jsonObject.getString("api"));

                                    intent.putExtra("pattern", jsonObject.getString("next_pattern"));
                                    intent.putExtra("title", jsonObject.getString("title"));


                                    startActivity(intent);
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setAdapter(recyclerViewAdapterBottomSheet);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
