package cn.com.nordedor.autoexpert.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.nordedor.autoexpert.widget.viewpageindicator.PageIndicator;

/**
 * Ties a RadioGroup to a ViewPager of fragments: tab i is the i-th RadioButton of the group and
 * page i is the i-th added fragment. Checking a button shows its page, showing a page checks its
 * button, and each page selection is reported to the registered callbacks.
 */
public class FragmentTabPager extends FragmentPagerAdapter
        implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    public interface OnPageSelectedCallBack {
        void onSelected(int position);
    }

    private final FragmentActivity activity;
    private final ViewPager viewPager;
    private final RadioGroup radioGroup;
    private final List<RadioButton> buttons = new ArrayList<RadioButton>();
    private final List<Class<? extends Fragment>> tabClasses = new ArrayList<Class<? extends Fragment>>();
    private final List<Bundle> tabArgs = new ArrayList<Bundle>();
    private final Map<String, OnPageSelectedCallBack> callBacks = new LinkedHashMap<String, OnPageSelectedCallBack>();

    public FragmentTabPager(FragmentActivity activity, ViewPager viewPager, RadioGroup radioGroup) {
        this(activity, viewPager, radioGroup, null);
    }

    /** With an indicator, the indicator listens to the pager and passes page changes on. */
    public FragmentTabPager(FragmentActivity activity, ViewPager viewPager, RadioGroup radioGroup,
            PageIndicator indicator) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.viewPager = viewPager;
        this.radioGroup = radioGroup;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            if (radioGroup.getChildAt(i) instanceof RadioButton) {
                buttons.add((RadioButton) radioGroup.getChildAt(i));
            }
        }
        viewPager.setAdapter(this);
        if (indicator != null) {
            indicator.setViewPager(viewPager);
            indicator.setOnPageChangeListener(this);
        } else {
            viewPager.addOnPageChangeListener(this);
        }
        radioGroup.setOnCheckedChangeListener(this);
    }

    public void addTab(Class<? extends Fragment> cls, Bundle args) {
        tabClasses.add(cls);
        tabArgs.add(args);
        notifyDataSetChanged();
    }

    /** Registers a callback under a tag; a later callback with the same tag replaces it. */
    public void setOnPageSelectedCallBack(String tag, OnPageSelectedCallBack callBack) {
        callBacks.put(tag, callBack);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(activity, tabClasses.get(position).getName(), tabArgs.get(position));
    }

    @Override
    public int getCount() {
        return tabClasses.size();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // RadioGroup.check() also reports the button it unchecks: only a checked button counts.
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).getId() == checkedId && buttons.get(i).isChecked()) {
                viewPager.setCurrentItem(i, false);
                return;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        radioGroup.check(buttons.get(position).getId());
        for (OnPageSelectedCallBack callBack : callBacks.values()) {
            callBack.onSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
