/*
 * Holds the app's network addresses as static strings. The server base comes from the system
 * property autoexpert.server, or from the built-in host when that property is absent, and the
 * endpoint paths after it are each appended to that base. Java runs all of these concatenations
 * once, in declaration order, when the class is first initialized. So the property has to be set
 * before any field here is first read, and a later change to it is ignored. The push socket,
 * WeChat and privacy addresses are absolute strings that do not depend on the server base.
 */
package cn.com.nordedor.autoexpert.net;

/**
 * Every field is public and static, and most are not final, so any class can replace a URL at
 * runtime. Replacing one field changes only that field: no other string here is rebuilt from it.
 * The class has no methods. Callers read the strings directly and build the query or body
 * themselves.
 */
public class ApiEndpoints {

    //// 网络地址

    public static final String ip = System.getProperty("autoexpert.server", "http://api.autoportal.example/topdeals");
    /**
     * No initializer in this class reads this value; every derived URL is built from ip through
     * SERVER_URL. Pointing requests at this host therefore means changing SERVER_URL before
     * initialization, or overwriting the individual fields afterwards.
     */
    public static final String testIp = "http://apismart.staging.autoportal.example/topdeals";
    /**
     * This is an absolute address with its own host and port 2120, so it is unaffected by
     * autoexpert.server or SERVER_URL. It keeps a trailing slash, so anything appended to it
     * should not start with one.
     */
    public static final String SOCKET_IO_URL = "http://push.dealhub.example:2120/";
    /**
     * The property is read once, during class initialization. If it is unset, the WeChat open
     * platform host is used. Like the socket address, it is not prefixed with SERVER_URL, so
     * changing the app server never redirects OAuth calls.
     */
    public static final String WX_API_URL = System.getProperty("autoexpert.wxapi", "https://api.weixin.qq.com"); // 微信开放平台(OAuth)

    /**
     * Every following SERVER_URL + path initializer reads this value exactly once, when the class
     * loads. Assigning a new value later does not update the derived strings; they keep the base
     * they were built with. It must stay above them: Java rejects a plain-name forward reference
     * in a field initializer, and a qualified one would read null and produce strings such as
     * "null/users/login". The base is used as given, so a value ending in "/" yields a double
     * slash, for example base "X/" gives "X//users/login".
     */
    public static  String SERVER_URL = ip; // 服务器地址

    //帮助交互H5页地址
    public static String HOME_DRIVE_WAP_URL = SERVER_URL + "/collect/drive"; // 试车地址
    /**
     * The string ends with an empty model_id query value, so the caller appends the id. For id 42,
     * the result is SERVER_URL + "/model_part/index?model_id=42". Appending "&" or another "?"
     * first would break the query.
     */
    public static String MAINTAIN_MANUAL_WAP_URL = SERVER_URL + "/model_part/index?model_id="; // 保养手册地址
    /**
     * The trailing slash means the caller appends a path segment rather than a query. An extra
     * leading slash on that segment would double it.
     */
    public static String WENJUAN_WAP_URL = SERVER_URL + "/bargain-wenjuan/"; //需求用户信息填写地址
    public static String POCKET_RULE_WAP_URL = SERVER_URL + "/pocket-rule"; //红包规则H5页

    /**
     * The detail and reply-list endpoints sit under the same /ask-prices prefix as the history,
     * city and check calls further down.
     */
    public static String QUOTED_PRICE_DETAIL_URL = SERVER_URL + "/ask-prices/detail";//询报价详情
    public static String ASK_PRICE_DETAIL_URL = SERVER_URL + "/ask-prices/get-reply-list"; // 询价回复列表

    public static String RANKING_LIST_URL = SERVER_URL + "/cars/hots"; // 浏览排行榜地址

    /**
     * History, deletion (DEL_ASK_URL) and list (GET_ASK_LIST_URL) are separate constants under
     * /ask-prices. Renaming the server route means editing each one.
     */
    public static String QUOTED_HISTORY_URL = SERVER_URL + "/ask-prices/history"; // 历史询价
    public static String DEALERS_LIST_URL = SERVER_URL + "/dealers/get-list"; // 经销商列表
    public static String DEALER_SALES_LIST_URL = SERVER_URL + "/models/get-sales-list"; // 在售车型
    /**
     * Sending the code and verifying it (the next field) are two distinct calls. The verify path
     * is /users/auth-phone, not a sub-path of sendcode.
     */
    public static String SEND_CODE_URL = SERVER_URL + "/users/sendcode"; //发送短信验证码
    public static String CHECK_CODE_URL = SERVER_URL + "/users/auth-phone"; //验证短信验证码
    /**
     * This holds the same string as MODIFY_PHONE_URL further down, both "/users/phone". The two
     * are independent fields, so overwriting one leaves the other pointing at the old route.
     */
    public static String CHANGE_PHONE_URL = SERVER_URL + "/users/phone"; //验证更换手机号
    /**
     * This uses a different route from CHANGE_PHONE_URL, /users/update-phone. It should not be
     * treated as interchangeable with the /users/phone pair.
     */
    public static String UPDATE_PHONE_URL = SERVER_URL + "/users/update-phone"; //验证更换手机号(原手机号必须是已经注册过的手机号)

