/*
 * Shows each SellingIntentionBean as a single text row; tapping a row's text returns that bean as
 * the hosting Activity's result and finishes that Activity. The context passed in must be that
 * Activity, because the click handler casts it to set the result.
 */
package cn.com.nordedor.autoexpert.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.SellingIntentionBean;
import cn.com.nordedor.autoexpert.secondhandcar.SecondHandCarMainActivity;

import java.util.List;

public class BuyCarIntentionAdapter extends BaseAdapter {
	private List<SellingIntentionBean> mList;
	private Context mContext;
	private LayoutInflater mInflater;

	public BuyCarIntentionAdapter(Context context,
			List<SellingIntentionBean> list) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated and its TextView looked up only when no recycled view is offered. On
		// reuse, the holder kept in the tag saves the lookup.
		if (convertview == null) {
			convertview = View.inflate(mContext,
					R.layout.car_but_intention_item, null);
			holder = new ViewHolder();
			holder.txtv_car_intent = (TextView) convertview
					.findViewById(R.id.txtv_car_intent);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		final SellingIntentionBean carBuyBean = mList.get(position);
		// The listener is replaced on every bind, so a recycled row returns the bean for its
		// current position rather than the one it showed before.
		holder.txtv_car_intent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						SecondHandCarMainActivity.class);
				// The chosen bean travels under the key carBuyItemBeans, together with RESULT_OK.
				intent.putExtra("carBuyItemBeans", carBuyBean);
				((Activity) mContext).setResult(Activity.RESULT_OK, intent);
				((Activity) mContext).finish();
			}
		});
		holder.txtv_car_intent.setText(carBuyBean.getName());
		return convertview;
	}

	private static class ViewHolder {
		TextView txtv_car_intent = null;  
	}
}
