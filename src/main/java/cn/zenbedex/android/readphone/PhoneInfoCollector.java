/*
 * Forwards telephony lookups and cache clearing to TelephonyInfo, and counts active SIM
 * subscriptions through SubscriptionManager. The telephony map comes from TelephonyInfo, so
 * clearing the cache makes the next lookup read its TelephonyManager values again.
 */
package cn.zenbedex.android.readphone;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import cn.zenbedex.android.readphone.telephony.TelephonyInfo;

import java.util.HashMap;
import java.util.Map;

public class PhoneInfoCollector
{
    /**
     * 返回各种电话状态属性.
     */
    public static Map getTelephonyMap(Context context,HashMap currentMap,TelephonyManager tm){

        Map pluginMap = null;


        //反射获取运营商信息.
        if (pluginMap == null || pluginMap.size() == 0) {
            pluginMap = TelephonyInfo.getTelephonyInfo(context, tm);
        }


        return pluginMap;
    }

    /**
     * 获取当前激活的SIM卡数量
     */
    public static String getActiveSimCount(Context context){
        int countNumber=0;
        // SubscriptionManager and getActiveSubscriptionInfoCount exist only from API 22, so older
        // devices report "0" instead of a real count.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            SubscriptionManager sm = SubscriptionManager.from(context);
            countNumber=sm.getActiveSubscriptionInfoCount();
        }
        return String.valueOf(countNumber);
    }

    public static void clearCache(){
       // Drops every cached TelephonyManager value so the next getTelephonyMap call reads fresh
       // ones.
       TelephonyInfo.clearCache();
    }
}
