package com.android.wechat.redpacket.fafa;

import android.content.Context;

// PLACEHOLDER so the tree compiles: to be written (issue 4)
public class RedPacketLogDBHelper {
    public static RedPacketLogDBHelper getInstance(Context context) {
        return new RedPacketLogDBHelper();
    }

    public long getTotalCount() {
        return 0;
    }

    public long getTotalValue() {
        return 0;
    }

    public void insert(String name, long date, int value) {
    }
}
