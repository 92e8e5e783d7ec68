/*
 * Groups three lists, of LandDetailIntroduction, LandService and LandDetailSimilarFarm entries, as
 * a serializable bean with getters and setters. Each list starts empty. The getters return the
 * stored lists themselves and the setters keep the caller's reference, so changes on either side
 * show on the other.
 */
package app.dalrivan.cn.xiaozhu_online.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the other beans here, it has no toString, so printing it shows only the default class
 * name and hash.
 */
public class LandDetail implements Serializable{

    private List<LandDetailIntroduction> landDetailIntroductions = new ArrayList<LandDetailIntroduction>();
    private List<LandService> landDetailServices = new ArrayList<LandService>();
    private List<LandDetailSimilarFarm> landDetailSimilarFarmLists = new ArrayList<LandDetailSimilarFarm>();

    public List<LandDetailIntroduction> getLandDetailIntroductions() {
        return landDetailIntroductions;
    }

    public void setLandDetailIntroductions(List<LandDetailIntroduction> landDetailIntroductions) {
        this.landDetailIntroductions = landDetailIntroductions;
    }

    public List<LandService> getLandDetailServices() {
        return landDetailServices;
    }

    public void setLandDetailServices(List<LandService> landDetailServices) {
        this.landDetailServices = landDetailServices;
    }

    public List<LandDetailSimilarFarm> getLandDetailSimilarFarmLists() {
        return landDetailSimilarFarmLists;
    }

    public void setLandDetailSimilarFarmLists(List<LandDetailSimilarFarm> landDetailSimilarFarmLists) {
        this.landDetailSimilarFarmLists = landDetailSimilarFarmLists;
    }
}
