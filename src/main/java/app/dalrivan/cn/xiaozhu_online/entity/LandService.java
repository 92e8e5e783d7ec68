package app.dalrivan.cn.xiaozhu_online.entity;

import java.io.Serializable;

/**
 * Serializable service of a land: its logo and its name. Both start as empty strings.
 */
public class LandService implements Serializable{

    private String service_logo = "";
    private String service_name = "";

    public String getService_logo() {
        return service_logo;
    }

    public void setService_logo(String service_logo) {
        this.service_logo = service_logo;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }
}
