/*
 * Lists car brands read from the local database, with an A to Z side bar that jumps through the
 * list. onCreate sets up an empty list and adapter, then starts GetDataTask, which loads the
 * brands on a background thread and posts SHOW_DIALOG, INITVIEW and DISMISS_DIALOG to a handler on
 * the main thread. That handler puts the loaded list into the adapter and shows the side bar.
 * Tapping a brand opens ChooseCarSeriesListActivity for that brand; when it returns RESULT_OK, its
 * result is passed up unchanged and this screen closes.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.CarBrandBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.util.db.DBHelper;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;
import cn.com.nordedor.autoexpert.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class ChooseBrandListActivity extends SubPageFragmentActivity {
	private static final String LOGTAG = "ChooseBrandListActivity:";

	/**
	 * Letters handed to the SideBar as its index, together with the list view and adapter.
	 */
	private final char[] sBar = new char[] { 'A','B', 'C', 'D', 'E', 'F','G',
            'H', 'I', 'J', 'K', 'L',
			'M', 'N', 'O', 'P', 'Q', 'R',
			'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z' };


	private ListView brandListView = null;

	private DBHelper db = null;
	
	private List<CarBrandBean> dataList = null;
	
	private ChooseBrandListAdapter adapter = null;
	private SideBar sideBar = null;
	private TextView mDialogText = null;

	/**
	 * Message codes posted by GetDataTask and handled by the handler created in onCreate.
	 */
	private static final int SHOW_DIALOG = 1001;
	private static final int INITVIEW = 1002;
	private static final int DISMISS_DIALOG = 1003;
	
	/**
	 * Request code for the series screen; onActivityResult reacts only to results carrying this
	 * code.
	 */
	private int REQUEST_CODE_KEY = 601;

	private CustomProgressDialog customProgressDialog = null;
	private Handler handler = null;
	private ArrayList<String> defaultIds = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_brand_list);
		getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle("选择品牌");
        // Passed on unchanged to the series screen; null when the starting intent has no such
        // extra.
        defaultIds = getIntent().getStringArrayListExtra("defaultIds");

		this.db = DBHelper.getInstance(this);
		
		// Built in onCreate on the main thread, so handleMessage runs there even though the
		// messages come from doInBackground.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
    				case SHOW_DIALOG:
    				    showDialog();
    				case INITVIEW:
        				// dataList was replaced by the background load, so the adapter must be
        				// given the new reference before redrawing.
        				adapter.setData(dataList);
        				adapter.notifyDataSetChanged();
    					if (dataList!=null && !dataList.isEmpty()){
    						sideBar.setVisibility(View.VISIBLE);
    					}
    					break;
    				case DISMISS_DIALOG:
    				    dismissDialog();
    				    break;
    			}
			}
		};
		// Gives the adapter an empty list to count before the load finishes.
		if (dataList == null) {
			dataList = new ArrayList<CarBrandBean>();
		}
		
		brandListView = (ListView)findViewById(R.id.brandListView);
		adapter = new ChooseBrandListAdapter(this,dataList);
		brandListView.setAdapter(adapter);
		brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // Items are read from dataList; once INITVIEW has run, this is the same list the
				 // adapter shows.
				 CarBrandBean brandBean = dataList.get(position);
				 Intent intent = new Intent(ChooseBrandListActivity.this,ChooseCarSeriesListActivity.class);
				 intent.putExtra("brand_id",brandBean.getId());
				 intent.putExtra("brand_name",brandBean.getName());
                 intent.putStringArrayListExtra("defaultIds", defaultIds);
				 startActivityForResult(intent,REQUEST_CODE_KEY);
			}
		});
		
		mDialogText = (TextView) findViewById(R.id.signText);
		mDialogText.setVisibility(View.GONE);
		sideBar = (SideBar)findViewById(R.id.sideBar);
		sideBar.setTextView(mDialogText);
		sideBar.setBar(sBar);
		sideBar.setListView(brandListView, adapter);
		
		new GetDataTask().execute();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Any other result, such as backing out of the series screen, leaves this list open.
	    if (REQUEST_CODE_KEY==requestCode && Activity.RESULT_OK==resultCode){
	       setResult(Activity.RESULT_OK,data);
	       finish();
	    }
    }
	

	private void showDialog(){
	    // Created lazily and reused until dismissDialog clears it.
	    if (customProgressDialog==null){
            customProgressDialog = new CustomProgressDialog(this);
            // 设置为可点击返回键取消
            customProgressDialog.setTouchAble(true);
        }
        customProgressDialog.show();
	}
	
	private void dismissDialog(){
	    if (customProgressDialog != null){
            if (customProgressDialog.isShowing()){
                customProgressDialog.dismiss();
            }
            // Clearing the field makes the next showDialog build a new dialog.
            customProgressDialog = null;
        }
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Same cleanup as dismissDialog, so no dialog stays attached after the activity is gone.
        if (customProgressDialog != null){
            if (customProgressDialog.isShowing()){
                customProgressDialog.dismiss();
            }
            customProgressDialog = null;
        }
    }

    private class GetDataTask extends AsyncTask<Integer,Void,Integer> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			handler.sendEmptyMessage(SHOW_DIALOG);
			try{
			    dataList = db.getBrands();
			}catch(Throwable e){
				FileUtil.saveLog( LOGTAG +"onCreate|initDbError");
			}finally{
			    // Sent from finally so the view refresh and dialog dismissal happen on failure
			    // too.
			    handler.sendEmptyMessage(INITVIEW);
				handler.sendEmptyMessage(DISMISS_DIALOG);
			}
			
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
		}
		
		@Override
	    protected void onCancelled() {
	        super.onCancelled();
	    }

	}

}
