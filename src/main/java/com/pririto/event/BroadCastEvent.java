/*
 * String constants that serve as fixed keys for named events and broadcasts, grouped loosely by
 * feature: audio and headset, topics and replies, chat lists and groups, login and connection
 * state, orders and delivery, shop, payment and Bluetooth printing. Each value is a distinct
 * literal, and matching is done on the string value, not on the constant name. Many values are
 * spelled differently from their constant names, so code that compares against the literal text
 * must use the value shown here.
 */
package com.pririto.event;

/**
 * Every member is a compile-time constant, so Java inlines the value into the classes that use it.
 * Changing a value only takes effect in those classes once they are recompiled.
 */
public class BroadCastEvent {
    /**
     * The carried value is "udpate_icon", which is spelled differently from the constant name.
     */
    public static final String UPDATE_ICON = "udpate_icon";
    public static final String Headset_state = "Headset_state";
    public static final String AudioManagerMODE_IN_COMMUNICATION = "AudioManagerMODE_IN_COMMUNICATION";
    public static final String AudioManagerMODE_NORMAL = "AudioManagerMODE_NORMAL";
    // 结束本页面
    public static final String al_shop2 = "al_shop2";
    // 给自己发的消息更改自己的List
    public static final String MESSAGELIST_REFRESH = "message_list_refresh";

    /**
     * Values in this run mix lower and upper case, for example "topicreplys" and "TOPICLIKE". A
     * case-sensitive comparison such as String.equals treats "TOPICLIKE" and "topiclike" as
     * different keys.
     */
    public static final String get_wifi_device_list = "get_wifi_device_list";
    public static final String BESUBSCRIBEADD = "beSubscribe";
    public static final String BESUBSCRIBEREDUCE = "beSubscribereduce";
    public static final String JUMPTAOBAO = "jumptaobao";
    public static final String BZNAME = "BZNAME";
    public static final String COLLECTIONVENT = "collectionvent";
    public static final String CANCLECOLLECTIONVENT = "canclecollectionvent";
    public static final String NEWMESSAGEBROADCAS = "NEWMESSAGEBROADCAS";
    public static final String TOPICREPLYS = "topicreplys";
    public static final String REFRESHFRIEDN = "refreshfriend";
    public static final String ROAMING = "roaming";
    public static final String IMAGESELETEEVENT = "imageSeleteEvent";
    public static final String TOPICSHOWTOP = "topicshowtop";
    public static final String TOPICUPDATEFINISH = "topicupdatefinish";
    public static final String TOPIC_UNLIKE = "TOPIC_UNLIKE";
    public static final String TOPICLIKE = "TOPICLIKE";
    public static final String TOPISHARE = "TOPISHARE";
    public static final String TOPICREDSTATE = "topicredstate";
    public static final String YOUKUVIDEO_SELECT = "YOUKUVIDEO_SELECT";
    /**
     * A single declaration defines ten constants; each name in the comma list gets the public
     * static final String modifiers.
     */
    public static final String UPDATEUNREADLABEL = "UPDATEUNREADLABEL",
            TOPICREFRESHINTEREST = "topicrefreshinterest",
            TOPICADDDIGEST = "topicadddigest",
            USERICONUPLOAD = "useriocnupload",
            UPDATE_NICK = "UPDATE_NICK",
            UPDATE_SIGN_EVENT = "update_sign_event",
            UPDATE_FIND_UNREAD = "update_find_unread",
            EVENTBUS_COMMON = "EVENTBUS_COMMON",
            BIND_SUCCESS = "BIND_SUCCESS",
            USERFIND = "userfind";
    /**
     * This also declares several constants in one statement, here five, all with the same
     * modifiers.
     */
    public static final String WEIXIN_GET_USERINFO = "WEIXIN_GET_USERINFO", WEIBOSHARE = "WEIBOSHARE",
            WEIXINSHARE = "WEIXINSHARE",
            TOPICCOMMENTDEL = "topiccommentdel",
            INTEGRAL = "INTEGRAL",
            BB_REPLY_COMMENT = "BB_REPLY_COMMENT";
    /** 变化发生的情况
     *  1   接收通知的来源不同时
     *  2   强制不在监听
     *  3   强制加载数据
     */
    public static final String CHATLIST_REFRESH = "chatlist_refresh";
    /**
     * These two values, "notdisturb_refresh" and "no_mess", don't follow their constant names, so
     * only the constant or the exact text will match them.
     */
    public static final String CHATLIST_DISTURB = "notdisturb_refresh";
    public static final String CHATLIST_NOMESS = "no_mess";
    public static final String UPDATE_GROUP = "UPDATE_GROUP";
    public static final String UPDATETOKEN = "UPDATETOKEN";
    public static final String UPDATEROOMINFO = "UPDATEROOMINFO";
    /**
     * The value is "group_new_change", which differs from the constant name.
     */
    public static final String GROUP_ADD_CHANGE = "group_new_change";
    /**
     * GROUP_del ("group_del") and GROUP_REMOVED ("group_removed") are separate keys with different
     * values.
     */
    public static final String GROUP_del = "group_del";    //提出群聊
    //删除群聊
    public static final String GROUP_REMOVED = "group_removed";
    public static final String RECEIVE_GROUP_INFO = "RECEIVE_GROUP_INFO";
    public static final String CHATTITLE_REFRESH = "CHATTITLE_REFRESH";

