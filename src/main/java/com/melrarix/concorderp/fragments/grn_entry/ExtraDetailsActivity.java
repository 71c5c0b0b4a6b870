/*
 * A fragment, despite its name, that dims the screen with an overlay while its speed-dial menu is
 * open and exposes an extra_details JSON object.
 */
package com.melrarix.concorderp.fragments.grn_entry;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.internal.NavigationMenu;
import com.melrarix.concorderp.R;
import com.melrarix.concorderp.fragments.BaseCommonFragment;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import org.json.JSONObject;

public class ExtraDetailsActivity extends BaseCommonFragment {

    private FabSpeedDial fabSpeedDial;
    private View overlay;
    public JSONObject extra_details;

    @Override
    protected void onContentReady(View view, Bundle savedInstanceState) {
        fabSpeedDial = view.findViewById(R.id.fabSpeedDial);
        overlay = view.findViewById(R.id.overlay);

        // Replaced with an empty object each time onContentReady runs.
        extra_details = new JSONObject();
        fabSpeedDial.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                // Returning true lets the menu open with the overlay already showing.
                overlay.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // Selecting an item and closing the menu both hide the overlay, so either way out
                // of the menu clears it.
                overlay.setVisibility(View.GONE);
                return true ;
            }

            @Override
            public void onMenuClosed() {

                overlay.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.extra_details_activity;
    }
}
