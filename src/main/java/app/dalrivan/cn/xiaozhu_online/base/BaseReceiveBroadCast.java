/*
 * Holds four string values as public static fields, one per activity name; they are not final, so
 * any code may reassign them.
 */
package app.dalrivan.cn.xiaozhu_online.base;

public class BaseReceiveBroadCast {

    public static String MineActivity = "MineActivityBroadcastReceiver";
    public static String HomeActivity = "HomeActivityBroadcastReceiver";
    public static String MessageActivity = "MessageActivityBroadcastReceiver";
    public static String AddressManagementActivity = "AddressManagementActivityBroadcastReceiver";
}
