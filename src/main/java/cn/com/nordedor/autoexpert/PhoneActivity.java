package cn.com.nordedor.autoexpert;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * The call button of a dealer-reply notification: reports the call with the ids of its bundle,
 * opens the dialer on the salesperson's number and closes. It shows nothing itself.
 */
public class PhoneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        String phone = bundle.getString("saler_phone");

        Map<String, String> params = new HashMap<String, String>();
        params.put("saler_id", bundle.getString("saler_id"));
        params.put("user_id", bundle.getString("user_id"));
        params.put("model_id", bundle.getString("model_id"));
        params.put("phone", phone);
        // The application context keeps the report alive after this screen has finished; the
        // answer is not used.
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(getApplicationContext(), Request.Method.POST,
                ApiEndpoints.CALL_SAVEPUSH_URL, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean bean) {
                    }
                }, new GsonErrorListener() {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                    }
                }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, false);

        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        finish();
    }
}
