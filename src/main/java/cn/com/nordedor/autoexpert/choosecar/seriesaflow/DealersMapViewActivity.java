/*
 * Shows the dealers passed in the launching Intent as markers on an AMap 2D map, along with a
 * marker for the user's position read from the application object. Each dealer marker carries its
 * list index as its object, and the user marker carries -100. Tapping a marker uses that number
 * either to fill the info panel and recentre on the dealer, or to recentre on the user. The
 * navigate button stores the same index as its tag and passes the dealer's coordinates to any app
 * that handles a geo: URI. The lifecycle overrides forward each callback to the MapView.
 */
package cn.com.nordedor.autoexpert.choosecar.seriesaflow;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.NewQuoteDetailDealerBean;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * 经销商地图
 */
public class DealersMapViewActivity extends BaseFragmentActivity{
	/**
	 * Extra key under which callers put an ArrayList of NewQuoteDetailDealerBean, which initData
	 * casts back from the Serializable extra.
	 */
	public static final String INTENT_KEY_DEALERS = "dealers";
    /**
     * Made unique per instance in onCreate (class name plus current time) so onDestroy cancels
     * only Volley requests carrying this tag.
     */
    private String sVolleyTag = "";
	
	private MapView mapView;
	private RelativeLayout main_ll;
	private TextView company_view;
	private TextView address_view;
	private View navigate;
	private View dealerInfoRL;
	private View tipTV;
	
	private ArrayList<NewQuoteDetailDealerBean> mListData;
	
