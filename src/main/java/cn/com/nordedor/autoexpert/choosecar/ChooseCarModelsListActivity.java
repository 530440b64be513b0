/*
 * Shows the car models of one series, read from the local database through DBHelper, and returns
 * the one the user picks. The series id, name and logo come from intent extras, along with an
 * optional "defaultIds" list of model ids. initAdapterData turns the models into rows, putting an
 * engine header row before each run of models that share an engine, and ChooseCarModelsListAdapter
 * draws those rows. Tapping a model row whose id is not in defaultIds packs the model and series
 * fields into a CarModelsIntentBean, sets it as the RESULT_OK result and finishes.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.CarModelsBean;
import cn.com.nordedor.autoexpert.beans.CarModelsIntentBean;
import cn.com.nordedor.autoexpert.beans.CarModelsTypeBean;
import cn.com.nordedor.autoexpert.util.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class ChooseCarModelsListActivity extends SubPageFragmentActivity
{
    private ListView listView = null;
    private ChooseCarModelsListAdapter adapter = null;
    private List<CarModelsBean> carSeriesTypeBeans = null;
    private DBHelper db = null;
    private String series_id = null;
    private String series_name = null;
    private String logo = null;
    private List<CarModelsTypeBean> dataList = null;
    /**
     * Null when the caller passes no "defaultIds" extra; the adapter and the click listener both
     * check for null before calling contains.
     */
    private ArrayList<String> defaultIds = null;//外部传入的车型id，这些项不可再选择

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_car_models_list);
        // This is read before init() because the adapter built there and the click listener both
        // use it.
        defaultIds = getIntent().getStringArrayListExtra("defaultIds");
        init();
    }

    private void init()
    {
        series_id = getIntent().getStringExtra("series_id");
        series_name = getIntent().getStringExtra("series_name");
        logo = getIntent().getStringExtra("logo");
        getActionBar().setTitle(series_name);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        listView = (ListView) findViewById(R.id.carModelsListView);
        db = DBHelper.getInstance(getApplicationContext());
        // This must be filled before initAdapterData runs, since that method iterates it to build
        // dataList.
        carSeriesTypeBeans = db.getModels(series_id);
        initAdapterData();
        adapter = new ChooseCarModelsListAdapter(ChooseCarModelsListActivity.this, defaultIds);
        // The adapter holds this same list, so a click position indexes dataList directly, header
        // rows included.
        adapter.setData(dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                CarModelsTypeBean bean = dataList.get(position);
                // Rows with view type 0 are engine headers, so tapping them does nothing.
                if (bean.getView_type() == 1)//点击车型项，返回所选车型
                {
                    if (defaultIds == null || !defaultIds.contains(bean.getId()))//外部传入的项不可选择,需要排除该项
                    {
                        CarModelsIntentBean intentBean = new CarModelsIntentBean();
                        intentBean.setLogo(logo);
                        intentBean.setModelsId(bean.getId());
                        intentBean.setModelsName(bean.getName());
                        intentBean.setPrice(bean.getPrice());
                        intentBean.setSeriesId(series_id);
                        intentBean.setSeriesName(series_name);
                        intentBean.setYear(bean.getYear());
                        Intent intent = new Intent();
                        intent.putExtra("result", intentBean);
                        // The caller receives the bean under the "result" key.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 将可display列表数据放入adapter的数据列表
     */
    private void initAdapterData()
    {
        // A header is added whenever a model's engine differs from the previous model's, so
        // grouping follows the database order: engines A, A, B, A give header A, m1, m2, header B,
        // m3, header A, m4. engine starts as the empty string, so the first model gets a header
        // unless its own engine is empty.
        dataList = new ArrayList<CarModelsTypeBean>();
        String engine = "";
        for (CarModelsBean carModelsBean : carSeriesTypeBeans)
        {
            if (!(engine.equals(carModelsBean.getEngine())))
            {
                CarModelsTypeBean temp = new CarModelsTypeBean();
                temp.setView_type(0);
                temp.setEngine(carModelsBean.getEngine());
                dataList.add(temp);
            }
            // Each model row is the database bean itself, cast to CarModelsTypeBean.
            CarModelsTypeBean tempBean = (CarModelsTypeBean) carModelsBean;
            dataList.add(tempBean);
            engine = carModelsBean.getEngine();
        }
    }

}
