/*
 * Shows a valuation report built from Intent extras. It has a row of tags for registration time,
 * mileage and city, three swipeable condition pages for the high, good and low price strings, and
 * a line chart of future prices. onCreate gathers the extras into carInfo, carStatePrice and mData
 * before initView reads them. The chart is built only when future_prices is present and non-empty.
 * Its points are shifted down by the last month's price, and the visible window is then cropped to
 * fit them.
 */
package cn.com.nordedor.autoexpert.secondhandcar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.SecondHandCarInfoBean;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.widget.FlowLayout;
import cn.com.nordedor.autoexpert.widget.loopingviewpager.ClipLoopViewPager;
import cn.com.nordedor.autoexpert.widget.loopingviewpager.salvage.RecyclingPagerAdapter;
import cn.com.nordedor.autoexpert.widget.viewpageindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.apache.commons.lang.StringUtils;

/**
 * 二手车-估值报告页
 */
public class SecondHandCarValuationReportActivity extends BaseFragmentActivity {
    /**
     * Extra keys that callers use to fill this report. The three car keys each add one tag, and
     * only when present.
     */
    public static final String INTENT_KEY_REPORT_DATA = "reportdata";
    public static final String INTENT_KEY_CAR_TIME = "car_time";
    public static final String INTENT_KEY_CAR_MILEAGE = "car_mileage";
    public static final String INTENT_KEY_CAR_CITY = "car_city";
    /**
     * Tags in the fixed order time, mileage, city.
     */
    private ArrayList<String> carInfo;
    /**
     * Indices 0, 1 and 2 hold the high, good and low prices, matching TITLE and the three pages.
     * The list stays null when the report extra is missing.
     */
    private ArrayList<String> carStatePrice;
    private FlowLayout carInfoFlowLayout = null;
    private TextView carNameTv;
    private ClipLoopViewPager carStateInfoVp;

