// Small working replacement for the swipe-menu list widget's row menu, filled by the
// SwipeMenuCreator that EntitySurveyFragment sets.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons behind one list row, in the order they were added.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    /**
     * Unlike the library's public SwipeMenu(Context), this takes no Context.
     */
    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
