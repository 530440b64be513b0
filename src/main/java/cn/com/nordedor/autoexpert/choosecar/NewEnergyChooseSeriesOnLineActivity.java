/*
 * Shows a list of new energy car series fetched from the server, grouped under letter headers,
 * with a letter side bar beside the list. onCreate wires up the list, its adapter and the side
 * bar, then starts a POST request. The response replaces the shared mListData list and refreshes
 * the adapter, which reads that field for counts, rows and letter lookups. Tapping a row opens one
 * of two series screens, chosen by ABUtil.isSeriesFlow, with the series id, name and picture as
 * extras. Requests carry a per-instance tag so onDestroy can cancel any still pending, and a
 * failed first load shows the retry view, whose retry reissues the request.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.NewEnergyBean;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.SideBar;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 在线获取所有新能源车型
 */
public class NewEnergyChooseSeriesOnLineActivity extends BaseFragmentActivity {
    private final static String LOGTAG = "NewEnergyChooseSeriesOnLineActivity:";
    /**
     * Tag for this instance's requests, built in onCreate from the class name plus the current
     * time so onDestroy can cancel what was queued under it.
     */
    private String sVolleyTag = "";
    /**
     * Letters A to Z shown in the side bar, handed over through setBar in onCreate.
     */
    private final char[] sBar = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};//添加字母栏
    private ListView mListView = null;
    /**
     * Backing data for the adapter; it starts empty and is replaced, not appended to, by each
     * server response, which may set it to null, hence the null checks in the adapter and the
     * click handler.
     */
    private List<NewEnergyBean.NewEnergySeriesBean> mListData = new ArrayList<NewEnergyBean.NewEnergySeriesBean>();
    private NewEnergySeriesAdapter adapter = null;
    private SideBar sideBar = null;
    private TextView mDialogText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.new_energy_choose_series_online_layout);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle("新能源汽车");
        mListView = (ListView) findViewById(R.id.list_view);
        adapter = new NewEnergySeriesAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Guards against a null or empty list and a null entry, so a tap while the list is
                // empty or still loading does nothing.
                if (mListData != null && !mListData.isEmpty() && mListData.get(position) != null) {
                    Intent intent = new Intent();
                    // The target screen depends on the series-flow check, and both targets receive
                    // the same three extras.
                    if (ABUtil.isSeriesFlow(NewEnergyChooseSeriesOnLineActivity.this)) {
                        intent.setClass(NewEnergyChooseSeriesOnLineActivity.this, SeriesMainActivity.class);
                    } else {
                        intent.setClass(NewEnergyChooseSeriesOnLineActivity.this, SeriesActivity.class);
                    }
                    intent.putExtra("series_id", mListData.get(position).getSeriesId());
                    intent.putExtra("series_name", mListData.get(position).getName());
                    intent.putExtra("logo", mListData.get(position).getPic());
                    startActivity(intent);
                }
            }
        });
        mDialogText = (TextView) findViewById(R.id.signText);
        // The letter overlay starts hidden and is handed to the side bar through setTextView.
        mDialogText.setVisibility(View.GONE);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setTextView(mDialogText);
        sideBar.setBar(sBar);
        // The side bar gets both the list and this adapter, which implements SectionIndexer.
        sideBar.setListView(mListView, adapter);
        // The first load runs at creation; netWorkFailedRetry repeats it.
        getDataFromServer();
    }

    @Override
    public void netWorkFailedRetry() {
        super.netWorkFailedRetry();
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
    protected void onDestroy() {
        // Pending requests are cancelled before super.onDestroy so no late response updates this
        // screen's views.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

    private void getDataFromServer() {
        showLoadingView(true);
        final String url = ApiEndpoints.NEW_ENERGY_LIST_URL;
        GsonRequest<NewEnergyBean> gsonRequest = new GsonRequest<NewEnergyBean>(NewEnergyChooseSeriesOnLineActivity.this, Request.Method.POST, url, NewEnergyBean.class, new Response.Listener<NewEnergyBean>() {
            @Override
            public void onResponse(NewEnergyBean baseBean) {
                // The whole list is swapped for the response; if getListData returns null,
                // getCount returns 0 and the list shows empty.
                mListData = baseBean.getListData();
                adapter.notifyDataSetChanged();
                // The side bar is made visible only once at least one series has arrived; it is
                // not hidden again here.
                if (mListData != null && !mListData.isEmpty()) {
                    sideBar.setVisibility(View.VISIBLE);
                }
                dismissLoadingView();
            }
        }, new GsonErrorListener(NewEnergyChooseSeriesOnLineActivity.this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                dismissLoadingView();
                // The failure view appears only when nothing was loaded before, so a list already
                // on screen stays after a failed reload.
                if (mListData == null || mListData.isEmpty()) {
                    showNetWorkFailedView();
                }
            }
        }, null);
        VolleyRequestQueueManager.getInstance().addRequest(NewEnergyChooseSeriesOnLineActivity.this, gsonRequest, sVolleyTag);
    }

    /**
     * Adapter over mListData that also answers letter lookups through SectionIndexer.
     */
    private class NewEnergySeriesAdapter extends BaseAdapter implements SectionIndexer {

        @Override
        public int getCount() {
            return mListData != null ? mListData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mListData != null ? mListData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, so every visibility below is set explicitly for
            // this row.
            View view = View.inflate(NewEnergyChooseSeriesOnLineActivity.this, R.layout.new_energy_choose_series_list_item, null);
            View catalog_ll = view.findViewById(R.id.catalog_ll);
            TextView catalog = (TextView) view.findViewById(R.id.catalog);
            ImageView logo = (ImageView) view.findViewById(R.id.logo);
            TextView series_name_tv = (TextView) view.findViewById(R.id.series_name_tv);
            TextView price_tv = (TextView) view.findViewById(R.id.price_tv);
            TextView endurance_tv = (TextView) view.findViewById(R.id.endurance_tv);
            TextView fuel_tv = (TextView) view.findViewById(R.id.fuel_tv);
            View divider1 = view.findViewById(R.id.divider1);
            View divider2 = view.findViewById(R.id.divider2);
            NewEnergyBean.NewEnergySeriesBean item = mListData.get(position);
            Glide.with(NewEnergyChooseSeriesOnLineActivity.this).load(item.getPic()).placeholder(R.drawable.default_car_logo).dontAnimate().into(logo);
            series_name_tv.setText(item.getName());
            price_tv.setText(item.getDealerPrice());
            endurance_tv.setText(item.getEndurance());
            fuel_tv.setText(item.getFuel());

            // Headers come from getKeyName of this row and its neighbours; e.g. keys A, A, B give
            // row 0 a header with divider1 hidden, row 1 no header and divider2 hidden, and row 2
            // a header with divider1 shown and divider2 shown.
            String currentStr = item.getKeyName();
            String previewStr;
            String nextStr;
            if (position - 1 >= 0) {
                previewStr = mListData.get(position - 1).getKeyName();
            } else {
                // A single space marks that there is no neighbour at either end of the list.
                previewStr = " ";
            }
            if (position + 1 < mListData.size()) {
                nextStr = mListData.get(position + 1).getKeyName();
            } else {
                nextStr = " ";
            }
            // A row starts a new group when its key differs, ignoring case, from the previous
            // row's key; divider1 above the header is hidden only for the first row.
            if (!StringUtils.equalsIgnoreCase(previewStr, currentStr)) {
                catalog.setText(currentStr);
                if (StringUtils.equalsIgnoreCase(" ", previewStr)) {
                    divider1.setVisibility(View.GONE);
                } else {
                    divider1.setVisibility(View.VISIBLE);
                }
                catalog_ll.setVisibility(View.VISIBLE);
            } else {
                catalog.setText("");
                catalog_ll.setVisibility(View.GONE);
            }
            // divider2 is hidden when the next row starts a new group; at the last row nextStr is
            // blank, so divider2 stays visible.
            if (StringUtils.isNotBlank(nextStr) && !StringUtils.equalsIgnoreCase(nextStr, currentStr)) {
                divider2.setVisibility(View.GONE);
            } else {
                divider2.setVisibility(View.VISIBLE);
            }
            return view;
        }

        @Override
        public Object[] getSections() {
            // No section objects are returned; lookups go only through getPositionForSection.
            return null;
        }


        /**
         * 传入事项首字母对应的ASCII码表，返回第一次出现该首字母的item的位置，如果没有则返回-1
         */
        @Override
        public int getPositionForSection(int section) {
            // Scans from the top and compares the uppercased first letter of each pinyin with
            // section as a char code, e.g. section 67 ('C') matches a pinyin starting with c or C;
            // the first match wins. Lookups use getPinyin, while the headers in getView use
            // getKeyName.
            for (int i = 0; i < mListData.size(); i++) {
                String sortStr = ((NewEnergyBean.NewEnergySeriesBean) mListData.get(i)).getPinyin()
                        .substring(0, 1);
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position reports section 0.
            return 0;
        }
    }
}
