/*
 * Holds seven string values as a serializable bean. Each starts as an empty string, so the getters
 * return non-null until a setter is passed null. There is no logic beyond getters, setters and a
 * toString that lists every field in quotes. The last two fields keep underscore names, which
 * carry into the accessor names getVideo_duration and getAffix_addtime.
 */
package app.dalrivan.cn.xiaozhu_online.entity;

import java.io.Serializable;

public class FarmLive implements Serializable{

    private String farmLiveId = "";
    private String farmLiveImage = "";
    private String farmLiveName = "";
    /**
     * farmLiveUrl is stored as given, with no validation.
     */
    private String farmLiveUrl = "";
    private String videoTitle = "";
    /**
     * The duration is kept as text; nothing here parses or checks its format.
     */
    private String video_duration = "";
    private String affix_addtime = "";

    public String getFarmLiveId() {
        return farmLiveId;
    }

    public void setFarmLiveId(String farmLiveId) {
        this.farmLiveId = farmLiveId;
    }

    public String getFarmLiveImage() {
        return farmLiveImage;
    }

    public void setFarmLiveImage(String farmLiveImage) {
        this.farmLiveImage = farmLiveImage;
    }

    public String getFarmLiveName() {
        return farmLiveName;
    }

    public void setFarmLiveName(String farmLiveName) {
        this.farmLiveName = farmLiveName;
    }

    public String getFarmLiveUrl() {
        return farmLiveUrl;
    }

    public void setFarmLiveUrl(String farmLiveUrl) {
        this.farmLiveUrl = farmLiveUrl;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(String video_duration) {
        this.video_duration = video_duration;
    }

    public String getAffix_addtime() {
        return affix_addtime;
    }

    public void setAffix_addtime(String affix_addtime) {
        this.affix_addtime = affix_addtime;
    }

    /**
     * Quotes each value, so an empty field prints as '' and still shows in the output.
     */
    @Override
    public String toString() {
        return "FarmLive{" +
                "farmLiveId='" + farmLiveId + '\'' +
                ", farmLiveImage='" + farmLiveImage + '\'' +
                ", farmLiveName='" + farmLiveName + '\'' +
                ", farmLiveUrl='" + farmLiveUrl + '\'' +
                ", videoTitle='" + videoTitle + '\'' +
                ", video_duration='" + video_duration + '\'' +
                ", affix_addtime='" + affix_addtime + '\'' +
                '}';
    }
}
