/*
 * Shows a tipping screen where the user picks an amount from four buttons, may type a custom
 * amount in a dialog, and then starts a payment. The buttons act as one single-choice group
 * through their selected state. mRewardMoney holds the chosen amount as text until the pay button
 * parses it into mPayMoney. Payment goes either to PayActivity with intent extras or to
 * Util.useWanPuPay, which on API 23 and later first needs READ_PHONE_STATE. requestPermissions and
 * onRequestPermissionsResult handle that request, and the app exits through Util.exitApp once the
 * permission is held or a settings request returns.
 */
package com.android.wechat.redpacket.fafa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * 赞赏功能
 */
public class RewardActivity extends Activity {
    private final String TAG = "RewardActivity";

    /**
     * Amount buttons: default (2), two alternates (5 each) and custom; mListenter keeps their
     * selected states mutually exclusive.
     */
    private Button mDefautPayBtn;
    private Button mOtherPayBtn1;
    private Button mOtherPayBtn2;
    private Button mCustomRbtn;

    /**
     * Parsed from mRewardMoney only when the pay button is tapped, then passed as the price to
     * either payment route.
     */
    private double mPayMoney;
    /**
     * Kept so that a tap on the custom button while the dialog is on screen re-shows it instead of
     * building another.
     */
    private AlertDialog mCustomDialog;
    /**
     * Chosen amount as text: "2" is the default, either alternate button sets "5", and digits
     * confirmed in the custom dialog replace it.
     */
    private String mRewardMoney = "2";
    /**
     * Plain number class, so the custom field accepts only digits, with no sign or decimal point.
     */
    private static final int INPUT_TYPE_CUSTOM = InputType.TYPE_CLASS_NUMBER;

    /**
     * Shared by the runtime request, the fallback popup and the result callback, so all three
     * refer to the same request.
     */
    private static final int REQUIRED_PERMISSIONS_REQUEST_CODE_LIST = 1;

    /**
     * Sizes the container against a 1080x1920 reference, marks the default amount selected, and
     * wires the pay button and the four amount buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_pay);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.reward_pay_container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int W = d.getWidth();
        int H = d.getHeight();
        // Scales 910 px by screen height relative to 1920; e.g. H=1920 gives 910, which is kept,
        // while H=2560 gives 1213, which exceeds 910 and is replaced by 850.
        params.height = 910 * H / 1920;
        if (params.height > 910) {
            params.height = 850;
        }
        // Same scaling for width against 1080; W=1080 gives 750, which is kept, while W=1440 gives
        // 1000, which is replaced by 650.
        params.width = 750 * W / 1080;
        if (params.width > 750) {
            params.width = 650;
        }
        container.setLayoutParams(params);
        mDefautPayBtn = (Button) findViewById(R.id.default_pay);
        // Matches the initial mRewardMoney of "2".
        mDefautPayBtn.setSelected(true);
        mOtherPayBtn1 = (Button) findViewById(R.id.other_pay_btn1);
        mOtherPayBtn2 = (Button) findViewById(R.id.other_pay_btn2);
        mCustomRbtn = (Button) findViewById(R.id.custom_pay_btn);

        Button rewardPayBtn = (Button) findViewById(R.id.reward_pay_btn);
        rewardPayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RewardActivity.this, PayActivity.class);
                // Custom selected but no amount confirmed yet (the text is still the placeholder)
                // falls back to the default amount of 2.
                if (mCustomRbtn.isSelected() && "自定义".equals(mCustomRbtn.getText())) {
                    mRewardMoney = "2";
                }
                // Input allows only digits and an empty entry cannot be confirmed, so this parses
                // "2", "5" or, e.g., "8" into 8.0.
                mPayMoney = Double.parseDouble(mRewardMoney);
                // This route hands the payment to PayActivity through extras; the description
                // joins the channel string, the phone info and the label with underscores.
                if (Util.isShouldUseBombPay()) {
                    intent.putExtra("pay_name", "打赏");
                    intent.putExtra("pay_title", "打赏");
                    intent.putExtra("pay_description", Util.getchannelStr()
                            + "_" + Util.getPhoneInfo() + "_" + "打赏");
                    intent.putExtra("pay_price", mPayMoney);
                    startActivity(intent);
                } else {
                    // Below API 23 the permission is granted at install, so only newer devices may
                    // need the runtime request before the other route runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!PermissionsUtil.hasReadPhoneStatePermission(RewardActivity.this))) {
                        requestPermissions();
                    } else {
                        Util.useWanPuPay("打赏", mPayMoney, RewardActivity.this);
                    }
                }
            }
        });
        // One shared listener tells the four buttons apart by view id.
        mDefautPayBtn.setOnClickListener(mListenter);
        mOtherPayBtn1.setOnClickListener(mListenter);
        mOtherPayBtn2.setOnClickListener(mListenter);
        mCustomRbtn.setOnClickListener(mListenter);
    }

    /**
     * Asks for READ_PHONE_STATE through the system prompt, or shows the app's own popup when the
     * permission is marked as refused for good and the manufacturer check below matches.
     */
    public void requestPermissions() {
        Log.i(TAG, "[read_phone_state] request read_phone_state Permissions");
        String[] list = {Manifest.permission.READ_PHONE_STATE};
        ArrayList<String> showAgainPermissionList = new ArrayList<>();
        if (list != null && list.length != 0) {
            for (String permission : list) {
                // Collects permissions the user has permanently refused, which the system prompt
                // would no longer show.
                if (PermissionsUtil.isPermissionRevokedByUserFixed(this, permission, this.getPackageName())) {
                    showAgainPermissionList.add(permission);
                }
            }

            // The system request runs when nothing was permanently refused or the manufacturer
            // differs from the one named here; only both conditions together lead to the popup.
            if (showAgainPermissionList.size() == 0 || !"samsung".equals(Util.getPhoneManufacturer())) {
                this.requestPermissions(list, REQUIRED_PERMISSIONS_REQUEST_CODE_LIST);
            } else {
                PermissionsUtil.showReqeustPermissionPopup(this, REQUIRED_PERMISSIONS_REQUEST_CODE_LIST, this.getString(R.string.pay_funtion), showAgainPermissionList, false);
            }
        }
    }

