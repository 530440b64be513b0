/*
 * Drives the profile ("mine") tab. When the tab becomes visible or resumes, it posts to the bubble
 * endpoint through a Volley queue and stores the payload in bubbleData. It then signals a Handler,
 * which fills the wallet, order and discussion figures and the unread badges from the application
 * object. onActivityCreated must run first, because it captures the activity, binds the views,
 * wires the clicks, registers the broadcast receiver and creates that handler. Each click goes to
 * the login screen, a registration screen or the feature screen, depending on anonymity and an
 * edit-nickname flag, and most clicks also reset the matching counter in the application. City
 * selection comes back through onActivityResult, which posts the new city id only when the name
 * changed.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.GlobalVariable;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.CityBean;
import cn.com.nordedor.autoexpert.beans.GetMineBubbleBaseBean;
import cn.com.nordedor.autoexpert.discuss.MyDiscussActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.login.RegistUserInfoActivity;
import cn.com.nordedor.autoexpert.more.MyAccountActivity;
import cn.com.nordedor.autoexpert.more.MyFollowCarActivity;
import cn.com.nordedor.autoexpert.more.MyNoticeListActivity;
import cn.com.nordedor.autoexpert.more.PersonalInfoActivity;
import cn.com.nordedor.autoexpert.more.SetupActivity;
import cn.com.nordedor.autoexpert.special.MyOrderListActivity;
import cn.com.nordedor.autoexpert.util.AsyncImageLoader;
import cn.com.nordedor.autoexpert.util.ScreenExtUtils;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.nordedor.autoexpert.widget.RoundImageView;
import cn.com.nordedor.autoexpert.widget.share.ShareDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NewMineFragment extends Fragment implements View.OnClickListener {

    /**
     * Prefix for the FileUtil.saveLog entries written by the request callbacks, so log lines can
     * be traced to this screen.
     */
    private static final String LOGTAG = "MineFragment:";

    /**
     * Host activity, captured in onActivityCreated and used for view lookups, application access
     * and intents, so it is null before that callback.
     */
    private Activity me = null;

    private LinearLayout my_account_Btn = null;
    private LinearLayout my_order_Btn = null;
    private LinearLayout my_discuss_Btn = null;
    private LinearLayout follow_Btn = null;
    private LinearLayout my_car_Btn = null;
    private LinearLayout settingBtn = null;
    private LinearLayout my_askprice_Btn = null;
    private LinearLayout latest_Btn = null;
    private LinearLayout change_city = null;

    private LinearLayout ll_message = null;
    private TextView call_us = null;

    private ImageView person_info_arrow = null;

    private ImageView share_iv = null;

    private RoundImageView avatar = null;

    private TextView nickNameTv = null;

    private TextView phoneTv = null;

    private TextView cityTv = null;

    private TextView account_msg_count = null;

    /**
     * Wallet unread marker, only ever shown or hidden and never given a number.
     */
    private TextView unread_account_msg_count = null;

    private TextView order_msg_count = null;

    private TextView unread_order_msg_count = null;

    private TextView discuss_msg_count = null;

    private TextView unread_discuss_msg_count = null;

    private TextView askprice_msg_count = null;

    /**
     * Message badge driven by updateMessageCount, which shows the exact count up to 99 and "99+"
     * above that.
     */
    private TextView txtv_message_count = null;

    private TextView latest_msg_count = null;

    /**
     * Created in onActivityCreated and set to null in onDestroy; the request callbacks check it
     * for null, so responses that arrive after destruction post nothing.
     */
    private Handler handler = null;

    /**
     * What-code posted after a successful bubble response; the handler then repaints the counts.
     */
    private static final int INITVIEW = 1001;

    /**
     * What-code posted on a request error; the handler ignores it, so the last display stays.
     */
    private static final int HTTP_ERROR = 1002;

    /**
     * Built lazily by getDataFromServer or onActivityResult, then reused for every request and
     * stopped in onDestroy.
     */
    private RequestQueue mRequestQueue = null;

    private JPush_Message_Receiver jpushReceiver = null;

    /**
     * Request code given to startActivityForResult in changeCity and matched again in
     * onActivityResult.
     */
    private int GET_CITY = 3;

    /**
     * Last successful bubble payload, written by the response callback and read by the handler,
     * the share button and personInfo; it is null until the first response arrives.
     */
    private GetMineBubbleBaseBean.GetMineBubbleBean bubbleData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.mine_new, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity's findViewById, which works here because the
        // fragment's view is already in the activity hierarchy by onActivityCreated.
        me = this.getActivity();
        jpushReceiver = new JPush_Message_Receiver();
        IntentFilter ift = new IntentFilter("jpush_message_broadcast");
        // Registered on the activity rather than on a local manager, and unregistered in
        // onDestroy.
        me.registerReceiver(jpushReceiver, ift);
        // initViews must come before initBtnOnClick, which dereferences every field that initViews
        // assigns.
        initViews();
        initBtnOnClick();

        // A Handler built without a Looper binds to the creating thread, the main thread here, so
        // handleMessage can touch the views even though responses arrive through Volley.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INITVIEW:
                        // Does nothing until a response has arrived.
                        if (bubbleData != null) {
                            if (!((GlobalVariable) me.getApplication()).isAnony()) {
                                ((GlobalVariable) me.getApplication()).setBubbleData(bubbleData.getBubble_data());
                                if (bubbleData.getUser_data() != null) {
                                    // updateMyCount dereferences user_data without checking, hence
                                    // this guard.
                                    updateMyCount();
                                }
                                // The badges come from the application counters, not directly from
                                // this response.
                                initMsgCount();
                                // The appellation is saved only when it is non-blank and ABUtil
                                // reports the ask-price flow for this activity.
                                if (bubbleData.getUser_data() != null
                                    && StringUtils.isNotBlank(bubbleData.getUser_data().getAppellation())
                                    && (ABUtil.isAskPriceFlow(getActivity()))) {
                                    ((GlobalVariable) me.getApplication()).saveAskPriceName(bubbleData.getUser_data()
                                        .getAppellation());
                                }
                            } else {
                                // An anonymous user gets placeholders and hidden badges even if
                                // the server returned data.
                                clearMyCount();
                            }
                        }
                        break;

                    // Errors leave whatever the views already show.
                    case HTTP_ERROR:
                        break;

                    default:
                        break;

                }
            }

        };
    }

    /**
     * 初始化所有控件
     */
    private void initViews() {
        // head portrait
        change_city = (LinearLayout) me.findViewById(R.id.change_city);
        cityTv = (TextView) me.findViewById(R.id.city_tv);
        share_iv = (ImageView) me.findViewById(R.id.share_iv);
        avatar = (RoundImageView) me.findViewById(R.id.avatarIv);
        nickNameTv = (TextView) me.findViewById(R.id.name_tv);
        phoneTv = (TextView) me.findViewById(R.id.phone_tv);
        person_info_arrow = (ImageView) me.findViewById(R.id.person_info_arrow);

        // my walet
        my_account_Btn = (LinearLayout) me.findViewById(R.id.my_account_Btn);
        account_msg_count = (TextView) me.findViewById(R.id.my_account_tv);
        unread_account_msg_count = (TextView) me.findViewById(R.id.unread_account_msg_count);

        // my order
        my_order_Btn = (LinearLayout) me.findViewById(R.id.my_order_Btn);
        order_msg_count = (TextView) me.findViewById(R.id.my_order_tv);
        unread_order_msg_count = (TextView) me.findViewById(R.id.unread_order_msg_count);

        // my discuss
        my_discuss_Btn = (LinearLayout) me.findViewById(R.id.my_discuss_Btn);
        discuss_msg_count = (TextView) me.findViewById(R.id.my_discuss_tv);
        unread_discuss_msg_count = (TextView) me.findViewById(R.id.unread_discuss_msg_count);

        // my follow car
        follow_Btn = (LinearLayout) me.findViewById(R.id.follow_Btn);

        // my ask price
        my_askprice_Btn = (LinearLayout) me.findViewById(R.id.my_askprice_Btn);
        // Ask-price badge with a number capped at "99+".
        askprice_msg_count = (TextView) me.findViewById(R.id.askprice_msg_count);

        ll_message = (LinearLayout) me.findViewById(R.id.ll_message);
        txtv_message_count = (TextView) me.findViewById(R.id.txtv_message_count);

        // my car
        my_car_Btn = (LinearLayout) me.findViewById(R.id.my_car_Btn);

        // Entry for the latest screen; its badge is set only through updateLatestCount.
        latest_Btn = (LinearLayout) me.findViewById(R.id.latest_Btn);
        latest_msg_count = (TextView) me.findViewById(R.id.latest_msg_count);

        // setting
        settingBtn = (LinearLayout) me.findViewById(R.id.settingBtn);

        call_us = (TextView) me.findViewById(R.id.call_us);
    }

    /**
     * 设置按钮的点击事件
     */
    private void initBtnOnClick() {
        // All views share this one listener and onClick dispatches by view id, so a new clickable
        // view needs both a line here and a case there.
        change_city.setOnClickListener(this);
        share_iv.setOnClickListener(this);
        avatar.setOnClickListener(this);
        nickNameTv.setOnClickListener(this);
        person_info_arrow.setOnClickListener(this);
        my_account_Btn.setOnClickListener(this);
        my_order_Btn.setOnClickListener(this);
        my_discuss_Btn.setOnClickListener(this);
        follow_Btn.setOnClickListener(this);
        my_askprice_Btn.setOnClickListener(this);
        my_car_Btn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        call_us.setOnClickListener(this);
        latest_Btn.setOnClickListener(this);
        ll_message.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false until the fragment is added with its view shown, so an early
        // visibility hint skips the fetch.
        if (isVisible() && isVisibleToUser) {
            // Both branches fetch; the anonymous branch first clears the counts so stale figures
            // do not stay on screen while the request runs.
            if (!((GlobalVariable) me.getApplication()).isAnony()) {
                getDataFromServer();
            } else {
                clearMyCount();
                getDataFromServer();
            }
        }
        // Logs the open event whenever the tab is made visible, even when the fetch above was
        // skipped.
        if (isVisibleToUser) {
            ((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(), "PROFILE_OPEN");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same refresh as in setUserVisibleHint, so showing the tab and resuming can each send a
        // request.
        if (!((GlobalVariable) me.getApplication()).isAnony()) {
            getDataFromServer();
        } else {
            clearMyCount();
            getDataFromServer();
        }
        ((GlobalVariable) me.getApplication()).umengOnResume(me);
        String avatarUrl = ((GlobalVariable) me.getApplication()).getAvatar();
        String nickName = ((GlobalVariable) me.getApplication()).getNickname();
        String phone = ((GlobalVariable) me.getApplication()).getPhone();
        // Anonymous state shows the default avatar as a background, a tap-to-login prompt and an
        // empty phone line.
        if (((GlobalVariable) me.getApplication()).isAnony()) {
            avatar.setImageDrawable(null);
            avatar.setBackgroundResource(R.drawable.mine_avatar);
            nickNameTv.setText("点击登录");
            phoneTv.setText("");

            // The top margin is 20dp when anonymous and 6dp when logged in; the cast assumes
            // nickNameTv sits in a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nickNameTv.getLayoutParams();
            lp.setMargins(0, ScreenExtUtils.dpToPxInt(getActivity(), 20.0F), 0, 0);
            nickNameTv.setLayoutParams(lp);
            phoneTv.setBackground(null);
            nickNameTv.setBackground(getResources().getDrawable(R.drawable.mine_white_bg));
        } else {
            // White border around the loaded avatar when logged in.
            avatar.setBorderColor(0xffffffff);
            loadImage(avatarUrl, avatar);
            nickNameTv.setBackground(null);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nickNameTv.getLayoutParams();
            lp.setMargins(0, ScreenExtUtils.dpToPxInt(getActivity(), 6.0F), 0, 0);
            nickNameTv.setLayoutParams(lp);

            nickNameTv.setText(nickName);
            phoneTv.setBackground(getResources().getDrawable(R.drawable.mine_yellow_bg));

            // Masks characters 3 to 6. For example, "13812345678" becomes "138" + "****" + "5678".
            // A longer value keeps everything from index 7 on, and a shorter or empty phone leaves
            // the previous text in place.
            if (!StringUtils.isEmpty(phone) && phone.length() >= 11) {
                phoneTv.setText("绑定手机：" + phone.substring(0, 3) + "****" + phone.substring(7));
            }
        }

        // The city label is refreshed from the application on every resume.
        cityTv.setText(((GlobalVariable) me.getApplication()).getCity());
    }

    @Override
    public void onPause() {
        super.onPause();
        ((GlobalVariable) me.getApplication()).umengOnPause(me);
    }

    private void getDataFromServer() {
        // The queue is created once and reused for later calls.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getActivity());
        }
        String url = ((GlobalVariable) getActivity().getApplication()).getMineBubbleAPI();
        // The final null means the bubble request is posted with no parameters.
        GsonRequest<GetMineBubbleBaseBean> gsonRequest = new GsonRequest<GetMineBubbleBaseBean>(getActivity(),
                Request.Method.POST, url, GetMineBubbleBaseBean.class, new Response.Listener<GetMineBubbleBaseBean>() {

                    @Override
                    public void onResponse(GetMineBubbleBaseBean response) {
                        // Stored even when getData returns null; the handler then skips all
                        // updates.
                        bubbleData = response.getData();
                        // The handler is null after onDestroy, so a late response only stores data
                        // and logs.
                        if (handler != null) {
                            handler.sendEmptyMessage(INITVIEW);
                        }
                        FileUtil.saveLog(LOGTAG + "getDataFromServer|onResponse");
                    }
                }, new GsonErrorListener() {

                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        if (handler != null) {
                            handler.sendEmptyMessage(HTTP_ERROR);
                        }
                        FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                    }
                }, null);

        // The request runs asynchronously; results come back through the two listeners above.
        mRequestQueue.add(gsonRequest);
    }

    /**
     * 更新钱包金额、订单数和讨论数
     */
    private void updateMyCount() {
        account_msg_count.setText(bubbleData.getUser_data().getAmount());
        // Orange marks real figures, and clearMyCount reverts them to gray.
        account_msg_count.setTextColor(getResources().getColor(R.color.orange_color));

        order_msg_count.setText(bubbleData.getUser_data().getOrder_cnt());
        order_msg_count.setTextColor(getResources().getColor(R.color.orange_color));

        discuss_msg_count.setText(bubbleData.getUser_data().getDiscussion_cnt());
        discuss_msg_count.setTextColor(getResources().getColor(R.color.orange_color));
    }

    private void clearMyCount() {
        // "- -" is the placeholder shown for anonymous users.
        account_msg_count.setText("- -");
        account_msg_count.setTextColor(getResources().getColor(R.color.gray_color3));

        order_msg_count.setText("- -");
        order_msg_count.setTextColor(getResources().getColor(R.color.gray_color3));

        discuss_msg_count.setText("- -");
        discuss_msg_count.setTextColor(getResources().getColor(R.color.gray_color3));
        // Also hides every unread badge, so the anonymous state shows neither counts nor badges.
        clearMsgCount();
    }

    private void clearMsgCount() {
        unread_account_msg_count.setVisibility(View.GONE);
        unread_order_msg_count.setVisibility(View.GONE);
        unread_discuss_msg_count.setVisibility(View.GONE);
        askprice_msg_count.setVisibility(View.GONE);
        txtv_message_count.setVisibility(View.GONE);
    }

    private void initMsgCount() {
        // Maps the application counters to badges: cashes to the wallet marker, orders to the
        // order marker, replies to the ask-price badge, and discussions to the message badge.
        updateUnreadAccountCount(((GlobalVariable) me.getApplication()).getCashes_cnt());
        updateUnreadOrderCount(((GlobalVariable) me.getApplication()).getOrder_cnt());
        updateAskPriceCount(((GlobalVariable) me.getApplication()).getReply_cnt());
        updateMessageCount(((GlobalVariable) me.getApplication()).getDiscussions_cnt());
    }

    /**
     * Toggles visibility only and never changes the text.
     */
    private void updateUnreadMessageCount(int unreadMessageCount) {
        if (unreadMessageCount > 0) {
            txtv_message_count.setVisibility(View.VISIBLE);
        } else {
            txtv_message_count.setVisibility(View.GONE);
        }
    }

    /**
     * Any positive count shows the marker, and zero or a negative count hides it.
     */
    private void updateUnreadAccountCount(int unreadAccountCount) {
        if (unreadAccountCount > 0) {
            unread_account_msg_count.setVisibility(View.VISIBLE);
        } else {
            unread_account_msg_count.setVisibility(View.GONE);
        }
    }

    private void updateUnreadOrderCount(int unreadOrderCount) {
        if (unreadOrderCount > 0) {
            unread_order_msg_count.setVisibility(View.VISIBLE);
        } else {
            unread_order_msg_count.setVisibility(View.GONE);
        }
    }

    /**
     * Counts from 1 to 99 are shown exactly, and 100 or more shows "99+". For example, 150 shows
     * "99+" and 0 hides the badge.
     */
    private void updateUnreadDiscussCount(int unreadDiscussCount) {
        if (unreadDiscussCount > 0) {
            unread_discuss_msg_count.setVisibility(View.VISIBLE);
            if (100 > unreadDiscussCount) {
                unread_discuss_msg_count.setText("" + unreadDiscussCount);
            } else {
                unread_discuss_msg_count.setText("99+");
            }
        } else {
            unread_discuss_msg_count.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as the discussion badge: 42 shows "42", 250 shows "99+", and 0 or less hides it.
     */
    private void updateMessageCount(int messageCount) {
        if (messageCount > 0) {
            txtv_message_count.setVisibility(View.VISIBLE);
            if (100 > messageCount) {
                txtv_message_count.setText("" + messageCount);
            } else {
                txtv_message_count.setText("99+");
            }
        } else {
            txtv_message_count.setVisibility(View.GONE);
        }
    }

    /**
     * 1 to 99 shown as is, 100 or more as "99+", and zero hides the badge; the click handler
     * passes 0 to hide it at once.
     */
    private void updateAskPriceCount(int askPriceCount) {
        if (askPriceCount > 0) {
            askprice_msg_count.setVisibility(View.VISIBLE);
            if (100 > askPriceCount) {
                askprice_msg_count.setText("" + askPriceCount);
            } else {
                askprice_msg_count.setText("99+");
            }
        } else {
            askprice_msg_count.setVisibility(View.GONE);
        }
    }

    /**
     * Same 99+ cap; only called with 0 from the latest button, which hides the badge.
     */
    private void updateLatestCount(int latestCount) {
        if (latestCount > 0) {
            latest_msg_count.setVisibility(View.VISIBLE);
            if (100 > latestCount) {
                latest_msg_count.setText("" + latestCount);
            } else {
                latest_msg_count.setText("99+");
            }
        } else {
            latest_msg_count.setVisibility(View.GONE);
        }
    }

    /**
     * load head portrait
     */
    private void loadImage(final String url, final ImageView imageView) {
        ((GlobalVariable) me.getApplication()).getAsyncImageLoader().loadDrawable(url, this.getClass().getName(),
                new AsyncImageLoader.ImageCallback() {

                    // The image view is made visible only once a drawable arrives from the loader.
                    @Override
                    public void imageLoaded(Drawable imageDrawable) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(imageDrawable);
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Matches the registration on the activity in onActivityCreated.
        if (jpushReceiver != null) {
            getActivity().unregisterReceiver(jpushReceiver);
        }
        if (handler != null) {
            // Nulling the handler makes any response still in flight skip its post.
            handler = null;
        }
        if (mRequestQueue != null) {
            // Stopping the queue halts its dispatchers, so pending requests are not processed
            // further.
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.call_us:
                callUs();
                break;
            // The avatar, the name and the arrow all open the same profile route.
            case R.id.avatarIv:
            case R.id.name_tv:
            case R.id.person_info_arrow:
                personInfo();
                break;
            case R.id.follow_Btn:
                myFollow();
                break;
            case R.id.my_askprice_Btn:
                myAskPrice();
                break;
            case R.id.my_order_Btn:
                myOrder();
                break;
            case R.id.my_account_Btn:
                myAccount();
                break;
            case R.id.my_car_Btn:
                myCar();
                break;
            case R.id.my_discuss_Btn:
                myDiscuss();
                break;
            case R.id.settingBtn:
                mySettings();
                break;
            case R.id.change_city:
                // The city picker is started first, then the location event is logged.
                changeCity();
                ((GlobalVariable) getActivity().getApplication()).umengEvent(getActivity(),
                        "PROFILE_LOCATION");
                break;
            case R.id.share_iv:
                // Sharing uses the url, description and title from the last response and is
                // ignored before any response has arrived.
                if (bubbleData != null) {
                    ShareDialog shareDialog = new ShareDialog(getActivity(), 79);
                    shareDialog.setShareContent(bubbleData.getShare().getUrl(), "", bubbleData.getShare().getDesc(),
                            bubbleData.getShare().getTitle());
                    shareDialog.show();
                }
                break;
            case R.id.ll_message:
                messageInfor();
                break;
            case R.id.latest_Btn:
                Intent it = new Intent(me, LatestAdActivity.class);
                startActivity(it);
                // Only the badge is hidden; no application counter is reset here.
                updateLatestCount(0);
                break;
            default:
                break;
        }
    }

    public void messageInfor() {
        Intent it = new Intent();
        // Anonymous users are sent to login instead of the notice list.
        if (((GlobalVariable) me.getApplication()).isAnony()) {
            it.setClass(me, LoginActivity.class);
        } else {
            it.setClass(me, MyNoticeListActivity.class);
        }
        startActivity(it);
    }

    private void changeCity() {
        Intent it = new Intent(me, SelectCityActivity.class);
        it.putExtra("title_key", "4");
        startActivityForResult(it, GET_CITY);
    }

    /**
     * Opens the login screen only for an anonymous user; a logged-in user gets no navigation.
     */
    private void login() {
        Intent intent = new Intent();
        if (((GlobalVariable) me.getApplication()).isAnony()) {
            intent.setClass(me, LoginActivity.class);
            startActivity(intent);
        }
    }

    private void personInfo() {
        Intent intent = new Intent();
        // Before the anonymous route to login, clearLoginBeforeIntent is called, and
        // isShowUserInfo is passed to the login screen.
        if (((GlobalVariable) me.getApplication()).isAnony()) {
            ((GlobalVariable) me.getApplication()).clearLoginBeforeIntent();
            intent.setClass(me, LoginActivity.class);
            intent.putExtra("isShowUserInfo", true);
        } else {
            // An edit-nickname flag of 1 sends the user to the registration info screen instead of
            // the profile.
            if (((GlobalVariable) me.getApplicationContext()).getEditNickName() == 1) {
                intent.setClass(me, RegistUserInfoActivity.class);
            } else {
                intent.setClass(me, PersonalInfoActivity.class);
                // The birthday is forwarded only when the last response carried a non-blank one.
                if (bubbleData != null && bubbleData.getUser_data() != null
                    && StringUtils.isNotBlank(bubbleData.getUser_data().getBirthday())) {
                    intent.putExtra("birth", bubbleData.getUser_data().getBirthday());
                }
            }
        }
        startActivity(intent);
    }

    private void myAccount() {
        Intent intent = new Intent();
        // Same three-way route used by the order, discussion, follow, ask-price and car entries:
        // login when anonymous, registration info when the edit-nickname flag is 1, otherwise the
        // feature screen.
        if (((GlobalVariable) me.getApplication()).isAnony()) {
            intent.setClass(me, LoginActivity.class);
        } else {
            if (((GlobalVariable) me.getApplicationContext()).getEditNickName() == 1) {
                intent.setClass(me, RegistUserInfoActivity.class);
            } else {
                intent.setClass(me, MyAccountActivity.class);
            }
        }
        startActivity(intent);

        ((GlobalVariable) me.getApplication()).setCashes_cnt(0);
        updateUnreadAccountCount(0);
    }

    private void myOrder() {
        Intent intent = new Intent();
        if (((GlobalVariable) me.getApplication()).isAnony()) {
            intent.setClass(me, LoginActivity.class);
        } else {
            if (((GlobalVariable) me.getApplicationContext()).getEditNickName() == 1) {
                intent.setClass(me, RegistUserInfoActivity.class);
            } else {
                intent.setClass(me, MyOrderListActivity.class);
            }
        }
        // Order counter and marker are reset after launching, as with the wallet.
        startActivity(intent);

        ((GlobalVariable) me.getApplication()).setOrder_cnt(0);
        updateUnreadOrderCount(0);
    }

    private void myDiscuss() {
        Intent intent = new Intent();
        if (((GlobalVariable) me.getApplication()).isAnony()) {
            intent.setClass(me, LoginActivity.class);
        } else {
            if (((GlobalVariable) me.getApplicationContext()).getEditNickName() == 1) {
                intent.setClass(me, RegistUserInfoActivity.class);
            } else {
                intent.setClass(me, MyDiscussActivity.class);
            }
        }
        // Only the application counter is reset here; the message badge keeps its state until the
        // next handler or broadcast update.
        startActivity(intent);

        ((GlobalVariable) me.getApplication()).setDiscussions_cnt(0);
    }

    private void myFollow() {
        Intent intent = new Intent();
        if (((GlobalVariable) me.getApplication()).isAnony()) {
            intent.setClass(me, LoginActivity.class);
        } else {
            if (((GlobalVariable) me.getApplicationContext()).getEditNickName() == 1) {
                intent.setClass(me, RegistUserInfoActivity.class);
            } else {
                intent.setClass(me, MyFollowCarActivity.class);
            }
        }
        // Resets the follow counter; no badge on this screen reflects it.
        startActivity(intent);
        ((GlobalVariable) me.getApplication()).setFollow_cnt(0);
    }

    private void myAskPrice() {
        Intent intent = new Intent();
        if (((GlobalVariable) me.getApplication()).isAnony()) {
            intent.setClass(me, LoginActivity.class);
        } else {
            if (((GlobalVariable) me.getApplicationContext()).getEditNickName() == 1) {
                intent.setClass(me, RegistUserInfoActivity.class);
            } else {
                intent.setClass(me, MyAskPriceActivity.class);
            }
        }
        // Resets the reply counter and hides the ask-price badge at once.
        startActivity(intent);
        ((GlobalVariable) me.getApplication()).setReply_cnt(0);
        updateAskPriceCount(0);
    }

    private void myCar() {
        Intent intent = new Intent();
        if (((GlobalVariable) me.getApplication()).isAnony()) {
            intent.setClass(me, LoginActivity.class);
        } else {
            if (((GlobalVariable) me.getApplicationContext()).getEditNickName() == 1) {
                intent.setClass(me, RegistUserInfoActivity.class);
            } else {
                intent.setClass(me, MyCarActivity.class);
            }
        }
        // Unlike the other routes, no counter is reset.
        startActivity(intent);
    }

    private void mySettings() {
        Intent intent = new Intent(me, SetupActivity.class);
        startActivity(intent);

    }

    private void callUs() {
        // Dashes are stripped from the configured number before the dialer opens; for example,
        // "12-34" becomes "tel:1234".
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
            + getString(R.string.nordedor_tel_num).replace("-", "")));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GET_CITY) {
                // The picker returns a Serializable CityBean under the key "result".
                CityBean bean = (CityBean) data.getExtras().getSerializable("result");
                cityTv.setText(bean.getName());
                // The comparison must happen before setCity below; moving setCity earlier would
                // always make the flag false.
                boolean changeFlg = false;
                if (!bean.getName().equals(((GlobalVariable) me.getApplication()).getCity())) {
                    changeFlg = true;
                }
                ((GlobalVariable) me.getApplication()).setCity(bean.getName());
                if (changeFlg) {
                    // A local broadcast through the application's manager tells other screens that
                    // the city changed.
                    Intent intent = new Intent("change_city_broadcast");
                    ((GlobalVariable) getActivity().getApplication()).getLbm().sendBroadcast(intent);
                    if (mRequestQueue == null) {
                        mRequestQueue = Volley.newRequestQueue(getActivity());
                    }
                    String url = ((GlobalVariable) getActivity().getApplication()).getModifyCityAPI();
                    Map<String, String> parameter = new HashMap<String, String>();
                    // The city id is sent as a string form parameter.
                    parameter.put("city_id", bean.getId() + "");
                    GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(getActivity(), Request.Method.POST,
                        url, BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {

                            // The outcome is only logged; the local label and the stored city have
                            // already changed either way.
                            @Override
                            public void onResponse(BaseJsonBean response) {
                                FileUtil.saveLog(LOGTAG + "changeCity|onResponse");
                            }
                        }, new GsonErrorListener() {

                            @Override
                            public void onGsonErrorRespinse(VolleyError error) {
                                FileUtil.saveLog(LOGTAG + "changeCity|onGsonErrorRespinse");
                            }
                        }, parameter);
                    mRequestQueue.add(gsonRequest);
                }
            }
        }
    }

    /**
     * Inner class, so it can reach the fragment's me field and badge views.
     */
    class JPush_Message_Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered in onActivityCreated is acted on.
            if (intent.getAction().equals("jpush_message_broadcast")) {

                // Anonymous users get hidden badges, and logged-in users get badges rebuilt from
                // the application counters.
                if (((GlobalVariable) me.getApplication()).isAnony()) {
                    clearMsgCount();
                } else {
                    initMsgCount();
                }
            }
        }
    }
}
