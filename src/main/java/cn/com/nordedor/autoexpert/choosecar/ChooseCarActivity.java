/*
 * Builds a car-search screen. The user narrows car series by a price range, a vehicle level and
 * ten other attribute groups, and the screen shows how many series match. Each group is a grid
 * backed by ItemBean objects, and each bean pairs a label with an SQL fragment; a tap toggles the
 * bean in that group's selected list, and getSubCondition joins the list with OR into a group
 * condition. getGlobalCondition joins the price clause and every non-blank group condition with
 * AND; changeConfirmText counts matches through DBHelper after each change, and the confirm text
 * passes the same string to ChooseCarByRequirementResultActivity. onCreate must run initData
 * before initView, because the views bind the adapters and read the conditions that initData
 * prepares. A reset menu item restores the defaults, and a row of shortcut entries is built from a
 * list read back from a private file.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.HomeBean;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.util.db.DBHelper;
import cn.com.nordedor.autoexpert.widget.RequirementTableGridView;
import cn.com.nordedor.autoexpert.widget.rangebar.RangeBar;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The activity is the click listener for the confirm text and the "more" layout, and also the
 * text, change and release listener of the price RangeBar, so all of those callbacks land in this
 * one object.
 */
public class ChooseCarActivity extends BaseFragmentActivity implements View.OnClickListener, RangeBar.OnRangeBarTextListener, RangeBar.OnRangeBarChangeListener, RangeBar.OnRangeBarActionUpListener {

    public static final String TAG = ChooseCarActivity.class.getSimpleName();

    /**
     * A left pin index at or below this value means no lower price bound in both
     * onRangeChangeListener and onActionUp.
     */
    private static final int DEFAULT_MIN_PRICE = 0;

    /**
     * Works out to 101, one tick past DEFAULT_LIMIT_PRICE, which is the index that getPinValue
     * shows as the open upper end "100+".
     */
    private static final int DEFAULT_MAX_PRICE = DEFAULT_MIN_PRICE + 101;

    /**
     * initData compares this label with each TEXT_LEVEL entry to find the level that starts
     * checked and that a reset checks again; if no label matches, no level is pre-checked.
     */
    private static final String DEFAULT_LEVEL = "中型车";

    /**
     * Item id given to the reset action in onCreateOptionsMenu and matched again in
     * onOptionsItemSelected.
     */
    private static final int MENU_ITEM_RESET = 0;

    /**
     * Message codes for mHandler: 100 scrolls to the origin with scrollTo, and the next code, 101,
     * uses fullScroll upward.
     */
    private static final int HANDLER_MESSAGE_SCROLLVIEW_SCROLL_TO_TOP = 100;

    private static final int HANDLER_MESSAGE_SCROLLVIEW_FOCUS_UP = HANDLER_MESSAGE_SCROLLVIEW_SCROLL_TO_TOP+1;

    /**
     * TYPE_ values 1 through 11 are stored in each grid's OnItemClickListenerImpl, so that one
     * listener class can route a click to the right toggle method.
     */
    private static final int TYPE_LEVEL = 1;

    private static final int TYPE_COUNTRY = TYPE_LEVEL+1;

    private static final int TYPE_MANUFACTURER = TYPE_COUNTRY + 1;

    private static final int TYPE_TRANSMISSION = TYPE_MANUFACTURER + 1;

    private static final int TYPE_BODY = TYPE_TRANSMISSION + 1;

    private static final int TYPE_VOLUME = TYPE_BODY + 1;

    private static final int TYPE_FUEL = TYPE_VOLUME + 1;

    private static final int TYPE_DRIVE = TYPE_FUEL + 1;

    private static final int TYPE_DISCHARGE = TYPE_DRIVE + 1;

    private static final int TYPE_SEATING = TYPE_DISCHARGE + 1;

    private static final int TYPE_CONFIGURE = TYPE_SEATING + 1;

    /**
     * The default price range is 15 to 30. The same two numbers set the initial pins, the initial
     * priceCondition and the values a reset restores.
     */
    private static final int DEFAULT_LEFT_PRICE = 15;

    private static final int DEFAULT_RIGHT_PRICE = 30;

    /**
     * A right pin index above this value means no upper price bound, and getPinValue labels such
     * ticks "100+".
     */
    private static final int DEFAULT_LIMIT_PRICE = 100;

    /**
     * Labels for the level grid. Index i lines up with index i in CONDITION_LEVEL, RESOURCE_NORMAL
     * and RESOURCE_SELECTED, so all four arrays must keep 16 entries in the same order.
     */
    private static final String[] TEXT_LEVEL = {"微型车", "小型车", "紧凑型车", "中型车", "中大型车", "大型车", "MPV", "小型SUV", "紧凑型SUV", "中型SUV", "中大型SUV", "大型SUV", "微面", "轻客", "跑车", "皮卡"};

    /**
     * Each TEXT_ array below is parallel to the CONDITION_ array of the same group; initData reads
     * CONDITION_X[i] for every i of TEXT_X, so a shorter condition array throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] TEXT_COUNTRY = {"德国", "中国", "日本", "美国", "韩国", "法国", "英国", "意大利", "其它"};

    private static final String[] TEXT_MANUFACTURER = {"合资", "自主", "进口"};

    private static final String[] TEXT_TRANSMISSION = {"自动", "手动"};

    private static final String[] TEXT_BODY = {"三厢", "两厢", "旅行"};

    private static final String[] TEXT_VOLUME = {"1.0L↓", "1.1-1.6L", "1.7-2.0L", "2.1-3.0L", "3.1-4.0L", "4.0L↑"};

    private static final String[] TEXT_FUEL = {"汽油", "柴油", "纯电动", "油电混"};

    private static final String[] TEXT_DRIVE = {"四驱", "前驱", "后驱"};

    private static final String[] TEXT_DISCHARGE = {"国6", "国5", "欧6", "欧5"};

    private static final String[] TEXT_SEATING = {"2座", "4座", "5座", "6座", "7座", "7座↑"};

    private static final String[] TEXT_CONFIGURE = {"全景天窗", "电动座椅", "倒车影像", "涡轮增压", "换挡拨片", "定速巡航", "胎压监测", "ESP系统", "GPS导航", "真皮座椅", "电动窗防夹", "无钥匙启动", "日间行车灯", "安全座椅", "空气净化器", "可变悬架", "自动泊车"};

    /**
     * SQL fragments, one per level label, that become the OR terms of the level group. They are
     * concatenated into the string sent to DBHelper and to the result screen, not bound as
     * parameters, so quotes inside them must stay balanced.
     */
    private static final String[] CONDITION_LEVEL = {"level_detail = \'微型车\'", "level_detail = \'小型车\'", "level_detail = \'紧凑型车\'", "level_detail = \'中型车\'", "level_detail = \'中大型车\'", "level_detail = \'大型车\'", "level_detail = 'MPV'", "level_detail = \'小型SUV\'", "level_detail = \'紧凑型SUV\'", "level_detail = \'中型SUV\'", "level_detail = \'中大型SUV\'", "level_detail = \'大型SUV\'", "level_detail = \'微面\'", "level_detail = \'轻客\'", "level_detail = \'跑车\'", "level_detail = \'皮卡\'"};

