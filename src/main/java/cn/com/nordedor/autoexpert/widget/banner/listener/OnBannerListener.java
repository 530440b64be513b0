package cn.com.nordedor.autoexpert.widget.banner.listener;

/** Banner page click; position is 0-based. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
