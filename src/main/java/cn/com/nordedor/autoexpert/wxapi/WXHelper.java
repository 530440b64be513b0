/*
 * Asks the user to confirm and then opens a WeChat mini program through the WeChat open SDK.
 * launchMiniProgram sets the dialog text from alertText, or from a default picked by type. When
 * the user confirms, it checks that WeChat is installed and sends a WXLaunchMiniProgram request
 * whose target id depends on type. The dismiss listener finishes the calling Activity on any
 * dismissal, whether by confirm, back or an outside touch.
 */
package cn.com.nordedor.autoexpert.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.R;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.commons.lang.StringUtils;

public class WXHelper {

    /** 小哥报价小程序路径 */
    public static String WX_LAUNCH_MINIPROGRAM_QUOTE_PATH_DEF = "pages/index/index";

    /** 嗖嗖买车小程序路径 */
    public static String WX_LAUNCH_MINIPROGRAM_SOSO_PATH_DEF = "pages/index/index";

    /**
     * type 0 and 1 pick a default text and a target id. Any other type leaves the layout's own
     * text and targets the type-0 id.
     */
    public static void launchMiniProgram(final Activity context, final String path, final int type, String alertText) {
        final Dialog goMiniProgramDialog = new Dialog(context, R.style.cornersDialog);
        goMiniProgramDialog.setCancelable(true);
        goMiniProgramDialog.setCanceledOnTouchOutside(true);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_go_wx_mini_program_layout, null);
        TextView contentTv = view.findViewById(R.id.content_tv);
        switch (type) {
            case 0:
                if (StringUtils.isNotBlank(alertText)) {
                    contentTv.setText(alertText);
                } else {
                    contentTv.setText("即将离开APP跳转到报价小哥小程序");
                }
                break;
            case 1:
                if (StringUtils.isNotBlank(alertText)) {
                    contentTv.setText(alertText);
                } else {
                    contentTv.setText("即将离开APP跳转到嗖嗖买车小程序");
                }
                break;
        }
        view.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing here fires the dismiss listener, so the host Activity is finished
                // whether or not WeChat turns out to be installed.
                goMiniProgramDialog.dismiss();
                IWXAPI mWxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
                if (mWxApi.isWXAppInstalled()) {
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    switch (type) {
                        case 0:
                            req.userName = "YOUR_QUOTE_MINIPROGRAM_ID";
                            break;
                        case 1:
                            req.userName = "YOUR_SOSO_MINIPROGRAM_ID";
                            break;
                        default:
                            req.userName = "YOUR_QUOTE_MINIPROGRAM_ID";
                    }
                    // A null or blank path falls back to WX_LAUNCH_MINIPROGRAM_QUOTE_PATH_DEF for
                    // both types; both default constants hold the same value.
                    if (StringUtils.isNotBlank(path)) {
                        req.path = path;
                    } else {
                        req.path = WX_LAUNCH_MINIPROGRAM_QUOTE_PATH_DEF;
                    }
                    req.miniprogramType = 0;//正式版
                    mWxApi.sendReq(req);
                } else {
                    Toast.makeText(context, "未安装微信客户端，请下载安装", Toast.LENGTH_SHORT).show();
                }
            }
        });

        goMiniProgramDialog.setContentView(view);
        goMiniProgramDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                context.finish();
            }
        });
        goMiniProgramDialog.show();

        // Changes the window attributes after show(), so the shown dialog window wraps its content
        // in both dimensions.
        WindowManager.LayoutParams lp = goMiniProgramDialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        goMiniProgramDialog.getWindow().setAttributes(lp);
    }
}
