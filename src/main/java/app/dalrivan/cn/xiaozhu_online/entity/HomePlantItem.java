/*
 * Holds twelve values as a serializable bean: eleven strings that start empty, and one int,
 * seed_yield, that starts at 0. It has only getters, setters and a toString. Nothing here parses
 * the times or the price, so any format checks are left to callers. HomePlant keeps a list of
 * these and prints each one through this class's toString.
 */
package app.dalrivan.cn.xiaozhu_online.entity;

import java.io.Serializable;

public class HomePlantItem implements Serializable{

    /**
     * seed_pic2：第二张图片
     * pl_id：种植计划ID
     * seed_pic：种子图片
     * seed_yield：种子产量
     * expect_time：预计成熟时间
     * seed_pic1：第一张图片
     * grow_state：种子生长状态
     * seed_id：种子ID
     * grow_time：种子生长时间
     * actual_time：实际成熟时间
     * seed_name：种子名称
     * seed_ripe_price：种子成熟单价
     */
    private String seed_pic2 = "";
    /**
     * pl_id starts empty like the other ids, and nothing here links it to HomePlant's fields.
     */
    private String pl_id = "";
    private String seed_pic = "";
    /**
     * seed_yield is the only numeric field; because it is an int, fractional yields cannot be
     * stored here.
     */
    private int seed_yield;
    /**
     * expect_time, grow_time and actual_time are plain strings, and no date handling or ordering
     * between them is enforced.
     */
    private String expect_time = "";
    private String seed_pic1 = "";
    private String grow_state = "";
    private String seed_id = "";
    private String grow_time = "";
    private String actual_time = "";
    private String seed_name = "";
    /**
     * The price stays text, so arithmetic on it needs parsing by the caller; for example,
     * Double.parseDouble on an empty string throws NumberFormatException.
     */
    private String seed_ripe_price = "";

    public String getSeed_pic2() {
        return seed_pic2;
    }

    public void setSeed_pic2(String seed_pic2) {
        this.seed_pic2 = seed_pic2;
    }

    public String getPl_id() {
        return pl_id;
    }

    public void setPl_id(String pl_id) {
        this.pl_id = pl_id;
    }

    public String getSeed_pic() {
        return seed_pic;
    }

    public void setSeed_pic(String seed_pic) {
        this.seed_pic = seed_pic;
    }

    public int getSeed_yield() {
        return seed_yield;
    }

    public void setSeed_yield(int seed_yield) {
        this.seed_yield = seed_yield;
    }

    public String getExpect_time() {
        return expect_time;
    }

    public void setExpect_time(String expect_time) {
        this.expect_time = expect_time;
    }

    public String getSeed_pic1() {
        return seed_pic1;
    }

    public void setSeed_pic1(String seed_pic1) {
        this.seed_pic1 = seed_pic1;
    }

    public String getGrow_state() {
        return grow_state;
    }

    public void setGrow_state(String grow_state) {
        this.grow_state = grow_state;
    }

    public String getSeed_id() {
        return seed_id;
    }

    public void setSeed_id(String seed_id) {
        this.seed_id = seed_id;
    }

    public String getGrow_time() {
        return grow_time;
    }

    public void setGrow_time(String grow_time) {
        this.grow_time = grow_time;
    }

    public String getActual_time() {
        return actual_time;
    }

    public void setActual_time(String actual_time) {
        this.actual_time = actual_time;
    }

    public String getSeed_name() {
        return seed_name;
    }

    public void setSeed_name(String seed_name) {
        this.seed_name = seed_name;
    }

    public String getSeed_ripe_price() {
        return seed_ripe_price;
    }

    public void setSeed_ripe_price(String seed_ripe_price) {
        this.seed_ripe_price = seed_ripe_price;
    }

    /**
     * Prints seed_yield without quotes and every string in quotes, in declaration order.
     */
    @Override
    public String toString() {
        return "HomePlantItem{" +
                "seed_pic2='" + seed_pic2 + '\'' +
                ", pl_id='" + pl_id + '\'' +
                ", seed_pic='" + seed_pic + '\'' +
                ", seed_yield=" + seed_yield +
                ", expect_time='" + expect_time + '\'' +
                ", seed_pic1='" + seed_pic1 + '\'' +
                ", grow_state='" + grow_state + '\'' +
                ", seed_id='" + seed_id + '\'' +
                ", grow_time='" + grow_time + '\'' +
                ", actual_time='" + actual_time + '\'' +
                ", seed_name='" + seed_name + '\'' +
                ", seed_ripe_price='" + seed_ripe_price + '\'' +
                '}';
    }
}
