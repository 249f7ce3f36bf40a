// Stand-in for com.luseen.spacenavigation (not served by any registry): the bar's long presses.
package com.luseen.spacenavigation;

public interface SpaceOnLongClickListener {
    void onCentreButtonLongClick();

    void onItemLongClick(int itemIndex, String itemName);
}
