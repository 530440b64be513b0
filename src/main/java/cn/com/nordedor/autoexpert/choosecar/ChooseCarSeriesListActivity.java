/*
 * Lists one brand's car series from the local DBHelper data, grouped under sub-brand header rows.
 * Tapping a series opens ChooseCarModelsListActivity for a result. A RESULT_OK reply is passed
 * unchanged to this screen's caller, and this screen then finishes. The "defaultIds" list is
 * forwarded to the next screen as received.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.CarSeriesBean;
import cn.com.nordedor.autoexpert.beans.CarSeriesTypeBean;
import cn.com.nordedor.autoexpert.beans.CarSubBrandBean;
import cn.com.nordedor.autoexpert.util.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class ChooseCarSeriesListActivity extends SubPageFragmentActivity {

	private ListView listView = null;
	private ChooseCarSeriesListAdapter adapter = null;

	private List<CarSubBrandBean> carSubBrands = null;
	private List<CarSeriesBean> carSeriesBeans = null;

	private DBHelper db = null;

	private String brand_id = null;
	private String brand_name = null;
	private List<CarSeriesTypeBean> dataList = null;

	/**
	 * Request code that onActivityResult matches against.
	 */
	private int REQUEST_CODE_KEY = 602;
	private ArrayList<String> defaultIds = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_car_series_list);
		defaultIds = getIntent().getStringArrayListExtra("defaultIds");
		init();
	}

	private void init() {

		brand_id = getIntent().getStringExtra("brand_id");
		brand_name = getIntent().getStringExtra("brand_name");
		getActionBar().setTitle(brand_name);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		listView = (ListView) findViewById(R.id.carSeriesListView);

		db = DBHelper.getInstance(getApplicationContext());

		// Both lists must be loaded before initAdapterData, which reads them.
		carSubBrands = db.getSubBrands(brand_id);
		carSeriesBeans = db.getSeries(brand_id);

		initAdapterData();

		adapter = new ChooseCarSeriesListAdapter(this);
		adapter.setData(dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CarSeriesTypeBean bean = dataList.get(position);
				// Only series rows (type 1) respond to taps; sub-brand headers (type 0) do
				// nothing.
				if (bean.getView_type() == 1) {
					Intent intent = new Intent(
				ChooseCarSeriesListActivity.this,
				ChooseCarModelsListActivity.class);
					intent.setClass(ChooseCarSeriesListActivity.this,
							ChooseCarModelsListActivity.class);
					intent.putExtra("series_id", bean.getId());
					intent.putExtra("series_name", bean.getName());
					intent.putExtra("logo", bean.getLogo());
					intent.putStringArrayListExtra("defaultIds", defaultIds);
					ChooseCarSeriesListActivity.this.startActivityForResult(
							intent, REQUEST_CODE_KEY);
				}
			}
		});
	}

	// inserts a sub-brand header row before each group of series
	private void initAdapterData() {
		// A header is emitted whenever brand_id changes from the previous series. For example, ids
		// A, A, B yield header A, s1, s2, header B, s3. The series must therefore arrive grouped
		// by brand_id, or a sub-brand would get repeated headers.
		dataList = new ArrayList<CarSeriesTypeBean>();
		String subrandid = "";
		for (CarSeriesBean carSeriesBean : carSeriesBeans) {

			if (!subrandid.equals(carSeriesBean.getBrand_id())) {

				CarSeriesTypeBean tempBean = new CarSeriesTypeBean();
				tempBean.setView_type(0);
				// If no sub-brand id matches, the header is still added but without a name.
				for (CarSubBrandBean carSubBrandbean : carSubBrands) {
					if (carSeriesBean.getBrand_id().equals(
							carSubBrandbean.getId())) {
						tempBean.setName(carSubBrandbean.getName());
						break;
					}
				}
				dataList.add(tempBean);
			}
			dataList.add((CarSeriesTypeBean) carSeriesBean);
			subrandid = carSeriesBean.getBrand_id();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result or request code is ignored and this screen stays open.
		if (REQUEST_CODE_KEY == requestCode && RESULT_OK == resultCode) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

}
