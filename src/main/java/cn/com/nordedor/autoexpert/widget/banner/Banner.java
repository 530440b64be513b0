package cn.com.nordedor.autoexpert.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import cn.com.nordedor.autoexpert.widget.banner.listener.OnBannerClickListener;
import cn.com.nordedor.autoexpert.widget.banner.listener.OnBannerListener;
import cn.com.nordedor.autoexpert.widget.banner.loader.ImageLoader;

/**
 * Endless image carousel. Configure with the setters, then call start(). Pages advance every
 * delay time while auto play is on (paused while touched or detached), clicks are reported with
 * the image position, and page changes are passed on with real (0-based) image positions; the
 * first page shown after start() is not reported as a change. No indicator is drawn: callers only
 * use banner style 0 (no indicator).
 */
public class Banner extends FrameLayout {

    /** Pages per image in the looping adapter; playback starts in the middle. */
    private static final int LOOP_FACTOR = 1000;

    private final ViewPager viewPager;
    private ImageLoader imageLoader;
    private List<?> images = new ArrayList<Object>();
    private boolean autoPlay = true;
    private int delayTime = 2000;
    private boolean started;
    private int currentPosition;
    private OnBannerClickListener bannerClickListener;
    private OnBannerListener bannerListener;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int real = realPosition(position);
                if (real != currentPosition) {
                    currentPosition = real;
                    if (pageChangeListener != null) {
                        pageChangeListener.onPageSelected(real);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int count = viewPager.getAdapter().getCount();
                int current = viewPager.getCurrentItem();
                if (state == ViewPager.SCROLL_STATE_IDLE && images.size() > 1
                        && (current < images.size() || current >= count - images.size())) {
                    // Near an end of the loop: jump back to the same image in the middle.
                    viewPager.setCurrentItem(middlePosition() + current % images.size(), false);
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /** Only style 0 (no indicator) is used; no indicator is drawn. */
    public void setBannerStyle(int bannerStyle) {
    }

    /** Indicator placement; has no effect since no indicator is drawn (style 0). */
    public void setIndicatorGravity(int gravity) {
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setImages(List<?> images) {
        this.images = images;
    }

    public void isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /** Click with the 1-based image position. */
    public void setOnBannerClickListener(OnBannerClickListener listener) {
        bannerClickListener = listener;
    }

    /** Click with the 0-based image position. */
    public void setOnBannerListener(OnBannerListener listener) {
        bannerListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Shows the images from the first one and starts auto play. */
    public void start() {
        started = true;
        currentPosition = 0;
        viewPager.setAdapter(new BannerAdapter());
        if (images.size() > 1) {
            viewPager.setCurrentItem(middlePosition(), false);
        }
        startAutoPlay();
    }

    /** Stops auto play. */
    public void releaseBanner() {
        started = false;
        removeCallbacks(autoPlayTask);
    }

    /** The pager can report page 0 before any image is set. */
    private int realPosition(int position) {
        return images.isEmpty() ? 0 : position % images.size();
    }

    private int middlePosition() {
        return LOOP_FACTOR / 2 * images.size();
    }

    private void startAutoPlay() {
        removeCallbacks(autoPlayTask);
        if (started && autoPlay && images.size() > 1) {
            postDelayed(autoPlayTask, delayTime);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(autoPlayTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size() > 1 ? images.size() * LOOP_FACTOR : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int real = position % images.size();
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(getContext(), images.get(real), imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerListener != null) {
                        bannerListener.OnBannerClick(real);
                    }
                    if (bannerClickListener != null) {
                        bannerClickListener.OnBannerClick(real + 1);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
