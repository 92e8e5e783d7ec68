/*
 * Holds nine values as a serializable bean: six strings that start empty and three ints that start
 * at 0, with getters, setters and a toString. No method relates the fields to each other, so
 * nothing here keeps landRemainCount within landTotal or checks landState. The date and the
 * distance are stored as text.
 */
package app.dalrivan.cn.xiaozhu_online.entity;

import java.io.Serializable;

public class LeasedLand implements Serializable{

    private String landId = "";
    private String landName = "";
    private String landImage = "";
    private String landPlace = "";
    /**
     * The development date stays a string, so comparing or sorting by it needs parsing elsewhere.
     */
    private String landDevelopmentDate = "";
    /**
     * landTotal and landRemainCount are separate ints that are set independently; for example,
     * setLandTotal(10) leaves landRemainCount at 0 until it is set as well.
     */
    private int landTotal;
    private int landRemainCount;
    private int landState;
    /**
     * landDistance is text, not a number, so sorting by it needs conversion.
     */
    private String landDistance = "";

    public String getLandId() {
        return landId;
    }

    public void setLandId(String landId) {
        this.landId = landId;
    }

    public String getLandName() {
        return landName;
    }

    public void setLandName(String landName) {
        this.landName = landName;
    }

    public String getLandImage() {
        return landImage;
    }

    public void setLandImage(String landImage) {
        this.landImage = landImage;
    }

    public String getLandPlace() {
        return landPlace;
    }

    public void setLandPlace(String landPlace) {
        this.landPlace = landPlace;
    }

    public String getLandDevelopmentDate() {
        return landDevelopmentDate;
    }

    public void setLandDevelopmentDate(String landDevelopmentDate) {
        this.landDevelopmentDate = landDevelopmentDate;
    }

    public int getLandTotal() {
        return landTotal;
    }

    public void setLandTotal(int landTotal) {
        this.landTotal = landTotal;
    }

    public int getLandRemainCount() {
        return landRemainCount;
    }

    public void setLandRemainCount(int landRemainCount) {
        this.landRemainCount = landRemainCount;
    }

    public int getLandState() {
        return landState;
    }

    public void setLandState(int landState) {
        this.landState = landState;
    }

    public String getLandDistance() {
        return landDistance;
    }

    public void setLandDistance(String landDistance) {
        this.landDistance = landDistance;
    }

    @Override
    public String toString() {
        return "LeasedLand{" +
                "landId='" + landId + '\'' +
                ", landName='" + landName + '\'' +
                ", landImage='" + landImage + '\'' +
                ", landPlace='" + landPlace + '\'' +
                ", landDevelopmentDate='" + landDevelopmentDate + '\'' +
                ", landTotal=" + landTotal +
                ", landRemainCount='" + landRemainCount + '\'' +
                ", landState=" + landState +
                ", landDistance='" + landDistance + '\'' +
                '}';
    }
}
