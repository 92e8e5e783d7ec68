/*
 * Stand-in for the WeChat SDK's share request (com.tencent.mm.sdk.modelmsg.SendMessageToWX, old
 * package name); not the real SDK. Only the fields and scene constants the app uses.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        /** 微信好友 */
        public static final int WXSceneSession = 0;
        /** 朋友圈 */
        public static final int WXSceneTimeline = 1;

        /** 唯一标识一个请求 */
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
