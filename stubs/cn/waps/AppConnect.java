package cn.waps;

import android.content.Context;

/**
 * Stand-in for the WanPu ad SDK (an ad service, not rebuilt here): it shows no ads.
 */
public class AppConnect {
    private static AppConnect sInstance;

    private AppConnect() {
    }

    public static synchronized AppConnect getInstance(String appId, String channel, Context context) {
        if (sInstance == null) {
            sInstance = new AppConnect();
        }
        return sInstance;
    }
}
