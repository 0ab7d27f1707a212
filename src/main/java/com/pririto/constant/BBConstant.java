/*
 * Fixed codes grouped by prefix. The int topic types run from 1 to 6, and there is one int
 * empty-view type. The rest are strings: channel ids, comment types, media URL scheme prefixes,
 * red-dot kinds, banner types and banner jump targets.
 */
package com.pririto.constant;

public class BBConstant {

    public static final int TOPIC_TYPE_EDG       = 1;
    public static final int TOPIC_TYPE_DAKA      = 2;
    public static final int TOPIC_TYPE_MY        = 3;
    public static final int TOPIC_TYPE_BB        = 4;
    public static final int TOPIC_TYPE_FRIEND    = 5;
    public static final int TOPIC_TYPE_CHANNEL   = 6;

    /**
     * This shares the value 3 with TOPIC_TYPE_MY, so a single int switch cannot tell the two kinds
     * apart.
     */
    public static final int EMPTY_TYPE_COLLECTION = 3;

    public static final String channel_all       = "-1"; //全部
    public static final String channel_attention = "-2"; //关注

    public static final String COMMENT_TYPE_REPLYME = "1";
    public static final String COMMENT_TYPE_LIKEME  = "2";

    public static final String URL_VIDEO_PROTOCOL   = "video://youku/";
    public static final String URL_VOICE_PROTOCOL   = "gz://audio/";

    public static final String RED_TYPE_COMMENT = "comment";
    public static final String RED_TYPE_FORWARD = "forward";
    public static final String RED_TYPE_LIKE    = "like";

    /**
     * Banner types are the strings "0" and "3", not ints, so they only match by text comparison.
     */
    public static final String BANNER_TYPE_BB    = "0";
    public static final String BANNER_TYPE_EDG   = "3";

    public static final String BANNER_JUMP_TYPE_BB      = "posts";
    /**
     * These two jump values are host fragments rather than plain words like their neighbours.
     */
    public static final String BANNER_JUMP_TYPE_TAOBAO1 = "tb.cn";
    public static final String BANNER_JUMP_TYPE_TAOBAO2 = "taobao.com";
    public static final String BANNER_JUMP_TYPE_URL     = "url";
    public static final String BANNER_JUMP_TYPE_THEME   = "theme";
    public static final String BANNER_JUMP_TYPE_CHANNEL = "channel";
    public static final String BANNER_JUMP_TYPE_GROUP = "groups";
}
