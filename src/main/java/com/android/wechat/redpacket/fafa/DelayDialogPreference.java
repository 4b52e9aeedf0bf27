/*
 * Preference whose dialog holds a seek bar for a delay stored as an int under a configurable key.
 * The label shows the right-now text at 0, or the delay format filled with the value, and updates
 * as the bar moves. Only a positive close writes the value and notifies the change listener.
 * Subclasses reuse the dialog through the protected constructor with their own key and strings.
 */
package com.android.wechat.redpacket.fafa;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class DelayDialogPreference extends DialogPreference {
    public static final String PREF_OPEN_REDPACKET_DELAY = "pref_open_red_packet_delay";

    private SeekBar seekBar;

    private TextView textView;
    private String mRightNowText;
    /**
     * Storage key, fixed at construction; the public constructor uses PREF_OPEN_REDPACKET_DELAY.
     */
    private final String mDelayKey;
    /**
     * String resource used with String.format and one int argument, the delay value.
     */
    private final int mDelayFormatId;

    public DelayDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, PREF_OPEN_REDPACKET_DELAY, R.string.open_hongbao_right_now, R.string.open_hongbao_delay);
    }

    /**
     * 延时设置共用的对话框: 存储的key, 立即的文字, 延时的格式
     */
    protected DelayDialogPreference(Context context, AttributeSet attrs, String delayKey, int rightNowId, int delayFormatId) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.preference_seekbar);
        mRightNowText = getContext().getResources().getString(rightNowId);
        mDelayKey = delayKey;
        mDelayFormatId = delayFormatId;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // An unset key reads as 0, which starts the bar at zero and shows the right-now text.
        int delay = getSharedPreferences().getInt(mDelayKey,
                0);

        // seekBar and textView are rebound each time the dialog view is built; onDialogClosed
        // reads seekBar, so it relies on this having run.
        seekBar = (SeekBar) view.findViewById(R.id.delay_seekBar);

        seekBar.setProgress(delay);

        textView = (TextView) view.findViewById(R.id.pref_seekbar_textview);
        if (delay == 0) {
            textView.setText(mRightNowText);
        } else {
            textView.setText(String
                    .format(getContext()
                            .getResources()
                            .getString(
                                    mDelayFormatId),
                            delay));

        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress,
                    boolean fromUser) {
                if (progress == 0) {
                    textView.setText(mRightNowText);
                } else {
                    textView.setText(String.format(getDialog().getContext()
                            .getResources()
                            .getString(mDelayFormatId), progress));
                }
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancelling leaves the stored value unchanged. On OK the value is committed before
        // callChangeListener runs, and that call's return value is ignored, so a listener cannot
        // veto the write.
        if (positiveResult) {
            SharedPreferences.Editor editor = getEditor();
            editor.putInt(mDelayKey,
                    seekBar.getProgress());
            editor.commit();
            callChangeListener(seekBar.getProgress());
        }

        super.onDialogClosed(positiveResult);
    }
}
