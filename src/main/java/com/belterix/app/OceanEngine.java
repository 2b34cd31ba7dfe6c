/*
 * Wraps an optional conversion-tracking SDK that is reached only through reflection, so the app
 * runs whether or not those SDK classes are packaged. init resolves an Android ID, builds the SDK
 * config with dynamic-proxy callbacks for that ID and for the caller's OAID, then calls the SDK's
 * three-argument init. The static inited flag, set only after that call succeeds, unlocks
 * trackPurchase, trackRegister and the SDK-reported ID. Public calls return a map with a numeric
 * code and message instead of throwing: 0 success, -3 SDK absent, -10 not initialised, -2
 * reflective failure.
 */
package com.belterix.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import static kotlin.collections.MapsKt.mapOf;

/**
 * 巨量引擎增长 SDK 单例。
 *
 *   - SDK 走反射调用；
 *   - 未打包插件时所有方法返回错误码，不崩溃；
 *   - 首次激活上报由 SDK 自动触发（AutoSendLaunchEvent 开关）。
 */
public final class OceanEngine {

    /**
     * All state is held in static fields, so this instance carries none of its own and every
     * caller shares the same init status and OAID.
     */
    public static final OceanEngine INSTANCE = new OceanEngine();

    private OceanEngine() {}

    /**
     * Becomes true only after the SDK's init call returns without throwing, so a failed init
     * leaves it false and a later init can retry.
     */
    private static volatile boolean inited = false;
    /**
     * Written by every init call, even one that returns -3 or "already inited", and read afresh by
     * the OAID callback on each get(), so the SDK sees the latest value.
     */
    private static volatile String customOaid = "";

    /** 读取当前自定义 OAID。 */
    public static String getCustomOaid() {
        // Returns an empty string until init has stored a usable OAID.
        return customOaidValue();
    }

