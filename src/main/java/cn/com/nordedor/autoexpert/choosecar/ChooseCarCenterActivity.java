/*
 * Hosts the car-choosing center: a ViewPager with two fragment tabs, brand and requirement. A
 * FragmentTabPager ties together the pager, the radio-button tab row and an underline indicator. A
 * menu item opens the series search screen, and other items go to the base class. Pause and resume
 * are also reported to the application object.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.GlobalVariable;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.widget.FragmentTabPager;
import cn.com.nordedor.autoexpert.widget.viewpageindicator.UnderlinePageIndicator;

/**
 * 选车中心
 * 
 */
public class ChooseCarCenterActivity extends BaseFragmentActivity {
	private ViewPager vp = null;
	private RadioGroup tabsView;
	private FragmentTabPager mFragmentTabPager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosecar_center_layout);
		setTitle("选车中心");
		setSlidingMenu(false);

		vp = (ViewPager) findViewById(R.id.ptr_viewpager);
		// Keeps one page on each side alive, so with two tabs both fragments stay created while
		// switching.
		vp.setOffscreenPageLimit(1);

		tabsView = (RadioGroup) findViewById(R.id.tabsview);

		UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		indicator.setSelectedColor(getResources().getColor(
				R.color.orange_color));

		// Tabs appear in the order of the addTab calls; each gets a bundle holding a "name"
		// string.
		mFragmentTabPager = new FragmentTabPager(this, vp, tabsView, indicator);
		Bundle b = new Bundle();
		b.putString("name", "Tab 1");
		mFragmentTabPager.addTab(ChooseCarByBrandFragment.class, b);
		Bundle b1 = new Bundle();
		b1.putString("name", "Tab 2");
		mFragmentTabPager.addTab(ChooseCarByRequirementFragment.class, b1);

		// The page-selected callback is registered under this activity's name but does nothing.
		mFragmentTabPager.setOnPageSelectedCallBack(
				"ChooseCarCenterActivity",
				new FragmentTabPager.OnPageSelectedCallBack() {

					@Override
					public void onSelected(int position) {

					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		((GlobalVariable) this.getApplication()).umengOnPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		((GlobalVariable) this.getApplication()).umengOnResume(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.choose_car_search_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True only when the search item was handled here; otherwise the base class result is
		// returned.
		boolean isFinish = false;
		if (R.id.menu_search == item.getItemId()) {
			Intent intent = new Intent(this, QueryCarSeriesActivity.class);
			startActivity(intent);
			isFinish = true;
		} else {
			isFinish = super.onOptionsItemSelected(item);
		}
		return isFinish;
	}
}
