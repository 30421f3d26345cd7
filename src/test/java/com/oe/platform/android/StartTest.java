/*
 * Checks that, once the app under AppTestBase has started, the core's state is at least 2 and the
 * current page is SimAccountFragment.
 */
package com.oe.platform.android;

import com.oe.platform.android.styles.sim.SimAccountFragment;
import com.ws.up.frame.CoreData;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void startReachesTheLoginPageOnceTheCoreIsReady() {
        assertTrue(CoreData.getInstance().getState() >= 2);
        assertTrue(page() instanceof SimAccountFragment);
    }
}
