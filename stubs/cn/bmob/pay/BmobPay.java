package cn.bmob.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Bmob pay SDK (Alipay / WeChat pay, a billing service that can't be had here).
 * It takes no money: every payment answers unpaid, unless a test itself calls {@link #answerPaid}.
 */
public class BmobPay {
    private static boolean sAnswerPaid = false;

    public interface PayListener {
        void done(boolean paid, String reason);
    }

    /** For tests only: what the stand-in answers to the next payments. */
    public static void answerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    public static void pay(Activity activity, String name, String description, double price,
                           boolean alipay, final PayListener listener) {
        final boolean paid = sAnswerPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.done(paid, paid ? "paid" : "no payment service here");
            }
        });
    }
}