    /**
     * The discussion list and the followed-feed list (next field) are served from different
     * prefixes, /discussions and /feeds. Changing one route does not move the other.
     */
    public static String DISCUSS_LIST_URL = SERVER_URL + "/discussions/get-list"; // 车说列表
    public static String WITH_ME_URL = SERVER_URL + "/feeds/index"; // 车说列表(关注)
    public static String DISCUSS_DETAIL_URL = SERVER_URL + "/discussions/detail"; // 车说详情
    public static String DISCUSS_DETAIL_VOTECAR_URL = SERVER_URL + "/discussions/zan-car"; // 车说羡慕我的车(投票)
    public static String DISCUSS_DETAIL_ADDCAR_URL = SERVER_URL + "/discussions/add-car"; // 车说加入我的车
    public static String DISCUSS_DETAIL_OWNCAR_URL = SERVER_URL + "/discussions/own-car"; // 车说我拥有该车
    public static String DISCUSS_DETAILALL_ADVISE_URL = SERVER_URL + "/discussions/other-cars"; // 车说所有人建议车型
    public static String DISCUSS_MINE_URL = SERVER_URL + "/discussions/mine"; // 我的车说列表
    public static String DISCUSS_JOIN_URL = SERVER_URL + "/discussions/join"; // 参与的车说列表

    /**
     * Comment removal and liking live under /comments, while adding, replying to and listing
     * comments live under /discussions. A discussion's comment features therefore span two route
     * prefixes.
     */
    public static String DISCUSS_DETAILREMOVE_COMMENT_URL = SERVER_URL + "/comments/remove"; // 车说删除评论
    public static String DISCUSS_DETAILVOTE_COMMENT_URL = SERVER_URL + "/comments/zan"; // 车说点赞评论
    public static String DISCUSS_DETAIL_ADDCOMMENT_URL = SERVER_URL + "/discussions/add-comment"; // 车说添加评论
    public static String DISCUSS_DETAIL_REPLYCOMMENT_URL = SERVER_URL + "/discussions/reply-comment"; // 车说回复评论
    public static String DISCUSS_DETAIL_COMMENTS_URL = SERVER_URL + "/discussions/comments"; // 车说评论列表

    public static String GET_SERIES_PICS_URL = SERVER_URL + "/cars/get-series-pics"; // 车系图册地址


    /**
     * The sales home and the sales test-drive entries further down share the /sales prefix with
     * SALES_LIST_URL and the drive-list, drive-del and drive-detail paths.
     */
    public static String GET_SALESHOME_URL = SERVER_URL + "/sales/home"; // 销售界面
    public static String DISCUSS_SEARCH_URL = SERVER_URL + "/discussions/search-list"; // 搜索界面
    public static String ASK_PRICE_CITYS_URL = SERVER_URL + "/ask-prices/ask-price-citys"; // 询报价支持的城市
    public static String ASK_PRICE_CITYLIST_URL = SERVER_URL + "/cities/get-ask-cities"; //询报价城市列表
    public static String QUOTED_PRICE_DETAIL_EXPOSE_URL = SERVER_URL + "/reply-prices/report"; // 报价举报

    public static String SALES_DRIVE_URL = SERVER_URL + "/sales/drive"; // 销售界面->试驾
    public static String SATISFACTION_URL = SERVER_URL + "/ask-prices/satisfaction"; // 满意度评分
    public static String FEEDBACKS_DETAIL_URL = SERVER_URL + "/feedbacks/detail"; // 意见反馈详情

    /**
     * The push variant below is this exact path with "/push" appended. Editing this route does not
     * update the push one, because each is concatenated separately from SERVER_URL.
     */
    public static String CALL_SAVE_URL = SERVER_URL + "/users/call-save";
    public static String CALL_SAVEPUSH_URL = SERVER_URL + "/users/call-save/push";
    /**
     * The string is identical to CAR_ASK_URL, "/ask-prices/car-ask", but the two are separate
     * fields that can drift apart if only one is edited or overwritten.
     */
    public static String QUOTED_PRICE_URL = SERVER_URL + "/ask-prices/car-ask";
    public static String SEND_ASK_PRICE_URL = SERVER_URL + "/ask-prices/send-ask-price";
    public static String SALES_LIST_URL = SERVER_URL + "/sales/get-list";
    public static String NEED_SALES_URL = SERVER_URL + "/dealers/need-sales";

    /**
     * Password change and password reset (RESET_PSW_URL) are separate routes. PASSWORD_PAGE_URL
     * further down is a third, page-style route for setting or resetting.
     */
    public static String MODIFYPSWURL = SERVER_URL + "/users/password"; // 修改密码
    public static String MODIFY_PHONE_URL = SERVER_URL + "/users/phone"; // 修改手机号
    public static String RESET_PSW_URL = SERVER_URL + "/users/reset-password"; // 重置密码

    /**
     * Login, register (REGISTER_URL) and logout (LOGOUT_URL) are all plain /users paths built from
     * the same base. They switch servers together only if changed before class initialization.
     */
    public static String LOGIN_URL = SERVER_URL + "/users/login";

    public static String AD_URL = SERVER_URL + "/index/ad"; // 广告入口
    public static String PROPERTIES_URL = SERVER_URL + "/cars/properties"; // 获取言论属性

    /**
     * The avatar and nickname updates use their own routes. The gender change further down uses
     * the generic /users/modify route instead.
     */
    public static String MODIFY_AVATAR_URL = SERVER_URL + "/users/avatar";
    public static String MODIFY_NICKNAME_URL = SERVER_URL + "/users/nick";
    public static String DELETE_PHONE_HISTORY_URL = SERVER_URL + "/users/delete-call";
    public static String CALL_PHONE_HISTORY_URL = SERVER_URL + "/users/call";

