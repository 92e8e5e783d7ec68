/*
 * Holds a title, a type string and a list of HomeSpecialItem entries as a serializable bean with
 * getters, setters and a toString. The strings and the list all start empty. The getter returns
 * the stored list itself, so adding to it changes this object.
 */
package app.dalrivan.cn.xiaozhu_online.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeSpecial implements Serializable {

    /**
     * special_title：明星土地名称
     * special_type：进入类型
     * index_special：明星土地列表
     */
    private String special_title = "";
    private String special_type = "";
    private List<HomeSpecialItem> index_special = new ArrayList<>();

    public String getSpecial_title() {
        return special_title;
    }

    public void setSpecial_title(String special_title) {
        this.special_title = special_title;
    }

    public String getSpecial_type() {
        return special_type;
    }

    public void setSpecial_type(String special_type) {
        this.special_type = special_type;
    }

    public List<HomeSpecialItem> getIndex_special() {
        return index_special;
    }

    /**
     * Keeps the caller's list reference; passing null makes getIndex_special return null.
     */
    public void setIndex_special(List<HomeSpecialItem> index_special) {
        this.index_special = index_special;
    }

    @Override
    public String toString() {
        return "HomeSpecial{" +
                "special_title='" + special_title + '\'' +
                ", special_type='" + special_type + '\'' +
                ", index_special=" + index_special +
                '}';
    }
}
