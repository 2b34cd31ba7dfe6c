/*
 * Stand-in for the ad-conversion SDK (not the real one, which no registry serves): only what
 * OceanEngine calls. The app answers the OAID the SDK should report.
 */
package com.bytedance.ads.convert.depend;

public interface CustomOaidCallback {
    String get();
}
