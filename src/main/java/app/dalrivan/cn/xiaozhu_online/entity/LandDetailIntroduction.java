/*
 * Holds four string values, an id, a title, a description and an image, as a serializable bean
 * with getters, setters and a toString. Each starts as an empty string, so the getters return
 * non-null until a setter is given null.
 */
package app.dalrivan.cn.xiaozhu_online.entity;

import java.io.Serializable;

public class LandDetailIntroduction implements Serializable{

    private String introductionId = "";
    private String introductionTitle = "";
    private String introductionDescription = "";
    /**
     * introductionImage is kept as plain text; nothing here loads or checks it.
     */
    private String introductionImage = "";

    public String getIntroductionId() {
        return introductionId;
    }

    public void setIntroductionId(String introductionId) {
        this.introductionId = introductionId;
    }

    public String getIntroductionTitle() {
        return introductionTitle;
    }

    public void setIntroductionTitle(String introductionTitle) {
        this.introductionTitle = introductionTitle;
    }

    public String getIntroductionDescription() {
        return introductionDescription;
    }

    public void setIntroductionDescription(String introductionDescription) {
        this.introductionDescription = introductionDescription;
    }

    public String getIntroductionImage() {
        return introductionImage;
    }

    public void setIntroductionImage(String introductionImage) {
        this.introductionImage = introductionImage;
    }

    /**
     * Quotes every value, so an empty field prints as '' and a null one prints as 'null'.
     */
    @Override
    public String toString() {
        return "LandDetailIntroduction{" +
                "introductionId='" + introductionId + '\'' +
                ", introductionTitle='" + introductionTitle + '\'' +
                ", introductionDescription='" + introductionDescription + '\'' +
                ", introductionImage='" + introductionImage + '\'' +
                '}';
    }
}
