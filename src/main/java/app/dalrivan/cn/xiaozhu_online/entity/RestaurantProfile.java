/*
 * Holds one restaurant profile: fifteen string fields that start as "", an int count that starts
 * at 0, and a list of maps that starts empty. Every field has a plain getter and setter, and none
 * of them checks, parses or converts a value, so all validation falls to the code that fills or
 * reads the object. toString prints every field, including each map in the list, for debug output.
 */
package app.dalrivan.cn.xiaozhu_online.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serializable with no explicit serialVersionUID. Serializing succeeds only if every map in
 * descriptionLists, and every key and value inside those maps, is serializable too.
 */
public class RestaurantProfile implements Serializable{
    private String  hotelName = "";           //酒店名称
    private String  hotelTel = "";            //酒店电话
    private String  hotelAvgPrice = "";       //酒店人均消费
    private String  hotelDescription = "";    //餐厅简介
    private String  itemType = "";            //菜式
    private String  itemData = "";            //营业时间
    /**
     * Latitude and longitude are stored as text. A caller that needs numbers must parse them, and
     * Double.parseDouble on the default "" throws NumberFormatException.
     */
    private String  hotelLatitude = "";       //酒店纬度
    private String  hotelLongitude = "";      //酒店经度
    private String  hotelPosition = "";       //所在位置
    private String  hotelAffix = "";          //酒店图片
    private String  affixFilename = "";       //酒店头像大图
    private String  affixFilethumb = "";      //酒店头像小图
    private String  hotelManjian = "";
    /**
     * countMan and countJian are strings as well, so any arithmetic on them needs parsing first.
     * Nothing here keeps them consistent with hotelManjian or with each other.
     */
    private String  countMan = "";            //满多少
    private String  countJian = "";           //减多少
    /**
     * count is an int that is 0 until set. No code here ties it to the string fields or to the
     * size of descriptionLists.
     */
    private int     count;
    /**
     * Uses the raw Map type, so the compiler checks neither keys nor values. The list starts
     * empty, so the getter returns a list rather than null unless a setter passes null.
     */
    private List<Map> descriptionLists = new ArrayList<Map>();

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getHotelTel() {
        return hotelTel;
    }

    public void setHotelTel(String hotelTel) {
        this.hotelTel = hotelTel;
    }

    public String getHotelAvgPrice() {
        return hotelAvgPrice;
    }

    public void setHotelAvgPrice(String hotelAvgPrice) {
        this.hotelAvgPrice = hotelAvgPrice;
    }

    public String getHotelDescription() {
        return hotelDescription;
    }

    public void setHotelDescription(String hotelDescription) {
        this.hotelDescription = hotelDescription;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemData() {
        return itemData;
    }

    public void setItemData(String itemData) {
        this.itemData = itemData;
    }

    public String getHotelLatitude() {
        return hotelLatitude;
    }

    public void setHotelLatitude(String hotelLatitude) {
        this.hotelLatitude = hotelLatitude;
    }

    public String getHotelLongitude() {
        return hotelLongitude;
    }

    public void setHotelLongitude(String hotelLongitude) {
        this.hotelLongitude = hotelLongitude;
    }

    public String getHotelPosition() {
        return hotelPosition;
    }

    public void setHotelPosition(String hotelPosition) {
        this.hotelPosition = hotelPosition;
    }

    public String getHotelAffix() {
        return hotelAffix;
    }

    public void setHotelAffix(String hotelAffix) {
        this.hotelAffix = hotelAffix;
    }

    public String getAffixFilename() {
        return affixFilename;
    }

    public void setAffixFilename(String affixFilename) {
        this.affixFilename = affixFilename;
    }

    public String getAffixFilethumb() {
        return affixFilethumb;
    }

    public void setAffixFilethumb(String affixFilethumb) {
        this.affixFilethumb = affixFilethumb;
    }

    public String getHotelManjian() {
        return hotelManjian;
    }

    public void setHotelManjian(String hotelManjian) {
        this.hotelManjian = hotelManjian;
    }

    public String getCountMan() {
        return countMan;
    }

    public void setCountMan(String countMan) {
        this.countMan = countMan;
    }

    public String getCountJian() {
        return countJian;
    }

    public void setCountJian(String countJian) {
        this.countJian = countJian;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes entries changes
     * this object's state.
     */
    public List<Map> getDescriptionLists() {
        return descriptionLists;
    }

    /**
     * Keeps the reference it is given. Passing null makes getDescriptionLists return null from
     * then on.
     */
    public void setDescriptionLists(List<Map> descriptionLists) {
        this.descriptionLists = descriptionLists;
    }

    @Override
    public String toString() {
        return "RestaurantProfile{" +
                "hotelName='" + hotelName + '\'' +
                ", hotelTel='" + hotelTel + '\'' +
                ", hotelAvgPrice='" + hotelAvgPrice + '\'' +
                ", hotelDescription='" + hotelDescription + '\'' +
                ", itemType='" + itemType + '\'' +
                ", itemData='" + itemData + '\'' +
                ", hotelLatitude='" + hotelLatitude + '\'' +
                ", hotelLongitude='" + hotelLongitude + '\'' +
                ", hotelPosition='" + hotelPosition + '\'' +
                ", hotelAffix='" + hotelAffix + '\'' +
                ", affixFilename='" + affixFilename + '\'' +
                ", affixFilethumb='" + affixFilethumb + '\'' +
                ", hotelManjian='" + hotelManjian + '\'' +
                ", countMan='" + countMan + '\'' +
                ", countJian='" + countJian + '\'' +
                ", count=" + count +
                ", descriptionLists=" + descriptionLists +
                '}';
    }
}
