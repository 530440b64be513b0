/*
 * Shows a bottom-anchored, full-width dialog that asks the user to turn on push messages. Confirm
 * checks PermissionUtils.isNotificationEnable. If notifications are off, it shows a second
 * AlertDialog that can open this app's system details settings page. If they are on and a listener
 * exists, it posts a message to the Handler, which calls onPushOpen and then dismisses.
 * setShareContent writes into a view found in onCreate, so it must be called after the dialog has
 * been created.
 */
package cn.com.nordedor.autoexpert.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.util.PermissionUtils;

public class SetPushDialog extends Dialog {

	/**
	 * Message code for the notify-then-dismiss step; every other code is ignored by the Handler.
	 */
	private static final int HANDLER_DISMISS_DIALOG = 1000;

	private Handler mHandler;

	private TextView mPushMessageTV;
	private View mCancelLL;
	private View mComfirmLL;
	private Context mContext;
	private OnPushOpenListener mOnPushOpenListener;

	private AlertDialog mOpenPushSettingDialog = null;

	public interface OnPushOpenListener {
		/**
		 * 打开推送功能
		 */
		void onPushOpen();
	}

	/**
	 * The context is kept for three jobs: inflating the settings prompt, starting the settings
	 * activity, and reading screen width from the application object.
	 */
	public SetPushDialog(Activity context, OnPushOpenListener onPushOpenListener) {
		super(context, R.style.setPushDialog);
		mContext = context;
		mOnPushOpenListener = onPushOpenListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_push_message_layout);
		// The no-argument Handler binds to the looper of the thread running onCreate, so the
		// listener runs on a later loop pass rather than inside the click.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case HANDLER_DISMISS_DIALOG:
						mOnPushOpenListener.onPushOpen();
						dismiss();
						break;
					default:
						break;
				}
			}
		};
		// findViewById searches the content set just above, so initView must not run before
		// setContentView.
		initView();
		/* 构造dialog的标准属性，显示在底部，水平铺满 */
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		// The width comes from the application's stored screen width, so together with bottom
		// gravity the dialog spans the screen horizontally.
		lp.width = ((SosocarApplication) mContext.getApplicationContext()).getScreenWidth();
		window.setAttributes(lp);
	}

	private void initView() {
		mPushMessageTV = (TextView) findViewById(R.id.push_message_tv);
		mCancelLL = findViewById(R.id.cancel_ll);
		mCancelLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mComfirmLL = findViewById(R.id.comfirm_ll);
		mComfirmLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With notifications disabled, the listener is never called; the user is sent
				// toward settings instead and this dialog stays open.
				if (!PermissionUtils.isNotificationEnable(mContext)) {
					showOpenPushSettingDialog();
				} else {
					if (mOnPushOpenListener != null) {
						mHandler.sendEmptyMessage(HANDLER_DISMISS_DIALOG);
					}
				}
			}
		});
	}

	//弹出未打开推送的Dialog，选择是否要设置
	private void showOpenPushSettingDialog() {
		if (null == mOpenPushSettingDialog) {
			View openPushSettingDialogView = View.inflate(mContext, R.layout.open_push_setting_dialog_layout, null);
			View cancelView = openPushSettingDialogView.findViewById(R.id.cancel_tv);
			View confirmView = openPushSettingDialogView.findViewById(R.id.confirm_tv);
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mOpenPushSettingDialog.isShowing()) {
						mOpenPushSettingDialog.dismiss();
					}
				}
			});
			confirmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					// Opens the system details page for this package, where notifications can be
					// switched on; the prompt is then dismissed.
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
					intent.setData(uri);
					mContext.startActivity(intent);
					if (mOpenPushSettingDialog.isShowing()) {
						mOpenPushSettingDialog.dismiss();
					}
				}
			});
			mOpenPushSettingDialog = new AlertDialog.Builder(mContext).setView(openPushSettingDialogView).create();

		}
		mOpenPushSettingDialog.show();
	}

	/**
	 * Throws NullPointerException if called before onCreate, since mPushMessageTV is only assigned
	 * in initView.
	 */
	public void setShareContent(String pushMessage) {
		mPushMessageTV.setText(pushMessage);
	}
}
