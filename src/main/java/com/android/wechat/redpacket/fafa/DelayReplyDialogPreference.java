package com.android.wechat.redpacket.fafa;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 延时自动回复: 与延时拆红包同一个对话框, 只是key和文字不同
 */
public class DelayReplyDialogPreference extends DelayDialogPreference {
    public static final String PREF_AUTO_REPLY_DELAY = "pref_auto_reply_delay";

    public DelayReplyDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs, PREF_AUTO_REPLY_DELAY, R.string.auto_reply_right_now, R.string.auto_reply_delay);
    }
}
