/*
 * Looks up the province's cities in the local database by its id converted to a string, copies
 * their names into a list for a plain ArrayAdapter, and maps a tapped row back to its CityBean.
 * The picked city goes back to the caller and the screen finishes at once; leaving with Back gives
 * RESULT_CANCELED with no data.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.CityBean;
import cn.com.nordedor.autoexpert.util.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities of the province passed as "result", from the local database. The chosen city goes
 * back as "result" with RESULT_OK.
 */
public class ChooseCityAty extends SubPageFragmentActivity {
    private List<CityBean> dataList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        // The caller must pass the province; without it the title line below throws
        // NullPointerException.
        CityBean province = (CityBean) getIntent().getSerializableExtra("result");
        getActionBar().setTitle(province.getName());

        dataList = DBHelper.getInstance(getApplicationContext()).getCityByProvince(String.valueOf(province.getId()));
        // Built in the same order as dataList, one name per city, so a row position indexes both
        // lists.
        List<String> names = new ArrayList<String>();
        for (CityBean city : dataList) {
            names.add(city.getName());
        }
        ListView listView = (ListView) findViewById(R.id.choose_city_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Returns the CityBean object itself, not just its name, so the caller gets the
                // city's id too.
                intent.putExtra("result", dataList.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
