/*
 * Renders one discussion's detail page from a list of string-keyed maps, each with an integer
 * "view_type" that picks the layout: poster (0), owner's chosen cars (1), separator (2), other
 * users' recommended cars (3), like and add-car bar (4), comments (5) and images (6). The first
 * map also holds discussion-wide values such as discussion_id, total_vote_cnt, add_car_button,
 * other_car_cnt, comment_cnt, like_cnt and is_like, which many rows read. Clicks pass a login
 * check through Util.checkAnony, then open another screen or post a Volley request. On success a
 * request updates the maps or calls back into the hosting NewDiscussDetailActivity; on error it
 * hides that activity's loading view.
 */
package cn.com.nordedor.autoexpert.discuss;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.NewDiscussDetailBaseBean;
import cn.com.nordedor.autoexpert.beans.NewDiscussDetailBean;
import cn.com.nordedor.autoexpert.beans.NewDiscussDetailVoteCarBaseBean;
import cn.com.nordedor.autoexpert.choosecar.ChooseBrandListActivity;
import cn.com.nordedor.autoexpert.choosecar.ImageExhibitionAty;
import cn.com.nordedor.autoexpert.choosecar.SeriesActivity;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.ScreenExtUtils;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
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

public class NewDiscussDetailAdapter extends BaseAdapter {
    /**
     * Rows of the page. Index 0 must be the poster row carrying the discussion-wide keys, because
     * every car, bar and comment row and all four request methods read from data.get(0). setData
     * swaps in the caller's list itself, so both sides share one list.
     */
    private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * True when the viewer owns the discussion. It decides which labels and listeners car rows
     * get, whether ownCar or voteCar is bound, and whether the visitor add-car button and like
     * button work. It stays false until setIs_host is called.
     */
    private boolean is_host = false;
    /**
     * The same object as mContext, cast once in the constructor and used for the loading view and
     * the success callbacks.
     */
    private NewDiscussDetailActivity activity = null;
    /**
     * Tag passed with every request this adapter queues, so all four kinds of request share the
     * caller's tag.
     */
    private String mVolleyTag = "";
    /**
     * Only handed to Util.checkAnony in each click handler. The image click handler declares a
     * local with the same name, which hides this field inside that handler.
     */
    private Intent intent;
    /**
     * The discussion's full image list, kept by reference. Clicking any image row builds the
     * gallery's URL array from it in this list's order.
     */
    private List<NewDiscussDetailBean.ImagesBean> imagesBeens;
    //图片原图地址
    private String[] imgPaths;

