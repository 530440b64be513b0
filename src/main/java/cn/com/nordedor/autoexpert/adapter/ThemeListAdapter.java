/*
 * Lists subscribed themes with a push toggle per row and sends each toggle to the server. A click
 * on a row's bell calls subscribeFun with that row's position, which flips is_push in the bean
 * before submitPushSetting posts the new value. On success the list redraws with the new state; on
 * failure the item is found by sub_id and the old value is written back before redrawing. Enabling
 * push while system notifications are off shows a dialog that opens the app's settings page
 * instead. The Context must be a MyAttentionActivity, since the loading indicator is driven
 * through a cast.
 */
package cn.com.nordedor.autoexpert.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.SubscribeEditPushBean;
import cn.com.nordedor.autoexpert.beans.ThemeBean;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.news.MyAttentionActivity;
import cn.com.nordedor.autoexpert.util.PermissionUtils;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ThemeBean.DataBean> mData;
	private int type;
	private AlertDialog mOpenPushSettingDialog = null;
	private String mVolleyTag = "";


	public ThemeListAdapter(Context mContext,
			List<ThemeBean.DataBean> mData,String volleyTag) {
		super();
		this.mContext = mContext;
		this.mData = mData;
		this.mVolleyTag = volleyTag;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Holds the holder for the row being bound; getView reassigns it on each call, and each
	 * recycled row keeps its own ViewHolder in its tag.
	 */
	ViewHolder holder= null;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ThemeBean.DataBean bean = mData.get(position);
		
		// Rows are recycled, so the view lookups happen once per inflated view and later bindings
		// reuse them through the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.theme_list_item, null);
			holder.txtv_theme_name = (TextView)convertView.findViewById(R.id.txtv_theme_name);
			holder.txtv_sub_count = (TextView)convertView.findViewById(R.id.txtv_sub_count);
			holder.v_line = convertView.findViewById(R.id.v_line);
			holder.message_send = (ImageView) convertView.findViewById(R.id.message_send);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		holder.txtv_theme_name.setText(bean.getTitle());
		holder.txtv_sub_count.setText(bean.getSubscribe_cnt()+"人订阅");

		// An is_push of 1 shows the open bell; any other value shows the closed one.
		if(bean.getIs_push()==1){
			holder.message_send.setImageResource(R.drawable.img_theme_message_open);
		}else{
			holder.message_send.setImageResource(R.drawable.img_theme_message_close);

		}
		// A new listener is set on each bind, so a recycled view clicks through to its current
		// position rather than the one it was first built for.
		holder.message_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subscribeFun(position);
			}
		});

		return convertView;
	}

	private static class ViewHolder{
		TextView txtv_theme_name = null;
		TextView txtv_sub_count = null;
		View v_line = null;
		ImageView message_send=null;


	}

	
	private void subscribeFun(int position){

		// Turning push on requires system notifications to be enabled. Without them the flag stays
		// 0, only the dialog is shown, and no request is sent. Turning push off needs no check,
		// and any non-zero value counts as on here.
		if(mData.get(position).getIs_push()==0){
			if (!PermissionUtils.isNotificationEnable(mContext)) {
				//打开系统通知 弹窗
				showOpenPushSettingDialog();
			}else {
				// The bean is changed before the request so the new state survives redraws; the
				// error listener below undoes it.
				mData.get(position).setIs_push(1);
				submitPushSetting(true,String.valueOf(mData.get(position).getSub_id()));
			}


		}else{
			mData.get(position).setIs_push(0);
			submitPushSetting(false,String.valueOf(mData.get(position).getSub_id()));
		}

	}


	//推送设置接口
	private void submitPushSetting(boolean isPush,String id){

		((MyAttentionActivity)mContext).showLoading(false);

		String url = ApiEndpoints.NEWS_EDIT_USER_PUSH_URL;
		Map<String,String> parameter = new HashMap<String,String>();
		parameter.put("id",id);

		final String subId = id;
		// Value to restore on failure, which is the opposite of what is being requested: a request
		// to enable records 0.
		final int previousIsPush = isPush ? 0 : 1;

		if (isPush){
			parameter.put("is_push","1");
		}else {
			parameter.put("is_push","0");
		}
		// 1 = POST
		GsonRequest<SubscribeEditPushBean> gsonRequest = new GsonRequest<SubscribeEditPushBean>(mContext, Request.Method.POST, url, SubscribeEditPushBean.class,
				new Response.Listener<SubscribeEditPushBean>() {
					@Override
					public void onResponse(SubscribeEditPushBean arg0) {

						// The icon is redrawn on success, and on error after the flag is restored.
						notifyDataSetChanged();
						((MyAttentionActivity)mContext).dismissLoading();

					}
				}, new GsonErrorListener(mContext) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// The item is found by sub_id rather than position, so the rollback still reaches
				// the right bean if the list order changed while the request was pending. Every
				// item sharing that sub_id is reset.
				for (ThemeBean.DataBean item : mData) {
					if (String.valueOf(item.getSub_id()).equals(subId)) {
						item.setIs_push(previousIsPush);
					}
				}
				notifyDataSetChanged();
				((MyAttentionActivity)mContext).dismissLoading();
			}
		},parameter);

		// The request is queued with the tag given to the constructor.
		VolleyRequestQueueManager.getInstance().addRequest(mContext,gsonRequest,mVolleyTag);

	}


	private void showOpenPushSettingDialog() {
		// The dialog is built once and reused on later calls. Its button handlers read the field,
		// which is assigned before either button can be clicked.
		if (mOpenPushSettingDialog == null) {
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
					// Opens the system details page for this app's own package, where
					// notifications can be enabled, then closes the dialog.
					intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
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

}
