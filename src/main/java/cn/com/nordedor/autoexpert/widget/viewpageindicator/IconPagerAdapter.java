package cn.com.nordedor.autoexpert.widget.viewpageindicator;

/**
 * Gives one icon resource per page, and getCount bounds the valid indexes.
 */
public interface IconPagerAdapter {
  /**
   * Get icon representing the page at {@code index} in the adapter.
   */
  int getIconResId(int index);

  /**
   * Get number of pages the adapter holds
   */
  int getCount();
}
