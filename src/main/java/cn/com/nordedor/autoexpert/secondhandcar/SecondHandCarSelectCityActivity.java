/*
 * Shows a letter-grouped list of provinces fetched by a POST request, and returns the chosen
 * region to the caller through setResult. When onCreate finds a non-empty "action" extra, the back
 * key and the action-bar home button are swallowed, so the user cannot leave without picking. init
 * wires up the list, the side bar and the adapter, and getProvinces then fills dataList from its
 * response callback and notifies the adapter. Tapping a row with no city list finishes at once
 * with Name and ID. Tapping a row that has cities opens SecondHandCarChooseCityAty, and an OK
 * result from that screen is passed straight back. Each request carries sVolleyTag, so onDestroy
 * can cancel any that are still pending.
 */
package cn.com.nordedor.autoexpert.secondhandcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.SecondCityBean;
import cn.com.nordedor.autoexpert.beans.SecondHandCarCityBean;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;
import cn.com.nordedor.autoexpert.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondHandCarSelectCityActivity extends SubPageFragmentActivity implements AdapterView.OnItemClickListener {

    /**
     * Built in onCreate from the class name plus the current time, so this instance can cancel its
     * own queued requests in onDestroy without touching others.
     */
    private String sVolleyTag = "";

    /**
     * Characters given to the side bar. I, O, U and V are not among them, so a row whose letter
     * starts with one of those has no side-bar entry to jump from.
     */
    private final char[] sBar = new char[]{'#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R',
            'S', 'T', 'W', 'X', 'Y', 'Z'};
    private ListView listView = null;
    private CityAdapter adapter = null;
    private TextView mDialogText = null;
    private SideBar sideBar = null;
    private List<SecondCityBean> dataList = null;
    /**
     * A null or empty value means the screen can be left normally. Any other value locks back
     * navigation in onOptionsItemSelected and onKeyDown.
     */
    private String action = "";
    /**
     * Lets onActivityResult tell the city-level screen's reply apart from any other result.
     */
    private int REQUEST_CODE_KEY = 10003;
    private CustomProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.second_hand_car_selectcity);

        // getStringExtra gives null when the extra is absent, so every check below tests both null
        // and "".
        action = getIntent().getStringExtra("action");
        if (null != action && !"".equals(action)) {
            setSlidingMenu(false);
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the home press, so super never handles it while action is set.
        if (item.getItemId() == android.R.id.home && null != action && !"".equals(action)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        getActionBar().setTitle("选择城市");
        progressDialog = new CustomProgressDialog(this);

        listView = (ListView) findViewById(R.id.citys_list);
        listView.setOnItemClickListener(this);

        mDialogText = (TextView) findViewById(R.id.signText);
        mDialogText.setVisibility(View.GONE);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setTextView(mDialogText);
        sideBar.setBar(sBar);

        // The list must exist before getProvinces runs, because the response callback appends to
        // it. getProvinces only queues the request; the adapter assigned below is the one
        // onResponse notifies.
        dataList = new ArrayList<SecondCityBean>();
        getProvinces();
        adapter = new CityAdapter();
        listView.setAdapter(adapter);
        sideBar.setListView(listView, adapter);
    }

    /**
     * Shows the progress dialog and posts an empty parameter map. Success flattens the grouped
     * response into dataList, and failure shows the network-failed view, from which
     * netWorkFailedRetry calls this method again.
     */
    public void getProvinces() {

        progressDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        // method 1: POST
        GsonRequest<SecondHandCarCityBean> gsonRequest =
                new GsonRequest<SecondHandCarCityBean>(this, Request.Method.POST,
                        ApiEndpoints.SECOND_HAND_CAR_CITYS_URL,
                        SecondHandCarCityBean.class,
                        new Response.Listener<SecondHandCarCityBean>() {
                            @Override
                            public void onResponse(SecondHandCarCityBean cars) {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                                // Each letter group's provinces become one row each, in server
                                // order, and every row takes the group key as its letter. For
                                // example, a group "B" holding two provinces gives two rows whose
                                // letter is "B".
                                for (int i = 0; i < cars.getData().size(); i++) {
                                    for (int j = 0; j < cars.getData().get(i).getProvinces().size(); j++) {
                                        SecondCityBean secondCityBean = new SecondCityBean();
                                        secondCityBean.setName(cars.getData().get(i).getProvinces().get(j).getName().toString());
                                        secondCityBean.setLetter(cars.getData().get(i).getKey());
                                        // A null or empty city list marks the row as directly
                                        // selectable (is_capital 1) and stores its id. A non-empty
                                        // list marks it 0 and keeps the cities for the second
                                        // screen.
                                        if (cars.getData().get(i).getProvinces().get(j).getCities() != null) {
                                            if (cars.getData().get(i).getProvinces().get(j).getCities().size() == 0) { //空数组
                                                secondCityBean.setIs_capital(1);
                                                secondCityBean.setId(cars.getData().get(i).getProvinces().get(j).getId());
                                            } else { //有数组
                                                secondCityBean.setIs_capital(0);
                                                secondCityBean.setCities(cars.getData().get(i).getProvinces().get(j).getCities());
                                            }
                                        } else {
                                            secondCityBean.setId(cars.getData().get(i).getProvinces().get(j).getId());
                                            secondCityBean.setIs_capital(1);
                                        }

                                        dataList.add(secondCityBean);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                // The side bar only becomes visible once at least one row has
                                // arrived.
                                if (dataList != null && !dataList.isEmpty()) {
                                    sideBar.setVisibility(View.VISIBLE);
                                }
                            }

                        },
                        new GsonErrorListener(this) {
                            @Override
                            public void onGsonErrorRespinse(VolleyError error) {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                                showNetWorkFailedView();

                            }
                        }, map);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }


    @Override
    public void netWorkFailedRetry() {
        super.netWorkFailedRetry();
        // Repeats the same request after the inherited retry handling has run.
        getProvinces();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemId returns the position, so the position and the id index the same row of
        // dataList.
        if (dataList.get(position).getIs_capital() == 1) {
            SecondCityBean bean = dataList.get((int) id);
            if (bean != null) {
                Intent intent = new Intent();
                intent.putExtra("Name", bean.getName());
                // The caller receives the id as a string, not as a number.
                intent.putExtra("ID", String.valueOf(bean.getId()));
                setResult(RESULT_OK, intent);
                finish();
            }

        } else {
            SecondCityBean bean = dataList.get((int) id);
            if (bean != null) {
                Intent intent = new Intent(SecondHandCarSelectCityActivity.this, SecondHandCarChooseCityAty.class);
                intent.putExtra("result", bean);
                startActivityForResult(intent, REQUEST_CODE_KEY);
            }


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops pending requests for this instance, so no callback touches the views of a
        // destroyed activity.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed only when action is set. Otherwise the default handling closes
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && null != action && !"".equals(action)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Passes the inner screen's data Intent back unchanged. A cancelled result leaves this
        // list open so the user can pick again.
        if (REQUEST_CODE_KEY == requestCode && RESULT_OK == resultCode) {
            setResult(RESULT_OK, data);
            finish();
        }

    }

    //listView adapter
    private class CityAdapter extends BaseAdapter implements SectionIndexer {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SecondCityBean cityBean = dataList.get(position);
            // A new row is inflated on every call, and convertView is not reused.
            View view = LayoutInflater.from(SecondHandCarSelectCityActivity.this).inflate(R.layout.selectcity_item, null);
            TextView cityName = (TextView) view.findViewById(R.id.cityName);

            View v_line = view.findViewById(R.id.v_line);
            String city = cityBean.getName();
            cityName.setText(city);
            TextView tvCatalog = (TextView) view.findViewById(R.id.catalog);

            String currentStr = cityBean.getLetter();
            String previewStr;
            // A row shows a letter header only when its letter differs from the previous row's.
            // Row 0 is compared with " ", so it gets a header. For letters B, B, C, rows 0 and 2
            // show headers and row 1 shows the divider instead.
            if ((position - 1) >= 0) {
                previewStr = dataList.get(position - 1).getLetter();
            } else {
                previewStr = " ";
            }
            if (!previewStr.equalsIgnoreCase(currentStr)) {
                // The hot-cities group is labelled "#", which matches the first side-bar entry.
                if ("热门城市".equals(currentStr)) {
                    currentStr = "#";
                }
                tvCatalog.setText(currentStr);
                v_line.setVisibility(View.GONE);
            } else {
                v_line.setVisibility(View.VISIBLE);
                tvCatalog.setText("");

                tvCatalog.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public int getPositionForSection(int section) {
            // Returns the first row whose letter starts, after upper-casing, with the section
            // character (the hot-cities group counts as '#'), or -1 if no row does. Every letter
            // must be non-empty, or charAt(0) throws.
            for (int i = 0; i < dataList.size(); i++) {
                String l = dataList.get(i).getLetter();
                char firstChar = "热门城市".equals(l) ? '#' : l.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Section lookup from a position is not supported: this always returns 0, and getSections
         * returns null.
         */
        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return null;
        }
    }
}
