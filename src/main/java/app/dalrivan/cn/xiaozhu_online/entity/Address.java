/*
 * Holds one delivery address: an id, the receiver's name and mobile number, province, city, area,
 * street address and a default flag. It has only getters and setters and no checks. The text
 * fields start as empty strings, so a new Address reads as empty text and not null, until a setter
 * is given null. Being Serializable lets it travel in an Intent extra between screens.
 */
package app.dalrivan.cn.xiaozhu_online.entity;

import java.io.Serializable;

/**
 * 收货地址. Serializable, so an Intent can carry it; text fields start empty.
 */
public class Address implements Serializable {

    private String addressId = "";
    private String userName = "";
    private String userMobile = "";
    private String userProvince = "";
    private String userCity = "";
    private String userArea = "";
    private String userAddress = "";
    /**
     * Starts at 0; no value is given a meaning in this class.
     */
    private int isDefault;

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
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

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
