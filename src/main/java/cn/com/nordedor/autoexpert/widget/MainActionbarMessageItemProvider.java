/*
 * Provides an action-bar view with a message button and a count label. The layout is inflated in
 * the constructor, so the getters return live views even before onCreateActionView.
 * onCreateActionView hands back that one instance on every call.
 */
package cn.com.nordedor.autoexpert.widget;

import android.content.Context;
import android.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;

public class MainActionbarMessageItemProvider extends ActionProvider {
	private Context mContext;
	private View rootView;
	private LayoutInflater mLayoutInflater;

	private ImageView messageBT;
	private TextView message_count_TV;

	public MainActionbarMessageItemProvider(Context context) {
		super(context);
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		rootView = mLayoutInflater.inflate(R.layout.main_actionbar_message_provider_view, null);
		messageBT = (ImageView) rootView.findViewById(R.id.messageBT);
		message_count_TV = (TextView) rootView.findViewById(R.id.message_count_TV);
	}

	@Override
	public View onCreateActionView() {
		return rootView;
	}

	public ImageView getMessageBT() {
		return messageBT;
	}

	public TextView getMessage_count_TV() {
		return message_count_TV;
	}

	/**
	 * Only replaces the stored reference; the label inside the inflated layout is neither changed
	 * nor removed.
	 */
	public void setMessage_count_TV(TextView message_count_TV) {
		this.message_count_TV = message_count_TV;
	}

}
