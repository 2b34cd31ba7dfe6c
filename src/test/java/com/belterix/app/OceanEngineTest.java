/*
 * Tests the OceanEngine singleton against the SDK stubs under Robolectric, judging mostly by the
 * lines the stubs log, read through ShadowLog. Because the engine is one shared instance with
 * static state, setUp resets its inited and customOaid fields by reflection before each test,
 * builds a fresh activity and clears the logs. Tests that track events call init first, except
 * where they check the not-initialised answer.
 */
package com.belterix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OceanEngineTest {
    /**
     * Shared across all tests, so any state not reset in setUp carries over from earlier tests.
     */
    private final OceanEngine engine = OceanEngine.INSTANCE;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Without this, only the first test's init would configure the SDK; later tests would get
        // "already inited" and no BDConvert log line, so logs("BDConvert").get(0) would fail.
        setStatic("inited", false);
        setStatic("customOaid", "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.clear();
    }

    /**
     * Writes a private static field by name; a renamed field makes getDeclaredField throw
     * NoSuchFieldException, so these names must match OceanEngine.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field f = OceanEngine.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private void setSystemId(String id) {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** What the SDK's OAID callback answers now. */
    private static Object sdkOaid() throws Exception {
        // Reads the stub's private config from BDConvert.INSTANCE, then calls its OAID callback
        // now, so the result is what the callback answers at this moment, not a value captured at
        // init. If no init has run, config is null and getClass throws.
        Class<?> bd = Class.forName("com.bytedance.ads.convert.BDConvert");
        Field f = bd.getDeclaredField("config");
        f.setAccessible(true);
        Object config = f.get(bd.getField("INSTANCE").get(null));
        Object cb = config.getClass().getMethod("getCustomOaidCallback").invoke(config);
        Method get = cb.getClass().getMethod("get");
        return get.invoke(cb);
    }

    @Test
    public void initConfiguresSdkOnceAndLaterOaidReachesIt() throws Exception {
        setSystemId("a1b2c3d4e5f60718");
        // The padded " oaid-1 " must reach the SDK trimmed, as the oaid=oaid-1 check below shows.
        Map<String, Object> first = engine.init(activity, " oaid-1 ", true);
        assertEquals(0, first.get("code"));
        assertEquals("ok", first.get("msg"));
        assertEquals("a1b2c3d4e5f60718", first.get("android_id"));
        List<String> init = logs("BDConvert");
        assertEquals(1, init.size());
        String line = init.get(0);
        assertTrue(line, line.contains("autoSendLaunchEvent=true enableLog=true playSessionEnable=true"
                + " enableOAID=true enableIPFetch=true"));
        assertTrue(line, line.contains("android_id=a1b2c3d4e5f60718 oaid=oaid-1"));
        assertTrue(line, line.contains("activity=android.app.Activity"));
        assertTrue(line, line.contains("context=" + activity.getApplicationContext().getClass().getName()));

        // Still code 0, the logged line count stays 1 (the SDK is not set up again), yet sdkOaid
        // answers oaid-2, so the callback reads the engine's current OAID.
        Map<String, Object> again = engine.init(activity, "oaid-2", false);
        assertEquals(0, again.get("code"));
        assertEquals("already inited", again.get("msg"));
        assertEquals("a1b2c3d4e5f60718", again.get("android_id"));
        assertEquals(1, logs("BDConvert").size());
        assertEquals("oaid-2", sdkOaid());
    }

    @Test
    public void initPassesEnableLogAsGiven() {
        engine.init(activity, "oaid", false);
        assertTrue(logs("BDConvert").get(0).contains("autoSendLaunchEvent=true enableLog=false"));
    }

    @Test
    public void androidIdUsesSystemIdWhenUsable() {
        setSystemId(" 9774d56d682e549c ");
        assertEquals("9774d56d682e549c", engine.androidId(activity));
    }

    @Test
    public void androidIdGeneratesAndKeepsOneWhenSystemIdIsUnusable() {
        // Empty and all-zero IDs both count as unusable; each pass clears the ocean_engine
        // preferences, so it generates a new ID instead of reusing the one from the first pass.
        for (String bad : new String[]{"", "0000000000000000"}) {
            setSystemId(bad);
            activity.getSharedPreferences("ocean_engine", Context.MODE_PRIVATE).edit().clear().commit();
            String id = engine.androidId(activity);
            assertTrue(id, id.matches("[0-9a-f]{32}"));
            assertEquals(id, activity.getSharedPreferences("ocean_engine", Context.MODE_PRIVATE)
                    .getString("android_id", null));
            assertEquals(id, engine.androidId(activity));
        }
    }

    @Test
    public void androidIdAfterInitIsTheSdksId() {
        setSystemId("1111222233334444");
        engine.init(activity, "oaid", false);
        // After init the answer stays the ID seen at init, 1111222233334444, even though the
        // system ID changed.
        setSystemId("5555666677778888");
        assertEquals("1111222233334444", engine.androidId(activity));
    }

    @Test
    public void customOaidIsTrimmedAndBlankOrZeroGiveEmpty() {
        // Each later init still sets the custom OAID, so one test covers trimming, blank giving ""
        // and the all-zero UUID giving "".
        engine.init(activity, "  abc-123  ", false);
        assertEquals("abc-123", OceanEngine.getCustomOaid());
        engine.init(activity, "   ", false);
        assertEquals("", OceanEngine.getCustomOaid());
        engine.init(activity, "00000000-0000-0000-0000-000000000000", false);
        assertEquals("", OceanEngine.getCustomOaid());
    }

    @Test
    public void trackPurchaseNeedsInitThenSendsEightArgumentsInCents() {
        Map<String, Object> early = engine.trackPurchase("t1", "item", "key", "gem", 1.0);
        assertEquals(-10, early.get("code"));
        assertTrue(logs("ConvertReportHelper").isEmpty());

        engine.init(activity, "oaid", false);
        // In double arithmetic 19.99 * 100 is 1998.9999999999998, so the expected 1999 cents means
        // the amount is rounded, not cut by an int cast. Quantity 1, CNY and success true are
        // fixed.
        Map<String, Object> res = engine.trackPurchase("t1", "item", "key", "gem", 19.99);
        assertEquals(0, res.get("code"));
        assertEquals("ok", res.get("msg"));
        assertEquals(List.of("onEventPurchase t1, item, key, 1, gem, CNY, true, 1999"),
                logs("ConvertReportHelper"));
    }

    @Test
    public void trackRegisterNeedsInitThenSendsV3BeforeRegister() {
        assertEquals(-10, engine.trackRegister(true).get("code"));
        assertTrue(logs("ConvertReportHelper").isEmpty());

        engine.init(activity, "oaid", false);
        // Expects two events in this order: onEventV3 "active_register" with JSON params whose
        // event_type and origin_event both name it, then onEventRegister with method "account" and
        // the given flag.
        Map<String, Object> res = engine.trackRegister(false);
        assertEquals(0, res.get("code"));
        assertEquals("ok", res.get("msg"));
        List<String> lines = logs("ConvertReportHelper");
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("onEventV3 active_register, "));
        assertTrue(lines.get(0), lines.get(0).contains("\"event_type\":\"active_register\""));
        assertTrue(lines.get(0), lines.get(0).contains("\"origin_event\":\"active_register\""));
        assertEquals("onEventRegister account, false", lines.get(1));
    }
}
