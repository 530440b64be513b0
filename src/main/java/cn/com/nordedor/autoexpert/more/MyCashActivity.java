package cn.com.nordedor.autoexpert.more;

import android.os.Bundle;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;

/**
 * 返款金额与返款记录
 */
public class MyCashActivity extends CashRecordsActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cash_view);
        init("返款金额", ApiEndpoints.MY_CASHINDEX_URL, ApiEndpoints.MY_CASHMORE_URL);
    }
}
