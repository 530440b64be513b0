/*
 * Lays out a tab row, a divider and a content area, top to bottom. The content area is a
 * FrameLayout that stacks, in draw order, the content view, a dimming mask and a popup container.
 * setDropDownMenu rebuilds all of these and must run before any tab is used. currentTab links a
 * tab to its popup by index: openMenu first closes whatever is open, then shows popup i, the mask
 * and the highlighted tab, and closeMenu reverses each of these steps for currentTab.
 */
package cn.com.nordedor.autoexpert.widget.dropdownmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of tabs above a content view. Tapping tab i opens popup view i over the content (with a
 * dimming mask); tapping it again, or the mask, closes it.
 */
public class DropDownMenu extends LinearLayout {

    private static final int TEXT_COLOR = 0xff333333;
    private static final int SELECTED_TEXT_COLOR = 0xffff6600;
    private static final int MASK_COLOR = 0x88000000;

    /**
     * Holds one TextView per tab, in index order; openMenu, closeMenu and setTabText cast its
     * children to TextView.
     */
    private final LinearLayout tabLayout;
    private final FrameLayout containerLayout;
    /**
     * Holds the popups in the same order as the tabs, stacked over the mask with wrap_content
     * height.
     */
    private final FrameLayout popupLayout;
    private final View maskView;
    /** Index of the tab whose popup is open, -1 when closed. */
    private int currentTab = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabLayout = new LinearLayout(context);
        tabLayout.setBackgroundColor(0xffffffff);
        // The tab row is 40 dp high.
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * getResources().getDisplayMetrics().density)));
        View underline = new View(context);
        underline.setBackgroundColor(0xffdddddd);
        addView(underline, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        containerLayout = new FrameLayout(context);
        addView(containerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskView = new View(context);
        maskView.setBackgroundColor(MASK_COLOR);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        popupLayout = new FrameLayout(context);
    }

    /** Tab i opens popupViews.get(i); a tab without a popup opens nothing. */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        // Clearing all three containers lets this method run again; the mask and the popup
        // container are added back below.
        tabLayout.removeAllViews();
        containerLayout.removeAllViews();
        popupLayout.removeAllViews();
        for (int i = 0; i < tabTexts.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(TEXT_COLOR);
            tab.setText(tabTexts.get(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the open tab closes it; tapping another tab switches directly,
                    // because openMenu closes first.
                    if (currentTab == index) {
                        closeMenu();
                    } else {
                        openMenu(index);
                    }
                }
            });
            tabLayout.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        for (View popup : popupViews) {
            // Each popup stays hidden until its tab opens it.
            popup.setVisibility(GONE);
            popupLayout.addView(popup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        containerLayout.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        maskView.setVisibility(GONE);
        // The mask is added after the content and before the popups, so it dims the content but
        // not the open popup.
        containerLayout.addView(maskView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        popupLayout.setVisibility(GONE);
        containerLayout.addView(popupLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Reset because any popup that was open has just been removed.
        currentTab = -1;
    }

    private void openMenu(int index) {
        // Restores the previous tab's colour and hides its popup before the new one is shown.
        closeMenu();
        // A tab whose index has no popup opens nothing, and the menu stays closed.
        if (index >= popupLayout.getChildCount()) {
            return;
        }
        currentTab = index;
        ((TextView) tabLayout.getChildAt(index)).setTextColor(SELECTED_TEXT_COLOR);
        popupLayout.getChildAt(index).setVisibility(VISIBLE);
        popupLayout.setVisibility(VISIBLE);
        maskView.setVisibility(VISIBLE);
    }

    public void closeMenu() {
        // Nothing is open, so there is no tab colour or popup to reset.
        if (currentTab == -1) {
            return;
        }
        ((TextView) tabLayout.getChildAt(currentTab)).setTextColor(TEXT_COLOR);
        popupLayout.getChildAt(currentTab).setVisibility(GONE);
        popupLayout.setVisibility(GONE);
        maskView.setVisibility(GONE);
        currentTab = -1;
    }

    public boolean isShowing() {
        return currentTab != -1;
    }

    /** Text of the tab whose popup is open. */
    public void setTabText(String text) {
        setTabText(currentTab, text);
    }

    public void setTabText(int index, String text) {
        ((TextView) tabLayout.getChildAt(index)).setText(text);
    }
}
