/*
 * Lets the user write a comment on a news item, or a reply to an existing comment, in a window
 * pinned to the bottom of the screen, and posts it to the server. onCreate reads the mode, the
 * target ids and any unsent draft from the launching intent, and restores the draft only when it
 * belongs to the same target. Send builds mode-specific form parameters, and submit queues a
 * Volley POST under a per-instance tag. Success returns the response data with RESULT_OK and
 * finishes. Cancel, back and outside touches hand the trimmed text back as a RESULT_CANCELED
 * result, so the caller can pass it in again on the next launch.
 */
package cn.com.nordedor.autoexpert.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarModelsIntentBean;
import cn.com.nordedor.autoexpert.beans.CommentReplyResultBean;
import cn.com.nordedor.autoexpert.beans.NewsSendCommentResultBean;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NewCommentSendComment extends Activity implements View.OnClickListener {

	/**
	 * intent key from ，作用是否是从新闻或者评论中回复评论
	 */
	public static final String INTENT_KEY_FROM = "is_from";

	/**
	 * onCreate, onClick and submit test only against INTENT_FROM_NEWS, so any other value follows
	 * the reply path there.
	 */
	public static final int INTENT_FROM_NEWS = 0;
	public static final int INTENT_FROM_COMMENT = 1;
	/**
	 * 如果是从新闻跳转进去需要传递该值
	 */
	public static final String INTENT_KEY_NEWS_ID = "news_id";
	/**
	 * 如果是从评论跳转进来则则需要传递该值，防止多次点击进入的时候，用户编辑但未确认发送的数据显示到新页面上
	 */
	public static final String INTENT_KEY_COMMENT_ID = "comment_id";

	/**
	 * 如果是从评论跳转回复内容，则需要添加comment name
	 */
	public static final String INTENT_KEY_COMMENT_NAME = "comment_name";

	/**
	 * 关闭发送评论页面时，需要传递给前面介面的值，表明之前发表的评论/回复的id
	 */
	public static final String INTENT_KEY_COMMENT_LAST_ID = "last_comment_id";
	/**
	 * Key for the unsent draft text, read on launch and written back by cancelResult together with
	 * INTENT_KEY_COMMENT_LAST_ID.
	 */
	public static final String INTENT_KEY_COMMENT_LAST_CONTENT = "last_content";

	/**
	 * 发表评论/回复成功后，需要传回给新闻/评论页面的数据
	 */
	public static final String INTENT_KEY_RESULT_BEAN = "ResultBean";

	/**
	 * Tag attached to every request this instance queues so that onDestroy can cancel them; class
	 * name plus current time keeps separate instances apart.
	 */
	private String sVolleyTag = "";

	private String newsId = null;
	private String commentId = null;
	private CarModelsIntentBean model = null;

	private TextView cancelView = null;
	private TextView titleView = null;
	private TextView sendView = null;
	private EditText contentEditText = null;

	private CustomProgressDialog progressDialog = null;

	/**
	 * 该页面作用，是否是从评论中回复评论
	 */
	private int isFrom = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tag must exist before any request is queued in submit.
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.new_comment_send_comment_layout);
		// Full width, content height and bottom gravity make the window sit as a sheet along the
		// bottom edge.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);

		progressDialog = new CustomProgressDialog(this);

		initView();

		// A missing extra defaults to news mode.
		isFrom = getIntent().getIntExtra(INTENT_KEY_FROM, INTENT_FROM_NEWS);
		newsId = getIntent().getStringExtra(INTENT_KEY_NEWS_ID);
		commentId = getIntent().getStringExtra(INTENT_KEY_COMMENT_ID);
		if (isFrom == INTENT_FROM_NEWS) {
			// 评论
			titleView.setText("评论");
			contentEditText.setHint("精彩的评论会被更多人看到");
		} else {
			// 回复评论
			titleView.setText("回复评论");
			// If no name extra was passed, string concatenation shows the literal text null after
			// the prefix.
			contentEditText.setHint("回复 "
					+ getIntent().getStringExtra(INTENT_KEY_COMMENT_NAME));
		}

		String lastCommentId = getIntent().getStringExtra(
				INTENT_KEY_COMMENT_LAST_ID);
		String lastContent = getIntent().getStringExtra(
				INTENT_KEY_COMMENT_LAST_CONTENT);
		// In news mode a draft is restored only when no comment id came back, which holds because
		// cancelResult stores none in news mode. In reply mode the stored id must equal commentId,
		// ignoring case, so text typed for one comment does not appear when replying to another.
		if (isFrom == INTENT_FROM_NEWS) {
			if (StringUtils.isBlank(lastCommentId)
					&& StringUtils.isNotBlank(lastContent)) {
				contentEditText.setText(lastContent);
				// Places the cursor after the restored text; setText has already fired the
				// watcher, so Send is enabled for a valid draft.
				contentEditText.setSelection(contentEditText.getText().length());
			}
		} else {
			if (StringUtils.equalsIgnoreCase(commentId, lastCommentId)
					&& StringUtils.isNotBlank(lastContent)) {
				contentEditText.setText(lastContent);
				contentEditText.setSelection(contentEditText.getText().length());
			}
		}
	}

	private void initView() {
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		sendView = (TextView) findViewById(R.id.tv_send);
		sendView.setOnClickListener(this);
		contentEditText = (EditText) findViewById(R.id.et_content);
		contentEditText
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {

						// Send is enabled only for 1 to 140 characters after trimming; for example
						// "   " trims to 0 and a 141-character text both disable it.
						if (contentEditText.getText().toString().trim()
								.length() >= 1
								&& contentEditText.getText().toString().trim()
										.length() <= 140) {
							sendView.setEnabled(true);
						} else {
							sendView.setEnabled(false);
						}

					}
				});
	}

	/**
	 * 点击返回按钮，页面信息保留，可用于评论以及回复评论
	 */
	@Override
	public void onBackPressed() {
		// The result must be set before super finishes the activity, or the caller would not
		// receive the draft.
		cancelResult();
		super.onBackPressed();
	}

	/**
	 * 将需要传回给上一页面的信息填入intent中，传回给上一页面
	 */
	private void cancelResult() {
		Intent intent = new Intent();
		// Only reply mode records the comment id, which lets onCreate match the draft to the same
		// comment later.
		if (isFrom == INTENT_FROM_COMMENT) {
			// 对于回复评论，需要保存前面页面所对应的评论的id，以便识别对应
			intent.putExtra(INTENT_KEY_COMMENT_LAST_ID, commentId);
		}
		intent.putExtra(INTENT_KEY_COMMENT_LAST_CONTENT, contentEditText
				.getText().toString().trim());
		// Cancelling still carries data: the caller reads the draft from this intent.
		setResult(RESULT_CANCELED, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			// Parameters are built and sent only when Util.checkAnony returns true.
			if (Util.checkAnony(this, getIntent())) {
				Map<String, String> params = new HashMap<String, String>();
				// Sends the same trimmed text whose length the watcher checked.
				params.put("content", contentEditText.getText().toString()
						.trim());
				String url = null;
				if (isFrom == INTENT_FROM_NEWS) {
					// 评论
					params.put("news_id", newsId);
					url = ApiEndpoints.NEWS_COMMENT_URL;
				} else {
					// 回复评论
					params.put("comment_id", commentId);
					url = ApiEndpoints.NEWS_COMMENT_REPLY_URL;
				}
				submit(params, url);
			}
			break;
		case R.id.tv_cancel:
			cancelResult();
			// The draft result is set before finishing so the caller sees it.
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the window; the null assignment makes
		// the listeners' null checks skip it afterwards.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		// Cancels requests still pending under this instance's tag, so their listeners do not run
		// after the activity is gone.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}

	private void submit(Map<String, String> params, String url) {
		// The dialog is shown before queuing, and both listeners of each branch dismiss it.
		progressDialog.setTouchAble(false);
		progressDialog.show();
		// The two branches differ only in the response bean class; both return response.getData()
		// under INTENT_KEY_RESULT_BEAN.
		if (isFrom == INTENT_FROM_NEWS) {
			// 评论
			GsonRequest<NewsSendCommentResultBean> request = new GsonRequest<NewsSendCommentResultBean>(
					this, Request.Method.POST, url, NewsSendCommentResultBean.class,
					new Response.Listener<NewsSendCommentResultBean>() {
						@Override
						public void onResponse(NewsSendCommentResultBean response) {
							Intent intent = new Intent();
							intent.putExtra(INTENT_KEY_RESULT_BEAN,
									response.getData());
							// Sets RESULT_OK before finish, replacing any cancel result set
							// earlier.
							setResult(RESULT_OK, intent);

							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							finish();
						}
					}, new GsonErrorListener(this) {
						@Override
						public void onGsonErrorRespinse(VolleyError error) {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}, params);
			VolleyRequestQueueManager.getInstance().addRequest(this, request,
					sVolleyTag);
		} else {
			// 回复评论
			GsonRequest<CommentReplyResultBean> request = new GsonRequest<CommentReplyResultBean>(
					this,
					Request.Method.POST,
					url,
					CommentReplyResultBean.class,
					new Response.Listener<CommentReplyResultBean>() {
						@Override
						public void onResponse(CommentReplyResultBean response) {
							Intent intent = new Intent();
							intent.putExtra(INTENT_KEY_RESULT_BEAN,
									response.getData());
							setResult(RESULT_OK, intent);

							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							finish();
						}
					}, new GsonErrorListener(this) {
						@Override
						public void onGsonErrorRespinse(VolleyError error) {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}, params);
			VolleyRequestQueueManager.getInstance().addRequest(this, request,
					sVolleyTag);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reacts only to a press that starts outside the window; it records the draft result but
		// leaves closing to the superclass.
		if (MotionEvent.ACTION_DOWN == event.getAction()
				&& isOutOfBounds(this, event)) {
			if (getWindow().peekDecorView() != null) {
				cancelResult();
			}
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Context context, MotionEvent event) {
		// Event coordinates are relative to the window; with a slop of 16 and a width of 1080, x =
		// 1100 counts as outside and x = 1090 does not.
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
}