    /**
     * Each country fragment compares a numeric column; the value at each position belongs to the
     * TEXT_COUNTRY label at the same index, so the two arrays must be reordered together.
     */
    private static final String[] CONDITION_COUNTRY = {"country = 2", "country = 1", "country = 3", "country = 4", "country = 5", "country = 6", "country = 7", "country = 8", "country = 9"};

    /**
     * The first term combines a country test with a subquery on the brands table, and the third
     * uses only the subquery; getSubCondition wraps each term in its own parentheses, so the inner
     * AND keeps its grouping next to OR.
     */
    private static final String[] CONDITION_MANUFACTURER = {"country != 1 AND brand_id IN (SELECT id FROM brands WHERE is_imported = 0)", "country = 1", "brand_id IN (SELECT id FROM brands WHERE is_imported = 1)"};

    private static final String[] CONDITION_TRANSMISSION = {"transmission != \'MT\'", "transmission = \'MT\'"};

    private static final String[] CONDITION_BODY = {"car_struct LIKE \'%三厢%\'", "car_struct LIKE \'%两厢%\'", "car_struct LIKE \'%旅行%\'"};

    /**
     * Ranges on a numeric column. Picking the first two entries yields (volume <= 1.0) OR (volume
     * >= 1.1 AND volume <= 1.6).
     */
    private static final String[] CONDITION_VOLUME = {"volume <= 1.0", "volume >= 1.1 AND volume <= 1.6", "volume >= 1.7 AND volume <= 2.0", "volume >= 2.1 AND volume <= 3.0", "volume >= 3.1 AND volume <= 4.0", "volume >= 4.0"};

    private static final String[] CONDITION_FUEL = {"fuel = \'汽油\'", "fuel = \'柴油\'", "fuel = \'电动\'", "fuel = \'油电混合\'"};

    private static final String[] CONDITION_DRIVE = {"drive_way LIKE \'%四驱%\'", "drive_way LIKE \'%前驱%\'", "drive_way LIKE \'%后驱%\'"};

    private static final String[] CONDITION_DISCHARGE = {"emission = \'国VI\'", "emission = \'国V\'", "emission = \'欧VI\'", "emission = \'欧V\'"};

    private static final String[] CONDITION_SEATING = {"seats = 2", "seats = 4", "seats = 5", "seats = 6", "seats = 7", "seats > 7"};

    /**
     * Each feature tests a flag column for 1. Terms within a group are joined by OR, so a series
     * with any one of the picked features matches; across groups the conditions are joined by AND.
     */
    private static final String[] CONDITION_CONFIGURE = {"vista_sunroof = 1", "eletrically_adjustable_seats = 1", "rear_camera = 1", "turbo = 1", "paddle_shift = 1", "cruise_control = 1", "pressure_test = 1", "esp = 1", "gps = 1", "leather_seat = 1", "eletrically_window = 1", "keyless_start = 1", "daytime_driving_lights = 1", "srs = 1", "air_purge = 1", "adjustable_hanger = 1", "parking_assist = 1"};

    /**
     * Drawable ids for the unselected state of each level cell, indexed like TEXT_LEVEL. Several
     * levels share one image; indices 7 to 11 all use item08.
     */
    private static final int[] RESOURCE_NORMAL = {R.drawable.choose_car_level_item01_normal, R.drawable.choose_car_level_item02_normal, R.drawable.choose_car_level_item03_normal, R.drawable.choose_car_level_item04_normal, R.drawable.choose_car_level_item05_normal, R.drawable.choose_car_level_item05_normal, R.drawable.choose_car_level_item07_normal, R.drawable.choose_car_level_item08_normal, R.drawable.choose_car_level_item08_normal, R.drawable.choose_car_level_item08_normal, R.drawable.choose_car_level_item08_normal, R.drawable.choose_car_level_item08_normal, R.drawable.choose_car_level_item10_normal, R.drawable.choose_car_level_item10_normal, R.drawable.choose_car_level_item09_normal, R.drawable.choose_car_level_item11_normal};

    /**
     * Selected-state drawables, with the same indexing and the same shared images as
     * RESOURCE_NORMAL.
     */
    private static final int[] RESOURCE_SELECTED = {R.drawable.choose_car_level_item01_selected, R.drawable.choose_car_level_item02_selected, R.drawable.choose_car_level_item03_selected, R.drawable.choose_car_level_item04_selected, R.drawable.choose_car_level_item05_selected, R.drawable.choose_car_level_item05_selected, R.drawable.choose_car_level_item07_selected, R.drawable.choose_car_level_item08_selected, R.drawable.choose_car_level_item08_selected, R.drawable.choose_car_level_item08_selected, R.drawable.choose_car_level_item08_selected, R.drawable.choose_car_level_item08_selected, R.drawable.choose_car_level_item10_selected, R.drawable.choose_car_level_item10_selected, R.drawable.choose_car_level_item09_selected, R.drawable.choose_car_level_item11_selected};

    /**
     * Beans currently checked in each group, in tap order. The toggle handlers add and remove
     * beans here, getSubCondition turns each list into its group condition, and onResetItemClick
     * empties the lists.
     */
    private List<ItemBean> levelItemList = new ArrayList<ItemBean>();

    private List<ItemBean> countryItemList = new ArrayList<ItemBean>();

    private List<ItemBean> manufacturerItemList = new ArrayList<ItemBean>();

    private List<ItemBean> transmissionItemList = new ArrayList<ItemBean>();

    private List<ItemBean> bodyItemList = new ArrayList<ItemBean>();

    private List<ItemBean> volumeItemList = new ArrayList<ItemBean>();

    private List<ItemBean> fuelItemList = new ArrayList<ItemBean>();

    private List<ItemBean> driveItemList = new ArrayList<ItemBean>();

    private List<ItemBean> dischargeItemList = new ArrayList<ItemBean>();

    private List<ItemBean> seatingItemList = new ArrayList<ItemBean>();

    private List<ItemBean> configureItemList = new ArrayList<ItemBean>();

    private TextView confirmText;

    /**
     * Set in initView. mHandler looks it up again if a message is handled while this field is
     * still null.
     */
    private ScrollView scrollView;

    private TextView priceText;

