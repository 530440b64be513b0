/*
 * Shows the car models of one series as a list grouped under header rows, fetched from the server,
 * and lets the user pick one. In plain mode a tap on a model row returns the model's details to
 * the caller as the result and finishes. In ask-price mode a tap opens an input dialog, then posts
 * an ask-price request. A status 0 reply returns the result and finishes; status 1 or 2 shows a
 * dialog, and the status 1 dialog can resubmit with another city. The fields dataList and adapter
 * share one list, and every request is tagged with sVolleyTag so onDestroy can cancel it.
 */
package cn.com.nordedor.autoexpert.bargain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.AskPriceSuccessBean;
import cn.com.nordedor.autoexpert.beans.CityBean;
import cn.com.nordedor.autoexpert.beans.OpenedModelBean;
import cn.com.nordedor.autoexpert.beans.OpenedModelTypeBean;
import cn.com.nordedor.autoexpert.beans.OpenedModelsBaseBean;
import cn.com.nordedor.autoexpert.dialog.SendAskPriceForCityDialog;
import cn.com.nordedor.autoexpert.dialog.SendAskPriceForCityNoDealer1Dialog;
import cn.com.nordedor.autoexpert.dialog.SendAskPriceForCityNoDealer2Dialog;
import cn.com.nordedor.autoexpert.dialog.SendAskPriceInputDialog;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BargainChooseCarModelsOnLineActivity extends BaseFragmentActivity {

    private static final String LOGTAG = "ChooseCarModelsListActivity:";

    /**
     * Set in onCreate from the class name plus the current time, so each instance has its own tag;
     * both requests are queued under it and onDestroy cancels them all by it.
     */
    private String sVolleyTag = "";

    private ListView listView = null;
    private BargainChooseCarModelsOnLineAdapter adapter = null;
    private String series_id = null;
    private String series_name = null;
    private String logo = null;
    /**
     * A flat list of rows in display order: view_type 0 rows are volume headers and view_type 1
     * rows are selectable models. The adapter holds this same instance, so rows added here appear
     * after notifyDataSetChanged.
     */
    private List<OpenedModelTypeBean> dataList = null;

    /**
     * Read from the launching intent. When true, a model tap starts the ask-price request instead
     * of returning the selection.
     */
    private boolean bAskPriceAFlow = false;

    private SendAskPriceForCityDialog mSendAskPriceForCityDialog = null;

    private SendAskPriceInputDialog mSendAskPriceInputDialog = null;

    private SendAskPriceForCityNoDealer1Dialog mSendAskPriceForCityNoDealer1Dialog = null;
    private SendAskPriceForCityNoDealer2Dialog mSendAskPriceForCityNoDealer2Dialog = null;

    /**
     * Only when true is extra_selections added to the ask-price request.
     */
    private boolean isCheckBoxCheck = false;

    /**
     * Read from the launching intent (default 0) and sent unchanged as trail_page.
     */
    private int mTrailPage = 0;

    /**
     * Set by the input dialog's confirm callback just before submitting, and sent as loan "1" when
     * true and "2" when false.
     */
    private boolean isLoan = false;

    /**
     * Set together with isLoan and sent as replace "1" when true and "0" when false.
     */
    private boolean isReplace = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.choose_car_models_list);
        init();
    }

    @Override
    public void netWorkFailedRetry() {
        super.netWorkFailedRetry();
        getDataFromServer();
    }

    /**
     * Missing extras give null strings, false for the flow flag and 0 for trail_page. series_id is
     * sent as is in the model-list request.
     */
    private void init() {
        series_id = getIntent().getStringExtra("series_id");
        series_name = getIntent().getStringExtra("series_name");
        logo = getIntent().getStringExtra("logo");
        bAskPriceAFlow = getIntent().getBooleanExtra("KEY_ASK_PRICE_A_FLOW", false);
        mTrailPage = getIntent().getIntExtra("trail_page", 0);
        getActionBar().setTitle(series_name);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);

        listView = (ListView) findViewById(R.id.carModelsListView);

        dataList = new ArrayList<OpenedModelTypeBean>();

        adapter = new BargainChooseCarModelsOnLineAdapter(BargainChooseCarModelsOnLineActivity.this);
        // Passing the same list object lets getDataFromServer fill it in place and only call
        // notifyDataSetChanged.
        adapter.setData(dataList);

        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions map one to one onto dataList. Taps on header rows (view_type 0)
                // fall through and do nothing.
                OpenedModelTypeBean bean = dataList.get(position);
                if (bean.getView_type() == 1) {
                    if (bAskPriceAFlow) {
                        askPriceAFlowFun(bean);
                    } else {
                        // The caller gets the picked model's id, name and prices, plus the series
                        // name and logo this screen was opened with.
                        Intent intent = new Intent();
                        intent.putExtra("model_id", bean.getId());
                        intent.putExtra("logo", logo);
                        intent.putExtra("series_name", series_name);
                        intent.putExtra("model_name", bean.getName());
                        intent.putExtra("guide_price", bean.getGuide_price());
                        intent.putExtra("dealer_avg_price", bean.getDealer_avg_price());
                        intent.putExtra("mark", bean.getMark());
                        BargainChooseCarModelsOnLineActivity.this.setResult(RESULT_OK, intent);
                        BargainChooseCarModelsOnLineActivity.this.finish();
                        // finish() only schedules the close, so this event is still recorded after
                        // the result is set.
                        PartnerManager.getInstance().umengEvent(BargainChooseCarModelsOnLineActivity.this, "QUERY_SELECT_TYPE");
                    }
                }
            }
        });

        getDataFromServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int responeCode, Intent data) {
        // Request code 0 passes a success straight up with no data. Request code 999 carries a
        // picked city for the open input dialog, and is ignored when no dialog exists.
        if (requestCode == 0 && RESULT_OK == responeCode) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 999 && responeCode == RESULT_OK) {
            // City picked for the ask-price input dialog
            if (mSendAskPriceInputDialog != null) {
                Bundle bundle = data.getExtras();
                CityBean cityBean = (CityBean) bundle.getSerializable("result");
                // Compared before setCity overwrites the stored name. Example: stored city "A" and
                // picked "A" sends no broadcast, while picked "B" sends one; the dialog is told to
                // refresh either way.
                boolean changeFlg = false;
                if (!cityBean.getName().equals(((SosocarApplication) getApplication()).getCity())) {
                    changeFlg = true;
                }
                ((SosocarApplication) getApplication()).setCity(cityBean.getName());
                if (changeFlg) {
                    Intent intent = new Intent("change_city_broadcast");
                    ((SosocarApplication) getApplication()).getLbm().sendBroadcast(intent);
                }
                mSendAskPriceInputDialog.changeCity();
            }
        }
    }

    /**
     * Posts series_id and converts the grouped reply into the flat header/model list the adapter
     * expects. The loading view covers the screen until the reply or the error arrives.
     */
    private void getDataFromServer() {
        showLoadingView(true);
        String url = ApiEndpoints.OPENED_MODELS_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("series_id", series_id);
        // method 1 = POST
        GsonRequest<OpenedModelsBaseBean> gsonRequest = new GsonRequest<OpenedModelsBaseBean>(BargainChooseCarModelsOnLineActivity.this, Request.Method.POST, url, OpenedModelsBaseBean.class,
                new Response.Listener<OpenedModelsBaseBean>() {
                    @Override
                    public void onResponse(OpenedModelsBaseBean baseBean) {
                        // Each group adds one header row, then one row per model. Example: groups
                        // of 3 and 2 models give 7 rows, with headers at positions 0 and 4. Rows
                        // are appended, not replaced.
                        ArrayList<OpenedModelsBaseBean.OpenedCarModelsBean> list = baseBean.getData();
                        for (OpenedModelsBaseBean.OpenedCarModelsBean bean : list) {
                            OpenedModelTypeBean item = new OpenedModelTypeBean();
                            item.setView_type(0);
                            item.setVolume(bean.getVolume());
                            dataList.add(item);
                            for (OpenedModelBean subBean : bean.getList()) {
                                OpenedModelTypeBean item1 = new OpenedModelTypeBean();
                                item1.setId(subBean.getId());
                                item1.setName(subBean.getName());
                                item1.setPrice(subBean.getPrice());
                                item1.setTransmission(subBean.getTransmission());
                                item1.setDrive_way(subBean.getDrive_way());
                                item1.setGuide_price(subBean.getGuide_price());
                                item1.setDealer_avg_price(subBean.getDealer_avg_price());
                                item1.setMark(subBean.getMark());
                                dataList.add(item1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        dismissLoadingView();
                    }
                }, new GsonErrorListener(BargainChooseCarModelsOnLineActivity.this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                dismissLoadingView();
                // An error while rows are already shown only hides the loader. With nothing
                // loaded, the retry view appears instead.
                if (dataList == null || dataList.isEmpty()) {
                    showNetWorkFailedView();
                }
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(BargainChooseCarModelsOnLineActivity.this, gsonRequest, sVolleyTag);
    }

    /**
     * The dialog's listeners capture the bean passed when it is built. Confirm, cancel and dismiss
     * all clear the field, so the next tap after it closes builds a fresh dialog for that tap's
     * model.
     */
    private void askPriceAFlowFun(final OpenedModelTypeBean bean) {
        if (mSendAskPriceInputDialog == null) {
            mSendAskPriceInputDialog = new SendAskPriceInputDialog(BargainChooseCarModelsOnLineActivity.this, new SendAskPriceInputDialog
                    .OnConfirm2ClickListener() {
                @Override
                public void onConfirmClickListener(boolean loan, boolean replace) {
                    isLoan = loan;
                    isReplace = replace;
                    // An empty cityId makes the request use the application's current city id.
                    submitAskPriceAFlow(bean.getId(), "");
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
                }
            }
            );
        }
        mSendAskPriceInputDialog.show();
    }

    /**
     * Handles a non-zero reply status. Status 1 offers another city, and confirming resubmits the
     * same model with that city's id. Status 2 shows a notice. A null data object or any other
     * status shows nothing.
     */
    private void askPriceAFlowOtherCityFun(AskPriceSuccessBean.AskPriceSuccessData data, final String modelId) {
        if (data != null) {
            if (1 == data.getStatus()) {
                // The status 1 dialog is cleared when it closes, so each response builds its own.
                // The status 2 dialog is built once and reused on later calls.
                if (mSendAskPriceForCityNoDealer1Dialog == null) {
                    mSendAskPriceForCityNoDealer1Dialog = new SendAskPriceForCityNoDealer1Dialog
                            (this, data.getText_0(), data.getText_1(), data.getCity_name(), data.getCity_id(), data.getText_3(),
                                    data.getText_2(), new
                                    SendAskPriceForCityNoDealer1Dialog.OnConfirm2ClickListener() {
                                        @Override
                                        public void onConfirmClickListener(String cityId) {
                                            // Cleared before resubmitting, so a second status 1
                                            // reply builds a new dialog with the new texts and
                                            // city.
                                            mSendAskPriceForCityNoDealer1Dialog = null;
                                            submitAskPriceAFlow(modelId, cityId);
                                        }
                                    }, new SendAskPriceForCityNoDealer1Dialog.OnCancel2ClickListener() {
                            @Override
                            public void onCancelClickListener() {
                                mSendAskPriceForCityNoDealer1Dialog = null;
                            }
                        }, new SendAskPriceForCityNoDealer1Dialog.OnDismiss2StateListener() {
                            @Override
                            public void onDismissStateListener(boolean isConfirm) {
                                mSendAskPriceForCityNoDealer1Dialog = null;
                            }
                        }
                    );
                }
                mSendAskPriceForCityNoDealer1Dialog.show();
            } else if (2 == data.getStatus()) {
                if (mSendAskPriceForCityNoDealer2Dialog == null) {
                    mSendAskPriceForCityNoDealer2Dialog = new SendAskPriceForCityNoDealer2Dialog
                            (this, data.getText_0(), data.getText_1(), new
                                    SendAskPriceForCityNoDealer2Dialog.OnConfirm2ClickListener() {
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

                            }
                        }
                    );
                }
                mSendAskPriceForCityNoDealer2Dialog.show();
            }
        }
    }

    /**
     * Posts the ask-price request for one model. It uses the stored buyer name and phone, the
     * app's location, and the loan and replace choices captured from the input dialog.
     */
    private void submitAskPriceAFlow(final String modelId, final String cityId) {
        showLoadingView(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("model_id", modelId);
        // isBlank treats null, "" and whitespace-only alike, so each of these falls back to the
        // app's current city id.
        if (StringUtils.isBlank(cityId)) {
            params.put("city_id", ((SosocarApplication) getApplication()).getCity_id());
        } else {
            params.put("city_id", cityId);
        }
        params.put("buyer_name", SharedPreferencesManager.getInstance().getAskPriceName(this));
        params.put("buyer_mobile", SharedPreferencesManager.getInstance().getPhone(this));
        // device_name is omitted when the device name is blank.
        if (bAskPriceAFlow && StringUtils.isNotBlank(Util.getDevice_name(this))) {
            params.put("device_name", Util.getDevice_name(this));
        }
        if (isCheckBoxCheck) {
            params.put("extra_selections", "" + SharedPreferencesManager.getInstance().getConfigureCar(this).getType());
        }
        params.put("lng", "" + ((SosocarApplication) getApplication()).getLongitude());
        params.put("lat", "" + ((SosocarApplication) getApplication()).getLatitude());
        params.put("source", "expert-Android");
        params.put("loan", isLoan ? "1" : "2");
        params.put("replace", isReplace ? "1" : "0");
        params.put("trail_page", "" + mTrailPage);
        // method 1 = POST
        GsonRequest<AskPriceSuccessBean> gsonRequest = new GsonRequest<AskPriceSuccessBean>
                (BargainChooseCarModelsOnLineActivity.this, Request.Method.POST, ApiEndpoints.SEND_ASK_PRICE_URL, AskPriceSuccessBean.class,
                        new Response.Listener<AskPriceSuccessBean>() {
                            @Override
                            public void onResponse(AskPriceSuccessBean bean) {
                                // Guarded because the loader may already have been dismissed
                                // elsewhere.
                                if (isShowingLoadingView()) {
                                    dismissLoadingView();
                                }
                                // Status 0 returns the reply data, the model id and the city
                                // actually used to the caller. The same blank-city fallback as the
                                // request is applied, so the returned id matches what was sent.
                                if (bean.getData().getStatus() == 0) {
                                    Intent intent = new Intent();


                                    if (StringUtils.isBlank(cityId)) {
                                        intent.putExtra("cityId", ((SosocarApplication) getApplication()).getCity_id());
                                    } else {
                                        intent.putExtra("cityId", cityId);
                                    }

                                    intent.putExtra("successdata", bean.getData());
                                    intent.putExtra("model_id", modelId);
                                    BargainChooseCarModelsOnLineActivity.this.setResult(RESULT_OK, intent);
                                    BargainChooseCarModelsOnLineActivity.this.finish();
                                } else {
                                    askPriceAFlowOtherCityFun(bean.getData(), modelId);
                                }
                            }
                        }, new GsonErrorListener(BargainChooseCarModelsOnLineActivity.this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // A failed submit only hides the loader. The user stays on the list and
                        // can tap a model again.
                        if (isShowingLoadingView()) {
                            dismissLoadingView();
                        }
                    }
                }, params);
        VolleyRequestQueueManager.getInstance().addRequest(BargainChooseCarModelsOnLineActivity.this, gsonRequest, sVolleyTag);
    }

    @Override
    protected void onDestroy() {

        // Each dialog is dismissed if still showing and then released, so no dialog window
        // outlives the activity.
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

        // Cancelling by tag keeps pending list or ask-price replies from reaching listeners of the
        // destroyed activity.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);

        super.onDestroy();
    }
}
