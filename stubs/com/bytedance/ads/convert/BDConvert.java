/*
 * Stand-in for the ad-conversion SDK (not the real one, which no registry serves): only what
 * OceanEngine calls. init keeps the config and logs the launch event it would send, with the
 * Android ID and OAID that the config's callbacks answer; nothing goes over the network.
 */
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.ads.convert.config.BDConvertConfig;

public final class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();

    private BDConvertConfig config;

    private BDConvert() {}

    public void init(Context context, BDConvertConfig config, Activity activity) {
        this.config = config;
        Log.i("BDConvert", "init context=" + context.getClass().getName()
                + " activity=" + activity.getClass().getName() + " " + config
                + " launch_event android_id=" + config.getCustomAndroidIDCallback().get()
                + " oaid=" + config.getCustomOaidCallback().get());
    }

    public String getAppUniqueId(Context context) {
        return config == null ? null : config.getCustomAndroidIDCallback().get();
    }
}
