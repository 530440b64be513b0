/*
 * Shows the detail screen for one car model. getData posts the model id and the current city to
 * the model-detail endpoint, stores the returned data in mDataBean and passes it to initView.
 * initView fills in the prices, dealer count, quote WebView, special model, budget figures, config
 * rows, comparison counter and bottom button strip. Click handlers, the share menu and the pull-up
 * listener all read mDataBean, so they act only after a successful response. A local city-change
 * broadcast and a network retry both run getData again, and every request carries the tag built in
 * onCreate so onDestroy can cancel it.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.ModelInfoBean;
import cn.com.nordedor.autoexpert.data.ContrastModelData;
import cn.com.nordedor.autoexpert.dialog.ExposeDialog;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.DESUtil;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.ReboundScrollView;
import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemDataBean;
import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemHorizontalListView;
import cn.com.nordedor.autoexpert.widget.share.ShareDialog;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class CarModelInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Two-page counter for the number of compared models. It stays null until initView runs, which
     * is why onResume checks it before refreshing.
     */
    private ViewFlipper mFlipper;
    /**
     * Tag attached to every request queued by getData and used in onDestroy to cancel them.
     * onCreate builds it from the class name plus Util.getCurTimeLong().
     */
    private String sVolleyTag = "";
    /**
     * Model id read from the launching intent. It is sent with every detail request and forwarded
     * to the comparison and calculator screens.
     */
    private String model_id = null;
    /**
     * Data from the latest successful response, replaced on every reload. It is null before the
     * first response arrives.
     */
    private ModelInfoBean.ModelInfoDataBean mDataBean = null;
    private AutoWeightItemHorizontalListView horizontallistview;
    /**
     * Size of the shared comparison id list as last read by getPKNum.
     */
    private int num = 0;
    private Dialog dialog = null;
    private TextView dealer_price_tv = null;
    private TextView dealer_cnt_tv = null;
    private TextView min_price_tv = null;
    private ReboundScrollView sw_root = null;
    /**
     * Local broadcast manager taken from the application. The receiver registered on it in
     * onCreate is unregistered in onDestroy.
     */
    private LocalBroadcastManager lbm;
    private CustomReceiver mCustomReceiver = new CustomReceiver();
    /**
     * Action the receiver listens for. A matching broadcast triggers getData again, which picks up
     * the application's current city id.
     */
    private static final String CHANGE_CITY_MESSAGE_KEY = "change_city_broadcast";
    /**
     * Emission value from the launching intent, 0 when the extra is absent. It is only forwarded
     * to CarConfigActivity.
     */
    private int mEmission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag must be set before getData below, because the request is queued under it and
        // cancelled by it later.
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setTitle("");
        setContentView(R.layout.car_model_info_layout);
        model_id = getIntent().getStringExtra("model_id");
        mEmission = getIntent().getIntExtra("emission", 0);
        // Starts the load. The root, pk and bottom layouts become visible only when initView
        // receives the data.
        getData();
        lbm = ((SosocarApplication)getApplication()).getLbm();
        IntentFilter ift1 = new IntentFilter();
        ift1.addAction(CHANGE_CITY_MESSAGE_KEY);
        lbm.registerReceiver(mCustomReceiver, ift1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        // The share item is forced visible here; onOptionsItemSelected ignores taps on it until
        // share data has loaded.
        menu.findItem(R.id.menu_share).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Binds one response to the layout; a null bean only writes a log line and leaves the screen
     * unchanged. Because a city change runs this again, the config list and the flipper clear
     * their children before adding new ones.
     */
    private void initView(ModelInfoBean.ModelInfoDataBean mBean) {
        if (mBean != null) {
            ImageView iv_car_model_img = (ImageView) findViewById(R.id.iv_car_model_img);
            //记得使用占位图
            Glide.with(CarModelInfoActivity.this).load(mBean.getSeries().getPic()).placeholder(R.drawable.default_car_logo_l).dontAnimate().into(iv_car_model_img);
            setTitle(mBean.getBrand_name() + " " + mBean.getSeries().getName());
            //车型名
            TextView carModelName = (TextView) findViewById(R.id.tv_carModelName);
            // Heading is year + 款 + series name + model name, so year 2018 gives "2018款 <series>
            // <model>".
            carModelName.setText(mBean.getModel().getYear() + "款 " + mBean.getSeries().getName() + " " + mBean.getModel().getName());
            //厂商指导价
            dealer_price_tv = (TextView) findViewById(R.id.dealer_price_tv);
            // The 万 suffix is added only when a guide price is present and is not the 暂无
            // placeholder; otherwise the placeholder text is shown.
            if (!StringUtils.isEmpty(mBean.getModel().getGuide_price()) && !"暂无".equals(mBean.getModel().getGuide_price())) {
                dealer_price_tv.setText("指导价：" + mBean.getModel().getGuide_price() + "万");
            } else {
                dealer_price_tv.setText("指导价：暂无");
            }
            //经销商个数
            dealer_cnt_tv = (TextView) findViewById(R.id.dealer_cnt_tv);
            dealer_cnt_tv.setText("为您找到" + mBean.getModel().getDealer_cnt() + "家经销商");
            // The dealer count is visible and clickable only when the server reports that dealers
            // exist. A click opens NewQuoteDetailActivity through onClick.
            if (mBean.getModel().isDealer_exist()) {
                dealer_cnt_tv.setOnClickListener(this);
                dealer_cnt_tv.setVisibility(View.VISIBLE);
            } else {
                dealer_cnt_tv.setVisibility(View.GONE);
            }
            //最低价
            min_price_tv = (TextView) findViewById(R.id.min_price_tv);
            // The average dealer price arrives with thousands separators. Commas are stripped and
            // the value is divided by 10000 to express it in 万, so "123,400" becomes 12.34, which
            // is passed to Util.formatNumber with 2, 2.
            if (!StringUtils.isEmpty(mBean.getModel().getDealer_avg_price()) && !"暂无".equals(mBean.getModel().getDealer_avg_price())) {
                min_price_tv.setTextColor(getResources().getColor(R.color.yellow_color_main3));
                double avgPrice = NumberUtils.createDouble(StringUtils.replace(mBean.getModel().getDealer_avg_price(), ",", "")) / 10000;
                min_price_tv.setText(Util.formatNumber(avgPrice, 2, 2) + "万");
                ImageView tv_PriceMark = (ImageView) findViewById(R.id.tv_PriceMark);
                tv_PriceMark.setVisibility(View.VISIBLE);
                // Mark picks the trend icon: 1 up, 2 down, 3 flat. Any other value hides the icon.
                if (mBean.getModel().getMark() == 1) {
                    tv_PriceMark.setBackgroundResource(R.drawable.market_price_up);
                } else if (mBean.getModel().getMark() == 2) {
                    tv_PriceMark.setBackgroundResource(R.drawable.market_price_down);
                } else if (mBean.getModel().getMark() == 3) {
                    tv_PriceMark.setBackgroundResource(R.drawable.market_price_n);
                } else {
                    tv_PriceMark.setVisibility(View.GONE);
                }

            } else {
                min_price_tv.setTextColor(getResources().getColor(R.color.black_color_word1));
                min_price_tv.setText("暂无");
                findViewById(R.id.tv_PriceMark).setVisibility(View.GONE);
            }

            //报价
            WebView webView = (WebView) findViewById(R.id.web_view);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            // Scale 100 combined with the wide-viewport and overview settings below controls how
            // the quote page fits the screen width.
            webView.setInitialScale(100);
            WebSettings ws = webView.getSettings();
            // Enable access to any and all file systems
            ws.setAllowFileAccess(true);
            // 支持javascript
            ws.setJavaScriptEnabled(true);
            // 隐藏webview缩放按钮
            ws.setBuiltInZoomControls(false);
            // 系统插件支持设置
            ws.setPluginState(WebSettings.PluginState.ON);
            ws.setAllowFileAccess(true);
            // 对网页中HTML5的<meta name="viewport" ... initial-scale= ...>标签起作用
            ws.setSupportZoom(true);
            //当此属性为true且支持缩放时，能够使页面原始比例小于100%的页面变大来适应屏幕。
            //如果此属性为false的话，原始比例小于100%的页面会被居中，而不被变大来适应屏幕。
            ws.setUseWideViewPort(true);
            ws.setLoadWithOverviewMode(true);
            // The quote page is loaded with the extra apptoken header built by addHeadersContent.
            // The client set next keeps later link loads inside this view.
            webView.loadUrl(mBean.getModel().getModel_prices_url(), addHeadersContent());
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loads the clicked link in this same view and returns true so no external
                    // browser opens. These later loads go through loadUrl without the header map
                    // passed above.
                    view.loadUrl(url);
                    return true;// 屏蔽href 打开系统浏览器
                }

            });
            //市场价格
            if (!StringUtils.isBlank(mBean.getModel().getMarket_price()) && !"暂无".equals(mBean.getModel().getMarket_price()) && mBean.getModel().getMark() != 1 && mBean.getModel().getMark() != 2 && mBean.getModel().getMark() == 3) {
            }
            //特别车型
            if (mBean.getSpecial_model() != null) {
                ImageView carImageView = (ImageView) findViewById(R.id.iv_carImg);
                //记得使用占位图
                Glide.with(CarModelInfoActivity.this).load(mBean.getSpecial_model().getSrc()).placeholder(R.drawable.default_car_logo_l).dontAnimate().into(carImageView);
                //车型名
                TextView carName = (TextView) findViewById(R.id.tv_carName);
                // The three leading spaces reserve room for the icon. The ImageSpan set below
                // covers only the first character, so the icon replaces one space and two spaces
                // remain as a gap before the name.
                carName.setText("   " + mBean.getSpecial_model().getSpecial_model_name());
                ImageSpan span = new ImageSpan(this, R.drawable.model_info_special_icon);
                Spannable spannable = (Spannable) carName.getText();
                spannable.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextView specialPrice = (TextView) findViewById(R.id.tv_specialPrice);
                // A blank price or the 暂无 placeholder shows the placeholder; any other value gets
                // the 万 suffix.
                if (StringUtils.isBlank(mBean.getSpecial_model().getPrice()) || "暂无".equals(mBean.getSpecial_model().getPrice())) {
                    specialPrice.setText("暂无");
                } else {
                    specialPrice.setText(mBean.getSpecial_model().getPrice() + "万");
                }

                findViewById(R.id.rl_specialLayout).setOnClickListener(this);
                findViewById(R.id.ll_specialLayout).setVisibility(View.VISIBLE);
            }
            //费用问号
            TextView cost_icon = (TextView) findViewById(R.id.cost_icon);
            cost_icon.setOnClickListener(this);
            //点击图标去车辆费用算
            View ll_expense = findViewById(R.id.ll_expense);
            ll_expense.setOnClickListener(this);
            //购车总预算
            TextView total_price_tv = (TextView) findViewById(R.id.total_price_tv);
            // Budget figures are shown exactly as the server sends them, with no formatting.
            // getEstimated_price() is dereferenced without a null check here.
            total_price_tv.setText(mBean.getEstimated_price().getTotal());
            //裸车价格
            TextView naked_price_tv = (TextView) findViewById(R.id.naked_price_tv);
            naked_price_tv.setText(mBean.getEstimated_price().getNaked_price());
            //必要支出
            TextView must_cost_tv = (TextView) findViewById(R.id.must_cost_tv);
            must_cost_tv.setText(mBean.getEstimated_price().getMust_cost());
            //保险
            TextView insurance_tv = (TextView) findViewById(R.id.insurance_tv);
            insurance_tv.setText(mBean.getEstimated_price().getInsurance());

            TextView advertise_tv = (TextView) findViewById(R.id.advertise_tv);
            // The advert line is hidden when the text is null or empty.
            if (StringUtils.isEmpty(mBean.getAdvertise())) {
                advertise_tv.setVisibility(View.GONE);
            } else {
                advertise_tv.setText(mBean.getAdvertise());
                advertise_tv.setVisibility(View.VISIBLE);

            }
            //基本配置
            List<ModelInfoBean.BasicConfig> configs = mBean.getModel().getModel_basic_config();

            // Rows are rebuilt from scratch so a repeated response does not duplicate them. A null
            // or empty list leaves any earlier rows in place.
            if (configs != null && !configs.isEmpty()) {
                LinearLayout configLayout = (LinearLayout) findViewById(R.id.ll_configLayout);
                configLayout.removeAllViews();
                for (ModelInfoBean.BasicConfig basicConfig : configs) {
                    configLayout.addView(onCreateConfigItemView(basicConfig));
                }
            }
            //对比车型数flipper
            mFlipper = (ViewFlipper) findViewById(R.id.vf_flipper);
            // Animations for the flipper's switch between its two pages, the current count and the
            // count plus one.
            mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
            mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
            findViewById(R.id.ll_pk).setOnClickListener(this);
            findViewById(R.id.tv_detailConfig).setOnClickListener(this);

            findViewById(R.id.ll_pk).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bottomLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_rootLayout).setVisibility(View.VISIBLE);

            horizontallistview = (AutoWeightItemHorizontalListView) findViewById(R.id.horizontallistview);
            // The bottom strip is shown only when the response carries at least one button;
            // otherwise it is hidden.
            if (mBean != null && mBean.getBtn_list() != null && !mBean.getBtn_list().isEmpty()) {
                final BottomAutoWeightItemArrayAdapter adapter = new BottomAutoWeightItemArrayAdapter(this, mBean.getBtn_list(), horizontallistview);
                horizontallistview.setAdapter(adapter);
                horizontallistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each click appends trail_page=15 to the item's link and opens it through
                        // SchemeCenterActivity with the item's login flag. It also reports the
                        // item's source id, and links containing require_price record an extra
                        // analytics event.
                        String url = Util.addUrlParameter(((AutoWeightItemDataBean) adapter.getItem(position)).getLinkUrl(), "trail_page", "15");
                        SchemeCenterActivity.startScheme(CarModelInfoActivity.this, url, ((AutoWeightItemDataBean) adapter.getItem(position)).isLogin());
                        Util.httpStatistic(((AutoWeightItemDataBean) adapter.getItem(position)).getSourceId(), "", "", false, CarModelInfoActivity.this);
                        if (StringUtils.contains(((AutoWeightItemDataBean) adapter.getItem(position)).getLinkUrl(), "require_price")) {
                            PartnerManager.getInstance().umengEvent(CarModelInfoActivity.this, "TYPE_QUERY");
                        }
                    }
                });
                horizontallistview.setVisibility(View.VISIBLE);
            } else {
                horizontallistview.setVisibility(View.GONE);
            }
            // The counter can be filled only now, because getPKNum dereferences mFlipper, which
            // was assigned just above.
            getPKNum();
            // Rebuilds the options menu now that mDataBean holds the loaded data.
            invalidateOptionsMenu();
            // The formula is persisted through its own serializable method only when its version
            // is not blank.
            if (mBean != null && mBean.getFormula() != null && StringUtils.isNotBlank(mBean.getFormula().getVersion())) {
                mBean.getFormula().serializable(this);
            }
            sw_root = (ReboundScrollView) findViewById(R.id.sw_root);
            sw_root.setSupportPullUp(false, true);
            sw_root.setOnPullListener(new ReboundScrollView.OnPullListener() {

                @Override
                public void onPull(boolean isPullDown, boolean isPullUp) {
                    // Pulling up past the end opens the full configuration screen with the same
                    // extras as the tv_detailConfig click.
                    if (isPullUp) {
                        Intent intent = new Intent(CarModelInfoActivity.this, CarConfigActivity.class);
                        intent.putExtra("model_id", mDataBean.getModel().getId());
                        intent.putExtra("series_id", mDataBean.getSeries().getId());
                        intent.putExtra("emission", mEmission);
                        startActivity(intent);
                        PartnerManager.getInstance().umengEvent(CarModelInfoActivity.this, "TYPE_MORECONFIG");
                    }
                }
            });
        } else {
            FileUtil.saveLog("carmodelinfo activity initview mbean is null");
        }
    }

    /**
     * create item view for the config info
     */
    private View onCreateConfigItemView(ModelInfoBean.BasicConfig mConfig) {
        // Inflates the row without a parent; the caller attaches it with addView.
        View view = LayoutInflater.from(this).inflate(R.layout.config_item, null);
        TextView configTitle = (TextView) view.findViewById(R.id.title);
        configTitle.setText(mConfig.getName());
        TextView configContent = (TextView) view.findViewById(R.id.content);
        configContent.setText(mConfig.getValue());
        return view;
    }

    private void getData() {
        // The loading view stays up until either callback dismisses it.
        showLoadingView(true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("model_id", model_id);
        // The city comes from the application, so getData after a city-change broadcast fetches
        // data for the new city.
        params.put("city_id", ((SosocarApplication) getApplication()).getCity_id());
        GsonRequest<ModelInfoBean> gsonRequest = new GsonRequest<ModelInfoBean>(this, Request.Method.POST, ApiEndpoints.MODELS_DETAIL_URL, ModelInfoBean.class, new Response.Listener<ModelInfoBean>() {

            @Override
            public void onResponse(ModelInfoBean bean) {
                // Stored before initView so click, menu and pull handlers read the same data that
                // was just bound.
                mDataBean = bean.getData();
                initView(mDataBean);
                dismissLoadingView();
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                dismissLoadingView();
                // The failure view's retry reaches getData again through netWorkFailedRetry.
                showNetWorkFailedView();
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    @Override
    public void netWorkFailedRetry() {
        super.netWorkFailedRetry();
        // Re-runs the same request with the current model id and city.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dealer_cnt_tv://为您找到几家经销商
                // The dealer list gets the series, model and year of the loaded data, plus
                // constant values for verified ("2") and from_model ("1").
                Intent intent = new Intent(this, NewQuoteDetailActivity.class);
                intent.putExtra("series_id", mDataBean.getSeries().getId());
                intent.putExtra("series_name", mDataBean.getSeries().getName());
                intent.putExtra("model_id", mDataBean.getModel().getId());
                intent.putExtra("year", mDataBean.getModel().getYear());
                intent.putExtra("verified", "2");
                intent.putExtra("from_model", "1");
                startActivity(intent);
                // 友盟统计
                PartnerManager.getInstance().umengEvent(this, "TYPE_DEALER");
                break;
            case R.id.cost_icon://费用问号
                // Always uses type 2, so the budget dialog layout shows the server's estimate
                // rule.
                showPriceTipsDialog("费用试算", mDataBean.getEstimated_price().getEstimated_rule(), 2);
                break;
            case R.id.ll_expense://购车预算
                // Opens the calculator only when a naked price exists. Whitespace and commas are
                // removed and the value is divided by 10000, so "150,000" sends reply_price 15.0.
                if (mDataBean != null && mDataBean.getEstimated_price() != null && StringUtils.isNotBlank(mDataBean.getEstimated_price().getNaked_price())) {
                    Intent intent1 = new Intent(this, BuyCarCalculatorActivity.class);
                    intent1.putExtra("modelId", model_id);
                    intent1.putExtra("reply_price", Double.parseDouble(StringUtils.replace(StringUtils.deleteWhitespace(mDataBean.getEstimated_price().getNaked_price()), ",", ""))/10000);
                    startActivity(intent1);
                    // 友盟统计
                    PartnerManager.getInstance().umengEvent(this, "TYPE_PRICE");
                }

                break;
            case R.id.tv_detailConfig://更多基本配置
                Intent intent2 = new Intent(this, CarConfigActivity.class);
                intent2.putExtra("model_id", mDataBean.getModel().getId());
                intent2.putExtra("series_id", mDataBean.getSeries().getId());
                intent2.putExtra("emission", mEmission);
                startActivity(intent2);
                PartnerManager.getInstance().umengEvent(this, "TYPE_MORECONFIG");
                break;
            case R.id.ll_pk://对比
                // The comparison list screen receives this model's id. When the user returns,
                // onResume refreshes the counter.
                Intent pkIntent = new Intent(this, ContrastCarListActivity.class);
                pkIntent.putExtra("model_id", model_id);
                startActivity(pkIntent);
                PartnerManager.getInstance().umengEvent(this, "TYPE_PK");
                break;
            default:
                break;
        }
    }

    /**
     * 介绍dialog
     */
    private void showDialog() {
        // The tips dialog cannot be closed with back or an outside touch, and its confirm callback
        // does nothing.
        ExposeDialog exposeDialog = new ExposeDialog(this, R.layout.carmodelinfo_tips_layout, new ExposeDialog.OnConfirm2ClickListener() {

            @Override
            public void onConfirmClick(String exposeString) {

            }
        });
        exposeDialog.setCancelable(false);
        exposeDialog.setCanceledOnTouchOutside(false);
        exposeDialog.show();
    }

    private void getPKNum() {
        // Reads the application-wide comparison list, so changes made on other screens show up
        // here the next time the counter is rebuilt.
        ContrastModelData contrastModelData = ((SosocarApplication) getApplication()).getContrastModelData();
        List<String> contrastModelIdList = contrastModelData.getContrastModelIdList();
        num = contrastModelIdList.size();
        TextView currentNum = new TextView(this);
        currentNum.setTextSize(21);
        currentNum.setTextColor(0xffffffff);
        currentNum.setGravity(Gravity.CENTER);
        // The two pages show the count and the count plus one; with 3 stored ids they read "3" and
        // "4".
        currentNum.setText(num + "");
        TextView nextNum = new TextView(this);
        nextNum.setTextSize(21);
        nextNum.setTextColor(0xffffffff);
        nextNum.setGravity(Gravity.CENTER);
        nextNum.setText((num + 1) + "");
        // Cleared first because this runs on every resume; without it, old pages would pile up in
        // the flipper.
        mFlipper.removeAllViews();
        mFlipper.addView(currentNum, 0);
        mFlipper.addView(nextNum, 1);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_share:
                // Sharing happens only after data with share content has loaded; otherwise the tap
                // does nothing.
                if (mDataBean != null && mDataBean.getShare() != null) {
                    ShareDialog shareDialog = new ShareDialog(this, 95);
                    shareDialog.setShareContent(mDataBean.getShare().getUrl(), mDataBean.getShare().getSharePic(), mDataBean.getShare().getDesc(), mDataBean.getShare().getTitle());
                    shareDialog.setWxMiniApp(mDataBean.getShare().getMinaPath(),0);

                    shareDialog.show();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 添加到待比较的车型列表
     */
    private void addContrastModelId(String contrastModelId) {
        // Appends an id so the newest entry sits at the end, then trims from the front to keep at
        // most 6. With 8 ids, the loop starts at 8-1-6=1 and removes indexes 1 and 0, leaving the
        // newest 6. Each removed id also goes to removeSelectedModelId. A blank id changes and
        // saves nothing.
        ContrastModelData contrastModelData = ((SosocarApplication) getApplication()).getContrastModelData();
        List<String> contrastModelIdList = contrastModelData.getContrastModelIdList();
        if (!StringUtils.isBlank(contrastModelId)) {
            // An id already present is moved to the end so it counts as the newest.
            if (contrastModelIdList.contains(contrastModelId)) {
                contrastModelIdList.remove(contrastModelId);
                contrastModelIdList.add(contrastModelId);
            } else {
                contrastModelIdList.add(contrastModelId);
            }
            if (contrastModelIdList.size() > 6) {
                for (int i = contrastModelIdList.size() - 1 - 6; i > -1; i--) {
                    contrastModelData.removeSelectedModelId(contrastModelIdList.remove(i));
                }
            }
            ((SosocarApplication) getApplication()).saveContrastModelData();
        }
    }

    /**
     * 价格提示dailog
     *
     * @param type    1：常规 2：预算试算
     */
    private void showPriceTipsDialog(String title, String content, int type) {
        // Kept in a field so the confirm listener can dismiss it.
        dialog = new Dialog(this, R.style.cornersDialog);
        View view;
        // Type 1 uses the quote-detail layout with a header image; any other type uses the budget
        // layout.
        if (1 == type) {
            view = LayoutInflater.from(this).inflate(R.layout.quotedetail_tips_dialog_layout, null);
            ((ImageView) view.findViewById(R.id.titleIV)).setImageResource(R.drawable.img_quotedetail_tips1);
            TextView titleTV = (TextView) view.findViewById(R.id.titleTV);
            titleTV.setText(title);
            TextView contentTV = (TextView) view.findViewById(R.id.contentTV);
            contentTV.setText(content);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.car_mode_info_budget_tips_dialog_layout, null);
            TextView titleTV = (TextView) view.findViewById(R.id.titleTV);
            titleTV.setText(title);
            TextView contentTV = (TextView) view.findViewById(R.id.contentTV);
            contentTV.setText(content);
        }
        view.findViewById(R.id.confirmTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        // Window attributes are changed after show() so the dialog spans the full width and its
        // height follows its content.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    protected void onResume() {
        // mFlipper is null until the first response is bound, and getPKNum needs it.
        if (mFlipper != null) {
            getPKNum();
        }
        super.onResume();
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels every request queued under this screen's tag before teardown.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
        // Unregisters the city-change receiver that onCreate registered on the same manager.
        if (mCustomReceiver != null) lbm.unregisterReceiver(mCustomReceiver);
    }

    @Override
    protected void finishingToDo() {
        super.finishingToDo();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setResultIntent(boolean isFollow) {
        // The result carries the isFollow flag and passes the launching intent's resultBundle back
        // unchanged.
        Intent intent = new Intent();
        intent.putExtra("isFollow", isFollow);
        intent.putExtra("resultBundle", getIntent().getBundleExtra("resultBundle"));
        setResult(RESULT_OK, intent);
    }

    private Map<String, String> addHeadersContent() {
        // The plaintext is uid|token|seconds since epoch. It is encrypted with DESUtil.encryptDES
        // and wrapped as tk-expert/<app version>(<ciphertext>). If encryption throws, the apptoken
        // header is still sent, but with an empty value.
        String uid = SharedPreferencesManager.getInstance().getUid(this);
        String version = Util.getVersion(this);
        String token = SharedPreferencesManager.getInstance().getToken(this);
        String encryptString = (uid + "|" + token + "|" + System.currentTimeMillis() / 1000);
        String headerContent = "";
        try {
            headerContent = "tk-expert/" + version + "(" + DESUtil.encryptDES(encryptString, "DES_KEY_PLACEHOLDER") + ")";
        } catch (Exception e) {

        }
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("apptoken", headerContent);
        return extraHeaders;
    }
    private class CustomReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the city-change action triggers a reload; other actions are ignored.
            if (intent.getAction().equals(CHANGE_CITY_MESSAGE_KEY)) {
                getData();
            }
        }
    }
}
