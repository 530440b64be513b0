package cn.com.nordedor.autoexpert.choosecar;

import android.os.Bundle;
import android.view.View;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;

/**
 * Confirmation after an instalment consultation has been booked. AskPriceActivity finishes itself
 * on any return from here.
 */
public class ReserverSuccessActivity extends SubPageFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserver_success);
        getActionBar().setTitle("预约成功");
        findViewById(R.id.reserver_success_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
