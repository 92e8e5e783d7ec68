/*
 * Holds seven string values and a list of HomePlantItem entries as a serializable bean with
 * getters, setters and a toString. The strings start empty and plant_info starts as an empty list,
 * so a new HomePlant never yields null until a setter is passed null. The list getter returns the
 * stored list itself, so callers that add to it change this object. The setter keeps the caller's
 * list reference rather than a copy.
 */
package app.dalrivan.cn.xiaozhu_online.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomePlant implements Serializable{

    private String pi_id = "";
    private String land_id = "";
    private String land_name = "";
    private String pi_no = "";
    private String pi_spec_text = "";
    private String pi_state = "";
    private String cam_url = "";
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
    private List<HomePlantItem> plant_info = new ArrayList<>();

    public String getPi_id() {
        return pi_id;
    }

    public void setPi_id(String pi_id) {
        this.pi_id = pi_id;
    }

    public String getLand_id() {
        return land_id;
    }

    public void setLand_id(String land_id) {
        this.land_id = land_id;
    }

    public String getLand_name() {
        return land_name;
    }

    public void setLand_name(String land_name) {
        this.land_name = land_name;
    }

    public String getPi_no() {
        return pi_no;
    }

    public void setPi_no(String pi_no) {
        this.pi_no = pi_no;
    }

    public String getPi_spec_text() {
        return pi_spec_text;
    }

    public void setPi_spec_text(String pi_spec_text) {
        this.pi_spec_text = pi_spec_text;
    }

    public String getPi_state() {
        return pi_state;
    }

    public void setPi_state(String pi_state) {
        this.pi_state = pi_state;
    }

    public String getCam_url() {
        return cam_url;
    }

    public void setCam_url(String cam_url) {
        this.cam_url = cam_url;
    }

    public List<HomePlantItem> getPlant_info() {
        return plant_info;
    }

    public void setPlant_info(List<HomePlantItem> plant_info) {
        this.plant_info = plant_info;
    }

    /**
     * plant_info is printed through the list's own toString, which calls each item's toString, so
     * one call prints the whole nested structure.
     */
    @Override
    public String toString() {
        return "HomePlant{" +
                "pi_id='" + pi_id + '\'' +
                ", land_id='" + land_id + '\'' +
                ", land_name='" + land_name + '\'' +
                ", pi_no='" + pi_no + '\'' +
                ", pi_spec_text='" + pi_spec_text + '\'' +
                ", pi_state='" + pi_state + '\'' +
                ", cam_url='" + cam_url + '\'' +
                ", plant_info=" + plant_info +
                '}';
    }
}
