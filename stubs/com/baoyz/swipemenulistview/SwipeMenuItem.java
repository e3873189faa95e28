// Small working replacement for the swipe-menu list widget's menu button, made by
// EntitySurveyFragment (the delete button).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row menu: its background, width in pixels and icon.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private Drawable icon;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @SuppressWarnings("deprecation")
    public void setIcon(int resId) {
        this.icon = context.getResources().getDrawable(resId);
    }

    /**
     * Package-private here, whereas the library's getters for background, icon and width are
     * public.
     */
    Drawable getBackground() {
        return background;
    }

    Drawable getIcon() {
        return icon;
    }

    int getWidth() {
        return width;
    }
}
