/*
 * Holds two strings, a camera URL and a thumbnail, with plain getters and setters and a toString
 * that quotes both values.
 */
package app.dalrivan.cn.xiaozhu_online.entity;

/**
 * 功能描述：直播流地址
 */
public class Live {

    /**
     * Both fields start as "", so getters return an empty string rather than null until a setter
     * stores something else.
     */
    private String cam_url = "";
    private String cam_thumb = "";

    public String getCam_url() {
        return cam_url;
    }

    public void setCam_url(String cam_url) {
        this.cam_url = cam_url;
    }

    public String getCam_thumb() {
        return cam_thumb;
    }

    public void setCam_thumb(String cam_thumb) {
        this.cam_thumb = cam_thumb;
    }

    @Override
    public String toString() {
        return "Live{" +
                "cam_url='" + cam_url + '\'' +
                ", cam_thumb='" + cam_thumb + '\'' +
                '}';
    }
}
