/*
 * Lets the user narrow a car search by price range and by groups of selectable conditions, and
 * shows how many cars match. On creation a handler message triggers a POST for the condition
 * groups, defaults and quick-pick menu. The response fills the header price bar, the condition
 * list and the confirm button, and is kept whole for the reset action. Each pin release and each
 * condition tap sends a second POST with the current price bounds and checked condition IDs, which
 * updates the count and the search URL. The confirm button and the quick-pick cells open
 * ChooseCarResultActivity with a URL under INTENT_KEY_FIND_URL.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.ChooseCarConditionBean;
import cn.com.nordedor.autoexpert.beans.FindCarBean;
import cn.com.nordedor.autoexpert.beans.HomeBean;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.FullHeightGridView;
import cn.com.nordedor.autoexpert.widget.rangebar.RangeBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class ChooseCarConditionActivity extends BaseFragmentActivity {
    private static final String LOGTAG = "ChooseCarConditionActivity:";
    /**
     * Extra key for the search URL, read from the starting intent here and written into every
     * intent that opens the results screen.
     */
    public static final String INTENT_KEY_FIND_URL = "find_url";
    public static final String INTENT_KEY_RESULT_OK_DATA = "data";
    /**
     * Handler message that starts the condition request; sent from onCreate and again on network
     * retry.
     */
    private static final int HANDLER_MESSAGE_GET_DATA = 1000;
    private static final int HANDLER_MESSAGE_INIT_VIEW = HANDLER_MESSAGE_GET_DATA + 1;
    /**
     * Tag on every request this screen queues, so onDestroy can cancel them together; onCreate
     * builds it from the class name and the current time so another instance gets a different tag.
     */
    private String sVolleyTag = "";
    /**
     * Highest labelled price on the bar: ticks above it read "100+", and a right pin above it
     * means no upper price limit.
     */
    private static final int DEFAULT_LIMIT_PRICE = 100;
    private static final int DEFAULT_MAX_PRICE = DEFAULT_LIMIT_PRICE + 1;
    /**
     * A left pin at or below this means no lower price limit.
     */
    private static final int DEFAULT_MIN_PRICE = 0;
    /**
     * Pin positions used until the server sends its own range.
     */
    private static final int DEFAULT_LEFT_PRICE = 15;
    private static final int DEFAULT_RIGHT_PRICE = 30;
    private RangeBar mPriceRange;
    private TextView mChoosePriceTv;
    private ListView mListView;
    private View mHeaderView;
    private Handler mHandler = null;
    private ConditionListAdapter mAdapter = new ConditionListAdapter();
    /**
     * Condition groups from the first response; the condition beans inside are the objects the
     * grids toggle, findFun reads and reset restores.
     */
    private ArrayList<ChooseCarConditionBean.ConditionsDataBean> mListData;
    /**
     * Current price bounds, set by the server response, by pin release and by reset, and sent as
     * min_price and max_price.
     */
    private int mMinPrice = DEFAULT_LEFT_PRICE;
    private int mMaxPrice = DEFAULT_RIGHT_PRICE;
    /**
     * Number of matching cars shown on the confirm button.
     */
    private int mCnt = 0;
    private TextView mChooseConfirmTv;
    /**
     * Search URL: it comes in with the intent, is sent as the "params" field of the condition
     * request, and is replaced by each response so the confirm button opens the latest search.
     */
    private String mFindUrl;
    private static final int MENU_ITEM_RESET = 0;
    /**
     * Quick-pick entries from the response's default list, laid out four to a row in the header.
     */
    private ArrayList<HomeBean.SelectCarMenuBean> mSelectCarMenuData = null;
    private View ll_select_car_menu = null;
    private LinearLayout ll_select_car_menu_root = null;
    /**
     * First condition response, kept so reset can put back its price range, URL, count and checked
     * flags.
     */
    private ChooseCarConditionBean mData = null;
    /**
     * Checked flag of every condition, flattened group by group in list order.
     */
    private final ArrayList<Boolean> mInitChecked = new ArrayList<>();

    /**
     * Reads the URL extra before any request is built, builds the views, then posts GET_DATA so
     * the condition request runs from the handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
        Intent it = getIntent();
        mFindUrl = it.getStringExtra(INTENT_KEY_FIND_URL);
        setContentView(R.layout.activity_choose_car_condition_layout);
        setTitle("帮您选车");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);

        setSlidingMenu(false);

        // Only GET_DATA is acted on; any other message code is ignored.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_MESSAGE_GET_DATA:
                        getDataFromServer();
                        break;
                    default:
                        break;
                }
            }
        };

        initView();
        mHandler.sendEmptyMessage(HANDLER_MESSAGE_GET_DATA);

        PartnerManager.getInstance().umengEvent(this, "SELECT_OPEN");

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

    /**
     * Cancels this screen's tagged requests before teardown so no response handler touches
     * destroyed views, then drops pending handler messages and the handler itself.
     */
    @Override
    protected void onDestroy() {
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void netWorkFailedRetry() {
        super.netWorkFailedRetry();
        mHandler.sendEmptyMessage(HANDLER_MESSAGE_GET_DATA);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item4 = menu.add(0, MENU_ITEM_RESET, 0, "重置");
        item4.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The reset item restores the first response's state; every item, reset included, is still
     * passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_RESET:
                onResetItemClick();
                PartnerManager.getInstance().umengEvent(this, "SELECT_RESET");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the header (price bar, price label, quick-pick area) and the list; it runs before any
     * data arrives, so the bar starts at 15 to 30 and the confirm button has no count yet.
     */
    private void initView() {
        mHeaderView = LayoutInflater.from(ChooseCarConditionActivity.this).inflate(R.layout.activity_choose_car_condition_list_header_view_layout, null);
        mPriceRange = (RangeBar) mHeaderView.findViewById(R.id.choose_price_rangebar);
        mChoosePriceTv = (TextView) mHeaderView.findViewById(R.id.choose_price_text);

        mPriceRange.setRangePinsByValue(DEFAULT_LEFT_PRICE, DEFAULT_RIGHT_PRICE);
        mPriceRange.setPinTextListener(new RangeBar.OnRangeBarTextListener() {
            @Override
            public String getPinValue(RangeBar rangeBar, int tickIndex) {
                // Ticks above 100 read "100+"; lower ticks show their own index, so tick 30 reads
                // "30".
                if (tickIndex > DEFAULT_LIMIT_PRICE) {
                    return "" + DEFAULT_LIMIT_PRICE + "+";
                }
                return String.valueOf(tickIndex);
            }
        });
        mPriceRange.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                              int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Label cases: left 0 with right past 100 reads "不限" (no limit); left 0 with right
                // 30 reads "30万以下"; left 20 with right past 100 reads "20万以上"; left 15 with right
                // 30 reads "15-30万".
                if (leftPinIndex <= DEFAULT_MIN_PRICE && rightPinIndex > DEFAULT_LIMIT_PRICE) {
                    mChoosePriceTv.setText("不限");
                } else if (leftPinIndex <= DEFAULT_MIN_PRICE && rightPinIndex <= DEFAULT_LIMIT_PRICE) {
                    mChoosePriceTv.setText(rightPinIndex + "万以下");
                } else if (leftPinIndex > DEFAULT_MIN_PRICE && rightPinIndex > DEFAULT_LIMIT_PRICE) {
                    mChoosePriceTv.setText(leftPinIndex + "万以上");
                } else if (leftPinIndex > DEFAULT_MIN_PRICE && rightPinIndex <= DEFAULT_LIMIT_PRICE) {
                    mChoosePriceTv.setText(leftPinIndex + "-" + rightPinIndex + "万");
                }
            }
        });
        mPriceRange.setOnRangeBarActionUpListener(new RangeBar.OnRangeBarActionUpListener() {
            @Override
            public void onActionUp(RangeBar rangeBar, int leftPinIndex,
                                   int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Bounds are stored and a count request sent only on release, so dragging changes
                // the label without querying the server.
                mMinPrice = leftPinIndex;
                mMaxPrice = rightPinIndex;
                findFun();

                PartnerManager.getInstance().umengEvent(ChooseCarConditionActivity.this, "SELECT_PRICE");
            }
        });

        ll_select_car_menu = mHeaderView.findViewById(R.id.ll_select_car_menu);
        ll_select_car_menu_root = (LinearLayout) mHeaderView.findViewById(R.id.ll_select_car_menu_root);

        // The confirm button sits in the activity layout, outside the list header.
        mChooseConfirmTv = (TextView) findViewById(R.id.choose_confirm_tv);
        mChooseConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goFindCarResult();
            }
        });

        mListView = (ListView) findViewById(R.id.list_view);
        // The header is added as not selectable and before setAdapter, which older Android
        // versions require for header views.
        mListView.addHeaderView(mHeaderView, null, false);
        mListView.setAdapter(mAdapter);

    }

    /**
     * Runs after each successful condition response: the quick-pick menu is rebuilt, the bar moves
     * to the server's range, the hidden root becomes visible and the button shows the server
     * count.
     */
    private void initViewForData() {
        initSelectCarMenu();
        mPriceRange.setRangePinsByValue(mMinPrice, mMaxPrice);
        findViewById(R.id.root_rl).setVisibility(View.VISIBLE);
        findConfirmFun();
    }

    /**
     * Fills rows of four cells: the row starting at i takes entries i to i+3, and cells past the
     * end of the list stay as inflated. With 6 entries, the first row fills item0 to item3 and the
     * second fills only item0 and item1.
     */
    private void initSelectCarMenu() {
        if (mSelectCarMenuData != null && !mSelectCarMenuData.isEmpty()) {
            // Cleared first so a later response does not append a second set of rows.
            ll_select_car_menu_root.removeAllViews();
            for (int i = 0; i < mSelectCarMenuData.size(); i = i + 4) {
                View convertView = LayoutInflater.from(this).inflate(R.layout.select_car_menu_item_layout, null);
                for (int j = 0; j < 4; j++) {
                    if (mSelectCarMenuData.size() > i + j) {
                        switch (j) {
                            case 0:
                                TextView item0 = (TextView) convertView.findViewById(R.id.item0);
                                item0.setText(mSelectCarMenuData.get(i + j).getName());
                                // The bean is kept on the view so the click handler reads the URL
                                // of the very cell that was tapped; the other three cells work the
                                // same way.
                                item0.setTag(mSelectCarMenuData.get(i + j));
                                item0.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        goFindCarResult(((HomeBean.SelectCarMenuBean)view.getTag()).getUrl());

                                        PartnerManager.getInstance().umengEvent(ChooseCarConditionActivity.this, "SELECT_CONDITION");
                                    }
                                });
                                break;
                            case 1:
                                TextView item1 = (TextView) convertView.findViewById(R.id.item1);
                                item1.setText(mSelectCarMenuData.get(i + j).getName());
                                item1.setTag(mSelectCarMenuData.get(i + j));
                                item1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        goFindCarResult(((HomeBean.SelectCarMenuBean)view.getTag()).getUrl());

                                        PartnerManager.getInstance().umengEvent(ChooseCarConditionActivity.this, "SELECT_CONDITION");
                                    }
                                });
                                break;
                            case 2:
                                TextView item2 = (TextView) convertView.findViewById(R.id.item2);
                                item2.setText(mSelectCarMenuData.get(i + j).getName());
                                item2.setTag(mSelectCarMenuData.get(i + j));
                                item2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        goFindCarResult(((HomeBean.SelectCarMenuBean)view.getTag()).getUrl());

                                        PartnerManager.getInstance().umengEvent(ChooseCarConditionActivity.this, "SELECT_CONDITION");
                                    }
                                });
                                break;
                            case 3:
                                TextView item3 = (TextView) convertView.findViewById(R.id.item3);
                                item3.setText(mSelectCarMenuData.get(i + j).getName());
                                item3.setTag(mSelectCarMenuData.get(i + j));
                                item3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        goFindCarResult(((HomeBean.SelectCarMenuBean)view.getTag()).getUrl());

                                        PartnerManager.getInstance().umengEvent(ChooseCarConditionActivity.this, "SELECT_CONDITION");
                                    }
                                });
                                break;
                        }
                    }
                }
                ll_select_car_menu_root.addView(convertView);
            }

            ll_select_car_menu.setVisibility(View.VISIBLE);
        } else {
            ll_select_car_menu.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to FIND_CONDITION, sending the current URL under "params" only when it is not blank,
     * so a visit without a URL sends no parameters.
     */
    private void getDataFromServer() {
        showLoadingView(true);
        HashMap<String, String> params = new HashMap<>();
        if (StringUtils.isNotBlank(mFindUrl)) {
            params.put("params", mFindUrl);
        }
        // method 1 is POST
        GsonRequest<ChooseCarConditionBean> gsonRequest = new GsonRequest<>(this,
                Request.Method.POST, ApiEndpoints.FIND_CONDITION, ChooseCarConditionBean.class,
                new Response.Listener<ChooseCarConditionBean>() {
                    @Override
                    public void onResponse(ChooseCarConditionBean response) {

                        mData = response;

                        mCnt = response.getData().getInit().getCarResult();

                        // Server bounds replace the 15 to 30 defaults and reach the bar in
                        // initViewForData.
                        mMinPrice = response.getData().getInit().getLow();
                        mMaxPrice = response.getData().getInit().getHeight();
                        mListData = response.getData().getConditionsData();
                        // Flags are recorded now, before any tap changes them, so reset can return
                        // to exactly this selection.
                        keepOrRestoreInitChecked(false);
                        mAdapter.notifyDataSetChanged();
                        // The server's URL replaces the intent's; the confirm button opens it
                        // until a count request changes it.
                        mFindUrl = response.getData().getInit().getUrl();

                        mSelectCarMenuData = response.getData().getDefaultList();

                        // Called only after the price bounds and quick-pick data are set, since it
                        // reads both.
                        initViewForData();

                        dismissLoadingView();

                    }
                }, new GsonErrorListener(ChooseCarConditionActivity.this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                dismissLoadingView();
                // Hides the content and shows the failure view; retry re-sends GET_DATA.
                findViewById(R.id.root_rl).setVisibility(View.GONE);

                showNetWorkFailedView();
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(ChooseCarConditionActivity.this,
                gsonRequest, sVolleyTag);
    }

    /**
     * Posts to FIND with the price bounds plus one entry per group that has checked conditions:
     * the key is the group type and the value its checked IDs joined by commas, so IDs 3 and 7
     * give "3,7". Groups with nothing checked are left out. It walks mListData, which the
     * condition response sets.
     */
    private void findFun() {
        showLoadingView(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("min_price", mMinPrice + "");
        params.put("max_price", mMaxPrice + "");
        for (int i = 0; i < mListData.size(); i++) {
            ArrayList<ChooseCarConditionBean.ConditionBean> conditions = mListData.get(i).getConditions();
            ArrayList<String> checkedIds = new ArrayList<>();
            if (conditions != null) {
                for (int j = 0; j < conditions.size(); j++) {
                    if (conditions.get(j).isChecked()) {
                        checkedIds.add(conditions.get(j).getId());
                    }
                }
            }
            if (!checkedIds.isEmpty()) {
                params.put(mListData.get(i).getType(), StringUtils.join(checkedIds.toArray(), ","));
            }
        }
        GsonRequest<FindCarBean> gsonRequest = new GsonRequest<>(this,
                Request.Method.POST, ApiEndpoints.FIND, FindCarBean.class,
                new Response.Listener<FindCarBean>() {
                    @Override
                    public void onResponse(FindCarBean response) {

                        // Count and URL both come from this response, and the button text follows.
                        mCnt = response.getData().getNum();
                        mFindUrl = response.getData().getUrl();

                        findConfirmFun();

                        dismissLoadingView();

                    }
                }, new GsonErrorListener(ChooseCarConditionActivity.this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // On failure only the loading view is dismissed; the earlier count and URL stay.
                dismissLoadingView();
            }
        }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this,
                gsonRequest, sVolleyTag);
    }

    /**
     * Enables the button only for a positive count; zero or a negative count shows the fixed 0
     * text and disables it.
     */
    private void findConfirmFun() {
        if (mCnt > 0) {
            mChooseConfirmTv.setText("找到了" + mCnt + "款车，去看看");
            mChooseConfirmTv.setEnabled(true);
        } else {
            mChooseConfirmTv.setText("找到了0款车，去看看");
            mChooseConfirmTv.setEnabled(false);
        }
    }


    /**
     * Grid adapter for the conditions of one group; it holds the group's own list, so checked
     * flags set on its beans are the ones findFun sends and reset restores.
     */
    private class ChooseConditionAdapter extends BaseAdapter {

        ArrayList<ChooseCarConditionBean.ConditionBean> data = null;

        public ChooseConditionAdapter(ArrayList<ChooseCarConditionBean.ConditionBean> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // A null or empty list shows no cells.
            return (data != null && !data.isEmpty()) ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are reused through the holder kept in the tag; a new view is inflated only
            // when none is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChooseCarConditionActivity.this).inflate(R.layout.choose_car_gridview_item, parent, false);
                holder = new ViewHolder();
                holder.itemLayout = convertView.findViewById(R.id.choose_item_layout);
                holder.itemText = (TextView) convertView.findViewById(R.id.choose_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ChooseCarConditionBean.ConditionBean item = data.get(position);
            if (item != null) {
                holder.itemText.setText(item.getName());
                // Both branches set both background and text colour, so a recycled cell never
                // keeps the look of the other state.
                if (item.isChecked()) {
                    holder.itemLayout.setBackgroundResource(R.drawable.table_btn2_storke_corners_bg_p);
                    holder.itemText.setTextColor(getResources().getColor(R.color.yellow_color_btn2_word));
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.table_btn2_storke_corners_bg_n);
                    holder.itemText.setTextColor(getResources().getColor(R.color.black_color_word2));
                }
            }

            return convertView;
        }

        private class ViewHolder {
            private View itemLayout;
            private TextView itemText;
        }

    }

    /**
     * Outer list adapter: one row per condition group, each with a title and a grid of that
     * group's conditions.
     */
    private class ConditionListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListData != null ? mListData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, ignoring convertView, so each row gets a fresh
            // grid and adapter bound to its own group.
            View itemView = LayoutInflater.from(ChooseCarConditionActivity.this).inflate(R.layout.activity_choose_car_condition_list_item_view_layout, parent, false);
            final ChooseCarConditionBean.ConditionsDataBean bean = mListData.get(position);

            TextView typeNameTv = (TextView) itemView.findViewById(R.id.type_name_tv);
            typeNameTv.setText(bean.getTypeName());

            FullHeightGridView gv = (FullHeightGridView) itemView.findViewById(R.id.data_gv);
            final ChooseConditionAdapter adapter = new ChooseConditionAdapter(bean.getConditions());
            gv.setAdapter(adapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // A tap flips the bean's checked flag in place, redraws that grid, then sends
                    // a count request with the new selection.
                    bean.getConditions().get(position).setChecked(!bean.getConditions().get(position).isChecked());
                    adapter.notifyDataSetChanged();
                    findFun();
                }
            });
            return itemView;
        }

    }

    /**
     * Opens results with mFindUrl as it stands, which is the intent's value or the latest
     * response's.
     */
    private void goFindCarResult() {
        Intent it = new Intent(this, ChooseCarResultActivity.class);
        it.putExtra(ChooseCarConditionActivity.INTENT_KEY_FIND_URL, mFindUrl);
        startActivity(it);
    }

    /**
     * Quick-pick variant: opens nothing when the URL is null or blank.
     */
    private void goFindCarResult(String url) {
        if (StringUtils.isNotBlank(url)) {
            Intent it = new Intent(this, ChooseCarResultActivity.class);
            it.putExtra(ChooseCarConditionActivity.INTENT_KEY_FIND_URL, url);
            startActivity(it);
        }
    }

    /**
     * Does nothing until the first condition response has arrived; it sends no request and puts
     * back the stored count instead of asking the server.
     */
    private void onResetItemClick() {
        if (mData != null) {

            mMinPrice = mData.getData().getInit().getLow();
            mMaxPrice = mData.getData().getInit().getHeight();
            mFindUrl = mData.getData().getInit().getUrl();
            mListData = mData.getData().getConditionsData();
            // Flags return in the order they were recorded, so the groups and conditions must
            // still be the ones from the snapshot.
            keepOrRestoreInitChecked(true);

            mPriceRange.setRangePinsByIndex(mMinPrice, mMaxPrice);

            mCnt = mData.getData().getInit().getCarResult();
            // Redraws every group so their grids show the restored flags.
            mAdapter.notifyDataSetChanged();

            findConfirmFun();
        }
    }

    /**
     * Records the checked flags of the first response, or puts them back on the same beans.
     */
    private void keepOrRestoreInitChecked(boolean restore) {
        // Nothing to record or restore before the list exists.
        if (mListData == null) {
            return;
        }
        // Only recording clears the old flags; restoring reads them back by the running position
        // k.
        if (!restore) {
            mInitChecked.clear();
        }
        int k = 0;
        for (ChooseCarConditionBean.ConditionsDataBean group : mListData) {
            // Groups without a condition list are skipped in both modes, which keeps the flat
            // positions aligned.
            if (group.getConditions() == null) {
                continue;
            }
            for (ChooseCarConditionBean.ConditionBean c : group.getConditions()) {
                if (restore) {
                    c.setChecked(mInitChecked.get(k++));
                } else {
                    mInitChecked.add(c.isChecked());
                }
            }
        }
    }

}
