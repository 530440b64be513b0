/*
 * Callback that fills in the SwipeMenu it is given.
 */
package cn.com.nordedor.autoexpert.widget.swipemenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
