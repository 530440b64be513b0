package cn.com.nordedor.autoexpert.widget.banner.listener;

/** Banner page click (older form); position is 1-based. */
public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
