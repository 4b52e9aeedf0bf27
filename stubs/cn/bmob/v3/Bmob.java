package cn.bmob.v3;

import android.content.Context;

/**
 * Stand-in for the Bmob cloud SDK (a backend server that can't be had here). The "server" is
 * {@link BmobServer}: data held in memory, empty until a test stores some.
 */
public class Bmob {

    public static void initialize(Context context, String appId) {
    }
}
