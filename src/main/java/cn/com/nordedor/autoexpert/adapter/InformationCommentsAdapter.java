/*
 * Builds the rows of a news comment list, grouped into runs by comment type, and handles liking
 * and deleting comments from each row. getView fills a freshly inflated row from the bean at its
 * position and compares that bean's type with its neighbours to place section headers and
 * dividers. Like taps change the bean and the row at once and then call setCommentLike, whose
 * error path reverts the bean. Delete taps open deleteCommentDialog, whose confirm button calls
 * delComment; a successful reply removes the bean and notifies the hosting activity. Both requests
 * are queued under mVolleyTag.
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
import cn.com.nordedor.autoexpert.beans.InformationCommentsBean;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.news.InformationDetailWebViewActivity;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.AnimationTools;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class InformationCommentsAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    /**
     * Receives deletedCommentFun after a delete succeeds; set from the constructor's context.
     */
    private InformationDetailWebViewActivity activity = null;
    /**
     * Holds the most recently built delete dialog; its buttons dismiss it through this field.
     */
    private AlertDialog mAlertDialog = null;
    /**
     * The caller's list, kept by reference: rows are read from it and delComment removes from it,
     * so the caller sees the removal too.
     */
    private List<InformationCommentsBean.CommentsListBean> mList = null;
    private Intent intent;
    /**
     * Tag given to the request queue with every request this adapter sends.
     */
    private String mVolleyTag = "";
    public InformationCommentsAdapter(Context context, Intent intent,
                                      List<InformationCommentsBean.CommentsListBean> list, String volleyTag) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mList = list;
        this.intent = intent;
        // The cast requires the context to be an InformationDetailWebViewActivity; any other
        // context throws ClassCastException here.
        this.activity = (InformationDetailWebViewActivity) context;
        this.mVolleyTag = volleyTag;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public InformationCommentsBean.CommentsListBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final InformationCommentsBean.CommentsListBean bean = mList.get(position);
        // Compared below with the comment author's id to decide whether the delete link shows.
        String uid = SharedPreferencesManager.getInstance().getUid(mContext);
        final ViewHolder holder = new ViewHolder();
        // A new row is inflated on every call and convertView is ignored, so no text, visibility
        // or listener from an earlier row carries over.
        convertView = View.inflate(mContext, R.layout.information_detail_comment_item, null);
        holder.comment_user_name = (TextView) convertView
                .findViewById(R.id.comment_user_name);
        holder.comment_user_avatar = (ImageView) convertView.findViewById(R.id.comment_user_avatar);
        holder.comment_content = (TextView) convertView
                .findViewById(R.id.comment_content);
        holder.txt_delete_comment = (TextView) convertView.findViewById(R.id.txt_delete_comment);
        holder.comment_prise_cnt = (TextView) convertView.findViewById(R.id.comment_prise_cnt);
        holder.comment_prise_btn = (ImageView) convertView.findViewById(R.id.comment_prise_btn);
        holder.comment_command_ll = convertView.findViewById(R.id.comment_command_ll);
        holder.txtv_reply = (TextView) convertView.findViewById(R.id.txtv_reply);
        holder.rl_comment_info = (RelativeLayout) convertView.findViewById(R.id.rl_comment_info);
        holder.dividerBottom = convertView.findViewById(R.id.btm_divider);
        holder.ll_comment_type = (LinearLayout) convertView.findViewById(R.id.ll_comment_type);
        holder.ll_comment_type_tv = (TextView) convertView.findViewById(R.id.ll_comment_type_tv);
        holder.comment_create_time = (TextView) convertView.findViewById(R.id.comment_create_time);
        holder.bottom_divider = convertView.findViewById(R.id.bottom_divider);
        holder.comment_create_time.setText(bean.getCreatedAt());
        // A header shows on the first row and wherever the type differs from the previous row;
        // type 1 gets the hot-comments label, any other type the latest-comments label. For types
        // [1,1,2], rows 0 and 2 show a header and row 1 does not.
        if (position > 0) {
            if (bean.getType() != mList.get(position - 1).getType()) {
                if (bean.getType() == 1) {
                    holder.ll_comment_type_tv.setText("热门评论");
                } else {
                    holder.ll_comment_type_tv.setText("最新评论");
                }
                holder.ll_comment_type.setVisibility(View.VISIBLE);
            } else {
                holder.ll_comment_type.setVisibility(View.GONE);
            }
        } else {
            if (bean.getType() == 1) {
                holder.ll_comment_type_tv.setText("热门评论");
            } else {
                holder.ll_comment_type_tv.setText("最新评论");
            }
            holder.ll_comment_type.setVisibility(View.VISIBLE);
        }
        // bottom_divider shows only on the last row of a run that a different type follows: for
        // types [1,1,2], row 1 shows it while rows 0 and 2 hide it.
        if (position + 1 < mList.size()) {
            if (bean.getType() != mList.get(position + 1).getType()) {
                holder.bottom_divider.setVisibility(View.VISIBLE);
            } else {
                holder.bottom_divider.setVisibility(View.GONE);

            }

        } else {
            holder.bottom_divider.setVisibility(View.GONE);

        }
        holder.comment_content.setText(bean.getContent());
        // Text over 80 characters is cut to 80 and ends with "··· 全文"; only its last two
        // characters are tinted. A 100-character comment becomes an 86-character string with
        // characters 84 to 86 coloured.
        if (bean.getContent().length() > 80) {
            String str = StringUtils.substring(bean.getContent(), 0, 80) + "··· 全文";
            holder.comment_content.setText(str);
            Util.modifyForeColorBySpannable(holder.comment_content, str.length() - 2, str.length(), mContext.getResources().getColor(R.color.yellow_color_main3));
        } else {
            holder.comment_content.setText(bean.getContent());
        }
        // Only the liked state sets the count colour; an unliked row keeps the layout's default
        // colour.
        if (bean.isLike()) {
            holder.comment_prise_btn.setImageResource(R.drawable.prise_btn_p);
            holder.comment_prise_cnt.setTextColor(mContext.
                    getResources().getColor(R.color.yellow_color_main3));
        } else {
            holder.comment_prise_btn.setImageResource(R.drawable.prise_btn_n);
        }
        // A zero or negative count is stored back as 0 and shown as the "赞" label, so the click
        // handler's arithmetic starts from 0.
        if (bean.getLikeCnt() > 0) {
            holder.comment_prise_cnt.setText(bean.getLikeCnt() + "");
        } else {
            bean.setLikeCnt(0);
            holder.comment_prise_cnt.setText("赞");
        }

        holder.comment_user_name.setText(bean.getUser().getNickname());
        if (StringUtils.isNotBlank(bean.getUser().getAvatar())) {
            Glide.with(mContext).load(bean.getUser().getAvatar()).asBitmap()
                    .placeholder(R.drawable.default_user_logo_s_n).dontAnimate().into(holder.comment_user_avatar);
        }
        // The delete link appears only on comments written by the current user.
        if (uid.equals(bean.getUser().getId())) {
            holder.txt_delete_comment.setVisibility(View.VISIBLE);
        } else {
            holder.txt_delete_comment.setVisibility(View.GONE);
        }
        // Reply text is set only when there is at least one reply.
        if (bean.getReplyCnt() > 0) {
            holder.txtv_reply.setText(bean.getReplyCnt() + "条回复");
        }
        // Likes require Util.checkAnony to pass. The bean and the row are updated before the
        // request is sent, and a failed request reverts the bean. Because the bean is mutated, a
        // later rebind shows the new state.
        holder.comment_command_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.checkAnony(mContext, null)) {
                    return;
                }
                // The old state is read before anything changes, so the branch and the final
                // setLike agree. Example: liked with count 1 shows the label, stores 0 and sends
                // type 2; unliked with count 3 shows 4, stores 4 and sends type 1.
                boolean isLike = bean.isLike();
                if (isLike) {
                    holder.comment_prise_cnt.setTextColor(mContext.
                            getResources().getColor(R.color.black_color_word2));
                    if (bean.getLikeCnt() - 1 < 1) {
                        holder.comment_prise_cnt.setText("赞");
                    } else {
                        holder.comment_prise_cnt.setText(bean.getLikeCnt() - 1 + "");
                    }
                    bean.setLikeCnt(bean.getLikeCnt() - 1);
                    holder.comment_prise_btn.setImageResource(R.drawable.prise_btn_n);
                    // Integer.valueOf needs a numeric id; a non-numeric one throws
                    // NumberFormatException after the bean and row have already changed.
                    setCommentLike(bean, 2, Integer.valueOf(bean.getId()));
                } else {
                    holder.comment_prise_cnt.setText(bean.getLikeCnt() + 1 + "");
                    bean.setLikeCnt(bean.getLikeCnt() + 1);
                    holder.comment_prise_cnt.setTextColor(mContext.
                            getResources().getColor(R.color.yellow_color_main3));
                    holder.comment_prise_btn.setImageResource(R.drawable.prise_btn_p);
                    setCommentLike(bean, 1, Integer.valueOf(bean.getId()));
                }
                bean.setLike(isLike ? false : true);
                AnimationTools.scale(holder.comment_prise_btn);
            }
        });
        holder.txt_delete_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bean is passed along and later used to remove the row once the delete
                // succeeds.
                deleteCommentDialog(bean, position);
            }
        });
        // dividerBottom is the inverse of bottom_divider: visible between two rows of the same
        // type, invisible at a type change and on the last row. For types [1,1,2], only row 0
        // shows it.
        if (position != getCount() - 1) {
            if (bean.getType() == getItem(position + 1).getType()) {
                holder.dividerBottom.setVisibility(View.VISIBLE);
            } else {
                holder.dividerBottom.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.dividerBottom.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * getView and getCount never read this list; these accessors only return or replace it.
     */
    public List<HashMap<String, Object>> getData() {
        return data;
    }

    public void setData(List<HashMap<String, Object>> data) {
        this.data = data;
    }

    /**
     * Holds one row's looked-up views so the click listeners can update them; a new holder is made
     * per getView call and is not stored on the row.
     */
    private static class ViewHolder {
        TextView comment_user_name = null;
        TextView comment_content = null;
        ImageView comment_prise_btn = null;
        TextView comment_prise_cnt = null;
        TextView txt_delete_comment = null;
        TextView txtv_reply = null;
        View dividerBottom = null;
        LinearLayout ll_comment_type = null;
        View bottom_divider;
        RelativeLayout rl_comment_info = null;
        View comment_command_ll;
        ImageView comment_user_avatar;
        TextView ll_comment_type_tv;
        TextView comment_create_time;
    }

    /**
     * 删除评论dialog
     */
    public void deleteCommentDialog(final InformationCommentsBean.CommentsListBean bean, final int position) {
        // Each call builds and shows a new dialog and stores it in mAlertDialog; both buttons
        // dismiss it through that field, and only confirm goes on to delComment.
        View viewDialog = View.inflate(mContext, R.layout.delete_news_comment_layout, null);
        TextView cancelTV = (TextView) viewDialog.findViewById(R.id.cancelTV);
        TextView confirmTV = (TextView) viewDialog.findViewById(R.id.confirmTV);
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
                delComment(bean, position);
            }
        });
        mAlertDialog = new AlertDialog.Builder(mContext)
                .setView(viewDialog).create();
        mAlertDialog.show();
    }

    /**
     * Sends comment_id by POST. On success it removes the bean itself from mList, so changes to
     * mList between bind and reply do not shift the removed row.
     */
    private void delComment(final InformationCommentsBean.CommentsListBean bean, final int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        String url = ApiEndpoints.DELETE_COMMENT_URL;
        params.put("comment_id", bean.getId());
        // method 1 = POST
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
                mContext, Request.Method.POST, url,
                BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
            @Override
            public void onResponse(BaseJsonBean baseBean) {
                // Only a reply whose result is true removes the row; the removal is followed by a
                // redraw and then the activity callback.
                if (baseBean.isResult()) {
                    mList.remove(bean);
                    notifyDataSetChanged();
                    if (null != activity) {
                        activity.deletedCommentFun();
                    }
                }
            }
        }, new GsonErrorListener(mContext) {
            // On a network or parse error nothing is changed, so the row stays in the list.
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(mContext, gsonRequest, mVolleyTag);
    }

    /**
     * 设置评论点赞
     */
    private void setCommentLike(final InformationCommentsBean.CommentsListBean bean, final int type, final int comment_id) {
        // type is 1 to add a like and 2 to remove one, as sent by the click handler; comment_id
        // arrives as an int and goes back out as a string.
        HashMap<String, String> params = new HashMap<String, String>();
        String url = ApiEndpoints.COMMENT_LIKE_URL;
        params.put("comment_id", String.valueOf(comment_id));
        params.put("type", String.valueOf(type));
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
                mContext, Request.Method.POST, url,
                BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
            @Override
            public void onResponse(BaseJsonBean baseBean) {
                // On success the state set by the click is kept as it is.
                if (baseBean.isResult()) {
                }
            }
        }, new GsonErrorListener(mContext) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // Undoes the click: a failed type-1 like leaves the bean unliked with one fewer
                // like, a failed type-2 unlike leaves it liked with one more. notifyDataSetChanged
                // then rebinds the rows, so the reverted values show.
                bean.setLike(type != 1);
                bean.setLikeCnt(bean.getLikeCnt() + (type == 1 ? -1 : 1));
                notifyDataSetChanged();
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(mContext, gsonRequest, mVolleyTag);
    }
}
