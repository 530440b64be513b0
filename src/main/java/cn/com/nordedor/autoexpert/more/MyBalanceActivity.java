package cn.com.nordedor.autoexpert.more;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 可用余额与收支记录，可申请提现（短信验证码发到账号绑定的手机）
 */
public class MyBalanceActivity extends CashRecordsActivity {
    private EditText amountEdit;
    private EditText accountEdit;
    private EditText codeEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_balance_view);
        amountEdit = (EditText) findViewById(R.id.withdraw_amount_et);
        accountEdit = (EditText) findViewById(R.id.withdraw_account_et);
        codeEdit = (EditText) findViewById(R.id.withdraw_code_et);
        findViewById(R.id.withdraw_code_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(ApiEndpoints.MY_WITHDRAWCODE_URL, null, "验证码已发送", false);
            }
        });
        findViewById(R.id.withdraw_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdraw();
            }
        });
        init("可用余额", ApiEndpoints.MY_BALANCEINDEX_URL, ApiEndpoints.MY_BALANCEMORE_URL);
    }

    private void withdraw() {
        String amount = amountEdit.getText().toString().trim();
        String account = accountEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (StringUtils.isBlank(amount) || StringUtils.isBlank(account) || StringUtils.isBlank(code)) {
            messageDialog.showDialogMessage("请填写提现金额、支付宝账号和验证码");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("amount", amount);
        params.put("account", account);
        params.put("code", code);
        post(ApiEndpoints.MY_WITHDRAW_URL, params, "提现申请已提交", true);
    }

    /** reload：成功后清空表单并重新取余额 */
    private void post(String url, HashMap<String, String> params, final String doneText, final boolean reload) {
        showLoadingView(false);
        GsonRequest<BaseJsonBean> request = new GsonRequest<BaseJsonBean>(this, Request.Method.POST, url,
                BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean bean) {
                        dismissLoadingView();
                        Toast.makeText(MyBalanceActivity.this, doneText, Toast.LENGTH_SHORT).show();
                        if (reload) {
                            amountEdit.setText("");
                            codeEdit.setText("");
                            load(0);
                        }
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
                    }
                }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, request, sVolleyTag);
    }
}
