package com.android.wechat.redpacket.fafa;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

// PLACEHOLDER so the tree compiles: to be written (issue 5)
public class DelayReplyDialogPreference extends DialogPreference {
    public DelayReplyDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
