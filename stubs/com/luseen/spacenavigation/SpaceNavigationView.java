// Stand-in for com.luseen.spacenavigation (not served by any registry): a bottom bar with the
// items in a row and a centre button between their two halves. Only what Filters1 calls.
package com.luseen.spacenavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpaceNavigationView extends LinearLayout {
    private static final String SELECTED = "space_selected";
    private final List<SpaceItem> items = new ArrayList<>();
    private final List<TextView> itemViews = new ArrayList<>();
    private final ImageView centre;
    private SpaceOnClickListener clickListener;
    private SpaceOnLongClickListener longClickListener;
    private boolean iconOnly;
    private boolean colorFilter = true;
    private int selected = -1;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.DKGRAY);
        centre = new ImageView(context);
        centre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onCentreButtonClick();
            }
        });
        centre.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) longClickListener.onCentreButtonLongClick();
                return true;
            }
        });
        addView(centre, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) selected = savedInstanceState.getInt(SELECTED, -1);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(SELECTED, selected);
    }

    public void setCentreButtonIconColorFilterEnabled(boolean enabled) {
        colorFilter = enabled;
    }

    public void showIconOnly() {
        iconOnly = true;
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        clickListener = listener;
    }

    public void setSpaceOnLongClickListener(SpaceOnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setCentreButtonIcon(int icon) {
        changeCenterButtonIcon(icon);
    }

    public void changeCenterButtonIcon(int icon) {
        centre.setImageResource(icon);
        if (colorFilter) centre.setColorFilter(Color.WHITE);
        else centre.clearColorFilter();
    }

    public void addSpaceItem(SpaceItem item) {
        final int index = items.size();
        items.add(item);
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener == null) return;
                if (index == selected) {
                    clickListener.onItemReselected(index, items.get(index).name);
                } else {
                    selected = index;
                    update();
                    clickListener.onItemClick(index, items.get(index).name);
                }
            }
        });
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) longClickListener.onItemLongClick(index, items.get(index).name);
                return true;
            }
        });
        itemViews.add(view);
        // The first half of the items goes left of the centre button, the rest right of it.
        removeAllViews();
        for (int i = 0; i < itemViews.size(); i++) {
            if (i == itemViews.size() / 2) addView(centre);
            addView(itemViews.get(i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        update();
    }

    public void changeItemIconAtPosition(int index, int icon) {
        items.get(index).icon = icon;
        update();
    }

    public void changeItemTextAtPosition(int index, String text) {
        items.get(index).name = text;
        update();
    }

    private void update() {
        for (int i = 0; i < items.size(); i++) {
            TextView view = itemViews.get(i);
            view.setCompoundDrawablesWithIntrinsicBounds(0, items.get(i).icon, 0, 0);
            view.setText(iconOnly ? "" : items.get(i).name);
            view.setContentDescription(items.get(i).name);
            view.setSelected(i == selected);
            view.setAlpha(i == selected ? 1f : 0.6f);
        }
    }
}
