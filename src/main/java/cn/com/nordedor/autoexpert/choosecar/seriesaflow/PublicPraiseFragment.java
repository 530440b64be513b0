/*
 * Shows the per-category and overall scores and ranks of one car series, fetched by POST with its
 * series id, as paired text labels plus a six-axis radar chart. Loading is lazy and happens once:
 * the first request is sent from onActivityCreated or setUserVisibleHint, whichever first finds
 * the activity attached and the fragment visible, and the bInited flag stops later repeats. A
 * successful reply fills the labels and the chart, or shows the no-data view when key fields are
 * missing. A failed reply swaps in an error overlay whose retry button sends the request again.
 * Requests carry a per-instance tag so onDestroy can cancel the ones still pending.
 */
package cn.com.nordedor.autoexpert.choosecar.seriesaflow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.PublicPraiseBean;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.NetworkInitFailedUtil;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.radarview.RadarData;
import cn.com.nordedor.autoexpert.widget.radarview.RadarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**新车参考口碑
 */
public class PublicPraiseFragment extends Fragment {

    private static final String LOGTAG = "PublicPraiseFragment";
    /**
     * Set in onActivityCreated from the class name plus Util.getCurTimeLong(), giving each
     * instance its own tag. onDestroy uses it to cancel only this fragment's requests.
     */
    private String sVolleyTag = "";
    /**
     * Read from the arguments in onCreateView and sent to the server as the series_id parameter.
     */
    private String mSeriesId = null;
    /**
     * Set to true just before the first request, so the automatic load runs at most once per
     * instance. The retry button calls getDataFromServer directly and is not limited by this flag.
     */
    private boolean bInited = false;//是否初始化
    /**
     * Holds the last value given to setUserVisibleHint. If the hint arrives before the activity
     * exists, onActivityCreated can still start the load.
     */
    private boolean bVisibleToUser = false;
    /**
     * The error overlay currently added to the root view, or null. It is kept so it can be removed
     * before a new one is added or when the user retries.
     */
    private View mFailedView = null;
    private View mFailedRetryView = null;
    //进度框
    private View mProgress;
    //口碑评分文本控件
    private TextView txtv_score;
    private TextView txtv_score_pos;
    private TextView txtv_space;
    private TextView txtv_space_pos;
    private TextView txtv_function;
    private TextView txtv_function_pos;
    private TextView txtv_surface;
    private TextView txtv_surface_pos;
    private TextView txtv_trim;
    private TextView txtv_trim_pos;
    private TextView txtv_comfort;
    private TextView txtv_comfort_pos;
    private TextView txtv__oil_wear;
    private TextView txtv__oil_wear_pos;
    private RadarView radarView;//雷达图
    private LinearLayout noDataView;
    private LinearLayout ll_rank_info;
    private LinearLayout ll_toatal_rank;
    /** 雷达图数值 */
    private List<Float> values;
    /**
     * Root view inflated in onCreateView. initView looks up every child from it, and the error
     * overlay is added to it after casting to ViewGroup.
     */
    private View view;