    /**
     * The context must be a NewDiscussDetailActivity. The cast below throws ClassCastException for
     * any other context, so no other screen can host this adapter.
     */
    public NewDiscussDetailAdapter(Context context, Intent intent, List<NewDiscussDetailBean.ImagesBean> imagesBeens, String volleyTag) {
        this.mContext = context;
        this.intent = intent;
        this.mInflater = LayoutInflater.from(context);
        this.imagesBeens = imagesBeens;
        activity = (NewDiscussDetailActivity) context;
        this.mVolleyTag = volleyTag;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as its id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    /**
     * Inflates a fresh layout on every call and never reuses convertView. The row is fully rebuilt
     * from its map, so a changed map shows up after notifyDataSetChanged. A map without
     * "view_type" throws on unboxing. An unknown type falls to the default branch and returns the
     * passed convertView unchanged.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // item and pos are final so the click listeners below can capture them. Those listeners
        // keep the index the row had when it was bound, not where it sits when clicked.
        final HashMap<String, Object> item = data.get(position);
        final int pos = position;
        switch ((Integer) item.get("view_type")) {
            case 0: {//发帖人基本信息
                // Inflating with a null parent means attributes on the layout's root that need a
                // parent are not applied to the returned view.
                convertView = mInflater.inflate(R.layout.new_discuss_detail_user_item, null);
                //发帖人头像
                ImageView user_avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
                // Avatar loading is skipped on an empty or missing URL, leaving whatever image the
                // layout defines.
                if (StringUtils.isNotEmpty((String) item.get("user_avatar"))) {
                    Glide.with(mContext).load((String) item.get("user_avatar")).asBitmap()
                            .placeholder(R.drawable.default_user_logo_s_n).dontAnimate().into(user_avatar);
                }
                //名字
                TextView user_name = (TextView) convertView.findViewById(R.id.user_name);
                if (StringUtils.isNotEmpty((String) item.get("user_name"))) {
                    user_name.setText((String) item.get("user_name"));
                }
                // containsKey guards the unboxing when the key is absent. A value above 6, such as
                // 7, colours the name yellow; 6 or below keeps the default colour.
                if (item.containsKey("user_days") && 6 < (Integer) item.get("user_days")) {
                    user_name.setTextColor(mContext.getResources().getColor(R.color.yellow_color_main3));
                }
                //创建时间
                TextView create_time = (TextView) convertView.findViewById(R.id.create_time);
                if (StringUtils.isNotEmpty((String) item.get("created_at"))) {
                    create_time.setText((String) item.get("created_at"));
                }
                //参与人数
                TextView discuss_count = (TextView) convertView.findViewById(R.id.discuss_count);
                // The key must be present or unboxing throws. Zero keeps the layout's default
                // text; for example, 12 is shown as "12人参与".
                if (0 != (Integer) item.get("in_user_cnt")) {
                    discuss_count.setText((Integer) item.get("in_user_cnt") + "人参与");
                }
                //发帖人的帖子内容
                TextView discuss_info = (TextView) convertView.findViewById(R.id.discuss_info);
                if (StringUtils.isNotEmpty((String) item.get("content"))) {
                    discuss_info.setText((String) item.get("content"));
                }
            }
            break;
            // Separator row. It has no data and no listeners.
            case 2: { //分隔的布局文件
                convertView = mInflater.inflate(R.layout.new_discuss_detail_other_header, null);
            }
            break;
            // Car row in the owner's own list. The host gets a cancel button and visitors get a
            // vote button, and a section header appears above the first such row.
            case 1: {
                convertView = mInflater.inflate(R.layout.new_discuss_detail_car_item, null);
                //点击进入车系页面
                RelativeLayout vote_car_layout = (RelativeLayout) convertView.findViewById(R.id.vote_car_layout);
                // Opens the series page. ABUtil.isSeriesFlow picks which of two series activities
                // to start, and both receive the same series_id and series_name extras.
                vote_car_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent();
                        if(ABUtil.isSeriesFlow(mContext)){
                            it.setClass(mContext, SeriesMainActivity.class);
                        }else {
                            it.setClass(mContext, SeriesActivity.class);
                        }
                        it.putExtra("series_id", (String) item.get("series_id"));
                        it.putExtra("series_name", (String) item.get("series_name"));
                        mContext.startActivity(it);

                    }
                });
                //名字
                TextView series_name = (TextView) convertView.findViewById(R.id.series_name);
                if (StringUtils.isNotEmpty((String) item.get("series_name"))) {
                    series_name.setText((String) item.get("series_name"));
                }
                //车型
                TextView series_model_name = (TextView) convertView.findViewById(R.id.series_model_name);
                if (StringUtils.isNotEmpty((String) item.get("model_name"))) {
                    series_model_name.setText((String) item.get("model_name"));
                }
                //价格
                TextView series_model_price = (TextView) convertView.findViewById(R.id.series_model_price);
                // The drive description is set first so that the stopped-sale check after it can
                // overwrite it. An off-sale car therefore always shows "已停售", whatever its
                // description.
                if (StringUtils.isNotEmpty((String) item.get("model_drive_desc"))) {
                    series_model_price.setText((String) item.get("model_drive_desc"));
                }
                if (!(Boolean) item.get("model_on_sale")) {
                    series_model_price.setText("已停售");
                }
                //票数
                TextView vote_cnt = (TextView) convertView.findViewById(R.id.vote_cnt);
                // Vote count must be present; it is shown as, for example, "4票".
                vote_cnt.setText((Integer) item.get("vote_up_cnt") + "票");
                //票数进度条
                ProgressBar vote_progressBar = (ProgressBar) convertView.findViewById(R.id.vote_progressBar);
                // The bar's maximum is the discussion's total votes from row 0, so the bar shows
                // this car's share. With 10 votes in all and 4 for this car, primary progress is 4
                // of 10.
                vote_progressBar.setMax((Integer) data.get(0).get("total_vote_cnt"));
                //按钮
                final TextView vote_btn = (TextView) convertView.findViewById(R.id.vote_btn);

                // A car holding every vote is drawn on the secondary progress layer with primary
                // reset to zero. With 10 of 10, secondary is 10 and primary 0. When the total and
                // the count are both 0, the secondary branch runs with 0 and the bar stays empty.
                if (((Integer) data.get(0).get("total_vote_cnt")).intValue() == ((Integer) item.get("vote_up_cnt")).intValue()) {
                    vote_progressBar.setSecondaryProgress((Integer) item.get("vote_up_cnt"));
                    vote_progressBar.setProgress(0);
                } else {
                    vote_progressBar.setSecondaryProgress(0);
                    vote_progressBar.setProgress((Integer) item.get("vote_up_cnt"));
                }

                // The owner's button cancels this car from their list, sending status "0" through
                // ownCar. Each branch sets its own background and text size explicitly.
                if (is_host) {
                    vote_btn.setText("取消中意");
                    vote_btn.setBackgroundResource(R.drawable.vote_btn_change_selector);
                    vote_btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    vote_btn.setTextColor(mContext.getResources().getColor(R.color.black_color_word1));
                    vote_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // checkAnony returns true only when the call may go ahead; otherwise
                            // nothing is sent.
                            if(Util.checkAnony(mContext,intent,"立即登录，买车讨论畅所欲言",true)){
                                ownCar(pos, "0");
                            }

                        }
                    });
                } else {
                    // can_vote must be present. Once false, the button is disabled and reads
                    // "已投票", so a visitor can vote only once per car as long as the map is kept.
                    vote_btn.setEnabled((Boolean) item.get("can_vote"));
                    vote_btn.setBackgroundResource(R.drawable.yellow_btn1_corners_bg_selector);
                    vote_btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    if ((Boolean) item.get("can_vote")) {
                        vote_btn.setText("投票");
                    } else {
                        vote_btn.setText("已投票");
                    }
                    vote_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //在请求投票的success中，修改vote_cnt和progressBar的值
                            if(Util.checkAnony(mContext,intent,"立即登录，买车讨论畅所欲言",true)){
                                voteCar(pos);
                            }

                        }
                    });
                }
                //title
                View titleLayout = convertView.findViewById(R.id.title_rl);
                // The section header shows only above the first row of a run of type-1 rows. For
                // rows of types [0,1,1,2], the row at index 1 follows type 0 and gets the header;
                // the row at index 2 follows a type-1 row and hides it. At index 0 the header is
                // always hidden, which also keeps data.get(position - 1) from reading index -1.
                if (position <= 0 || 1 == (Integer) data.get(position - 1).get("view_type")) {
                    titleLayout.setVisibility(View.GONE);
                } else {
                    //title_tv
                    TextView titleTV = (TextView) convertView.findViewById(R.id.title_tv);
                    //link
                    View linkLL = convertView.findViewById(R.id.link_ll);
                    TextView linkTV = (TextView) convertView.findViewById(R.id.link_tv);
                    if (is_host) {
                        titleTV.setText("我的中意车型");
                        linkTV.setText("添加中意车型");
                        // add_car_button in row 0 decides whether the owner may add more cars.
                        // INVISIBLE keeps the link's space in the header, while visitors get GONE,
                        // which removes it.
                        if ((Boolean) data.get(0).get("add_car_button")) {
                            //有添加中意车型的按钮
                            linkLL.setVisibility(View.VISIBLE);
                            linkLL.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //呼出选择品牌页面
                                    if(Util.checkAnony(mContext,intent,"立即登录，买车讨论畅所欲言",true)){
                                        // Request code 300 is also used by the visitor add-car
                                        // button in the bar row, so the activity gets both results
                                        // under one code.
                                        Intent it = new Intent(mContext, ChooseBrandListActivity.class);
                                        ((NewDiscussDetailActivity)mContext).startActivityForResult(it, 300);
                                    }

                                }
                            });
                        } else {
                            linkLL.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        titleTV.setText("TA的中意车型");
                        linkLL.setVisibility(View.GONE);
                    }
                    titleLayout.setVisibility(View.VISIBLE);
                }
            }
            break;
            // Recommended-car row. It uses the car layout again with a selector background and the
            // same series click, count and progress logic as the owner's rows, but with its own
            // header and a different button for the host.
            case 3: {
                convertView = mInflater.inflate(R.layout.new_discuss_detail_car_item, null);
                convertView.setBackgroundResource(R.drawable.default_layout_selector);
                RelativeLayout other_vote_car_layout = (RelativeLayout) convertView.findViewById(R.id.vote_car_layout);
                // Same navigation as the owner's car rows: the choice of series activity and the
                // two extras are identical.
                other_vote_car_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent();
                        if(ABUtil.isSeriesFlow(mContext)){
                            it.setClass(mContext, SeriesMainActivity.class);
                        }else {
                            it.setClass(mContext, SeriesActivity.class);
                        }
                        it.putExtra("series_id", (String) item.get("series_id"));
                        it.putExtra("series_name", (String) item.get("series_name"));
                        mContext.startActivity(it);

                    }
                });
                //名字
                TextView other_series_name = (TextView) convertView.findViewById(R.id.series_name);
                if (StringUtils.isNotEmpty((String) item.get("series_name"))) {
                    other_series_name.setText((String) item.get("series_name"));
                }
                //车型
                TextView other_series_model_name = (TextView) convertView.findViewById(R.id.series_model_name);
                if (StringUtils.isNotEmpty((String) item.get("model_name"))) {
                    other_series_model_name.setText((String) item.get("model_name"));
                }
                //价格
                TextView other_series_model_price = (TextView) convertView.findViewById(R.id.series_model_price);
                if (StringUtils.isNotEmpty((String) item.get("model_drive_desc"))) {
                    other_series_model_price.setText((String) item.get("model_drive_desc"));
                }
                // As in the owner's rows, the stopped-sale label overrides any drive description
                // set just above.
                if (!(Boolean) item.get("model_on_sale")) {
                    other_series_model_price.setText("已停售");
                }
                //票数
                TextView other_vote_cnt = (TextView) convertView.findViewById(R.id.vote_cnt);
                other_vote_cnt.setText((Integer) item.get("vote_up_cnt") + "票");
                //票数进度条
                ProgressBar other_vote_progressBar = (ProgressBar) convertView.findViewById(R.id.vote_progressBar);
                // The maximum is the discussion-wide total from row 0, so owner and recommended
                // bars share one scale and their percentages are comparable.
                other_vote_progressBar.setMax((Integer) data.get(0).get("total_vote_cnt"));
                if (((Integer) data.get(0).get("total_vote_cnt")).intValue() == ((Integer) item.get("vote_up_cnt")).intValue()) {
                    other_vote_progressBar.setSecondaryProgress((Integer) item.get("vote_up_cnt"));
                    other_vote_progressBar.setProgress(0);
                } else {
                    other_vote_progressBar.setSecondaryProgress(0);
                    other_vote_progressBar.setProgress((Integer) item.get("vote_up_cnt"));
                }
                //按钮
                TextView other_vote_btn = (TextView) convertView.findViewById(R.id.vote_btn);
                // The host can adopt a recommended car with status "1" through ownCar, enabled
                // only while row 0 allows adding cars. This branch sets no background or text
                // size, so the layout's defaults apply.
                if (is_host) {
                    other_vote_btn.setText("中意");
                    other_vote_btn.setEnabled((Boolean) data.get(0).get("add_car_button"));
                    other_vote_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(Util.checkAnony(mContext,intent,"立即登录，买车讨论畅所欲言",true)){
                                ownCar(pos, "1");
                            }

                        }
                    });
                } else {
                    // Visitors vote here exactly as on the owner's rows: voteCar on click, and the
                    // button is disabled once can_vote is false.
                    other_vote_btn.setEnabled((Boolean) item.get("can_vote"));
                    if ((Boolean) item.get("can_vote")) {
                        other_vote_btn.setText("投票");
                    } else {
                        other_vote_btn.setText("已投票");
                    }
                    other_vote_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //在请求投票的success中，修改vote_cnt和progressBar的值
                            if(Util.checkAnony(mContext,intent,"立即登录，买车讨论畅所欲言",true)){
                                voteCar(pos);
                            }

                        }
                    });
                }
                //title
                View titleOtherLayout = convertView.findViewById(R.id.title_rl);
                // Header above the first of a run of type-3 rows, built the same way as the
                // owner's header. At position 0 it is hidden, and it is also hidden when the
                // previous row is type 3.
                if (position <= 0 || 3 == (Integer) data.get(position - 1).get("view_type")) {
                    titleOtherLayout.setVisibility(View.GONE);
                } else {
                    //title_tv
                    TextView titleOtherTV = (TextView) convertView.findViewById(R.id.title_tv);
                    //link
                    View linkOtherLL = convertView.findViewById(R.id.link_ll);
                    TextView linkTV = (TextView) convertView.findViewById(R.id.link_tv);
                    titleOtherTV.setText("网友推荐");
                    // The "view all" link appears only when other_car_cnt exceeds 3. With 5 it
                    // reads "查看全部（5）"; with 3 or fewer the link is GONE.
                    if ((Integer) data.get(0).get("other_car_cnt") > 3) {
                        //所有网友推荐进入All页面
                        linkOtherLL.setVisibility(View.VISIBLE);
                        linkTV.setText("查看全部（" + (Integer) data.get(0).get("other_car_cnt") + "）");
                        linkOtherLL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //跳转All页面
                                Intent it = new Intent(mContext, NewDiscussDetailAllAdviceActivity.class);
                                // The all-advice page gets the discussion id, is_host and
                                // add_car_button from row 0, so it can offer the same adopt or
                                // vote actions. Its result returns under request code 200.
                                it.putExtra("discussion_id", (String) data.get(0).get("discussion_id"));
                                it.putExtra("is_host", is_host);
                                it.putExtra("add_car_button", (Boolean) data.get(0).get("add_car_button"));
                                ((NewDiscussDetailActivity)mContext).startActivityForResult(it, 200);
                            }
                        });

                    } else {
                        linkOtherLL.setVisibility(View.GONE);
                    }
                    titleOtherLayout.setVisibility(View.VISIBLE);
                }
            }
            break;
            // Bar row holding the visitor add-car button, the no-comments hint and the
            // discussion's like button. It reads comment_cnt, like_cnt and is_like from row 0
            // rather than from its own map.
            case 4: {
                convertView = mInflater.inflate(R.layout.new_discuss_detail_other_add_car, null);
                //中意车型
                RelativeLayout other_add_car_btn = (RelativeLayout) convertView.findViewById(R.id.other_add_car_btn);
                //控制这个是否显现
                if (is_host) {
                    // Only visitors see the add-car button; the owner adds cars through the link
                    // in the owner's car header instead.
                    other_add_car_btn.setVisibility(View.GONE);
                } else {
                    other_add_car_btn.setVisibility(View.VISIBLE);
                }
                other_add_car_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //在这个地方呼出选择车的页面
                        if(Util.checkAnony(mContext,intent,"立即登录，买车讨论畅所欲言",true)){
                            Intent it = new Intent(mContext, ChooseBrandListActivity.class);
                          ((NewDiscussDetailActivity)mContext).startActivityForResult(it, 300);
                            //友盟事件
                            PartnerManager.getInstance().umengEvent(mContext, "FORUM_DETAIL_CAR");
                        }

                    }
                });
                //暂时没有人评论 当后面有评论的时候，这个凑字将消失
                TextView other_advise_no_data = (TextView) convertView.findViewById(R.id.other_advise_no_data);
                // Any comment count above 0 hides the hint. At 0 the hint wording depends on
                // whether the viewer is the owner.
                if ((Integer) data.get(0).get("comment_cnt") > 0) {
                    other_advise_no_data.setVisibility(View.GONE);
                } else {
                    if (is_host) {
                        other_advise_no_data.setText("还没有网友提供建议");
                    } else {
                        other_advise_no_data.setText("还没有网友建议，帮他参谋参谋");
                    }
                    other_advise_no_data.setVisibility(View.VISIBLE);
                }
                RelativeLayout prise_btn = (RelativeLayout) convertView.findViewById(R.id.prise_btn);
                ImageView prise_img = (ImageView) convertView.findViewById(R.id.prise_img);
                TextView prise_text = (TextView) convertView.findViewById(R.id.prise_text);
                // The listener is attached for everyone, but the host branch below disables the
                // button, and the inner !is_host check also keeps an owner's click from reaching
                // addLikeFun.
                prise_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Util.checkAnony(mContext,intent,"立即登录，买车讨论畅所欲言",true)){
                            if (!is_host) {
                                activity.addLikeFun();
                            }
                        }
                    }
                });
                // The owner always sees the liked style with the button disabled and the raw
                // like_cnt, so zero shows as "0" instead of "赞".
                if (is_host) {
                    prise_btn.setBackgroundResource(R.drawable.new_discuss_detail_other_prised_bg);
                    prise_img.setImageResource(R.drawable.prise_btn_p);
                    prise_text.setTextColor(mContext.getResources().getColor(R.color.default_notify_bubble_bg_color));
                    prise_btn.setEnabled(false);
                    prise_text.setText(data.get(0).get("like_cnt") + "");
                }
                else {
                    // is_like must be present for visitors. Once true, the liked style is drawn
                    // and the button is disabled, so a visitor cannot like twice from this view.
                    if ((Boolean) data.get(0).get("is_like")) {
                        prise_btn.setBackgroundResource(R.drawable.new_discuss_detail_other_prised_bg);
                        prise_img.setImageResource(R.drawable.prise_btn_p);
                        prise_text.setTextColor(mContext.getResources().getColor(R.color.default_notify_bubble_bg_color));
                        prise_btn.setEnabled(false);
                    } else {
                        prise_btn.setBackgroundResource(R.drawable.new_discuss_detail_other_selector);
                        prise_img.setImageResource(R.drawable.prise_btn_n);
                        prise_text.setTextColor(mContext.getResources().getColor(R.color.black_color_word2));
                        prise_btn.setEnabled(true);
                    }
                    // like_cnt must be present. A count of 0 shows the "赞" label; for example, 3
                    // shows "3".
                    if ((Integer) data.get(0).get("like_cnt") > 0) {
                        prise_text.setText(data.get(0).get("like_cnt") + "");
                    } else {
                        prise_text.setText("赞");
                    }
                }


            }
            break;
            case 5: {
                // Comment row. Its keys are all prefixed "comment_", and comment_type chooses
                // which quoted parent or car block is shown.
                convertView = mInflater.inflate(R.layout.new_discuss_detail_comment_item, null);
                ImageView comment_user_avatar = (ImageView) convertView.findViewById(R.id.comment_user_avatar);
                if (StringUtils.isNotEmpty((String) item.get("comment_user_avatar"))) {
                    Glide.with(mContext).load((String) item.get("comment_user_avatar")).asBitmap()
                            .placeholder(R.drawable.default_user_logo_s_n).dontAnimate().into(comment_user_avatar);
                }
                LinearLayout comment_del_btn = (LinearLayout) convertView.findViewById(R.id.comment_del_btn);
                LinearLayout comment_reply_btn = (LinearLayout) convertView.findViewById(R.id.comment_reply_btn);
                // A removable comment is the viewer's own. It gets a delete button and no reply
                // button, and the row click below shows a toast instead of opening the reply
                // screen.
                if ((Boolean) item.get("comment_can_remove")) {
                    comment_del_btn.setVisibility(View.VISIBLE);
                    comment_reply_btn.setVisibility(View.GONE);
                } else {
                    comment_del_btn.setVisibility(View.GONE);
                    comment_reply_btn.setVisibility(View.VISIBLE);
                }
                comment_del_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       if(Util.checkAnony(mContext,intent,"立即登录，买车讨论畅所欲言",true)){
                           delComment(pos);
                       }

                    }
                });
                // Reply opens the comment composer under request code 100. The extras from the
                // activity's getCmtIntent are copied after the three puts, so any of those keys
                // they contain replaces the values set here.
                comment_reply_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Util.checkAnony(mContext,intent,"立即登录，买车讨论畅所欲言",true)){
                            Intent it = new Intent(mContext, NewDiscussSendComment.class);
                            it.putExtra("discussion_id", (String) data.get(0).get("discussion_id"));
                            it.putExtra("comment_id", (String) item.get("comment_id"));
                            it.putExtra("comment_name", (String) item.get("comment_user_name"));
                            if(((NewDiscussDetailActivity)mContext).getCmtIntent()!=null){
                                it.putExtras(((NewDiscussDetailActivity)mContext).getCmtIntent());
                            }
                            ((NewDiscussDetailActivity)mContext).startActivityForResult(it, 100);
                            //友盟事件
                            PartnerManager.getInstance().umengEvent(mContext, "FORUM_DETAIL_REPLY");
                        }

                    }
                });

                ImageView comment_prise_btn = (ImageView) convertView.findViewById(R.id.comment_prise_btn);
                // comment_can_vote must be present. Once false, the like icon is disabled and the
                // count turns yellow to show it was already liked.
                comment_prise_btn.setEnabled((Boolean) item.get("comment_can_vote"));
                comment_prise_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Util.checkAnony(mContext,intent,"立即登录，买车讨论畅所欲言",true)){
                            priseComment(pos);
                            //友盟事件
                            PartnerManager.getInstance().umengEvent(mContext, "FORUM_DETAIL_LIKE");
                        }

                    }
                });
                TextView comment_prise_cnt = (TextView) convertView.findViewById(R.id.comment_prise_cnt);
                if ((Boolean)item.get("comment_can_vote")) {
                    comment_prise_cnt.setTextColor(mContext.getResources().getColor(R.color.black_color_word2));
                } else {
                    comment_prise_cnt.setTextColor(mContext.getResources().getColor(R.color.yellow_color_main3));
                }

                // Zero likes shows the "赞" label; any other count shows its digits.
                if ((Integer) item.get("comment_vote_up_cnt") == 0) {
                    comment_prise_cnt.setText("赞");
                } else {
                    comment_prise_cnt.setText(item.get("comment_vote_up_cnt") + "");
                }
                TextView comment_user_name = (TextView) convertView.findViewById(R.id.comment_user_name);
                if (StringUtils.isNotEmpty((String) item.get("comment_user_name"))) {
                    comment_user_name.setText((String) item.get("comment_user_name"));
                }
                // Same name-colour rule as the poster: more than 6 days turns the commenter's name
                // yellow.
                if (item.containsKey("comment_user_days") && 6 < (Integer) item.get("comment_user_days")) {
                    comment_user_name.setTextColor(mContext.getResources().getColor(R.color.yellow_color_main3));
                }

                TextView comment_create_time = (TextView) convertView.findViewById(R.id.comment_create_time);
                // The timestamp is stored as a Long, and 0 leaves the layout's default text. Any
                // other value is turned into a string and formatted by Util.getCreateTime.
                if (0 != (Long) item.get("comment_create_at")) {
                    comment_create_time.setText(Util.getCreateTime(String.valueOf((Long) item.get("comment_create_at"))));
                }

                TextView comment_content = (TextView) convertView.findViewById(R.id.comment_content);
                if (StringUtils.isNotEmpty((String) item.get("comment_content"))) {
                    comment_content.setText((String) item.get("comment_content"));
                }
                RelativeLayout recomment_layout = (RelativeLayout) convertView.findViewById(R.id.recomment_layout);
                // All three optional blocks are hidden first, so a comment_type outside 1 to 3
                // shows only the plain comment text.
                recomment_layout.setVisibility(View.GONE);
                LinearLayout recomment_car_layout = (LinearLayout) convertView.findViewById(R.id.recomment_car_layout);
                recomment_car_layout.setVisibility(View.GONE);
                TextView recomment_name_content = (TextView) convertView.findViewById(R.id.recomment_name_content);
                RelativeLayout comment_car_layout = (RelativeLayout) convertView.findViewById(R.id.comment_car_layout);
                comment_car_layout.setVisibility(View.GONE);
                // comment_type must be present: 1 shows the comment's own car, 2 quotes the parent
                // comment, and 3 quotes the parent and shows the parent's car.
                switch ((Integer) item.get("comment_type")) {
                    case 1://车型
                        comment_car_layout.setVisibility(View.VISIBLE);
                        TextView comment_car_series_name = (TextView) convertView.findViewById(R.id.comment_car_series_name);
                        if (StringUtils.isNotEmpty((String) item.get("comment_series_name"))) {
                            comment_car_series_name.setText((String) item.get("comment_series_name"));
                        }
                        TextView comment_car_model_name = (TextView) convertView.findViewById(R.id.comment_car_model_name);
                        if (StringUtils.isNotEmpty((String) item.get("comment_model_name"))) {
                            comment_car_model_name.setText((String) item.get("comment_model_name"));
                        }
                        TextView comment_car_model_price = (TextView) convertView.findViewById(R.id.comment_car_model_price);
                        if (StringUtils.isNotEmpty((String) item.get("comment_model_drive_desc"))) {
                            comment_car_model_price.setText((String) item.get("comment_model_drive_desc"));
                        }
                        if (!(Boolean) item.get("comment_model_on_sale")) {
                            comment_car_model_price.setText("已停售");
                        }
                        break;
                    case 2:// 回复评论
                        recomment_layout.setVisibility(View.VISIBLE);
                        // A removed parent shows a fixed notice. Otherwise the quote reads
                        // "name：content", and the first name-length-plus-one characters are
                        // coloured. For a name of length 3 that is characters 0 to 4 exclusive,
                        // covering the name and the full-width colon.
                        if ((Boolean) item.get("comment_parent_removed")) {
                            recomment_name_content.setText("该评论已被删除");
                        } else {
                            recomment_name_content.setText((String) item.get("comment_parent_user_name") + "：" + (String) item.get("comment_parent_content"));
                            if (item.containsKey("comment_parent_user_days") && 6 < (Integer) item.get("comment_parent_user_days")) {
                                Util.modifyForeColorBySpannable(recomment_name_content, 0, ((String) item.get("comment_parent_user_name")).length() + 1, mContext.getResources().getColor(R.color.yellow_color_main3));
                            } else {
                                Util.modifyForeColorBySpannable(recomment_name_content, 0, ((String) item.get("comment_parent_user_name")).length() + 1, mContext.getResources().getColor(R.color.black_color_word1));

                            }
                        }
                        break;
                    case 3:// 回复带车型的评论
                        recomment_layout.setVisibility(View.VISIBLE);
                        if ((Boolean) item.get("comment_parent_removed")) {
                            recomment_name_content.setText("该评论已被删除");
                        } else {
                            recomment_name_content.setText((String) item.get("comment_parent_user_name") + "：" + (String) item.get("comment_parent_content"));
                            if (item.containsKey("comment_parent_user_days") && 6 < (Integer) item.get("comment_parent_user_days")) {
                                Util.modifyForeColorBySpannable(recomment_name_content, 0, ((String) item.get("comment_parent_user_name")).length() + 1, mContext.getResources().getColor(R.color.yellow_color_main3));
                            } else {
                                Util.modifyForeColorBySpannable(recomment_name_content, 0, ((String) item.get("comment_parent_user_name")).length() + 1, mContext.getResources().getColor(R.color.black_color_word1));

                            }
                        }
                        // Type 3 also shows the car attached to the parent comment, with the same
                        // stopped-sale override used elsewhere.
                        recomment_car_layout.setVisibility(View.VISIBLE);
                        TextView recomment_car_series_name = (TextView) convertView.findViewById(R.id.recomment_car_series_name);
                        if (StringUtils.isNotEmpty((String) item.get("comment_parent_series_name"))) {
                            recomment_car_series_name.setText((String) item.get("comment_parent_series_name"));
                        }
                        TextView recomment_car_model_name = (TextView) convertView.findViewById(R.id.recomment_car_model_name);
                        if (StringUtils.isNotEmpty((String) item.get("comment_parent_model_name"))) {
                            recomment_car_model_name.setText((String) item.get("comment_parent_model_name"));
                        }
                        TextView recomment_car_model_price = (TextView) convertView.findViewById(R.id.recomment_car_model_price);
                        if (StringUtils.isNotEmpty((String) item.get("comment_parent_model_drive_desc"))) {
                            recomment_car_model_price.setText((String) item.get("comment_parent_model_drive_desc"));
                        }
                        if (!(Boolean) item.get("comment_parent_model_on_sale")) {
                            recomment_car_model_price.setText("已停售");
                        }
                        break;
                    default:
                        break;
                }


                // A tap anywhere on the row repeats the reply flow for other users' comments. On
                // the viewer's own comment it only shows a toast saying they cannot reply to it.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Util.checkAnony(mContext,intent,"立即登录，买车讨论畅所欲言",true)){
                            //回复评论
                            if ((Boolean) item.get("comment_can_remove")) {
                                //点击自己的评论
                                Toast.makeText(mContext, "不能回复自己的评论", Toast.LENGTH_SHORT).show();
                            } else {

                                //点击别人的评论。去回复评论
                                Intent it = new Intent(mContext, NewDiscussSendComment.class);
                                it.putExtra("discussion_id", (String) data.get(0).get("discussion_id"));
                                it.putExtra("comment_id", (String) item.get("comment_id"));
                                it.putExtra("comment_name", (String) item.get("comment_user_name"));
                                if(((NewDiscussDetailActivity)mContext).getCmtIntent()!=null){
                                    it.putExtras(((NewDiscussDetailActivity)mContext).getCmtIntent());
                                }
                                ((NewDiscussDetailActivity)mContext).startActivityForResult(it, 100);
                                //友盟事件
                                PartnerManager.getInstance().umengEvent(mContext, "FORUM_DETAIL_REPLY");
                            }
                        }
                    }
                });
            }
            break;
            // Image row. The thumbnail's stored size is treated as dp, and the view is sized to
            // fit before loading.
            case 6: {
                convertView = mInflater.inflate(R.layout.new_discuss_detail_image_item, null);
                ImageView v_image = (ImageView) convertView.findViewById(R.id.v_image);
                NewDiscussDetailBean.ImagesBean imageData = (NewDiscussDetailBean.ImagesBean) item.get("image");
                // Both thumbnail dimensions are converted from dp to pixels, so width and height
                // are compared against the screen in the same unit.
                int originalWidth = ScreenExtUtils.dpToPxInt(mContext, imageData.getThumbnail().getWidth());
                int originalHeight = ScreenExtUtils.dpToPxInt(mContext, imageData.getThumbnail().getHeight());
                // Images wider than the screen minus 32dp are fitted to that width. For example:
                // screen 1080px at density 3 (32dp = 96px), thumbnail 400x200dp = 1200x600px. That
                // gives width 984 and height round(984*0.5) = 492. A zero width never
                // reaches the division, since it cannot exceed the available width.
                if (originalWidth >
                        ((SosocarApplication) mContext.getApplicationContext()).getScreenWidth() - ScreenExtUtils.dpToPxInt(mContext, 32)) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v_image.getLayoutParams();
                    lp.width = ((SosocarApplication) mContext.getApplicationContext()).getScreenWidth() - ScreenExtUtils.dpToPxInt(mContext, 32);
                    lp.height = Math.round(lp.width * ((float) originalHeight / originalWidth));
                    v_image.setLayoutParams(lp);
                } else {
                    // Thumbnails that fit are shown at their converted pixel size, with no
                    // scaling.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v_image.getLayoutParams();
                    lp.width = originalWidth;
                    lp.height = originalHeight;
                    v_image.setLayoutParams(lp);
                }
                v_image.setVisibility(View.VISIBLE);
                // Only the thumbnail is loaded in the list; the original-size URLs go to the
                // gallery when the image is clicked.
                Glide.with(mContext).load(imageData.getThumbnail().getUrl())
                        .placeholder(R.drawable.img_car_default_style2).dontAnimate().into(v_image);
                v_image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The path array is rebuilt on every click from imagesBeens, one origin
                        // URL per image in list order. The "posion" extra carries this row's
                        // adapter position as a string.
                        imgPaths = new String[imagesBeens.size()];
                        for (int i = 0; i < imagesBeens.size(); i++) {
                            imgPaths[i] = imagesBeens.get(i).getOrigin().getUrl();
                        }
                        Intent intent = new Intent(mContext,
                                ImageExhibitionAty.class);
                        intent.putExtra("activityName", "NewDiscussDetailActivity");
                        intent.putExtra("posion", pos + "");
                        intent.putExtra("picList", imgPaths);
                        mContext.startActivity(intent);
                    }
                });
            }
            break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Returns the live list, not a copy. Changes made through it show only after
     * notifyDataSetChanged.
     */
    public List<HashMap<String, Object>> getData() {
        return data;
    }

    /**
     * Replaces the list reference but does not redraw; the caller must call notifyDataSetChanged.
     */
    public void setData(List<HashMap<String, Object>> data) {
        this.data = data;
    }

    public boolean isIs_host() {
        return is_host;
    }

    /**
     * Changing the flag alone does not redraw; rows pick it up on their next getView.
     */
    public void setIs_host(boolean is_host) {
        this.is_host = is_host;
    }
    //中意车型

    private void ownCar(final int position, String status) {
        activity.showLoadingView();
        String url = ApiEndpoints.DISCUSS_DETAIL_OWNCAR_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("discussion_id", (String) data.get(0).get("discussion_id"));
        params.put("discussion_car_id", (String) data.get(position).get("discuss_car_id"));
        params.put("status", status);

        GsonRequest<NewDiscussDetailBaseBean> gsonRequest = new GsonRequest<NewDiscussDetailBaseBean>(mContext,
                Request.Method.POST, url, NewDiscussDetailBaseBean.class,
                new Response.Listener<NewDiscussDetailBaseBean>() {
                    @Override
                    public void onResponse(NewDiscussDetailBaseBean baseBean) {
                        if (baseBean.isResult()) {
                            //提交后的操作，调回页面更新数据
                            activity.ownCarSucceed(baseBean.getData());
                        }
                    }
                }, new GsonErrorListener(mContext) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                activity.disLoadingView();
            }
        }, params);
        // Queued under the shared tag after the loading view is shown, so the loading view is
        // already up when either callback runs.
        VolleyRequestQueueManager.getInstance().addRequest(mContext,
                gsonRequest, mVolleyTag);
    }

    /**
     * Votes for the row's car. On success the counts are changed in place before voteCarSucceed
     * runs, so a redraw shows, for example, this car at 5 of 11 after 4 of 10, with the vote
     * button disabled.
     */
    private void voteCar(final int position) {
        activity.showLoadingView();
        String url = ApiEndpoints.DISCUSS_DETAIL_VOTECAR_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("discussion_car_id", (String) data.get(position).get("discuss_car_id"));
        GsonRequest<NewDiscussDetailVoteCarBaseBean> gsonRequest = new GsonRequest<NewDiscussDetailVoteCarBaseBean>(mContext,
                Request.Method.POST, url, NewDiscussDetailVoteCarBaseBean.class,
                new Response.Listener<NewDiscussDetailVoteCarBaseBean>() {
                    @Override
                    public void onResponse(NewDiscussDetailVoteCarBaseBean baseBean) {
                        if (baseBean.isResult()) {
                            //提交后的操作，调回页面更新数据
                            data.get(0).put("total_vote_cnt", (Integer) data.get(0).get("total_vote_cnt") + 1);
                            data.get(position).put("vote_up_cnt", (Integer) data.get(position).get("vote_up_cnt") + 1);
                            data.get(position).put("can_vote", false);
                            activity.voteCarSucceed(baseBean.getData());
                        }
                    }
                }, new GsonErrorListener(mContext) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                activity.disLoadingView();
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(mContext,
                gsonRequest, mVolleyTag);
        // The analytics event is logged when the request is queued, before any response, so it
        // also counts votes that fail.
        PartnerManager.getInstance().umengEvent(mContext, "FORUM_DETAIL_VOTE");
    }

    /**
     * Likes a comment. On success it adds one to comment_vote_up_cnt, blocks further likes, hides
     * the loading view and redraws the list itself, without any activity callback.
     */
    private void priseComment(final int position) {
        activity.showLoadingView();
        String url = ApiEndpoints.DISCUSS_DETAILVOTE_COMMENT_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", (String) data.get(position).get("comment_id"));
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(mContext,
                Request.Method.POST, url, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {
                        if (baseBean.isResult()) {
                            //提交后的操作，调回页面更新数据
                            data.get(position).put("comment_vote_up_cnt", (Integer) data.get(position).get("comment_vote_up_cnt") + 1);
                            data.get(position).put("comment_can_vote", false);
                            activity.disLoadingView();
                            notifyDataSetChanged();
                        }
                    }
                }, new GsonErrorListener(mContext) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                activity.disLoadingView();
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(mContext,
                gsonRequest, mVolleyTag);
    }

    /**
     * Deletes a comment by id. On success it hands the row index captured at bind time to
     * delCommentSucceed. If rows were reordered before the response, that index points at whatever
     * row then sits there.
     */
    private void delComment(final int position) {
        activity.showLoadingView();
        String url = ApiEndpoints.DISCUSS_DETAILREMOVE_COMMENT_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", (String) data.get(position).get("comment_id"));
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(mContext,
                Request.Method.POST, url, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {
                        if (baseBean.isResult()) {
                            //提交后的操作，调回页面更新数据
                            activity.delCommentSucceed(position);
                        }
                    }
                }, new GsonErrorListener(mContext) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                activity.disLoadingView();
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(mContext,
                gsonRequest, mVolleyTag);
    }

}
