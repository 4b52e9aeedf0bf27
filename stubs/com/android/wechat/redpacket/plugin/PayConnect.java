package com.android.wechat.redpacket.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the WanPu pay SDK (a billing service that can't be had here). It takes no money:
 * every payment answers unpaid, unless a test itself calls {@link #answerPaid(boolean)}.
 */
public class PayConnect {
    private static PayConnect sInstance;
    private static boolean sAnswerPaid = false;

    public interface PayResultListener {
        void onPayFinish(boolean paid, String result);
    }

    private PayConnect() {
    }

    public static synchronized PayConnect getInstance(String appId, String channel, Context context) {
        if (sInstance == null) {
            sInstance = new PayConnect();
        }
        return sInstance;
    }

    /** For tests only: what the stand-in answers to the next payments. */
    public static void answerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    public void pay(Context context, String goodsName, float price, final PayResultListener listener) {
        final boolean paid = sAnswerPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayFinish(paid, paid ? "paid" : "no payment service here");
            }
        });
    }
}
