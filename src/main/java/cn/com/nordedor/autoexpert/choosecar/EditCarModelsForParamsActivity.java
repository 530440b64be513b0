/*
 * Lets the user tick which car models of one series and emission value to keep, starting from a
 * selection passed in the launching intent, and hands the choice back to the caller. onCreate
 * reads the intent extras, sets up the row click listener, then getDataFromDb loads the models and
 * fills the shared result list that the adapter also reads to draw its checkboxes. Each row click
 * toggles one model id in result. The confirm menu item then returns either result or a bare
 * RESULT_OK, depending on whether everything is selected and whether the selection changed.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarModelsBean;
import cn.com.nordedor.autoexpert.util.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑型号
 */
public class EditCarModelsForParamsActivity extends BaseFragmentActivity {

    private ListView listView = null;
    private EditCarModelsForParamsAdapter adapter = null;
    private DBHelper db = null;//数据库

    private String series_id = null;//车系ID
    private List<CarModelsBean> dataList = null;//型号备选项
    /**
     * Ids selected earlier; when null or empty, every loaded model starts selected.
     */
    private ArrayList<String> models_list = null;//之前选中的项
    /**
     * Emission filter for the database query; it is 0 when the intent has no "emission" extra.
     */
    private int mEmission;
    /**
     * Ids ticked right now; this same list instance is the adapter's checked list, so changes show
     * after notifyDataSetChanged.
     */
    private ArrayList<String> result = null;//结果集

    private MenuItem confirmBtn = null;//确定按钮

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_models_params);

        getActionBar().setTitle("编辑车型");

        //Get the input
        models_list = this.getIntent().getStringArrayListExtra("models_list");
        series_id = this.getIntent().getStringExtra("series_id");
        mEmission = this.getIntent().getIntExtra("emission", 0);

        result = new ArrayList<String>();

        //init widgets
        listView = (ListView) findViewById(R.id.carModelslistView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggle by id: with result [a, b], clicking the row of b gives [a], and clicking
                // it again gives [a, b].
                String model_id = dataList.get(position).getId();
                if (result.contains(model_id)) {
                    result.remove(model_id);
                } else {
                    result.add(model_id);
                }

                // Passes the same list the adapter already holds; the redraw is what updates the
                // checkboxes.
                adapter.updateModels_list(result);
                adapter.notifyDataSetChanged();
            }
        });

        db = DBHelper.getInstance(this);
        this.getDataFromDb();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id that onOptionsItemSelected tests for.
        confirmBtn = menu.add(Menu.NONE, 1, Menu.NONE, "确定");
        confirmBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // An empty selection only shows a message and keeps the screen open.
            if (result.size() == 0) {
                this.messageDialog.showDialogMessage("请至少选择一个车型");
            } else {
                // When the count of ticked ids equals the number of models, it counts as all
                // selected and no data intent is sent back.
                if (result.size() == dataList.size()) {
                    //选择全部
                    this.setResult(Activity.RESULT_OK);
                    this.finish();
                } else {
                    // With no earlier selection, any partial choice is returned as "result".
                    if (models_list == null || models_list.isEmpty()) {
                        Intent data = new Intent();
                        data.putStringArrayListExtra("result", result);
                        this.setResult(Activity.RESULT_OK, data);
                        this.finish();
                    } else {
                        // Same size: the selection counts as changed only if some earlier id is
                        // missing. Earlier [a, b] and now [b, a] is unchanged and returns no data;
                        // now [a, c] is changed and returns result.
                        if (models_list.size() == result.size()) {
                            //判断是否有改变
                            boolean isChangedFlg = false;
                            for (String modelsId : models_list) {
                                if (result.contains(modelsId) == false) {
                                    //没有包含
                                    isChangedFlg = true;
                                    break;
                                }
                            }

                            if (isChangedFlg == true) {
                                //有变
                                Intent data = new Intent();
                                data.putStringArrayListExtra("result", result);
                                this.setResult(Activity.RESULT_OK, data);
                                this.finish();
                            } else {
                                //没变化
                                this.setResult(Activity.RESULT_OK);
                                this.finish();
                            }
                        } else {
                            // A different count means the selection changed, so result is
                            // returned.
                            Intent data = new Intent();
                            data.putStringArrayListExtra("result", result);
                            this.setResult(Activity.RESULT_OK, data);
                            this.finish();
                        }
                    }
                }
            }
        }

        // Runs for every item, including after finish().
        return super.onOptionsItemSelected(item);
    }

    /**
     * 获取数据
     */
    private void getDataFromDb() {
        // A null query result becomes an empty list, so the size checks and loops never see null.
        dataList = db.getModelsE(series_id, mEmission);
        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        if (models_list == null || models_list.isEmpty()) {
            for (CarModelsBean bean : dataList) {
                result.add(bean.getId());
            }
        } else {
            // Earlier ids are copied as they are, so ids absent from dataList can stay in result.
            result.addAll(models_list);
        }

        // The adapter gets result itself, not a copy, which is what lets the click listener update
        // checkboxes.
        adapter = new EditCarModelsForParamsAdapter(this, result);
        adapter.setData(dataList);
        listView.setAdapter(adapter);
    }


}