    /**
     * After the system prompt, on devices of any other manufacturer, a denial while the permission
     * is still missing opens the popup. Then, for this request code, holding the permission exits
     * the app through Util.exitApp.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "[read_phone_state] onRequestPermissionsResult");
        if (!"samsung".equals(Util.getPhoneManufacturer()) && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED && !PermissionsUtil.hasReadPhoneStatePermission(this)) {
            ArrayList<String> showAgainPermissionList = new ArrayList<>();
            showAgainPermissionList.add(Manifest.permission.READ_PHONE_STATE);
            PermissionsUtil.showReqeustPermissionPopup(this, REQUIRED_PERMISSIONS_REQUEST_CODE_LIST, this.getString(R.string.pay_funtion), showAgainPermissionList, false);
        }
        if (requestCode == REQUIRED_PERMISSIONS_REQUEST_CODE_LIST) {
            if (PermissionsUtil.hasReadPhoneStatePermission(this)) {
                Util.exitApp(this);
            }
        }
    }

    /**
     * Returning from a request made with PermissionsUtil.REQUEST_CODE_APP_SETTINGS exits the app
     * whatever resultCode is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PermissionsUtil.REQUEST_CODE_APP_SETTINGS) {
            Util.exitApp(this);
        }
    }

    /**
     * Tapping a selected alternate button toggles back to the default of 2. Tapping an unselected
     * one selects it alone, sets 5 and resets the custom button's text to the placeholder, so an
     * old custom amount stops showing.
     */
    private View.OnClickListener mListenter = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.other_pay_btn1) {
                if (mOtherPayBtn1 != null) {
                    if (mOtherPayBtn1.isSelected()) {
                        mOtherPayBtn1.setSelected(false);
                        mDefautPayBtn.setSelected(true);
                        mRewardMoney = "2";
                    } else {
                        mRewardMoney = "5";
                        mOtherPayBtn1.setSelected(true);
                        mDefautPayBtn.setSelected(false);
                        mOtherPayBtn2.setSelected(false);
                        mCustomRbtn.setSelected(false);
                        mCustomRbtn.setText("自定义");
                    }
                }
            } else if (v.getId() == R.id.other_pay_btn2) {
                if (mOtherPayBtn2 != null) {
                    if (mOtherPayBtn2.isSelected()) {
                        mOtherPayBtn2.setSelected(false);
                        mDefautPayBtn.setSelected(true);
                        mRewardMoney = "2";
                    } else {
                        mRewardMoney = "5";
                        mOtherPayBtn2.setSelected(true);
                        mDefautPayBtn.setSelected(false);
                        mOtherPayBtn1.setSelected(false);
                        mCustomRbtn.setSelected(false);
                        mCustomRbtn.setText("自定义");
                    }
                }
            } else if (v.getId() == R.id.custom_pay_btn) {
                // Custom always selects itself and opens the dialog. mRewardMoney changes only
                // when the dialog is confirmed, and the pay button falls back to 2 while the
                // placeholder text remains.
                if (mCustomRbtn != null) {
                    mCustomRbtn.setSelected(true);
                    mDefautPayBtn.setSelected(false);
                    mOtherPayBtn1.setSelected(false);
                    mOtherPayBtn2.setSelected(false);
                    createCustomDialog();
                }
            } else if (v.getId() == R.id.default_pay) {
                if (mDefautPayBtn != null) {
                    // Tapping the default while it is already selected does nothing, so it cannot
                    // be deselected this way.
                    if (!mDefautPayBtn.isSelected()) {
                        mRewardMoney = "2";
                        mDefautPayBtn.setSelected(true);
                        mOtherPayBtn1.setSelected(false);
                        mOtherPayBtn2.setSelected(false);
                        mCustomRbtn.setSelected(false);
                        mCustomRbtn.setText("自定义");
                    }
                }
            }
        }
    };

    /**
     * Builds a new dialog whenever none is showing, so each opening gets a fresh EditText; the
     * else branch is reached only while the dialog is already on screen.
     */
    private void createCustomDialog() {
        if (mCustomDialog == null || !mCustomDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogTheme);
            LayoutInflater adbInflater = LayoutInflater.from(builder.getContext());
            View customMoneyLayout = adbInflater.inflate(R.layout.custom_reward_money, null);
            final EditText editText = (EditText) customMoneyLayout.findViewById(R.id.custom_dialog_content);
            editText.setInputType(INPUT_TYPE_CUSTOM);
            // Prefills the last confirmed custom amount; e.g. after confirming 8 the button reads
            // "8元" and the field opens with 8.
            if (!"自定义".equals(mCustomRbtn.getText())) {
                editText.setText(mRewardMoney);
            }
            editText.requestFocus();
            builder.setTitle("自定义打赏金额");
            editText.setSaveEnabled(true);
            editText.setImeOptions(EditorInfo.IME_ACTION_GO);
            builder.setView(customMoneyLayout);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Stores the trimmed digits as the new amount; the OK button is disabled for
                    // empty text, so the value cannot be empty here.
                    mRewardMoney = editText.getText().toString().trim();
                    if (mRewardMoney != null && mCustomRbtn != null) {
                        mCustomRbtn.setText(mRewardMoney + "元");
                    }
                    hideInputMethod(editText);
                }
            });
            // Cancel only dismisses the dialog; the previous amount and button text are kept.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface arg0) {
                    hideInputMethod(editText);
                }
            });
            // Returns false so the back key still reaches the dialog and cancels it after the
            // keyboard is hidden.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                public boolean onKey(DialogInterface arg0, int keyCod, KeyEvent event) {
                    if (keyCod == KeyEvent.KEYCODE_BACK) {
                        hideInputMethod(editText);
                    }
                    return false;
                }
            });
            mCustomDialog = builder.create();
            // The positive button exists only once the dialog is shown, so its enabled state is
            // first set here.
            mCustomDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    updateCustomDialogOkButtonState(mCustomDialog, editText);
                    // show soft input
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Runs 50 ms after the dialog appears and toggles the soft keyboard
                            // for the focused field.
                            showInputMethod();
                        }

                    }, 50);
                }

            });
            editText.addTextChangedListener(new TextWatcher() {

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Re-checks the OK button on every edit, so clearing the field disables
                    // confirmation.
                    updateCustomDialogOkButtonState(mCustomDialog, editText);
                }
            });
            // automatically pop up soft input
            mCustomDialog.show();
        } else {
            mCustomDialog.show();
        }
    }

    /**
     * Enables the positive button only when the trimmed text is non-empty; e.g. an empty field
     * disables it and "8" enables it.
     */
    void updateCustomDialogOkButtonState(AlertDialog dialog, EditText content) {
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setEnabled(!TextUtils.isEmpty(content.getText().toString().trim()));
    }

    /**
     * toggleSoftInput flips the keyboard's current visibility rather than forcing it to show;
     * HIDE_NOT_ALWAYS applies when the toggle hides it.
     */
    private void showInputMethod() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Uses the field's window token, so it takes effect only while the EditText is attached to a
     * window.
     */
    private void hideInputMethod(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
