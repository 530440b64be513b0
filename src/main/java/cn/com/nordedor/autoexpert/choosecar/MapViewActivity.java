/*
 * Shows one dealer on a 2D map. On create it sets up the map view and posts the dealer id from the
 * launching intent, with the user's coordinates from the application object. A successful response
 * fills mBean and calls initData, which shows the name, badges and address, adds dealer and user
 * markers, and reveals the content layout. The navigate button passes mBean's coordinates to
 * another app through a geo URI. The activity's lifecycle callbacks are forwarded to the MapView,
 * and requests under this screen's tag are cancelled on destroy.
 */
package cn.com.nordedor.autoexpert.choosecar;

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
import cn.com.nordedor.autoexpert.beans.DealerDetailBaseBean;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MapViewActivity extends BaseFragmentActivity {

    private TextView company_view;
    private TextView address_view;
    private RelativeLayout main_ll;
    private View navigate;

    /**
     * Built from the class name plus the current time, so each instance gets its own tag;
     * onDestroy uses it to cancel this screen's requests.
     */
    private String sVolleyTag = "";

    /**
     * User position, copied from the application in initData. When both values are 0.0 the
     * position counts as unknown, so no user marker is added and clicking the user marker does not
     * recentre.
     */
    private double mPeople_lat = 0.0;
    private double mPeople_lon = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = MapViewActivity.this.getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.map_view);
        setTitle("经销商地图");
        setSlidingMenu(false);
        mapView = (MapView) findViewById(R.id.mapView);
        // The MapView gets the saved state here before getMap is used. onResume, onPause,
        // onSaveInstanceState and onDestroy below forward the matching calls.
        mapView.onCreate(savedInstanceState);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);

        main_ll = (RelativeLayout) findViewById(R.id.main_ll);
        company_view = (TextView) findViewById(R.id.company);
        address_view = (TextView) findViewById(R.id.address);
        navigate = findViewById(R.id.navigate);
        navigate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startNavigate();
            }
        });
        getDataFromServer();
    }

    /**
     * Shows the loading view, which both callbacks dismiss. On failure the network-failed view is
     * shown, and its retry path, netWorkFailedRetry, calls this method again.
     */
    private void getDataFromServer() {
        showLoadingView(true);
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("dealer_id", getIntent().getStringExtra("dealer_id"));
        // The user's coordinates go as strings built with String.valueOf, for example 39.9 becomes
        // "39.9".
        parameter.put("lat", String.valueOf(((SosocarApplication) getApplication()).getLatitude()));
        parameter.put("lon", String.valueOf(((SosocarApplication) getApplication()).getLongitude()));
        GsonRequest<DealerDetailBaseBean> gsonRequest =
                new GsonRequest<DealerDetailBaseBean>(this, Request.Method.POST,
                        ApiEndpoints.DEALERS_DETAIL_URL,
                        DealerDetailBaseBean.class, new Response.Listener<DealerDetailBaseBean>() {
                    @Override
                    public void onResponse(DealerDetailBaseBean response) {
                        dismissLoadingView();
                        // mBean stays null if the response carries no data. initData then does
                        // nothing, and main_ll is never made visible.
                        mBean = response.getData();
                        initData();
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
                        showNetWorkFailedView();
                    }
                }, parameter);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    @Override
    public void netWorkFailedRetry() {
        super.netWorkFailedRetry();
        getDataFromServer();
    }

    private MapView mapView;
    private DealerDetailBaseBean.DealerDetailDataBean mBean;

    private void initData() {
        if (mBean != null) {
            // The location is read again at render time, so it may differ from the values sent in
            // the request.
            mPeople_lat = ((SosocarApplication) getApplication()).getLatitude();
            mPeople_lon = ((SosocarApplication) getApplication()).getLongitude();
            if (org.apache.commons.lang.StringUtils.isNotBlank(mBean.getName())) {
                company_view.setText(" " + mBean.getName());
                // Badge icons are collected in the order service, star, VIP. The spannable call is
                // made only when at least one flag is set, with the same size computed twice from
                // 16 and the display density.
                ArrayList<Drawable> drawables = new ArrayList<Drawable>();
                if (mBean.isIs_service()) {
                    drawables.add(getResources().getDrawable(R.drawable.is_service_icon));
                }
                if (mBean.isIs_star()) {
                    drawables.add(getResources().getDrawable(R.drawable.vip_icon));
                }
                if (mBean.isVip()) {
                    drawables.add(getResources().getDrawable(R.drawable.ic_dealer_vip));
                }
                if (drawables.size() > 0) {
                    Util.addLeftImageBySpannable(company_view, drawables, Util.dipTopx(16, getResources().getDisplayMetrics().density), Util.dipTopx(16, getResources().getDisplayMetrics().density));
                }
            }
            if (org.apache.commons.lang.StringUtils.isNotBlank(mBean.getAddress())) {
                address_view.setText(" " + mBean.getAddress());
            }
            // The dealer marker needs both coordinate strings. Double.parseDouble throws
            // NumberFormatException on text that is not a number.
            if (org.apache.commons.lang.StringUtils.isNotBlank(mBean.getLon()) &&
                    org.apache.commons.lang.StringUtils.isNotBlank(mBean.getLat())) {
                MarkerOptions markerOptions = new MarkerOptions();
                LatLng latLng = new LatLng(Double.parseDouble(mBean.getLat()), Double.parseDouble(mBean.getLon()));
                markerOptions.position(latLng);
                Marker dealerMarker = mapView.getMap().addMarker(markerOptions);
                // Zoom 12 is applied only here, on first placement. Marker clicks later move the
                // centre with changeLatLng and keep the current zoom.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 12);
                mapView.getMap().moveCamera(cameraUpdate);//移动位置
                // The marker object is the tag the click listener reads. A positive value (1)
                // means the dealer, and the user marker gets -100.
                dealerMarker.setObject(1);

                // The navigate view is made visible here only when the dealer has both
                // coordinates, which startNavigate puts into its URI.
                navigate.setVisibility(View.VISIBLE);
            }
            // Either axis being non-zero is enough. For example, (0.0, 0.0) adds no user marker,
            // but (0.0, 116.4) does.
            if (Util.doubleCompare(mPeople_lat, 0) != 0 || Util.doubleCompare(mPeople_lon, 0) != 0) {
                MarkerOptions markerOptions = new MarkerOptions();
                LatLng latLng = new LatLng(mPeople_lat, mPeople_lon);
                markerOptions.position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon));
                mapView.getMap().addMarker(markerOptions).setObject(-100);
            }
            // A positive tag recentres on the dealer's parsed coordinates. Any other tag recentres
            // on the user, but only when the user position is known. Returning true marks the
            // click as handled, so the map's default marker-click behaviour is not applied.
            mapView.getMap().setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // The cast unboxes the Integer that setObject stored. Both markers added above
                    // have one set.
                    int tag = (Integer) marker.getObject();
                    if (tag > 0) {
                        LatLng latLng = new LatLng(Double.parseDouble(mBean.getLat()), Double.parseDouble(mBean.getLon()));
                        CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);
                        mapView.getMap().moveCamera(cameraUpdate);//移动位置
                    } else if (Util.doubleCompare(mPeople_lat, 0) != 0 || Util.doubleCompare(mPeople_lon, 0) != 0) {
                        LatLng latLng = new LatLng(mPeople_lat, mPeople_lon);
                        CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);
                        mapView.getMap().moveCamera(cameraUpdate);//移动位置
                    }
                    return true;
                }
            });

            main_ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the dealer location with ACTION_VIEW. The name is passed through Uri.encode so spaces
     * or parentheses cannot break the query part. If no installed app handles geo URIs,
     * startActivity throws ActivityNotFoundException and a toast is shown instead.
     */
    private void startNavigate() {
        try {
            // For example, lat "39.9", lon "116.4" and name "A" give "geo:39.9,116.4?q=39.9,116.4(A)".
            Uri mUri = Uri.parse("geo:" + mBean.getLat() + "," + mBean.getLon() + "?q=" + mBean.getLat() + "," + mBean.getLon() + "(" + Uri.encode(mBean.getName()) + ")");
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "您的手机未安装任何导航软件！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        PartnerManager.getInstance().umengOnResume(this);   //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        PartnerManager.getInstance().umengOnPause(this);    //统计时长
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The tagged requests are cancelled first, so a late response does not run initData
        // against a map that is being destroyed.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
        mapView.onDestroy();
    }
}