    public static final String GROUP_NUMBER_CHANGE = "group_number_change";
    public static final String GROUP_HAS_LOADED = "group_has_loaded";
    public static final String GROUP_NAME_CHANGE = "group_name_change";
    public static final String GROUP_EXIT_CHANGE = "group_exit_change";

    public static final String BB_GROUP_REFUL = "BB_GROUP_REFUL";
    public static final String STATECHANGE = "statechange";
    public static final String CONNENTCHANGE = "connentchange";
    public static final String LOGIN = "login";
    public static final String LOGINOUT = "loginout";
    public static final String CHATREFRESH = "chatrefresh";
    public static final String HISTORYREFRESH = "historyrefresh";
    /**
     * "historyrefresh" is an exact prefix of "historyrefresh2", so only a whole-string comparison
     * keeps these two events apart.
     */
    public static final String HISTORYREFRESH2 = "historyrefresh2";
    public static final String CHATBGCHANGE = "chatbgchange";
    /**
     * The value "replylist" has no "topic" prefix, unlike the neighbouring topic constants.
     */
    public static final String TOPICREPLYLIST = "replylist";
    public static final String TOPICADDCHANENEL = "topicaddchannel";
    public static final String TOPICDELETETOPIC = "topicdeletetopic";
    public static final String TOPICDELETETOPICORREPLY = "topicdeletetopicorreply";
    public static final String TOPICCREATEUPLOADIMG = "topiccreateuploadimg"; //上传图片之后发送状态
    public static final String TOPICCREATENEOTOPIC = "topiccreateneotopic"; //发送文字
    public static final String TOPICHASNEWREPLY = "topichasnewreply";
    public static final String TOPICHASNEWATME = "topichasnewatme";

    public static final String BB_REFRESH = "bb_refresh";
    public static final String TOPICREPLYUPLOADIMG = "topicreplyuploadimg";
    public static final String TOPICREPLYINREPLYSDEL = "topicreplyinreplysdel";
    public static final String TOPICREPLYNOTINREPLYSDEL = "topicreplynotinreplysdel";

    /**
     * This group of order, delivery, shop, payment and printer keys mostly uses lower-case values
     * with underscores, but some are camel-case, such as "setOrderTagUnread" and "updateShopInfo".
     */
    public static final String order_auto_confirm = "order_auto_confirm";
    public static final String xiaome_user = "xiaome_user";
    public static final String xiaome_order = "xiaome_order";
    public static final String order_deliverTime = "order_deliverTime";
    public static final String peisong_handle = "peisong_handle";
    public static final String order_handle = "order_handle";
    public static final String setOrderTagUnread = "setOrderTagUnread";
    //定单刷新未读数------------添加修改状态
    public static final String order_refresh_unread = "order_refresh_unread";
    //更新配送员未读数----------刷新小红点
    public static final String peisong_refresh_unread = "peisong_refresh_unread";
    public static final String updateShopInfo = "updateShopInfo";
    //关闭门店状态切换提示框
    public static final String shop_status_change = "shop_status_change";
    public static final String pay_success = "pay_success";
    public static final String pay_faile_back = "pay_faile_back";
    public static final String distributionfragmentopt = "distributionfragmentopt";
    public static final String orderfragmentopt = "orderfragmentopt";
    public static final String auto_setting_change = "auto_setting_change";
    public static final String handlefragmentconfirm = "handlefragmentconfirm";
    public static final String text_print = "text_print";
    /**
     * "auto_setting_change" is a prefix of this value, just as "al_shop" is a prefix of
     * "al_shop2", so these pairs also need exact matching.
     */
    public static final String auto_setting_change2 = "auto_setting_change2";

    //蓝牙打印机
    public static final String init_blue = "init_blue";

    //蓝牙广播
    public static final String blueState = "blueState";

    //自动接单
    public static final String al_shop = "al_shop";

    // 发送图片广播
    public static final String CHAT_SEND_PICTURE = "chat_send_picture";

    /**
     * This is the last key in the class, and like every other value here it is unique.
     */
    public static final String IMAGE_CLICK = "image_click";
}
