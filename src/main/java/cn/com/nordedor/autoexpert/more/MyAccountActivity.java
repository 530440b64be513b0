/*
 * Shows the user's account summary: avatar and nickname taken from the application object, plus
 * balance, cash, cash-gift and coupon counts fetched from the server. onCreate inflates the
 * layout, hides the action bar and calls init, which wires the row click listeners, builds a
 * main-thread Handler and starts the request with a loading view shown. The Volley response stores
 * the data bean and posts 2000 to fill the counters, while an error posts 2001; both paths dismiss
 * the loading view on the main thread. Returning from the coupon list with RESULT_OK shows the
 * loading view and fetches the data again.
 */
package cn.com.nordedor.autoexpert.more;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.GlobalVariable;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.MyAccountBaseBean;
import cn.com.nordedor.autoexpert.beans.MyAccountBean;
import cn.com.nordedor.autoexpert.util.AsyncImageLoader;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.nordedor.autoexpert.widget.RoundImageView;

import java.util.HashMap;

public class MyAccountActivity extends BaseFragmentActivity {

    private RequestQueue mQueue = null;
    private Handler mHandler;
    private TextView name_tv = null;
    private RoundImageView avatar = null;
    /**
     * Written by the response listener and read only by the Handler's 2000 branch, which runs
     * after it is set.
     */
    private MyAccountBean bean;
    private TextView balance_cnt;
    private TextView cash_cnt;
    private TextView cash_gifts_cnt;
    private TextView coupon_cnt;
    private LinearLayout my_balance_layout;
    private LinearLayout my_cash_layout;
    private LinearLayout my_cash_gifts_layout;
    private RelativeLayout coupon_layout;

    /**
     * Request code for the coupon list; onActivityResult reloads the account data when it comes
     * back with RESULT_OK.
     */
    private static final int REFRESH_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_account_view);
        this.getActionBar().hide();
        init();
    }

    private void init() {
        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // One queue per activity instance; it is stopped in onDestroy.
        mQueue = Volley.newRequestQueue(this);
        my_balance_layout = (LinearLayout) findViewById(R.id.my_balance_layout);
        my_balance_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigation happens only when Util.checkAnony returns true for this activity and
                // its launching intent; the cash and cash-gift rows use the same check.
                if (Util.checkAnony(MyAccountActivity.this, getIntent())) {
                    Intent it = new Intent(MyAccountActivity.this, MyBalanceActivity.class);
                    startActivity(it);
                }
            }
        });
        my_cash_layout = (LinearLayout) findViewById(R.id.my_cash_layout);
        my_cash_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Util.checkAnony(MyAccountActivity.this, getIntent())) {
                    Intent it = new Intent(MyAccountActivity.this, MyCashActivity.class);
                    startActivity(it);
                }
            }
        });
        my_cash_gifts_layout = (LinearLayout) findViewById(R.id.my_cash_gifts_layout);
        my_cash_gifts_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Util.checkAnony(MyAccountActivity.this, getIntent())) {
                    Intent it = new Intent(MyAccountActivity.this, MyCashGiftActivity.class);
                    startActivity(it);
                }
            }
        });
        coupon_layout = (RelativeLayout) findViewById(R.id.coupon_layout);
        coupon_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other rows, the coupon row skips checkAnony and starts for a result
                // so the counts can refresh on return.
                Intent intent = new Intent();
                intent.setClass(MyAccountActivity.this, CouponListActivity.class);
                MyAccountActivity.this.startActivityForResult(intent, REFRESH_CODE);
            }
        });
        balance_cnt = (TextView) findViewById(R.id.balance_cnt);
        cash_cnt = (TextView) findViewById(R.id.cash_cnt);
        cash_gifts_cnt = (TextView) findViewById(R.id.cash_gifts_cnt);
        coupon_cnt = (TextView) findViewById(R.id.coupon_cnt);
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Success fills each counter from the bean and appends the unit 张 to the
                    // coupon count, e.g. a coupon value of 3 shows "3张".
                    case 2000:
                        dismissLoadingView();
                        balance_cnt.setText(bean.getCashes());
                        cash_cnt.setText(bean.getModel_cashes());
                        cash_gifts_cnt.setText(bean.getGift_cashes());
                        coupon_cnt.setText(bean.getCoupon() + "张");
                        break;
                    // On failure only the loading view is dismissed, so the counters keep whatever
                    // text the layout gave them.
                    case 2001:
                        dismissLoadingView();
                        break;
                }
            }

        };

        name_tv = (TextView) findViewById(R.id.name_tv);
        avatar = (RoundImageView) findViewById(R.id.avatar);
        // Draws a 2-unit white border around the round avatar.
        avatar.setBorderThickness(2);
        avatar.setBorderColor(Color.WHITE);
        String avatarUrl = ((GlobalVariable) getApplication()).getAvatar();
        String nickName = ((GlobalVariable) getApplication()).getNickname();
        // The avatar loads asynchronously; the view is set visible only when the drawable arrives
        // in the callback.
        loadImage(avatarUrl, avatar);
        name_tv.setText(nickName);
        // The loading view shown here is dismissed by either Handler branch once the request
        // finishes.
        showLoadingView(true);
        getDataFromServer();
    }

    private void getDataFromServer() {
        String url = ((GlobalVariable) getApplication()).getMyAccountAPI();
        // The response class passed to GsonRequest must match the generic type so the listener
        // receives a MyAccountBaseBean.
        Class c = MyAccountBaseBean.class;
        HashMap<String, String> params = new HashMap<String, String>();
        GsonRequest<MyAccountBaseBean> gsonRequest = new GsonRequest<MyAccountBaseBean>(this, Request.Method.POST, url, c,
                new Response.Listener<MyAccountBaseBean>() {

                    @Override
                    public void onResponse(MyAccountBaseBean baseBean) {
                        // Only the inner data object is kept; the Handler reads its fields when
                        // message 2000 arrives.
                        bean = baseBean.getData();
                        mHandler.sendEmptyMessage(2000);
                    }
                }, new GsonErrorListener(this) {

                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        mHandler.sendEmptyMessage(2001);
                    }
                }, params);

        mQueue.add(gsonRequest);
    }

    /**
     * Pause and resume are forwarded to the application's analytics hooks before the superclass
     * call.
     */
    @Override
    protected void onPause() {
        ((GlobalVariable) getApplication()).umengOnPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ((GlobalVariable) getApplication()).umengOnResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers so no queued account request is processed after
        // the activity is destroyed.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Loads a drawable through the application's shared image loader, tagged with this activity's
     * class name, and places it in the given view once loaded.
     */
    private void loadImage(String url, final ImageView imageView) {
        ((GlobalVariable) this.getApplication()).getAsyncImageLoader().loadDrawable(url, this.getClass().getName(),
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(imageDrawable);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the coupon list triggers a reload; other results and
        // request codes leave the counts as they are.
        if (requestCode == REFRESH_CODE && resultCode == RESULT_OK) {
            showLoadingView(true);
            getDataFromServer();
        }
    }
}
