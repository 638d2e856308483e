/*
 * Checks on Robolectric that PhoneInfoCollector counts active SIMs from the SubscriptionManager:
 * the test seeds the shadowed service with two subscriptions, then expects the count back as a
 * string.
 */
package cn.zenbedex.android.readphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoCollectorTest {

    @Test
    public void countsTwoActiveSims() {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow is seeded before the collector runs; the two builders differ only in their
        // ids, 1 and 2.
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).buildSubscriptionInfo());
        // The count is returned as a String, so it is compared with "2", not the int 2.
        assertEquals("2", PhoneInfoCollector.getActiveSimCount(context));
    }
}
