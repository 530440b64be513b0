/*
 * Supplies the gallery pager's pages. Each page inflates gallery_item, shows a picture from the SD
 * cache at once if one is there, and otherwise stays empty until loadImage fetches it. Loading is
 * reported to the activity's Handler as Message codes: 3 for start, 0 for loaded, 6 for failed,
 * and 5 for a tap. Each message carries a GalleryBean holding the page's views, and the handler
 * changes those views. data is the activity's own list, so changes to it appear after
 * notifyDataSetChanged.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.GalleryBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.util.AsyncImageLoader;
import cn.com.nordedor.autoexpert.widget.photoview.PhotoView;
import cn.com.nordedor.autoexpert.widget.photoview.PhotoViewAttacher;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewCarPicGalleryAdapter extends PagerAdapter {
	private List<String> data = new ArrayList<String>();
	private Context mContext;
	private int mIndex;
	private Handler handlerM;
	private AsyncImageLoader asyncImageLoader;
	public Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Drawable cacheImage;
	static class HoldView {
		public PhotoView holdPhotoView;
		public ProgressBar holdProgressBar;

	}

	HoldView holdv = null;
	
	/**
	 * Set by loadImage(). The next instantiateItem for position 0 uses it to start a network load,
	 * then clears it.
	 */
	private boolean flag;
	private int mCurrentCategory;

	public NewCarPicGalleryAdapter(Context context, List<String> paths, Handler handler) {
		mContext = context;
		// With null paths the adapter keeps its own empty list and shows no pages.
		if (paths != null) {
			data = paths;
		}
		handlerM = handler;
		asyncImageLoader = new AsyncImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View payView, Object payObject) {
		// Each page view is also its key object, as instantiateItem returns the view itself.
		return payView == payObject;
	}

	public void setCurrentIndex(int position) {
		mIndex = position;
	}

	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		FileUtil.saveLog("instantiateItem position is " + position);
		View view = LayoutInflater.from(mContext).inflate(R.layout.gallery_item, null);
		PhotoView photoView = (PhotoView) view.findViewById(R.id.imgView);
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View tappedView, float x, float y) {
				Message msg = new Message();
				msg.what = 5;// 识別為點擊事件
				handlerM.sendMessage(msg);
			}
		});
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBarLoad);
		// Returns the picture from the SD cache, or null when it is not cached.
		Drawable draw = findLoadDrawable(data.get(position), photoView, progressBar);
		if (draw != null) {
			photoView.setImageDrawable(draw);
		}
		if(flag && position ==0){
			loadImage(data.get(position), position, photoView, progressBar);
			flag = false;
		}
		// Category and position are joined as text: category 2, position 5 gives "25". The
		// activity looks up pages by this exact format.
		view.setTag(""+mCurrentCategory+position);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 从SD卡缓存读取图片
	 * @param imageUrl
	 */
	public Drawable findLoadDrawable(String imageUrl, final PhotoView imageView, final ProgressBar progressBar) {
		return asyncImageLoader.getJPGForSd(imageUrl);
	}

	/**
	 * 加载图片
	 */
	public void loadImage(final String url,final int index, final PhotoView imageView, final ProgressBar progressBar) {
		// One bean per load carries the page's views into both the start message and the result
		// message.
		final GalleryBean bean = new GalleryBean();
		bean.setUrl(url);
		FileUtil.saveLog("loading img..... position is " + index);
		Message msg = new Message();
		msg.what = 3;
		bean.setPhotoView(imageView);
		bean.setProgressBar(progressBar);
		msg.obj = bean;
		handlerM.sendMessage(msg);
		try {
			asyncImageLoader.loadDrawable(url, new AsyncImageLoader.GalleryImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					// This check drops results for positions the list no longer has. For example,
					// after switching from 8 pictures to 3, a late result for index 5 is ignored.
					if(index<data.size()){
							if (imageDrawable == null ) {
								Message msg = new Message();
								msg.what = 6;
								bean.setProgressBar(progressBar);
								msg.obj = bean;
								handlerM.sendMessage(msg);
							}else{
								FileUtil.saveLog("img loaded position is " + index);
								Message msg = new Message();
								msg.what = 0;
								bean.setPhotoView(imageView);
								bean.setProgressBar(progressBar);
								bean.setDrawable(imageDrawable);
								msg.obj = bean;
								handlerM.sendMessage(msg);
							}
					}						
				}
			}, new AsyncImageLoader.GalleryImageProgressCallback() {
				@Override
				public void progressed(int progress) {
					// Progress is set on the bar directly, not through the handler.
					progressBar.setProgress(progress);
				}
			});
		} catch (Throwable e) {
			// Any Throwable while starting the load is reported as code 6, the same as a null
			// drawable.
			e.printStackTrace();
			Message ms = new Message();
			ms.what = 6;
			bean.setProgressBar(progressBar);
			ms.obj = bean;
			handlerM.sendMessage(ms);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// With POSITION_NONE, notifyDataSetChanged destroys and re-creates every page, so each
		// page gets the new category's tag and picture.
		return POSITION_NONE;
	}

	/**
	 * Only sets the flag. The load itself happens when position 0 is next instantiated.
	 */
	public void loadImage() {
		flag= true;
	}

	public void setmCurrentCategory(int mCurrentCategory) {
		this.mCurrentCategory = mCurrentCategory;
	}

}
