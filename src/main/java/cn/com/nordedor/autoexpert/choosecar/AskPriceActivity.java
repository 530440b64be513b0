/*
 * Lets a user send a price inquiry for one car model to dealers in a chosen city, then shows a
 * success screen with recommended models, financing offers and ads. It works in two modes. In the
 * form flow, getData loads the model's demand options from CAR_ASK_URL (or getOnlineCount loads
 * only the usage count when no model is given); showAskPriceView fills the spinners and
 * checkboxes, onClick validates name and phone, and submitAskPrice posts the inquiry. In the
 * A-flow (isAFlow), the form is hidden, a HANDLER_A_FLOW_START message opens
 * SendAskPriceInputDialog or the model picker, and submitAskPriceAFlow posts. Both submit paths
 * send a nonzero response status to askPriceOtherCityFun's dialogs and a zero status to
 * showSuccessView, and both record mCityID for a later consultation post. Every request carries
 * sVolleyTag so that onDestroy can cancel them together.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.bargain.BargainChooseBrandOnLineActivity;
import cn.com.nordedor.autoexpert.beans.AdvInfoBean;
import cn.com.nordedor.autoexpert.beans.AskPriceCountBean;
import cn.com.nordedor.autoexpert.beans.AskPriceSuccessBean;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.CarAskBean;
import cn.com.nordedor.autoexpert.beans.CityBean;
import cn.com.nordedor.autoexpert.beans.InquiryCityBean;
import cn.com.nordedor.autoexpert.beans.ZdlhModelsBean;
import cn.com.nordedor.autoexpert.dialog.SendAskPriceForCityDialog;
import cn.com.nordedor.autoexpert.dialog.SendAskPriceForCityNoDealer1Dialog;
import cn.com.nordedor.autoexpert.dialog.SendAskPriceForCityNoDealer2Dialog;
import cn.com.nordedor.autoexpert.dialog.SendAskPriceInputDialog;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.GlideImageLoader;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;
import cn.com.nordedor.autoexpert.widget.banner.Banner;
import cn.com.nordedor.autoexpert.widget.banner.listener.OnBannerListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick switch serves the form widgets, the
 * success-view links and any recommended-city send buttons, told apart by view id.
 */
