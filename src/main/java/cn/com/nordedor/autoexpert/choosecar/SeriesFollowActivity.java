/*
 * Lets the user tick which models of one car series they want to buy and then saves that choice to
 * the server. The model list, the series id and the starting counts arrive as Intent extras. The
 * adapter renders the list and calls back into changeFollowCar when a row is tapped. The chosen
 * ids are kept as a comma-terminated string in result, which is built from the initially followed
 * models and then edited on each toggle. Submitting posts that string, and on success the screen
 * closes, either directly or after a tips dialog that is shown once per install.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.GetSeriesBean;
import cn.com.nordedor.autoexpert.dialog.ExposeDialog;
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
import cn.com.nordedor.autoexpert.widget.PinnedSectionListView;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SeriesFollowActivity extends BaseFragmentActivity {

	/**
	 * A per-instance tag of class name plus current time, used to cancel only this screen's
	 * requests in onDestroy.
	 */
	private String sVolleyTag = "";
	private SeriesFollowAdapter adapter;
	private List<Object> data;
	private PinnedSectionListView list;
	private String title = null;
	private String series_id = null;
	private int total_follow = 0;
	private int total = 0;
	private TextView tv_follow = null;
	/**
	 * Holds followed model ids, each followed by a comma, for example "12,5,"; it is empty when
	 * none are followed.
	 */
	private String result = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.series_follow_layout);
		setSlidingMenu(false);
		series_id = getIntent().getStringExtra("series_id");
		title = getIntent().getStringExtra("series_name");
		// The same list object is shared with the adapter, so follow flags flipped here are what
		// the adapter redraws.
		data = (List<Object>) getIntent().getSerializableExtra("models_bean");
		total_follow = getIntent().getIntExtra("total_follow", 0);
		total = getIntent().getIntExtra("total", 0);
		setTitle("想买" + title);
		list = (PinnedSectionListView) findViewById(R.id.list);
		adapter = new SeriesFollowAdapter(this, data);
		tv_follow = (TextView) findViewById(R.id.tv_follow);

		Object bean;
		// Only ModelBean entries count; other entries, such as section titles, are skipped. Each
		// id already marked followed is appended with a trailing comma.
		for (int i = 0; i < data.size(); i++) {
			bean = data.get(i);
			if (bean instanceof GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean
					&& ((GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean) bean)
							.isIs_follow()) {
				result += ((GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean) bean)
						.getId() + ",";
			}
		}
		list.setAdapter(adapter);
		// total_follow comes from the Intent, not from counting the list, so the label is correct
		// only if the caller's count matches the flags.
		tv_follow.setText("想买选定车型（" + total_follow + "/" + total + "）");
		tv_follow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submits only when checkAnony returns true; otherwise nothing is sent.
				if (Util.checkAnony(SeriesFollowActivity.this, getIntent())) {
					onSubmit();
				}
			}
		});
	}

	/**
	 * Sends follow_ids exactly as stored, trailing comma included, and an empty string when
	 * nothing is chosen.
	 */
	public void onSubmit() {
		showLoadingView(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("series_id", series_id);
		params.put("follow_ids", result);
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				SeriesFollowActivity.this, Request.Method.POST,
				ApiEndpoints.SERIES_FOLLOW_MANAGE_URL, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {

					@Override
					public void onResponse(BaseJsonBean arg0) {
						dismissLoadingView();
						setResult(RESULT_OK);
						// The tips dialog appears only if something is followed and the tips have
						// never been shown. The flag is saved before showing, so later saves skip
						// it.
						if (StringUtils.isNotBlank(result)
								&& !SharedPreferencesManager.getInstance()
										.getSeriesFollowTipsShowed(
												SeriesFollowActivity.this)) {
							SharedPreferencesManager.getInstance()
									.setSeriesFollowTipsShowed(
											SeriesFollowActivity.this, true);

							showDialog();
						} else {
							messageDialog.showDialogMessage("操作成功");
							finish();
						}
					}

				}, new GsonErrorListener(SeriesFollowActivity.this) {

					@Override
					public void onGsonErrorRespinse(VolleyError arg0) {
						// On failure the loading view is hidden but the screen stays open, so the
						// user can submit again.
						dismissLoadingView();
					}
				}, params);
		VolleyRequestQueueManager.getInstance().addRequest(
				SeriesFollowActivity.this, gsonRequest, sVolleyTag);
	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch; only its confirm action closes
	 * it, and that also finishes the activity.
	 */
	private void showDialog() {
		ExposeDialog exposeDialog = new ExposeDialog(this,
				R.layout.seriesfollow_tips_layout,
				new ExposeDialog.OnConfirm2ClickListener() {

					@Override
					public void onConfirmClick(String exposeString) {
						finish();
					}
				});
		exposeDialog.setCancelable(false);
		exposeDialog.setCanceledOnTouchOutside(false);
		exposeDialog.show();
	}

	/**
	 * Must be called only with the position of a ModelBean row, since the entry is cast without a
	 * check. The adapter attaches clicks only to non-title rows.
	 */
	public void changeFollowCar(int position) {
		GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean modelBean = (GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean) data.get(position);
		modelBean.setIs_follow(!modelBean.isIs_follow());
		// Example of removal: result "12,2,5," with id 2 becomes ",12,2,5,", then ",12,5,", and
		// substring(1) gives "12,5,".
		if (modelBean.isIs_follow()) {
			result += (modelBean.getId() + ",");
			total_follow++;
		} else {
			// match whole ids only, so removing "2" leaves "12" intact
			result = ("," + result).replace("," + modelBean.getId() + ",", ",")
					.substring(1);
			total_follow--;
		}
		// The adapter is refreshed so the row's checkbox reflects the flag that was just flipped.
		adapter.notifyDataSetChanged();
		tv_follow.setText("想买选定车型（" + total_follow + "/" + total + "）");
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

	@Override
	protected void onDestroy() {
		// Cancelling before super.onDestroy keeps a late response from touching a destroyed
		// activity.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}

}
