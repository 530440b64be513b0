package cn.com.nordedor.autoexpert.widget.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import cn.com.nordedor.autoexpert.widget.slidingmenu.lib.SlidingMenu;

/**
 * The public interface for SlidingActivityHelper. Your Activities must implement
 * this interface.
 */
public interface SlidingActivityBase {

	/**
	 * Sets the Behind View Content from a layout resource.
	 * 
	 * @param layoutResID
	 *            Resource ID to be inflated.
	 */
	public void setBehindContentView(int layoutResID);

	/**
	 * Sets the Behind View Content to the view.
	 * 
	 * @param view
	 *            The desired content to display.
	 */
	public void setBehindContentView(View view);

	/**
	 * Sets the Behind View Content to the view with given layout params
	 * 
	 * @param view
	 *            The desired content to display.
	 * @param layoutParams
	 *            Layout params for the view.
	 */
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	/**
	 * @return The {@link SlidingMenu} attached to this Activity
	 */
	public SlidingMenu getSlidingMenu();
	
	/** 
	 * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
	 */
	public void toggle();
	
	/**
	 * Close the SlidingMenu and show the content view.
	 */
	public void showContent();
	
	/**
	 * Open the SlidingMenu and show the menu view.
	 */
	public void showMenu();
	
	/**
	 * Open the SlidingMenu and show the secondary menu view.
	 */
	public void showSecondaryMenu();
	
	/**
	 * Controls whether the ActionBar slides along with the sliding action.
	 */
	public void setSlidingActionBarEnabled(boolean b);
	

}