    public static String FEED_BACKS_URL = SERVER_URL + "/feedbacks/getlist"; // 查看意见反馈
    public static String RELATEDDISCUSSIONURL = SERVER_URL + "/discussions/relations"; // 查看相关车说
    public static String REGISTER_URL = SERVER_URL + "/users/register"; // 注册账户
    public static String MODIFY_GENDER_URL = SERVER_URL + "/users/modify"; // 修改性别

    public static String SET_PUSH_URL = SERVER_URL + "/users/set-push"; // 是否接收消息推送
    /**
     * Unlike most fields, this name has no _URL suffix, but it is built the same way from
     * SERVER_URL.
     */
    public static String VERSION_API = SERVER_URL + "/version"; // 版本升级
    public static String LOGOUT_URL = SERVER_URL + "/users/logout"; // 退出登录
    public static String DISCUSSIONS_ADD_URL = SERVER_URL + "/discussions/add"; // 添加车说
    /**
     * The older garage routes live under /cars. The GARAGE_INDEX_URL group further down uses
     * /new-garage, and the two sets are kept as separate constants.
     */
    public static String GARAGE_LIST_URL = SERVER_URL + "/cars/mine-cars"; // 我的车库列表
    public static String GARAGE_ADD_CAR_URL = SERVER_URL + "/cars/add-mine-car"; // 添加车库列表
    public static String GARAGE_DEL_CAR_URL = SERVER_URL + "/cars/del-mine-cars"; // 删除车库列表
    public static String MODIFY_CITY_URL = SERVER_URL + "/users/city"; // 修改账户城市

    public static String DRIVE_LIST_URL = SERVER_URL + "/sales/drive-list";//试驾车型列表
    public static String DELETE_DRIVE_URL = SERVER_URL + "/sales/drive-del"; // 删除
    public static String DRIVE_DETAIL_URL = SERVER_URL + "/sales/drive-detail"; //试驾车型预约信息

