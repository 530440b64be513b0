/*
 * Shows one image full screen from a local file path passed as the realUrl extra, and closes when
 * the image is tapped. init decodes the file on a background thread and posts to a main-thread
 * Handler. Message 1 displays the decoded bitmap. Message 2 either falls back to the application's
 * AsyncImageLoader when load_http_url is set, or shows an error toast and finishes. bitmap and
 * isFinish are shared between that thread and the UI thread and change under the activity's own
 * lock; finish and onDestroy recycle the bitmap and set isFinish so a late decode is discarded.
 */
package cn.com.nordedor.autoexpert.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.util.AsyncImageLoader;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.photoview.PhotoView;
import cn.com.nordedor.autoexpert.widget.photoview.PhotoViewAttacher;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class PicBrowerActivity extends Activity {

	private PhotoView img;
	private ProgressBar progressBarLoad;

	private String realUrl;// 图片物理地址
	private Bitmap bitmap;
	private Handler handler;
	/**
	 * volatile so the decode thread sees a finish that happens while it is still reading the file.
	 */
	private volatile boolean isFinish = false;
	/**
	 * When true, a failed local decode is retried through the image loader with the same realUrl
	 * string.
	 */
	private boolean load_http_url = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_brower);
		// The intent must carry extras; if realUrl is absent, decoding returns null and message 2
		// follows.
		Bundle bundle = getIntent().getExtras();
		realUrl = bundle.getString("realUrl");
		load_http_url = bundle.getBoolean("load_http_url", false);
		// Created on the UI thread without a looper argument, so its messages run on the main
		// thread, where views may be touched.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					try {
						img.setImageBitmap(bitmap);
						img.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					if (load_http_url) {
						loadImage(realUrl, img);
					} else {
						Toast.makeText(PicBrowerActivity.this, "图片读取失败", Toast.LENGTH_LONG).show();
						finish();
					}
					break;
				}
			}
		};
		init();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a configuration change the current bitmap is posted again so the view shows it;
		// this is skipped while the progress bar is visible or when nothing has loaded.
		if (progressBarLoad == null || progressBarLoad.getVisibility() != View.VISIBLE) {
			if (bitmap != null) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
	}

	private void init() {
		img = (PhotoView) findViewById(R.id.img);
		img.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});
		new Thread() {
			@Override
			public void run() {
				Bitmap decoded = getJPGForSd(realUrl);
				// Because isFinish is checked and bitmap published under the same lock as
				// finish(), either finish sees the new bitmap and recycles it, or this thread sees
				// isFinish and recycles the bitmap itself.
				synchronized (PicBrowerActivity.this) {
					if (isFinish && decoded != null) {
						decoded.recycle();
						decoded = null;
					}
					bitmap = decoded;
				}
				// A decoded bitmap is shown; a null result reports failure unless the activity is
				// already finishing.
				if (bitmap != null) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} else if (bitmap == null) {
					if (!isFinish) {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Returns null when the path is empty, the file is missing, or decoding fails or throws,
	 * including OutOfMemoryError, which the Throwable catch absorbs.
	 */
	private Bitmap getJPGForSd(String url) {
		Bitmap bitmap = null;
		if (StringUtils.isEmpty(url)) {
			FileUtil.saveLog("url is null");
			return bitmap;
		}
		String cache_path = url;
		if (!Util.isFileExists(cache_path)) {
			FileUtil.saveLog("cache is not exist");
			return bitmap;
		}
		FileInputStream fis = null;
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			// Purgeable, input-shareable decoding lets the system reclaim pixel memory on older
			// releases.
			op.inPurgeable = true;
			op.inInputShareable = true;
			fis = new FileInputStream(cache_path);
			bitmap = BitmapFactory.decodeStream(fis, null, op);
			// Discards the result if the activity finished while the file was being decoded.
			if (isFinish) {
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			System.gc();
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	@Override
	public void finish() {
		// Recycles under the lock shared with the decode thread, so that thread cannot publish a
		// bitmap after this point without seeing isFinish.
		synchronized (this) {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			isFinish = true;
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Repeats finish's cleanup for activities destroyed without finish() being called.
		super.onDestroy();
		synchronized (this) {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			isFinish = true;
		}
	}

	/**
	 * Fallback path: the loader is keyed by this class name and shows the drawable when its
	 * callback fires.
	 */
	private void loadImage(String path, final ImageView imageView) {
		SosocarApplication application = (SosocarApplication) getApplication();
		AsyncImageLoader imageLoader = application.getAsyncImageLoader();
		imageLoader.loadDrawable(path, this.getClass().getName(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
}
