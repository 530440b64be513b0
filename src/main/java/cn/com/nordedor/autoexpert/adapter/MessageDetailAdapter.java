/*
 * Shows one row per comment in a list that the activity groups into hot and latest runs, and lets
 * the reader like, unlike or delete a comment from that row. getView builds each row from the
 * shared comment list and reads the signed-in user's id to decide whether to offer deletion. Like
 * taps update the row and the bean at once, then post to the server through setCommentLike, whose
 * error listener reverts the bean and redraws the list. Delete taps open a confirm dialog whose
 * confirm button calls delComment, which removes the bean only after the server reports success.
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
import cn.com.nordedor.autoexpert.news.MessageDetailActivity;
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

public class MessageDetailAdapter extends BaseAdapter {
    /**
     * The caller's list itself, not a copy, so removals in delComment show in the caller's list
     * too.
     */
    private List<InformationCommentsBean.CommentsListBean> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    private Intent intent;
    private MessageDetailActivity activity = null;
    private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    private AlertDialog mAlertDialog = null;

    public MessageDetailAdapter(Context context, Intent mintent, List<InformationCommentsBean.CommentsListBean> list, String tag) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
        intent = mintent;
        // The context must be a MessageDetailActivity, or this cast throws ClassCastException at
        // construction.
        activity = (MessageDetailActivity) context;
        // Field initializers run before the constructor body, so this tag wins over the empty
        // string assigned where mVolleyTag is declared.
        mVolleyTag = tag;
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
        // Every row reports id 0, so no row id tells one comment from another.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final InformationCommentsBean.CommentsListBean bean = mList.get(position);
        String uid = SharedPreferencesManager.getInstance().getUid(mContext);
        final ViewHolder holder = new ViewHolder();
        // A new row is inflated on every call and convertView is never reused, so no colour, text
        // or visibility is left over from an earlier comment.
        convertView = View.inflate(mContext, R.layout.information_detail_comment_item, null);
        holder.comment_user_name = (TextView) convertView.findViewById(R.id.comment_user_name);
        holder.comment_user_avatar = (ImageView) convertView.findViewById(R.id.comment_user_avatar);
        holder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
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
        // A section heading is shown on the first row and wherever the type differs from the row
        // above; type 1 gets the hot heading and any other type the latest heading. For types
        // [1,1,2], rows 0 and 2 show a heading and row 1 hides it.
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

        // Marks the end of a run: shown only when a next row exists with a different type. For
        // [1,1,2] only row 1 shows it.
        if (position + 1 < mList.size() && bean.getType() != mList.get(position + 1).getType()) {
            holder.bottom_divider.setVisibility(View.VISIBLE);
        } else {
            holder.bottom_divider.setVisibility(View.GONE);
        }

        holder.comment_content.setText(bean.getContent());
        // Content over 80 characters is cut to its first 80, followed by an ellipsis and the
        // suffix word, and only the last two characters are tinted.
        if (bean.getContent().length() > 80) {
            String str = StringUtils.substring(bean.getContent(), 0, 80) + "··· 全文";
            holder.comment_content.setText(str);
            Util.modifyForeColorBySpannable(holder.comment_content, str.length() - 2, str.length(), mContext.getResources().getColor(R.color.yellow_color_main3));
        } else {
            holder.comment_content.setText(bean.getContent());
        }
        // Only the liked state sets the tinted count colour; an unliked row keeps the layout's
        // colour because the row is freshly inflated.
        if (bean.isLike()) {
            holder.comment_prise_btn.setImageResource(R.drawable.prise_btn_p);
            holder.comment_prise_cnt.setTextColor(mContext.getResources().getColor(R.color.yellow_color_main3));
        } else {
            holder.comment_prise_btn.setImageResource(R.drawable.prise_btn_n);
        }
        // A zero or negative count is written back to the bean as 0, so the like and unlike
        // arithmetic starts from zero; the row then shows the placeholder word instead of a
        // number.
        if (bean.getLikeCnt() > 0) {
            holder.comment_prise_cnt.setText(bean.getLikeCnt() + "");
        } else {
            bean.setLikeCnt(0);
            holder.comment_prise_cnt.setText("赞");
        }
        holder.comment_user_name.setText(bean.getUser().getNickname());
        // A blank avatar URL skips Glide, so the layout's own image stays.
        if (StringUtils.isNotBlank(bean.getUser().getAvatar())) {
            Glide.with(mContext).load(bean.getUser().getAvatar()).asBitmap().placeholder(R.drawable.default_user_logo_s_n).dontAnimate().into(holder.comment_user_avatar);
        }
        // Deletion is offered only when the signed-in uid equals the comment author's id.
        if (uid.equals(bean.getUser().getId())) {
            holder.txt_delete_comment.setVisibility(View.VISIBLE);
        } else {
            holder.txt_delete_comment.setVisibility(View.GONE);
        }
        // With no replies the layout's default reply text stays.
        if (bean.getReplyCnt() > 0) {
            holder.txtv_reply.setText(bean.getReplyCnt() + "条回复");
        }

        holder.comment_command_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Likes change only when Util.checkAnony returns true; otherwise the tap does
                // nothing here.
                boolean checked = Util.checkAnony(mContext, null);
                if (checked) {
                    // 是否已经点过赞，点过则取消
                    boolean flag = bean.isLike();

                    // The row and the bean change before the request is sent. The error
                    // listener writes back to the bean only to undo a failed request.
                    if (flag) {
                        holder.comment_prise_cnt.setTextColor(mContext.getResources().getColor(R.color.black_color_word2));
                        // 修正文本
                        if ((bean.getLikeCnt() - 1) < 1) {
                            holder.comment_prise_cnt.setText("赞");
                        } else {
                            holder.comment_prise_cnt.setText((bean.getLikeCnt() - 1) + "");
                        }
                        bean.setLikeCnt(bean.getLikeCnt() - 1);
                        holder.comment_prise_btn.setImageResource(R.drawable.prise_btn_n);
                        // The comment id must parse as an int, or Integer.valueOf throws a
                        // NumberFormatException.
                        setCommentLike(bean, 2, Integer.valueOf(bean.getId()));
                    } else {
                        holder.comment_prise_cnt.setText((bean.getLikeCnt() + 1) + "");
                        bean.setLikeCnt(bean.getLikeCnt() + 1);
                        holder.comment_prise_cnt.setTextColor(mContext.getResources().getColor(R.color.yellow_color_main3));
                        holder.comment_prise_btn.setImageResource(R.drawable.prise_btn_p);
                        setCommentLike(bean, 1, Integer.valueOf(bean.getId()));
                    }

                    // flag holds the state before the tap, so this inverts it after the matching
                    // request has been queued.
                    bean.setLike(flag ? false : true);

                    // btn执行放大缩小动画
                    AnimationTools.scale(holder.comment_prise_btn);
                }
            }
        });

        holder.txt_delete_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound position is handed on, but deletion itself finds the comment by bean.
                deleteCommentDialog(bean, position);
            }
        });

        // Separates rows inside one run: shown only when a next row exists with the same type.
        // INVISIBLE rather than GONE keeps its space on the last row of a run.
        if (position != getCount() - 1 && bean.getType() == getItem(position + 1).getType()) {
            holder.dividerBottom.setVisibility(View.VISIBLE);
        } else {
            holder.dividerBottom.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Not read by getView or any other method here.
     */
    public List<HashMap<String, Object>> getData() {
        return data;
    }

    public void setData(List<HashMap<String, Object>> data) {
        this.data = data;
    }

    private String mVolleyTag = "";

    /**
     * 删除评论
     *
     * @param bean     要删除的评论
     * @param position 评论在列表中的位置
     */
    public void deleteCommentDialog(final InformationCommentsBean.CommentsListBean bean, final int position) {
        final View viewDialog = View.inflate(mContext, R.layout.delete_news_comment_layout, null);
        final TextView cancelTV = (TextView) viewDialog.findViewById(R.id.cancelTV);
        final TextView confirmTV = (TextView) viewDialog.findViewById(R.id.confirmTV);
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
                // Dismissing happens first, so the dialog closes without waiting for the network.
                delComment(bean, position);
            }
        });
        mAlertDialog = new AlertDialog.Builder(mContext).setView(viewDialog).create();
        mAlertDialog.show();
    }

    private void delComment(final InformationCommentsBean.CommentsListBean bean, final int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        String url = ApiEndpoints.DELETE_COMMENT_URL;
        params.put("comment_id", bean.getId());

        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(mContext, Request.Method.POST, url, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
            @Override
            public void onResponse(BaseJsonBean baseBean) {
                // A false result or a network error leaves the list as it was; the comment is
                // removed only on success.
                if (baseBean.isResult()) {
                    // The bean is removed by reference, as other rows may have moved since binding.
                    mList.remove(bean);
                    notifyDataSetChanged();
                }
            }
        }, new GsonErrorListener(mContext) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
            }
        }, params);
        // Queued under the adapter's tag, together with the like requests.
        VolleyRequestQueueManager.getInstance().addRequest(mContext, gsonRequest, mVolleyTag);
    }

    /**
     * 点赞与取消点赞
     *
     * @param type       1为点赞--2取消点赞
     * @param comment_id 评论id
     */
    private void setCommentLike(final InformationCommentsBean.CommentsListBean bean, final int type, final int comment_id) {
        HashMap<String, String> params = new HashMap<String, String>();
        String url = ApiEndpoints.COMMENT_LIKE_URL;
        params.put("comment_id", comment_id + "");
        params.put("type", type + "");

        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(mContext, Request.Method.POST, url, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
            @Override
            public void onResponse(BaseJsonBean baseBean) {
                // A response with a false result changes nothing; the row keeps the state set at
                // tap time.
                if (baseBean.isResult()) {

                }
            }
        }, new GsonErrorListener(mContext) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // The tapped bean itself is undone, as a hot comment also appears among the new ones.
                bean.setLike(type != 1);
                bean.setLikeCnt(bean.getLikeCnt() + (type == 1 ? -1 : 1));
                notifyDataSetChanged();
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(mContext, gsonRequest, mVolleyTag);
    }

    /**
     * Built fresh for each getView call and never stored as a view tag, so it only saves repeated
     * lookups within one bind.
     */
    private static class ViewHolder {
        TextView comment_user_name = null;
        ImageView comment_user_avatar;
        TextView comment_create_time;
        TextView comment_content = null;
        ImageView comment_prise_btn = null;
        TextView comment_prise_cnt = null;
        TextView txt_delete_comment = null;
        TextView txtv_reply = null;
        View dividerBottom = null;
        View bottom_divider;

        LinearLayout ll_comment_type = null;
        TextView ll_comment_type_tv;

        View comment_command_ll;
        RelativeLayout rl_comment_info = null;


    }
}