public class AskPriceActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Views inside the insurance-booking dialog layout. showInsuranceDialog copies dialogTitle,
     * dialogCancel and dialogOk into them each time before it shows mAlertDialog.
     */
    private TextView contentTV;
    private TextView cancelTV;
    private TextView confirmTV;

    /**
     * Request codes for the sub-screens started from onClick. CITYREQUESTCODE picks the buyer's
     * own city, ASKCITYQUESTCODE picks the city the inquiry goes to, and CHOOSECARMODEL picks the
     * model. onActivityResult branches on each of them.
     */
    private static final int CITYREQUESTCODE = 0;
    private static final int ASKCITYQUESTCODE = 1;
    private static final int CHOOSECARMODEL = 3;

    /*投保状态*/
    private TextView mCancelTextView;
    /**
     * Buttons of the instalment-consultation dialog mPurchaseAlertDialog. Cancel only dismisses
     * it; confirm shows the progress dialog and posts purchaseInsurance.
     */
    private TextView mConfirmTextView;

    /**
     * HANDLER_A_FLOW_START is a Handler message, not a request code. It is posted from onCreate in
     * the A-flow and from a recommended model's ask button on the success view.
     */
    private static final int HANDLER_A_FLOW_START = 100;
    /**
     * When a result comes back with this request code, onActivityResult resumes the A-flow if the
     * user is no longer anonymous and finishes otherwise, whatever the result code is.
     */
    private static final int ASKPRICE_A_FLOW_LOGIN_REQUEST_CODE = 10000;
    /**
     * Request code for the model picker opened in A-flow mode. Its value equals
     * ASKPRICE_OK_RESUL_CODE, but one is compared as a request code and the other is set as a
     * result code, so the two never meet in the same comparison.
     */
    private static final int ASKPRICE_A_FLOW_CHOOSECARMODEL_REQUEST_CODE = 1000;

    /*隐藏软键盘*/
    private static final int HIDE_SOFT_INPUT_MSG = 7001;

    /*询价成功页面返回成功*/
    public static final int ASKPRICE_OK_RESUL_CODE = 1000;
    /**
     * Handler message posted 200 after the success view is built; its handler calls
     * setSlidingMenu(false).
     */
    private static final int BAN_SLIDE = 1003;

    /*预约成功*/
    public static final int RESERVER_OK_RESUL_CODE = 10023;

    //网络请求标签
    private String sVolleyTag = "";

    /**
     * Image carousel on the success view. It is kept as a field so that a later showSuccessView
     * call, or onDestroy, can call releaseBanner on it; its click and page listeners also read the
     * ad list from its tag.
     */
    private Banner adBanner;
    /**
     * Last CarAskBean loaded by getData, null until the first success. The error path checks it to
     * decide whether to show the full network-failure view, and the submit and tv_send branches
     * read its buycar_demand.
     */
    private CarAskBean askBean = null;
    //汽车颜色
    private Spinner carColorSpinner = null;
    //内饰颜色
    private Spinner inColorSpinner = null;
    //购买时间
    private Spinner buyTimeSpinner = null;

    /**
     * dis_loan and loan become displacement_loan and new_car_loan in the demand JSON as "1" or
     * "0". verify becomes the top-level verify parameter and is visible only when the server or
     * the city picker reports verified sales.
     */
    private CheckBox dis_loan = null;
    private CheckBox loan = null;
    private CheckBox verify = null;

    /**
     * Both city TextViews keep the city id in their tag next to the shown name. submitAskPrice
     * puts cityView's tag inside the demand JSON as the buyer's city, and sends askCityView's tag
     * as the city the inquiry goes to.
     */
    private TextView cityView = null;
    private TextView askCityView = null;
    private TextView onLineView = null;
    private LinearLayout salesOnLineLayout = null;


    /**
     * Current model. It comes from the model_id extra, from the model picker's result or from a
     * recommended model's tag, and getData, both submit paths and orderInsurance all send it.
     */
    private String modelId = null;
    /**
     * Set only from the askprice_id extra and sent by getData so that the server returns that
     * inquiry's form; a newly picked model clears it.
     */
    private String ask_price_id = null;
    /**
     * Read from the source extra and set to "likeit" when a recommended model is asked about from
     * the success view.
     */
    private String source = null;
    /**
     * Read from the onlyFinishSelf extra, with true when the extra is absent.
     */
    private boolean isOnlyFinishSelf = true;
    /**
     * Created in onCreate on the main thread, so its three messages (start the A-flow, hide the
     * keyboard, disable sliding) run on the UI thread after the current callback returns.
     */
    private Handler mHandler = null;
    private RelativeLayout rootLayout = null;
    private LinearLayout bottomBtnLayout = null;

    private RelativeLayout hasCarLayout = null;
    private FrameLayout noCarLayout = null;
    private TextView submitView = null;
    /**
     * Overlay over the form while no model is loaded; tapping it asks the user to choose a car
     * first. showAskPriceView hides it once a model's data arrives.
     */
    private View layer = null;
    private EditText et_buyerName = null;
    private EditText et_buyerPhone = null;

    /**
     * True for the one-step flow, in which the form stays hidden and input comes from dialogs.
     * getData and getOnlineCount make no request while it is set, and orderInsurance and
     * purchaseInsurance send the getPhone number instead of the saved inquiry phone.
     */
    private boolean isAFlow = false;
    /**
     * Dialogs are built only when their field is null, and their callbacks set the field back to
     * null, so the next call builds a fresh instance bound to the current modelId. onDestroy
     * dismisses any that are still showing.
     */
    private SendAskPriceForCityDialog mSendAskPriceForCityDialog = null;
    private SendAskPriceInputDialog mSendAskPriceInputDialog = null;
    private SendAskPriceForCityNoDealer1Dialog mSendAskPriceForCityNoDealer1Dialog = null;
    private SendAskPriceForCityNoDealer2Dialog mSendAskPriceForCityNoDealer2Dialog = null;

    /**
     * Set when a recommended model is asked about from the success view. While it is true,
     * cancelling the input dialog, declining another city or a failed A-flow post leaves the
     * success screen open instead of calling finish.
     */
    private boolean isFromRecommend = false;
    /**
     * Inflated from the ViewStub on the first success and reused afterwards, because a ViewStub
     * removes itself from the layout once inflated and cannot be found again.
     */
    private View successView = null;
    private TextView mTextViewTitle;
    /**
     * When true, both submit paths add extra_selections taken from the stored configure-car type.
     */
    private boolean isCheckBoxCheck = false;
    /**
     * Consultation dialog, built once in onCreate and shown by each financing row's consult
     * button.
     */
    private AlertDialog mPurchaseAlertDialog;
    /**
     * Texts for the insurance dialog. They stay empty unless a success response carries an
     * insurance dialog list with at least three entries.
     */
    private String insuranceStr = "";
    private String dialogTitle = "";
    private String dialogOk = "";
    private String dialogCancel = "";
    /**
     * Insurance row on the success view; its click opens mAlertDialog through onClick's rl_order
     * case.
     */
    private TextView txtv_order_insurance;
    private RelativeLayout rl_order;
    private AlertDialog mAlertDialog;
    /**
     * City the last successful inquiry went to. Both submit responses and the A-flow picker result
     * set it, and purchaseInsurance sends it as city_id.
     */
    private String mCityID = "";
    /**
     * Product id of the financing row whose consult button was tapped last; purchaseInsurance
     * sends it as product_id.
     */
    private String mProjectID = "";


    /**
     * Extra that forces the mode; when it is present its boolean wins, even if false, and ABUtil
     * is not asked.
     */
    public static final String INTENT_KEY_A_FLOW = "a_flow";
    /*来源页*/
    public static final String INTENT_KEY_TRAIL_PAGE = "trail_page";
    /**
     * Page id forwarded to the model picker and sent as trail_page. It starts from the intent's
     * trail_page extra, defaulting to 0, and showSuccessView replaces it with 27.
     */
    private int mTrailPage = 0;



    /**
     * Blocking spinner shown only while the insurance booking or consultation request runs; it is
     * separate from the base class's loading view used by the other requests.
     */
    private CustomProgressDialog progressDialog;

    /**
     * Builds the two confirmation dialogs and the handler, reads the extras and starts whichever
     * load the extras call for. The dialogs and handler must exist before the first request, since
     * their callbacks use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animation resources make the screen appear without a transition; finish does the
        // same on the way out.
        overridePendingTransition(0, 0);

        // Class name plus the current time gives this instance its own tag, so that
        // cancelAllRequest in onDestroy cancels only the requests queued here.
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();

        setContentView(R.layout.askprice_layout);
        setTitle("发起询价");
        progressDialog = new CustomProgressDialog(this);
        progressDialog.setTouchAble(false);
        // The dialog layout is inflated with the application context and has no parent; the
        // AlertDialog built below then takes it as its content view.
        View viewDialog = View.inflate(getApplicationContext(), R.layout.order_insurance_dialog_layout, null);

        contentTV = (TextView) viewDialog.findViewById(R.id.contentTV);
        cancelTV = (TextView) viewDialog.findViewById(R.id.cancelTV);
        confirmTV = (TextView) viewDialog.findViewById(R.id.confirmTV);

        // The listener refers to mAlertDialog, which is assigned a few lines below; that is enough
        // because no click can arrive before onCreate finishes.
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
                // The progress dialog is shown before the request starts; both listeners in
                // orderInsurance dismiss it together with mAlertDialog.
                progressDialog.setTouchAble(false);
                progressDialog.show();
                orderInsurance();
                // Reports the booking tap to PartnerManager under the key QUERY_SUCCESS_ORDER at
                // the same moment the request is sent, before any answer comes back.
                PartnerManager.getInstance().umengEvent(AskPriceActivity.this, "QUERY_SUCCESS_ORDER");
            }
        });
        //构建一个AlertDialog
        mAlertDialog = new AlertDialog.Builder(this).setView(viewDialog).create();


        // Second dialog, built the same way, for the instalment consultation on financing rows.
        View viewPurchaseDialog = View.inflate(getApplicationContext(), R.layout.purchase_insurance_dialog_layout, null);

        mCancelTextView = (TextView) viewPurchaseDialog.findViewById(R.id.tv_cancel);
        mConfirmTextView = (TextView) viewPurchaseDialog.findViewById(R.id.tv_confirm);

        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPurchaseAlertDialog.isShowing()) {
                    mPurchaseAlertDialog.dismiss();
                }
            }
        });

        mConfirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the booking confirm: block the screen with the progress dialog,
                // then post. purchaseInsurance's listeners close both dialogs.
                progressDialog.setTouchAble(false);
                progressDialog.show();
                purchaseInsurance();
            }
        });
        //构建一个AlertDialog
        mPurchaseAlertDialog = new AlertDialog.Builder(this).setView(viewPurchaseDialog).create();


        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Dispatches on msg.what; message codes other than these three fall through the
                // switch and do nothing.
                switch (msg.what) {
                    /*一键询价登录后直接调起该方便*/
                    case HANDLER_A_FLOW_START:
                        // A known model opens the input dialog directly. Otherwise the picker
                        // opens with the A-flow flag, and its RESULT_OK reply, which may carry
                        // successdata, comes back under
                        // ASKPRICE_A_FLOW_CHOOSECARMODEL_REQUEST_CODE.
                        if (StringUtils.isNotBlank(modelId)) {
                            askPriceAFlowFun(modelId);
                        } else {
                            Intent it = new Intent(AskPriceActivity.this, BargainChooseBrandOnLineActivity.class);
                            it.putExtra("KEY_ASK_PRICE_A_FLOW", true);
                            /*来源页*/
                            it.putExtra(INTENT_KEY_TRAIL_PAGE, mTrailPage);
                            startActivityForResult(it, ASKPRICE_A_FLOW_CHOOSECARMODEL_REQUEST_CODE);
                        }
                        break;
                    case HIDE_SOFT_INPUT_MSG:
                        // Hides the keyboard for both fields, because either one may hold focus;
                        // hiding through a window token that has no keyboard open has no visible
                        // effect.
                        InputMethodManager im1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im1.hideSoftInputFromWindow(et_buyerName.getApplicationWindowToken(), 0);
                        InputMethodManager im2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im2.hideSoftInputFromWindow(et_buyerPhone.getApplicationWindowToken(), 0);
                    break;
                    case BAN_SLIDE:
                        setSlidingMenu(false);
                        break;
                }
            }
        };

        /*来源页*/
        mTrailPage = getIntent().getIntExtra(INTENT_KEY_TRAIL_PAGE, 0);

        // hasExtra decides the source of the mode: the caller's explicit value when present,
        // otherwise ABUtil's choice for this context.
        if (getIntent().hasExtra(INTENT_KEY_A_FLOW)) {
            isAFlow = getIntent().getBooleanExtra(INTENT_KEY_A_FLOW, false);
        } else {
            isAFlow = ABUtil.isAskPriceFlow(this);
        }

        // Read here as well as in the branch below, so that the A-flow handler message sees the
        // model even when getData returns early.
        modelId = getIntent().getStringExtra("model_id");
        isOnlyFinishSelf = getIntent().getBooleanExtra("onlyFinishSelf", true);

        // source is left null when the extra is absent.
        if (getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        }

        // initView has to run before getData or getOnlineCount, because their callbacks write into
        // the views it looks up and it also sets the default ask city.
        initView();

        // askprice_id takes precedence and reopens an existing inquiry with model_id as well;
        // model_id alone loads a fresh form; with neither, only the usage count is fetched until a
        // car is picked.
        if (getIntent().hasExtra("askprice_id")) {
            ask_price_id = getIntent().getStringExtra("askprice_id");
            getData();
        } else if (getIntent().hasExtra("model_id")) {
            modelId = getIntent().getStringExtra("model_id");
            getData();

        } else {
            getOnlineCount();
        }
        // In the A-flow the form root and action bar are hidden, and the loads above returned
        // without a request. The posted message runs only after onCreate returns and then starts
        // the dialog flow.
        if (isAFlow) {
            getActionBar().hide();
            findViewById(R.id.rl_askprice_root).setVisibility(View.GONE);
            mHandler.sendEmptyMessage(HANDLER_A_FLOW_START);
        }
    }

    //获取在线人数
    private void getOnlineCount() {
        // Loads only the usage count for the page with no model chosen. On error the count shows
        // as "0", so the page still becomes visible.
        if (!isAFlow) {
            showLoadingView(true);

            // Posts with no parameters and this activity as context; the listener and the error
            // listener both end by dismissing the loading view.
            GsonRequest<AskPriceCountBean> gsonRequest = new GsonRequest<AskPriceCountBean>(this, Request.Method.POST, ApiEndpoints.ASK_PRICECOUNT_URL,
                    AskPriceCountBean.class, new Response.Listener<AskPriceCountBean>() {

                @Override
                public void onResponse(AskPriceCountBean bean) {
                    // Passes the count string straight into initView(String), which also reveals
                    // the layout.
                    initView(bean.getData().getAsk_price_cnt());
                    dismissLoadingView();

                }
            }, new GsonErrorListener(null) {

                @Override
                public void onGsonErrorRespinse(VolleyError error) {
                    initView("0");
                    dismissLoadingView();
                }
            }, null);
            VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
        }
    }

    /**
     * Looks up the form widgets and wires their listeners, then prefills name and phone from the
     * last saved inquiry. The ask city starts as the application's current city, with the name as
     * text and the id as tag, until a server response or picker result replaces it.
     */
    private void initView() {
        submitView = (TextView) findViewById(R.id.tv_askprice);
        // Submit label is the fixed prefix followed by the application's city name;
        // showAskPriceView and the city picker relabel it later.
        submitView.setText("一键询遍" + ((SosocarApplication) getApplication()).getCity());
        submitView.setOnClickListener(this);

        carColorSpinner = (Spinner) findViewById(R.id.spinner_carColor);
        inColorSpinner = (Spinner) findViewById(R.id.spinner_inColor);
        buyTimeSpinner = (Spinner) findViewById(R.id.spinner_buyTime);

        dis_loan = (CheckBox) findViewById(R.id.cb_displacement);
        Util.checkBoxOrRadioButtonAddPaddingInHighAPI(getApplicationContext(), dis_loan);
        dis_loan.setOnClickListener(this);
        loan = (CheckBox) findViewById(R.id.cb_loan);
        Util.checkBoxOrRadioButtonAddPaddingInHighAPI(getApplicationContext(), loan);
        loan.setOnClickListener(this);

        cityView = (TextView) findViewById(R.id.tv_city);
        findViewById(R.id.ll_cityLayout).setOnClickListener(this);

        askCityView = (TextView) findViewById(R.id.tv_askCity);

        // The id in the tag is what onClick checks as "city chosen" and what submitAskPrice sends
        // as city_id.
        askCityView.setText(((SosocarApplication) getApplication()).getCity());
        askCityView.setTag(((SosocarApplication) getApplication()).getCity_id());

        onLineView = (TextView) findViewById(R.id.tv_onLine);

        verify = (CheckBox) findViewById(R.id.cb_verify);
        Util.checkBoxOrRadioButtonAddPaddingInHighAPI(getApplicationContext(), verify);
        verify.setOnClickListener(this);

        // The online-sales row opens a dealer list for the ask city; its tag is set only by the
        // ask-city picker result.
        salesOnLineLayout = (LinearLayout) findViewById(R.id.ll_salesOnLineLayout);
        salesOnLineLayout.setOnClickListener(this);
        findViewById(R.id.ll_askCityLayout).setOnClickListener(this);
        findViewById(R.id.rl_contentLayout).setVisibility(View.VISIBLE);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_rootLayout);
        bottomBtnLayout = (LinearLayout) findViewById(R.id.ll_AskPrice);

        hasCarLayout = (RelativeLayout) findViewById(R.id.rl_hasCarLayout);
        hasCarLayout.setOnClickListener(this);
        noCarLayout = (FrameLayout) findViewById(R.id.fl_noCarLayout);
        noCarLayout.setOnClickListener(this);
        layer = findViewById(R.id.layer);
        layer.setOnClickListener(this);

        et_buyerName = (EditText) findViewById(R.id.et_buyerName);
        // The first filter rejects the whole inserted chunk if any character fails Util.isChinese:
        // returning "" replaces the chunk with nothing, and returning null accepts it unchanged.
        // The LengthFilter then caps the field at 5 characters. For example, pasting three
        // characters whose last one is a Latin letter inserts none of them.
        et_buyerName.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Checks only the new characters from start to end; text already in the field
                // (dest) is not checked again.
                for (int i = start; i < end; i++) {
                    if (!Util.isChinese(String.valueOf(source.charAt(i)))) {
                        return "";
                    }
                }
                return null;
            }

        }, new InputFilter.LengthFilter(5)});
        // Tapping anywhere on the name row moves focus into the field and asks the input method to
        // show the keyboard for it.
        findViewById(R.id.ll_buyerNameLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_buyerName.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_buyerName, 0);
            }
        });
        et_buyerPhone = (EditText) findViewById(R.id.et_buyerPhone);

        // Name and phone come from what the previous submitAskPrice saved, so a returning user
        // doesn't retype them; blank values leave the fields empty.
        String name = SharedPreferencesManager.getInstance().getAskPriceName(this);

        if (StringUtils.isNotBlank(name)) {
            et_buyerName.setText(name);
        }
        String phone = SharedPreferencesManager.getInstance().getAskPricePhone(this);

        if (StringUtils.isNotBlank(phone)) {
            et_buyerPhone.setText(phone);
        }
    }

    /**
     * Fills the chosen-car card from the response and swaps noCarLayout out for hasCarLayout, so
     * the card becomes the tappable area for choosing another model.
     */
    private void initCarView(CarAskBean.CarAskData modelBean) {
        ImageView ivCarImg = (ImageView) findViewById(R.id.iv_carImg);
        // Series picture, with a loading placeholder and no fade animation.
        Glide.with(this).load(modelBean.getSeries().getPic()).placeholder(R.drawable.loading_pic).dontAnimate().into(ivCarImg);

        TextView tempView = (TextView) findViewById(R.id.tv_carSeries);
        tempView.setText(modelBean.getSeries().getName() + " " + modelBean.getModel().getName());


        TextView tempView1 = (TextView) findViewById(R.id.tv_carPrice);
        // The guide price is shown as received, followed by the 万 unit.
        tempView1.setText("指导价：" + modelBean.getModel().getPrice() + "万");


        TextView tempView2 = (TextView) findViewById(R.id.tv_marketPrice);

        // A dealer average price counts only when it is not blank and not the 暂无 placeholder. In
        // that case it is drawn in orange and mark picks the arrow drawable.
        if (!StringUtils.isBlank(modelBean.getModel().getDealer_avg_price()) && !"暂无".equals(modelBean.getModel().getDealer_avg_price())) {
            tempView2.setTextColor(getResources().getColor(R.color.orange_color));
            tempView2.setText(modelBean.getModel().getDealer_avg_price());

            View tv_market_arrow = findViewById(R.id.tv_market_arrow);
            tv_market_arrow.setVisibility(View.VISIBLE);
            // Mark 1, 2 and 3 select the up, down and market_price_n drawables; any other value
            // hides the arrow.
            if (modelBean.getModel().getMark() == 1) {
                tv_market_arrow.setBackgroundResource(R.drawable.market_price_up);
            } else if (modelBean.getModel().getMark() == 2) {
                tv_market_arrow.setBackgroundResource(R.drawable.market_price_down);
            } else if (modelBean.getModel().getMark() == 3) {
                tv_market_arrow.setBackgroundResource(R.drawable.market_price_n);
            } else {
                tv_market_arrow.setVisibility(View.GONE);
            }

        } else {
            // Without an average price the value shows 暂无 in gray and the tv_market label is
            // hidden.
            tempView2.setTextColor(getResources().getColor(R.color.gray_color2));
            tempView2.setText("暂无");
            findViewById(R.id.tv_market).setVisibility(View.GONE);
        }

        // From here on, taps on hasCarLayout open the model picker through onClick.
        hasCarLayout.setVisibility(View.VISIBLE);
        noCarLayout.setVisibility(View.GONE);
    }

    /**
     * Called from both the count response and the model response (and, with "0", from the count
     * error path). It writes the usage line and makes the root, bottom bar and scroll view
     * visible.
     */
    private void initView(String count) {
        ((TextView) findViewById(R.id.tv_count)).setText("已有" + count + "人使用询价功能");

        // These three views become visible only in this method.
        rootLayout.setVisibility(View.VISIBLE);
        bottomBtnLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.root_sv).setVisibility(View.VISIBLE);
    }

    /**
     * Binds a model response to the form: counts, car card, status, demand options, cities and the
     * submit label.
     */
    private void showAskPriceView(final CarAskBean.CarAskData bean) {
        // The choose-a-car overlay is removed as soon as any model data has arrived.
        layer.setVisibility(View.GONE);

        initView(bean.getAsk_price_cnt());
        initCarView(bean);

        // Status 0 (discontinued) shows the tv_noData message and returns before any demand field
        // is bound. Status 1 enables submit. Status 2 disables it and shows the server's
        // button_text. Any other value leaves the button state unchanged.
        switch (bean.getStatus()) {
            case 0: // 停售
                TextView noData = (TextView) findViewById(R.id.tv_noData);
                noData.setText("该车型已停售");
                noData.setVisibility(View.VISIBLE);
                return;
            case 1: //询价
                submitView.setEnabled(true);
                break;
            case 2:
                submitView.setEnabled(false);
                submitView.setText(bean.getButton_text());
                break;
        }

        // Registers the submit listener again, the same listener initView already set.
        submitView.setOnClickListener(this);

        // The three option groups below follow one rule: hide the row when the group, or its
        // select_list, is null or empty. submitAskPrice applies the same test, so the position of
        // a hidden spinner is never read.
        CarAskBean.Demand demand = bean.getBuycar_demand();
        if (
                demand.getExterior_color() == null || demand.getExterior_color().getSelect_list() == null || demand.getExterior_color().getSelect_list().isEmpty()
                ) {
            findViewById(R.id.ll_carColorLayout).setVisibility(View.GONE);
        } else {
            carColorSpinner.setAdapter(new AskPriceSpinnerAdapter(this, demand.getExterior_color()));
            // The selection listeners do nothing; the chosen item is read only at submit time
            // through getSelectedItemPosition.
            carColorSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Starts at the server's selected index, which indexes the same select_list the
            // adapter shows. For example, selected 2 preselects the third option.
            carColorSpinner.setSelection(demand.getExterior_color().getSelected());
        }

        if (demand.getIn_color() == null || demand.getIn_color().getSelect_list() == null || demand.getIn_color().getSelect_list().isEmpty()) {
            findViewById(R.id.ll_inColorLayout).setVisibility(View.GONE);
        } else {

            inColorSpinner.setAdapter(new AskPriceSpinnerAdapter(this, demand.getIn_color()));
            inColorSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            inColorSpinner.setSelection(demand.getIn_color().getSelected());
        }

        if (demand.getPlan_buy_date() == null || demand.getPlan_buy_date().getSelect_list() == null || demand.getPlan_buy_date().getSelect_list().isEmpty()) {
            findViewById(R.id.ll_buyTimeLayout).setVisibility(View.GONE);
        } else {
            buyTimeSpinner.setAdapter(new AskPriceSpinnerAdapter(this, demand.getPlan_buy_date()));
            buyTimeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            buyTimeSpinner.setSelection(demand.getPlan_buy_date().getSelected());
        }

        // Loan checkboxes take the server's checked state only when that field is present;
        // otherwise they keep whatever state they had.
        if (demand.getDisplacement_loan() != null) {
            dis_loan.setChecked(demand.getDisplacement_loan().isChecked());
        }

        if (demand.getNew_car_loan() != null) {
            loan.setChecked(demand.getNew_car_loan().isChecked());
        }

        // The buyer's city comes from the response when present; otherwise cityView keeps its text
        // and tag from the layout or from an earlier pick.
        if (bean.getCity() != null) {
            cityView.setText(bean.getCity().getName());
            cityView.setTag(bean.getCity().getId());
        }

        // With an ask city from the server, its name and id replace the default, and the online
        // line and verify box follow ask_des and show_verify. Without one, the application's city
        // is used and both are hidden.
        if (bean.getAsk_city() != null) {
            askCityView.setText(bean.getAsk_city().getName());
            askCityView.setTag(bean.getAsk_city().getId());

            if (StringUtils.isNotBlank(bean.getAsk_des())) {
                onLineView.setText(bean.getAsk_des());

                salesOnLineLayout.setVisibility(View.VISIBLE);
            } else {
                salesOnLineLayout.setVisibility(View.GONE);
            }

            if (bean.getShow_verify()) {
                verify.setVisibility(View.VISIBLE);
            } else {
                verify.setVisibility(View.GONE);
            }

        } else {
            // Fallback to the application's current city, as in initView.
            askCityView.setText(((SosocarApplication) getApplication()).getCity());
            askCityView.setTag(((SosocarApplication) getApplication()).getCity_id());

            salesOnLineLayout.setVisibility(View.GONE);
            verify.setVisibility(View.GONE);
        }
        // Only an enabled button is relabelled, so a status-2 button_text stays. The label uses
        // the server's ask city name when it is non-blank, and whatever askCityView shows
        // otherwise.
        if (submitView.isEnabled()) {
            if (bean.getAsk_city() != null && StringUtils.isNotBlank(bean.getAsk_city().getName())) {
                submitView.setText("一键询遍" + bean.getAsk_city().getName());
            } else {
                submitView.setText("一键询遍" + askCityView.getText());
            }
        }
        findViewById(R.id.rl_contentLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_AskPrice).setVisibility(View.VISIBLE);

        // Any touch on the scroll view posts HIDE_SOFT_INPUT_MSG and returns false, so scrolling
        // and taps on child views still work as usual.
        findViewById(R.id.root_sv).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHandler.sendEmptyMessage(HIDE_SOFT_INPUT_MSG);
                return false;
            }
        });
    }

    /**
     * Makes no request in the A-flow. Otherwise it posts model_id, plus ask_price_id when it is
     * set, to CAR_ASK_URL; on success it stores askBean and binds its data.
     */
    private void getData() {
        if (!isAFlow) {
            showLoadingView(true);

            // Both parameters are read when the request is built, so a retry sends whatever
            // modelId and ask_price_id hold at that moment.
            Map<String, String> params = new HashMap<String, String>();
            params.put("model_id", modelId);

            if (StringUtils.isNotBlank(ask_price_id)) {
                params.put("ask_price_id", ask_price_id);
            }
            // Posts to CAR_ASK_URL and parses the reply as CarAskBean.
            GsonRequest<CarAskBean> gsonRequest = new GsonRequest<CarAskBean>(this, Request.Method.POST, ApiEndpoints.CAR_ASK_URL,
                    CarAskBean.class, new Response.Listener<CarAskBean>() {

                @Override
                public void onResponse(CarAskBean bean) {
                    // Saved before binding so that later submits and the error path can see it.
                    askBean = bean;

                    if (isShowingLoadingView()) {
                        dismissLoadingView();
                    }

                    showAskPriceView(askBean.getData());
                }
            }, new GsonErrorListener(this) {

                @Override
                public void onGsonErrorRespinse(VolleyError error) {
                    dismissLoadingView();

                    // Volley leaves networkResponse null when no HTTP reply arrived, for example
                    // on a timeout or with no connection. The retry text is shown only in that
                    // case.
                    if (error.networkResponse == null) {
                        TextView noData = (TextView) findViewById(R.id.tv_noData);
                        noData.setText("加载失败，请重试");
                        noData.setVisibility(View.VISIBLE);
                    }

                    // The full failure view appears only if no model was ever loaded; after a
                    // first success, a failed reload keeps the old form on screen.
                    if (askBean == null) {
                        if (!isAFlow) {
                            showNetWorkFailedView();
                        }
                    }
                }
            }, params);

            VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,sVolleyTag);
        }
    }

    /**
     * Retry from the base class's failure view reloads the model with the current modelId and
     * ask_price_id.
     */
    @Override
    public void netWorkFailedRetry() {
        super.netWorkFailedRetry();

        getData();
    }

    /**
     * Routes clicks by view id; ids not listed, including the success view's own root, go to the
     * default branch and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in order and only the first failure shows its message: model, ask-city
            // tag, name, blank phone, 11-character length, then isMobile. Example: 12345678901
            // passes the length check but fails isMobile, because its second digit 2 is not one of
            // 3, 4, 5, 7, 8.
            case R.id.tv_askprice:
                if (StringUtils.isBlank(modelId)) {
                    messageDialog.showDialogMessage("请先选择要询价的车辆");
                } else if (askCityView.getTag() == null) {
                    messageDialog.showDialogMessage("请选择询价城市");
                } else if (StringUtils.isBlank(et_buyerName.getText().toString())) {
                    messageDialog.showDialogMessage("请填写姓名");
                } else if (StringUtils.isBlank(et_buyerPhone.getText().toString())) {
                    messageDialog.showDialogMessage("请填写手机号");
                } else if (11 != et_buyerPhone.getText().toString().length()) {
                    messageDialog.showDialogMessage("请填写正确的手机号");
                } else if (!isMobile(et_buyerPhone.getText().toString())) {
                    messageDialog.showDialogMessage("手机号码输入有误");
                } else {
                    // A null sendView marks this as the main submit, so the response can lead to
                    // the success view or the other-city dialogs.
                    submitAskPrice(askBean.getData().getBuycar_demand(), (String) askCityView.getTag(), null);
                }
                break;

            // Both the filled card and the empty placeholder open the model picker; a RESULT_OK
            // reply reloads the form for the new model.
            case R.id.rl_hasCarLayout:
            case R.id.fl_noCarLayout:
                Intent intent = new Intent(AskPriceActivity.this, BargainChooseBrandOnLineActivity.class);
                /*来源页*/
                intent.putExtra(INTENT_KEY_TRAIL_PAGE, mTrailPage);
                startActivityForResult(intent, CHOOSECARMODEL);
                break;

            // Ask-city picker in mode 1 is given the model id and the current ask-city name; its
            // reply also sets the online line and the verify box.
            case R.id.ll_askCityLayout:
                Intent it = new Intent(AskPriceActivity.this, SelectInquiryCityActivity.class);
                it.putExtra("action", 1);
                it.putExtra("models_id", modelId);
                it.putExtra("city", askCityView.getText().toString().trim());
                startActivityForResult(it, ASKCITYQUESTCODE);
                break;

            // Buyer-city picker in mode 0, given only the current name; its reply replaces
            // cityView's text and tag.
            case R.id.ll_cityLayout:
                Intent intent1 = new Intent(AskPriceActivity.this, SelectInquiryCityActivity.class);
                intent1.putExtra("action", 0);
                intent1.putExtra("city", cityView.getText().toString().trim());
                startActivityForResult(intent1, CITYREQUESTCODE);
                break;

            // The row's tag holds the type of the last picked ask city. "sales" opens
            // DealerListActivity in sales mode; any other value, or no tag (as after a
            // server-supplied ask city), opens NewDealerListActivity. Both read the city id from
            // askCityView's tag.
            case R.id.ll_salesOnLineLayout:
                if ("sales".equalsIgnoreCase((String) salesOnLineLayout.getTag())) {
                    Intent intent3 = new Intent(AskPriceActivity.this, DealerListActivity.class);
                    intent3.putExtra("is_sales_flag", true);
                    intent3.putExtra("is_hidden_city", true);
                    intent3.putExtra("city_id", askCityView.getTag().toString().trim());
                    intent3.putExtra("city_name", askCityView.getText().toString().trim());
                    intent3.putExtra("model_id", modelId);
                    startActivity(intent3);
                } else {
                    Intent intent3 = new Intent(AskPriceActivity.this, NewDealerListActivity.class);
                    intent3.putExtra("city_id", askCityView.getTag().toString().trim());
                    intent3.putExtra("model_id", modelId);
                    startActivity(intent3);
                }
                break;
            // The overlay sits over the form until a model is loaded, so a tap on it only shows a
            // prompt to choose a car.
            case R.id.layer:
                messageDialog.showDialogMessage("请先选择要询价的车辆");
                break;
            // Continue link on the success view: returns ASKPRICE_OK_RESUL_CODE to the caller and
            // closes.
            case R.id.tv_askpriceContinue:
                setResult(ASKPRICE_OK_RESUL_CODE);
                finish();
                break;

            // Insurance row on the success view; opens the booking dialog with the texts from the
            // last response.
            case R.id.rl_order:
                showInsuranceDialog();
                break;

            // Send button of a recommended-city row: its tag holds the city id, and passing the
            // view makes the response mark that button as sent instead of opening a new screen.
            case R.id.tv_send:
                submitAskPrice(askBean.getData().getBuycar_demand(), (String) v.getTag(), (TextView) v);
                break;

            default:
                break;
        }
    }

    /**
     * Reuses the one mAlertDialog built in onCreate and refreshes its three texts each time, so it
     * always shows the latest response's wording.
     */
    public void showInsuranceDialog() {
        contentTV.setText(dialogTitle);
        cancelTV.setText(dialogCancel);
        confirmTV.setText(dialogOk);
        mAlertDialog.show();
    }

    /**
     * Public and static, so it needs no instance; onClick calls it only after the 11-character
     * check has passed.
     */
    public static boolean isMobile(String number) {
        String num = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8等的任意一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (StringUtils.isBlank(number)) {
            return false;
        } else {
            // matches() tests the whole string against the pattern, so any extra character fails;
            // blank input returns false without matching.
            return number.matches(num);
        }
    }

    /**
     * Posts a form-flow inquiry to SEND_ASK_PRICE_URL. city_id is the city the inquiry goes to,
     * and sendView is non-null only for a recommended-city send.
     */
    private void submitAskPrice(CarAskBean.Demand demand, final String city_id, final TextView sendView) {
        // Hides the keyboard first so it is not left open over the success view or dialog that
        // follows.
        mHandler.sendEmptyMessage(HIDE_SOFT_INPUT_MSG);

        showLoadingView(false);

        // Saves name and phone, then reads them back from SharedPreferencesManager for buyer_name
        // and buyer_mobile, so the stored values and the sent values are the same.
        SharedPreferencesManager.getInstance().saveAskPriceName(this, et_buyerName.getText().toString());
        SharedPreferencesManager.getInstance().saveAskPricePhone(this, et_buyerPhone.getText().toString());

        Map<String, String> jsonMap = new HashMap<String, String>();

        // Each spinner position indexes the select_list its adapter was built from, and its key is
        // sent as a string. Groups that are absent or empty are left out of the JSON entirely.
        if (demand.getPlan_buy_date() != null && demand.getPlan_buy_date().getSelect_list() != null && !demand.getPlan_buy_date().getSelect_list().isEmpty()) {
            jsonMap.put("plan_buy_date", demand.getPlan_buy_date().getSelect_list().get(buyTimeSpinner.getSelectedItemPosition()).getKey() + "");
        }

        if (demand.getExterior_color() != null && demand.getExterior_color().getSelect_list() != null && !demand.getExterior_color().getSelect_list().isEmpty()) {
            jsonMap.put("exterior_color", demand.getExterior_color().getSelect_list().get(carColorSpinner.getSelectedItemPosition()).getKey() + "");
        }

        if (demand.getIn_color() != null && demand.getIn_color().getSelect_list() != null && !demand.getIn_color().getSelect_list().isEmpty()) {
            jsonMap.put("in_color", demand.getIn_color().getSelect_list().get(inColorSpinner.getSelectedItemPosition()).getKey() + "");
        }

        // Checkbox flags are sent as "1" or "0". For example, loan checked and dis_loan unchecked
        // give new_car_loan "1" and displacement_loan "0".
        jsonMap.put("new_car_loan", loan.isChecked() ? "1" : "0");
        jsonMap.put("displacement_loan", dis_loan.isChecked() ? "1" : "0");
        // The demand JSON carries the buyer's city from cityView's tag; the top-level city_id
        // below is the ask city, and the two may differ.
        jsonMap.put("city_id", (String) cityView.getTag());

        // The string map becomes one JSON object, which is sent as a single string in
        // buy_car_demand.
        JSONObject jsonObject = new JSONObject(jsonMap);

        Map<String, String> params = new HashMap<String, String>();
        params.put("model_id", modelId);
        params.put("city_id", city_id);
        params.put("verify", verify.isChecked() ? "1" : "0");
        params.put("buy_car_demand", jsonObject.toString());
        params.put("buyer_name", SharedPreferencesManager.getInstance().getAskPriceName(this));
        params.put("buyer_mobile", SharedPreferencesManager.getInstance().getAskPricePhone(this));
        // Added only when isCheckBoxCheck is true; the type comes from the stored configure-car
        // object.
        if (isCheckBoxCheck) {
            params.put("extra_selections", "" + SharedPreferencesManager.getInstance().getConfigureCar(this).getType());
        }
        // Coordinates are sent as strings from the application's stored longitude and latitude.
        params.put("lng", "" + ((SosocarApplication) getApplication()).getLongitude());
        params.put("lat", "" + ((SosocarApplication) getApplication()).getLatitude());
        params.put("source", "expert-Android");

        // Same endpoint as the A-flow post, but this path also sends verify and the demand JSON
        // and leaves out loan, replace and trail_page.
        GsonRequest<AskPriceSuccessBean> gsonRequest = new GsonRequest<AskPriceSuccessBean>(this, Request.Method.POST, ApiEndpoints.SEND_ASK_PRICE_URL,
                AskPriceSuccessBean.class, new Response.Listener<AskPriceSuccessBean>() {

            @Override
            public void onResponse(AskPriceSuccessBean bean) {
                if (isShowingLoadingView()) {
                    dismissLoadingView();
                }
                // The ask city is remembered for a later consultation post, so purchaseInsurance
                // sends the city the inquiry actually went to.
                mCityID = city_id;
                // Main submit: a nonzero data status goes to askPriceOtherCityFun and zero to the
                // success view.
                if (null == sendView) {
                    if (bean.getData().getStatus() != 0) {
                        askPriceOtherCityFun(bean.getData(), modelId);
                    } else {
                        showSuccessView(bean.getData());
                    }
                } else {
                    // Recommended-city send: only that button changes, to disabled with the 已发送
                    // label, and the screen stays as it is.
                    sendView.setEnabled(false);
                    sendView.setText("已发送");
                }
            }
        }, new GsonErrorListener(this) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // A failed post only removes the loading view; the form stays filled so the user
                // can submit again.
                dismissLoadingView();
            }
        }, params);

        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,sVolleyTag);
    }

    /**
     * Handles every sub-screen reply by request code. Most branches require RESULT_OK; the login,
     * reservation and A-flow picker branches look at other result codes too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The city picker returns an InquiryCityBean in the "result" extra; its name goes to the
        // text and its id to the tag.
        if (requestCode == CITYREQUESTCODE && resultCode == RESULT_OK) {
            if (data != null) {
                InquiryCityBean bean = (InquiryCityBean) data.getSerializableExtra("result");
                cityView.setText(bean.getName());
                cityView.setTag(bean.getId());
            }

        } else if (requestCode == ASKCITYQUESTCODE && resultCode == RESULT_OK) {
            // The ask-city reply also drives the online row and the verify box.
            if (data != null) {
                InquiryCityBean bean = (InquiryCityBean) data.getSerializableExtra("result");
                askCityView.setText(bean.getName());
                askCityView.setTag(bean.getId());
                // The city type stored on the row's tag decides, in onClick, which dealer list
                // opens.
                salesOnLineLayout.setTag(bean.getType());

                if ("sales".equalsIgnoreCase(bean.getType())) {
                    onLineView.setText(bean.getName() + bean.getSales_cnt() + "位销售顾问在线");
                } else {
                    onLineView.setText(bean.getName() + bean.getDealer_cnt() + "家经销商在线");
                }

                // The verify box shows only when the city has at least one verified sales person;
                // a count of 0 hides it.
                if (bean.getVerify_sales_cnt() > 0) {
                    verify.setVisibility(View.VISIBLE);
                } else {
                    verify.setVisibility(View.GONE);
                }

                salesOnLineLayout.setVisibility(View.VISIBLE);
                // An enabled submit button is relabelled with the new city; a status-2 button
                // keeps the server's text.
                if (submitView.isEnabled()) {
                    submitView.setText("一键询遍" + bean.getName());
                }
            }

        } else if (requestCode == CHOOSECARMODEL && resultCode == RESULT_OK) {
            // A new model clears ask_price_id so that getData loads a fresh form rather than the
            // earlier inquiry; a result other than RESULT_OK leaves the form unchanged.
            modelId = data.getStringExtra("model_id");
            ask_price_id = null;
            getData();

        } else if (ASKPRICE_A_FLOW_LOGIN_REQUEST_CODE == requestCode) {
            // Continues the A-flow exactly as HANDLER_A_FLOW_START does once the user is no longer
            // anonymous; otherwise the screen closes.
            if (!SharedPreferencesManager.getInstance().isAnony(this)) {
                if (StringUtils.isNotBlank(modelId)) {
                    askPriceAFlowFun(modelId);
                } else {
                    Intent it = new Intent(this, BargainChooseBrandOnLineActivity.class);
                    it.putExtra("KEY_ASK_PRICE_A_FLOW", true);
                    /*来源页*/
                    it.putExtra(INTENT_KEY_TRAIL_PAGE, mTrailPage);
                    startActivityForResult(it, ASKPRICE_A_FLOW_CHOOSECARMODEL_REQUEST_CODE);
                }
            } else {
                finish();
            }
        } else if (ASKPRICE_A_FLOW_CHOOSECARMODEL_REQUEST_CODE == requestCode) {
            // RESULT_OK shows the success view. If the picker sent no successdata, the view is
            // built with null and shows only its fixed parts. Any other result closes the screen.
            if (RESULT_OK == resultCode) {
                AskPriceSuccessBean.AskPriceSuccessData successData = null;
                // With successdata, the model and city from the picker replace modelId and
                // mCityID, so a later consultation post uses them.
                if (data != null && data.hasExtra("successdata")) {
                    successData = (AskPriceSuccessBean.AskPriceSuccessData) data.getSerializableExtra("successdata");
                    modelId = data.getStringExtra("model_id");
                    mCityID = data.getStringExtra("cityId");
                }
                showSuccessView(successData);
            } else {
                finish();
            }
        } else if (RESERVER_OK_RESUL_CODE == requestCode) {
            // Used as the request code for ReserverSuccessActivity in purchaseInsurance; whatever
            // it returns, this screen closes.
            finish();
        } else if (999 == requestCode) {
            // Request code 999 is acted on only with RESULT_OK and while the input dialog still
            // exists; once its field has been nulled the reply is ignored.
            if (resultCode == RESULT_OK) {
                if (mSendAskPriceInputDialog != null) {
                    // The reply carries a CityBean in the "result" extra, and its name is compared
                    // with the application's current city.
                    CityBean cityBean = (CityBean) data.getExtras().getSerializable("result");
                    boolean changeFlg = false;
                    // A broadcast goes out only when the name actually differs, so picking the
                    // same city again notifies no one.
                    if (!cityBean.getName().equals(((SosocarApplication) getApplication()).getCity())) {
                        changeFlg = true;
                    }
                    ((SosocarApplication) getApplication()).setCity(cityBean.getName());
                    // The change_city_broadcast intent is sent through the application's getLbm
                    // after the new city name has been stored.
                    if (changeFlg) {
                        Intent intent = new Intent("change_city_broadcast");
                        ((SosocarApplication) getApplication()).getLbm().sendBroadcast(intent);
                    }
                    // changeCity is called on the still-open input dialog after the application's
                    // city has been updated.
                    mSendAskPriceInputDialog.changeCity();
                }
            }
        }
    }

    /**
     * Builds the post-inquiry screen on top of the form. bean may be null, for example from an
     * A-flow picker reply without data; then only the continue link, the separator and the hidden
     * insurance row are set up.
     */
    private void showSuccessView(final AskPriceSuccessBean.AskPriceSuccessData bean) {
        // From here on, trail_page is 27 for any inquiry started on this page, such as the
        // recommended-model ask buttons, and for the model picker.
        mTrailPage = 27;
        getActionBar().hide();
        // The stub can be inflated only once, so later calls reuse successView and rebind its
        // children.
        if (successView == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.vs_success);
            successView = viewStub.inflate();
            // A click listener makes the view clickable, so it consumes taps on its empty areas
            // instead of letting them reach views behind it; its id falls into onClick's default
            // branch.
            successView.setOnClickListener(this);
        }

        // Children are looked up again on every call, so rebinding after a second inquiry updates
        // the same views.
        ImageView carImg = (ImageView) successView.findViewById(R.id.car_img);
        View tv_third_party_tips = successView.findViewById(R.id.tv_third_party_tips);
        TextView tv_askpriceContinue = (TextView) successView.findViewById(R.id.tv_askpriceContinue);

        rl_order = (RelativeLayout) successView.findViewById(R.id.rl_order);
        View show_line = successView.findViewById(R.id.show_line);

        rl_order.setOnClickListener(this);

        txtv_order_insurance = (TextView) successView.findViewById(R.id.txtv_order_insurance);

        // An insurance block shows rl_order and hides the separator line; without one, or with a
        // null bean, the line shows instead.
        if (bean != null) {
            if (bean.getInsurance() != null) {
                rl_order.setVisibility(View.VISIBLE);
                show_line.setVisibility(View.GONE);
                insuranceStr = bean.getInsurance().getTitle();
                txtv_order_insurance.setText(insuranceStr);
                // Dialog entries 0, 1 and 2 become the title, confirm and cancel texts, and are
                // used only when there are at least three. With fewer, the previous values, or
                // empty strings, remain.
                if (bean.getInsurance().getDialog() != null) {
                    if (bean.getInsurance().getDialog().size() >= 3) {
                        dialogTitle = bean.getInsurance().getDialog().get(0);
                        dialogOk = bean.getInsurance().getDialog().get(1);
                        dialogCancel = bean.getInsurance().getDialog().get(2);

                    }
                }
            } else {
                rl_order.setVisibility(View.GONE);
                show_line.setVisibility(View.VISIBLE);
            }
        } else {
            rl_order.setVisibility(View.GONE);
            show_line.setVisibility(View.VISIBLE);
        }

        // A non-blank stored text replaces the continue link's label and is underlined with the
        // <u> tag through Html.fromHtml.
        String successText = SharedPreferencesManager.getInstance().getAskPriceSuccessText(this);

        if (StringUtils.isNotBlank(successText)) {
            // The text is wrapped in <u> tags and passed through Html.fromHtml to draw the
            // underline.
            tv_askpriceContinue.setText(Html.fromHtml("<u>" + successText + "</u>"));
        }
        tv_askpriceContinue.setOnClickListener(this);
        final View ll_sibling_car = successView.findViewById(R.id.ll_sibling_car);
        final LinearLayout ll_sibling_car_content = (LinearLayout) successView.findViewById(R.id.ll_sibling_car_content);

        mTextViewTitle = (TextView) successView.findViewById(R.id.tv_title);

        // The remaining parts are bound only when there is a bean; a null bean still reaches the
        // BAN_SLIDE post at the end.
        if (bean != null) {
            if (bean.getSeries() != null && StringUtils.isNotBlank(bean.getSeries().getPic())) {
                Glide.with(this).load(bean.getSeries().getPic()).dontAnimate().into(carImg);
            }

            // The tip view is shown when is_push_xcar is true and hidden otherwise.
            if (bean.is_push_xcar()) {
                tv_third_party_tips.setVisibility(View.VISIBLE);
            } else {
                tv_third_party_tips.setVisibility(View.GONE);
            }

            // show_node 0 lists recommended models, and 1 lists financing offers for the series.
            // Any other value leaves the title and the list untouched. Both lists clear
            // ll_sibling_car_content first, so showing a second success does not duplicate rows.
            if (bean.getShow_node() == 0) {
                mTextViewTitle.setText("热嗑推荐");
                if (bean.getRecommends() != null && !bean.getRecommends().isEmpty()) {
                    // Old rows are removed only when the new list is non-empty; with an empty list
                    // the whole block is hidden instead.
                    ll_sibling_car_content.removeAllViews();
                    for (int i = 0; i < bean.getRecommends().size(); i++) {
                        View convertView = LayoutInflater.from(AskPriceActivity.this).inflate(R.layout.askprice_success_sibling_car_item_layout, null);
                        if (StringUtils.isNotBlank(bean.getRecommends().get(i).getSeries().getPic())) {
                            Glide.with(AskPriceActivity.this).load(bean.getRecommends().get(i).getSeries().getPic()).placeholder(R.drawable.default_car_logo_s).dontAnimate().into(((ImageView) convertView.findViewById(R.id.car_img)));
                        }

                        if (StringUtils.isNotBlank(bean.getRecommends().get(i).getSeries().getName())) {
                            ((TextView) convertView.findViewById(R.id.tv_series_name)).setText(bean.getRecommends().get(i).getSeries().getName());
                        }

                        if (StringUtils.isNotBlank(bean.getRecommends().get(i).getFull_name())) {
                            ((TextView) convertView.findViewById(R.id.tv_model_name)).setText(bean.getRecommends().get(i).getFull_name());
                        }

                        if (StringUtils.isNotBlank(bean.getRecommends().get(i).getPrice())) {
                            ((TextView) convertView.findViewById(R.id.tv_price)).setText(bean.getRecommends().get(i).getPrice() + "万起");
                        }

                        if (1 == (bean.getRecommends().get(i).getIs_ad())) {
                            convertView.findViewById(R.id.adv_lable).setVisibility(View.VISIBLE);
                        } else {
                            convertView.findViewById(R.id.adv_lable).setVisibility(View.GONE);
                        }
                        // Exposure is reported for each recommendation as its row is built,
                        // whether or not the row is scrolled into view.
                        Util.httpAdExposureFun(bean.getRecommends().get(i).getExposure_url(), this);

                        // A row with no id gets neither the ask button handler nor the row click;
                        // it only shows its texts.
                        if (StringUtils.isNotBlank(bean.getRecommends().get(i).getId())) {
                            final TextView tv_askprice = (TextView) convertView.findViewById(R.id.tv_askprice);
                            String recommendText = SharedPreferencesManager.getInstance().getAskPriceSuccessRecommendText(this);
                            if (StringUtils.isNotBlank(recommendText)) {
                                tv_askprice.setText(recommendText);
                            }

                            tv_askprice.setTag(bean.getRecommends().get(i).getId());
                            tv_askprice.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Asking about a recommendation sets isFromRecommend, so
                                    // cancelling or a failed post keeps this page open. It then
                                    // switches modelId and source and reuses the A-flow start
                                    // message, whose non-blank modelId opens the input dialog for
                                    // the new model.
                                    isFromRecommend = true;
                                    modelId = (String) v.getTag();
                                    source = "likeit";
                                    mHandler.sendEmptyMessage(HANDLER_A_FLOW_START);
                                }
                            });
                            convertView.setTag(bean.getRecommends().get(i));
                            // With a source_url, the row opens that scheme and reports a statistic
                            // and the click URL; without one, it opens the model's detail screen
                            // by id.
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AskPriceSuccessBean.Recommend recommendData = (AskPriceSuccessBean.Recommend) v.getTag();
                                    if (StringUtils.isNotBlank(recommendData.getSource_url())) {
                                        SchemeCenterActivity.startScheme(
                                            AskPriceActivity.this,
                                            recommendData.getSource_url(),
                                            recommendData.isNeed_login()
                                        );
                                        Util.httpStatistic(
                                            recommendData.getSource_id(),
                                            SharedPreferencesManager.getInstance().getAskPriceName(AskPriceActivity.this),
                                            SharedPreferencesManager.getInstance().getPhone(AskPriceActivity.this),
                                            false,
                                            AskPriceActivity.this
                                        );
                                        Util.httpAdClickFun(recommendData.getClick_url(), AskPriceActivity.this);

                                    } else {
                                        // Falls back to the model detail screen, passing the
                                        // recommendation's id as model_id.
                                        Intent intent = new Intent(AskPriceActivity.this, CarModelInfoActivity.class);
                                        intent.putExtra("model_id", recommendData.getId());
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                        ll_sibling_car_content.addView(convertView);
                    }

                    ll_sibling_car.setVisibility(View.VISIBLE);
                } else {
                    ll_sibling_car.setVisibility(View.GONE);
                }
            } else if (bean.getShow_node() == 1) {
                // The title is the series name followed by a fixed suffix.
                mTextViewTitle.setText(bean.getSeries_name() + "分期购车咨询");
                if (bean.getZdlh_models() != null && !bean.getZdlh_models().isEmpty()) {
                    // Each financing row shows the picture, brand plus series, model,
                    // struck-through manufacturer price, down payment and monthly payment; each
                    // field is set only when it is non-blank.
                    ll_sibling_car_content.removeAllViews();
                    for (int i = 0; i < bean.getZdlh_models().size(); i++) {
                        View convertView = LayoutInflater.from(AskPriceActivity.this).inflate(R.layout.item_askprice_success_purchase_car_layout, null);
                        if (StringUtils.isNotBlank(bean.getZdlh_models().get(i).getPic())) {
                            Glide.with(AskPriceActivity.this).load(bean.getZdlh_models().get(i).getPic()).placeholder(R.drawable.default_car_logo_s).dontAnimate().into(((ImageView) convertView.findViewById(R.id.iv_car)));
                        }

                        if (StringUtils.isNotBlank(bean.getZdlh_models().get(i).getCarBrand())
                            && StringUtils.isNotBlank(bean.getZdlh_models().get(i).getCarSeries())) {
                            ((TextView) convertView.findViewById(R.id.tv_series_name))
                                .setText(bean.getZdlh_models().get(i).getCarBrand() + " " + bean.getZdlh_models().get(i).getCarSeries());
                        }

                        if (StringUtils.isNotBlank(bean.getZdlh_models().get(i).getCarModel())) {
                            ((TextView) convertView.findViewById(R.id.tv_model_name)).setText(bean.getZdlh_models().get(i).getCarModel());
                        }

                        // The manufacturer price is drawn struck through so that it reads as the
                        // price the payments are compared against.
                        if (StringUtils.isNotBlank(bean.getZdlh_models().get(i).getModelPrice())) {
                            ((TextView) convertView.findViewById(R.id.tv_manufacturer_price)).setText(bean.getZdlh_models().get(i).getModelPrice());
                            ((TextView) convertView.findViewById(R.id.tv_manufacturer_price)).setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        }

                        if (StringUtils.isNotBlank(bean.getZdlh_models().get(i).getFirstPayment())) {
                            ((TextView) convertView.findViewById(R.id.tv_down_payment)).setText(bean.getZdlh_models().get(i).getFirstPayment());
                        }

                        if (StringUtils.isNotBlank(bean.getZdlh_models().get(i).getMonthPayment())) {
                            ((TextView) convertView.findViewById(R.id.tv_month_payment)).setText(bean.getZdlh_models().get(i).getMonthPayment());
                        }

                        // The product id rides on the consult button's tag. Tapping stores it in
                        // mProjectID and opens mPurchaseAlertDialog, whose confirm posts
                        // purchaseInsurance with that id.
                        if (StringUtils.isNotBlank(bean.getZdlh_models().get(i).getProductId())) {
                            TextView tv_consult = (TextView) convertView.findViewById(R.id.tv_consult);

                            tv_consult.setTag(bean.getZdlh_models().get(i).getProductId());

                            tv_consult.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mProjectID = (String) v.getTag();
                                    mPurchaseAlertDialog.show();
                                }
                            });
                        }
                        ll_sibling_car_content.addView(convertView);
                    }

                    ll_sibling_car.setVisibility(View.VISIBLE);
                } else {
                    ll_sibling_car.setVisibility(View.GONE);
                }
            }

            // Any earlier banner is released and all three ad containers are hidden before the
            // type picks one to show. Type 1 is an image carousel, type 0 a single text line;
            // other types leave the ad area hidden.
            if (bean.getAdBanner() != null && !bean.getAdBanner().getAd_list().isEmpty()) {
                if (adBanner != null) {
                    adBanner.releaseBanner();
                }

                successView.findViewById(R.id.ad_ll).setVisibility(View.GONE);
                successView.findViewById(R.id.adimg_rl).setVisibility(View.GONE);
                successView.findViewById(R.id.adtext_rl).setVisibility(View.GONE);

                // The image list is built in the same order as the ad list, so a banner position
                // also indexes the ad list held in the tag.
                if (1 == bean.getAdBanner().getType()) {
                    adBanner = (Banner) successView.findViewById(R.id.ad_banner);
                    adBanner.setBannerStyle(0);
                    adBanner.setImageLoader(new GlideImageLoader());
                    List<String> images = new ArrayList<String>();
                    for (int i = 0; i < bean.getAdBanner().getAd_list().size(); i++) {
                        images.add(bean.getAdBanner().getAd_list().get(i).getImg_url());
                    }
                    adBanner.setImages(images);
                    // A positive server interval is used as the delay; 0 or a negative value falls
                    // back to 3000.
                    if (bean.getAdBanner().getTime_interval() > 0) {
                        adBanner.setDelayTime(bean.getAdBanner().getTime_interval());
                    } else {
                        adBanner.setDelayTime(3000);
                    }
                    adBanner.start();
                    // The ad list is stored on the banner's tag so that the click and page
                    // listeners read the list of the banner currently shown.
                    adBanner.setTag(bean.getAdBanner().getAd_list());
                    adBanner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            if (adBanner != null) {
                                List<AdvInfoBean> adListData = (List<AdvInfoBean>) adBanner.getTag();
                                if (!adListData.isEmpty() && position <= adListData.size() && adListData.get(position) != null) {
                                    SchemeCenterActivity.startScheme(AskPriceActivity.this, adListData.get(position).getSource_url(), adListData.get(position).isNeed_login());

                                    Util.httpStatistic(
                                        adListData.get(position).getSource_id(),
                                        SharedPreferencesManager.getInstance().getAskPriceName(AskPriceActivity.this),
                                        SharedPreferencesManager.getInstance().getPhone(AskPriceActivity.this),
                                        false,
                                        AskPriceActivity.this
                                    );
                                    Util.httpAdClickFun(adListData.get(position).getClick_url(), AskPriceActivity.this);
                                }
                            }
                        }
                    });
                    // The first ad's exposure is reported here when the banner starts, and
                    // onPageSelected reports the later pages.
                    if (null != bean.getAdBanner().getAd_list().get(0)) {
                        Util.httpAdExposureFun(bean.getAdBanner().getAd_list().get(0).getExposure_url(), this);
                    }
                    // lastPosition starts at -1 and is compared on every call, so the same
                    // position is not reported twice in a row; a move to another page and back
                    // reports it again.
                    adBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        int lastPosition = -1;

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Only a change of position reports an exposure; selecting the current
                            // position again does nothing.
                            if (lastPosition != position) {
                                lastPosition = position;
                                if (adBanner != null) {
                                    List<AdvInfoBean> adListData = (List<AdvInfoBean>) adBanner.getTag();
                                    if (!adListData.isEmpty() && position <= adListData.size() && adListData.get(position) != null) {
                                        Util.httpAdExposureFun(adListData.get(position).getExposure_url(), AskPriceActivity.this);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    successView.findViewById(R.id.adtext_rl).setVisibility(View.GONE);
                    successView.findViewById(R.id.adimg_rl).setVisibility(View.VISIBLE);
                    successView.findViewById(R.id.ad_ll).setVisibility(View.VISIBLE);
                } else if (0 == bean.getAdBanner().getType()) {
                    // Only the first ad is used, and only when its content is non-blank; otherwise
                    // all three containers stay hidden.
                    if (StringUtils.isNotBlank(bean.getAdBanner().getAd_list().get(0).getContent())) {
                        ((TextView) successView.findViewById(R.id.adtext_tv)).setSelected(true);
                        ((TextView) successView.findViewById(R.id.adtext_tv)).setText(bean.getAdBanner().getAd_list().get(0).getContent());
                        // The ad is stored on the row's tag, and the click handler reads it back
                        // to open its scheme and report the click.
                        successView.findViewById(R.id.adtext_rl).setTag(bean.getAdBanner().getAd_list().get(0));
                        successView.findViewById(R.id.adtext_rl).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AdvInfoBean adData = (AdvInfoBean) v.getTag();
                                if (adData != null) {
                                    SchemeCenterActivity.startScheme(
                                        AskPriceActivity.this,
                                        adData.getSource_url(),
                                        adData.isNeed_login()
                                    );
                                    Util.httpStatistic(
                                        adData.getSource_id(),
                                        SharedPreferencesManager.getInstance().getAskPriceName(AskPriceActivity.this),
                                        SharedPreferencesManager.getInstance().getPhone(AskPriceActivity.this),
                                        false,
                                        AskPriceActivity.this
                                    );
                                    Util.httpAdClickFun(adData.getClick_url(), AskPriceActivity.this);
                                }
                            }
                        });
                        if (null != bean.getAdBanner().getAd_list().get(0)) {
                            Util.httpAdExposureFun(bean.getAdBanner().getAd_list().get(0).getExposure_url(), this);
                        }
                        successView.findViewById(R.id.adtext_rl).setVisibility(View.VISIBLE);
                        successView.findViewById(R.id.adimg_rl).setVisibility(View.GONE);
                        successView.findViewById(R.id.ad_ll).setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // No ad list: any old banner is released and the ad area hidden, so a previous
                // success's ads do not remain.
                if (adBanner != null) {
                    adBanner.releaseBanner();
                }
                successView.findViewById(R.id.ad_ll).setVisibility(View.GONE);
            }
        }
        // The slide ban is posted 200 later, after this method and the current layout pass have
        // finished.
        mHandler.sendEmptyMessageDelayed(BAN_SLIDE, 200);
    }

    /**
     * Adds one recommended-city row to layout; its send button carries the city id in its tag and
     * reaches onClick's tv_send case, which submits to that city.
     */
    private void addRecommendCity(LinearLayout layout, AskPriceSuccessBean.RecommendCity recommendCity) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.askprice_success_recommend_item, null);

        TextView tempView = (TextView) itemView.findViewById(R.id.tv_city);
        tempView.setText(recommendCity.getCity_name());

        TextView tempView1 = (TextView) itemView.findViewById(R.id.tv_desc);
        tempView1.setText(recommendCity.getDesc());

        TextView tempView2 = (TextView) itemView.findViewById(R.id.tv_send);
        // The city id in the tag is what submitAskPrice sends as city_id when this button is
        // tapped.
        tempView2.setTag(recommendCity.getCity_id());
        tempView2.setOnClickListener(this);

        layout.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // PartnerManager's resume and pause hooks are called in pairs around the activity's
        // visible time.
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Overridden so that every finish call in this class ends without a transition, matching the
     * zero animation in onCreate.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    // 实现返回键监听
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes the screen like the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void finishingToDo() {
        super.finishingToDo();
    }

    /**
     * Opens the input dialog for modelId. Confirm saves the loan and replace choices and posts
     * with an empty city, which submitAskPriceAFlow replaces with the application's city. Each
     * callback clears the field, and a dismissal without confirm closes the screen unless the user
     * came from a recommendation.
     */
    private void askPriceAFlowFun(final String modelId) {
        // A dialog that already exists is shown again as it is, still bound to the modelId it was
        // built with.
        if (mSendAskPriceInputDialog == null) {
            mSendAskPriceInputDialog = new SendAskPriceInputDialog(this, new SendAskPriceInputDialog.OnConfirm2ClickListener() {
                @Override
                public void onConfirmClickListener(boolean loan, boolean replace) {
                    isLoan = loan;
                    isReplace = replace;
                    submitAskPriceAFlow(modelId, "");
                    if (mSendAskPriceInputDialog != null) {
                        mSendAskPriceInputDialog = null;
                    }
                }
            }, new SendAskPriceInputDialog.OnCancel2ClickListener() {
                @Override
                public void onCancelClickListener() {
                    if (mSendAskPriceInputDialog != null) {
                        mSendAskPriceInputDialog = null;
                    }
                }
            }, new SendAskPriceInputDialog.OnDismiss2StateListener() {
                @Override
                public void onDismissStateListener(boolean isConfirm) {
                    if (mSendAskPriceInputDialog != null) {
                        mSendAskPriceInputDialog = null;
                    }
                    // Cancelling in the plain A-flow ends the screen, since nothing else is
                    // visible; after a recommendation the success page stays.
                    if (!isConfirm && !isFromRecommend) {
                        finish();
                    }
                }
            });
        }
        mSendAskPriceInputDialog.show();
    }

    /**
     * Choices from the input dialog. They are sent as loan "1" or "2" and replace "1" or "0".
     */
    private boolean isLoan = false;
    private boolean isReplace = false;

    /**
     * A-flow post to the same endpoint as submitAskPrice. It sends no demand JSON, takes the phone
     * from getPhone rather than the saved inquiry phone, and adds the loan, replace and trail_page
     * fields.
     */
    private void submitAskPriceAFlow(final String modelId, final String cityId) {
        showLoadingView(false);

        Map<String, String> params = new HashMap<String, String>();
        params.put("model_id", modelId);

        // A blank cityId means "use the application's city". The response listener resolves
        // mCityID the same way, so both always agree.
        if (StringUtils.isBlank(cityId)) {
            params.put("city_id", ((SosocarApplication) getApplication()).getCity_id());
        } else {
            params.put("city_id", cityId);

        }
        params.put("buyer_name", SharedPreferencesManager.getInstance().getAskPriceName(this));
        params.put("buyer_mobile", SharedPreferencesManager.getInstance().getPhone(this));

        // device_name is added only in the A-flow, and only when Util.getDevice_name returns a
        // non-blank value.
        if (isAFlow) {
            if (StringUtils.isNotBlank(Util.getDevice_name(this))) {
                params.put("device_name", Util.getDevice_name(this));
            }
        }

        // Same optional extra_selections rule as submitAskPrice.
        if (isCheckBoxCheck) {
            params.put("extra_selections", "" + SharedPreferencesManager.getInstance().getConfigureCar(this).getType());
        }
        params.put("source", "expert-Android");
        params.put("lng", "" + ((SosocarApplication) getApplication()).getLongitude());
        params.put("lat", "" + ((SosocarApplication) getApplication()).getLatitude());
        // Loan uses "2" rather than "0" for no. For example, a confirm with loan unchecked and
        // replace checked sends loan "2" and replace "1".
        params.put("loan", isLoan ? "1" : "2");
        params.put("replace", isReplace ? "1" : "0");
        /*来源页*/
        params.put("trail_page", "" + mTrailPage);

        GsonRequest<AskPriceSuccessBean> gsonRequest = new GsonRequest<AskPriceSuccessBean>(this, Request.Method.POST, ApiEndpoints.SEND_ASK_PRICE_URL,
                AskPriceSuccessBean.class, new Response.Listener<AskPriceSuccessBean>() {

            @Override
            public void onResponse(AskPriceSuccessBean bean) {
                if (isShowingLoadingView()) {
                    dismissLoadingView();
                }
                // Records the city actually used, for purchaseInsurance.
                if (StringUtils.isBlank(cityId)) {
                    mCityID = ((SosocarApplication) getApplication()).getCity_id();
                } else {
                    mCityID = cityId;
                }
                // Same split as the form path: nonzero status goes to the other-city dialogs, zero
                // to the success view.
                if (bean.getData().getStatus() != 0) {
                    askPriceOtherCityFun(bean.getData(), modelId);
                } else {
                    showSuccessView(bean.getData());
                }
            }
        }, new GsonErrorListener(this) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                if (isShowingLoadingView()) {
                    dismissLoadingView();
                }
                // A failed A-flow post closes the hidden form, unless the user came from the
                // success page's recommendations.
                if (!isFromRecommend) {
                    finish();
                }
            }
        }, params);

        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,sVolleyTag);
    }

    /**
     * Handles a nonzero submit status. Status 1 offers another city through the NoDealer1 dialog;
     * status 2 shows the NoDealer2 dialog with two texts. Null data or any other status shows
     * nothing.
     */
    private void askPriceOtherCityFun(final AskPriceSuccessBean.AskPriceSuccessData data, final String modelId) {
        if (data != null) {
            // The dialog is built with the response's texts and its suggested city name and id.
            if (1 == data.getStatus()) {
                if (mSendAskPriceForCityNoDealer1Dialog == null) {
                    mSendAskPriceForCityNoDealer1Dialog = new SendAskPriceForCityNoDealer1Dialog(this, data.getText_0(), data.getText_1(),
                            data.getCity_name(), data.getCity_id(), data.getText_3(), data.getText_2(), new SendAskPriceForCityNoDealer1Dialog.OnConfirm2ClickListener() {
                        @Override
                        public void onConfirmClickListener(String cityId) {
                            // Cleared before acting, so a resubmit that returns status 1 again can
                            // build a new dialog.
                            mSendAskPriceForCityNoDealer1Dialog = null;
                            // In the A-flow, or after a recommendation, a confirm resubmits at
                            // once to the chosen city.
                            if (isAFlow) {
                                submitAskPriceAFlow(modelId, cityId);
                            } else if (isFromRecommend) {
                                submitAskPriceAFlow(modelId, cityId);
                            } else {
                                // In the form flow, confirm only switches the ask city and the
                                // button label to the suggested city, and the user submits again
                                // from the form.
                                askCityView.setText(data.getCity_name());
                                askCityView.setTag(data.getCity_id());
                                if (submitView.isEnabled()) {
                                    submitView.setText("一键询遍" + data.getCity_name());
                                }
                            }
                        }
                    }, new SendAskPriceForCityNoDealer1Dialog.OnCancel2ClickListener() {
                        @Override
                        public void onCancelClickListener() {

                        }
                    }, new SendAskPriceForCityNoDealer1Dialog.OnDismiss2StateListener() {
                        @Override
                        public void onDismissStateListener(boolean isConfirm) {
                            mSendAskPriceForCityNoDealer1Dialog = null;
                            // Declining in the A-flow closes the screen, unless the user came from
                            // a recommendation; in the form flow the form stays open.
                            if (!isConfirm && isAFlow) {

                                if (!isFromRecommend) {
                                    finish();
                                }

                            }
                        }
                    });
                }

                mSendAskPriceForCityNoDealer1Dialog.show();
            } else if (2 == data.getStatus()) {
                if (mSendAskPriceForCityNoDealer2Dialog == null) {
                    mSendAskPriceForCityNoDealer2Dialog = new SendAskPriceForCityNoDealer2Dialog(this, data.getText_0(), data.getText_1(), new SendAskPriceForCityNoDealer2Dialog.OnConfirm2ClickListener() {
                        @Override
                        public void onConfirmClickListener() {

                        }
                    }, new SendAskPriceForCityNoDealer2Dialog.OnCancel2ClickListener() {
                        @Override
                        public void onCancelClickListener() {

                        }
                    }, new SendAskPriceForCityNoDealer2Dialog.OnDismiss2StateListener() {
                        @Override
                        public void onDismissStateListener(boolean isConfirm) {
                            // Any dismissal in the A-flow closes the screen, whether confirmed or
                            // not, unless the user came from a recommendation.
                            if (isAFlow) {
                                if (!isFromRecommend) {
                                    finish();
                                }

                            }
                        }
                    });
                }
                mSendAskPriceForCityNoDealer2Dialog.show();
            }
        }
    }

    /**
     * Dismisses whatever dialogs are still showing, stops the banner and cancels this screen's
     * tagged requests before the base class tears down, so no pending reply touches the destroyed
     * views.
     */
    @Override
    protected void onDestroy() {
        if (mSendAskPriceForCityDialog != null) {
            if (mSendAskPriceForCityDialog.isShowing()) {
                mSendAskPriceForCityDialog.dismiss();
            }
            mSendAskPriceForCityDialog = null;
        }

        if (mSendAskPriceInputDialog != null) {
            if (mSendAskPriceInputDialog.isShowing()) {
                mSendAskPriceInputDialog.dismiss();
            }
            mSendAskPriceInputDialog = null;
        }

        if (mSendAskPriceForCityNoDealer1Dialog != null) {
            if (mSendAskPriceForCityNoDealer1Dialog.isShowing()) {
                mSendAskPriceForCityNoDealer1Dialog.dismiss();
            }
            mSendAskPriceForCityNoDealer1Dialog = null;
        }

        if (mSendAskPriceForCityNoDealer2Dialog != null) {
            if (mSendAskPriceForCityNoDealer2Dialog.isShowing()) {
                mSendAskPriceForCityNoDealer2Dialog.dismiss();
            }
            mSendAskPriceForCityNoDealer2Dialog = null;
        }

        if (adBanner != null) {
            adBanner.releaseBanner();
        }

        // Cancels only the requests queued with this instance's tag.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);

        super.onDestroy();

        // The progress dialog is dismissed after super.onDestroy, and only if it is showing.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * 预约购买保险
     */
    public void orderInsurance() {
        // Books insurance for the current model. Both outcomes close mAlertDialog and the progress
        // dialog, and only a success shows the 预约成功 toast.
        String url = ApiEndpoints.BOOKING_INSURANCE_URL;
        Map<String, String> params = new HashMap<String, String>();
        params.put("buyer_name", SharedPreferencesManager.getInstance().getAskPriceName(this));
        // The phone source follows the flow. The A-flow sends the number from getPhone, and the
        // form flow saves and sends getAskPricePhone.
        if (isAFlow) {
            params.put("buyer_mobile", SharedPreferencesManager.getInstance().getPhone(this));
        } else {
            params.put("buyer_mobile", SharedPreferencesManager.getInstance().getAskPricePhone(this));
        }
        params.put("model_id", modelId);
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, Request.Method.POST, url, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
            @Override
            public void onResponse(final BaseJsonBean bean) {
                // The booking dialog closes on success and on error alike, so it never stays over
                // the success view.
                if (mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // The toast uses the activity as its context and shows for the short duration.
                Toast.makeText(AskPriceActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
            }
        }, new GsonErrorListener(AskPriceActivity.this) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                if (mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(AskPriceActivity.this, gsonRequest,sVolleyTag);
    }

    /**
     * 提交分期购车咨询信息
     */
    public void purchaseInsurance() {
        // Posts a consultation lead for mProjectID in mCityID; the phone follows the same A-flow
        // rule as orderInsurance. On success it opens ReserverSuccessActivity, and that screen's
        // return closes this one in onActivityResult.
        String url = ApiEndpoints.ASK_PRICES_SAVE_ZDLH_CLUE;
        Map<String, String> params = new HashMap<String, String>();
        params.put("buyer_name", SharedPreferencesManager.getInstance().getAskPriceName(this));
        // mCityID holds the city the last successful inquiry went to; it is still empty if no
        // inquiry has succeeded yet.
        params.put("city_id", mCityID);
        if (isAFlow) {
            params.put("buyer_mobile", SharedPreferencesManager.getInstance().getPhone(this));
        } else {
            params.put("buyer_mobile", SharedPreferencesManager.getInstance().getAskPricePhone(this));
        }
        params.put("product_id", mProjectID);
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, Request.Method.POST, url, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
            @Override
            public void onResponse(final BaseJsonBean bean) {
                if (mPurchaseAlertDialog.isShowing()) {
                    mPurchaseAlertDialog.dismiss();
                }
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Started for a result with RESERVER_OK_RESUL_CODE as the request code, so its
                // return goes to onActivityResult's branch that calls finish.
                Intent intent = new Intent(AskPriceActivity.this, ReserverSuccessActivity.class);
                startActivityForResult(intent, RESERVER_OK_RESUL_CODE);
            }
        }, new GsonErrorListener(AskPriceActivity.this) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                if (mPurchaseAlertDialog.isShowing()) {
                    mPurchaseAlertDialog.dismiss();
                }
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(AskPriceActivity.this, gsonRequest,sVolleyTag);
    }
}
