/*
 * Stand-in for the common supertype of the WeChat SDK's requests, which IWXAPI.sendReq takes;
 * not the real SDK. The app never names it.
 */
package com.tencent.mm.sdk.modelmsg;

public abstract class BaseReq {
}