    private RangeBar priceRange;

    private RequirementTableGridView levelGrid;

    /**
     * The level bean whose text equals DEFAULT_LEVEL; a reset re-checks it. It stays null if no
     * label matched.
     */
    private ItemBean defaultLevelItemBean;

    private RequirementTableGridView countryGrid;

    /**
     * Visible until tapped; onMoreClick then hides it and shows expandLayout, and a reset swaps
     * the two back.
     */
    private View moreLayout;

    private View expandLayout;

    private RequirementTableGridView manufacturerGrid;

    private RequirementTableGridView transmissionGrid;

    private RequirementTableGridView bodyGrid;

    private RequirementTableGridView volumeGrid;

    private RequirementTableGridView fuelGrid;

    private RequirementTableGridView driveGrid;

    private RequirementTableGridView dischargeGrid;

    private RequirementTableGridView seatingGrid;

    private RequirementTableGridView configureGrid;

    /**
     * The level grid has its own adapter type, while the other ten grids share ChooseCarAdapter.
     */
    private ChooseCarLevelAdapter levelAdapter;

    private ChooseCarAdapter countryAdapter;

    private ChooseCarAdapter manufacturerAdapter;

    private ChooseCarAdapter transmissionAdapter;

    private ChooseCarAdapter bodyAdapter;

    private ChooseCarAdapter volumeAdapter;

    private ChooseCarAdapter fuelAdapter;

    private ChooseCarAdapter driveAdapter;

    private ChooseCarAdapter dischargeAdapter;

    private ChooseCarAdapter seatingAdapter;

    private ChooseCarAdapter configureAdapter;

    /**
     * Per-group SQL fragments. A null or blank value means the group adds nothing to
     * getGlobalCondition. priceCondition is set in initData and replaced each time a pin is
     * released.
     */
    private String priceCondition;

    private String levelCondition;

    private String countryCondition;

    private String manufacturerCondition;

    private String transmissionCondition;

    private String bodyCondition;

    private String volumeCondition;

    private String fuelCondition;

    private String driveCondition;

    private String dischargeCondition;

    private String seatingCondition;

    private String configureCondition;

    /**
     * Shortcut entries read back by unSerializableSelectCarMenu; stays null when nothing could be
     * read.
     */
    private ArrayList<HomeBean.SelectCarMenuBean> mSelectCarMenuData = null;

    /**
     * Outer shortcut area, hidden when there are no entries; ll_select_car_menu_root holds the
     * inflated rows of four.
     */
    private View ll_select_car_menu = null;

    private LinearLayout ll_select_car_menu_root = null;//选车求助父容器