    public static String GET_LIST_URL = SERVER_URL + "/promotions/get-list";// 获取车源活动列表
    public static String GET_GIFTS_LIST_URL = SERVER_URL + "/gifts/get-list";// 获取好礼换新列表
    public static String GET_ASK_LIST_URL = SERVER_URL + "/ask-prices/get-ask-list";// 获取询报价列表
    /**
     * The brand, series and model lookups are three separate calls under /cars/get-opened-*. The
     * comments on them describe a brand to series to model narrowing, but nothing in this class
     * enforces that order.
     */
    public static String OPENED_BRANDS_URL = SERVER_URL + "/cars/get-opened-brands";//获取当前国家可用品牌
    public static String OPENED_SERIES_URL = SERVER_URL + "/cars/get-opened-series";//获取指定品牌可用车系
    public static String OPENED_MODELS_URL = SERVER_URL + "/cars/get-opened-models";//获取指定品牌可用车型
    public static String HOT_BRANDS_URL = SERVER_URL + "/cars/hot-brands";// 热门品牌
    public static String DEL_ASK_URL = SERVER_URL + "/ask-prices/del-ask";// 删除历史询价
    public static String GET_SERIES_URL = SERVER_URL + "/cars/get-series";// 车系
    /**
     * This has the same path as QUOTED_PRICE_URL above, "/ask-prices/car-ask". It is a separate
     * field with the same value.
     */
    public static String CAR_ASK_URL = SERVER_URL + "/ask-prices/car-ask";// 车系询价
    public static String GET_BUBBLE_URL = SERVER_URL + "/users/get-bubble";// 气泡
    public static String HOME_URL = SERVER_URL + "/index/home";// 首页
    public static String SERIES_URL = SERVER_URL + "/cars/series-list";// 车系页
    public static String MY_ORDER_LIST_URL = SERVER_URL + "/total-order/index";// 我的订单列表页
    public static String SPECIAL_CAR_URL = SERVER_URL + "/special-models/index";// 特价车首页展示
    public static String SPECIAL_CAR_LIST_URL = SERVER_URL + "/special-models/all";// 特价车列表页
    public static String SPECIAL_CAR_DETAIL_URL = SERVER_URL + "/special-models/detail";// 特价车详情页
    public static String CANCEL_ORDER_URL = SERVER_URL + "/special-model-orders/cancel";// 取消预约的车辆
    public static String PAY_DETAIL_URL = SERVER_URL + "/special-model-orders/pay-detail";// 线下汇款
    public static String PAY_ACTION_URL = SERVER_URL + "/special-model-orders/pay-action";// 线上支付
    public static String MY_ACCOUNT_URL = SERVER_URL + "/users/account";// 我的账户
    /**
     * The index and more variants are separate routes, cashes-index and cashes-list. The cash-back
     * pair on the next lines follows the same index/list split under model-cashes.
     */
    public static String MY_BALANCEINDEX_URL = SERVER_URL + "/users/cashes-index";// 宝可用余额及6条记录
    public static String MY_BALANCEMORE_URL = SERVER_URL + "/users/cashes-list";// 宝可用余额及更多记录历史
    public static String MY_CASHINDEX_URL = SERVER_URL + "/users/model-cashes-index";// 返款金额与返款记录
    public static String MY_CASHMORE_URL = SERVER_URL + "/users/model-cashes-list";// 返款金额与查看更多返款记录
    public static String MY_BACKRECORD_URL = SERVER_URL + "/users/apply-model-cashes-list";// 返款提交申请记录
    /**
     * Requesting the withdrawal SMS code and submitting the withdrawal (next field) are two
     * routes. The code endpoint has its own path rather than reusing SEND_CODE_URL.
     */
    public static String MY_WITHDRAWCODE_URL = SERVER_URL + "/users/send-apply-withdraw-code";// 申请提现发送短信验证码
    public static String MY_WITHDRAW_URL = SERVER_URL + "/users/apply-withdraw";// 申请提现（可用余额）
    public static String MY_UPLOADINVOICE_URL = SERVER_URL + "/users/apply-model-cashes";// 上传返款发票信息
    public static String MY_INVOICEDETAIL_URL = SERVER_URL + "/users/apply-model-cashes-detail";// 返款申请详情
    public static String PAYMENT_VOUCHER_URL = SERVER_URL + "/special-model-orders/get-payment-voucher";// 线下打款 获取打款信息
    public static String WAITPAYMENT_VOUCHER_URL = SERVER_URL + "/special-model-orders/waiting-payment-voucher";// 待支付凭证列表
    public static String SPECIAL_PIC_URL = SERVER_URL + "/special-models/car-image-list";// 特价车外观、内饰图片
    public static String CONFIRM_PAYMENTVOUCHER_URL = SERVER_URL + "/special-model-orders/confirm-payment-voucher";// 确认凭证提交
    public static String DIFFER_PAYMENTVOUCHER_URL = SERVER_URL + "/special-model-orders/differ-payment-voucher";// 凭证金额不符找客服
    public static String CANCEL_PAYMENTVOUCHER_URL = SERVER_URL + "/special-model-orders/cancel-payment-voucher";// 取消原因提交
    public static String ORDER_DETAIL_URL = SERVER_URL + "/special-model-orders/detail";// 获取订单信息
    /**
     * Fields under /reverse-bid-order and their NEW-suffixed counterparts under /bargains are
     * independent strings. For example, REPORT_ORDER_URL and REPORT_ORDERNEW_URL differ only in
     * that prefix, so callers pick one route by choosing the field.
     */
    public static String BARGAIN_DETAIL_URL = SERVER_URL + "/reverse-bid-order/order-detail";// 订单详情
    public static String BARGAIN_CANCEL_URL = SERVER_URL + "/reverse-bid-order/cancel-order-confirm";// 订单取消
    public static String BARGAIN_CHANGEPRICE_URL = SERVER_URL + "/reverse-bid-order/adjust-bids";// 需求变更
    public static String REPORT_ORDER_URL = SERVER_URL + "/reverse-bid-order/complaints";// 举报
    public static String REPORT_ORDERNEW_URL = SERVER_URL + "/bargains/complaints";// 举报新接口
    public static String BARGAIN_LIST_URL = SERVER_URL + "/reverse-bid-order/bid-list";// 报价列表
    public static String BUY_CARINTENTION_URL = SERVER_URL + "/reverse-bid-order/order-bid-detail";// 报价详情
    public static String BUY_CARINTENTIONNEW_URL = SERVER_URL + "/bargains/order-demand-detail";// 报价详情新界面
    public static String CLINCH_DEAL_URL = SERVER_URL + "/reverse-bid-order/clinch-deal";// 报价详情成交车源
    /**
     * This is the /bargains counterpart of CLINCH_DEAL_URL, and CLINCH_DEALPAYNEW_URL is its
     * payment step. Both pairs keep the same old-prefix and new-prefix split.
     */
    public static String CLINCH_DEALNEW_URL = SERVER_URL + "/bargains/buy-car-confirm";// 报价详情成交车源
    public static String CLINCH_DEALPAY_URL = SERVER_URL + "/reverse-bid-order/clinch-deal-pay";// 报价详情车源支付
    public static String BID_LAUNCH_URL = SERVER_URL + "/bargains/launch";// 发起车市竞价申请
    public static String CLINCH_DEALPAYNEW_URL = SERVER_URL + "/bargains/buy-car-confirm-pay";// 报价详情新成交车源支付
    public static String BARGAIN_GENERATE_URL = SERVER_URL + "/reverse-bid-order/order-generate";// 生成车市订单
    public static String BARGAIN_PAY_URL = SERVER_URL + "/bargains/order-pay";// 车市竞价支付
    /**
     * The path prefix here is /reverse-bid, without "-order", so it is not grouped with the
     * /reverse-bid-order routes above.
     */
    public static String BARGAIN_NOTICE_URL = SERVER_URL + "/reverse-bid/agreement";// 车市竞价声明链接
    public static String PASSWORD_PAGE_URL = SERVER_URL + "/users/set-password-page";// 重置或者设置密码页面接口
    public static String SAVEUSER_INFO_URL = SERVER_URL + "/users/discussion_modify";// 车市信息维护
    /**
     * The /stats prefix is used only by this field and ASK_PRICECOUNT_URL.
     */
    public static String BID_ORDERCOUNT_URL = SERVER_URL + "/stats/bargain-count";// 车市订单数
    public static String BID_LAUNCHSUBMIT_URL = SERVER_URL + "/bargains/launch-submit";// 车市提交车市竞价
    public static String BID_DEMAND_URL = SERVER_URL + "/bargains/demand";// 车市需求
    public static String BID_DEMANDSUBMIT_URL = SERVER_URL + "/bargains/demand-submit";// 车市提交需求
    public static String BID_SENDSMS_URL = SERVER_URL + "/bargains/send-sms";// 车市-获取验证码（新）
    public static String ASK_PRICECOUNT_URL = SERVER_URL + "/stats/ask-price-count";// 车市询价最新数据
    public static String GET_REVIEWS_URL = SERVER_URL + "/cars/get-reviews";// 车系点评
    public static String SET_SMSPOWER_URL = SERVER_URL + "/users/set-sms-power";// 短信发送权限开关
    public static String MODELS_DETAIL_URL = SERVER_URL + "/models/detail";// 车型详情
    public static String ASK_PRICE_CHECKASK_URL = SERVER_URL + "/ask-prices/check-ask";// 询报价检查
    public static String ASK_DEALERS_URL = SERVER_URL + "/dealers/ask-dealers";// 询价经销商
    public static String BARGAIN_DETAILNEW_URL = SERVER_URL + "/bargains/order-detail";// 新接口：订单详情
    /**
     * The accept, refuse and bargain actions below all sit under /bargain-responses next to the
     * detail route, separate from the /bargains order routes.
     */
    public static String RESPONSE_RECORD_URL = SERVER_URL + "/bargain-responses/response-record";// 新接口：车源处理记录
    public static String BARGAIN_CANCELNEW_URL = SERVER_URL + "/bargains/cancel-order-confirm";// 新接口：订单取消
    public static String SOLUTION_DETAIL_URL = SERVER_URL + "/bargain-responses/detail";// 新接口：车源详情
    public static String ACCEPT_SOLUTION_URL = SERVER_URL + "/bargain-responses/accept";// 新接口：车源详情-同意
    public static String REFUSE_SOLUTION_URL = SERVER_URL + "/bargain-responses/refuse";// 新接口：车源详情-拒绝
    public static String BARGAIN_SOLUTION_URL = SERVER_URL + "/bargain-responses/bargain";// 新接口：车源详情-议价
    public static String BARGAIN_CHANGEPRICENEW_URL = SERVER_URL + "/bargains/adjust-demand";// 需求变更
    public static String BARGAIN_CITYLIST_URL = SERVER_URL + "/cities/get-bargain-cities";// 车市城市列表
    public static String FOLLOW_MODELS_URL = SERVER_URL + "/follow-models/manage";// 资讯添加关注品牌,系列
    /**
     * The same string, "/follow-models/flows", is declared again as MY_FOLLOW_NEW_URL. Overwriting
     * either field does not affect the other.
     */
    public static String MY_FOLLOW_URL = SERVER_URL + "/follow-models/flows";// 资讯，专家点评
    public static String MY_FOLLOWCAR_URL = SERVER_URL + "/follow-models/index";// 关注中的品牌和系列
    public static String PROMOTIONS_INDEX_URL = SERVER_URL + "/promotions/index";// 首页获取活动
    public static String PROMOTIONS_ALL_URL = SERVER_URL + "/promotions/all";// 全部活动列表
    public static String SUBMIT_FEEDBACK_URL = SERVER_URL + "/app-feedbacks/submit";// 意见反馈
    public static String DEALERS_DETAIL_URL = SERVER_URL + "/dealers/detail";//经销商详情
    public static String SERIES_FOLLOW_MANAGE_URL = SERVER_URL + "/follow-models/series-manage";//品牌系列关注管理
    /**
     * The list, feedback and detail routes for financing plans share the /fin-projects prefix.
     */
    public static String LOAN_DETAILREPORT_URL = SERVER_URL + "/fin-projects/all";//金融方案列表
    public static String LOAN_FEEDBACK_URL = SERVER_URL + "/fin-projects/feedback";//金融方案反馈
    public static String FINPROJECTS_DETAIL_URL = SERVER_URL + "/fin-projects/detail";//金融方案详情
    public static String CHEAP_CARINDEX_URL = SERVER_URL + "/cheap-car/index";//捡运气索引
    public static String CHEAP_CARLIST_URL = SERVER_URL + "/cheap-car/all";//捡运气列表
    public static String CHEAP_DETAIL_URL = SERVER_URL + "/cheap-car/detail";//捡运气_车详情
    public static String CHEAP_CARPIC_URL = SERVER_URL + "/cheap-car/car-image-list";//捡运气_车图片
    public static String CHEAP_CARCALL_URL = SERVER_URL + "/cheap-car/call-save";//提交联系方式
    /**
     * Bidding uses its own prefix, /cheap-car-bid, while every other route in this group sits
     * under /cheap-car.
     */
    public static String CHEAP_CARBID_URL = SERVER_URL + "/cheap-car-bid/store";//捡运气_车详情_我要竞拍

