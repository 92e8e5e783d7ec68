package app.dalrivan.cn.xiaozhu_online.http;

/**
 * 介绍:URL管理
 */
public class Url {

    /**
     * API URL; the system property xiaozhu.api points the whole app at another server
     */
    public static final String BASE_URL = System.getProperty("xiaozhu.api", "http://api.farm-service.example");
    //微信URL
    public static final String WX_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";
    //微信统一下单URL
    public static final String WX_SCDD ="https://api.mch.weixin.qq.com/pay/unifiedorder";
    //微信用户信息URL
    public static final String WX_USERINFO = "https://api.weixin.qq.com/sns/userinfo";
    //首页信息URL
    public static final String HOME = BASE_URL + "/api/index/index";
    //租地
    public static final String LEASE_LAND_LIST = BASE_URL + "/api/Land/filter";
    //地皮详情
    public static final String FARM_LAND_DETAIL = BASE_URL + "/api/Land/detail";
    //饭店
    public static final String RESTAURANT_LIST = BASE_URL + "/api/Hotel/filter";
    //饭店详情
    public static final String RESTAURANT_DETAIL = BASE_URL + "/api/Hotel/detail";
    //手机验证码
    public static final String SEND_CODE = BASE_URL + "/api/login/get_regcode";
    //注册
    public static final String USER_REGISTER = BASE_URL + "/api/login/register";
    //登录
    public static final String USER_LOGIN = BASE_URL + "/api/login/login";
    //退出
    public static final String EXIT = BASE_URL + "/api/Login/login_out";
    //新增地址
    public static final String ADD_NEW_ADDRESS = BASE_URL + "/api/Address/add_address";
    //列表地址
    public static final String PERSONAL_RECEIPT_ADDRESS = BASE_URL + "/api/Address/get_address";
    //编辑地址
    public static final String EDIT_NEW_ADDRESS = BASE_URL + "/api/Address/edit_address";
    //编辑地址是否默认
    public static final String UPDATE_IS_DEFAULT = BASE_URL + "/api/Address/edit_address";
    //删除地址
    public static final String DELETE_ADDRESS = BASE_URL + "/api/Address/delete_address";
    //直接下单
    public static final String RESTAURANT_PAY = BASE_URL + "/api/Hotel/save_order";
    //地皮直播
    public static final String LIVE_LIST = BASE_URL + "/api/Land/get_camera";
    //场景码
    public static final String SCENE_CODE = BASE_URL + "/api/Land/get_scene";
    //场景码生成订单
    public static final String SCENE_CODE_ORDER = BASE_URL + "/api/Land/save_scene_order";
    //视频列表
    public static final String VIDEO_LIST = BASE_URL + "/api/Video/get_videos";
    //租地生成订单
    public static final String CLOD_ORDER = BASE_URL + "/api/Land/save_order";
    //微信登录
    public static final String WE_CHAT_LOGIN = BASE_URL + "/api/Login/wechat_login";
    //QQ登录
    public static final String WE_QQ_LOGIN = BASE_URL + "/api/Login/qq_login";
    //微博登录
    public static final String WE_WB_LOGIN = BASE_URL + "/api/Login/weibo_login";
    //修改头像
    public static final String UPDATE_HEAD = BASE_URL + "/api/Member/edit_avatar";
    //生成认养订单
    public static final String PLANT_ORDER = BASE_URL + "/api/Plant/save_seed_order";
    //消息列表
    public static final String MESSAGE_LIST = BASE_URL + "/api/Message/get_messages";
    //消息总查询
    public static final String SYSTEM_MESSAGE_COUNT = BASE_URL + "/api/Message/msg_tongji";
    //修改资料
    public static final String EDIT_USERINFO = BASE_URL + "/api/Member/edit_userinfo";
    //修改密码发送验证码
    public static final String MODIFY_PASSWORD_SEND = BASE_URL + "/api/Member/send_passwd_code";
    //修改密码
    public static final String MODIFY_PASSWORD = BASE_URL + "/api/Member/edit_passwd";
    //发送绑定手机
    public static final String BOUND_MOBILE_CODE = BASE_URL + "/api/Member/send_bind_code";
    //绑定手机
    public static final String BOUND_MOBILE = BASE_URL + "/api/Member/bind_mobile";
    //发送忘记密码验证码
    public static final String FORGET_PASSWORD = BASE_URL + "/api/Login/send_forget_code";
    //重设密码
    public static final String FORGET_PASSWORD_RESET = BASE_URL +"/api/Login/reset_passwd";
    //意见反馈
    public static final String COMMENT_FEEDBACK = BASE_URL + "/api/Index/feedback";
    //购买会员生成订单
    public static final String BUY_CARD_ONE = BASE_URL + "/api/Card/get_order";
    //保存购买会员订单
    public static final String BUY_CARD_TWO = BASE_URL + "/api/Card/save_order";
    //我的资产
    public static final String USER_ACCOUNT = BASE_URL + "/api/Member/get_bill";
    //地皮列表
    public static final String CLOD = BASE_URL + "/api/Land/get_pieces";
    //种子列表
    public static final String PLANT_LIST = BASE_URL + "/api/Plant/get_seed_list";

}
