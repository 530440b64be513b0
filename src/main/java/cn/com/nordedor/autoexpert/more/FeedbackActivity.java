/*
 * Collects feedback text, a contact field and up to five images, and posts them as one multipart
 * request. returnImageList shows picked images as thumbnails in a horizontally scrolling grid that
 * ends with an add-picture cell, and stores their files in fileList. The submit menu item posts
 * directly when no file is picked; otherwise compressImage compresses each file asynchronously and
 * calls postImage once the shared count reaches fileList.size(). postImage sums the file sizes for
 * the progress ring, sorts the files by name and sends them under "images[]". Success clears the
 * inputs and draft, then finishes through a delayed message; failure resets count and the
 * compressed list.
 */
package cn.com.nordedor.autoexpert.more;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.choosecar.ImageExhibitionAty;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.DensityUtil;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.FileProgressResponseListener;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.MultipartGsonRequest;
import cn.com.nordedor.autoexpert.util.http.MultipartRequestParams;
import cn.com.nordedor.autoexpert.util.luban.Luban;
import cn.com.nordedor.autoexpert.util.luban.OnCompressListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.circleprogress.CircleProgress;
import cn.com.nordedor.autoexpert.widget.grideview.CompressImage;
import cn.com.nordedor.autoexpert.widget.grideview.ImageReceiveActivity;
import cn.com.nordedor.autoexpert.widget.grideview.MyGridView;
import cn.com.nordedor.autoexpert.widget.grideview.PostingAdapter;
import cn.com.nordedor.autoexpert.widget.grideview.RefurbishmentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 意见反馈模块
 *
 */
public class FeedbackActivity extends ImageReceiveActivity {

