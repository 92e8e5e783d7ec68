/*
 * Carries one similar farm for SimilarFarmAdapter: id, name, address, picture url and price, all
 * strings with getters and setters. Every field starts as an empty string, so the adapter's
 * showImage call gets an empty url and leaves the layout's default picture.
 */
package app.dalrivan.cn.xiaozhu_online.entity;

import java.io.Serializable;

/**
 * Serializable similar farm shown on a land detail. Text fields start empty.
 */
public class LandDetailSimilarFarm implements Serializable {

    private String id = "";
    private String name = "";
    private String address = "";
    private String url = "";
    /**
     * Kept as text; SimilarFarmAdapter puts it after the currency unit without formatting it.
     */
    private String price = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
