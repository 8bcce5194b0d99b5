/*
 * Integer and string constants shared by the community feed code: feed type codes, cache file
 * names, result codes for CommunityCallBack, item view types and adapter event codes. The same
 * number is reused across groups (101 is both COMMUNITY_XQ and COMMUNITY_CALLBACK_EMPTY, and 1001
 * is both a refresh code and the click code), so a value only means something next to the group it
 * is compared against.
 */
package com.elnero.cloud.bbs;

/**
 * The item view types 1 to 6 are the values CommunityRecyclerAdapter.getItemViewType takes from
 * each entity's getArticle, and it inflates the video advertising layout for any value other than
 * 1 to 5.
 */
public class CommunityParameter {
    /**
     * 社圈
     */
    public static final int COMMUNITY_XQ = 101;
    /**
     * 社圈热门
     */
    public static final int COMMUNITY_SQ_HOT = 102;
    /**
     * 社圈推荐
     */
    public static final int COMMUNITY_SQ_RECOMMEND = 103;

    /**
     * 文件缓存路径
     */
    public static final String COMMUNITY_CACHE_FILE_XQ = "community_xq_cache_date";
    public static final String COMMUNITY_CACHE_FILE_SQ_HOT = "community_sq_hot_cache_date";
    public static final String COMMUNITY_CACHE_FILE_SQ = "community_sq_cache_date";


    /**
     * 搜索热门
     */
    public static final int COMMUNITY_SEARCH_HOT = 105;
    /**
     * 搜索推荐
     */
    public static final int COMMUNITY_SEARCH_RECOMMEND = 106;

    /**
     * Codes passed to CommunityCallBack.onError; CommunityRecyclerView acts only on EMPTY (101)
     * and ERROR (102) and ignores every other code.
     */
    public static final int COMMUNITY_CALLBACK_SUCCESS = 100;
    public static final int COMMUNITY_CALLBACK_EMPTY = 101;
    public static final int COMMUNITY_CALLBACK_ERROR = 102;
    public static final int COMMUNITY_CALLBACK_REFRESH_ERROR = 103;
    /**
     * These two sit in the 1000 range, so they collide with COMMUNITY_RECYCLER_ADAPTER_CLICK and
     * LONG_CLICK if compared against the wrong group.
     */
    public static final int COMMUNITY_CALLBACK_REFRESH_SUCCESS = 1001;
    public static final int COMMUNITY_CALLBACK_LOADER_SUCCESS = 1002;
    public static final int COMMUNITY_CALLBACK_DISABLED = 104;

    /**
     * 文章
     */
    public static final int COMMUNITY_ESSAY = 1;
    /**
     * 图集
     */
    public static final int COMMUNITY_PHOTO = 2;
    /**
     * 音乐
     */
    public static final int COMMUNITY_MUSIC = 3;
    /**
     * 视频
     */
    public static final int COMMUNITY_VIDEO = 4;
    /**
     * 图片广告
     */
    public static final int COMMUNITY_PICTURE_ADVERTISING = 5;
    /**
     * 视频广告
     */
    public static final int COMMUNITY_VIDEO_ADVERTISING = 6;

    /**
     * 朋友圈
     */
    public static final int COMMUNITY_FRIEND_CIRCLE = 104;

    /**
     * Values passed as the type argument of onItemClick and onItemLongClick. The adapter itself
     * sends only CLICK and LONG_CLICK; the other codes reach CommunityRecyclerView through the
     * same listener interface.
     */
    public static final int COMMUNITY_RECYCLER_ADAPTER_CLICK = 1001;
    public static final int COMMUNITY_RECYCLER_ADAPTER_LONG_CLICK = 1002;
    public static final int COMMUNITY_RECYCLER_ADAPTER_CARE = 1003;
    public static final int COMMUNITY_RECYCLER_ADAPTER_HEAD = 1004;
    public static final int COMMUNITY_RECYCLER_ADAPTER_SHARE = 1005;
    public static final int COMMUNITY_RECYCLER_ADAPTER_IMAGE = 1006;
}
