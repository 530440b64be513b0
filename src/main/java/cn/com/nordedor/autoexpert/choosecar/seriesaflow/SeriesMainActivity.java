/*
 * Shows one car series as a tab pager, and every tab fragment gets the series id read from the
 * launch intent. A title bar holds buttons that pass their clicks on to listeners the fragments
 * register. onCreate reads the intent extras, shortens the tab titles when news is hidden, creates
 * the handler, and then init wires the pager, the indicator and the buttons and posts the starting
 * tab through that handler. Page changes show or hide the bar's option buttons, and fragments can
 * also switch them or reach the concern and share views through public accessors. Location
 * permission is asked for one step at a time, and a local broadcast keeps the city label current.
 */
package cn.com.nordedor.autoexpert.choosecar.seriesaflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.CarSeriesBean;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.PermissionUtils;
import cn.com.nordedor.autoexpert.util.db.DBHelper;
import cn.com.nordedor.autoexpert.widget.viewpageindicator.TabPageIndicator;

import org.apache.commons.lang.StringUtils;

/**
 * 车系主页面
 * Activity启动Intent参数：INTENT_KEY_SERIES_ID，the参数名为：series_id，车系id，String型
 *                       INTENT_KEY_SERIES_EMMISSION，the参数名为：emission，车型标准，int型
 *                       INTENT_KEY_SERIES_INDEX，the参数名为：index，tab index,int型
 */
public class SeriesMainActivity extends BaseFragmentActivity {
    private static final String LOGTAG = "SeriesMainActivity:";
    // 车系id
    public static final String INTENT_KEY_SERIES_ID = "series_id";
    // 车系名称
    public static final String INTENT_KEY_SERIES_NAME = "series_name";
    // 默认车型标准
    public static final String INTENT_KEY_SERIES_EMMISSION = "emission";
    // default showing tab
    public static final String INTENT_KEY_SERIES_INDEX = "index";
    // 切换城市广播标识
    private static final String CHANGE_CITY_MESSAGE_KEY = "change_city_broadcast";
    // tab页
    private ViewPager vp;
    // tab页适配器
    private FragmentPagerAdapter adapter;
    private TabPageIndicator mIndicator;
    // 标题
    public String[] TITLE = new String[]{ "\u6982\u89c8", "\u914d\u7f6e", "\u7ecf\u9500\u5546", "\u53e3\u7891", "\u8ba8\u8bba", "\u55d6\u4e2a\u8f66"};
    // 车系ID
    public String mSeriesId = null;
    // 车系名称
    public String mSeriesName = null;
    // 默认车型标准
    private int mEmission;
    // 返回
    private View homeAsUpView;
    // 车系名称
    private TextView TitleView;
    // 概览的配置按钮
    private View outlineOptionView;
    // 配置的筛选按钮
    private View parameterOptionView;
    // 经销商的筛选按钮
    private View quotedetailOptionView;
    // 分享按钮
    private View shareView;
    // 添加关注
    private View addConcernView;
    // 添加关注图标
    private ImageView concernIV;
    // 添加关注文字
    private TextView concernTV;
    // 改变城市按钮
    private TextView cityTV;
    // Handler
    public static final int HANDLER_MESSAGE_SET_INDEX = 1000;
    /**
     * Created in onCreate before init runs, because setIndex posts through it and does nothing
     * while it is null; onDestroy sets it back to null so later setIndex calls are dropped.
     */
    private Handler mHandler;

    // tab项： 0:概览1:配置2:经销商3:口碑4:讨论5:嗖个车
    public static final int INDEX_SERIES_OUTLINE = 0;
    public static final int INDEX_SERIES_PARAMETER = 1;
    public static final int INDEX_SERIES_QUOTE_DETAIL = 2;
    public static final int INDEX_SERIES_REPUTATION = 3;
    public static final int INDEX_SERIES_DISCUSSIONS = 4;
    /**
     * This last tab has a page only when news is not hidden, because the shortened title array
     * holds five entries and getCount follows TITLE.length.
     */
    public static final int INDEX_SERIES_INFORMATION = 5;
    // LocalBroadcastManager
    private LocalBroadcastManager lbm;

