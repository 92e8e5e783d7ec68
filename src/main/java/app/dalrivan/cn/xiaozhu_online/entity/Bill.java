/*
 * Holds eight values as a serializable bean with plain getters and setters and no logic of its
 * own. String fields start as empty strings and the numbers start as zero or false, so a new Bill
 * never returns null until a setter is given null. The paging fields isHasNext and pageTotal sit
 * on each instance beside the other fields. userMoney is kept as text, while billAmount and
 * billMoney are doubles.
 */
package app.dalrivan.cn.xiaozhu_online.entity;

import java.io.Serializable;

public class Bill implements Serializable{

    private boolean isHasNext;
    private int pageTotal;
    private String userMoney = "";
    private String billType = "";
    private String billContent = "";
    private double billAmount;
    private double billMoney;
    private String createTime = "";

    public boolean isHasNext() {
        return isHasNext;
    }

    /**
     * Named setIsHasNext so that it pairs with the isHasNext getter.
     */
    public void setIsHasNext(boolean isHasNext) {
        this.isHasNext = isHasNext;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public String getUserMoney() {
        return userMoney;
    }

    public void setUserMoney(String userMoney) {
        this.userMoney = userMoney;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getBillContent() {
        return billContent;
    }

    public void setBillContent(String billContent) {
        this.billContent = billContent;
    }

    public double getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(double billAmount) {
        this.billAmount = billAmount;
    }

    public double getBillMoney() {
        return billMoney;
    }

    public void setBillMoney(double billMoney) {
        this.billMoney = billMoney;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Lists every field in declaration order; userMoney appears without quotes, unlike the other
     * string fields.
     */
    @Override
    public String toString() {
        return "Bill{" +
                "isHasNext=" + isHasNext +
                ", pageTotal=" + pageTotal +
                ", userMoney=" + userMoney +
                ", billType='" + billType + '\'' +
                ", billContent='" + billContent + '\'' +
                ", billAmount=" + billAmount +
                ", billMoney=" + billMoney +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
