/*
 * Binds each flattened car map to a row showing series, model, drive description, vote count and a
 * proportional progress bar, and sends the row's button action to the server. A host gets a button
 * that posts the car as their choice and removes that row; anyone else gets a vote button that
 * posts a vote and raises the row's count and the running total. Both actions need Util.checkAnony
 * to return true, show the activity's loading view, queue under the activity's Volley tag, and on
 * a true result call voteSucceed, which redraws the list. The activity sets flags, total,
 * discussion id and rows through the setters before attaching the adapter.
 */
package cn.com.nordedor.autoexpert.discuss;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.NewDiscussDetailBaseBean;
import cn.com.nordedor.autoexpert.beans.NewDiscussDetailVoteCarBaseBean;
import cn.com.nordedor.autoexpert.choosecar.SeriesActivity;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NewDiscussDetailAllAdviceAdapter extends BaseAdapter {


    private Context mContext;
    private LayoutInflater mInflater;
    private List<HashMap<String, Object>> data = new ArrayList<>();
    /**
     * Progress bar maximum for every row; otherCar raises it by one per successful vote so bars
     * stay proportional.
     */
    private int total_vote_cnt = 0;
    private boolean is_host = false;
    private boolean add_car_button = false;
    /**
     * The launching intent, handed to Util.checkAnony on each button press.
     */
    private Intent intent;
    private NewDiscussDetailAllAdviceActivity activity = null;
    private String discussion_id;

    private String mVolleyTag = "";

    public NewDiscussDetailAllAdviceAdapter(Context context, Intent intent, String volleyTag) {

        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.intent = intent;
        // The context must be a NewDiscussDetailAllAdviceActivity, or this cast throws; the
        // adapter depends on its loading and voteSucceed callbacks.
        this.activity = (NewDiscussDetailAllAdviceActivity) context;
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
        // Positions double as ids, so an id changes when ownCar removes an earlier row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        final HashMap<String, Object> item = (HashMap<String, Object>) data.get(position);
        final  int pos  = position;

        // A new row is inflated on every call and convertView is ignored, so no view state carries
        // over from one car to another.
        convertView = mInflater.inflate(R.layout.new_discuss_detail_car_item, null);

        RelativeLayout vote_car_layout = (RelativeLayout) convertView.findViewById(R.id.vote_car_layout);
        vote_car_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                if(ABUtil.isSeriesFlow(mContext)){
                    it.setClass(mContext, SeriesMainActivity.class);
                }else{
                    it.setClass(mContext, SeriesActivity.class);
                }
                // Opens the series screen chosen by ABUtil.isSeriesFlow, passing this row's series
                // id and name.
                it.putExtra("series_id", (String) item.get("series_id"));
                it.putExtra("series_name", (String) item.get("series_name"));
                mContext.startActivity(it);
            }
        });

        TextView series_name = (TextView) convertView.findViewById(R.id.series_name);
        // An empty or null name leaves the layout's default text in place; the same applies to the
        // model and drive description below.
        if (StringUtils.isNotEmpty((String) item.get("series_name"))){
            series_name.setText((String) item.get("series_name"));
        }

        TextView series_model_name = (TextView) convertView.findViewById(R.id.series_model_name);
        if (StringUtils.isNotEmpty((String) item.get("model_name"))){
            series_model_name.setText((String) item.get("model_name"));
        }

        TextView series_model_price = (TextView) convertView.findViewById(R.id.series_model_price);
        if (StringUtils.isNotEmpty((String) item.get("model_drive_desc"))){
            series_model_price.setText((String) item.get("model_drive_desc"));
        }
        // Runs after the drive description, so an off-sale model always shows the off-sale label
        // instead; the cast needs model_on_sale to be non-null.
        if(!(boolean) item.get("model_on_sale")){
            series_model_price.setText("已停售");
        }

        TextView vote_cnt = (TextView) convertView.findViewById(R.id.vote_cnt);
        // The count comes from the row map, which otherCar raises after a vote, so the redraw
        // shows the new number.
        vote_cnt.setText((int) item.get("vote_up_cnt") + "票");

        ProgressBar vote_progressBar = (ProgressBar) convertView.findViewById(R.id.vote_progressBar);
        vote_progressBar.setMax(total_vote_cnt);
        vote_progressBar.setProgress((int) item.get("vote_up_cnt"));

        TextView vote_btn = (TextView) convertView.findViewById(R.id.vote_btn);
        if(is_host){
            vote_btn.setText("中意");
            // 判断按钮是否可操作
            vote_btn.setEnabled(add_car_button);

            vote_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Util.checkAnony(mContext,
                            intent,
                            "立即登录，买车讨论畅所欲言",
                            true)){
                        // pos is fixed when the row is bound; notifyDataSetChanged in voteSucceed
                        // rebinds rows, so positions stay current after a removal.
                        ownCar(pos);
                    }
                }
            });
        }else {
            // 能否投票决定按钮是否可操作
            vote_btn.setEnabled((boolean)item.get("can_vote"));

            if((boolean)item.get("can_vote")){
                vote_btn.setText("投票");
            }else{
                vote_btn.setText("已投票");
            }

            vote_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Util.checkAnony(mContext,
                            intent,
                            "立即登录，买车讨论畅所欲言",
                            true)){
                        otherCar(pos);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Posts the discussion id, the row's car id and status 1; on a true result it drops that row
     * from the list it shares with the activity before voteSucceed, so the activity can see an
     * emptied list.
     */
    private void ownCar(final int position){
        activity.showLoadingView();
        String url = ApiEndpoints.DISCUSS_DETAIL_OWNCAR_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("discussion_id", discussion_id);
        params.put("discussion_car_id", (String) data.get(position).get("discuss_car_id"));
        params.put("status", String.valueOf(1));

        GsonRequest<NewDiscussDetailBaseBean> gsonRequest = new GsonRequest<NewDiscussDetailBaseBean>(
                mContext,
                Request.Method.POST,
                url,
                NewDiscussDetailBaseBean.class,
                new Response.Listener<NewDiscussDetailBaseBean>() {
                    @Override
                    public void onResponse(NewDiscussDetailBaseBean baseBean) {
                        // A false result changes no data and makes no callback.
                        if(baseBean.isResult()){
                            // 更新数据
                            data.remove(position);
                            activity.voteSucceed();
                        }
                    }
                } ,
                new GsonErrorListener(mContext){
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // On a network or parse failure only the loading view is dismissed; the
                        // row stays as it was.
                        activity.disLoadingView();
                    }
                },
                params
        );
        VolleyRequestQueueManager.getInstance().addRequest(mContext, gsonRequest, mVolleyTag);
    }

    /**
     * Posts only the row's car id. On a true result the row becomes unvotable, its count rises by
     * one and the total rises by one, so a row at 3 of 10 redraws at 4 of 11.
     */
    private void otherCar(final int position){
        activity.showLoadingView();
        String url = ApiEndpoints.DISCUSS_DETAIL_VOTECAR_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("discussion_car_id", (String)data.get(position).get("discuss_car_id"));

        GsonRequest<NewDiscussDetailVoteCarBaseBean> gsonRequest = new GsonRequest<NewDiscussDetailVoteCarBaseBean>(
                mContext,
                Request.Method.POST,
                url,
                NewDiscussDetailVoteCarBaseBean.class,
                new Response.Listener<NewDiscussDetailVoteCarBaseBean>() {
                    @Override
                    public void onResponse(NewDiscussDetailVoteCarBaseBean baseBean) {
                        if(baseBean.isResult()){
                            // 更新数据
                            data.get(position).put("can_vote", false);
                            data.get(position).put("vote_up_cnt", (int)data.get(position).get("vote_up_cnt") + 1);
                            // 更新 总投票数
                            total_vote_cnt++;
                            activity.voteSucceed();
                        }
                    }
                } ,
                new GsonErrorListener(mContext){
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        activity.disLoadingView();
                    }
                },
                params
        );
        VolleyRequestQueueManager.getInstance().addRequest(mContext, gsonRequest, mVolleyTag);
    }


    public List<HashMap<String, Object>> getData() {
        return data;
    }

    /**
     * Keeps the caller's list itself rather than a copy, which is what lets row removals here show
     * up in the activity's adapterData.
     */
    public void setData(List<HashMap<String, Object>> data) {
        this.data = data;
    }

    public int getTotal_vote_cnt() {
        return total_vote_cnt;
    }

    public void setTotal_vote_cnt(int total_vote_cnt) {
        this.total_vote_cnt = total_vote_cnt;
    }

    public boolean isIs_host() {
        return is_host;
    }

    public void setIs_host(boolean is_host) {
        this.is_host = is_host;
    }

    public boolean isAdd_car_button() {
        return add_car_button;
    }

    public void setAdd_car_button(boolean add_car_button) {
        this.add_car_button = add_car_button;
    }

    public String getDiscussion_id() {
        return discussion_id;
    }

    public void setDiscussion_id(String discussion_id) {
        this.discussion_id = discussion_id;
    }
}
