// Small working replacement for the swipe-menu list widget (a ListView whose rows reveal a button
// menu when swiped), used by EntitySurveyFragment for its selected answers (layout
// fragment_survey_entity).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * Shows the adapter's rows; each row gets the menu the creator fills. Swiping a row in the swipe
 * direction (to the left by default) opens its menu at the row's end, swiping back closes it; one
 * menu is open at a time. A click on a menu button calls the listener with the row's position in
 * the adapter, the row's menu and the button's index, and closes the menu unless the listener
 * returns true.
 */
public class SwipeMenuListView extends ListView {

    /** Swipe to the left to open; the menu sits at the row's end. */
    public static final int DIRECTION_LEFT = 1;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private int openPosition = INVALID_POSITION;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * The way a row is swiped to open its menu: DIRECTION_LEFT, or the opposite sign for the other
     * way (the menu then sits at the row's start).
     */
    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * The row never follows the finger here: any horizontal swipe past the touch slop shows or
     * hides the menu at once when the finger lifts. The library instead drags the row with the
     * finger, opens the menu only when it is dragged past half the menu's width, and animates it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!swiping && downPosition != INVALID_POSITION
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    // The list stops treating this gesture as a press or a scroll.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    View child = getChildAt(downPosition - getFirstVisiblePosition());
                    if ((event.getX() - downX) * direction < 0 && child instanceof MenuRow) {
                        showMenu(((MenuRow) child).position);
                    } else {
                        showMenu(INVALID_POSITION);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Opens the menu of the row at the adapter position, closing any other (INVALID_POSITION: none
     * open).
     */
    private void showMenu(int position) {
        openPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow) {
                ((MenuRow) child).showMenu();
            }
        }
    }

    /**
     * Called when a button of a row menu is clicked.
     */
    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the adapter
         * @param menu the row's menu
         * @param index the button's index in the menu
         * @return true to keep the menu open, false to close it
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * One row: the adapter's view and, beside it, the menu buttons (shown while open).
     */
    private final class MenuRow extends LinearLayout {
        private int position;
        private View content;
        private SwipeMenu menu;
        private LinearLayout menuView;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        void bind(int position, View content) {
            this.position = position;
            this.content = content;
            if (menu == null && menuCreator != null) {
                menu = new SwipeMenu();
                menuCreator.create(menu);
                menuView = createMenuView(menu);
            }
            removeAllViews();
            if (menuView != null && direction != DIRECTION_LEFT) {
                addView(menuView);
            }
            ViewGroup.LayoutParams contentParams = content.getLayoutParams();
            int height = contentParams != null ? contentParams.height : LayoutParams.WRAP_CONTENT;
            // The content takes the width the menu leaves, so an open menu narrows the row's
            // content; the library instead slides the content aside.
            addView(content, new LayoutParams(0, height, 1f));
            if (menuView != null && direction == DIRECTION_LEFT) {
                addView(menuView);
            }
            showMenu();
        }

        void showMenu() {
            if (menuView != null) {
                menuView.setVisibility(position == openPosition ? VISIBLE : GONE);
            }
        }

        private LinearLayout createMenuView(SwipeMenu menu) {
            LinearLayout buttons = new LinearLayout(getContext());
            buttons.setOrientation(HORIZONTAL);
            buttons.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView button = new ImageView(getContext());
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setBackground(item.getBackground());
                button.setImageDrawable(item.getIcon());
                int width = item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT;
                buttons.addView(button, new LayoutParams(width, LayoutParams.MATCH_PARENT));
                final int index = i;
                button.setOnClickListener(v -> {
                    boolean keepOpen = onMenuItemClickListener != null
                            && onMenuItemClickListener.onMenuItemClick(position, this.menu, index);
                    if (!keepOpen) {
                        SwipeMenuListView.this.showMenu(INVALID_POSITION);
                    }
                });
            }
            return buttons;
        }
    }

    /**
     * Wraps the app's adapter so each of its row views sits in a MenuRow.
     */
    private final class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The creator fills one menu for each new row without a view type, whereas the library
            // sets the item's view type on the menu before calling the creator.
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            View content = adapter.getView(position, row.content, parent);
            row.bind(position, content);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
