/*
 * Lists the replies under one comment, drawing each reply's avatar, name, text and like count. The
 * user can like or unlike a reply, delete their own reply after confirming, or open a screen to
 * answer it. Every row is inflated anew, and its click handlers close over that row's bean and
 * views. Likes update the bean and the row at once and then post to the server, with the error
 * path putting the bean back; deletes post first and change the list only on success. Both kinds
 * of request go through VolleyRequestQueueManager under the tag given at construction, and the
 * context must be a CommentNoticeDetailActivity.
 */
package cn.com.nordedor.autoexpert.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import cn.com.nordedor.autoexpert.news.CommentNoticeDetailActivity;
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

public class CommentNoticeDetailAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private List<NewsCommentDetailBean.DataBean.RepliesBean> mList;
	private Intent intent, cmtIntent;
	private Context mContext;
	/**
	 * Holds the latest delete-confirmation dialog. The cancel and confirm handlers read this field
	 * when clicked, so they dismiss whichever dialog was built last.
	 */
	private AlertDialog mAlertDialog = null;
	private String mVolleyTag = "";

	private LayoutInflater mInflater;
	private CommentNoticeDetailActivity activity = null;

	public CommentNoticeDetailAdapter(Context context, Intent mIntent,
			List<NewsCommentDetailBean.DataBean.RepliesBean> list,
			String mVolleyTag1) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mList = list;
		intent = mIntent;
		cmtIntent = cmtIntent;
		this.mVolleyTag = mVolleyTag1;
		// Throws ClassCastException unless the context is a CommentNoticeDetailActivity.
		activity = ((CommentNoticeDetailActivity) context);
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
		final NewsCommentDetailBean.DataBean.RepliesBean replyCommentBean = mList
				.get(position);
		// The current user's id is compared below with the reply author's id to decide whether the
		// delete link and the owner suffix appear.
		final String uid = SharedPreferencesManager.getInstance().getUid(
				mContext);

		final ViewHolder holder = new ViewHolder();
		// convertview is ignored: each call inflates a fresh row and holder. No state set for one
		// reply can carry into another row, at the cost of one inflation per bind.
		View v = View.inflate(mContext, R.layout.news_comment_detail_item, null);
		holder.comment_user_name = (TextView) v
				.findViewById(R.id.comment_user_name);
		holder.comment_content = (MoreSpannableTextView) v
				.findViewById(R.id.comment_content);
		holder.txt_delete_comment = (TextView) v
				.findViewById(R.id.txt_delete_comment);

		holder.comment_prise_cnt = (TextView) v
				.findViewById(R.id.comment_prise_cnt);
		holder.comment_prise_btn = (ImageView) v
				.findViewById(R.id.comment_prise_btn);
		holder.txtv_reply = (TextView) v.findViewById(R.id.txtv_reply);
		holder.rl_comment_info = (RelativeLayout) v
				.findViewById(R.id.rl_comment_info);
		// dividerBottom and btm_divider both point at the same view, btm_divider.
		holder.dividerBottom = v.findViewById(R.id.btm_divider);
		holder.ll_comment_type = (LinearLayout) v
				.findViewById(R.id.ll_comment_type);
		holder.btm_divider = v.findViewById(R.id.btm_divider);
		holder.comment_command_ll = (LinearLayout) v
				.findViewById(R.id.comment_command_ll);
		holder.comment_user_avatar = (RoundImageView) v
				.findViewById(R.id.comment_user_avatar);

		Glide.with(mContext).load(replyCommentBean.getUser().getAvatar())
				.asBitmap().placeholder(R.drawable.default_user_logo_s_n)
				.dontAnimate().into(holder.comment_user_avatar);

		if (mList.size() >= 1) {
			// Only the first row shows the section header ll_comment_type.
			if (position == 0) {
				holder.ll_comment_type.setVisibility(View.VISIBLE);
			} else {
				holder.ll_comment_type.setVisibility(View.GONE);
			}
		} else {
			holder.ll_comment_type.setVisibility(View.GONE);
		}

		if (mList.size() >= 1) {
			// The last row hides its bottom divider but keeps its space. With three replies, rows
			// 0 and 1 show the divider and row 2 does not.
			if (position == mList.size() - 1) {
				holder.btm_divider.setVisibility(View.INVISIBLE);
			} else {
				holder.btm_divider.setVisibility(View.VISIBLE);
			}
		}

		// For the user's own reply, the delete link shows. The name also gets the owner suffix
		// unless the static CommentNoticeDetailActivity.is_third flag is set.
		if (uid.equals(replyCommentBean.getUser().getId())) {
			if (!CommentNoticeDetailActivity.is_third) {
				holder.comment_user_name.setText(replyCommentBean.getUser()
						.getNickname() + " 楼主");
			} else {
				holder.comment_user_name.setText(replyCommentBean.getUser()
						.getNickname());
			}

			holder.txt_delete_comment.setVisibility(View.VISIBLE);
		} else {
			holder.comment_user_name.setText(replyCommentBean.getUser()
					.getNickname());
			holder.txt_delete_comment.setVisibility(View.GONE);

		}

		holder.comment_content.setText(replyCommentBean.getContent());
		holder.comment_content.setLimit(92);

		// like_cnt is a decimal string, parsed again on each use. A count of 0 shows the word 赞
		// instead of a number.
		if (Integer.valueOf(replyCommentBean.getLike_cnt()) == 0) {
			holder.comment_prise_cnt.setText("赞");
		} else {
			holder.comment_prise_cnt.setText(replyCommentBean.getLike_cnt());
		}

		// Only the liked branch sets a text color. An unliked row keeps the layout's default
		// color, and because rows are never reused no highlight carries over.
		if (replyCommentBean.is_like()) {
			holder.comment_prise_btn.setImageResource(R.drawable.prise_btn_p);
			holder.comment_prise_cnt.setTextColor(mContext.getResources()
					.getColor(R.color.yellow_color_main3));
		} else {
			holder.comment_prise_btn.setImageResource(R.drawable.prise_btn_n);
		}

		holder.comment_command_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The count, the icon and the bean all change before the request is sent.
				// setCommentLike reverts the bean if the request fails.
				if (Util.checkAnony(mContext, intent)) {
					// flag keeps the state from before the click, so both the branch below and the
					// inversion at the end work from the old value.
					boolean flag = replyCommentBean.is_like();
					if (flag) {
						holder.comment_prise_cnt.setTextColor(mContext
								.getResources().getColor(
										R.color.black_color_word2));

						// Unliking lowers the count by one and shows the word 赞 when the new count
						// is below 1. For example, 1 becomes the word and 5 becomes 4.
						if ((Integer.valueOf(replyCommentBean.getLike_cnt()) - 1) < 1) {
							holder.comment_prise_cnt.setText("赞");
						} else {
							holder.comment_prise_cnt
									.setText((Integer
											.valueOf(replyCommentBean
													.getLike_cnt()) - 1) + "");
						}
						replyCommentBean.setLike_cnt((Integer
								.valueOf(replyCommentBean.getLike_cnt()) - 1)
								+ "");

						holder.comment_prise_btn
								.setImageResource(R.drawable.prise_btn_n);
						// This is sent only after the bean's count has been lowered, so on failure
						// setCommentLike adds the one back.
						setCommentLike(replyCommentBean, 2,
								Integer.valueOf(replyCommentBean.getId()));
					} else {
						holder.comment_prise_cnt
								.setText((Integer.valueOf(replyCommentBean
										.getLike_cnt()) + 1) + "");
						replyCommentBean.setLike_cnt((Integer
								.valueOf(replyCommentBean.getLike_cnt()) + 1)
								+ "");

						holder.comment_prise_cnt.setTextColor(mContext
								.getResources().getColor(
										R.color.yellow_color_main3));

						holder.comment_prise_btn
								.setImageResource(R.drawable.prise_btn_p);
						// Type 1 asks the server to record a like for this reply's id.
						setCommentLike(replyCommentBean, 1,
								Integer.valueOf(replyCommentBean.getId()));
					}
					replyCommentBean.setIs_like((flag == true ? false : true));

					// Scales the icon as click feedback.
					AnimationTools.scale(holder.comment_prise_btn);
				}

			}
		});
		holder.txt_delete_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting goes through a confirmation dialog before any request is sent.
				deleteCommentDialog(replyCommentBean, position);
			}
		});

		holder.txtv_reply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Util.checkAnony(mContext, intent)) {
					Intent it = new Intent(mContext,
							NewCommentSendComment.class);
					// is_from 1 and the reply's author name and id go to the compose screen. That
					// screen is started for result with request code 102, so
					// CommentNoticeDetailActivity receives its outcome.
					it.putExtra("is_from", 1);
					it.putExtra("comment_name", replyCommentBean.getUser()
							.getNickname());
					it.putExtra("comment_id", replyCommentBean.getId());
					if (cmtIntent != null) {
						it.putExtras(cmtIntent);
					}
					((CommentNoticeDetailActivity) mContext).startActivityForResult(it, 102);
				}
			}
		});

		return v;
	}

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
		View btm_divider = null;

		LinearLayout comment_command_ll = null;
		RoundImageView comment_user_avatar = null;

	}

	public List<HashMap<String, Object>> getData() {
		return data;
	}

	public void setData(List<HashMap<String, Object>> data) {
		this.data = data;
	}

	public void deleteCommentDialog(
			final NewsCommentDetailBean.DataBean.RepliesBean listBean,
			final int position) {
		// A new dialog view and AlertDialog are built on each call, replacing mAlertDialog.
		View viewDialog = View.inflate(mContext,
				R.layout.delete_news_comment_layout, null);
		TextView cancelTV = (TextView) viewDialog.findViewById(R.id.cancelTV);
		TextView confirmTV = (TextView) viewDialog
				.findViewById(R.id.confirmTV);
		cancelTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mAlertDialog.isShowing()) {
					mAlertDialog.dismiss();
				}
			}
		});

		confirmTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog closes before the request is sent, whatever the server later answers.
				if (mAlertDialog.isShowing()) {
					mAlertDialog.dismiss();
				}
				delComment(listBean, position);
			}
		});

		mAlertDialog = new AlertDialog.Builder(mContext).setView(viewDialog)
				.create();
		mAlertDialog.show();
	}

	/**
	 * The row is removed only when the server reports success. The reply is removed from mList by
	 * object, so later changes to the list do not shift which reply goes.
	 */
	private void delComment(
			final NewsCommentDetailBean.DataBean.RepliesBean listBean,
			final int position) {

		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiEndpoints.DELETE_COMMENT_URL;
		// The reply id is sent as text under comment_id in a POST form.
		params.put("comment_id", listBean.getId() + "");
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				mContext, Request.Method.POST, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {

					@Override
					public void onResponse(BaseJsonBean baseBean) {
						if (baseBean.isResult()) {
							mList.remove(listBean);
							if (mList.size() == 0) {

							}
							// Rebuilding every row moves the header to the new first row and hides
							// the divider on the new last row.
							notifyDataSetChanged();
						}
					}
				}, new GsonErrorListener(mContext) {
					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {

					}
				}, params);
		VolleyRequestQueueManager.getInstance().addRequest(mContext,
				gsonRequest, mVolleyTag);

	}

	/**
	 * type 1 likes and type 2 unlikes. A failed request puts the bean's like state and count back.
	 */
	private void setCommentLike(
			final NewsCommentDetailBean.DataBean.RepliesBean listBean,
			final int type, final int comment_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiEndpoints.COMMENT_LIKE_URL;
		// Both values go as strings in the POST form; type is 1 or 2, as set by the click handler.
		params.put("comment_id", String.valueOf(comment_id));
		params.put("type", String.valueOf(type));
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				mContext, Request.Method.POST, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean baseBean) {
						// Nothing changes on success, because the bean and the row were already
						// updated before sending.
						if (baseBean.isResult()) {

						}
					}
				}, new GsonErrorListener(mContext) {
					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {
						// Undoes the optimistic step. A failed like (type 1) sets is_like false
						// and subtracts one, for example 6 back to 5; a failed unlike sets it true
						// and adds one. Redrawing rebuilds every row from the beans, so the icon
						// and count match.
						listBean.setIs_like(type != 1);
						listBean.setLike_cnt((Integer.valueOf(listBean.getLike_cnt())
								+ (type == 1 ? -1 : 1)) + "");
						notifyDataSetChanged();
					}
				}, params);
		// Queued under mVolleyTag, the same tag used for delete requests.
		VolleyRequestQueueManager.getInstance().addRequest(mContext,
				gsonRequest, mVolleyTag);
	}
}
