/*
 * Shows the given pictures as zoomable PhotoViews in a ViewPager, each loaded by Glide, under an
 * "n/total" counter. The adapter creates a page when the pager asks for a position and removes it
 * when the pager drops it. onPageSelected keeps the counter in step with swipes, and a tap on any
 * picture finishes the screen.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.widget.photoview.PhotoView;
import cn.com.nordedor.autoexpert.widget.photoview.PhotoViewAttacher;

import com.bumptech.glide.Glide;

/**
 * Full-screen pictures of "picList" (file paths or URLs), starting at the 1-based "posion"
 * (a string); swipe between them, tap to close.
 */
public class ImageExhibitionAty extends Activity {
    private String[] picList = null;
    private TextView indexTv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android throws if a window feature is requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_exhibition);
        picList = getIntent().getStringArrayExtra("picList");
        indexTv = (TextView) findViewById(R.id.image_exhibition_index);

        ViewPager viewPager = (ViewPager) findViewById(R.id.image_exhibition_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count comes straight from the "picList" extra, so the caller must pass
                // the array.
                return picList.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(ImageExhibitionAty.this);
                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        finish();
                    }
                });
                // dontAnimate shows the loaded picture without Glide's default fade-in.
                Glide.with(ImageExhibitionAty.this).load(picList[position]).dontAnimate().into(photoView);
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Returning the view itself is what makes the view == object test in
                // isViewFromObject match.
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The pager keeps an index outside the list within its bounds.
        viewPager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("posion")) - 1);
        // Needed because setCurrentItem does not fire onPageSelected when the item does not
        // change: "posion" "1" gives index 0, already current, so without this line the counter
        // would stay empty. A "posion" that is not a number throws NumberFormatException above.
        showIndex(viewPager.getCurrentItem());
    }

    private void showIndex(int position) {
        // Converts to 1-based: position 2 of 5 pictures shows "3/5".
        indexTv.setText((position + 1) + "/" + picList.length);
    }
}
