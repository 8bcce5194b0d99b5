/*
 * Holds the server endpoint addresses the app uses, each built by appending a path to one shared
 * base address, plus one prebuilt address for a messaging service's bulk-send call. The class has
 * only static fields and no methods or instance state. Most fields are compile-time constants, so
 * the compiler copies their values into every class that reads them, and editing one here means
 * rebuilding those classes too.
 */
package com.elnero.commonality.service;

import com.elnero.commonality.utils.FriendOnLineUtil;

import java.util.UUID;

/**
 * TIM_BATCH_SEND_MSG is the only field here that is not a compile-time constant, because it calls
 * FriendOnLineUtil.getInstance().getSin() and UUID.randomUUID(). Reading it, unlike reading the
 * others, runs this class's static initializer, and after that the signature and random value stay
 * fixed for the life of the process. If getSin() throws, the first read fails with
 * ExceptionInInitializerError and later reads fail with NoClassDefFoundError.
 */
public class Commons {
    /**
     * Scheme, host and port shared by every endpoint below, so changing it moves all of them at
     * once. It has no trailing slash, which is why each path starts with one; adding a slash here
     * would double it in every address.
     */
    public final static String WEB_URL = "http://203.0.113.1:9501";

    /**
     * Each constant is WEB_URL followed by a fixed path: LOGIN, for example, is the base address
     * plus /api/user/login, folded into one string when compiled.
     */
    public final static String LOGIN = WEB_URL + "/api/user/login";//登陆
    public final static String REGISTER = WEB_URL + "/api/user/register";//注册
    public final static String RESETPASSWORD = WEB_URL + "/api/user/forgot/password";//账号找回密码
    public final static String VERIFYCODE = WEB_URL + "/api/verify/code";//验证码接口
    public final static String VERIFYCHECKCODE = WEB_URL + "/api/user/check/code";//检测验证码
    public final static String SETPASSWORD = WEB_URL + "/api/user/set/password";//找回密码修改密码
    public final static String UPDATEMOBILE = WEB_URL + "/api/user/change/mobile";//找回密码修改手机号
    public final static String SPACEBUY = WEB_URL + "/api/user/buy/space";//购买空间
    public final static String MEMBERPROFILE = WEB_URL + "/api/user/profile";//成员详情
    public final static String CHECKSPACE = WEB_URL + "/api/user/check/space";//检测空间是否够用
    public final static String EMPORARYSPACE = WEB_URL + "/api/user/spaces";//返回临时空间列表
    public final static String AMENDINFO = WEB_URL + "/api/user/profile/edit";//修改用户属性
    public final static String FRIENDSEEK = WEB_URL + "/api/user/search/friends";//查找认识的人
    public final static String GROUPSEEK = WEB_URL + "/api/user/search/groups";//查找家族群
    public final static String FRIENDRE_List = WEB_URL + "/api/user/friends/info";//关系链接列表
    public final static String FRIENDREMARKS = WEB_URL + "/api/user/friends/mark";//修改关系链接备注
    public final static String CHECK_PERMISSIONS = WEB_URL + "/api/user/permissions";//拉黑修改权限
    public final static String CURRENT_GROUP_ID = WEB_URL + "/api/current/group";//返回创建人群的Id

    public final static String FAMILYINSTRUCTIONSADD = WEB_URL + "/api/user/intro";//家族人族训新增，修改
    public final static String FAMILYINSRYCTIONS = WEB_URL + "/api/user/father/intro";//反回父亲族训

