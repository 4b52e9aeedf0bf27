package com.android.wechat.redpacket.fafa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// 开机自启动
public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "HongbaoABootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive:");

        // Runs for any broadcast that reaches this receiver; the action is not checked.
        Util.startHongBaoService(context);
    }
}