    /**
     * Each click-listener field starts null and is filled only by its public setter; the matching
     * title-bar button passes a click on only while its listener is set, so a click before
     * registration is ignored.
     */
    private OnConcernClickListener mOnConcernClickListener = null;
    public interface OnConcernClickListener{
        public abstract void onClick();
    }

    private OnChangeCityClickListener mOnChangeCityClickListener = null;
    public interface OnChangeCityClickListener{
        /**
         * Receives the city label itself, so the listener can read or change the shown city.
         */
        public abstract void onClick(TextView cityTV);
    }

    private OnParameterClickListener mOnParameterClickListener = null;
    public interface OnParameterClickListener{
        public abstract void onClick();
    }

    private OnQuotedetailClickListener mOnQuotedetailClickListener = null;
    public interface OnQuotedetailClickListener{
        public abstract void onClick();
    }

    private OnShareClickListener mOnShareClickListener = null;
    public interface OnShareClickListener{
        public abstract void onClick();
    }

    // 广播类
    private CustomReceiver mCustomReceiver = new CustomReceiver();

    // index
    private int mIndex = 0;

    // 定位权限
    private boolean mPermissionCoarseLocation = false;
    /**
     * Both flags are set only from the grant callback and start false on each creation, so
     * checkNeedPermission asks again every time the activity is built.
     */
    private boolean mPermissionFineLocation = false;

    /**
     * Grant callback handed to PermissionUtils: code 6 marks coarse location and code 5 marks fine
     * location, the same codes checkNeedPermission sends. For example, a grant for code 6 sets the
     * coarse flag, so the else branch starts location at once without asking for fine location.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant(){
        @Override
        public void onPermissionGranted(int requestCode) {
            if(6 == requestCode){
                mPermissionCoarseLocation = true;
            }

            if(5 == requestCode){
                mPermissionFineLocation = true;
            }

            // The first branch is reached only while both flags are still false, which means a
            // grant arrived with a code other than 5 or 6; the check then starts over from coarse.
            if(!mPermissionCoarseLocation && !mPermissionFineLocation){
                checkNeedPermission();
            }else{
                initLocation();
            }
        }

        @Override
        public void onUserRefUsed() {}
    };

    /**
     * Activity创建
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_main_layout);
        setSlidingMenu(0);
        // The id may be null when the extra is absent; it is passed unchanged to the database
        // lookup and to every tab fragment.
        mSeriesId = getIntent().getStringExtra(INTENT_KEY_SERIES_ID);
        if(getIntent().hasExtra(INTENT_KEY_SERIES_NAME)){
            mSeriesName = getIntent().getStringExtra(INTENT_KEY_SERIES_NAME);
        }else{
            // The local database is read only when no name extra was given; a missing record or a
            // blank name leaves mSeriesName null, and init then keeps the layout's title text.
            CarSeriesBean carSeriesBean = DBHelper.getInstance(this).getSeriesById(mSeriesId);
            if (null != carSeriesBean && StringUtils.isNotBlank(carSeriesBean.getName())){
                mSeriesName = carSeriesBean.getName();
            }
        }
        mEmission = getIntent().getIntExtra(INTENT_KEY_SERIES_EMMISSION, 0);
        mIndex = getIntent().getIntExtra(INTENT_KEY_SERIES_INDEX, 0);
        // This must run before the range check below, so the index is clamped against the possibly
        // shortened array: with news hidden and index 5, TITLE has five entries, 4 < 5 holds, and
        // the index becomes 0.
        newsHiddenFun();
        // tab change
        if(mIndex < 0 || TITLE.length - 1 < mIndex){
            mIndex = 0;
        }

        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                switch(msg.what){
                    case HANDLER_MESSAGE_SET_INDEX:
                        int index = msg.arg1;
                        // setIndex accepts any int, so the range is checked here against the
                        // current TITLE length; the pager must exist and the page must differ,
                        // which makes posting the current tab do nothing.
                        if(-1 < index
                                && TITLE.length > index
                                && null != vp
                                && vp.getCurrentItem() != index){
                            vp.setCurrentItem(index);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Runs after the handler exists, so the setIndex call at the end of init can post the
        // starting tab.
        init();
        // 车系详情打开
        PartnerManager.getInstance().umengEvent(SeriesMainActivity.this, "SERIES_OPEN");
        // 检查权限
        checkNeedPermission();
        // 注册广播
        lbm = ((SosocarApplication)getApplication()).getLbm();
        // The receiver is registered only with the application's LocalBroadcastManager for the
        // city-change action; onDestroy unregisters it from the same manager.
        IntentFilter ift1 = new IntentFilter();
        ift1.addAction(CHANGE_CITY_MESSAGE_KEY);
        lbm.registerReceiver(mCustomReceiver, ift1);
    }

    /**
     * Activity恢复时调用
     */
    @Override
    protected void onResume() {
        super.onResume();
        PartnerManager.getInstance().umengOnResume(this);
    }

