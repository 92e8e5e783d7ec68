/*
 * Holds one message: its id, sender id, title, description, image, link, type and time. All of
 * these are text except the sender id. The id and sender id have setters only, while the other
 * fields have both getters and setters. Unlike the Serializable entities, it cannot be put into an
 * Intent extra as it is.
 */
package app.dalrivan.cn.xiaozhu_online.entity;

/**
 * 消息. One entry of the message lists; text fields start empty.
 */
public class Message {

    private String messageId = "";
    /**
     * An int that stays 0 until it is set.
     */
    private int messageSendId;
    private String messageTitle = "";
    private String messageDescription = "";
    private String messageImage = "";
    private String messageUrl = "";
    private String messageType = "";
    /**
     * Stored as text; nothing here parses or checks it.
     */
    private String messageTime = "";

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageSendId(int messageSendId) {
        this.messageSendId = messageSendId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageDescription() {
        return messageDescription;
    }

    public void setMessageDescription(String messageDescription) {
        this.messageDescription = messageDescription;
    }

    public String getMessageImage() {
        return messageImage;
    }

    public void setMessageImage(String messageImage) {
        this.messageImage = messageImage;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    public void setMessageUrl(String messageUrl) {
        this.messageUrl = messageUrl;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }
}