    /**
     * 获取设置参数的实例
     * @param mSeriesId 车系id
     * @return PublicPraiseFragment
     */
    public static PublicPraiseFragment newInstance(String mSeriesId){
        // The id is stored under "seriesId", the key onCreateView reads. A fragment built without
        // this factory has no such argument to read.
        PublicPraiseFragment fragment = new PublicPraiseFragment();
        Bundle bundle =new Bundle();
        bundle.putString("seriesId",mSeriesId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSeriesId = getArguments().getString("seriesId");
        // The view is inflated with attachToRoot set to false, because the fragment manager
        // attaches it to the container itself.
        view = inflater.inflate(R.layout.public_praise,container,false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built before any request can be sent, because getDataFromServer tags its request with
        // this value.
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        //设置组件
        initView();
        // bVisibleToUser starts false, so this path only loads if setUserVisibleHint(true) was
        // called earlier. A fragment that never gets a visibility hint does not load here.
        if(null != getActivity() && getUserVisibleHint() && bVisibleToUser && !bInited){
            bInited = true;
            //网络请求参数
            getDataFromServer();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        bVisibleToUser = isVisibleToUser;
        // Before the fragment is attached, getActivity() returns null and the load is deferred.
        // onActivityCreated then repeats this check using bVisibleToUser.
        if(null != getActivity() && getUserVisibleHint() && isVisibleToUser && !bInited){
            bInited = true;
            //网络请求参数
            getDataFromServer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    //-----------------------子定义方法---------------------//
    public void initView(){
        // Must run before getDataFromServer, because both response callbacks write to the fields
        // set here.
        mProgress = view.findViewById(R.id.progress);
        txtv_score =(TextView)view.findViewById(R.id.txtv_score);
        txtv_score_pos =(TextView)view.findViewById(R.id.txtv_score_pos);
        txtv_space =(TextView)view.findViewById(R.id.txtv_space);
        txtv_space_pos =(TextView)view.findViewById(R.id.txtv_space_pos);
        txtv_function =(TextView)view.findViewById(R.id.txtv_function);
        txtv_function_pos =(TextView)view.findViewById(R.id.txtv_function_pos);
        txtv_surface =(TextView)view.findViewById(R.id.txtv_surface);
        txtv_surface_pos =(TextView)view.findViewById(R.id.txtv_surface_pos);
        txtv_trim =(TextView)view.findViewById(R.id.txtv_trim);
        txtv_trim_pos =(TextView)view.findViewById(R.id.txtv_trim_pos);
        txtv_comfort =(TextView)view.findViewById(R.id.txtv_comfort);
        txtv_comfort_pos =(TextView)view.findViewById(R.id.txtv_comfort_pos);
        txtv__oil_wear =(TextView)view.findViewById(R.id.txtv__oil_wear);
        txtv__oil_wear_pos =(TextView)view.findViewById(R.id.txtv__oil_wear_pos);
        radarView=(RadarView)view.findViewById(R.id.radarView);
        noDataView=(LinearLayout)view.findViewById(R.id.noDataView);
        ll_rank_info=(LinearLayout)view.findViewById(R.id.ll_rank_info);
        ll_toatal_rank=(LinearLayout)view.findViewById(R.id.ll_toatal_rank);
    }
    /**
     * @功能描述 从服务器获取数据显示
     */
    private void getDataFromServer() {
        // The spinner is shown here and hidden at the end of both the success and the error
        // callback.
        mProgress.setVisibility(View.VISIBLE);
        //雷达图数值
        final HashMap<String, String> scoreVale = new HashMap<String, String>();
        //设置上传参数
        HashMap<String, String> params = new HashMap<String, String>();
        //车系Id
        params.put("series_id", mSeriesId);
        // POST 请求
        GsonRequest<PublicPraiseBean> gsonRequest = new GsonRequest<PublicPraiseBean>(getActivity(),Request.Method.POST, ApiEndpoints.PUBLIC_PRAISE_URL, PublicPraiseBean.class, new Response.Listener<PublicPraiseBean>() {
            @Override
            public void onResponse(PublicPraiseBean baseBean) {
                // Any of data, property list, level name or overall rank being null counts as no
                // data. The no-data view is shown and both rank sections are hidden.
                if(baseBean.getData()==null||baseBean.getData().getProperty()==null||baseBean.getData().getLevel_name()==null
                        ||baseBean.getData().getOverall_rank()==null){
                    //无数据
                    noDataView.setVisibility(View.VISIBLE);
                    ll_rank_info.setVisibility(View.GONE);
                    ll_toatal_rank.setVisibility(View.GONE);
                }else{
                    noDataView.setVisibility(View.GONE);
                    ll_rank_info.setVisibility(View.VISIBLE);
                    ll_toatal_rank.setVisibility(View.VISIBLE);
                    // Each property's name is compared with the six fixed category names. Unknown
                    // names are ignored, and a repeated name overwrites the earlier one. Example:
                    // a property named 空间 with score 4.5 and rank 3, under level name L, sets
                    // "4.5" on txtv_space and "L排行第3位" on txtv_space_pos, and stores "4.5" for the
                    // radar chart.
                    for(int i=0;i<baseBean.getData().getProperty().size();i++){
                        //右排行显示
                        if(baseBean.getData().getProperty().get(i).getName().equals("空间")){
                            txtv_space.setText(String.valueOf(baseBean.getData().getProperty().get(i).getScore()));
                            txtv_space_pos.setText(baseBean.getData().getLevel_name()+"排行第"+String.valueOf(baseBean.getData().getProperty().get(i).getRank())+"位");
                            scoreVale.put("空间",String.valueOf(baseBean.getData().getProperty().get(i).getScore()));
                        }else if(baseBean.getData().getProperty().get(i).getName().equals("性能")){
                            txtv_function.setText(String.valueOf(baseBean.getData().getProperty().get(i).getScore()));
                            txtv_function_pos.setText(baseBean.getData().getLevel_name()+"排行第"+String.valueOf(baseBean.getData().getProperty().get(i).getRank())+"位");
                            scoreVale.put("性能",String.valueOf(baseBean.getData().getProperty().get(i).getScore()));
                        }else if(baseBean.getData().getProperty().get(i).getName().equals("外观")){
                            txtv_surface.setText(String.valueOf(baseBean.getData().getProperty().get(i).getScore()));
                            txtv_surface_pos.setText(baseBean.getData().getLevel_name()+"排行第"+String.valueOf(baseBean.getData().getProperty().get(i).getRank())+"位");
                            scoreVale.put("外观",String.valueOf(baseBean.getData().getProperty().get(i).getScore()));
                        }else if(baseBean.getData().getProperty().get(i).getName().equals("内饰")){
                            txtv_trim.setText(String.valueOf(baseBean.getData().getProperty().get(i).getScore()));
                            txtv_trim_pos.setText(baseBean.getData().getLevel_name()+"排行第"+String.valueOf(baseBean.getData().getProperty().get(i).getRank())+"位");
                            scoreVale.put("内饰",String.valueOf(baseBean.getData().getProperty().get(i).getScore()));
                        }else if(baseBean.getData().getProperty().get(i).getName().equals("舒适")){
                            txtv_comfort.setText(String.valueOf(baseBean.getData().getProperty().get(i).getScore()));
                            txtv_comfort_pos.setText(baseBean.getData().getLevel_name()+"排行第"+String.valueOf(baseBean.getData().getProperty().get(i).getRank())+"位");
                            scoreVale.put("舒适",String.valueOf(baseBean.getData().getProperty().get(i).getScore()));
                        }else if(baseBean.getData().getProperty().get(i).getName().equals("油耗")){
                            txtv__oil_wear.setText(String.valueOf(baseBean.getData().getProperty().get(i).getScore()));
                            txtv__oil_wear_pos.setText(baseBean.getData().getLevel_name()+"排行第"+String.valueOf(baseBean.getData().getProperty().get(i).getRank())+"位");
                            scoreVale.put("油耗",String.valueOf(baseBean.getData().getProperty().get(i).getScore()));
                        }
                    }
                    //右总额排行显示
                    txtv_score.setText(String.valueOf(baseBean.getData().getOverall_rank().getScore()));
                    // The overall rank uses the same level name. For example, rank 7 with level
                    // name L shows "在全部L中排行第7位".
                    txtv_score_pos.setText("在全部"+baseBean.getData().getLevel_name()+"中排行第"+String.valueOf(baseBean.getData().getOverall_rank().getRank())+"位");
                    //雷达图数值设置
                    initRadarData(scoreVale);
                }
                // Runs for both the no-data branch and the filled branch.
                mProgress.setVisibility(View.GONE);
            }
        }, new GsonErrorListener(getActivity()) {
            @Override
            public void onGsonErrorRespinse(VolleyError gsonError) {
                // On error the no-data view is hidden as well, so only the overlay added below is
                // visible.
                noDataView.setVisibility(View.GONE);
                ll_rank_info.setVisibility(View.GONE);
                ll_toatal_rank.setVisibility(View.GONE);
                //隐藏进度
                mProgress.setVisibility(View.GONE);
                //如果视图已存在则先删除
                if (mFailedView != null) {
                    // Any earlier overlay is removed first, so repeated failures do not stack
                    // several overlays on the root view.
                    NetworkInitFailedUtil.delFailedView((ViewGroup) view, mFailedView);
                    mFailedView = null;
                }
                //弹出联网错误的地方
                mFailedView = NetworkInitFailedUtil.addFailedView(getActivity(), (ViewGroup) view);
                //重试按钮
                mFailedRetryView = mFailedView.findViewById(R.id.failed_retry_tv);
                // The listener is attached to the retry view inside the overlay that was just
                // added.
                mFailedRetryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is disabled and its listener cleared before anything else, so
                        // a quick second tap cannot send a second request. The overlay is removed
                        // before the new request because another failure would add a fresh
                        // overlay.
                        mFailedRetryView.setEnabled(false);
                        mFailedRetryView.setEnabled(false);
                        mFailedRetryView.setOnClickListener(null);
                        mFailedRetryView = null;
                        //先删除弹出层
                        NetworkInitFailedUtil.delFailedView((ViewGroup) view, mFailedView);
                        mFailedView = null;
                        //重新请求
                        getDataFromServer();
                    }
                });
            }
        },params);
        //设置tag用来退出时终止网络请求
        VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);
    }
    /**
     * 初始化雷达图数据
     * */
    public void initRadarData(HashMap<String, String> scoreVale){
        //设置网格模式
        radarView.setWebMode(1);
        //设置动画时长
        radarView.animeValue(2000);
        // Rotation is turned off, so the six axes stay in the order set below.
        radarView.setRotationEnable(false);
        //设置层数
        radarView.setLayer(4);
        //设置节点文本
        List<String> vertexText = new ArrayList<String>();
        // The values list below must be filled in this same order. The n-th value is drawn on the
        // n-th vertex label.
        Collections.addAll(vertexText, "外观", "性能", "空间", "油耗", "舒适","内饰");
        radarView.setVertexText(vertexText);
        //设置节点值
        values = new ArrayList<Float>();
        // The six names are normally filled in by the response loop. A missing name is drawn as 0.
        values.add(radarValue(scoreVale, "外观"));
        values.add(radarValue(scoreVale, "性能"));
        values.add(radarValue(scoreVale, "空间"));
        values.add(radarValue(scoreVale, "油耗"));
        values.add(radarValue(scoreVale, "舒适"));
        values.add(radarValue(scoreVale, "内饰"));
        // The six values are wrapped as one data set and coloured from the resources before being
        // handed to the chart.
        RadarData data = new RadarData(values);
        data.setColor(getResources().getColor(R.color.public_praise_color_1));
        radarView.addData(data);
    }

    /**
     * Returns 0 when the category is missing and otherwise parses the stored string. For example,
     * "4.5" gives 4.5f. A non-numeric string makes Float.valueOf throw NumberFormatException.
     */
    private static Float radarValue(HashMap<String, String> scoreVale, String name){
        String value = scoreVale.get(name);
        return value == null ? 0f : Float.valueOf(value);
    }

    //-----------------------生命周期方法---------------------//
    @Override
    public void onDestroy() {
        // Cancels every queued request tagged for this instance before the fragment is torn down,
        // so no pending response is delivered to its views afterwards.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

}