    /**
     * Activity暂停时调用
     */
    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }

    /**
     * Activity销毁时调用
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCustomReceiver is set at declaration and never cleared, so this branch always runs.
        if(null != mCustomReceiver){
            lbm.unregisterReceiver(mCustomReceiver);
        }
        if(null != mHandler){
            // Drops any pending SET_INDEX message so it never reaches this destroyed activity's
            // pager; clearing the field also makes later setIndex calls do nothing.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * 权限管理回调函数
     * @param requestCode       请求码
     * @param resultCode        返回值
     * @param data              参数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning with request code 9000 repeats the permission check, so any location
        // permission still missing is asked for again.
        if (9000 == requestCode) {
            checkNeedPermission();
        }
    }

    /**
     * 初始化
     */
    private void init(){
        vp = (ViewPager)findViewById(R.id.vp);
        // A limit of TITLE.length - 1 keeps every other page alive: with six tabs the limit is 5,
        // so all tab fragments stay created next to the visible one.
        vp.setOffscreenPageLimit(TITLE.length - 1);
        adapter = new SeriesMainAdapter(getSupportFragmentManager());
        vp.setAdapter(adapter);

        //顶部导航
        mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(vp);
        mIndicator.setVisibility(View.VISIBLE);
        // The listener goes on the indicator, which is bound to the pager above. Each page change
        // sets the option buttons and sends an analytics event whose name is the position plus
        // one, for example page 2 gives SERIES_NAVI_TAG3.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if(null != mIndicator.getmTabLayout() && mIndicator.getmTabLayout().getChildCount() > 0) {
                }
                // This switch never makes the parameter button visible: on the parameter tab its
                // visibility is left unchanged, so only setParameterOptionViewVisibility shows it.
                switch(position) {
                    case INDEX_SERIES_OUTLINE:
                        outlineOptionView.setVisibility(View.VISIBLE);
                        parameterOptionView.setVisibility(View.GONE);
                        quotedetailOptionView.setVisibility(View.GONE);
                        break;
                    case INDEX_SERIES_PARAMETER:
                        outlineOptionView.setVisibility(View.GONE);
                        quotedetailOptionView.setVisibility(View.GONE);
                        break;
                    case INDEX_SERIES_QUOTE_DETAIL:
                        outlineOptionView.setVisibility(View.GONE);
                        parameterOptionView.setVisibility(View.GONE);
                        quotedetailOptionView.setVisibility(View.VISIBLE);
                        break;
                    case INDEX_SERIES_REPUTATION:
                    case INDEX_SERIES_DISCUSSIONS:
                    case INDEX_SERIES_INFORMATION:
                    default:
                        outlineOptionView.setVisibility(View.GONE);
                        parameterOptionView.setVisibility(View.GONE);
                        quotedetailOptionView.setVisibility(View.GONE);
                        break;
                }
                // umeng统计，标签页面打开次数
                PartnerManager.getInstance().umengEvent(SeriesMainActivity.this, "SERIES_NAVI_TAG"+(position+1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //返回键
        homeAsUpView = findViewById(R.id.homeAsUpView);
        homeAsUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeriesMainActivity.this.finish();
            }
        });

        //车系名称展现
        TitleView = (TextView)findViewById(R.id.tv_title);
        // A null or blank name leaves the title text from the layout.
        if(StringUtils.isNotBlank(mSeriesName)) {
            TitleView.setText(mSeriesName);
        }

        //概览的配置按钮
        outlineOptionView = findViewById(R.id.outline_option);
        //配置的筛选按钮
        parameterOptionView = findViewById(R.id.parameter_option);
        parameterOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mOnParameterClickListener){
                    mOnParameterClickListener.onClick();
                }
            }
        });
        //经销商的筛选按钮
        quotedetailOptionView = findViewById(R.id.quotedetail_option);
        // The dealer-filter analytics event is sent only when a registered listener handled the
        // click.
        quotedetailOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mOnQuotedetailClickListener){
                    mOnQuotedetailClickListener.onClick();
                    //统计，点击经销商状态栏筛选按钮
                    PartnerManager.getInstance().umengEvent(SeriesMainActivity.this, "TYPE_DEALER_FLITER");
                }
            }
        });

        // 关注图标
        concernIV = (ImageView)findViewById(R.id.concern_iv);
        // 关注文字
        concernTV = (TextView)findViewById(R.id.concern_tv);
        // 加关注按钮
        addConcernView = findViewById(R.id.add_concern_menu_layout);
        addConcernView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides the listener, both concern views must have been found in the layout;
                // they are exposed through getConcernIV and getConcernTV.
                if(null != mOnConcernClickListener && null != concernIV && null != concernTV) {
                    mOnConcernClickListener.onClick();
                    PartnerManager.getInstance().umengEvent(SeriesMainActivity.this, "SERIES_LIKE");
                }
            }
        });

        // 改变城市按钮
        cityTV = (TextView)findViewById(R.id.city_tv);
        // The first city text comes from the application; CustomReceiver sets it again on each
        // city-change broadcast.
        cityTV.setText((((SosocarApplication)getApplication()).getCity()));
        cityTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mOnChangeCityClickListener && null != cityTV) {
                    mOnChangeCityClickListener.onClick(cityTV);
                    PartnerManager.getInstance().umengEvent(SeriesMainActivity.this, "SERIES_LOCATION");
                }
            }
        });

        // 分享
        shareView = findViewById(R.id.shareView);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mOnShareClickListener && null != shareView) {
                    mOnShareClickListener.onClick();
                }
            }
        });

        // The starting tab, already clamped in onCreate, is applied 200 ms later through the
        // handler, not straight away.
        setIndex(mIndex);
    }

    /**
     * 设置tab index
     * @param index tab index
     */
    public void setIndex(int index){
        // Posts the switch with a 200 ms delay instead of changing the page at once; calls made
        // before the handler exists or after onDestroy are dropped, and the range check happens
        // only when the message is handled.
        if(null != mHandler) {
            Message msg = new Message();
            msg.what = HANDLER_MESSAGE_SET_INDEX;
            msg.arg1 = index;
            mHandler.sendMessageDelayed(msg, 200);
        }
    }

    public void setOnConcernClickListener(OnConcernClickListener onConcernClickListener){
        this.mOnConcernClickListener = onConcernClickListener;
    }

    public void setOnChangeCityClickListener(OnChangeCityClickListener onChangeCityClickListener){
        this.mOnChangeCityClickListener = onChangeCityClickListener;
    }

    public void setOnParameterClickListener(OnParameterClickListener onParameterClickListener){
        this.mOnParameterClickListener = onParameterClickListener;
    }

    public void setOnQuotedetailClickListener(OnQuotedetailClickListener onQuotedetailClickListener){
        this.mOnQuotedetailClickListener = onQuotedetailClickListener;
    }

    public void setOnShareClickListener(OnShareClickListener onShareClickListener){
        this.mOnShareClickListener = onShareClickListener;
    }

    public ImageView getConcernIV(){
        return this.concernIV;
    }


    public View getShareView(){
        return this.shareView;
    }

    public TextView getConcernTV(){
        return this.concernTV;
    }

    /**
     * Reads the pager directly, so init must have run; it returns the page now shown, not an index
     * still pending from setIndex.
     */
    public int getIndex(){
        return vp.getCurrentItem();
    }

    /**
     * Both visibility setters check for null, so a call before init does nothing.
     */
    public void setParameterOptionViewVisibility(int visibility){
        if(null != parameterOptionView) {
            parameterOptionView.setVisibility(visibility);
        }
    }

    public void setQuotedetailOptionViewViewVisibility(int visibility){
        if(null != quotedetailOptionView) {
            quotedetailOptionView.setVisibility(visibility);
        }
    }
    /*--------------------------------------------------------------------------------------*/
    /*                        动态权限相关开始                                                */
    /*--------------------------------------------------------------------------------------*/

    /**
     * 权限请求结果分发
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to PermissionUtils together with mPermissionGrant as the callback for
        // granted requests.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }


    /**
     * 权限检查    SDK从23以后需要对危险权限进行动态检查。
     * 定位权限
     */
    private void checkNeedPermission() {
        // Asks for one permission per call: coarse with code 6 first, and fine with code 5 only
        // once coarse is granted; when both flags are true it does nothing.
        if (!this.mPermissionCoarseLocation) {// 不具有获取权限
            PermissionUtils.requestPermission(this, 6, this.mPermissionGrant);
        } else if (!mPermissionFineLocation) {
            PermissionUtils.requestPermission(this, 5, this.mPermissionGrant);
        }
    }

    /**
     * 启动定位
     */
    private void initLocation() {
        ((SosocarApplication) (this.getApplication())).startRequestLocation();
    }

    /*--------------------------------------------------------------------------------------*/
    /*                         动态权限相关结束                                                */
    /*--------------------------------------------------------------------------------------*/

    /**
     * 新闻功能屏蔽
     */
    private void newsHiddenFun(){
        // 新闻屏蔽
        if(SharedPreferencesManager.getInstance().isNewsHidden(this)) {
            // The shortened array drops the sixth title, so getCount shrinks to five and the
            // information tab is never built.
            TITLE = new String[]{"\u6982\u89c8", "\u914d\u7f6e", "\u7ecf\u9500\u5546", "\u53e3\u7891", "\u8ba8\u8bba"};
        }
    }

    /**
     * Tab页适配器
     */
    class SeriesMainAdapter extends FragmentPagerAdapter {

        public SeriesMainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment mFragment = null;
            // Each page gets a new fragment built from mSeriesId, and the first two also get
            // mEmission; any position outside the six constants falls back to the outline page.
            switch(position){
                case INDEX_SERIES_OUTLINE:
                    // 车系首页
                    mFragment = SeriesOutlineFragment.newInstance(mSeriesId, mEmission);
                    break;
                case INDEX_SERIES_PARAMETER:
                    // 车系报价配置页面
                    mFragment = SeriesParameterFragment.newInstance(mSeriesId, mEmission);
                    break;
                case INDEX_SERIES_QUOTE_DETAIL:
                    // 车系经销商信息
                    mFragment = SeriesQuoteDetailFragment.newInstance(mSeriesId);
                    break;
                case INDEX_SERIES_REPUTATION:
                    // 口碑
                    mFragment = PublicPraiseFragment.newInstance(mSeriesId);
                    break;
                case INDEX_SERIES_DISCUSSIONS:
                    // 讨论(论坛)
                    mFragment = SeriesDiscussionFragment.newInstance(mSeriesId);
                    break;
                case INDEX_SERIES_INFORMATION:
                    // 资讯
                    mFragment = SeriesInformationListFragment.newInstance(mSeriesId);
                    break;
                default:
                    // 车系首页
                    mFragment = SeriesOutlineFragment.newInstance(mSeriesId, mEmission);
                    break;
            }
            return mFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // TITLE is indexed directly, so positions must stay below getCount.
            return TITLE[position];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }
    }

    /**
     * 切换城市广播接收器
     */
    private class CustomReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            // Updates the label only for the city-change action and only when the label was found;
            // the text is read again from the application, not from the intent.
            if(intent.getAction().equals(CHANGE_CITY_MESSAGE_KEY)
                    && null != cityTV){
                // 展现城市
                cityTV.setText(((SosocarApplication)getApplication()).getCity());
            }
        }
    }
}