    /**
     * Probes for the SDK entry class on every call; any Throwable, including a linkage error,
     * counts as absent.
     */
    private boolean available() {
        try {
            Class.forName("com.bytedance.ads.convert.BDConvert");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private static String customOaidValue() {
        return customOaid;
    }

    /**
     * Looks up a public single-boolean setter by name; a missing setter throws
     * NoSuchMethodException, which init turns into code -2.
     */
    private void setBool(@NotNull Class<?> clazz, Object configObj,
                         String method, boolean value) throws Exception {
        clazz.getMethod(method, boolean.class).invoke(configObj, value);
    }

    /**
     * 优先使用系统 AndroidID；系统值为空或无效时，
     * 生成并持久化一个稳定的 AndroidID（UUID 无连字符，32 位）。
     */
    private String stableAndroidId(Context ctx) {
        // getString may yield null, which usable maps to an empty string, so the checks below need
        // no null test.
        String sys = "";
        try {
            sys = usable(Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch (Exception ignored) {}

        // The length check comes first because isZero reports true for an empty string, whose loop
        // has no characters.
        if (sys.length() > 0 && !isZero(sys)) return sys;

        SharedPreferences sp = ctx.getSharedPreferences("ocean_engine", Context.MODE_PRIVATE);
        // The saved value lives in the private "ocean_engine" preferences file, so the generated
        // ID survives restarts and stays the same across init and androidId calls.
        String saved = sp.getString("android_id", "");
        if (saved == null) saved = "";
        if (saved.length() > 0) return saved;

        // 生成 32 位 hex（UUID 不带连字符）并持久化。
        String generated = UUID.randomUUID().toString().replace("-", "");
        // apply() writes asynchronously, but the value is also returned directly, so this call
        // does not wait for the disk write.
        sp.edit().putString("android_id", generated).apply();
        return generated;
    }

    /** 识别"全 0"无效 ID。 */
    private boolean isZero(String s) {
        String lowered = s.trim().toLowerCase(Locale.ROOT);
        // True only when every character is '0'; for example "0000" gives true and "00a0" gives
        // false.
        for (char c : lowered.toCharArray()) if (c != '0') return false;
        return true;
    }

    /**
     * 通过 BDConvert.INSTANCE.getAppUniqueId 读 SDK 使用的 AndroidID。
     * SDK 未初始化或读取失败时返回 fallback。
     */
    private String reportedId(Context ctx, String fallback) {
        // Before a successful init the SDK ID is not read at all and the locally resolved ID is
        // returned.
        if (!inited) return fallback;
        try {
            Class<?> bd = Class.forName("com.bytedance.ads.convert.BDConvert");
            Object instance = bd.getField("INSTANCE").get(null);
            // Takes the first public getAppUniqueId with one parameter and passes the context to
            // it; if none matches, the loop ends and the fallback is returned.
            for (Method m : bd.getMethods()) {
                if (m.getName().equals("getAppUniqueId") && m.getParameterTypes().length == 1) {
                    Object id = m.invoke(instance, ctx);
                    String sid = id != null ? id.toString().trim() : "";
                    // A null, blank or all-zero SDK ID falls back to the local ID rather than
                    // being reported.
                    if (sid.length() == 0 || isZero(sid)) return fallback;
                    return sid;
                }
            }
        } catch (Throwable ignored) {}
        return fallback;
    }

    public Map<String, Object> init(@NotNull Activity activity, @NotNull String customOaidIn, boolean enableLog) {
        // Stored before the availability check, so even a -3 result updates the OAID.
        customOaid = usable(customOaidIn);
        // Resolved up front so that every result map, including the failure ones, carries an
        // android_id.
        String resolvedAndroidId = stableAndroidId(activity);

        if (!available()) {
            return mapOf(new Pair<>("code", -3),
                    new Pair<>("msg", "当前安装包未包含抖音插件"),
                    new Pair<>("android_id", resolvedAndroidId));
        }
        // A repeat call skips reconfiguration; the Android ID callback keeps the ID captured by
        // the first successful init.
        if (inited) {
            return mapOf(new Pair<>("code", 0),
                    new Pair<>("msg", "already inited"),
                    new Pair<>("android_id", reportedId(activity, resolvedAndroidId)));
        }
        try {
            Class<?> bd = Class.forName("com.bytedance.ads.convert.BDConvert");
            Object bdInstance = bd.getField("INSTANCE").get(null);

            Class<?> configClz = Class.forName("com.bytedance.ads.convert.config.BDConvertConfig");
            Object configObj = configClz.getDeclaredConstructor().newInstance();

            // 开启自动首次激活上报
            setBool(configClz, configObj, "setAutoSendLaunchEvent", true);
            // 日志
            setBool(configClz, configObj, "setEnableLog", enableLog);
            // 积极上报：session / oaid / IP fetch
            setBool(configClz, configObj, "setPlaySessionEnable", true);
            setBool(configClz, configObj, "setEnableOAID", true);
            setBool(configClz, configObj, "setEnableIPFetch", true);

            // 注入 stableAndroidId 得到的 AndroidID
            Class<?> androidIdCbClz = Class.forName(
                    "com.bytedance.ads.convert.depend.CustomAndroidIDCallback");
            // The lambda captures this call's resolved ID, so the SDK always gets that fixed
            // value.
            Object androidIdCb = stringCallback(
                    "com.bytedance.ads.convert.depend.CustomAndroidIDCallback",
                    () -> resolvedAndroidId);
            configClz.getMethod("setCustomAndroidIDCallback", androidIdCbClz).invoke(configObj, androidIdCb);

            // OAID 回调（返回调用方传入的自定义 OAID）
            Class<?> oaidCbClz = Class.forName(
                    "com.bytedance.ads.convert.depend.CustomOaidCallback");
            // A method reference rather than a captured string, so later changes to customOaid
            // reach the SDK.
            Object oaidCb = stringCallback(
                    "com.bytedance.ads.convert.depend.CustomOaidCallback",
                    OceanEngine::customOaidValue);
            configClz.getMethod("setCustomOaidCallback", oaidCbClz).invoke(configObj, oaidCb);

            // 执行 init(Context appCtx, BDConvertConfig, Activity current)
            Method initMethod = null;
            // Picks the first public init with three parameters; the argument order below is
            // application context, config, current activity.
            for (Method m : bd.getMethods()) {
                if (!m.getName().equals("init")) continue;
                if (m.getParameterTypes().length == 3) {
                    initMethod = m;
                    break;
                }
            }
            if (initMethod == null) {
                throw new NoSuchElementException("Array contains no element matching the predicate.");
            }
            initMethod.invoke(bdInstance,
                    activity.getApplicationContext(),
                    configObj,
                    activity);
            // Set only after the invoke returns, so any exception above reaches the catch with
            // inited still false.
            inited = true;
            return mapOf(new Pair<>("code", 0),
                    new Pair<>("msg", "ok"),
                    new Pair<>("android_id", reportedId(activity, resolvedAndroidId)));
        } catch (Throwable t) {
            // Reflective calls wrap SDK exceptions in InvocationTargetException, whose own message
            // is often null, so the fixed text is used then.
            return mapOf(new Pair<>("code", -2),
                    new Pair<>("msg", t.getMessage() != null ? t.getMessage() : "init failed"),
                    new Pair<>("android_id", resolvedAndroidId));
        }
    }

    /** 动态生成 CustomAndroidIDCallback / CustomOaidCallback 的实现（统一 get() 语义）。 */
    @NotNull
    private Object stringCallback(String className, StringSupplier supplier) throws ClassNotFoundException {
        Class<?> clz = Class.forName(className);
        // The proxy is defined in the interface's own class loader so the SDK can cast it to its
        // callback type.
        return Proxy.newProxyInstance(
                clz.getClassLoader(),
                new Class<?>[]{clz},
                (proxy, method, mArgs) -> {
                    String name = method.getName();
                    switch (name) {
                        case "get":
                            return supplier.get();
                        case "toString":
                            return className;
                        case "hashCode":
                            return className.hashCode();
                        case "equals":
                            // Reports true for any object implementing the interface, including
                            // another proxy, and false for a null or missing argument.
                            return clz.isInstance(mArgs != null && mArgs.length > 0 ? mArgs[0] : null);
                        default:
                            // 其他方法返回 null
                            return null;
                    }
                }
        );
    }

    @FunctionalInterface
    private interface StringSupplier {
        @Nullable String get();
    }

    /**
     * Maps null, blank and the all-zero UUID string to "", and otherwise returns the trimmed
     * value.
     */
    private String usable(@Nullable String v) {
        if (v == null) return "";
        String s = v.trim();
        if (s.length() == 0) return "";
        if ("00000000-0000-0000-0000-000000000000".equals(s)) return "";
        return s;
    }

    public String androidId(@NotNull Context context) {
        // The local ID is resolved first and possibly persisted, even when the SDK ID is then
        // returned instead.
        return reportedId(context, stableAndroidId(context));
    }

    /** 购买/付费事件 */
    public Map<String, Object> trackPurchase(
            @NotNull String transactionId,
            @NotNull String itemNumber,
            @NotNull String deduplicationKey,
            @NotNull String productName,
            double amountYuan) {
        if (!available()) {
            return mapOf(new Pair<>("code", -3), new Pair<>("msg", "当前安装包未包含抖音插件"));
        }
        if (!inited) {
            return mapOf(new Pair<>("code", -10), new Pair<>("msg", "SDK 未初始化"));
        }
        try {
            Class<?> helper = Class.forName("com.bytedance.ads.convert.event.ConvertReportHelper");
            // 元转分
            int amountCents = (int) Math.round(amountYuan * 100);
            Method m = null;
            for (Method mm : helper.getMethods()) {
                if (mm.getName().equals("onEventPurchase")
                        && mm.getParameterTypes().length == 8) {
                    m = mm;
                    break;
                }
            }
            if (m == null) {
                throw new NoSuchElementException("Array contains no element matching the predicate.");
            }
            // Boxed values are unboxed by reflection to match the eight parameters; the currency
            // is always "CNY" and the fixed integer 1 and true are sent on every purchase.
            invokeHelper(helper, m, new Object[]{
                    transactionId, itemNumber, deduplicationKey,
                    1, productName, "CNY", true, amountCents
            });
            return mapOf(new Pair<>("code", 0), new Pair<>("msg", "ok"));
        } catch (Throwable t) {
            return mapOf(new Pair<>("code", -2),
                    new Pair<>("msg", t.getMessage() != null ? t.getMessage() : "付费事件发送失败"));
        }
    }

    /** 注册事件 */
    public Map<String, Object> trackRegister(boolean isSuccess) {
        if (!available()) {
            return mapOf(new Pair<>("code", -3), new Pair<>("msg", "当前安装包未包含抖音插件"));
        }
        if (!inited) {
            return mapOf(new Pair<>("code", -10), new Pair<>("msg", "SDK 未初始化"));
        }
        try {
            Class<?> helper = Class.forName("com.bytedance.ads.convert.event.ConvertReportHelper");

            // 先 onEventV3("active_register")
            JSONObject params = new JSONObject();
            params.put("event_type", "active_register");
            params.put("origin_event", "active_register");

            Method onEventV3 = null;
            for (Method mm : helper.getMethods()) {
                if (mm.getName().equals("onEventV3") && mm.getParameterTypes().length == 2) {
                    onEventV3 = mm;
                    break;
                }
            }
            if (onEventV3 == null) {
                throw new NoSuchElementException("Array contains no element matching the predicate.");
            }
            // This event is sent before onEventRegister is looked up, so if that lookup or call
            // fails the first event has already gone out while -2 is returned.
            invokeHelper(helper, onEventV3, new Object[]{"active_register", params});

            // 再 onEventRegister(String method, boolean isSuccess)
            Method onEventRegister = null;
            for (Method mm : helper.getMethods()) {
                // The String first-parameter check picks the overload that takes a method name,
                // which here is always "account".
                if (mm.getName().equals("onEventRegister") && mm.getParameterTypes().length == 2
                        && mm.getParameterTypes()[0] == String.class) {
                    onEventRegister = mm;
                    break;
                }
            }
            if (onEventRegister == null) {
                throw new NoSuchElementException("Array contains no element matching the predicate.");
            }
            invokeHelper(helper, onEventRegister, new Object[]{"account", isSuccess});
            return mapOf(new Pair<>("code", 0), new Pair<>("msg", "ok"));
        } catch (Throwable t) {
            return mapOf(new Pair<>("code", -2),
                    new Pair<>("msg", t.getMessage() != null ? t.getMessage() : "注册事件发送失败"));
        }
    }

    /**
     * 反射调用 ConvertReportHelper 的静态方法或 Kotlin object 的实例方法。
     * Kotlin `object` 方法可能是 @JvmStatic 修饰（真静态）或实例方法（需走 INSTANCE）。
     */
    private void invokeHelper(@NotNull Class<?> helper, @NotNull Method m,
                              Object[] args) throws Exception {
        // Static methods are invoked with a null receiver; otherwise the receiver is the class's
        // public static INSTANCE field, whose absence throws and becomes code -2 in the caller.
        if (Modifier.isStatic(m.getModifiers())) {
            m.invoke(null, args);
        } else {
            Object instance = helper.getField("INSTANCE").get(null);
            m.invoke(instance, args);
        }
    }
}
