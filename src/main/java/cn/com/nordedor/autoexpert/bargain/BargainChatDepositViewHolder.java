/*
 * Builds the deposit option row of a bargaining order chat and handles its two taps. getFaqView
 * inflates a fresh row on every call, renders two-tone styled text from the message bean, and
 * shows a check mark from the holder's selected flag. A tap on the accept area flips that flag and
 * tells the host activity to enable or disable its confirm action. A tap on the protocol text asks
 * the activity to open the deposit agreement URL. Because the flag lives on the holder and not on
 * the bean, it survives re-rendering and starts as checked.
 */
package cn.com.nordedor.autoexpert.bargain;

import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.BargainOrderChatBean;
import cn.com.nordedor.autoexpert.util.SpannableBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 议价订单详情 - 诚意金选项视图持有者
 */
public class BargainChatDepositViewHolder implements View.OnClickListener {

    /**
     * 是否被选中
     */
    private boolean selected = true;

    private BargainOrderChatRoomActivity activity;

    private BargainOrderChatBean.MessageBean bean;

    private TextView titleText;
    private TextView contentText;
    private View acceptLayout;
    private ImageView acceptImage;
    private TextView protocolText;

    /**
     * The activity supplies resources, the current order status and the callbacks for both taps.
     */
    public BargainChatDepositViewHolder(BargainOrderChatRoomActivity activity) {
        this.activity = activity;
    }

    public View getFaqView(int position, View convertView, ViewGroup parent, BargainOrderChatBean.MessageBean bean) {
        // Always inflates a new view and ignores the passed convertView, so every call rebinds all
        // fields to the new row.
        convertView = LayoutInflater
                .from(activity)
                .inflate(R.layout.bargain_chat_deposit_item_layout, parent, false);

        titleText = (TextView) convertView
                .findViewById(R.id.deposit_item_title_text);
        contentText = (TextView) convertView
                .findViewById(R.id.deposit_item_content_text);
        acceptLayout = convertView
                .findViewById(R.id.deposit_item_accept_layout);
        acceptImage = (ImageView) convertView.findViewById(
                R.id.deposit_item_accept_image);
        protocolText = (TextView) convertView
                .findViewById(R.id.deposit_item_protocol_text);

        this.bean = bean;

        // With a null bean the row is returned unbound and without listeners.
        if (bean != null) {
            configText(titleText, "您还需支付",
                    bean.getCustom_car_money() + "元", 18);

            String content = "总计" + bean.getTotal_money() + "元取车定金（已支付" + bean.getMoney() +
                    "元），定金可抵扣车款，示例优选将为您保留此车，期待您到店提车！";
            configText(contentText, content,
                    "（如有违约不予退还）", 14);

            // The accept area is only clickable in status 18 or 19, and onClick further limits
            // toggling to the activity's current status 18. In status 19 the tap is therefore
            // received but changes nothing.
            if (bean.getOrder_status() == 18 || bean.getOrder_status() == 19) { //仅当订单状态为18或19时才允许诚意金条款操作
                acceptLayout.setOnClickListener(this);
            } else {
                acceptLayout.setOnClickListener(null);
            }

            // Restores the check mark from the holder's own flag, so a rebuilt row keeps the
            // user's last choice.
            if (selected) {
                acceptImage.setImageResource(R.drawable.ic_selected);
            } else {
                acceptImage.setImageResource(R.drawable.ic_unselected);
            }
            protocolText.setOnClickListener(this);
        }

        return convertView;
    }

    /**
     * Renders prefix in gray and suffix in orange, both at the given size in dp because the span's
     * dip flag is true. For example, "您还需支付" followed by "500元" shows the amount in orange.
     */
    private void configText(TextView textView,
                            String prefix, String suffix, int size) {
        List<Object> prefixStyle = new ArrayList<>();
        prefixStyle.add(new AbsoluteSizeSpan(size, true));
        prefixStyle.add(new ForegroundColorSpan(
                activity.getResources().getColor(R.color.gray_color1)));
        List<Object> suffixStyle = new ArrayList<>();
        suffixStyle.add(new AbsoluteSizeSpan(size, true));
        suffixStyle.add(new ForegroundColorSpan(
                activity.getResources().getColor(R.color.orange_color)));

        SpannableBuilder builder = new SpannableBuilder();
        builder.addSpanStyle(prefix, prefixStyle);
        builder.addSpanStyle(suffix, suffixStyle);
        textView.setText(builder.build());
    }

    /**
     * 接受点击事件
     */
    private void onAcceptClick() {
        // Flips the selection and reports the new value, so the activity's confirm action is
        // enabled only while the terms are checked.
        selected = !selected;
        if (selected) {
            acceptImage.setImageResource(R.drawable.ic_selected);
        } else {
            acceptImage.setImageResource(R.drawable.ic_unselected);
        }

        activity.changePositiveEnabled(selected);
    }

    private void onProtocolClick() {
        // Reads the URL from the bean bound by the last getFaqView call.
        activity.startProtocolWebActivity(bean.getDeposit_agreement_url());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.deposit_item_accept_layout: {
                if (activity.getCurrStatus() == 18) { //仅当订单状态为18时才允许诚意金条款勾选操作
                    onAcceptClick();
                }
                break;
            }

            case R.id.deposit_item_protocol_text: {
                onProtocolClick();
                break;
            }
            default:
                break;
        }
    }
}
