/*
 * Stand-in for the WeChat SDK's login request (com.tencent.mm.sdk.modelmsg.SendAuth, old package
 * name); not the real SDK. Only the fields the app sets.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {

    public static class Req extends BaseReq {
        /** 授权范围 */
        public String scope;
        /** 原样带回的状态值 */
        public String state;
    }
}
