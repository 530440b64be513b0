/*
 * Shows the parameter table of one car series. It posts the series id, emission and city to the
 * properties endpoint, builds a full table and a copy without identical rows from the returned
 * CarParametersBean, and hands one of them to SeriesParameterTableAdapter inside a
 * TableFixHeaders. Loading is lazy: setUserVisibleHint and onActivityCreated share bInited and
 * bVisibleToUser, so the request starts once the fragment is both attached and visible. A model
 * picker, opened from the host activity's parameter button, narrows the table to chosen models,
 * and the adapter's header toggles hidden rows. The bean, picked ids and hide flag are kept across
 * recreation through onSaveInstanceState.
 */
package cn.com.nordedor.autoexpert.choosecar.seriesaflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.CarParametersBean;
import cn.com.nordedor.autoexpert.choosecar.EditCarModelsForParamsActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.NetworkInitFailedUtil;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.tablefixheader.TableFixHeaders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeriesParameterFragment extends Fragment {

    private static final String LOGTAG = "SeriesParameterFragment:";
    /**
     * Checked in onActivityResult to recognise the result coming back from the model picker.
     */
    private static final int START_EDIT_CAR_MODELS_FOR_PARAMSACTIVITY_REQUEST_CODE = 100;

    /**
     * Made unique per instance in onActivityCreated, so onDestroy cancels only this fragment's
     * requests.
     */
    private String sVolleyTag = "";
    private TableFixHeaders tableFixHeaders = null;
    private SeriesParameterTableAdapter mAdapter = null;
    /**
     * Model ids chosen in the picker. They are sent back to it as the preselection, and they are
     * cleared when the picker returns no intent.
     */
    private List<String> resultIds = new ArrayList<String >();
    /**
     * Model ids in column order. The model at position i sits at position i + 1 in data, because
     * position 0 holds the parameter-name column under key -1.
     */
    private List<String> allIds = null;
    private View mProgress;

    /**
     * The screening tables hold only the models the user picked. When they are non-null they are
     * shown instead of data and hiddenRowData. The hidden tables are the same tables with identical
     * rows removed.
     */
    private SparseArray<Object> data = null;
    private SparseArray<Object> screeningData = null;
    private SparseArray<Object> hiddenRowData = null;
    private SparseArray<Object> screeningHiddenData = null;
    private CarParametersBean parametersBean = null;

    /**
     * True while a hidden-rows table is shown. It decides which of the four tables initView and
     * hideSameOnClick choose.
     */
    private boolean isHidden = false;
    private String mSeriesId = null;
    private int mEmission;
    /**
     * Set just before the first getData call, so the initial load starts once, whichever of
     * setUserVisibleHint or onActivityCreated first sees the fragment attached and visible.
     */
    private boolean bInited = false;
    private boolean bVisibleToUser = false; // 用于标识当前界面是否可见
    private View mNoDataView;
    private View mView;
    private View mFailedView = null;
    private View mFailedRetryView = null;

    /**
     * onCreateView reads these arguments back, and emission defaults to 0 there if it is missing.
     */
    public static SeriesParameterFragment newInstance(String seriesId, int emission) {
        SeriesParameterFragment fragment = new SeriesParameterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("seriesId", seriesId);
        bundle.putInt("emission", emission);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mSeriesId = getArguments().getString("seriesId");
        mEmission = getArguments().getInt("emission", 0);
        mView = inflater.inflate(R.layout.car_config_layout, container, false);

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The class name plus the current time gives each instance its own Volley tag.
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        mProgress = mView.findViewById(R.id.progress);
        tableFixHeaders = (TableFixHeaders) mView.findViewById(R.id.table);
        tableFixHeaders.setVisibility(View.GONE);
        mNoDataView = mView.findViewById(R.id.noDataView);
        mNoDataView.setVisibility(View.GONE);

        ((SeriesMainActivity)getActivity()).setOnParameterClickListener(new SeriesMainActivity.OnParameterClickListener() {
            @Override
            public void onClick() {
                // 进入选择车型页面
                if (parametersBean != null) {
                    // 点击按钮打开新的activity界面
                    Intent intent = new Intent(getActivity(), EditCarModelsForParamsActivity.class);
                    intent.putExtra("series_id", mSeriesId);
                    intent.putExtra("emission", mEmission);
                    // 带回原先界面选中的车型id
                    intent.putStringArrayListExtra("models_list", (ArrayList<String>) resultIds);

                    startActivityForResult(intent, START_EDIT_CAR_MODELS_FOR_PARAMSACTIVITY_REQUEST_CODE);
                }
            }
        });

        // If parametersBean still exists on this instance, the table is rebuilt without a new
        // request. Otherwise the load starts only if the fragment is already visible; if not,
        // setUserVisibleHint starts it later.
        if (savedInstanceState == null) {
            if (parametersBean != null) {
                initView();
            } else if (getActivity() != null && getUserVisibleHint() && bVisibleToUser && !bInited) {
                bInited = true;
                getData();
            }
        } else {
            // After recreation, the full and hidden tables are recomputed from the bean. The
            // screened tables are read back from the bean, where onSaveInstanceState stored them.
            parametersBean = savedInstanceState.getParcelable("bean");
            if (parametersBean != null) {
                data = parametersBean.getParameterData(false);
                hiddenRowData = parametersBean.getHiddenSameRowData(data);
                allIds = parametersBean.getModelIds();
                screeningData = parametersBean.getScreeningData();
                screeningHiddenData = parametersBean.getScreeningHidenData();
                isHidden = savedInstanceState.getBoolean("isHiden");
                resultIds = savedInstanceState.getStringArrayList("resultIds");
                initView();
            } else if (getActivity() != null && getUserVisibleHint() && bVisibleToUser && !bInited) {
                bInited = true;
                getData();
            }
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

    /**
     * Checks the screened-hidden, screened and hidden tables in that order. When none applies, the
     * adapter keeps the full table its constructor read from the bean.
     */
    private void initView() {

        mAdapter = new SeriesParameterTableAdapter(getActivity(), parametersBean);
        if (isHidden && screeningData != null) {
            mAdapter.setData(screeningHiddenData);
        } else if (!isHidden && screeningData != null) {
            mAdapter.setData(screeningData);
        } else if (isHidden) {
            mAdapter.setData(hiddenRowData);
        }
        tableFixHeaders.setAdapter(mAdapter);

        // A size above 1 means at least one model column beside the parameter-name column.
        // Otherwise the empty view shows and the host's parameter option is hidden.
        if (data != null && data.size() > 1) {
            tableFixHeaders.setVisibility(View.VISIBLE);
            mNoDataView.setVisibility(View.GONE);

            // Only the fragment the user currently sees changes the host's option view.
            if (getActivity() != null && getUserVisibleHint()) {
                ((SeriesMainActivity) getActivity()).setParameterOptionViewVisibility(View.VISIBLE);
            }

        } else {
            tableFixHeaders.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);

            if (getActivity() != null && getUserVisibleHint()) {
                ((SeriesMainActivity) getActivity()).setParameterOptionViewVisibility(View.GONE);
            }
        }

        // Tapping the adapter's top-left header toggles the hide-same state through
        // hideSameOnClick.
        mAdapter.setOnHideSameOnClickListener(new SeriesParameterTableAdapter.OnHideSameOnClickListener() {
            @Override
            public void onClick() {
                hideSameOnClick();
            }
        });
    }

    /**
     * On success, data, hiddenRowData and allIds are filled before initView, because initView and
     * the picker result read them.
     */
    private void getData() {
        mProgress.setVisibility(View.VISIBLE);

        Map<String, String> map = new HashMap<String, String>();
        map.put("car_id", mSeriesId);
        map.put("type", "series");
        map.put("emission", "" + mEmission);
        map.put("city_id", ((SosocarApplication)(getActivity().getApplication())).getCity_id());

        GsonRequest<CarParametersBean> gsonRequest = new GsonRequest<CarParametersBean>(
                getActivity(),
                Request.Method.POST,
                ApiEndpoints.PROPERTIES_URL,
                CarParametersBean.class,
                new Response.Listener<CarParametersBean>() {
                    @Override
                    public void onResponse(CarParametersBean response) {
                        parametersBean = response;
                        data = parametersBean.getParameterData(false);
                        hiddenRowData = parametersBean.getHiddenSameRowData(data);
                        allIds = parametersBean.getModelIds();
                        initView();
                        mProgress.setVisibility(View.GONE);
                    }
                },
                new GsonErrorListener(getActivity()) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        mProgress.setVisibility(View.GONE);

                        //如果是第一次访问没有访问成功给出提示
                        if (data == null) {
                            // 如果已经显示了就先删除
                            if (mFailedView != null) {
                                // Any older failed view is removed first, so only one is attached
                                // at a time.
                                NetworkInitFailedUtil.delFailedView((ViewGroup)mView, mFailedView);
                                mFailedView = null;
                            }

                            mFailedView = NetworkInitFailedUtil.addFailedView(getActivity(), (ViewGroup) mView);
                            mFailedRetryView = mFailedView.findViewById(R.id.failed_retry_tv);
                            mFailedRetryView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The retry control detaches its listener and removes the
                                    // failed view before calling getData again, so a second tap
                                    // cannot start another request.
                                    mFailedRetryView.setEnabled(false);
                                    mFailedRetryView.setEnabled(false);
                                    mFailedRetryView.setOnClickListener(null);
                                    mFailedRetryView = null;
                                    NetworkInitFailedUtil.delFailedView((ViewGroup)mView, mFailedView);
                                    mFailedView = null;

                                    getData();
                                }
                            });
                        }
                    }
                },
                map
        );

        // Tagging with sVolleyTag lets onDestroy cancel this request if it is still pending.
        VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);
    }

    @Override
    public void onDestroy() {
        // Cancelling by tag stops pending responses from updating views of a destroyed fragment.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The screened tables are stored inside the bean so the restore can read them through
        // getScreeningData. Nothing is saved before the first successful load.
        if (parametersBean != null) {
            parametersBean.setScreeningData(screeningData);
            parametersBean.setScreeningHidenData(screeningHiddenData);
            outState.putParcelable("bean", parametersBean);
            outState.putBoolean("isHiden", isHidden);
            outState.putStringArrayList("resultIds", (ArrayList<String>) resultIds);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 处理选择车型页面的结果
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == START_EDIT_CAR_MODELS_FOR_PARAMSACTIVITY_REQUEST_CODE) {
            // 处理选中对比车型的列表
            if (resultCode == Activity.RESULT_OK) {
                // Every new pick is shown first as the unhidden table.
                isHidden = false;
                if (intent != null) {
                    resultIds = intent.getStringArrayListExtra("result");
                    if (screeningData == null) {
                        screeningData = new SparseArray<Object>();
                    } else {
                        screeningData.clear();
                    }
                    //第一列显示参数项
                    screeningData.put(-1, data.get(-1));
                    // Each picked id is found in allIds and copied from data at index + 1, keeping
                    // its key. Example: with allIds [a, b, c] and the pick [c], data position 3 is
                    // copied, so the screened table holds key -1 plus the column for c.
                    for (String item : resultIds) {
                        int index = allIds.indexOf(item);
                        screeningData.put(data.keyAt(index + 1), data.valueAt(index + 1));
                    }
                    // The hidden variant is recomputed here so that a later toggle matches the new
                    // pick.
                    screeningHiddenData = parametersBean.getHiddenSameRowData(screeningData);
                    mAdapter.setData(screeningData);
                } else {
                    // When no intent comes back, the screen resets to all models and both screened
                    // tables are dropped.
                    resultIds.clear();
                    if (screeningData != null) {
                        screeningData.clear();
                        screeningData = null;
                    }
                    if (screeningHiddenData != null) {
                        screeningHiddenData.clear();
                        screeningHiddenData = null;
                    }
                    mAdapter.setData(data);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 隐藏相同项
     */
    public void hideSameOnClick() {
        // Toggles between the plain and hidden variants of the current table: the screened one if
        // a pick exists, otherwise the full one.
        if (isHidden) {
            if (screeningData != null) {
                mAdapter.setData(screeningData);
            } else {
                mAdapter.setData(data);
            }
            isHidden = false;
        } else {
            if (screeningHiddenData != null) {
                mAdapter.setData(screeningHiddenData);
            } else {
                mAdapter.setData(hiddenRowData);
            }
            isHidden = true;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * This can run before the fragment is attached. The flag is stored so that onActivityCreated
     * can start the load then.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        bVisibleToUser = isVisibleToUser;
        //当控件上次不可见转为可见时，网络请求
        if (getActivity() != null && getUserVisibleHint() && isVisibleToUser && !bInited) {
            bInited = true;
            getData();
        }

        // Each time the page becomes visible, the host's option view is synced with whether the
        // data has any model columns.
        if (getActivity() != null && isVisibleToUser) {

            if (data != null && data.size() > 1) {
                ((SeriesMainActivity) getActivity()).setParameterOptionViewVisibility(View.VISIBLE);
            } else {
                ((SeriesMainActivity) getActivity()).setParameterOptionViewVisibility(View.GONE);
            }
        }
    }

}
