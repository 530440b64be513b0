package cn.com.nordedor.autoexpert.secondhandcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.SecondCityBean;
import cn.com.nordedor.autoexpert.beans.SecondHandCarCityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities of the province row passed as "result". The chosen city goes back as "Name" and "ID"
 * (both strings) with RESULT_OK, like a directly chosen province.
 */
public class SecondHandCarChooseCityAty extends SubPageFragmentActivity {
    private List<SecondHandCarCityBean.CityBean> dataList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_hand_car_choose_city);
        SecondCityBean province = (SecondCityBean) getIntent().getSerializableExtra("result");
        getActionBar().setTitle(province.getName());

        dataList = province.getCities();
        List<String> names = new ArrayList<String>();
        for (SecondHandCarCityBean.CityBean city : dataList) {
            names.add(city.getName());
        }
        ListView listView = (ListView) findViewById(R.id.second_hand_car_choose_city_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("Name", dataList.get(position).getName());
                intent.putExtra("ID", dataList.get(position).getId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
