package cn.com.nordedor.autoexpert.more;

import android.os.Bundle;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;

/**
 * 赠送现金与领取记录
 */
public class MyCashGiftActivity extends CashRecordsActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cash_view);
        init("赠送现金", ApiEndpoints.GIFT_CASH_URL, null);
    }
}
