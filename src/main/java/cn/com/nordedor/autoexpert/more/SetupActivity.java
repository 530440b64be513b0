/*
 * Builds the settings screen by binding each row of the setup layout to a click handler that opens
 * a sub-screen, shows a confirmation dialog or opens an app-market page, and logs an analytics
 * event through PartnerManager for most taps. Counting and deleting cache files run on background
 * threads. Those threads report back only through the main-thread handler, as message 0 (new size
 * text) or message 1 (cleanup finished). Logout posts a Volley request tagged with sVolleyTag. On
 * success or error alike, it clears saved session data and returns to HomeActivity. onDestroy
 * cancels that tag's requests and dismisses open dialogs.
 */
package cn.com.nordedor.autoexpert.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;
import cn.com.nordedor.autoexpert.widget.HomeWebView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class SetupActivity extends SubPageFragmentActivity {

	/**
	 * Refers to the same view id as bindAccount; this field carries the click listener, while
	 * bindAccount carries the visibility set in onCreate.
	 */
	private RelativeLayout bind_account;
	private Button btn_exit_login;

	private RelativeLayout notice_layout;
	private RelativeLayout cache_layout;
	private TextView cache_size;
	private RelativeLayout score_layout;
	private RelativeLayout business_layout;
	private RelativeLayout feedback_layout;
	private RelativeLayout change_layout;

	private RelativeLayout about_layout;
	private RelativeLayout bindAccount;

	/**
	 * Created on the main thread in onCreate, so messages from the counting and deleting threads
	 * update the UI there.
	 */
	private Handler handler;

	/**
	 * Built in onCreate from the class name plus the current time, so the requests queued by this
	 * instance can be cancelled together in onDestroy.
	 */
	private String sVolleyTag = "";
	private CustomProgressDialog progressDialog;

	private TextView cancelTV;
	private TextView confirmTV;
	private AlertDialog mAlertDialog = null;

	private TextView clearCacheCancelTV;
	private TextView clearCacheConfirmTV;
	private AlertDialog mClearCacheAlertDialog = null;
	/**
	 * Holds the isAnony preference read in onCreate; when true, initViews hides the push-notice
	 * row and the logout button.
	 */
	private boolean isAnoy;

	private View mAgreementTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.setup);
		setTitle("设置");

		bindAccount = (RelativeLayout) findViewById(R.id.bind_account);
		// Anonymous sessions get no account-binding row.
		if (SharedPreferencesManager.getInstance().isAnony(this)) {
			bindAccount.setVisibility(View.GONE);
		} else {
			bindAccount.setVisibility(View.VISIBLE);
		}
		progressDialog = new CustomProgressDialog(this);
		progressDialog.setTouchAble(false);
		isAnoy = SharedPreferencesManager.getInstance().isAnony(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Result of cacheDataSize, with msg.obj as the formatted size such as "5.5MB".
				// Dismissing the clear-cache and progress dialogs here also covers the recount
				// that delCacheData starts after deleting.
				case 0:
					if (mClearCacheAlertDialog.isShowing()) {
						mClearCacheAlertDialog.dismiss();
					}
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					// The size label is made visible on the first result in case the layout starts
					// it hidden.
					if (cache_size.getVisibility() == View.GONE) {
						cache_size.setVisibility(View.VISIBLE);
					}

					cache_size.setText(msg.obj.toString());

					break;
				// Sent by delCacheData once deletion is done; the recount it started posts its own
				// message 0 separately, so the two can arrive in either order.
				case 1:
					if (mClearCacheAlertDialog.isShowing()) {
						mClearCacheAlertDialog.dismiss();
					}
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(SetupActivity.this, "清理完毕", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};
		// After the handler: initViews starts the cache count, whose thread posts through it.
		initViews();
		PartnerManager.getInstance().umengEvent(this,
				"PROFILE_SETTING_OPEN");
		// 注销登陆-------------
		View viewDialog = View.inflate(getApplicationContext(),
				R.layout.quit_login_dialog_layout, null);
		cancelTV = (TextView) viewDialog.findViewById(R.id.cancelTV);
		confirmTV = (TextView) viewDialog.findViewById(R.id.confirmTV);
		// Cancel only closes the logout dialog; no request is sent.
		cancelTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAlertDialog.isShowing()) {
					mAlertDialog.dismiss();
				}
			}
		});
		// Confirm closes the dialog and shows the non-cancellable progress dialog before the
		// request starts; the error path of logout dismisses it.
		confirmTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAlertDialog.isShowing()) {
					mAlertDialog.dismiss();
				}
				progressDialog.setTouchAble(false);
				progressDialog.show();
				logout();
			}
		});
		// The listeners above read mAlertDialog only when clicked, by which time this assignment
		// has run.
		mAlertDialog = new AlertDialog.Builder(this).setView(viewDialog)
				.create();
		// 注销登陆--------------------

		// 清除缓存-------------
		View viewDialogClearCache = View.inflate(getApplicationContext(),
				R.layout.clear_cach_dialog_layout, null);
		clearCacheCancelTV = (TextView) viewDialogClearCache
				.findViewById(R.id.cancelTV);
		clearCacheConfirmTV = (TextView) viewDialogClearCache
				.findViewById(R.id.confirmTV);
		// The handler's message 0 reads this dialog. That works because the count thread started
		// in initViews can only be handled after onCreate returns on the main thread.
		mClearCacheAlertDialog = new AlertDialog.Builder(this).setView(
				viewDialogClearCache).create();
		clearCacheCancelTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mClearCacheAlertDialog.isShowing()) {
					mClearCacheAlertDialog.dismiss();
				}

			}
		});
		// Confirm leaves this dialog open behind the progress dialog; the handler closes both when
		// the background work reports back.
		clearCacheConfirmTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				delCacheData();
			}
		});
		// 清除缓存--------------------

	}

	/**
	 * Looks up each settings row and attaches its click behaviour, starts the first cache count,
	 * and applies the anonymous-user visibility rules; onCreate calls it once.
	 */
	private void initViews() {
		bind_account = (RelativeLayout) findViewById(R.id.bind_account);
		bind_account.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(SetupActivity.this, AccountBindActivity.class);
				startActivity(it);
			}
		});

		btn_exit_login = (Button) findViewById(R.id.btn_exit_login);

		notice_layout = (RelativeLayout) findViewById(R.id.notice_layout);
		notice_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(SetupActivity.this, NoticePushActivity.class);
				startActivity(it);
				PartnerManager.getInstance().umengEvent(SetupActivity.this,
						"PROFILE_SETTING_PUSH");

			}
		});
		cache_layout = (RelativeLayout) findViewById(R.id.cache_layout);
		cache_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only opens the confirmation dialog; deletion starts from that dialog's confirm
				// button.
				mClearCacheAlertDialog.show();

				PartnerManager.getInstance().umengEvent(SetupActivity.this,
						"PROFILE_SETTING_CACHE");
			}
		});
		cache_size = (TextView) findViewById(R.id.cache_size);

		// 为我评分
		score_layout = (RelativeLayout) findViewById(R.id.score_layout);
		score_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// 跳转到应用市场详情
				Uri uri = Uri
						.parse("market://details?id=" + getPackageName());
				// NEW_TASK lets the market app open in its own task.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// 检测上面这个应用市场是否安装上才跳转  
				List<ResolveInfo> activities = getPackageManager()
						.queryIntentActivities(intent,
								PackageManager.MATCH_DEFAULT_ONLY);

				// queryIntentActivities with MATCH_DEFAULT_ONLY lists the apps that can open the
				// market URI. An empty list means startActivity would throw
				// ActivityNotFoundException, so a toast is shown instead. The score event is
				// logged in either case.
				if (activities.size() > 0) {
					startActivity(intent);
				} else {
					// 提示用户没有安装应用市场  
					Toast.makeText(SetupActivity.this, "没有安装任何应用市场",
							Toast.LENGTH_SHORT).show();
				}

				PartnerManager.getInstance().umengEvent(SetupActivity.this,
						"PROFILE_SETTING_SCORE");

			}
		});
		// 商务合作
		business_layout = (RelativeLayout) findViewById(R.id.business_layout);
		business_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(SetupActivity.this, BussinessActivity.class);
				startActivity(it);
				PartnerManager.getInstance().umengEvent(SetupActivity.this,
						"PROFILE_SETTING_COOPERATION");
			}
		});

		// 意见反馈 feedback_layout

		feedback_layout = (RelativeLayout) findViewById(R.id.feedback_layout);
		feedback_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(SetupActivity.this, FeedbackActivity.class);
				startActivity(it);
				PartnerManager.getInstance().umengEvent(SetupActivity.this,
						"PROFILE_SETTING_FEEDBACK");

			}
		});

		change_layout = (RelativeLayout) findViewById(R.id.change_layout);
		change_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// 关于我们
		about_layout = (RelativeLayout) findViewById(R.id.about_layout);
		about_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(SetupActivity.this, AboutActivity.class);
				startActivity(it);
				PartnerManager.getInstance().umengEvent(SetupActivity.this,
						"PROFILE_SETTING_ABOUT");
			}
		});

		// Only opens the confirmation dialog; logout() runs from that dialog's confirm button.
		btn_exit_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.show();

				PartnerManager.getInstance().umengEvent(SetupActivity.this,
						"PROFILE_SETTING_QUIT");
			}
		});

		cacheDataSize();
		if (isAnoy) {
			notice_layout.setVisibility(View.GONE);
			btn_exit_login.setVisibility(View.GONE);
		}
		mAgreementTV = findViewById(R.id.agreement_tv);
		// Opens the agreement page in HomeWebView, passing its address and title as the "url" and
		// "title" extras.
		mAgreementTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(SetupActivity.this, HomeWebView.class);
				it.putExtra("url", ApiEndpoints.PRIVACY_AGREEMENT_URL);
				it.putExtra("title", "示例平台网络服务协议");
				startActivity(it);
			}
		});
	}

	/**
	 * 清除缓存
	 */
	private void delCacheDialog() {
		// Builds a new AlertDialog on each call. The positive button shows the progress dialog and
		// starts delCacheData; the negative button just closes it.
		new AlertDialog.Builder(this).setTitle(null).setMessage("确定要清除缓存吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.show();
						delCacheData();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 清理缓存数据
	 */
	private void delCacheData() {
		// File deletion runs off the main thread; UI changes are left to the handler.
		new Thread() {
			@Override
			public void run() {
				// All three deletes share one try, so an exception in one skips the ones after it;
				// the recount and message 1 still follow.
				try {
					((SosocarApplication) getApplication()).delSerFile();
					((SosocarApplication) getApplication())
							.delImgCacheDataFile();
					((SosocarApplication) getApplication())
							.delVideoCacheDataFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The recount runs on a fresh thread, so the label shows what remains after
				// deletion.
				cacheDataSize();
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * 获取所有缓存数据大小
	 */
	private void cacheDataSize() {
		// Sums the byte lengths of cache entries from four folders and posts the total, formatted
		// in megabytes, as message 0.
		new Thread() {
			public void run() {
				// Divisor from bytes to megabytes: 1,048,576.
				int MB = 1024 * 1024;
				double cacheSize = 0;
				try {
					File SerDataPath = getApplicationContext().getFilesDir();
					File[] SerFiles = SerDataPath.listFiles();
					// listFiles returns null when the folder is missing or cannot be listed, so
					// that folder adds nothing.
					if (SerFiles != null) {
						for (int i = 0; i < SerFiles.length; i++) {
							// From the app files folder, only names containing ".ser" are counted;
							// other files there stay out of the total.
							if (SerFiles[i].getName().contains(".ser"))
								cacheSize += SerFiles[i].length();
						}
					}
					// The image and video folder paths come from SosocarApplication, and every
					// entry in them is counted, with no name filter.
					File imgCacheDataPath = new File(
							((SosocarApplication) getApplication())
									.getAppDefaultCacheImagePath());
					File[] imgCacheFiles = imgCacheDataPath.listFiles();
					if (imgCacheFiles != null) {
						for (int i = 0; i < imgCacheFiles.length; i++) {
							cacheSize += imgCacheFiles[i].length();
						}
					}

					// picasso 图片存储路径
					File imgCacheDataPath_picasso = new File(
							getApplicationContext().getCacheDir(),
							"picasso-cache");
					// Entries in the picasso-cache folder under the app cache directory also count
					// toward the total.
					File[] imgCacheFiles_picasso = imgCacheDataPath_picasso
							.listFiles();
					if (imgCacheFiles_picasso != null) {
						for (int i = 0; i < imgCacheFiles_picasso.length; i++) {
							cacheSize += imgCacheFiles_picasso[i]
									.length();
						}
					}

					File videoCachePath = new File(
							((SosocarApplication) getApplication())
									.getAppDefaultCacheVideoPath());
					File[] videoCacheFiles = videoCachePath.listFiles();
					if (videoCacheFiles != null) {
						for (int i = 0; i < videoCacheFiles.length; i++) {
							cacheSize += videoCacheFiles[i]
									.length();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached even after an exception, so a partial total is still posted.
				DecimalFormat df = new DecimalFormat("0.0");
				// For example, 5,767,168 bytes / 1,048,576 = 5.5, shown as "5.5MB"; an empty cache
				// gives "0.0MB". The "0.0" pattern always keeps one decimal place.
				String filesize = df.format(cacheSize / MB) + "MB";
				Message message = new Message();
				message.what = 0;
				message.obj = filesize;
				handler.sendMessage(message);
			};
		}.start();
	}

	/**
	 * 注销登录
	 */
	private void logout() {
		// Sends a POST to the logout endpoint. The reply is parsed into BaseJsonBean, but its
		// contents are not read.
		String url = ApiEndpoints.LOGOUT_URL;
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				SetupActivity.this, Request.Method.POST, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					// Local cleanup does not depend on the server. This success path and the error
					// path below both delete the serialized files, clear the app globals, open
					// HomeActivity and send the same two local broadcasts.
					@Override
					public void onResponse(BaseJsonBean arg0) {

						// 清除序列化缓存文件
						((SosocarApplication) getApplication())
								.delSerFile();
						// 清除全局变量
						((SosocarApplication) getApplication())
								.clearGlobalVariable();
						Intent it = new Intent(SetupActivity.this,
								HomeActivity.class);
						it.putExtra("logout", true);
						// CLEAR_TOP removes the activities above an existing HomeActivity in the
						// task, this settings screen included.
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
						// 发送和隐藏未完成订单通知
						Intent intent2 = new Intent(
								"home_order_tip_broadcast");
						// Sent over the application's local broadcast manager with close_tip_flg
						// and logout_flg both true, reaching receivers registered for
						// "home_order_tip_broadcast".
						intent2.putExtra("close_tip_flg",
								true);
						intent2.putExtra("logout_flg", true);
						((SosocarApplication) getApplication()).getLbm()
								.sendBroadcast(intent2);

						// This broadcast carries no extras; its action alone is the signal.
						Intent intent4 = new Intent(
								"broadcast_subscribe_list_change_boradcast");
						((SosocarApplication) getApplication()).getLbm()
								.sendBroadcast(intent4);

					}
				}, new GsonErrorListener(SetupActivity.this) {

					// Unlike the success path, this path dismisses the progress dialog before
					// cleaning up.
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// 清除序列化缓存文件
						((SosocarApplication) getApplication())
								.delSerFile();
						// 清除全局变量
						((SosocarApplication) getApplication())
								.clearGlobalVariable();
						Intent it = new Intent(SetupActivity.this,
								HomeActivity.class);
						it.putExtra("logout", true);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
						// 发送和隐藏未完成订单通知
						Intent intent2 = new Intent(
								"home_order_tip_broadcast");
						intent2.putExtra("close_tip_flg",
								true);
						intent2.putExtra("logout_flg", true);
						((SosocarApplication) getApplication()).getLbm()
								.sendBroadcast(intent2);
						Intent intent4 = new Intent(
								"broadcast_subscribe_list_change_boradcast");
						((SosocarApplication) getApplication()).getLbm()
								.sendBroadcast(intent4);
					}
				}, null);
		// Queued under sVolleyTag so that onDestroy can cancel it if the screen closes before a
		// reply.
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,
				sVolleyTag);
	}

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled first, so no Volley callback runs against this finishing
		// activity.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Set to null after dismissal; the handler and the logout error path check for null
			// before using it.
			progressDialog = null;
		}
		if (mAlertDialog != null) {
			if (mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
			}
			mAlertDialog = null;
		}
		// Dismissed but not set to null; the handler calls isShowing on it without a null check.
		if (mClearCacheAlertDialog != null && mClearCacheAlertDialog.isShowing()) {
			mClearCacheAlertDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Reports the screen becoming visible to PartnerManager's analytics hooks; onPause sends the
	 * matching pause call.
	 */
	protected void onResume() {
		super.onResume();
		PartnerManager.getInstance().umengOnResume(this);
	};

	/**
	 * Pairs with onResume, so each visible period is closed off in PartnerManager.
	 */
	protected void onPause() {
		super.onPause();
		PartnerManager.getInstance().umengOnPause(this);
	};
}
