package com.android.wechat.redpacket.fafa;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class DelayDialogPreference extends DialogPreference {
    public static final String PREF_OPEN_REDPACKET__DELAY = "pref_open_red_packet_delay";

    private SeekBar seekBar;

    private TextView textView;
    private String mOpenRedPacketRightNow;

    public DelayDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.preference_seekbar);
        mOpenRedPacketRightNow = getContext().getResources().getString(R.string.open_hongbao_right_now);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        int delay = getSharedPreferences().getInt(PREF_OPEN_REDPACKET__DELAY,
                0);

        seekBar = (SeekBar) view.findViewById(R.id.delay_seekBar);

        seekBar.setProgress(delay);

        textView = (TextView) view.findViewById(R.id.pref_seekbar_textview);
        if (delay == 0) {
            textView.setText(mOpenRedPacketRightNow);
        } else {
            textView.setText(String
                    .format(getContext()
                            .getResources()
                            .getString(
                                    R.string.open_hongbao_delay),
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
                    textView.setText(mOpenRedPacketRightNow);
                } else {
                    textView.setText(String.format(getDialog().getContext()
                            .getResources()
                            .getString(R.string.open_hongbao_delay), progress));
                }
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            SharedPreferences.Editor editor = getEditor();
            editor.putInt(PREF_OPEN_REDPACKET__DELAY,
                    seekBar.getProgress());
            editor.commit();
        }

        callChangeListener(seekBar.getProgress());

        super.onDialogClosed(positiveResult);
    }
}
