/*
 * Shows the business-cooperation screen with its action bar title. Tapping the email row builds an
 * ACTION_SENDTO mailto intent and starts it only when an installed app can handle it; otherwise it
 * shows a toast saying no mail client is installed.
 */
package cn.com.nordedor.autoexpert.more;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;

import java.util.List;

public class BussinessActivity extends SubPageFragmentActivity{
	//汽车品牌-电话
	private LinearLayout brand_phone;
	//汽车品牌-电邮
	private LinearLayout brand_msg;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_partner);
		getActionBar().setTitle("商务合作");
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		
		brand_phone =(LinearLayout)findViewById(R.id.brand_phone);
		brand_msg = (LinearLayout)findViewById(R.id.brand_msg);
		
		brand_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//通过mailto建立一个Intent数据-->uri，
				//之后调用系统的email模块
				Intent it = new Intent(Intent.ACTION_SENDTO);  
				it.setData(Uri.parse("mailto:partners@company.example"));
				// With MATCH_DEFAULT_ONLY this lists the activities that could handle the intent.
				// Checking that the list is not empty first keeps startActivity from throwing
				// ActivityNotFoundException when no mail app exists.
				List<ResolveInfo>  activities  = getPackageManager()
						.queryIntentActivities(it,
								PackageManager.MATCH_DEFAULT_ONLY);
				if (activities.size()>0) {
					startActivity(it);	
				} else {
					Toast.makeText(BussinessActivity.this, "没有安装任何邮件客户端", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	

}
