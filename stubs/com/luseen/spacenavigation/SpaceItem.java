// Stand-in for com.luseen.spacenavigation (not served by any registry): one item of the bar.
package com.luseen.spacenavigation;

public class SpaceItem {
    String name;
    int icon;

    public SpaceItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
