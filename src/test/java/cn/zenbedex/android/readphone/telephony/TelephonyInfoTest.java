/*
 * Runs TelephonyInfo.getTelephonyInfo with one and with two SIM slots, and requires a non-empty
 * result in both cases. The two-slot case also records whether the standard getSimState call was
 * reached.
 */
package cn.zenbedex.android.readphone.telephony;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelephonyInfoTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own context and manager
     * fields.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final TelephonyManager tm = context.getSystemService(TelephonyManager.class);

    @Test
    public void oneSlotFallsBackToStandardApi() {
        // A phone count of 1 on the shadow selects the single-slot case.
        shadowOf(tm).setPhoneCount(1);
        assertFalse(TelephonyInfo.getTelephonyInfo(context, tm).isEmpty());
    }

    @Test
    public void twoSlotsFallBackToStandardApiWhenNoReflectedCallSucceeds() {
        // A one-element array lets the anonymous subclass set the flag, since a captured local
        // must be effectively final.
        final boolean[] simStateRead = {false};
        // Reports two slots without a shadow; getSimState marks the flag, then defers to the real
        // method.
        TelephonyManager twoSlots = new TelephonyManager(context) {
            @Override
            public int getPhoneCount() {
                return 2;
            }

            @Override
            public int getSimState() {
                simStateRead[0] = true;
                return super.getSimState();
            }
        };
        assertFalse(TelephonyInfo.getTelephonyInfo(context, twoSlots).isEmpty());
        // The non-empty result alone is not enough: this also requires that getSimState was
        // called.
        assertTrue(simStateRead[0]);
    }
}
