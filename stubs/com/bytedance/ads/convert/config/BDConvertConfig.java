/*
 * Stand-in for the ad-conversion SDK (not the real one, which no registry serves): only what
 * OceanEngine calls. Keeps the switches and callbacks that the app sets.
 */
package com.bytedance.ads.convert.config;

import com.bytedance.ads.convert.depend.CustomAndroidIDCallback;
import com.bytedance.ads.convert.depend.CustomOaidCallback;

public class BDConvertConfig {
    private boolean autoSendLaunchEvent;
    private boolean enableLog;
    private boolean playSessionEnable;
    private boolean enableOAID;
    private boolean enableIPFetch;
    private CustomAndroidIDCallback androidIdCallback;
    private CustomOaidCallback oaidCallback;

    public void setAutoSendLaunchEvent(boolean value) { autoSendLaunchEvent = value; }

    public void setEnableLog(boolean value) { enableLog = value; }

    public void setPlaySessionEnable(boolean value) { playSessionEnable = value; }

    public void setEnableOAID(boolean value) { enableOAID = value; }

    public void setEnableIPFetch(boolean value) { enableIPFetch = value; }

    public void setCustomAndroidIDCallback(CustomAndroidIDCallback callback) { androidIdCallback = callback; }

    public void setCustomOaidCallback(CustomOaidCallback callback) { oaidCallback = callback; }

    public CustomAndroidIDCallback getCustomAndroidIDCallback() { return androidIdCallback; }

    public CustomOaidCallback getCustomOaidCallback() { return oaidCallback; }

    @Override
    public String toString() {
        return "autoSendLaunchEvent=" + autoSendLaunchEvent + " enableLog=" + enableLog
                + " playSessionEnable=" + playSessionEnable + " enableOAID=" + enableOAID
                + " enableIPFetch=" + enableIPFetch;
    }
}
