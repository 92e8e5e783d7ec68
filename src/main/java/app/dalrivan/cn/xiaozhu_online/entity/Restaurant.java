/*
 * Holds one restaurant entry as five string fields and one int state, each with a getter and
 * setter, plus a toString for debug output.
 */
package app.dalrivan.cn.xiaozhu_online.entity;

import java.io.Serializable;

/**
 * Serializable with no explicit serialVersionUID, so the JVM derives one from the class shape, and
 * adding or removing fields changes it.
 */
public class Restaurant implements Serializable{
    private String restaurantId = "";
    private String restaurantName = "";
    private String restaurantImage = "";
    private String restaurantPlace = "";
    /**
     * Distance is kept as text, so any unit or number formatting comes from whoever calls the
     * setter.
     */
    private String restaurantDistance = "";

    /**
     * Unset, restaurantState is 0, and this class gives no meaning to any of its values.
     */
    private int restaurantState;


    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getRestaurantImage() {
        return restaurantImage;
    }

    public void setRestaurantImage(String restaurantImage) {
        this.restaurantImage = restaurantImage;
    }

    public String getRestaurantPlace() {
        return restaurantPlace;
    }

    public void setRestaurantPlace(String restaurantPlace) {
        this.restaurantPlace = restaurantPlace;
    }

    public int getRestaurantState() {
        return restaurantState;
    }

    public void setRestaurantState(int restaurantState) {
        this.restaurantState = restaurantState;
    }

    public String getRestaurantDistance() {
        return restaurantDistance;
    }

    public void setRestaurantDistance(String restaurantDistance) {
        this.restaurantDistance = restaurantDistance;
    }

    @Override
    public String toString() {
        // restaurantImage is printed without quotes, unlike the other strings, so an empty image
        // shows as "restaurantImage=,".
        return "Restaurant{" +
                "restaurantId='" + restaurantId + '\'' +
                ", restaurantName='" + restaurantName + '\'' +
                ", restaurantImage=" + restaurantImage +
                ", restaurantPlace='" + restaurantPlace + '\'' +
                ", restaurantState=" + restaurantState +
                ", restaurantDistance='" + restaurantDistance + '\'' +
                '}';
    }
}