    // 资讯
    public static String MY_FOLLOW_NEW_URL = SERVER_URL + "/follow-models/flows"; // 资讯关注流
    /**
     * The goods-list and order-list routes below are queried separately. BARGAINS_ORDERLISTS_URL
     * is not a sub-path of this one.
     */
    public static String BARGAINS_GOODSLISTS_URL = SERVER_URL + "/bargains/goods-lists"; // 获取车源记录
    //新接口：车市下单时聊天信息
    public static String BARGAINS_ORDERLISTS_URL = SERVER_URL + "/bargains/order-lists"; // 获取订单记录
    public static String BARGAINS_EDITSOLUTION_URL = SERVER_URL + "/bargains/edit-solution"; // 编辑车源方案
    public static String BARGAINS_CHECKMETHOD_URL = SERVER_URL + "/bargains/check-method"; // 车市检查方式
    public static String BARGAINS_SALESINFO_URL = SERVER_URL + "/bargains/get-sales-info"; // 车市客服信息
    //新接口：车市下单时邀请试驾车型
    public static String BARGAIN_LATESTCASES_URL = SERVER_URL + "/bargains/latest-cases"; // 车市邀请试驾信息
    /**
     * The path is under /index rather than /bargains, so it moves with the index routes when the
     * server layout changes.
     */
    public static String INDEX_BARGAINLIST_URL = SERVER_URL + "/index/bargain-list"; // 车市首页查看信息
    //我的车库
    public static String GARAGE_INDEX_URL = SERVER_URL + "/new-garage/index"; // 车库列表
    /**
     * Store, show, update and destroy follow a resource-style naming under /new-garage. Each
     * action is a distinct path rather than one path with different HTTP methods, as far as these
     * strings show.
     */
    public static String GARAGE_STORE_URL = SERVER_URL + "/new-garage/store"; // 添加车辆
    public static String GARAGE_SHOW_URL = SERVER_URL + "/new-garage/show"; // 车辆信息
    public static String GARAGE_UPDATE_URL = SERVER_URL + "/new-garage/update"; // 修改车辆
    public static String GARAGE_DESTROY_URL = SERVER_URL + "/new-garage/destroy"; // 删除车辆
    //用户车辆与服务
    public static String USER_CAR_URL = SERVER_URL + "/user/car"; // 用户车辆
    public static String USER_DEALERS_URL = SERVER_URL + "/user/dealers"; // 用户经销商
    public static String USER_SERVICE_URL = SERVER_URL + "/user/service"; // 用户服务
    //保养管理模块
    public static String KEEP_CAR_RECORD_INDEX_URL = SERVER_URL + "/keep-car-record/index"; // 保养列表
    /**
     * Create and store are separate routes: one named create, the other store (save). The update
     * and destroy routes follow the same per-action pattern.
     */
    public static String KEEP_CAR_RECORD_CREATE_URL = SERVER_URL + "/keep-car-record/create"; // 新建保养记录
    public static String KEEP_CAR_RECORD_STORE_URL = SERVER_URL + "/keep-car-record/store"; // 保存保养记录
    public static String KEEP_CAR_RECORD_SHOW_URL = SERVER_URL + "/keep-car-record/show"; // 保养记录详情
    public static String KEEP_CAR_RECORD_UPDATE_URL = SERVER_URL + "/keep-car-record/update"; // 保存修改内容
    public static String KEEP_CAR_RECORD_DESTROY_URL = SERVER_URL + "/keep-car-record/destroy"; // 删除提醒内容
    public static String MY_CAR_DETAIL_URL = SERVER_URL + "/new-garage/detail"; // 车库详情
    public static String CHOOSE_MY_CAR_BRANDS_URL = SERVER_URL + "/new-garage/brands";//感兴趣的车品牌列表
    public static String CHOOSE_MY_CAR_SERIES_URL = SERVER_URL + "/new-garage/series";//感兴趣的车系列表
    public static String CHOOSE_MY_CAR_MODELS_URL = SERVER_URL + "/new-garage/models";//感兴趣的车型列表
    //我的生活
    public static String LIFE_INDEX_URL = SERVER_URL + "/user/life";
    //保养预约信息完善
    public static String MAINTENANCE_ORDER_PERFECT_URL = SERVER_URL + "/maintenance-order/perfect"; // 保养预约提交订单接口
    public static String MAINTENANCE_ORDER_PERFECTPAGE_URL = SERVER_URL + "/maintenance-order/perfect-page"; // 保养预约信息补充
    public static String MAINTENANCE_ORDER_PAYPAGE_URL = SERVER_URL + "/maintenance-order/pay-page"; // 保养预约支付页
    public static String MAINTENANCE_ORDER_ORDERPAY_URL = SERVER_URL + "/maintenance-order/order-pay"; // 保养预约发起支付
    /**
     * The reserve page and its dealer list live under /new-garage, while the resulting order
     * routes live under /maintenance-order.
     */
    public static String APPOINTMAINTAIN_URL = SERVER_URL + "/new-garage/reserve-page"; // 爱车预约保养信息
    public static String APPOINTMAINTAIN_DEALER_LIST_URL = SERVER_URL + "/new-garage/dealers"; // 保养预约信息的4S店列表
    public static String MAINTENANCE_ORDER_DRAFT_URL = SERVER_URL + "/maintenance-order/draft"; // 保养预约草稿
    public static String APPINTMAINTAIN_DETAIL_URL = SERVER_URL + "/maintenance-order/detail"; // 保养预约详情
    public static String MAINTENANCE_ORDER_INDEX_URL = SERVER_URL + "/maintenance-order/index"; // 保养订单列表
    public static String MAINTENANCE_ORDER_CANCEL_URL = SERVER_URL + "/maintenance-order/cancel"; // 取消保养订单
    //车市竞价聊天信息
    public static String CHATINFOGET_ALLSALES_URL = SERVER_URL + "/bargains/get-all-sales"; // 车市聊天信息客服列表
    public static String BARGAINS_CHATINFO_URL = SERVER_URL + "/bargains/chat-info"; // 车市竞价聊天信息
    public static String BARGAINS_ADD_FAQS_URL = SERVER_URL + "/bargains/add-faqs"; // 车市竞价添加询问
    public static String BARGAINS_ADD_FAQANSWER_URL = SERVER_URL + "/bargains/add-faq-answer"; // 车市竞价添加回答
    //口碑页系列口碑
    public static String SERIESREPUTATION_INDEX_URL = SERVER_URL + "/word-mouth/series"; // 口碑列表
    /**
     * Paging further items uses this separate load-list route rather than a parameter on the
     * series route above.
     */
    public static String SERIESREPUTATION_LIST_URL = SERVER_URL + "/word-mouth/load-list"; // 口碑列表加载更多
    public static String RANKING_INDEX_URL = SERVER_URL + "/series-leader/index"; // 排行列表
    public static String USER_CAR_REPUTATION_URL = SERVER_URL + "/word-mouth/use-detail"; // 用车口碑
    public static String BUY_CAR_REPUTATION_URL = SERVER_URL + "/word-mouth/buy-detail"; // 购车口碑
    public static String ADD_REPUTATIONCOMMENT_URL = SERVER_URL + "/word-mouth/comment-add"; // 添加口碑评论
    public static String PRAISEREPUTATION_URL = SERVER_URL + "/word-mouth/zan"; // 点赞口碑
    public static String COMMENT_LIST_URL = SERVER_URL + "/word-mouth/comment-list"; //口碑评论列表

