// Small working replacement for the swipe-menu list widget's menu creator, set by
// EntitySurveyFragment on its SwipeMenuListView.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of one list row; called once for each row view the list makes.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
