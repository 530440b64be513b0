/*
 * Account security screen with three rows, each opening another activity: one for changing the
 * password, one for changing the phone number, and one for applying to close the account. The
 * password and phone rows also report an analytics event through PartnerManager. The lifecycle
 * hooks pair onResume and onPause with PartnerManager's session calls.
 */
package cn.com.nordedor.autoexpert.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.login.MotifyPhoneActivity;
import cn.com.nordedor.autoexpert.login.MotifyPswActivity;
import cn.com.nordedor.autoexpert.util.Util;

public class SafeActivity extends BaseFragmentActivity{

    private static final String LOGTAG = "SafeActivity:";
    private String sVolleyTag = "";

    private View mModifyPwdBtn = null;
    private View mModifyPhonesBtn = null;
    private View mLogOffRL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same tagging scheme as PersonalInfoActivity: the class name plus the current time.
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.safe_layout);
        setTitle("帐号安全");
        initViews();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each row gets its own anonymous listener; only the password and phone rows send an analytics
     * event when tapped.
     */
    private void initViews(){
        mModifyPwdBtn = findViewById(R.id.modifyPwdBtn);
        mModifyPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SafeActivity.this, MotifyPswActivity.class);
                startActivity(intent);
                PartnerManager.getInstance().umengEvent(SafeActivity.this, "PROFILE_ABOUT_PASSWORD");
            }
        });
        mModifyPhonesBtn = findViewById(R.id.modifyPhonesBtn);
        mModifyPhonesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SafeActivity.this, MotifyPhoneActivity.class);
                startActivity(intent);
                PartnerManager.getInstance().umengEvent(SafeActivity.this, "PROFILE_ABOUT_PHONE");
            }
        });
        mLogOffRL = findViewById(R.id.log_off_rl);
        mLogOffRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the account closing application sends no analytics event, unlike the
                // other two rows.
                startActivity(new Intent(SafeActivity.this,LogOffApplyActivity.class));
            }
        });
    }

    private void initData(){

    }
}
