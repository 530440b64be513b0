package cn.com.nordedor.autoexpert.widget.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import cn.com.nordedor.autoexpert.widget.slidingmenu.lib.SlidingMenu;

/**
 * FragmentActivity with a SlidingMenu. After onCreate the content view is moved into the menu's
 * sliding layer, so it must have been set in onCreate; the action bar does not slide.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {
    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup contentParent = (ViewGroup) findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        mSlidingMenu.setContent(content);
        contentParent.addView(mSlidingMenu, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setBehindContentView(View view) {
        setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
        mSlidingMenu.setMenu(view, layoutParams);
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @Override
    public void toggle() {
        mSlidingMenu.toggle();
    }

    @Override
    public void showContent() {
        mSlidingMenu.showContent();
    }

    @Override
    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    /** There is no secondary (right) menu here. */
    @Override
    public void showSecondaryMenu() {
    }

    /** Only the content slides here; the action bar always stays in place. */
    @Override
    public void setSlidingActionBarEnabled(boolean b) {
    }
}