	/**
	 * The class name plus the current time makes the tag unique per instance, so a cancel here
	 * drops only this screen's uploads.
	 */
	private String sVolleyTag = "";
	private EditText et_suggestion = null;
	private EditText edt_phone = null;
	private Dialog alertDialog = null;
	private MyGridView gviPcs;
	private PostingAdapter mPostingAdapter;
	private RefurbishmentFile mRefurbishmentFile;
	private TextView call_us;
	private LinearLayout ll_feed;
	private HorizontalScrollView mHorizontalScrollView;
	/**
	 * The same list instance is handed to PostingAdapter, and a grid click sends it as an array to
	 * the image viewer.
	 */
	public List<String> mImagePath;
	private String[] imgPaths;
	/**
	 * Holds the thumbnail drawables; the last entry is the add-picture cell for as long as fewer
	 * than five images are held.
	 */
	private List<Drawable> list;
	private int nPicSize = 5; // 图片的数量
	private String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
	private static final int REQUEST_CODE = 17;
	private static final int DISMISS = 1001;
	/**
	 * Holds the original picked files; the removeFile callback deletes from it by grid position.
	 */
	private List<File> fileList;
	/**
	 * Holds the compression outputs that get uploaded; it is cleared by the cancel button and by a
	 * failed post.
	 */
	private List<File> fileCompressList;
	private Handler mHandler = new Handler();
	private AlertDialog mImageAlertDialog = null;
	private CircleProgress circleProgress;
	private Button negativeButton;
	/**
	 * The total size of the files being uploaded, used as the divisor when scaling progress.
	 */
	private float fileSize;
	/**
	 * Blocks a second compressImage while callbacks are still pending; it is reset only when the
	 * final callback posts.
	 */
	private boolean compressing = false;
	/**
	 * This is static, so the count of finished compressions is shared across instances; the cancel
	 * button, a failed post and onDestroy each reset it to 0.
	 */
	private static int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.feedback);
		setTitle("意见反馈");
		setSlidingMenu(2);
		ll_feed = (LinearLayout) findViewById(R.id.ll_feed);
		et_suggestion = (EditText) findViewById(R.id.et_suggestion);
		edt_phone = (EditText) findViewById(R.id.edt_phone);

		call_us = (TextView) findViewById(R.id.call_us);
		mImagePath = new ArrayList<String>();
		/** 初始化gridview布局 **/
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hs_view);
		gviPcs = (MyGridView) findViewById(R.id.gv_pics);
		// Given to PostingAdapter, this removes the file at the given position, which relies on
		// fileList indices matching the adapter's thumbnails.
		mRefurbishmentFile = new RefurbishmentFile() {
			@Override
			public void removeFile(int position) {
				fileList.remove(position);
			}
		};
		fileList = new ArrayList<File>();
		fileCompressList = new ArrayList<File>();
		list = new ArrayList<Drawable>();
		mImagePath = new ArrayList<String>();
		// At the start the add-picture placeholder is the only item in the grid.
		list.add(getResources().getDrawable(R.drawable.iv_add_pic));
		mPostingAdapter = new PostingAdapter(this, list, nPicSize, mRefurbishmentFile, mImagePath);
		gviPcs.setAdapter(mPostingAdapter);
		gviPcs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FeedbackActivity.this, ImageExhibitionAty.class);
				// The tapped position is sent as a 1-based string under "posion".
				imgPaths = mImagePath.toArray(new String[mImagePath.size()]);
				// 把当前图片的下标传过去
				intent.putExtra("picList", imgPaths);
				intent.putExtra("posion", "" + (position + 1));
				intent.putExtra("activityName", "InitiateDiscussionActivity");
				startActivity(intent);
			}
		});
		alertDialog = Util.getCustomAlertDialog(FeedbackActivity.this, R.layout.suggestion_submit, R.style.myAlertDialog);
		View viewDialog = View.inflate(getApplicationContext(), R.layout.dialog_download, null);
		circleProgress = (CircleProgress) viewDialog.findViewById(R.id.circle_progress_bar);
		negativeButton = (Button) viewDialog.findViewById(R.id.negativeButton);
		// Cancel resets count and empties the compressed list so the next submit starts fresh,
		// then cancels the queued upload by tag.
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				count = 0;
				fileCompressList.clear();
				if (mImageAlertDialog.isShowing()) {
					mImageAlertDialog.dismiss();
				}
				VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
			}
		});
		mImageAlertDialog = new AlertDialog.Builder(this).setView(viewDialog).create();
		// The DISMISS message, posted 500 ms after a successful response, shows the thank-you
		// toast and closes the screen.
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case DISMISS:
					Toast.makeText(FeedbackActivity.this, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
					FeedbackActivity.this.finish();
					break;
				}
			};
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Text that is blank or only whitespace shows a message and sends nothing.
			if (StringUtils.isBlank(et_suggestion.getText().toString().trim())) {
				messageDialog.showDialogMessage("请填写意见或反馈");
			} else {
				// With no picked files, fileCompressList is posted without compressing, so the
				// request carries only the text fields plus anything still in that list.
				if (fileList.size() == 0) {
					postImage(fileCompressList);
				} else {
					compressImage();
				}
			}
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void compressImage() {
		if (compressing) {
			return;
		}
		compressing = true;
		try {
			for (int i = 0; i < fileList.size(); i++) {
				// Each file is compressed asynchronously. The post fires only when the count of
				// finished compressions equals fileList.size(). onError advances count too.
				Luban.with(this).load(fileList.get(i), "A" + i).setCompressListener(new OnCompressListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(File file) {
						count++;
						// Only onSuccess adds a file, so an image that fails to compress is left
						// out; with three files where the second fails, count reaches 3 on the
						// last callback and two files are posted.
						fileCompressList.add(file);
						if (count == fileList.size()) {
							compressing = false;
							postImage(fileCompressList);
						}
					}

					@Override
					public void onError(Throwable e) {
						count++;
						if (count == fileList.size()) {
							compressing = false;
							postImage(fileCompressList);
						}
					}
				}).launch();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void postImage(final List<File> fileCompressList) {
		/** 启动图片上传 **/
		fileSize = 0;
		for (File file : fileCompressList) {
			fileSize = fileSize + (float) Util.getFileSize(file);
		}

		// Sorting by name gives a fixed upload order, whatever order the compression callbacks
		// finished in.
		Collections.sort(fileCompressList, new FileComparator());
		Log.i("fileSize=", "" + fileSize);
		// The progress dialog opens only when there are files to upload; a text-only submission
		// shows none.
		if (fileCompressList != null && fileCompressList.size() > 0) {

			mImageAlertDialog.show();
		}
		MultipartRequestParams params = new MultipartRequestParams();
		params.put("content", et_suggestion.getText().toString() + "");
		params.put("email", edt_phone.getText().toString() + "");
		params.put("os_version", Build.VERSION.RELEASE);
		// 1 = POST
		MultipartGsonRequest<BaseJsonBean> gsonRequest = new MultipartGsonRequest<BaseJsonBean>(FeedbackActivity.this, Request.Method.POST, ApiEndpoints.SUBMIT_FEEDBACK_URL, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
			@Override
			public void onResponse(BaseJsonBean object) {
				if (mImageAlertDialog.isShowing()) {
					mImageAlertDialog.dismiss();
				}
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				et_suggestion.setText("");
				edt_phone.setText("");
				SharedPreferencesManager.getInstance().setDiscussionDraft(FeedbackActivity.this, "");
				// Finishing goes through mHandler's DISMISS case instead of calling finish here.
				mHandler.sendEmptyMessageDelayed(DISMISS, 500);
			}
		}, new GsonErrorListener(FeedbackActivity.this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// Resetting count and clearing the compressed list means a retry recompresses
				// fileList from the start.
				count = 0;
				if (mImageAlertDialog.isShowing()) {
					mImageAlertDialog.dismiss();
				}
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				if (fileCompressList != null && fileCompressList.size() > 0) {
					fileCompressList.clear();
				}
			}

		}, new FileProgressResponseListener(this) {
			@Override
			public void onProgressRespinse(long progress) {
				Message msg = new Message();
				// Progress messages use what == 0; mDialogHandler treats any other value as a
				// request to cancel the dialog.
				msg.what = 0;
				msg.arg1 = (int) progress;
				mDialogHandler.sendMessage(msg);
			}
		}, "images[]", fileCompressList, params);

		VolleyRequestQueueManager.getInstance().addRequest(FeedbackActivity.this, gsonRequest, sVolleyTag);
	}

	@Override
	public void returnImageList(List<String> mSelectPath) {
		try {
			for (int i = 0; i < mSelectPath.size(); i++) {
				String path = mSelectPath.get(i);
				mImagePath.add(path);
				Bitmap bitmap = CompressImage.decodeSampledBitmapFromPath(path, 100, 100);
				Drawable drawable = new BitmapDrawable(bitmap);
				// The list never grows past six entries; each new drawable is inserted before the
				// last entry, which keeps the add cell at the end.
				if (list.size() < 6) {
					list.add(list.size() - 1, drawable);
				}

				// Only the first six paths of each call are added to fileList.
				if (i < 6) {
					File file = new File(path);
					fileList.add(file);
				}
			}
			// Free slots equal five minus the thumbnails: with three thumbnails plus the add cell,
			// list.size() is 4 and 5 − 3 gives 2.
			int freeSlots = nPicSize - (list.size() - 1);
			if (nPicSize < 0) {
				nPicSize = 0;
			}

			// Once six entries are present (five thumbnails plus the add cell), the add cell is
			// dropped and the trimmed list is given to the adapter.
			if (6 == list.size()) {
				list.remove(list.size() - 1);
				mPostingAdapter.setData(list);
			}
			mPostingAdapter.setFreeSlotCount(freeSlots);
			mPostingAdapter.notifyDataSetChanged();
			ViewGroup.LayoutParams params = gviPcs.getLayoutParams();
			// Each entry gets a 100 dp column, so the grid stays one row wide and scrolls sideways
			// inside mHorizontalScrollView.
			params.width = DensityUtil.dip2px(this, 100) * (list.size());
			gviPcs.setLayoutParams(params);
			gviPcs.setNumColumns(list.size());
			// The 50 ms delay lets the new width apply before scrolling to the right end, where
			// the newest thumbnail sits.
			mHorizontalScrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
				}
			}, 50);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 上传图片进度条 **/
	private Handler mDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == 0) { // 更新当前进度
				// Scales bytes sent by the total size: 512 of 2048 with a maximum of 100 sets the
				// ring to 25.
				circleProgress.setValue(msg.arg1 / fileSize * circleProgress.getMaxValue());
			} else {
				mImageAlertDialog.cancel();
			}
		}
	};

	@Override
	protected void onDestroy() {
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
		// Count is static, so it is cleared here so that a later instance starts counting from
		// zero.
		count = 0;
	}

	class FileComparator implements Comparator<File> {
		@Override
		public int compare(File o1, File o2) {
			// Compares names as strings, so "A10" sorts before "A2".
			return o1.getName().compareTo(o2.getName());
		}
	}

}
