/*
 * Project-management tab whose one action stores a relative API path in shared preferences and
 * then opens DynamicListActivity. The context both steps use comes from onAttach, which runs
 * before onCreateView.
 */
package com.melrarix.concorderp.fragments.dashboard_fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.melrarix.concorderp.R;
import com.melrarix.concorderp.activities.DynamicListActivity;
import com.melrarix.concorderp.fragments.BaseFragment;

public class PMFragment extends BaseFragment {
    Context context;
    SharedPreferences preferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.meeting_person_recyclerview_layout,container,false);
        preferences=context.getSharedPreferences("MySharedpreferences",Context.MODE_PRIVATE);
        view.findViewById(R.id.project_completion_report).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the finger lifting starts the action. Returning true for every event
                // consumes the whole touch sequence, including the down event needed to receive
                // ACTION_UP.
                if(motionEvent.getAction()==MotionEvent.ACTION_UP){

                    Intent intent=new Intent(context, DynamicListActivity.class);
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putString("dynamic_pag_url","app/api.php?s=prj_project_pend");
                    // commit writes synchronously, so dynamic_pag_url is stored before the
                    // activity is started.
                    editor.commit();

                    startActivity(intent);

                }
                return true;
            }
        });


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }
}
