package com.android.wechat.redpacket.fafa;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * 锁屏数字密码: 自动解锁抢红包时输入
 */
public class EditPasswordPreference extends DialogPreference {
    public static final String PREF_DIGITAL_LOCKED_PASSWORD = "pref_digital_locked_password";

    private EditText mPasswordEditText;

    public EditPasswordPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.preference_password);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        mPasswordEditText = (EditText) view.findViewById(R.id.password_edit_text);
        mPasswordEditText.setText(getSharedPreferences().getString(PREF_DIGITAL_LOCKED_PASSWORD, ""));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            String password = mPasswordEditText.getText().toString();
            SharedPreferences.Editor editor = getEditor();
            editor.putString(PREF_DIGITAL_LOCKED_PASSWORD, password);
            editor.commit();
            callChangeListener(password);
        }

        super.onDialogClosed(positiveResult);
    }
}