	/**
	 * A value of 0 for both coordinates means the position is unknown; the user marker is added
	 * only when at least one of them is non-zero.
	 */
	private double mPeople_lat = 0 ;
	private double mPeople_lon = 0 ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.dealers_map_view_layout);
		setTitle("经销商地图");
		setSlidingMenu(false);
		
		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.mapView);
		// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mapView.onCreate(savedInstanceState);
		// 不显示地图默认的缩放按钮
		mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
		
		main_ll = (RelativeLayout) findViewById(R.id.main_ll);
		company_view = (TextView) findViewById(R.id.company);
		address_view = (TextView) findViewById(R.id.address);
		navigate = findViewById(R.id.navigate);
		navigate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the dealer index that showDealerInfo stored as the button's tag.
				startNavigate((Integer) v.getTag());
			}
		});
		dealerInfoRL = findViewById(R.id.dealer_info_rl);
		tipTV = findViewById(R.id.tip_tv);
		
		// Runs last because initData adds markers to mapView and then makes main_ll visible, so
		// the view lookups above must already be done.
		initData();
	}

	private void initData() {
		mListData = (ArrayList<NewQuoteDetailDealerBean>) getIntent().getSerializableExtra(INTENT_KEY_DEALERS);
		mPeople_lat = ((SosocarApplication)getApplication()).getLatitude();
		mPeople_lon = ((SosocarApplication)getApplication()).getLongitude();
		if (null != mListData && mListData.size() > 0) {
			for (int i = 0; i < mListData.size(); i++) {
				// Dealers with a blank lat or lon get no marker but keep their loop index, so
				// every marker's object still points at its own list entry.
				if(StringUtils.isNotBlank(mListData.get(i).getLon()) && StringUtils.isNotBlank(mListData.get(i).getLat())){
					MarkerOptions options = new MarkerOptions();
					LatLng point = new LatLng(Double.parseDouble(mListData.get(i).getLat()),Double.parseDouble(mListData.get(i).getLon()));
					options.position(point);
					mapView.getMap().addMarker(options).setObject(i);
					
					// The camera is set to zoom 12 only when entry 0 has coordinates; if it has
					// none, the camera stays at the map's default view.
					if (i == 0) {
						CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(point, 12f);
						mapView.getMap().moveCamera(cameraUpdate);
					}
				}
			}
		}
    	if(Util.doubleCompare(mPeople_lat, 0) != 0 || Util.doubleCompare(mPeople_lon, 0) != 0){
	    	MarkerOptions options = new MarkerOptions();
			LatLng point = new LatLng(mPeople_lat,mPeople_lon);
			options.position(point);
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon));
			// -100 tags the user's own marker; the click listener sends any value not above -1 to
			// its else branch.
			mapView.getMap().addMarker(options).setObject(-100);
    	}
		mapView.getMap().setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Dealer markers hold indices of 0 or more, so index > -1 separates them from the
				// user marker. For example, tapping the third dealer yields 2, which shows
				// mListData.get(2) and pans to it without changing the zoom.
				int index = (Integer) marker.getObject();
				if (index > -1) {
					showDealerInfo(index);
					LatLng point = new LatLng(Double.parseDouble(mListData.get(index).getLat()),Double.parseDouble(mListData.get(index).getLon()));
					CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(point);
					mapView.getMap().moveCamera(cameraUpdate);
				}else{
					if(Util.doubleCompare(mPeople_lat, 0) != 0 || Util.doubleCompare(mPeople_lon, 0) != 0){
						LatLng point = new LatLng(mPeople_lat,mPeople_lon);
						CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(point);
						mapView.getMap().moveCamera(cameraUpdate);
					}
				}
				// Returning true consumes the click, so the map's default marker handling does not
				// run.
				return true;
			}
		});
		main_ll.setVisibility(View.VISIBLE); // 数据设置完毕后才显示
	}

    /**
     * 显示经销商信息
     * @param index
     */
	private void showDealerInfo(int index) {
		NewQuoteDetailDealerBean dealer = mListData.get(index);
        if (null != dealer) {
            // 名称
            if (StringUtils.isNotBlank(dealer.getName())) {
                // The leading space separates the name from the icons inserted on its left.
                company_view.setText(" " + dealer.getName());
                ArrayList<Drawable> list = new ArrayList<Drawable>();
                if (dealer.isService()) {
                    list.add(getResources().getDrawable(R.drawable.is_service_icon));
                }
                if (dealer.isStar()) {
                    list.add(getResources().getDrawable(R.drawable.vip_icon));
                }
                if (dealer.isVip()) {
                    list.add(getResources().getDrawable(R.drawable.ic_dealer_vip));
                }
                if (list.size() > 0) {
                    // Icons are added in the order service, star, vip, each sized 16dp by 16dp
                    // converted to pixels with the screen density.
                    Util.addLeftImageBySpannable(company_view, list,
                            Util.dipTopx(16, getResources().getDisplayMetrics().density),
                            Util.dipTopx(16, getResources().getDisplayMetrics().density));
                }
            } else {
                company_view.setText("");
            }
            // 地址
            if (StringUtils.isNotBlank(dealer.getAddress())) {
                address_view.setText(" " + dealer.getAddress());
            } else {
                address_view.setText("");
            }
            // 导航入口
            if(StringUtils.isNotBlank(dealer.getLon()) && StringUtils.isNotBlank(dealer.getLat())){
            	navigate.setVisibility(View.VISIBLE);
            }else{
            	navigate.setVisibility(View.GONE);
            }
            // The tag is set even when the button is hidden, so it always matches the dealer
            // currently displayed.
            navigate.setTag(index);
            // Shows the dealer panel and hides tipTV once a dealer has been chosen.
            dealerInfoRL.setVisibility(View.VISIBLE);
            tipTV.setVisibility(View.GONE);
        }
	}

    /**
     * 开始导航
     * @param index
     */
	private void startNavigate(int index) {
		NewQuoteDetailDealerBean dealer = mListData.get(index);
		try {
			// Builds geo:lat,lon?q=lat,lon(name) with only the name URI-encoded. For example, lat
			// "31.2", lon "121.5" and name "A B" give geo:31.2,121.5?q=31.2,121.5(A%20B).
			Uri mUri = Uri.parse("geo:" + dealer.getLat() + "," + dealer.getLon() + "?q=" + dealer.getLat() + "," + dealer.getLon() + "(" + Uri.encode(dealer.getName()) + ")");
			Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
			startActivity(mIntent);
		} catch (ActivityNotFoundException e) {
			// If no installed app handles the geo: URI, startActivity throws and a long toast is
			// shown instead.
			Toast.makeText(DealersMapViewActivity.this, "您的手机未安装任何导航软件！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The map view must resume along with the activity so that it keeps rendering.
		mapView.onResume();
		// 统计页面
		PartnerManager.getInstance().umengOnResume(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// 统计页面
		PartnerManager.getInstance().umengOnPause(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map write its own state into the bundle that onCreate later passes to
		// mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
        // Cancels pending requests with this instance's tag before teardown; the map view is
        // destroyed last, after the activity's own cleanup.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
		mapView.onDestroy();
	}

}