    /**
     * This is a pay route under /bargains, separate from BARGAIN_PAY_URL and the other /bargains
     * pay routes.
     */
    public static String BARGAIN_DEPOSITPAY_URL = SERVER_URL + "/bargains/custom-car-order-pay"; //特别定制类
    public static String CONTRAST_MODEL_URL = SERVER_URL + "/cars/diff-model"; //车型对比
    public static String CONTRAST_RECOMMENDMODEL_URL = SERVER_URL + "/cars/recommend-model"; //常被对比车型
    public static String MINE_BUBBLE_URL = SERVER_URL + "/users/mainpage"; //个人中心气泡
    public static String PUSH_SETTINGS_URL = SERVER_URL + "/users/push-setting"; // 推送设置
    public static String USER_TAGS_URL = SERVER_URL + "/users/tags"; // 个人标签
    public static String COUPONS_LIST_URL = SERVER_URL + "/coupons/get-list"; // 优惠券列表
    /**
     * The coupon list and the available-coupon list are two routes under /coupons.
     */
    public static String AVAILABLE_COUPONS_LIST_URL = SERVER_URL + "/coupons/available-coupons"; // 可用优惠券列表
    public static String POCKET_PAGE_URL = SERVER_URL + "/bargains/pocket-page";//车市竞价首页红包
    /**
     * Despite the _API suffix, this field is built from SERVER_URL like the _URL fields around it.
     */
    public static String POCKET_PAY_API = SERVER_URL + "/bargains/pocket-pay";//车市竞价发红包
    public static String PACKET_GRAB_URL = SERVER_URL + "/bargains/grab-pocket";//车市竞价抢红包
    public static String EMOTICON_SEND_URL = SERVER_URL + "/bargains/send-expression";//车市竞价发表情
    public static String GIFT_CASH_URL = SERVER_URL + "/users/gift-cash";//领取赠送现金

