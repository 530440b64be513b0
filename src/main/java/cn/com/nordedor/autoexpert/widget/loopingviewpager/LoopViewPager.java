package cn.com.nordedor.autoexpert.widget.loopingviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager that wraps around. The adapter is wrapped so the pager holds count + 2 pages:
 * page 0 repeats the last real page, pages 1..count are the real pages, and page count + 1
 * repeats the first. When a scroll settles on a repeat, the pager jumps without animation to the
 * real page it repeats.
 * <p>
 * getAdapter, getCurrentItem, setCurrentItem and the listener set with setOnPageChangeListener
 * work with real positions. Listeners added with addOnPageChangeListener see the pager's own
 * positions and map them with toRealPosition. Fragment adapters are also handed the pager's own
 * positions (so each page gets its own fragment) and map them in getItem.
 */
public class LoopViewPager extends ViewPager {

    private LoopPagerAdapterWrapper mAdapter;
    private boolean mBoundaryCaching;
    private OnPageChangeListener mOuterPageChangeListener;

    private final OnPageChangeListener mLoopListener = new OnPageChangeListener() {
        private int mPreviousPosition = -1;

        @Override
        public void onPageSelected(int position) {
            int realPosition = mAdapter.toRealPosition(position);
            if (realPosition != mPreviousPosition) {
                mPreviousPosition = realPosition;
                if (mOuterPageChangeListener != null) {
                    mOuterPageChangeListener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mOuterPageChangeListener != null && mAdapter != null && mAdapter.getRealCount() > 0) {
                mOuterPageChangeListener.onPageScrolled(mAdapter.toRealPosition(position), positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == SCROLL_STATE_IDLE && mAdapter != null && mAdapter.getRealCount() > 0) {
                int position = LoopViewPager.super.getCurrentItem();
                if (position == 0 || position == mAdapter.getCount() - 1) {
                    LoopViewPager.super.setCurrentItem(mAdapter.toRealPosition(position) + 1, false);
                }
            }
            if (mOuterPageChangeListener != null) {
                mOuterPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(mLoopListener);
    }

    /** Maps a position of the looping pager to the index of the real page, for count real pages. */
    public static int toRealPosition(int position, int count) {
        return (position - 1 + count) % count;
    }

    /**
     * With caching on, the pages next to the repeats (the first and last real pages) are kept
     * instead of destroyed, so the jump from a repeat finds them ready.
     */
    public void setBoundaryCaching(boolean flag) {
        mBoundaryCaching = flag;
        if (mAdapter != null) {
            mAdapter.mBoundaryCaching = flag;
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mAdapter = new LoopPagerAdapterWrapper(adapter);
        mAdapter.mBoundaryCaching = mBoundaryCaching;
        super.setAdapter(mAdapter);
        setCurrentItem(0, false);
    }

    @Override
    public PagerAdapter getAdapter() {
        return mAdapter != null ? mAdapter.mAdapter : null;
    }

    @Override
    public int getCurrentItem() {
        return mAdapter != null && mAdapter.getRealCount() > 0 ? mAdapter.toRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item + 1, smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOuterPageChangeListener = listener;
    }

    private static class LoopPagerAdapterWrapper extends PagerAdapter {
        private final PagerAdapter mAdapter;
        private boolean mBoundaryCaching;
        private final SparseArray<Object> mCachedPages = new SparseArray<Object>();

        LoopPagerAdapterWrapper(PagerAdapter adapter) {
            mAdapter = adapter;
            // Changes to the caller's adapter reach the pager through the wrapper.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        int getRealCount() {
            return mAdapter.getCount();
        }

        int toRealPosition(int position) {
            return LoopViewPager.toRealPosition(position, getRealCount());
        }

        /** Fragment adapters key their fragments by position, so they get the pager's own one. */
        private int adapterPosition(int position) {
            boolean fragments = mAdapter instanceof FragmentPagerAdapter || mAdapter instanceof FragmentStatePagerAdapter;
            return fragments ? position : toRealPosition(position);
        }

        @Override
        public int getCount() {
            int count = getRealCount();
            return count > 0 ? count + 2 : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object cached = mCachedPages.get(position);
            if (cached != null) {
                mCachedPages.remove(position);
                return cached;
            }
            return mAdapter.instantiateItem(container, adapterPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (mBoundaryCaching && (position == 1 || position == getRealCount())) {
                mCachedPages.put(position, object);
            } else {
                mAdapter.destroyItem(container, adapterPosition(position), object);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return mAdapter.getItemPosition(object) == POSITION_NONE ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mAdapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mAdapter.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mAdapter.setPrimaryItem(container, adapterPosition(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mAdapter.finishUpdate(container);
        }

        @Override
        public Parcelable saveState() {
            return mAdapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            mAdapter.restoreState(state, loader);
        }
    }
}
