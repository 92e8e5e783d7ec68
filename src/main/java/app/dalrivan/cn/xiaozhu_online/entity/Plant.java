/*
 * Describes one seed that can be planted. It holds an id, name, description, maturity date and
 * image, each a string with a getter and a setter. Not Serializable, so it cannot be passed as an
 * Intent extra as it is.
 */
package app.dalrivan.cn.xiaozhu_online.entity;

/**
 * 种子. One seed that can be planted on a plot; text fields start empty.
 */
public class Plant {

    private String plantId = "";
    private String plantName = "";
    private String plantDescription = "";
    /**
     * Kept as text; nothing here parses or validates the date.
     */
    private String plantMaturityDate = "";
    private String plantImage = "";

    public String getPlantId() {
        return plantId;
    }

    public void setPlantId(String plantId) {
        this.plantId = plantId;
    }

    public String getPlantName() {
        return plantName;
    }

    public void setPlantName(String plantName) {
        this.plantName = plantName;
    }

    public String getPlantDescription() {
        return plantDescription;
    }

    public void setPlantDescription(String plantDescription) {
        this.plantDescription = plantDescription;
    }

    public String getPlantMaturityDate() {
        return plantMaturityDate;
    }

    public void setPlantMaturityDate(String plantMaturityDate) {
        this.plantMaturityDate = plantMaturityDate;
    }

    public String getPlantImage() {
        return plantImage;
    }

    public void setPlantImage(String plantImage) {
        this.plantImage = plantImage;
    }
}