    private Handler mHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_car_layout);

        // The Handler is created on the main thread inside onCreate, so it binds to the main
        // looper and its messages run on the UI thread, where the ScrollView may be touched.
        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case HANDLER_MESSAGE_SCROLLVIEW_SCROLL_TO_TOP:{
                        // scrollView is assigned in initView; this lookup covers a message handled
                        // before that field is set.
                        if(scrollView==null){
                            scrollView = (ScrollView) findViewById(R.id.choose_scrollview);
                        }
                        scrollView.scrollTo(0, 0);
                        break;
                    }
                    case HANDLER_MESSAGE_SCROLLVIEW_FOCUS_UP:{
                        if(scrollView==null){
                            scrollView = (ScrollView) findViewById(R.id.choose_scrollview);
                        }

                        // Used after a reset. fullScroll with FOCUS_UP scrolls to the top and also
                        // moves focus to the topmost focusable view, unlike the plain scrollTo
                        // above.
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                        break;
                    }
                    default:
                        break;
                }

            }
        };



        // Order matters: initView binds the adapters built here and calls changeConfirmText, which
        // reads the price and level conditions that initData sets.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume and pause of this screen through PartnerManager, one call in each
        // lifecycle method.
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds an always-visible action titled 重置 (reset). Its id, MENU_ITEM_RESET, is what
        // onOptionsItemSelected switches on.
        menu.add(Menu.NONE, MENU_ITEM_RESET, Menu.NONE, "重置")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_RESET:{
                // Restores the defaults first, then reports the named event.
                onResetItemClick();
                PartnerManager.getInstance().umengEvent(this, "SELECT_RESET");
                break;
            }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        List<ItemBean> levelData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_LEVEL.length; i++) {
            ItemBean itemBean = new ItemBean();
            // A blank label would still add a bean, but without text, condition or images, so
            // getSubCondition would skip it. Every current label is non-blank.
            if (StringUtils.isNotBlank(TEXT_LEVEL[i])) {
                itemBean.setText(TEXT_LEVEL[i]);
                itemBean.setCondition(CONDITION_LEVEL[i]);
                itemBean.setNormalResId(RESOURCE_NORMAL[i]);
                itemBean.setSelectedResId(RESOURCE_SELECTED[i]);

                // String equality picks out the default level; index 3 in the current array.
                if (DEFAULT_LEVEL.equals(TEXT_LEVEL[i])) {
                    defaultLevelItemBean = itemBean;
                }
            }

            levelData.add(itemBean);
        }

        // The remaining groups follow one pattern: one bean per label with its matching fragment
        // and no images, since only level beans carry drawable ids.
        List<ItemBean> countryData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_COUNTRY.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_COUNTRY[i]);
            itemBean.setCondition(CONDITION_COUNTRY[i]);

            countryData.add(itemBean);
        }

        List<ItemBean> manufacturerData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_MANUFACTURER.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_MANUFACTURER[i]);
            itemBean.setCondition(CONDITION_MANUFACTURER[i]);

            manufacturerData.add(itemBean);
        }

        List<ItemBean> transmissionData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_TRANSMISSION.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_TRANSMISSION[i]);
            itemBean.setCondition(CONDITION_TRANSMISSION[i]);

            transmissionData.add(itemBean);
        }

        List<ItemBean> bodyData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_BODY.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_BODY[i]);
            itemBean.setCondition(CONDITION_BODY[i]);

            bodyData.add(itemBean);
        }

        List<ItemBean> volumeData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_VOLUME.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_VOLUME[i]);
            itemBean.setCondition(CONDITION_VOLUME[i]);

            volumeData.add(itemBean);
        }

        List<ItemBean> fuelData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_FUEL.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_FUEL[i]);
            itemBean.setCondition(CONDITION_FUEL[i]);

            fuelData.add(itemBean);
        }

        List<ItemBean> driveData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_DRIVE.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_DRIVE[i]);
            itemBean.setCondition(CONDITION_DRIVE[i]);

            driveData.add(itemBean);
        }

        List<ItemBean> dischargeData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_DISCHARGE.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_DISCHARGE[i]);
            itemBean.setCondition(CONDITION_DISCHARGE[i]);

            dischargeData.add(itemBean);
        }

        List<ItemBean> seatingData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_SEATING.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_SEATING[i]);
            itemBean.setCondition(CONDITION_SEATING[i]);

            seatingData.add(itemBean);
        }

        List<ItemBean> configureData = new ArrayList<ItemBean>();
        for (int i = 0; i < TEXT_CONFIGURE.length; i++) {
            ItemBean itemBean = new ItemBean();
            itemBean.setText(TEXT_CONFIGURE[i]);
            itemBean.setCondition(CONDITION_CONFIGURE[i]);

            configureData.add(itemBean);
        }

        // Each adapter gets the bean list built above. The click handlers later fetch beans back
        // through getItem, toggle them, and call notifyDataSetChanged to redraw.
        levelAdapter = new ChooseCarLevelAdapter(this, levelData);
        countryAdapter = new ChooseCarAdapter(this, countryData);
        manufacturerAdapter = new ChooseCarAdapter(this, manufacturerData);
        transmissionAdapter = new ChooseCarAdapter(this, transmissionData);
        bodyAdapter = new ChooseCarAdapter(this, bodyData);
        volumeAdapter = new ChooseCarAdapter(this, volumeData);
        fuelAdapter = new ChooseCarAdapter(this, fuelData);
        driveAdapter = new ChooseCarAdapter(this, driveData);
        dischargeAdapter = new ChooseCarAdapter(this, dischargeData);
        seatingAdapter = new ChooseCarAdapter(this, seatingData);
        configureAdapter = new ChooseCarAdapter(this, configureData);

        // Pre-checks the default level, so the first count and the first query string already
        // include it.
        if (defaultLevelItemBean != null) {
            defaultLevelItemBean.setChecked(true);
            levelItemList.add(defaultLevelItemBean);
        }

        // Matches the pins placed in initView, so the first count is for price >= 15 AND price <=
        // 30.
        priceCondition = "price >= " + DEFAULT_LEFT_PRICE + " AND price <= " + DEFAULT_RIGHT_PRICE;

        // With the default level checked this yields (level_detail = '中型车'); with no level checked
        // it yields null.
        levelCondition = getSubCondition(levelItemList);
    }

    private void initView() {
        setSlidingMenu(true);
        setTitle("帮您选车");
        confirmText = (TextView) findViewById(R.id.choose_confirm_text);
        scrollView = (ScrollView) findViewById(R.id.choose_scrollview);
        priceText = (TextView) findViewById(R.id.choose_price_text);
        priceRange = (RangeBar) findViewById(R.id.choose_price_rangebar);
        levelGrid = (RequirementTableGridView) findViewById(R.id.choose_level_grid);
        countryGrid = (RequirementTableGridView) findViewById(R.id.choose_country_grid);
        moreLayout = findViewById(R.id.choose_more_layout);
        expandLayout = findViewById(R.id.choose_expand_layout);
        manufacturerGrid = (RequirementTableGridView) findViewById(R.id.choose_manufacturer_grid);
        transmissionGrid = (RequirementTableGridView) findViewById(R.id.choose_transmission_grid);
        bodyGrid = (RequirementTableGridView) findViewById(R.id.choose_body_grid);
        volumeGrid = (RequirementTableGridView) findViewById(R.id.choose_volume_grid);
        fuelGrid = (RequirementTableGridView) findViewById(R.id.choose_fuel_grid);
        driveGrid = (RequirementTableGridView) findViewById(R.id.choose_drive_grid);
        dischargeGrid = (RequirementTableGridView) findViewById(R.id.choose_discharge_grid);
        seatingGrid = (RequirementTableGridView) findViewById(R.id.choose_seating_grid);
        configureGrid = (RequirementTableGridView) findViewById(R.id.choose_configure_grid);

        // Places the pins at 15 and 30 before the three listeners are registered.
        priceRange.setRangePinsByValue(DEFAULT_LEFT_PRICE, DEFAULT_RIGHT_PRICE);
        priceRange.setPinTextListener(this);
        priceRange.setOnRangeBarChangeListener(this);
        priceRange.setOnRangeBarActionUpListener(this);

        levelGrid.setItemHeight(90);
        levelGrid.setItemHorizontalSpacing(1);
        levelGrid.setItemVerticalSpacing(1);
        levelGrid.setAdapter(levelAdapter);
        // Each grid gets its own listener instance holding its TYPE_ value. The same pattern
        // repeats for every grid below.
        levelGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_LEVEL));

        countryGrid.setAdapter(countryAdapter);
        countryGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_COUNTRY));

        manufacturerGrid.setAdapter(manufacturerAdapter);
        manufacturerGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_MANUFACTURER));

        transmissionGrid.setAdapter(transmissionAdapter);
        transmissionGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_TRANSMISSION));

        bodyGrid.setAdapter(bodyAdapter);
        bodyGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_BODY));

        volumeGrid.setAdapter(volumeAdapter);
        volumeGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_VOLUME));

        fuelGrid.setAdapter(fuelAdapter);
        fuelGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_FUEL));

        driveGrid.setAdapter(driveAdapter);
        driveGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_DRIVE));

        dischargeGrid.setAdapter(dischargeAdapter);
        dischargeGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_DISCHARGE));

        seatingGrid.setAdapter(seatingAdapter);
        seatingGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_SEATING));

        configureGrid.setAdapter(configureAdapter);
        configureGrid.setOnItemClickListener(new OnItemClickListenerImpl(TYPE_CONFIGURE));

        // Both views route to onClick, which switches on the view id.
        confirmText.setOnClickListener(this);
        moreLayout.setOnClickListener(this);

        ll_select_car_menu = findViewById(R.id.ll_select_car_menu);
        ll_select_car_menu_root = (LinearLayout) findViewById(R.id.ll_select_car_menu_root);
        // Fills the shortcut rows from the saved list, or hides the shortcut area.
        initSelectCarMenu();


        /**
         * 延时将滚动视图滚动到顶部
         */
        mHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_SCROLLVIEW_SCROLL_TO_TOP,150);


        // Shows the match count for the default price and level as soon as the screen opens.
        changeConfirmText();

        // Reports that the screen was opened, after the views are ready.
        PartnerManager.getInstance().umengEvent(this, "SELECT_OPEN");
    }

    /**
     * Joins one group's picked fragments with OR, each wrapped in parentheses: picking 德国 and then
     * 日本 gives (country = 2) OR (country = 3). Returns null for a null or empty list, and an empty
     * string if every fragment is blank; getGlobalCondition skips both.
     */
    private String getSubCondition(List<ItemBean> itemList) {
        String subCondition = null;

        if (itemList != null && !itemList.isEmpty()) {
            subCondition = "";
            for (ItemBean itemBean : itemList) {
                if (!StringUtils.isBlank(itemBean.getCondition())) {
                    // subCondition starts out empty, so the first non-blank fragment gets no
                    // leading OR and each later fragment gets one.
                    if (StringUtils.isBlank(subCondition)) {
                        subCondition = "(" + itemBean.getCondition() + ")";
                    } else {
                        subCondition += " OR (" + itemBean.getCondition() + ")";
                    }
                }
            }
        }

        return subCondition;
    }

    /**
     * 获取请求串
     *
     * @return
     */
    private String getGlobalCondition() {
        // Collects the price clause and then every non-blank group condition in a fixed order, to
        // be joined with AND.
        List<String> conditionList = new ArrayList<String>();

        if (StringUtils.isNotBlank(priceCondition)) {
            conditionList.add(priceCondition);
        }

        if (StringUtils.isNotBlank(levelCondition)) {
            conditionList.add(levelCondition);
        }

        if (StringUtils.isNotBlank(countryCondition)) {
            conditionList.add(countryCondition);
        }

        if (StringUtils.isNotBlank(manufacturerCondition)) {
            conditionList.add(manufacturerCondition);
        }

        if (StringUtils.isNotBlank(transmissionCondition)) {
            conditionList.add(transmissionCondition);
        }

        if (StringUtils.isNotBlank(bodyCondition)) {
            conditionList.add(bodyCondition);
        }

        if (StringUtils.isNotBlank(volumeCondition)) {
            conditionList.add(volumeCondition);
        }

        if (StringUtils.isNotBlank(fuelCondition)) {
            conditionList.add(fuelCondition);
        }

        if (StringUtils.isNotBlank(driveCondition)) {
            conditionList.add(driveCondition);
        }

        if (StringUtils.isNotBlank(dischargeCondition)) {
            conditionList.add(dischargeCondition);
        }

        if (StringUtils.isNotBlank(seatingCondition)) {
            conditionList.add(seatingCondition);
        }

        if (StringUtils.isNotBlank(configureCondition)) {
            conditionList.add(configureCondition);
        }

        // Each part is wrapped again, so a group's ORs stay inside it. With the defaults the
        // result is (price >= 15 AND price <= 30) AND ((level_detail = '中型车')); with nothing set
        // it is the empty string.
        String globalCondition = "";

        if (!conditionList.isEmpty()) {
            for (String condition : conditionList) {
                if (!StringUtils.isBlank(condition)) {
                    if (StringUtils.isBlank(globalCondition)) {
                        globalCondition = "(" + condition + ")";
                    } else {
                        globalCondition += " AND (" + condition + ")";
                    }
                }
            }
        }

        return globalCondition;
    }

    /**
     * 查询满足条件的车系数目
     *
     * @param conditionSql
     * @return
     */
    private int queryCount(String conditionSql) {
        // Hands the condition string to DBHelper's series count. The string is used exactly as
        // built, so any new fragment in a CONDITION_ array must be valid in that query.
        return DBHelper.getInstance(this).requirementSeriesCount(conditionSql);
    }

    /**
     * 获取适合车系数目的文字提示
     */
    private void changeConfirmText() {
        // Rebuilds the full condition on every call, so the count always reflects all groups, not
        // just the one that changed.
        String globalCondition = getGlobalCondition();
        int count = queryCount(globalCondition);

        // The label is the same in both branches; only the enabled state differs. A disabled view
        // does not deliver clicks, so with zero matches onConfirmClick cannot be reached from this
        // text.
        if(count > 0){
            confirmText.setText("为您找到" + " " + count + " "  + "个适合的车系");
            confirmText.setEnabled(true);
        }else{
            confirmText.setText("为您找到" + " " + count + " "  + "个适合的车系");
            confirmText.setEnabled(false);
        }

    }

    /**
     * 启动结果页面
     */
    private void startChooseCarByRequirementResultActivity() {
        String globalCondition = getGlobalCondition();

        // Nothing starts when the string is blank. priceCondition is always set, because initData,
        // reset and each of the four branches in onActionUp assign it, so in practice the string
        // holds at least the price clause.
        if (!StringUtils.isBlank(globalCondition)) {
            Intent intent = new Intent(this, ChooseCarByRequirementResultActivity.class);
            // The result screen receives the same string that produced the shown count, under the
            // key requirementString.
            intent.putExtra("requirementString", globalCondition);
            startActivity(intent);
        }
    }

    /**
     * 重置时调用
     */
    private void onResetItemClick() {
        // Every group unchecks its beans before clearing its list, so the grids draw them
        // unselected after notifyDataSetChanged.
        if (!levelItemList.isEmpty()) {
            for (ItemBean itemBean : levelItemList) {
                itemBean.setChecked(false);
            }
            levelItemList.clear();
        }

        // The default is re-added after the list is cleared, so there is a single copy of it even
        // if it was already checked.
        if (defaultLevelItemBean != null) {
            defaultLevelItemBean.setChecked(true);
            levelItemList.add(defaultLevelItemBean);
        }

        if (!countryItemList.isEmpty()) {
            for (ItemBean itemBean : countryItemList) {
                itemBean.setChecked(false);
            }
            countryItemList.clear();
        }

        if (!manufacturerItemList.isEmpty()) {
            for (ItemBean itemBean : manufacturerItemList) {
                itemBean.setChecked(false);
            }
            manufacturerItemList.clear();
        }

        if (!transmissionItemList.isEmpty()) {
            for (ItemBean itemBean : transmissionItemList) {
                itemBean.setChecked(false);
            }
            transmissionItemList.clear();
        }

        if (!bodyItemList.isEmpty()) {
            for (ItemBean itemBean : bodyItemList) {
                itemBean.setChecked(false);
            }
            bodyItemList.clear();
        }

        if (!volumeItemList.isEmpty()) {
            for (ItemBean itemBean : volumeItemList) {
                itemBean.setChecked(false);
            }
            volumeItemList.clear();
        }

        if (!fuelItemList.isEmpty()) {
            for (ItemBean itemBean : fuelItemList) {
                itemBean.setChecked(false);
            }
            fuelItemList.clear();
        }

        if (!driveItemList.isEmpty()) {
            for (ItemBean itemBean : driveItemList) {
                itemBean.setChecked(false);
            }
            driveItemList.clear();
        }

        if (!dischargeItemList.isEmpty()) {
            for (ItemBean itemBean : dischargeItemList) {
                itemBean.setChecked(false);
            }
            dischargeItemList.clear();
        }

        if (!seatingItemList.isEmpty()) {
            for (ItemBean itemBean : seatingItemList) {
                itemBean.setChecked(false);
            }
            seatingItemList.clear();
        }

        if (!configureItemList.isEmpty()) {
            for (ItemBean itemBean : configureItemList) {
                itemBean.setChecked(false);
            }
            configureItemList.clear();
        }

        // Restores the same price clause initData sets, and recomputes the level condition from
        // the list that now holds only the default.
        priceCondition = "price >= " + DEFAULT_LEFT_PRICE + " AND price <= " + DEFAULT_RIGHT_PRICE;
        levelCondition = getSubCondition(levelItemList);
        countryCondition = null;
        manufacturerCondition = null;
        transmissionCondition = null;
        bodyCondition = null;
        volumeCondition = null;
        fuelCondition = null;
        driveCondition = null;
        dischargeCondition = null;
        seatingCondition = null;
        configureCondition = null;

        // Moves the pins back to 15 and 30.
        priceRange.setRangePinsByIndex(DEFAULT_LEFT_PRICE, DEFAULT_RIGHT_PRICE);
        // The checked flags changed on existing beans, and the grids show that only after each
        // adapter is refreshed.
        levelAdapter.notifyDataSetChanged();
        countryAdapter.notifyDataSetChanged();
        manufacturerAdapter.notifyDataSetChanged();
        transmissionAdapter.notifyDataSetChanged();
        bodyAdapter.notifyDataSetChanged();
        volumeAdapter.notifyDataSetChanged();
        fuelAdapter.notifyDataSetChanged();
        driveAdapter.notifyDataSetChanged();
        dischargeAdapter.notifyDataSetChanged();
        seatingAdapter.notifyDataSetChanged();
        configureAdapter.notifyDataSetChanged();
        // Collapses the extra groups again and brings back the "more" trigger.
        moreLayout.setVisibility(View.VISIBLE);
        expandLayout.setVisibility(View.GONE);


        /**
         * 重置后请滚轮回到顶部
         */
        mHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_SCROLLVIEW_FOCUS_UP,100);

        // Recounts with the restored conditions, so the confirm text matches the reset state.
        changeConfirmText();
    }

    private void onConfirmClick() {
        startChooseCarByRequirementResultActivity();
    }

    private void onMoreClick() {
        // One-way reveal of the extra groups; only a reset hides them again.
        moreLayout.setVisibility(View.GONE);
        expandLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles one level bean: if it is in levelItemList it is unchecked and removed, otherwise it
     * is checked and added. ItemBean does not override equals, so contains and remove compare
     * identity, which relies on getItem returning the same instance each time.
     */
    private void onLevelItemClick(int position) {
        ItemBean itemBean = (ItemBean) levelAdapter.getItem(position);

        if (itemBean != null) {
            if (levelItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                levelItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                levelItemList.add(itemBean);
            }

            levelAdapter.notifyDataSetChanged();

            // Must run before changeConfirmText, which reads levelCondition through
            // getGlobalCondition. Unchecking the last level leaves an empty list, so
            // levelCondition becomes null and the level filter drops out entirely.
            levelCondition = getSubCondition(levelItemList);

            changeConfirmText();
        }
    }

    /**
     * Same toggle-refresh-recompute-count sequence as the level handler, applied to the country
     * list and countryCondition.
     */
    private void onCountryItemClick(int position) {
        ItemBean itemBean = (ItemBean) countryAdapter.getItem(position);

        if (itemBean != null) {
            if (countryItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                countryItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                countryItemList.add(itemBean);
            }

            countryAdapter.notifyDataSetChanged();

            countryCondition = getSubCondition(countryItemList);

            changeConfirmText();
        }
    }

    /**
     * Same toggle sequence for manufacturers. Picking 合资 and 进口 ORs a compound term with a
     * subquery term, each kept in its own parentheses.
     */
    private void onManufacturerItemClick(int position) {
        ItemBean itemBean = (ItemBean) manufacturerAdapter.getItem(position);

        if (itemBean != null) {
            if (manufacturerItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                manufacturerItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                manufacturerItemList.add(itemBean);
            }

            manufacturerAdapter.notifyDataSetChanged();

            manufacturerCondition = getSubCondition(manufacturerItemList);

            changeConfirmText();
        }
    }

    /**
     * Same toggle sequence for transmission. Picking both entries gives (transmission != 'MT') OR
     * (transmission = 'MT'), which matches every row whose transmission is not NULL.
     */
    private void onTransmissionItemClick(int position) {
        ItemBean itemBean = (ItemBean) transmissionAdapter.getItem(position);

        if (itemBean != null) {
            if (transmissionItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                transmissionItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                transmissionItemList.add(itemBean);
            }

            transmissionAdapter.notifyDataSetChanged();

            transmissionCondition = getSubCondition(transmissionItemList);

            changeConfirmText();
        }
    }

    /**
     * Same toggle sequence for body style; each LIKE term matches the label anywhere in the column
     * text.
     */
    private void onBodyItemClick(int position) {
        ItemBean itemBean = (ItemBean) bodyAdapter.getItem(position);

        if (itemBean != null) {
            if (bodyItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                bodyItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                bodyItemList.add(itemBean);
            }

            bodyAdapter.notifyDataSetChanged();

            bodyCondition = getSubCondition(bodyItemList);

            changeConfirmText();
        }
    }

    /**
     * Same toggle sequence for engine volume, with each picked range ORed into volumeCondition.
     */
    private void onVolumeItemClick(int position) {
        ItemBean itemBean = (ItemBean) volumeAdapter.getItem(position);

        if (itemBean != null) {
            if (volumeItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                volumeItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                volumeItemList.add(itemBean);
            }

            volumeAdapter.notifyDataSetChanged();

            volumeCondition = getSubCondition(volumeItemList);

            changeConfirmText();
        }
    }

    /**
     * Same toggle sequence for fuel type, feeding fuelCondition.
     */
    private void onFuelItemClick(int position) {
        ItemBean itemBean = (ItemBean) fuelAdapter.getItem(position);

        if (itemBean != null) {
            if (fuelItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                fuelItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                fuelItemList.add(itemBean);
            }

            fuelAdapter.notifyDataSetChanged();

            fuelCondition = getSubCondition(fuelItemList);

            changeConfirmText();
        }
    }

    /**
     * Same toggle sequence for drive type, using the LIKE terms of CONDITION_DRIVE.
     */
    private void onDriveItemClick(int position) {
        ItemBean itemBean = (ItemBean) driveAdapter.getItem(position);

        if (itemBean != null) {
            if (driveItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                driveItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                driveItemList.add(itemBean);
            }

            driveAdapter.notifyDataSetChanged();

            driveCondition = getSubCondition(driveItemList);

            changeConfirmText();
        }
    }

    /**
     * Same toggle sequence for emission standard, feeding dischargeCondition.
     */
    private void onDischargeItemClick(int position) {
        ItemBean itemBean = (ItemBean) dischargeAdapter.getItem(position);

        if (itemBean != null) {
            if (dischargeItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                dischargeItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                dischargeItemList.add(itemBean);
            }

            dischargeAdapter.notifyDataSetChanged();

            dischargeCondition = getSubCondition(dischargeItemList);

            changeConfirmText();
        }
    }

    /**
     * Same toggle sequence for seats. Picking 7座 and 7座↑ gives (seats = 7) OR (seats > 7).
     */
    private void onSeatingItemClick(int position) {
        ItemBean itemBean = (ItemBean) seatingAdapter.getItem(position);

        if (itemBean != null) {
            if (seatingItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                seatingItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                seatingItemList.add(itemBean);
            }

            seatingAdapter.notifyDataSetChanged();

            seatingCondition = getSubCondition(seatingItemList);

            changeConfirmText();
        }
    }

    /**
     * Same toggle sequence for features. Picking 全景天窗 and ESP系统 gives (vista_sunroof = 1) OR (esp
     * = 1).
     */
    private void onConfigureItemClick(int position) {
        ItemBean itemBean = (ItemBean) configureAdapter.getItem(position);

        if (itemBean != null) {
            if (configureItemList.contains(itemBean)) {
                itemBean.setChecked(false);
                configureItemList.remove(itemBean);
            } else {
                itemBean.setChecked(true);
                configureItemList.add(itemBean);
            }

            configureAdapter.notifyDataSetChanged();

            configureCondition = getSubCondition(configureItemList);

            changeConfirmText();
        }
    }

    /**
     * One grid cell: its label, the SQL fragment it contributes, whether it is picked, and two
     * drawable ids that only level beans fill in; other beans keep 0 for both.
     */
    public class ItemBean {

        private String text;

        private String condition;

        private boolean checked;

        private int normalResId;

        private int selectedResId;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int getNormalResId() {
            return normalResId;
        }

        public void setNormalResId(int normalResId) {
            this.normalResId = normalResId;
        }

        public int getSelectedResId() {
            return selectedResId;
        }

        public void setSelectedResId(int selectedResId) {
            this.selectedResId = selectedResId;
        }
    }

    @Override
    public void onClick(View view) {
        // The two ids are those of the views registered with this listener in initView; any other
        // view falls through to default.
        switch (view.getId()) {
            case R.id.choose_confirm_text: {
                onConfirmClick();

                break;
            }
            case R.id.choose_more_layout: {
                onMoreClick();

                break;
            }
            default:
                break;
        }
    }

    /**
     * Turns a tick index into pin text, treating the index as the price itself: 30 shows as "30",
     * and any index above 100, such as 101, shows as "100+".
     */
    @Override
    public String getPinValue(RangeBar rangeBar, int tickIndex) {
        return tickIndex > DEFAULT_LIMIT_PRICE ? (DEFAULT_LIMIT_PRICE + "+") : String.valueOf(tickIndex);
    }

    @Override
    public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
        // Only updates the label while the pins move; the database condition waits for onActionUp.
        // The four branches cover every mix of left at or below 0 and right above 100: 0/101 gives
        // 不限, 0/50 gives 50万以下, 20/101 gives 20万以上, and 15/30 gives 15-30万.
        if (leftPinIndex <= DEFAULT_MIN_PRICE && rightPinIndex > DEFAULT_LIMIT_PRICE) {
            priceText.setText("不限");
        } else if (leftPinIndex <= DEFAULT_MIN_PRICE && rightPinIndex <= DEFAULT_LIMIT_PRICE) {
            priceText.setText(rightPinIndex + "万以下");
        } else if (leftPinIndex > DEFAULT_MIN_PRICE && rightPinIndex > DEFAULT_LIMIT_PRICE) {
            priceText.setText(leftPinIndex + "万以上");
        } else if (leftPinIndex > DEFAULT_MIN_PRICE && rightPinIndex <= DEFAULT_LIMIT_PRICE) {
            priceText.setText(leftPinIndex + "-" + rightPinIndex + "万");
        }
    }

    @Override
    public void onActionUp(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
        // Rebuilds priceCondition only when the finger lifts, so the count query runs once per
        // drag. An open end drops that bound: 0/101 gives price > 0, 0/50 gives price <= 50,
        // 20/101 gives price >= 20, and 15/30 gives price >= 15 AND price <= 30.
        if (leftPinIndex <= DEFAULT_MIN_PRICE && rightPinIndex > DEFAULT_LIMIT_PRICE) {
            priceCondition = "price > 0";
        } else if (leftPinIndex <= DEFAULT_MIN_PRICE && rightPinIndex <= DEFAULT_LIMIT_PRICE) {
            priceCondition = "price <= " + rightPinIndex;
        } else if (leftPinIndex > DEFAULT_MIN_PRICE && rightPinIndex > DEFAULT_LIMIT_PRICE) {
            priceCondition = "price >= " + leftPinIndex;
        } else if (leftPinIndex > DEFAULT_MIN_PRICE && rightPinIndex <= DEFAULT_LIMIT_PRICE) {
            priceCondition = "price >= " + leftPinIndex + " AND price <= " + rightPinIndex;
        }

        // Recounts with the new price clause before reporting the event.
        changeConfirmText();

        PartnerManager.getInstance().umengEvent(this, "SELECT_PRICE");
    }

    /**
     * Shared click listener for all eleven grids; the type given at construction picks which
     * group's toggle method runs.
     */
    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

        private int type;

        public OnItemClickListenerImpl(int type) {
            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The row id, not the position, is cast to int and used as the getItem index; negative
            // ids are ignored.
            if (id >= 0) {
                switch (type) {
                    case TYPE_LEVEL: {
                        onLevelItemClick((int) id);
                        PartnerManager.getInstance().umengEvent(ChooseCarActivity.this, "SELECT_LEVEL");
                        break;
                    }
                    case TYPE_COUNTRY: {
                        onCountryItemClick((int) id);
                        PartnerManager.getInstance().umengEvent(ChooseCarActivity.this, "SELECT_NATION");
                        break;
                    }
                    // Unlike the other groups, a manufacturer tap reports no event.
                    case TYPE_MANUFACTURER: {
                        onManufacturerItemClick((int) id);
                        break;
                    }
                    case TYPE_TRANSMISSION: {
                        onTransmissionItemClick((int) id);
                        PartnerManager.getInstance().umengEvent(ChooseCarActivity.this, "SELECT_GEAR");
                        break;
                    }
                    case TYPE_BODY: {
                        onBodyItemClick((int) id);
                        PartnerManager.getInstance().umengEvent(ChooseCarActivity.this, "SELECT_SHAPE");
                        break;
                    }
                    case TYPE_VOLUME: {
                        onVolumeItemClick((int) id);
                        PartnerManager.getInstance().umengEvent(ChooseCarActivity.this, "SELECT_DISPLACEMENT");
                        break;
                    }
                    case TYPE_FUEL: {
                        onFuelItemClick((int) id);
                        PartnerManager.getInstance().umengEvent(ChooseCarActivity.this, "SELECT_FUEL");
                        break;
                    }
                    case TYPE_DRIVE: {
                        onDriveItemClick((int) id);
                        PartnerManager.getInstance().umengEvent(ChooseCarActivity.this, "SELECT_DEVICE");
                        break;
                    }
                    case TYPE_DISCHARGE: {
                        onDischargeItemClick((int) id);
                        PartnerManager.getInstance().umengEvent(ChooseCarActivity.this, "SELECT_EMISSION");
                        break;
                    }
                    case TYPE_SEATING: {
                        onSeatingItemClick((int) id);
                        PartnerManager.getInstance().umengEvent(ChooseCarActivity.this, "SELECT_SEAT");
                        break;
                    }
                    case TYPE_CONFIGURE: {
                        onConfigureItemClick((int) id);
                        PartnerManager.getInstance().umengEvent(ChooseCarActivity.this, "SELECT_CONFIG");
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 初始化选车帮手
     */
    private void initSelectCarMenu() {

        // The shortcut area is shown only when the file was read and holds at least one entry;
        // otherwise the whole area is hidden.
        if (unSerializableSelectCarMenu()) {

            if (mSelectCarMenuData == null || mSelectCarMenuData.isEmpty()) {
                ll_select_car_menu.setVisibility(View.GONE);

                return;
            }

            // Clearing first means a repeated call rebuilds the rows instead of appending to them.
            ll_select_car_menu_root.removeAllViews(); //移除所有子项，从头开始


            //从头循环，每4项作为一个布局
            for (int i = 0; i < mSelectCarMenuData.size(); i += 4) {

                // Each pass of the outer loop inflates one row and fills up to four slots, item0
                // to item3. With 6 entries, i = 0 fills all four slots, and i = 4 fills item0 and
                // item1, then stops when i + j reaches 6, leaving item2 and item3 as inflated.
                View convertView = LayoutInflater.from(this).inflate(
                        R.layout.select_car_menu_item_layout, null);

                for (int j = 0; j < 4; j++) {

                    //集合中已没有更多的项
                    if (!(mSelectCarMenuData.size() > i + j))
                        break;

                    // The switch maps slot j to its TextView id. The entry itself is stored as the
                    // view's tag, so the click handler reads it back without capturing the loop
                    // indexes.
                    switch (j) {
                        case 0: {
                            TextView item0 = (TextView) convertView.findViewById(
                                    R.id.item0);
                            item0.setText(mSelectCarMenuData.get(i + j).getName());
                            item0.setTag(mSelectCarMenuData.get(i + j));
                            item0.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The tag set above is cast back to the entry type and passed
                                    // on, then the event is reported.
                                    goGlobalCondition((HomeBean.SelectCarMenuBean) v.getTag());
                                    PartnerManager.getInstance().umengEvent(ChooseCarActivity.this, "SELECT_CONDITION");
                                }
                            });
                            break;
                        }

                        case 1: {
                            TextView item1 = (TextView) convertView.findViewById(
                                    R.id.item1);
                            item1.setText(mSelectCarMenuData.get(i + j).getName());
                            item1.setTag(mSelectCarMenuData.get(i + j));
                            item1.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    goGlobalCondition((HomeBean.SelectCarMenuBean) v.getTag());
                                    PartnerManager.getInstance().umengEvent(ChooseCarActivity.this, "SELECT_CONDITION");
                                }
                            });
                            break;
                        }

                        case 2: {
                            TextView item2 = (TextView) convertView.findViewById(
                                    R.id.item2);
                            item2.setText(mSelectCarMenuData.get(i + j).getName());
                            item2.setTag(mSelectCarMenuData.get(i + j));
                            item2.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    goGlobalCondition((HomeBean.SelectCarMenuBean) v.getTag());
                                    PartnerManager.getInstance().umengEvent(ChooseCarActivity.this, "SELECT_CONDITION");
                                }
                            });
                            break;
                        }

                        case 3: {
                            TextView item3 = (TextView) convertView.findViewById(
                                    R.id.item3);
                            item3.setText(mSelectCarMenuData.get(i + j).getName());
                            item3.setTag(mSelectCarMenuData.get(i + j));
                            item3.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    goGlobalCondition((HomeBean.SelectCarMenuBean) v.getTag());
                                    PartnerManager.getInstance().umengEvent(ChooseCarActivity.this, "SELECT_CONDITION");
                                }
                            });
                            break;
                        }

                        default:
                            break;
                    }

                }

                // Each row is added once, after all of its slots are filled.
                ll_select_car_menu_root.addView(convertView);
            }

            ll_select_car_menu.setVisibility(View.VISIBLE);

        } else
            ll_select_car_menu.setVisibility(View.GONE);

    }

    private void goGlobalCondition( HomeBean.SelectCarMenuBean selectCarMenuBean) {


    }

    /**
     * 读取缓存的选车帮手信息
     *
     * @return true选车帮手信息反序列化成功;false选车帮手信息反序列化失败
     */
    private boolean unSerializableSelectCarMenu() {

        // Reads the shortcut list from the app-private file selectCarMenu.er through
        // openFileInput. Any exception, including a missing file or an object of the wrong type,
        // is printed and leaves the result false.
        boolean isUnserializableSuccess = false;
        FileInputStream fis = null;
        ObjectInputStream oin = null;

        try {
            String filename = "selectCarMenu.er";

            fis = openFileInput(filename);
            oin = new ObjectInputStream(fis);

            // Unchecked cast: only the outer ArrayList type is checked here, not the element type.
            mSelectCarMenuData = (ArrayList) oin.readObject();

            // The stream must hold a boolean after the list; its value is discarded. If this read
            // fails, mSelectCarMenuData has already been assigned, but the method still returns
            // false and the caller hides the area.
            oin.readBoolean();

            oin.close();
            fis.close();

            // Success means only that the object read was not null; an empty list still returns
            // true, and initSelectCarMenu then hides the area itself.
            isUnserializableSuccess = mSelectCarMenuData != null ? true : false;


        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Covers the exception path, where the closes inside the try block were skipped; a
            // close failure here is printed and does not change the result.
            try {
                if (oin != null) oin.close();
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return isUnserializableSuccess;
    }
}
