package cn.com.nordedor.autoexpert.widget.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed behind one list row, in left-to-right order.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
