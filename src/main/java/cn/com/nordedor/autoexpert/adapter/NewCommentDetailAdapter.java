/*
 * Shows the replies to one news comment, one newly inflated row per reply, with avatar, time,
 * text, like count, and optional delete and reply controls. Likes are applied at once: the row
 * click changes the bean and the views, then setCommentLike posts to the server, and
 * revertCommentLike undoes the bean change if the request fails or returns no result. Deleting
 * runs through deleteCommentDialog, whose confirm button calls delComment, and the reply leaves
 * the shared list only after the server confirms. The context must be a NewCommentDetailActivity,
 * because the constructor and the reply handler both cast it.
 */
package cn.com.nordedor.autoexpert.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.NewsCommentDetailBean;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.news.NewCommentDetailActivity;
import cn.com.nordedor.autoexpert.news.NewCommentSendComment;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.AnimationTools;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.MoreSpannableTextView;
import cn.com.nordedor.autoexpert.widget.RoundImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewCommentDetailAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Holds the caller's list object itself, so removals in delComment and count changes in the
	 * click and revert paths act on the host's data; the list must not be null, since getCount
	 * calls size on it.
	 */
	private List<NewsCommentDetailBean.DataBean.RepliesBean> mList = null;
	private LayoutInflater mInflater = null;
	/**
	 * Passed to Util.checkAnony before a like or a reply; when that check returns false the click
	 * does nothing.
	 */
	private Intent intent = null;
	private Intent cmtIntent = null;
	private NewCommentDetailActivity activity = null;
	/**
	 * Read and replaced only through getData and setData; rows are built from mList.
	 */
	private List<HashMap<String, Object>> data = new ArrayList<>();

	/**
	 * Holds the most recently created delete dialog, and the dialog's buttons read this field when
	 * clicked, so they act on whichever dialog was made last.
	 */
	private AlertDialog mAlertDialog = null;

	/**
	 * Every request this adapter queues in delComment and setCommentLike carries this tag.
	 */
	private String mVolleyTag = "";

	public NewCommentDetailAdapter(Context context,
			Intent intent,
								   List<NewsCommentDetailBean.DataBean.RepliesBean> list, String volleyTag) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mList = list;
		this.intent = intent;
		this.cmtIntent = cmtIntent;
		// Throws ClassCastException at construction if the context is not a
		// NewCommentDetailActivity.
		activity = (NewCommentDetailActivity) context;

		mVolleyTag = volleyTag;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final NewsCommentDetailBean.DataBean.RepliesBean repliesBean = mList.get(position);

		// Compared with each reply author's id to decide whether the delete control shows, so it
		// must not be null.
		String uid = SharedPreferencesManager.getInstance().getUid(mContext);

		final ViewHolder holder = new ViewHolder();

		// convertView is ignored and a new row is inflated on every call, so each row's listeners
		// capture their own holder and bean and no recycled row can carry stale state.
		convertView = View.inflate(mContext, R.layout.news_comment_detail_item, null);

		holder.comment_user_name = (TextView) convertView.findViewById(R.id.comment_user_name);
		holder.comment_content = (MoreSpannableTextView) convertView
				.findViewById(R.id.comment_content);
		holder.txt_delete_comment = (TextView) convertView.findViewById(R.id.txt_delete_comment);
		holder.comment_prise_cnt = (TextView) convertView.findViewById(R.id.comment_prise_cnt);
		holder.comment_prise_btn = (ImageView) convertView.findViewById(R.id.comment_prise_btn);
		holder.txtv_reply = (TextView) convertView.findViewById(R.id.txtv_reply);
		holder.rl_comment_info = (RelativeLayout) convertView.findViewById(R.id.rl_comment_info);
		holder.dividerBottom = convertView.findViewById(R.id.btm_divider);
		holder.ll_comment_type = (LinearLayout) convertView.findViewById(R.id.ll_comment_type);
		holder.comment_create_time= (TextView) convertView.findViewById(R.id.comment_create_time);
		holder.comment_create_time.setText(repliesBean.getCreated_at());
		holder.btm_divider = convertView.findViewById(R.id.btm_divider);
		holder.comment_command_ll = (LinearLayout) convertView.findViewById(R.id.comment_command_ll);
		holder.comment_user_avatar = (RoundImageView) convertView.findViewById(R.id.comment_user_avatar);

		Glide.with(mContext).load(repliesBean.getUser().getAvatar()).asBitmap()
				.placeholder(R.drawable.default_user_logo_s_n)
				.dontAnimate()
				.into(holder.comment_user_avatar);


		// The section header appears only above the first reply.
		if(mList.size()>=1&&position==0){
			holder.ll_comment_type.setVisibility(View.VISIBLE);
		}else {
			holder.ll_comment_type.setVisibility(View.GONE);
		}

		// The last row uses INVISIBLE rather than GONE, so its divider still takes up space.
		if(mList.size()>=1){
			if(position==mList.size()-1){
				holder.btm_divider.setVisibility(View.INVISIBLE);
			}else {
				holder.btm_divider.setVisibility(View.VISIBLE);
			}
		}

		holder.comment_content.setText(repliesBean.getContent());
		holder.comment_content.setLimit(92);
		// like_cnt is a numeric string, and Integer.valueOf throws on null or non-digits; a count
		// of zero shows the text label instead of "0".
		if(Integer.valueOf(repliesBean.getLike_cnt())==0){
			holder.comment_prise_cnt.setText("赞");
		}else {
			holder.comment_prise_cnt.setText(repliesBean.getLike_cnt());
		}

		// ownerID and isThird are static fields of the activity; the owner's name gets a suffix
		// unless isThird is set.
		if (NewCommentDetailActivity.ownerID.equals(repliesBean.getUser().getId())) {

			if (!NewCommentDetailActivity.isThird) {
				holder.comment_user_name.setText(repliesBean.getUser().getNickname() + " 楼主");
			} else {
				holder.comment_user_name.setText(repliesBean.getUser().getNickname());
			}

			holder.txt_delete_comment.setVisibility(View.VISIBLE);
		} else {
			holder.comment_user_name.setText(repliesBean.getUser().getNickname());
			holder.txt_delete_comment.setVisibility(View.GONE);
		}

		// This result overrides the delete visibility set in the owner branch above, so only the
		// current user's own replies show the delete control.
		if(uid.equals(repliesBean.getUser().getId())){
			holder.txt_delete_comment.setVisibility(View.VISIBLE);
		}else {
			holder.txt_delete_comment.setVisibility(View.GONE);
		}


		if (repliesBean.is_like()) {
			holder.comment_prise_btn.setImageResource(R.drawable.prise_btn_p);
		} else {
			holder.comment_prise_btn.setImageResource(R.drawable.prise_btn_n);
		}


		// The toggle changes the count, icon and bean at once, before the server answers. A failed
		// response changes them back.
		holder.comment_command_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Util.checkAnony(mContext, intent)) {
					boolean flag = repliesBean.is_like();
						if (flag) {
							holder.comment_prise_cnt.setTextColor(mContext.getResources().getColor(R.color.black_color_word2));
							// When unliking, a count that would fall below 1 shows the label: from
							// "1" the view shows the label and the bean stores "0"; from "6" both
							// become "5".
							if( ((Integer.valueOf(repliesBean.getLike_cnt()) - 1) < 1)){
								holder.comment_prise_cnt.setText("赞");
							}else {
								holder.comment_prise_cnt.setText("" + (Integer.valueOf(repliesBean.getLike_cnt()) - 1));
							}
							repliesBean.setLike_cnt("" + (Integer.valueOf(repliesBean.getLike_cnt()) - 1));
							holder.comment_prise_btn.setImageResource(R.drawable.prise_btn_n);
							// Type 2 requests an unlike; the reply id string must parse as an int.
							setCommentLike(2, Integer.valueOf(repliesBean.getId()));
						} else {


							// When liking, "4" becomes "5" in both the view and the bean before
							// the type 1 request is queued.
							holder.comment_prise_cnt.setText("" + (Integer.valueOf(repliesBean.getLike_cnt()) + 1));
							repliesBean.setLike_cnt("" + (Integer.valueOf(repliesBean.getLike_cnt()) + 1));
							holder.comment_prise_btn.setImageResource(R.drawable.prise_btn_p);
							setCommentLike(1, Integer.valueOf(repliesBean.getId()));
						}
						// The flag flips only after the request is queued, but Volley delivers the
						// response later on the main thread, so revertCommentLike always sees the
						// flipped state.
						repliesBean.setIs_like(flag ? false : true);
						AnimationTools.scale(holder.comment_prise_btn);
				}

			}
		});

		holder.txt_delete_comment.setOnClickListener(new View.OnClickListener()

		{

			@Override
			public void onClick(View v) {
				// The position is passed on, but delComment removes the reply by object.
				deleteCommentDialog(repliesBean, position);
			}
		});

		holder.txtv_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Util.checkAnony(mContext, intent)) {
					// The reply screen gets is_from 1 and the reply's nickname and id, and it is
					// started through the activity, so its result returns there with request code
					// 102.
					Intent it = new Intent(mContext, NewCommentSendComment.class);
					it.putExtra("is_from", 1);
					it.putExtra("comment_name", repliesBean.getUser().getNickname());
					it.putExtra("comment_id", repliesBean.getId());
					if (cmtIntent != null) {
						it.putExtras(cmtIntent);
					}
					((NewCommentDetailActivity) mContext).startActivityForResult(it, 102);
				}
			}
		});

		return convertView;
	}

	public List<HashMap<String, Object>> getData() {
		return data;
	}

	public void setData(List<HashMap<String, Object>> data) {
		this.data = data;
	}

	/**
	 * Builds a dialog with a custom view: cancel only closes it, and confirm closes it and then
	 * sends the delete request, so a failed delete leaves the reply in place with no message from
	 * here.
	 */
	public void deleteCommentDialog(final NewsCommentDetailBean.DataBean.RepliesBean repliesBean, final int position) {
		View viewDialog = View.inflate(mContext,
				R.layout.delete_news_comment_layout, null);
		TextView cancelTV = (TextView) viewDialog
				.findViewById(R.id.cancelTV);
		TextView confirmTV = (TextView) viewDialog
				.findViewById(R.id.confirmTV);

		cancelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAlertDialog.isShowing()) {
					mAlertDialog.dismiss();
				}
			}
		});
		confirmTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAlertDialog.isShowing()) {
					mAlertDialog.dismiss();
				}
				delComment(repliesBean, position);
			}
		});
		// The field is assigned before show, and the listeners read it only on a click, so it is
		// always set by the time they run.
		mAlertDialog = new AlertDialog.Builder(
				mContext).setView(viewDialog).create();
		mAlertDialog.show();
	}
	/**
	 * References to one row's views, created afresh in every getView call; dividerBottom and
	 * btm_divider both look up the same btm_divider view.
	 */
	private static class ViewHolder {
		TextView comment_user_name = null;
		MoreSpannableTextView comment_content = null;
		ImageView comment_prise_btn = null;
		TextView comment_prise_cnt = null;
		TextView txt_delete_comment = null;
		TextView txtv_reply = null;
		View dividerBottom = null;
		LinearLayout ll_comment_type = null;
		RelativeLayout rl_comment_info = null;
		RoundImageView comment_user_avatar = null;
		View btm_divider = null;
        LinearLayout comment_command_ll = null;
        TextView comment_create_time = null;
	}

	/**
	 * Posts the reply id; only a response whose result is true removes the bean and redraws. A
	 * false result or a network error changes nothing.
	 */
	private void delComment(final NewsCommentDetailBean.DataBean.RepliesBean repliesBean, final int position) {
		HashMap<String, String> params = new HashMap<>();
		String url = ApiEndpoints.DELETE_COMMENT_URL;
		params.put("comment_id", repliesBean.getId());
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<>(mContext, Request.Method.POST, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {

					@Override
					public void onResponse(BaseJsonBean baseBean) {
						if (baseBean.isResult()) {
							// Removes the reply object itself, so later changes to the list do not matter.
							mList.remove(repliesBean);
							if (mList.size() == 0) {

							}
							// Redrawing moves later replies up by one position.
							notifyDataSetChanged();
						}
					}
				}, new GsonErrorListener(mContext) {

			@Override
			public void onGsonErrorRespinse(VolleyError error) {
			}
		}, params);
		VolleyRequestQueueManager.getInstance().addRequest(mContext, gsonRequest, mVolleyTag);
	}

	/**
	 * The click handler has already updated the UI. If the request fails or the server reports
	 * no result, the reply's like state is restored and the list redrawn.
	 */
	private void setCommentLike(final int type, final int comment_id) {
		HashMap<String, String> params = new HashMap<>();
		String url = ApiEndpoints.COMMENT_LIKE_URL;
		params.put("comment_id", String.valueOf(comment_id));
		params.put("type", String.valueOf(type));// 赞1 取消赞2
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<>(mContext, Request.Method.POST, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {

					@Override
					public void onResponse(BaseJsonBean baseBean) {
						// A false result is handled like a network error: both roll back the state
						// set by the click.
						if (!baseBean.isResult()) {
							revertCommentLike(type, comment_id);
						}
					}
				}, new GsonErrorListener(mContext) {

			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				revertCommentLike(type, comment_id);
			}
		}, params);
		VolleyRequestQueueManager.getInstance().addRequest(mContext, gsonRequest, mVolleyTag);
	}

	/**
	 * Finds the reply by id, and rolls back only if its like state still matches what the request
	 * set, so a reply the user has already toggled back is not reverted twice. For example, a
	 * failed like on a reply showing 5 liked becomes 4 not liked. Only the first matching bean
	 * changes, and the redraw rebuilds rows from the beans.
	 */
	private void revertCommentLike(int type, int comment_id) {
		for (NewsCommentDetailBean.DataBean.RepliesBean bean : mList) {
			if (Integer.valueOf(bean.getId()) == comment_id && bean.is_like() == (type == 1)) {
				int delta = type == 1 ? -1 : 1;
				bean.setLike_cnt("" + (Integer.valueOf(bean.getLike_cnt()) + delta));
				// A failed like (type 1) leaves it not liked, and a failed unlike (type 2) leaves
				// it liked.
				bean.setIs_like(type != 1);
				notifyDataSetChanged();
				break;
			}
		}
	}
}
