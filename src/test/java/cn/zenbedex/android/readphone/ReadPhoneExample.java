/*
 * Calls the library's public entry points once, in order, against Robolectric's application
 * context and prints each result rather than asserting it. The calls are the telephony map, the
 * active SIM count, a cache clear and the permission check.
 */
package cn.zenbedex.android.readphone;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.zenbedex.android.readphone.permission.PermissionChecker;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example: plays the calling app on Robolectric's Android host.
 * Run it with: mvn -q test -Dtest=ReadPhoneExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReadPhoneExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A fresh, raw, empty HashMap is passed as the map argument; what gets printed is whatever
        // getTelephonyMap returns.
        System.out.println("telephony map: " + PhoneInfoCollector.getTelephonyMap(context, new HashMap(), tm));
        System.out.println("active SIM count: " + PhoneInfoCollector.getActiveSimCount(context));
        // clearCache runs only after both reads, so the map and count printed above precede the
        // clear.
        PhoneInfoCollector.clearCache();
        System.out.println("cache cleared");
        System.out.println("has permission: " + PermissionChecker.hasPermission(context));
    }
}
