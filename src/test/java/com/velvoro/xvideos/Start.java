package com.velvoro.xvideos;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric hosts the app. Launches Filters1 from the manifest's launcher intent with
 * CAMERA granted and a surface handed to the preview, then prints what the screen holds. Kept out
 * of the test run by its name; the README starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Filters1Test.Screen screen = new Filters1Test.Screen();
        System.out.println("Activity: " + screen.activity.getComponentName().getClassName());
        System.out.println("Title: " + screen.activity.getTitle());
        TabLayout tabs = screen.activity.findViewById(R.id.toolbar);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) labels.append(i == 0 ? "" : ", ").append(tabs.getTabAt(i).getText());
        System.out.println("Tabs: " + labels);
        ViewGroup bar = screen.activity.findViewById(R.id.space);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            System.out.println("Bar " + i + ": " + (item.getContentDescription() != null ? item.getContentDescription() : "centre button")
                    + (item.isSelected() ? " (selected)" : ""));
        }
        System.out.println("Preview: " + screen.renderer().getClass().getSimpleName() + " attached");
        screen.close();
    }
}