    private TabPageIndicator mIndicator;
    private static final String[] TITLE = new String[]{"车况优秀", "车况良好", "车况一般"};
    private CarStateAdapter carStateAdapter;
    private SecondHandCarInfoBean mData = null;
    private LineChartView lineChart;
    private List<PointValue> mPointValues = new ArrayList<>();
    private List<AxisValue> mAxisXValues = new ArrayList<>();
    private List<AxisValue> mAxisYValues = new ArrayList<>();
    /**
     * Taken from the first and the last future price, not found by scanning. Their difference sets
     * the Y range.
     */
    float maxPrice;
    float miniPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_hand_car_valuation_report_layout);
        setTitle("估值报告");
        setSlidingMenu(0);
        carInfo = new ArrayList<>();
        if (getIntent().hasExtra(INTENT_KEY_CAR_TIME)) {
            carInfo.add(getIntent().getStringExtra(INTENT_KEY_CAR_TIME) + "上牌");
        }
        if (getIntent().hasExtra(INTENT_KEY_CAR_MILEAGE)) {
            // The mileage is shown in units of 万公里, so "3" is displayed as "3万公里".
            carInfo.add(getIntent().getStringExtra(INTENT_KEY_CAR_MILEAGE) + "万公里");
        }
        if (getIntent().hasExtra(INTENT_KEY_CAR_CITY)) {
            carInfo.add(getIntent().getStringExtra(INTENT_KEY_CAR_CITY));
        }

        if (getIntent().hasExtra(INTENT_KEY_REPORT_DATA)) {
            // The three prices are read in the order high, good, low to line up with the page
            // titles.
            mData = (SecondHandCarInfoBean) getIntent().getSerializableExtra(INTENT_KEY_REPORT_DATA);
            carStatePrice = new ArrayList<>();
            carStatePrice.add(mData.getData().getHigh_prices());
            carStatePrice.add(mData.getData().getGood_prices());
            carStatePrice.add(mData.getData().getLow_prices());
        }
        initView();
        PartnerManager.getInstance().umengEvent(this, "VALUATION_REPORT_OPEN");

    }

    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PartnerManager.getInstance().umengOnResume(this);
    }

    private void initView() {
        carNameTv = (TextView) findViewById(R.id.car_name_tv);
        if (mData != null && mData.getData() != null && StringUtils.isNotBlank(mData.getData().getModel_name())) {
            carNameTv.setText(mData.getData().getModel_name());
        }

        carInfoFlowLayout = (FlowLayout) findViewById(R.id.car_info_fl);
        initCarInfoFlowLayout();

        carStateInfoVp = (ClipLoopViewPager) findViewById(R.id.car_state_info_vp);
        // An off-screen limit of 4 is more than the three pages the adapter reports, so all three
        // pages stay built.
        carStateInfoVp.setBoundaryCaching(true);
        carStateInfoVp.setOffscreenPageLimit(4);
        carStateAdapter = new CarStateAdapter(this);
        carStateInfoVp.setAdapter(carStateAdapter);

        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(carStateInfoVp);

        lineChart = (LineChartView) findViewById(R.id.line_chart);
        initLineChart();

    }

    private void initCarInfoFlowLayout() {
        // Clears old tags first, so calling this again does not duplicate them.
        carInfoFlowLayout.removeAllViews();
        if (carInfo != null) {
            for (int i = 0; i < carInfo.size(); i++) {
                LinearLayout item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.second_hand_car_valuation_report_car_info_item_layout, null);
                TextView itemTv = (TextView) item.findViewById(R.id.item_tv);
                itemTv.setText(carInfo.get(i));
                carInfoFlowLayout.addView(item);
            }
        }
    }

    /**
     * The X axis gets blank-labelled padding values at 0 and n+1, with the month labels at 1 to n.
     * With three prices that gives x = 0 to 4. The Y axis gets blank-labelled steps from 0 to
     * ceil(max - min): max 10.2 and min 7.5 give a range of 2.7, which rounds up to 3, so y = 0,
     * 1, 2, 3.
     */
    private void getAxisXYLables() {
        mAxisXValues.add(new AxisValue(0).setLabel(""));
        for (int i = 0; i < mData.getData().getFuture_prices().size(); i++) {
            mAxisXValues.add(new AxisValue(i + 1).setLabel(mData.getData().getFuture_prices().get(i).getMonth()));
        }
        mAxisXValues.add(new AxisValue(mData.getData().getFuture_prices().size() + 1).setLabel(""));

        for (float i = 0; i <= Math.ceil(maxPrice - miniPrice); i += 1) {
            mAxisYValues.add(new AxisValue(i).setLabel(""));
        }
    }

    /**
     * Each point's y value is its price minus miniPrice, while its label shows the real price. A
     * price of 9.0 with a minimum of 7.5 is plotted at 1.5 and labelled "9.0万".
     */
    private void getAxisPoints() {
        for (int i = 0; i < mData.getData().getFuture_prices().size(); i++) {
            float price = mData.getData().getFuture_prices().get(i).getPrice();
            mPointValues.add(new PointValue(i + 1, price - miniPrice).setLabel(price + "万"));
        }
    }

    private void initLineChart() {
        if (mData != null && mData.getData() != null && mData.getData().getFuture_prices() != null && !mData.getData().getFuture_prices().isEmpty()) {
            // Must run before getAxisXYLables and getAxisPoints, since both read this range.
            maxPrice = mData.getData().getFuture_prices().get(0).getPrice();
            miniPrice = mData.getData().getFuture_prices().get(mData.getData().getFuture_prices().size() - 1).getPrice();
            getAxisXYLables();//获取坐标轴值
            getAxisPoints();//获取点
            Line line = new Line(mPointValues).setColor(getResources().getColor(R.color.yellow_color_main2));  //折线的颜色
            List<Line> lines = new ArrayList<>();
            line.setShape(ValueShape.CIRCLE);//折线图上每个数据点的形状  这里是圆形
            line.setCubic(true);//曲线是否平滑   即是曲线还是折线
            line.setFilled(true);//是否填充曲线的面积
            line.setHasLabels(true);//曲线的数据坐标是否加文字描述
            line.setHasLines(true);//是否用线显示。如果为false 则没有曲线只有点显示
            line.setHasPoints(true);//是否显示圆点
            line.setPointColor(getResources().getColor(R.color.yellow_color_main2));
            lines.add(line);
            LineChartData data = new LineChartData();
            data.setLines(lines);
            data.setValueLabelBackgroundEnabled(false);
            data.setValueLabelsTextColor(getResources().getColor(R.color.black_color_main1));
            data.setValueLabelTextSize(12);

            //坐标轴
            Axis axisX = new Axis();  //X轴
            axisX.setHasTiltedLabels(false);  //X坐标轴不斜排列
            axisX.setTextColor(getResources().getColor(R.color.black_color_word3));  //设置字体颜色
            axisX.setTextSize(10);//设置字体大小
            axisX.setMaxLabelChars(mData.getData().getFuture_prices().size());
            axisX.setHasLines(true);
            axisX.setHasSeparationLine(true);
            axisX.setValues(mAxisXValues);  //填充X轴的坐标名称

            data.setAxisXBottom(axisX); //x 轴在底部

            Axis axisY = new Axis();
            axisY.setTextSize(10);
            axisY.setTextColor(getResources().getColor(R.color.black_color_word3));
            axisY.setHasLines(true); //y轴网格线，即：平行于X轴的横线
            axisY.setHasSeparationLine(false);  //Y轴不绘制分隔线
            axisY.setValues(mAxisYValues);
            // Together with the empty Y labels, this leaves the axis showing grid lines without
            // text.
            axisY.setMaxLabelChars(0);
            data.setAxisYLeft(axisY);  //Y轴在左边

            //设置图表缩放和拖动
            lineChart.setInteractive(false);
            lineChart.setZoomEnabled(true);
            lineChart.setZoomType(ZoomType.HORIZONTAL);
            lineChart.setMaxZoom(2);
            lineChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
            lineChart.setValueTouchEnabled(false);
            lineChart.setLineChartData(data);
            lineChart.setVisibility(View.VISIBLE);

            Viewport v = new Viewport(lineChart.getMaximumViewport());//默认的预览视图
            // miniPrice is the last price, so the last point is plotted at y = 0 and the bottom
            // edge starts there.
            v.bottom = 0;
            // For a range of 2.5 the top becomes 3.25.
            // A range below 1, such as equal prices, is taken as 1, one Y grid step.
            v.top = Math.max(maxPrice - miniPrice, 1f) * 1.3f; //上方留出空间，保证数据标签不画出范围
            // Left 0.4 and right n + 0.6 hide the padding values 0 and n+1, leaving a 0.6 margin
            // around points 1 to n. With six prices, right becomes 6.6.
            v.left = 0.4f;
            v.right = 0.6f + mData.getData().getFuture_prices().size(); //保证最后的值可以正常显示
            lineChart.setMaximumViewport(v);
            lineChart.setCurrentViewport(v);

        }

    }


    /**
     * Provides exactly three pages. Each inflates its own layout and writes the same price into
     * both prices_tv and prices_shadow_tv. Only positions 0 to 2 have a layout, and getCount keeps
     * the pager to those positions.
     */
    private class CarStateAdapter extends RecyclingPagerAdapter {
        private final Context mContext;

        public CarStateAdapter(Context context) {
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            View view = null;
            switch (position) {
                case 0:
                    view = LayoutInflater.from(mContext).inflate(R.layout.second_hand_car_valuation_report_car_state_item0_layout, null);
                    break;
                case 1:
                    view = LayoutInflater.from(mContext).inflate(R.layout.second_hand_car_valuation_report_car_state_item1_layout, null);
                    break;
                case 2:
                    view = LayoutInflater.from(mContext).inflate(R.layout.second_hand_car_valuation_report_car_state_item2_layout, null);
                    break;
                default:
                    break;
            }
            TextView pricesTv = (TextView) view.findViewById(R.id.prices_tv);
            TextView pricesShadowTv = (TextView) view.findViewById(R.id.prices_shadow_tv);
            // The pages need the report extra, because carStatePrice is only created when that
            // extra is present.
            pricesTv.setText(carStatePrice.get(position));
            pricesShadowTv.setText(carStatePrice.get(position));


            return view;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles are the tab labels that the TabPageIndicator draws over the pager.
            return TITLE[position];
        }
    }


}
