/*
 * Shows a full-width screen pinned to the bottom of the window where the user toggles tags passed
 * in under the "data" extra, with at most five selected, and saves the selection to the server.
 * onCreate seeds submitData and count from the beans already marked selected. doChoose keeps each
 * bean's flag, count and submitData in step and redraws the grid through TableAdapter. submit
 * posts the names joined by commas. On a true result, the chosen tags are moved to the front of
 * dataList, which is returned under "result" with RESULT_OK.
 */
package cn.com.nordedor.autoexpert.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.UserTagsBean;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;
import cn.com.nordedor.autoexpert.widget.RequirementTableGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 选取我的标签
 *
 */
public class ChooseMyLabelActivity extends Activity implements View.OnClickListener {
	/**
	 * The class name plus the current time gives each instance its own Volley tag, so
	 * cancelAllRequest in onDestroy drops only this screen's requests.
	 */
	private String sVolleyTag = "";
	private TextView cancelView = null;
	private TextView saveView = null;
	private RequirementTableGridView labels_gv = null;
	private TableAdapter adapter = null;
	/**
	 * The adapter and doChoose share this list; a successful save reorders it in place before it
	 * is returned.
	 */
	private ArrayList<UserTagsBean> dataList = null;
	private LayoutInflater inflater = null;
	/**
	 * Holds tag names in the order they were chosen, and that order sets the front of the returned
	 * list.
	 */
	private ArrayList<String> submitData;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Counts the beans with selected == 1; doChoose compares it against five to enforce the limit.
	 */
	private int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.choose_my_label);
		/** 设置dialog的宽度，强制向下移动 **/
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);

		inflater = LayoutInflater.from(this);

		progressDialog = new CustomProgressDialog(this);
		// This is null when the extra is missing, so it is replaced with an empty list and the
		// adapter and loops need no null checks.
		dataList = getIntent().getParcelableArrayListExtra("data");
		if (dataList == null) {
			dataList = new ArrayList<UserTagsBean>();
		}

		if (submitData == null) {
			submitData = new ArrayList<>();
		} else {
			submitData.clear();
		}
		// For example, beans A(1), B(0), C(1) give count 2 and submitData [A, C].
		for (UserTagsBean bean : dataList) {
			if (bean.getSelected() == 1) {
				count += 1;
				submitData.add(bean.getTag_name());
			}
		}

		initView();
	}

	private void initView() {
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(this);
		saveView = (TextView) findViewById(R.id.tv_save);
		saveView.setOnClickListener(this);
		labels_gv = (RequirementTableGridView) findViewById(R.id.labels_gv);
		adapter = new TableAdapter();
		labels_gv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_save:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}

	private void submit() {
		// A comma is appended after every name and the last one is trimmed off, so [A, C] becomes
		// "A,C" and an empty selection sends "".
		StringBuffer sbf = new StringBuffer();
		for (String tag : submitData) {
			sbf.append(tag + ",");
		}
		String tags = sbf.toString();
		if (!StringUtils.isEmpty(tags)) {
			tags = tags.substring(0, tags.length() - 1);
		} else {
			tags = "";
		}
		// The dialog is shown before the request is queued and is dismissed in both the response
		// and error listeners.
		progressDialog.setTouchAble(false);
		progressDialog.show();
		String url = ApiEndpoints.MODIFY_GENDER_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tags", tags);
		// 1 = POST
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, Request.Method.POST, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean baseBean) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// A false result only dismisses the dialog and leaves the screen open,
						// with the selection kept for another try.
						if (baseBean.isResult()) {
							Intent intent = new Intent();
							// Walks submitData backwards and moves each match to index 0, so the
							// first-chosen tag ends up first: with submitData [A, C] and dataList
							// [B, A, C], moving C gives [C, B, A], then moving A gives [A, C, B].
							for (int i = submitData.size() - 1; i > -1; i--) {
								for (int j = 0; j < dataList.size(); j++) {
									if (StringUtils.equals(submitData.get(i), dataList.get(j).getTag_name())) {
										UserTagsBean bean = dataList.get(j);
										dataList.remove(j);
										dataList.add(0, bean);
										// The inner loop stops after the first match because the
										// remove and insert have shifted the indices.
										break;
									}
								}
							}
							intent.putParcelableArrayListExtra("result", dataList);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}, params);
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
			View decorView = getWindow().peekDecorView();
			if (decorView != null) {
			}
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Context context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = getWindow().getDecorView();
		// Coordinates are relative to the window, so a touch within slop pixels beyond an edge
		// still counts as inside.
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}

	private class TableAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			UserTagsBean bean = dataList.get(position);
			// A new view is inflated on every call and convertView is ignored, so each cell's look
			// comes only from its bean.
			convertView = inflater.inflate(R.layout.series_reputation_table_item, null);
			TextView contentCV = (TextView) convertView.findViewById(R.id.contentCB);
			contentCV.setText(bean.getTag_name());
			if (1 == bean.getSelected()) {
				contentCV.setBackgroundResource(R.drawable.table_btn2_storke_corners_bg_p);
				contentCV.setTextColor(getResources().getColor(R.color.yellow_color_btn2_word));
			} else {
				contentCV.setBackgroundResource(R.drawable.table_btn2_storke_corners_bg_n);
				contentCV.setTextColor(getResources().getColor(R.color.black_color_word2));
			}
			// The final position is captured so that a tap on the cell toggles that exact bean
			// through doChoose.
			contentCV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doChoose(position);
				}
			});
			return convertView;
		}
	}

	/**
	 * 执行选择
	 * 
	 * @param position
	 *            选择的index索引
	 */
	private synchronized void doChoose(int position) {
		if (!dataList.isEmpty()) {
			UserTagsBean bean = dataList.get(position);
			// This is -1 when submitData does not hold the name, and both branches check for that
			// before removing.
			int index = submitData.indexOf(bean.getTag_name());
			if (bean.getSelected() == 1) {
				bean.setSelected(0);
				count -= 1;
				if (-1 < index) {
					submitData.remove(index);
				}
			} else {
				// An unselected bean becomes selected only while fewer than five are chosen; a
				// sixth tap leaves everything unchanged.
				if (count < 5) {
					bean.setSelected(1);
					count += 1;
					// Any earlier copy of the name is removed before it is added, which keeps the
					// names unique and puts this one last.
					if (-1 < index) {
						submitData.remove(index);
					}
					submitData.add(bean.getTag_name());
				}
			}
			// Redraws every cell so the new selected or unselected colours show.
			adapter.notifyDataSetChanged();
		}
	}
}