    public static String INFORMATION_URL = SERVER_URL + "/follow-models/expert-flows";//专家资讯
    public static String INFORMATION_NEWS_URL = SERVER_URL + "/follow-models/news";//资讯列表
    public static String STATISTIC_URL = SERVER_URL + "/index/statistic";//统计
    public static String HOT_BROWSER_CITY_URL = SERVER_URL + "/users/hot-city-list";//热门城市
    public static String INFOMATION_SEARCH_URL = SERVER_URL + "/follow-models/search";//搜索
    public static String CONFIG_CAR_URL = SERVER_URL + "/index/extra-selection";//补充选车
    public static String VIDEOINFO_URL = SERVER_URL + "/follow-models/detail";//视频
    public static String PUBLIC_PRAISE_URL = SERVER_URL + "/cars/reputation-detail";//综合口碑
    public static String VEDIO_LIST_URL = SERVER_URL + "/cars/video-list";//车系视频列表
    /**
     * These routes use the /second-car prefix, separate from the /cars routes used for new cars.
     */
    public static String BUY_CAR_INTENTION_URL = SERVER_URL + "/second-car/selling-intention";//二手车估价地址提交
    public static String SECOND_HAND_CAR_BRANDS_URL = SERVER_URL + "/second-car/brands";//二手车品牌列表
    public static String SECOND_HAND_CAR_CITYS_URL = SERVER_URL + "/second-car/city";//二手车城市列表
    public static String SECOND_HAND_CAR_SERIES_URL = SERVER_URL + "/second-car/series";//二手车车系列表
    public static String SECOND_HAND_MODELS_URL = SERVER_URL + "/second-car/models";//二手车车型列表
    public static String SECOND_HAND_INFO_URL = SERVER_URL + "/second-car/car-info";//二手车车辆信息
    public static String BOOKING_INSURANCE_URL = SERVER_URL + "/ask-prices/booking-insurance";//预约保险
    /**
     * The path keeps the server's spelling, save-zdlh-clue, which must match the server route
     * exactly.
     */
    public static String ASK_PRICES_SAVE_ZDLH_CLUE = SERVER_URL + "/ask-prices/save-zdlh-clue";//保存线索


