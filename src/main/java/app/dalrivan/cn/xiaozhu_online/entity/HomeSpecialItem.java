package app.dalrivan.cn.xiaozhu_online.entity;

import java.io.Serializable;

/**
 * Serializable home carousel item: its image, data and type. Text fields start empty.
 */
public class HomeSpecialItem implements Serializable {

    private String item_img = "";
    private String item_data = "";
    private String item_type = "";

    public String getItem_img() {
        return item_img;
    }

    public void setItem_img(String item_img) {
        this.item_img = item_img;
    }

    public void setItem_data(String item_data) {
        this.item_data = item_data;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }
}
