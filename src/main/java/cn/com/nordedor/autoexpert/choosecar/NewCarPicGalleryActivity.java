/*
 * Shows the full-size pictures of one category from the PicCategoryBean passed in the Intent, one
 * per page in a HackyViewPager, with an action-bar drop-down for switching category. The adapter
 * posts Message codes to the Handler built in onCreate, and only that handler changes the progress
 * bars and PhotoViews. A category switch goes through changeDataSource, which refills four
 * parallel lists from the chosen category. The adapter holds big_paths itself rather than a copy,
 * so refilling it and calling notifyDataSetChanged changes what the pager shows. The save and
 * share menu items act on the current page through those same lists.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.GalleryBean;
import cn.com.nordedor.autoexpert.beans.PicCategoryBean;
import cn.com.nordedor.autoexpert.beans.PicCategoryDataBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.PermissionUtils;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.HackyViewPager;
import cn.com.nordedor.autoexpert.widget.ShareDialog;
import cn.com.nordedor.autoexpert.widget.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 大图展示
 *
 */
public class NewCarPicGalleryActivity extends Activity implements View.OnClickListener{
	private HackyViewPager viewPager;
	/**
	 * Position of the current page within the current category; it is also the second half of each
	 * page's view tag.
	 */
	private int index;
	private TextView titletext;
	/**
	 * Entry i of big_paths, small_paths, surls and titles all describe picture i of the current
	 * category; parseBean fills all four together.
	 */
	private List<String> big_paths = new ArrayList<String>();
	private List<String> small_paths = new ArrayList<String>();
	private NewCarPicGalleryAdapter bigAdapter;
	private String fileNamePic;
	private GestureDetector gestureScanner;
	private boolean isSmallClick;
	private String car_series;
	private PicCategoryBean bean;
	/**
	 * Index into bean.getCategories() of the category on screen; the first half of each page's
	 * view tag.
	 */
	private int category_index;
	private List<String> surls = new ArrayList<String>();
	private List<String> titles = new ArrayList<String>();
	private ArrayAdapter<String> arrayAdapter;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_pic_gallery);
		setTitle(" ");
		/*************************************对actionBar的操作*****************************************************/
		getActionBar().setDisplayHomeAsUpEnabled(true);//设置左上角LOGO向左箭头
		getActionBar().setDisplayShowHomeEnabled(false);//设置成false之后显示的图标将只是换背景色，没有了logo图片
		getActionBar().setDisplayShowTitleEnabled(true);
		// In list mode the drop-down shows arrayAdapter's category names, and choosing one calls
		// the listener below.
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);//将之改为列表模式
		
		arrayAdapter = new ArrayAdapter<String>(this, R.layout.actionbar_list_item);    
		getActionBar().setListNavigationCallbacks(arrayAdapter, new ActionBar.OnNavigationListener() {
			
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				// changeDataSource is the only caller of parseBean, so the lists stay empty until
				// this callback fires at least once.
				changeDataSource(itemPosition);
				return false;
			}
		});
		/***********************************end************************************************/
		//初始化装载数据的控件
		index = getIntent().getIntExtra("index",index);
		category_index= getIntent().getIntExtra("category_index",category_index);
		// The Intent must carry "bean", because its categories are read below without a null
		// check.
		bean = (PicCategoryBean) getIntent().getSerializableExtra("bean");
		car_series = getIntent().getStringExtra("car_series");
		titletext = (TextView) findViewById(R.id.title);
		//解析一些数据
		List<PicCategoryDataBean> list = bean.getCategories();
		for (int i = 0; i < list.size(); i++) {
			 arrayAdapter.add(list.get(i).getName());
		}
		// This selects the category from the Intent, and the callback then runs with the same
		// category_index, so the starting page index is kept.
		getActionBar().setSelectedNavigationItem(category_index);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 获取 bean
				GalleryBean bean = (GalleryBean) msg.obj;
				// 获取里面的视图
				PhotoView photoView = null;
				ProgressBar progressBarLoad = null;
				// 获取drawable
				Drawable drawable = null;
				if (bean != null) {
					progressBarLoad = bean.getProgressBar();
					photoView = bean.getPhotoView();
					drawable = bean.getDrawable();
				}
				// Codes 0, 1, 3 and 6 need a GalleryBean with a progress bar, and code 0 also
				// needs a PhotoView. Codes 2 and 4 use no bean. Code 5, which the adapter sends on
				// a photo tap, matches no case and has no effect.
				switch (msg.what) {
				case 0: // 加载图片完成
				{
					if (progressBarLoad.getVisibility() == View.VISIBLE) {
						progressBarLoad.setVisibility(View.GONE);
					}
					if (drawable != null) {
						photoView.setImageDrawable(drawable);
						FileUtil.saveLog("drawable's width is "+drawable.getIntrinsicWidth());
						FileUtil.saveLog("drawable's height is "+drawable.getIntrinsicHeight());
					}
					// The progress is reset after a successful load, so the next load on this page
					// starts from 0.
					progressBarLoad.setProgress(0);
				}
				break;
				case 1: // 加载中
					progressBarLoad.setProgress(msg.arg1);
					break;
				case 2: { // 通知数据更新
					bigAdapter.notifyDataSetChanged();
				}
				break;
				case 3: // 开始加载
				{
					if (progressBarLoad.getVisibility() != ProgressBar.VISIBLE) {
						progressBarLoad.setVisibility(View.VISIBLE);
					}
					progressBarLoad.setProgress(0);
				}
				break;
				case 4: { // 跳转到指定页
					// arg1 is the target page, and false makes the jump immediate instead of
					// animated.
					viewPager.setCurrentItem(msg.arg1, false);
				}
				break;
				case 6: // 加载失败
				{
					if (progressBarLoad.getVisibility() == View.VISIBLE) {
						progressBarLoad.setVisibility(View.GONE);
						progressBarLoad.setProgress(0);
					}
					Toast.makeText(NewCarPicGalleryActivity.this,"图片加载失败",Toast.LENGTH_LONG).show();
				}
				}
			}
		};
		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		bigAdapter = new NewCarPicGalleryAdapter(this, big_paths, handler);
		viewPager.setAdapter(bigAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				index = position;
				// For example, the third of ten pictures (index 2) shows "3/10".
				titletext.setText((index + 1) + "/" + big_paths.size());
				// The tag joins category and position as text, the same way the adapter's
				// instantiateItem builds it: category 1, page 12 gives "112".
				View view = viewPager.findViewWithTag(""+category_index+index);
				PhotoView imgView = (PhotoView) view.findViewById(R.id.imgView);
				ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBarLoad);
				// instantiateItem has already set any picture found in the SD cache, so a network
				// load starts only for pages that are still empty.
				if(imgView.getDrawable()==null){
					bigAdapter.loadImage(big_paths.get(index),index, imgView,progressBar);
				}
				PartnerManager.getInstance().umengEvent(NewCarPicGalleryActivity.this, "SERIES_PHOTO_BROWSE");
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				isSmallClick = false;
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		PartnerManager.getInstance().umengEvent(this, "SERIES_PHOTO_OPEN");
	}

	/**
	 * ActionBar的创建过程
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is Save. Id 1 (Share) is added only when the stored preference allows it.
		// onOptionsItemSelected switches on these ids.
		MenuItem item = menu.add(0, 0, 0, "保存");
		item.setIcon(R.drawable.save);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		if (SharedPreferencesManager.getInstance().getShare_car_pic(this)) {
			MenuItem item11 = menu.add(0, 1, 1, "分享");
			item11.setIcon(R.drawable.share);
			item11.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * ActionBar事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: // 保存
			savePic();
			break;
		case 1: // 分享
			share();
			break;
		// The home arrow enabled in onCreate closes the gallery.
		case android.R.id.home: // 左上角点击事件
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PartnerManager.getInstance().umengOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PartnerManager.getInstance().umengOnPause(this);
	}
	
	/**
	 * Clears and rebuilds the four parallel lists from category category_index, in picture order.
	 * An index past the last category throws from list.get.
	 */
	private void parseBean() {
		List<PicCategoryDataBean> list = bean.getCategories();
		PicCategoryDataBean categoryBean = list.get(category_index);
		big_paths.clear();
		small_paths.clear();
		surls.clear();
		titles.clear();
		for (int i = 0; i < categoryBean.getPics().size(); i++) {
			big_paths.add(categoryBean.getPics().get(i).getBigpic());
			small_paths.add(categoryBean.getPics().get(i).getSmallpic());
			surls.add(categoryBean.getPics().get(i).getShare_url());
			titles.add(categoryBean.getPics().get(i).getShare_title());
		}
	}
	/**
	 * When the chosen category is the one already shown (as on the first call), the page index is
	 * kept. Otherwise the pager goes back to page 0. The steps must run in order: parseBean
	 * refills the shared list, setmCurrentCategory fixes the tag prefix for the rebuilt pages, and
	 * only then does notifyDataSetChanged rebuild them. loadImage() only sets a flag, so the
	 * rebuilt page 0 fetches its picture itself.
	 */
	private void changeDataSource(int i) {
		if(category_index==i){
			parseBean();
			bigAdapter.setmCurrentCategory(category_index);
			if(index==0){
				bigAdapter.loadImage();
			}
			bigAdapter.notifyDataSetChanged();
			viewPager.setCurrentItem(index, false);
		}else{
			category_index = i ;
			parseBean();
			bigAdapter.setmCurrentCategory(category_index);
			if(index==0){
				bigAdapter.loadImage();
			}
			bigAdapter.notifyDataSetChanged();
			viewPager.setCurrentItem(0, false);
		}
		titletext.setText((index + 1) + "/" + big_paths.size());
	}
	@Override
	public void onClick(View v) {
		// The clicked view must carry its page number as text under R.id.tag_first. A tag that is
		// not a number throws NumberFormatException.
		int i = Integer.valueOf(v.getTag(R.id.tag_first).toString());
		index = i;
		viewPager.setCurrentItem(index, false);
	}
	
	
	private void savePic() {
		// Saving needs mounted external storage and a granted permission (request code 8). Without
		// storage, only a toast is shown.
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			if(PermissionUtils.checkAndrequestPermission(this, 8,mPermissionGrant)){
				// The page is found by the same category+index tag used in onPageSelected. Only a
				// picture that is already on screen can be saved.
				PhotoView image = (PhotoView) viewPager.findViewWithTag(""+category_index+index).findViewById(R.id.imgView);
				if (image != null) {
					Drawable drawable = image.getDrawable();
					if (drawable != null) {
						try {
							// The URL comes from the pager's current item. saveDrawableToFile uses
							// it to find the cached file and to name the copy.
							String url = big_paths.get(viewPager.getCurrentItem());
							if (StringUtils.isNotBlank(url)) {
								if (saveDrawableToFile(drawable, url)) {
									Toast.makeText(NewCarPicGalleryActivity.this, "图片已经加入到你的相册!", Toast.LENGTH_SHORT)
									.show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			Toast.makeText(NewCarPicGalleryActivity.this, "没有sdcard!", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Copies the image loader's cached file for urlStr, not the drawable's pixels. If that cached
	 * file is missing, nothing is written. Naming the file by the MD5 of the URL means saving the
	 * same picture twice overwrites one file. The result is false when copying fails, and a toast
	 * is shown.
	 */
	public boolean saveDrawableToFile(Drawable drawable, final String urlStr) {
		// The target folder SosoCarImgDir sits at the root of external storage. fileNamePic first
		// holds the folder and then the full file path.
		fileNamePic = Environment.getExternalStorageDirectory() + File.separator + "SosoCarImgDir";
		File destDir = new File(fileNamePic);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		fileNamePic = fileNamePic + File.separator + Util.MD5(urlStr) + ".jpg";
		// The source is the application's image cache folder plus a file name derived from the
		// URL.
		String oldPath = ((SosocarApplication) getApplication()).getAppDefaultCacheImagePath()
				+ Util.convertUrlToFileName(urlStr);
		int bytesum = 0;
		int byteread = 0;
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				inStream = new FileInputStream(oldPath); // 读入原文件
				fs = new FileOutputStream(fileNamePic);
				byte[] buffer = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1. bytesum keeps the running
				// total for the log.
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					FileUtil.saveLog("bytesum:" + bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}

			// The scan broadcast runs even when no cached file was found, so in that case the
			// method still returns true.
			File imageFile = new File(fileNamePic);
			Uri localUri = Uri.fromFile(imageFile);
			Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
			sendBroadcast(localIntent);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(NewCarPicGalleryActivity.this, "图片添加失败！", Toast.LENGTH_SHORT).show();
			return false;
		} finally {
			// The finally block closes the streams again for the exception path. Closing an
			// already closed file stream does nothing.
			try {
				if (inStream != null) inStream.close();
			} catch (IOException ignored) {
			}
			try {
				if (fs != null) fs.close();
			} catch (IOException ignored) {
			}
		}
		return true;

	}
	
	/** 分享当前图片 */
	private void share() {
		ShareDialog shareDialog = new ShareDialog(this);
		// The share URL, picture URL and title are all taken at the current pager position from
		// the parallel lists.
		shareDialog.setShareContent(surls.get(viewPager.getCurrentItem()), big_paths.get(viewPager.getCurrentItem()),titles.get(viewPager.getCurrentItem()));
		shareDialog.show();
	}
	
	/**
	 * Both callbacks are empty, so after the permission is granted, Save must be tapped again to
	 * store the picture.
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {

		@Override
		public void onPermissionGranted(int requestCode) {
		}

		@Override
		public void onUserRefUsed() {
			
		}
	};
}
