/*
 * Shows a salesperson's profile page and lets the user book a test drive with them. onCreate reads
 * sales_id from the intent and starts a POST request; its response is stored in data, which
 * initViews then binds to the header views and to three linked brand, series and model spinners
 * backed by brand_list, series_list and model_list. submit posts the model chosen through those
 * spinners as a booking request. Both requests carry the same per-instance tag so onDestroy can
 * cancel whatever is still pending, and a failed profile load can show the network-failed view,
 * whose retry repeats the request.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.BrandsBean;
import cn.com.nordedor.autoexpert.beans.ModelsBean;
import cn.com.nordedor.autoexpert.beans.SalerHomeBean;
import cn.com.nordedor.autoexpert.beans.SeriesBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 销售主页
 *
 */
public class SalerHomeActivity extends SubPageFragmentActivity {

	/**
	 * Tag shared by every request this screen queues; onDestroy cancels by it, so it must be set
	 * before any request is added.
	 */
	private String sVolleyTag = "";

    private CustomProgressDialog progressDialog;

    private String sales_id;
    
    private LinearLayout company_layout;
    
    private ImageView avatarIV;
    
    private RatingBar ratingbar;
    
    private TextView rateView;
    
    private TextView companyView;
    
    private TextView infoView;
    
    private Spinner brandSpinner;
	private ArrayAdapter<String> brands_adapter;

	private Spinner seriesSpinner;
	private ArrayAdapter<String> series_adapter;
	
	private Spinner modelSpinner;
	private ArrayAdapter<String> model_adapter;
	
	/**
	 * These lists are the backing data of the three spinner adapters, so they are cleared and
	 * refilled in place and never replaced.
	 */
	private List<String> brand_list = new ArrayList<String>();
	private List<String> series_list = new ArrayList<String>();
	private List<String> model_list = new ArrayList<String>();
	
	private LinearLayout tel_btn_bg;
	
	private RelativeLayout main_rl;
	
	private TextView submit;
	
	/**
	 * Profile payload from the last successful load; it is null until the first response arrives,
	 * and every view handler set up in initViews reads it.
	 */
	private SalerHomeBean.SalerBean data;
	