    public final static String GETFILEURL = WEB_URL + "/api/cosfile/url";//返回MD5下的对象存储数据
    public final static String ADDBANK = WEB_URL + "/api/user/add/bank";//绑定银行卡
    public final static String BANKCARDLIST = WEB_URL + "/api/user/bankcards";//银行卡列表
    public final static String BANKUNBIND = WEB_URL + "/api/user/remove/bank";//解绑银行卡
    public final static String SETTINGBUYPASSWORD = WEB_URL + "/api/user/pay/password";//设置支付密码
    public final static String CARE = WEB_URL + "/api/user/followers";//查看用户关注状态
    public final static String MESSAGESETTING = WEB_URL + "/api/user/message/setting";//设置消息免打扰
    public final static String ACCOUNT_RESHARGE = WEB_URL + "/api/account/recharge";//钱包充值
    /**
     * This order query and ACCOUNT_RESHARGE_ORDER_ZFB differ only in the channel segment of
     * /api/query/<channel>/order, so each payment channel needs its own constant.
     */
    public final static String ACCOUNT_RESHARGE_ORDER = WEB_URL + "/api/query/wechat/order";//查询充值订单
    public final static String ACCOUNT_WALLET_DETAIL = WEB_URL + "/api/user/account";//钱包账户详情
    public final static String TRANSFER = WEB_URL + "/api/account/transfer";//转账
    public final static String TRANSFER_RECEIVE = WEB_URL + "/api/receive/transfer";//收款接口
    public final static String TRANSFER_STATUS = WEB_URL + "/api/transfer/state";//转账结果
    public final static String RED_SEND_KAGESEND = WEB_URL + "/api/user/send/redpacket";//空间河里发送红包
    public final static String RED_PACKET_RECORD = WEB_URL + "/api/user/receive/redpackets";//收到的红包记录
    public final static String RED_PACKET_SEND_RECORD = WEB_URL + "/api/user/sent/redpackets";//发送的红包记录
    public final static String RED_PACKET_STATUS = WEB_URL + "/api/user/redpacket/state";//查询红包状态
    public final static String RED_PACKET_DETAIL = WEB_URL + "/api/user/redpacket/record";//红包记录详情
    public final static String SCAN_LOGIN = WEB_URL + "/api/user/scan/qrcode";//pc扫码登陆
    public final static String RED_ROB_PACKET = WEB_URL + "/api/user/rob/redpacket";//抢红包
    public final static String CONSENTFRIENDRELATION = WEB_URL + "/api/user/handle/relation";//同意别人加自己的关系链接请求
    public final static String TICKET_RECORD = WEB_URL + "/api/user/ship/tickets";//航票记录查询
    public final static String TICKET_PRESENTED = WEB_URL + "/api/user/give/ship";//赠送航票
    public final static String TICKET_GIVERECORD = WEB_URL + "/api/user/given/ship/records";//航票赠送记录
    public final static String TICKET_SELL = WEB_URL + "/api/user/sell/ship";//出售航票
    public final static String TICKET_PLAY = WEB_URL + "/api/user/buy/ship/ticket";//支付完船票接口
    public final static String TICKET_SHIPS_DETAIL = WEB_URL + "/api/user/ships/detail";//航票详情
    public final static String ADV_DETAIL = WEB_URL + "/api/community/ads/detail";//广告详情
    public final static String UNAUTHENTION = WEB_URL + "/api/user/unbind";//解绑
    public final static String REPORT_GROUP = WEB_URL + "/api/im/group/report";//群聊举报
    public final static String AUTHENTION = WEB_URL + "/api/user/idcard/verify";//实名认证
    public final static String FAMILY_DEATH_PROFILE = WEB_URL + "/api/death/profile";//创建成员去世人员属性选择
    public final static String OBITUARY = WEB_URL + "/api/user/announce/death";//讣告
    public final static String COPY_FAMILY = WEB_URL + "/api/user/copy/family";//复制家族
    public final static String COPY_FAMILY_APPLY = WEB_URL + "/api/user/family/application";//复制家族申请
    public final static String CONFIG_COPY_FAMILY_APPLY = WEB_URL + "/api/user/handle/family/application";//家族复制申请
    public final static String COPY_FAMILY_REMOVE = WEB_URL + "/api/user/remove/application";//删除申请
    public final static String ACCOUNT_RESHARGE_ORDER_ZFB = WEB_URL + "/api/query/alipay/order";//查询支付宝充值订单
    public final static String HIDE_MULTIMEDIA = WEB_URL + "/api/user/hidden/content";//家族圈隐藏朋友圈
    /**
     * The four media kinds (video, photo, music, article) share one layout: /api/<kind> for
     * listing and creating, plus /api/remove/<kind>, /api/<kind>/share, /api/<kind>/storage and
     * /api/update/<kind>. A new kind added here should keep that layout.
     */
    public final static String VIDEOLIST = WEB_URL + "/api/video";//视频列表
    /**
     * This is the same address as VIDEOLIST, so the URL alone cannot tell listing from uploading;
     * the request method or parameters have to make the difference.
     */
    public final static String VIDEOUPLOAD = WEB_URL + "/api/video";//视频上传
    public final static String VIDEODELETE = WEB_URL + "/api/remove/video";//视频删除
    public final static String VIDEOSHARE = WEB_URL + "/api/video/share";//视频分享列表
    public final static String VIDEOSAVE = WEB_URL + "/api/video/storage";//视频转存
    public final static String VIDEO_UPDATE = WEB_URL + "/api/update/video";//视频标题修改
    public final static String PHOTOLIST = WEB_URL + "/api/photo";//相册列表
    /**
     * Same address as PHOTOLIST, in the same way as VIDEOUPLOAD and VIDEOLIST.
     */
    public final static String PHOTOCREATE = WEB_URL + "/api/photo";//创建相册
    public final static String PHOTODELETE = WEB_URL + "/api/remove/photo";//删除相册
    public final static String PHOTOCDELETEIMAGE = WEB_URL + "/api/remove/image";//删除相册图片
    public final static String PHOTOSHARE = WEB_URL + "/api/photo/share";//分享相册列表
    public final static String PHOTOSTORAGE = WEB_URL + "/api/photo/storage";//保存相册
    public final static String PHOTO_UPDATE = WEB_URL + "/api/update/photo";//相册修改接口
    public final static String MUSICLIST = WEB_URL + "/api/music";//音乐列表
    /**
     * Same address as MUSICLIST, in the same way as VIDEOUPLOAD and VIDEOLIST.
     */
    public final static String MUSICADD = WEB_URL + "/api/music";//添加音乐
    public final static String MUSICDELETE = WEB_URL + "/api/remove/music";//删除音乐
    public final static String MUSICSHARE = WEB_URL + "/api/music/share";//音乐分享接口
    public final static String MUSICSTORAGE = WEB_URL + "/api/music/storage";//音乐保存接口
    public final static String MUSIC_UPDATE = WEB_URL + "/api/update/music";//音乐修改接口
    public final static String ARTICLELIST = WEB_URL + "/api/article";//文章列表
    /**
     * Same address as ARTICLELIST, in the same way as VIDEOUPLOAD and VIDEOLIST.
     */
    public final static String ARTICLEADD = WEB_URL + "/api/article";//文章创建
    public final static String ARTICLEDELETE = WEB_URL + "/api/remove/article";//文章删除
    public final static String ARTICLETAGS = WEB_URL + "/api/article/tags";//热门标签
    /**
     * Unlike PHOTOCDELETEIMAGE, which uses /api/remove/image, article images have their own path
     * under /api/remove/article.
     */
    public final static String ARTICLE_DELETE_IMAGE = WEB_URL + "/api/remove/article/image";//删除图片
    public final static String ARTICLESHARE = WEB_URL + "/api/article/share";//分享列表
    public final static String ARTICLESTORAGE = WEB_URL + "/api/article/storage";//文章转存
    public final static String ARTICLE_UPDATE = WEB_URL + "/api/update/article";//文章修改接口
    public final static String INSERTPROMOTION = WEB_URL + "/api/user/business";//添加游商信息
    /**
     * Same address as INSERTPROMOTION, so adding and fetching are told apart only by how the
     * request is sent, not by the URL.
     */
    public final static String INSERTPROMOTION_RECORD = WEB_URL + "/api/user/business";//获取游商信息
    public final static String ADVERTISING = WEB_URL + "/api/community/ads";//广告
    public final static String DYNAMICLIST = WEB_URL + "/api/community/friends";//好友动态
    public final static String DYNAMICRECOMMEND = WEB_URL + "/api/community/recommend";//动态推荐
    public final static String DYNAMICHOT = WEB_URL + "/api/community/hot";//热门动态
    public final static String DYNAMICDETAILS = WEB_URL + "/api/community/detail";//动态详情
    public final static String DYNAMICCOMMENT = WEB_URL + "/api/community/comment";//评论
    public final static String DYNAMICCOMMENTLIST = WEB_URL + "/api/community/comments";//评论列表
    public final static String DYNAMICREPLY = WEB_URL + "/api/community/reply/comment";//评论回复
    public final static String DYNAMICPRAISE = WEB_URL + "/api/community/praise";//点赞
    public final static String DYNAMICPRAISECOMMENT = WEB_URL + "/api/community/praise/comment";//评论点赞
    public final static String DYNAMICMESSAGE = WEB_URL + "/api/community/news";//获取消息
    public final static String DYNAMICREPORT = WEB_URL + "/api/community/report/reasons";//提交举报理由
    public final static String REPORT_DYNAMIC = WEB_URL + "/api/community/report";//动态举报
    public final static String NOTIFICATION_BATCH_SENDMSG = WEB_URL + "/api/user/batch/sendmsg";//推送消息接口
    public final static String DYNAMIC_REMOVE_COMMENT = WEB_URL + "/api/community/remove/comments";//删除评论
    public final static String TREE_REMOVE_FRIEND = WEB_URL + "/api/user/remove/friends/info";//家族树删除成员
    public final static String DYNAMIC_MESSAGE_READ = WEB_URL + "/api/community/read/news";//阅读消息
    public final static String TREE_UNBING = WEB_URL + "/api/user/unbind/relation";//关系解绑接口
    /**
     * FAMILY_FATHER and FAMILY_MOTHER differ only in the father or mother segment of
     * /api/user/<side>/tree.
     */
    public final static String FAMILY_FATHER = WEB_URL + "/api/user/father/tree";//类似属性 家族树接口
    public final static String FAMILY_MOTHER = WEB_URL + "/api/user/mother/tree";//类似属性 家族树接口
    public final static String OBITUARY_ANNOUNCE = WEB_URL + "/api/user/announce";//讣告
    /**
     * This is exactly the address of OBITUARY, so any difference between the two calls has to come
     * from the method or parameters, never from the URL.
     */
    public final static String OBITUARY_DETAIL = WEB_URL + "/api/user/announce/death";//讣告详情
    public final static String NOTIFICATION_PC = WEB_URL + "/api/im/sendMsg";//pc扫码登陆通知
    public final static String FRIEND_RELATION_CHAIN = WEB_URL + "/api/im/friend/relation";//好友关系链
    public final static String TREE_REMOVE_NODE = WEB_URL + "/api/user/remove/tree/node";//树节点删除
    public final static String TREE_UPDATE_TEMP_NODE = WEB_URL + "/api/user/update/tree/node";//修改标记节点的备注
    public final static String FAMILY_TREE_ADD_MULTIMEDIA = WEB_URL + "/api/user/tree/node/model";//添加节点
    /**
     * Same address as FAMILY_TREE_ADD_MULTIMEDIA, so both names reach one path and only the
     * request itself separates them.
     */
    public final static String TREE_NODE_MULTIMEDIA = WEB_URL + "/api/user/tree/node/model";//节点内多媒体详情
    public final static String FAMILY_TREE_ADD = WEB_URL + "/api/user/death";//生成树节点
    public final static String CREATEFRIENDRELATION = WEB_URL + "/api/user/create/relation";//创建成员关系
    public final static String UPDATEPASSWORD = WEB_URL + "/api/user/set/new/password";//修改密码
    public final static String FRIENDRECOMMENT = WEB_URL + "/api/user/nearby/friends";//附近的人
    public final static String APP_SUGGEST = WEB_URL + "/api/agreement";
    public final static String APP_RENEWAL = WEB_URL + "/api/app/uptodate";//App更新查询
    public final static String GETSETTING = WEB_URL + "/api/user/app/setting";//获取设置
    public final static String LOCATION_ADDRESS = WEB_URL + "/api/location";//通过经纬度获取地址
    public final static String APP_SETTING = WEB_URL + "/api/system/setting";//获取系统设置
    public final static String SUBSCRIOTION = WEB_URL + "/api/user/subscribe";//当天可否订阅
    public final static String FRIENDRELATIONAPPLY = WEB_URL + "/api/user/apply/relation";// 添加关系链接申请
    public final static String ACCOUNT_WRITE_OFF = WEB_URL + "/api/user/apply/logout";//注销账号
    public final static String GROUP_TRANSFER = WEB_URL + "/api/user/group/change";//群转让
    public final static String UP_STAR = WEB_URL + "/api/user/upgrade";//升级


    public final static String REPORT_FRIEND = WEB_URL + "/api/user/report";//关系链条举报
    public final static String KINSFOLK_LIST = WEB_URL + "/api/user/relation";//亲属关系
    public final static String GETCHUANLIAN = WEB_URL + "/api/user/handnum";//查询亲属关系


    /**
     * 群消息全员推送
     */
    public final static String TIM_BATCH_SEND_MSG = "https://console.tim.qq.com/v4/openim/batchsendmsg?sdkappid=YOUR_SDK_APP_ID&identifier=admin"
            + "&usersig=" + FriendOnLineUtil.getInstance().getSin()
            + "&random=" + UUID.randomUUID().toString() + "&contentType=json";

}