    /**
     * This is an absolute address on its own host, not prefixed with SERVER_URL. Changing the
     * server base or the autoexpert.server property leaves it unchanged.
     */
    public static String PRIVACY_AGREEMENT_URL ="http://autoportal.example/privacy-agreement";//隐私协议地址

    /**
     * Bind and unbind are distinct routes. LOGIN_LIST_URL next to them is a read route under the
     * same /users prefix.
     */
    public static String BIND_PHONE_URL = SERVER_URL + "/users/bind";//绑定手机号
    public static String UNBIND_PHONE_URL = SERVER_URL + "/users/unbind";//取消绑定手机号
    public static String LOGIN_LIST_URL = SERVER_URL + "/users/other-login-list";//其他快捷登录列表
    /**
     * The news-comment routes below share /news-comment. FEED_NEWS_COMMENT_INFO_URL among them
     * sits under /feeds instead.
     */
    public static String COMMENT_LIKE_URL = SERVER_URL + "/news-comment/like";//喜欢一条评论
    public static String DELETE_COMMENT_URL = SERVER_URL + "/news-comment/remove-comment";//删除一条评论
    public static String NEWS_REPLY_LIST_URL = SERVER_URL + "/news-comment/comment-reply-list";//资讯点评列表
    public static String FEED_NEWS_COMMENT_INFO_URL = SERVER_URL + "/feeds/get-feed-news-comment-info";//资讯评论信息分享
    public static String NEWS_COMMENT_LIST_URL = SERVER_URL + "/news-comment/news-comment-list";//查看资讯评论
    public static String NEWS_COMMENT_URL = SERVER_URL + "/news-comment/comment";//添加资讯评论
    public static String NEWS_COMMENT_REPLY_URL = SERVER_URL + "/news-comment/reply";//回复资讯评论

    public static String GET_NEWS_SERIES_TYPE_LIST_URL = SERVER_URL + "/follow-models/get-news-series-type-list";//获取热门分类
    /**
     * Add and delete subscription are separate routes. The get-user-sub-list and get-sub-list
     * routes that follow are two different lists.
     */
    public static String NEWS_ADD_SUB_URL = SERVER_URL + "/user-subscribes/add-user-sub";//添加订阅
    public static String NEWS_DEL_SUB_URL = SERVER_URL + "/user-subscribes/del-user-sub";//取消订阅
    public static String GET_USER_SUB_LIST = SERVER_URL + "/user-subscribes/get-user-sub-list";//获取用户订阅
    public static String GET_SUB_LIST_URL = SERVER_URL + "/user-subscribes/get-sub-list";//获取订阅列表
    public static String NEWS_EDIT_USER_PUSH_URL = SERVER_URL + "/user-subscribes/edit-user-push";//编辑推送设置
    /**
     * This route uses /user-news-subscribes, a prefix distinct from /user-subscribes in the
     * neighbouring fields.
     */
    public static String THEME_DETAIL_NEWS_LIST = SERVER_URL + "/user-news-subscribes/get-news";//热门主题资讯列表
    public static String NEWS_SHARE_URL = SERVER_URL + "/follow-models/news-share";//资讯分享
    public static String INFORMATION_SEARCH_LIST_URL = SERVER_URL + "/follow-models/search-list";//资讯搜索列表
    public static String INFORMATION_SEARCH_TOPIC_URL = SERVER_URL + "/follow-models/search-topic";//资讯搜索主题
    public static String DISCUSSIONS_SEARCH_AD_URL = SERVER_URL + "/discussions/search";//车说搜索广告词
    public static String SERIES_GET_TYPE_NEWS_URL = SERVER_URL + "/user-news-subscribes/get-type-news";//获取资讯车系页推荐类别下的资讯
    public static String NEW_ENERGY_LIST_URL = SERVER_URL + "/new-energy/get-list";//新能源清单
    /**
     * This route is under /discussions, not grouped with the comment routes above.
     */
    public static String DISCUSS_DETAIL_ADDLIKE_URL = SERVER_URL + "/discussions/add-like"; // 车说喜欢
    public static String USER_SUBSCRIBES_FORWARD_SEARCH_LIST = SERVER_URL + "/user-subscribes/search-list";//订阅搜索
    public static String USER_SUBSCRIBES_SEARCH = SERVER_URL + "/user-subscribes/search";//订阅关键字搜索

    /**
     * The sales, price-cut, electric-range and fuel rankings share the /top-rank prefix. The
     * emission list on the last line of this group uses /emission.
     */
    public static String CAR_RANKING_SALES_LIST = SERVER_URL + "/top-rank/get-sales-list";//销量排行
    public static String CAR_RANKING_REDUCTION_PRICE_LIST = SERVER_URL + "/top-rank/get-reduction-price-list";//降价幅度排行榜
    public static String CAR_RANKING_ELECTRIC_LIFE_LIST = SERVER_URL + "/top-rank/get-electric-life-list";//电量续航排行
    public static String CAR_RANKING_FUEL_LIST = SERVER_URL + "/top-rank/get-fuel-list";//节能环保排行
    public static String CAR_COUNTRY_VI_LIST = SERVER_URL + "/emission/get-list";//国V与国VI
    //条件找车
    public static String FIND = SERVER_URL + "/find/find";
    // 筛选条件
    public static String FIND_CONDITION = SERVER_URL + "/find/condition";
    // 查看结果页
    public static String FIND_GET_RESULT_DATA = SERVER_URL + "/find/get-result-data";

    /**
     * 注销账号
     */
    public static String LOG_OFF = SERVER_URL + "/users/logoff";
}
