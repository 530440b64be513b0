/*
 * Shows the about screen: it sets the layout and title, obtains the database helper singleton,
 * hides the tv view, and fills the text view with a version label built by prefixing the value
 * returned from Util.getVersion.
 */
package cn.com.nordedor.autoexpert.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.db.DBHelper;

public class AboutActivity extends BaseFragmentActivity {
	private TextView text;
	private TextView tv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setTitle("嗖嗖买车");
		tv = (TextView) findViewById(R.id.tv);
		DBHelper.getInstance(this);//数据库对象的获取
		tv.setVisibility(View.GONE);
		text = (TextView) findViewById(R.id.text);
		text.setText("版本："+Util.getVersion(this));
	}
	


	private void generateHprof() {
		
	}
	
}
