/*
 * Checks the engine's answers when the SDK classes cannot be loaded. init still returns a
 * non-empty android_id and keeps the trimmed OAID, but reports code -3 with its message. Both
 * track calls also answer -3, not the -10 of a missing init, even though init never succeeded.
 */
package com.belterix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs in its own surefire execution, with the SDK stand-in off the class path. */
@RunWith(RobolectricTestRunner.class)
public class OceanEngineWithoutSdkTest {
    private final OceanEngine engine = OceanEngine.INSTANCE;

    @Test
    public void everyCallReportsTheMissingSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> init = engine.init(activity, " oaid-x ", true);
        assertEquals(-3, init.get("code"));
        assertEquals("当前安装包未包含抖音插件", init.get("msg"));
        assertTrue(String.valueOf(init.get("android_id")).length() > 0);
        assertEquals("oaid-x", OceanEngine.getCustomOaid());
        assertEquals(-3, engine.trackPurchase("t", "i", "k", "p", 1.0).get("code"));
        assertEquals(-3, engine.trackRegister(true).get("code"));
    }
}