	private ImageView vip_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Class name plus the current time makes the tag unique per instance, so destroying one
		// instance cancels only its own requests.
		sVolleyTag = SalerHomeActivity.this.getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.saler_info);
		setTitle(" ");
		
		// Both the profile request and the booking request send this id.
		sales_id = getIntent().getStringExtra("sales_id");
		
		progressDialog = new CustomProgressDialog(SalerHomeActivity.this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		
		// The title stays blank until initViews sets it to the salesperson's name.
		setTitle("");
		
		// The dialog is shown before the request so that both result listeners can dismiss it.
		progressDialog.show();
		getSalerInfo();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void getSalerInfo(){
		String url = ApiEndpoints.GET_SALESHOME_URL;

        FileUtil.saveLog(url);

        Map<String, String> map = new HashMap<String, String>();
        map.put("sales_id", sales_id);
        
        // method 1 = POST
        GsonRequest<SalerHomeBean> gsonRequest = new GsonRequest<SalerHomeBean>(
        		SalerHomeActivity.this,
                Request.Method.POST,
                url,
                SalerHomeBean.class,
                new Response.Listener<SalerHomeBean>() {
                    @Override
                    public void onResponse(final SalerHomeBean response) {
                    	// data must be assigned before initViews, which reads it throughout.
                    	data = response.getData();
                    	initViews();
                    	
                    	if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
                    }
                }, new GsonErrorListener(SalerHomeActivity.this) {
            @Override
            public void onGsonErrorRespinse(VolleyError volleyError) {
                // The failed-network view is only shown when the dialog was still showing, so it
                // appears at most once per attempt.
                if (progressDialog != null && progressDialog.isShowing()) {
                	progressDialog.dismiss();
                	
                	showNetWorkFailedView();
                }
            }
        }, map);

        VolleyRequestQueueManager.getInstance().addRequest(
                SalerHomeActivity.this, gsonRequest, sVolleyTag);
	}
	
	@Override
	public void netWorkFailedRetry() {
		super.netWorkFailedRetry();
		// Retry repeats the same sequence as onCreate: show the dialog, then reload the profile.
		progressDialog.show();
		getSalerInfo();
	}
	
	private void initViews(){
		setTitle(data.getUser().getName());
		
		// The main layout is made visible only once there is data to fill it.
		findViewById(R.id.main_rl).setVisibility(View.VISIBLE);
		
		avatarIV = (ImageView) findViewById(R.id.avatarIV);
		Glide.with(SalerHomeActivity.this).load(data.getUser().getAvatar()).asBitmap().placeholder(R.drawable.default_saler_avator).dontAnimate().into(avatarIV);
		
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		// Satisfaction arrives as a string and is parsed to a float, so "4.5" gives four and a
		// half stars.
		ratingbar.setRating(Float.parseFloat(data.getUser().getSatisfaction()));
		
		rateView = (TextView) findViewById(R.id.rate);
		rateView.setText(data.getUser().getRate());
		
		companyView = (TextView) findViewById(R.id.company);
		
		// The service flag takes precedence over the star flag for the icon; the leading space
		// separates the inline icon from the dealer name.
		if (data.getUser().isIs_service()) {
			companyView.setText(" "+data.getUser().getDealer_name());
			Util.addLeftImageBySpannable2(companyView, 
					getResources().getDrawable(R.drawable.is_service_icon), 
					Util.dipTopx(16, getResources().getDisplayMetrics().density), 
					Util.dipTopx(16, getResources().getDisplayMetrics().density));
		} else if (data.getUser().isIs_star()) {
			companyView.setText(" "+data.getUser().getDealer_name());
			Util.addLeftImageBySpannable2(companyView, 
					getResources().getDrawable(R.drawable.vip_icon), 
					Util.dipTopx(16, getResources().getDisplayMetrics().density), 
					Util.dipTopx(16, getResources().getDisplayMetrics().density));
		} else {
			companyView.setText(data.getUser().getDealer_name());
		}
		
		infoView = (TextView) findViewById(R.id.info);
		
		vip_view = (ImageView) findViewById(R.id.vip_img);
		// The VIP image depends only on the star flag, separately from the icon chosen above.
		if(data.getUser().isIs_star()){
			vip_view.setVisibility(View.VISIBLE);
		}else{
			vip_view.setVisibility(View.GONE);
		}
		
		// Exact string comparison: a distance of "0.0" shows the brand alone, while "3.2" gives
		// "<brand> 距离3.2km".
		if("0.0".equals(data.getUser().getDistance())){
			infoView.setText(data.getUser().getBrand_name());
		}else{
			infoView.setText(data.getUser().getBrand_name()+" 距离"+data.getUser().getDistance()+"km");
		}
		
		
		company_layout = (LinearLayout) findViewById(R.id.company_layout);
		company_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SalerHomeActivity.this, MapViewActivity.class);
				intent.putExtra("dealer_id", data.getUser().getDealer_id());
				startActivity(intent);
			}
		});
		// Brand names are copied in the same order as data.getBrands(), so a spinner position
		// indexes straight back into that list.
		for (int i = 0; i < data.getBrands().size(); i++) {
			BrandsBean brand = data.getBrands().get(i);
			brand_list.add(i, brand.getName());
		}
		
		brandSpinner = (Spinner) findViewById(R.id.brand);
		brands_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, brand_list);
		
		brands_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		brandSpinner.setAdapter(brands_adapter);
		// This listener uses series_adapter, model_adapter and seriesSpinner, which are created
		// further down; Spinner delivers the selection callback after layout rather than inside
		// setAdapter, so they exist by then.
		brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position,
					long id) {
				// Picking a brand rebuilds both lower lists: a brand with series [A, B], where A
				// has models [x, y], gives series [A, B], series A selected and models [x, y].
				series_list.clear();
				for (int i = 0; i < data.getBrands().get(position).getSeries().size(); i++) {
					series_list.add(i, data.getBrands().get(position).getSeries().get(i).getName());
					series_adapter.notifyDataSetChanged();
				}
				series_adapter.notifyDataSetChanged();
				model_list.clear();
				// A brand with no series leaves the model list empty as well.
				if (series_list.size()>0) {
					seriesSpinner.setSelection(0);
					for (int i = 0; i < data.getBrands().get(position).getSeries().get(0).getModels().size(); i++) {
						model_list.add(i, data.getBrands().get(position).getSeries().get(0).getModels().get(i).getName());
						model_adapter.notifyDataSetChanged();
					}
				}
				model_adapter.notifyDataSetChanged();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		seriesSpinner = (Spinner) findViewById(R.id.series);
		series_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, series_list);
		seriesSpinner.setAdapter(series_adapter);
		series_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		seriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				model_list.clear();
				// The brand index comes from the brand spinner's current selection, and the series
				// index comes from this callback's position.
				for (int i = 0; i < data.getBrands().get(brandSpinner.getSelectedItemPosition()).getSeries().get(position).getModels().size(); i++) {
					model_list.add(i, data.getBrands().get(brandSpinner.getSelectedItemPosition()).getSeries().get(position).getModels().get(i).getName());
					model_adapter.notifyDataSetChanged();
				}
				model_adapter.notifyDataSetChanged();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		modelSpinner = (Spinner) findViewById(R.id.model);
		model_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, model_list);
		modelSpinner.setAdapter(model_adapter);
		model_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view,
					final int position,
					final long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		submit = (TextView) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.checkAnony(SalerHomeActivity.this, getIntent())) {
					// An empty series or model list leaves the spinner at a negative position, and
					// the booking is not sent in that case.
					if (seriesSpinner.getSelectedItemPosition() < 0 || modelSpinner.getSelectedItemPosition() < 0) {
						return;
					}
					// The dialog is shown here and dismissed by either listener in submit.
					progressDialog.show();
					submit();
				}

			}
		});
		
		tel_btn_bg = (LinearLayout) findViewById(R.id.tel_btn_bg);
		tel_btn_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Extra fields sent to Util.callFun along with the phone number: the call is
				// tagged as one to a user, the salesperson with this sales_id.
				Map<String, String> map = new HashMap<String, String>();
		    	map.put("object_type", "user");
		    	map.put("object_id", sales_id);
		        map.put("device", "android");
		        map.put("source", "personal");
		        map.put("term", "sales");
		        Util.callFun(SalerHomeActivity.this, data.getUser().getPhone(), map, getIntent());
			}
		});		
	}
	
	private void submit() {
        String url = ApiEndpoints.SALES_DRIVE_URL;

        FileUtil.saveLog(url);

        Map<String, String> map = new HashMap<String, String>();
        map.put("sales_id", sales_id);
        // The model id follows the three selected positions: brand 0, series 1 and model 2 resolve
        // to data.getBrands().get(0).getSeries().get(1).getModels().get(2).getId().
        map.put("model_id", data.getBrands().get(brandSpinner.getSelectedItemPosition()).getSeries().get(seriesSpinner.getSelectedItemPosition()).getModels().get(modelSpinner.getSelectedItemPosition()).getId());
        map.put("device", "android");
        // method 1 = POST
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
        		SalerHomeActivity.this,
                Request.Method.POST,
                url,
                BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(final BaseJsonBean response) {
                    	if(progressDialog!=null&&progressDialog.isShowing()){
            				progressDialog.dismiss();
            			}
                    	
                    	// A reply can arrive without error yet still report failure; isResult
                    	// decides which toast is shown.
                    	if (response.isResult()) {
                    		Toast.makeText(SalerHomeActivity.this, "预约成功", Toast.LENGTH_LONG).show();
                        	
						}else {
							Toast.makeText(SalerHomeActivity.this, "预约失败", Toast.LENGTH_LONG).show();
						}
                    }
                }, new GsonErrorListener(SalerHomeActivity.this) {
            @Override
            public void onGsonErrorRespinse(VolleyError volleyError) {
            	
            	if(progressDialog!=null&&progressDialog.isShowing()){
    				progressDialog.dismiss();
    			}
            }
        }, map);

        VolleyRequestQueueManager.getInstance().addRequest(
                SalerHomeActivity.this, gsonRequest, sVolleyTag);
    }
	
	@Override
	protected void onDestroy() {
		// Pending requests are cancelled before the activity is torn down so that their listeners
		// do not touch views that are going away.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
		// The dialog is dismissed so it does not outlive the activity's window, and the field is
		// cleared.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are reported to the analytics hook in PartnerManager in matching pairs.
		PartnerManager.getInstance().umengOnResume(SalerHomeActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PartnerManager.getInstance().umengOnPause(SalerHomeActivity.this);
	}
}
