/*
 * Confirms that PermissionChecker reports false for the bare Robolectric application.
 */
package cn.zenbedex.android.readphone.permission;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {

    @Test
    public void appHoldingNoPermissionHasNone() {
        // The test grants nothing through the shadow application, so the check is expected to
        // fail.
        assertFalse(PermissionChecker.hasPermission(RuntimeEnvironment.getApplication()));
    }
}
