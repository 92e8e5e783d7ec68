package app.dalrivan.cn.xiaozhu_online.entity;

/**
 * 功能描述：app后台返回的用户信息
 */
public class User{
}
