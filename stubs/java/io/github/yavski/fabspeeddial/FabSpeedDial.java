// Stand-in for FabSpeedDial (io.github.yavski.fabspeeddial, not served by any registry): a
// FloatingActionButton that opens the menu named by the layout's app:fabMenu attribute as a column
// of labelled mini buttons above it. Opening asks MenuListener.onPrepareMenu first (false keeps it
// shut); a picked item goes to onMenuItemSelected and closes the menu; closing calls onMenuClosed.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.NavigationMenu;

public class FabSpeedDial extends LinearLayout {

    public interface MenuListener {
        boolean onPrepareMenu(NavigationMenu navigationMenu);

        boolean onMenuItemSelected(MenuItem menuItem);

        void onMenuClosed();
    }

    private final NavigationMenu menu;
    private final LinearLayout menuItemsLayout;
    private MenuListener menuListener;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);

        menu = new NavigationMenu(context);
        int menuRes = 0;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("fabMenu".equals(attrs.getAttributeName(i)))
                    menuRes = attrs.getAttributeResourceValue(i, 0);
            }
        }
        if (menuRes != 0)
            new MenuInflater(context).inflate(menuRes, menu);

        menuItemsLayout = new LinearLayout(context);
        menuItemsLayout.setOrientation(VERTICAL);
        menuItemsLayout.setGravity(Gravity.END);
        menuItemsLayout.setVisibility(GONE);
        addView(menuItemsLayout);

        FloatingActionButton mainFab = new FloatingActionButton(context);
        mainFab.setImageResource(android.R.drawable.ic_input_add);
        mainFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuItemsLayout.getVisibility() == VISIBLE)
                    closeMenu();
                else
                    openMenu();
            }
        });
        addView(mainFab);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    private void openMenu() {
        if (menuListener != null && !menuListener.onPrepareMenu(menu))
            return;
        menuItemsLayout.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible())
                continue;
            OnClickListener pick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMenu();
                    if (menuListener != null)
                        menuListener.onMenuItemSelected(item);
                }
            };
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);

            TextView label = new TextView(getContext());
            label.setText(item.getTitle());
            label.setBackgroundColor(Color.WHITE);
            label.setPadding(16, 8, 16, 8);
            label.setOnClickListener(pick);
            row.addView(label);

            FloatingActionButton itemFab = new FloatingActionButton(getContext());
            itemFab.setSize(FloatingActionButton.SIZE_MINI);
            itemFab.setImageDrawable(item.getIcon());
            itemFab.setOnClickListener(pick);
            row.addView(itemFab);

            menuItemsLayout.addView(row);
        }
        menuItemsLayout.setVisibility(VISIBLE);
    }

    private void closeMenu() {
        menuItemsLayout.setVisibility(GONE);
        if (menuListener != null)
            menuListener.onMenuClosed();
    }
}
