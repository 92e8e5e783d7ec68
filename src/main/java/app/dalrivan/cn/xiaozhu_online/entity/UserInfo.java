/*
 * Holds the logged-in user as the back end returns it: the login token and token secret, user id,
 * name, icon, mobile, sex, province, city, area and code. MyApplication keeps one instance in its
 * UserInfo field, and BaseActivity and BaseFragment treat a non-null value as logged in. Except
 * for id, the fields line up with the columns of the User table that SqliteHelper creates.
 */
package app.dalrivan.cn.xiaozhu_online.entity;

/**
 * 功能描述：app后台返回的用户信息
 */
public class UserInfo {

    /**
     * Unlike the other entities, the string fields here start as null until set, so readers must
     * allow for null.
     */
    private String id;
    private String token;
    private String tokenSecret;
    private String userId;
    private String userName;
    private String userIcon;
    private String userMobile;
    /**
     * 0 女, 1 男, 2 未设置
     */
    private int userSex = 2;
    private String userProvince;
    private String userCity;
    private String userArea;
    private String userCode;

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    /**
     * Returns 2 for a user whose sex was never set, because the field starts at 2.
     */
    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public String getUserProvince() {
        return userProvince;
    }

    public void setUserProvince(String userProvince) {
        this.userProvince = userProvince;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public String getUserArea() {
        return userArea;
    }

    public void setUserArea(String userArea) {
        this.userArea = userArea;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
