/*
 * Shows an advanced settings screen whose switches and text fields are locked behind paid feature
 * unlocks. onCreate inflates the preference XML, registers this activity as the change or click
 * listener of each preference, and reads the prices and whether payment is enabled from Util.
 * onResume then reloads the purchase flags from the default shared preferences, redraws every
 * summary, and forces some switches off when the service reported by Util.checkServiceIsOn is off.
 * Each change goes through onPreferenceChange, which either opens a purchase or registration
 * screen through shouldBuyVip, refuses it through isServiceOffOrAutoOpenRPOff, or applies the
 * value by hand. The ringtone entry uses a click listener and its own single-choice dialog, and
 * stores the chosen index under a separate key.
 */
package com.android.wechat.redpacket.fafa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.util.Log;

public class AdvanceSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "AdvanceSettings";
    private SwitchPreference mAllVipPreference;
    private SwitchPreference mInChatRoomPreference, mScreenOffPreference, mUnlockPswPreference,
            mBackToHomePreference, mReplyPreference, mProtectPreference;
    private EditPasswordPreference mEditPasswordPreference;
    private DelayDialogPreference mDelayDialogPreference;
    private DelayReplyDialogPreference mDelayReplyDialogPreference;
    private EditTextPreference mEditExcludePreference, mEditReplySettingPreference;
    /**
     * Ringtone names loaded in refreshSummary; the stored ringtone id is an index into this array,
     * so the dialog and updateRingtone rely on refreshSummary having run first, which onResume
     * ensures.
     */
    private String[] mRingtoneList;

    private Preference mRingTonePreference;
    private PreferenceScreen mAdvanceSetting;
    /**
     * Refreshed on every onResume; while false, isServiceOffOrAutoOpenRPOff refuses every key
     * except the service key.
     */
    private boolean mIsServiceOn = false;
    private SharedPreferences mSharedPreferences;

    /**
     * When false, every gated branch below treats the feature as unlocked, whatever the purchase
     * flags say.
     */
    private boolean mShouldOpenPay = true;
    /**
     * Purchase flags, reloaded from the default shared preferences in each onResume; the all-VIP
     * flag unlocks every gated feature on its own.
     */
    private boolean mHasBuyAllVip = false;
    private boolean mHasBuyRingtoneVip = false;
    private boolean mHasBuyScreenOffVip = false;
    private boolean mHasBuyUnlockPSWVip = false;
    private boolean mHasBuyDelaytimeVip = false;
    private boolean mHasBuyExculeWordVip = false;
    private boolean mHasBuyAutoReplyVip = false;
    private boolean mHasBuyProtectionVip = false;
    /**
     * Mirrors the stored pref_get_red_packet switch; it is read in onResume and checked before
     * most features may be turned on.
     */
    private boolean mIsAutoOpenRedPacketOn = false;
    /**
     * Defaults only; onCreate replaces each price with the value from Util before any purchase
     * screen can be opened.
     */
    private double mPayAllVipMoney = 28.8;
    private double mPayRingtoneMoney = 5.0;
    private double mPayScreenOffMoney = 10.0;
    private double mPayUnlockPswMoney = 13.8;
    private double mPayDelaytimeMoney = 3.0;
    private double mPayExculeWordMoney = 3.8;
    private double mPayAutoReplyMoney = 3.8;
    private double mPayProtectMoney = 3.0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // The XML must declare every key that init looks up; findPreference returns null for a
        // missing key, and the listener call that follows would then throw.
        addPreferencesFromResource(R.xml.advance_settings);
        // init runs before mSharedPreferences is assigned, so it reads stored values through each
        // preference's own getSharedPreferences.
        init();
        setTitle("高级设置");
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once at creation; the gating in refreshSummary and onPreferenceChange uses this
        // cached value, while only the all-VIP title asks Util again.
        mShouldOpenPay = Util.isShouldOpenPay(this);
        mPayAllVipMoney = Util.getPayAllVipMoney();
        mPayRingtoneMoney = Util.getPayRingtoneMoney();
        mPayScreenOffMoney = Util.getPayScreenOffMoney();
        mPayUnlockPswMoney = Util.getPayUnlockPswMoney();
        mPayDelaytimeMoney = Util.getPayDelaytimeMoney();
        mPayExculeWordMoney = Util.getPayExculeWordMoney();
        mPayAutoReplyMoney = Util.getPayAutoReplyMoney();
        mPayProtectMoney = Util.getPayProtectMoney();
    }

    /**
     * Looks up each preference, registers this activity as its listener, and sets the starting
     * enabled state of the dependent editors from the stored switches: the reply text and reply
     * delay follow pref_auto_reply, and the password editor follows
     * pref_unlock_password_get_packet. For example, with pref_auto_reply stored as false, both
     * reply editors start disabled.
     */
    private void init() {
        mAdvanceSetting = (PreferenceScreen) findPreference("pref_advance_setting");

        mAllVipPreference = (SwitchPreference) findPreference("pref_red_packet_all_vip");
        mAllVipPreference.setOnPreferenceChangeListener(this);
        
        mInChatRoomPreference = (SwitchPreference) findPreference("pref_in_chatroom_get_packet");
        mInChatRoomPreference.setOnPreferenceChangeListener(this);

        mScreenOffPreference = (SwitchPreference) findPreference("pref_screen_off_get_packet");
        mScreenOffPreference.setOnPreferenceChangeListener(this);

        mUnlockPswPreference = (SwitchPreference) findPreference("pref_unlock_password_get_packet");
        mUnlockPswPreference.setOnPreferenceChangeListener(this);

        // The key contains a space and must match the XML and the case label in onPreferenceChange
        // exactly.
        mProtectPreference = (SwitchPreference) findPreference("pref_title protection");
        mProtectPreference.setOnPreferenceChangeListener(this);
        mBackToHomePreference = (SwitchPreference) findPreference("back_to_home");
        mBackToHomePreference.setOnPreferenceChangeListener(this);

        mEditExcludePreference = (EditTextPreference) findPreference("pref_watch_exclude_red_packet");
        mEditExcludePreference.setOnPreferenceChangeListener(this);

        mReplyPreference = (SwitchPreference) findPreference("pref_auto_reply");
        mReplyPreference.setOnPreferenceChangeListener(this);
        // Read straight from storage so the editors' enabled state is right before the user
        // touches anything.
        boolean hasOpenReply = mReplyPreference.getSharedPreferences().getBoolean("pref_auto_reply", false);
        mEditReplySettingPreference = (EditTextPreference) findPreference("pref_auto_reply_setting");
        mEditReplySettingPreference.setOnPreferenceChangeListener(this);
        mEditReplySettingPreference.setEnabled(hasOpenReply);
        boolean hasOpenUnLockPsw = mUnlockPswPreference.getSharedPreferences().getBoolean("pref_unlock_password_get_packet", false);

        mEditPasswordPreference = (EditPasswordPreference) findPreference("pref_digital_locked_password");
        mEditPasswordPreference.setOnPreferenceChangeListener(this);
        mEditPasswordPreference.setEnabled(hasOpenUnLockPsw);
        mDelayDialogPreference = (DelayDialogPreference) findPreference("pref_open_red_packet_delay");
        mDelayDialogPreference.setOnPreferenceChangeListener(this);
        mDelayReplyDialogPreference = (DelayReplyDialogPreference) findPreference("pref_auto_reply_delay");
        mDelayReplyDialogPreference.setOnPreferenceChangeListener(this);
        mDelayReplyDialogPreference.setEnabled(hasOpenReply);
        mRingTonePreference = findPreference("pref_red_packet_notification_ringtone");
        // The ringtone entry has no change listener; its value is picked in
        // showChooseRingtoneDialog and stored as an integer id.
        mRingTonePreference.setOnPreferenceClickListener(this);
    }

    /**
     * Rewrites the titles and summaries from stored values and the purchase flags, so it must run
     * after onResume has loaded those flags. Each gated item shows either its stored value or a
     * locked message; a feature counts as unlocked when the all-VIP flag holds, when its own flag
     * holds, or when payment is turned off.
     */
    private void refreshSummary() {
        if (null != mAllVipPreference) {
            boolean shouldOpenPay = Util.isShouldOpenPay(this);
            if (shouldOpenPay) {
                mAllVipPreference.setTitle("VIP超级特权");
            } else {
                mAllVipPreference.setTitle("高级设置");
            }
        }
        if (null != mEditExcludePreference) {
            SharedPreferences sp = mEditExcludePreference.getSharedPreferences();
            // The default is the summary resource itself, so comparing against it below tells a
            // real stored value apart from no value at all.
            String summary = sp.getString("pref_watch_exclude_red_packet", getString(R.string.exclude_summary));
            if (mHasBuyAllVip || mHasBuyExculeWordVip || !mShouldOpenPay) {
                // Pushing a stored value back through setText keeps the edit dialog's text in line
                // with storage; the placeholder default is never written.
                if (!summary.equals(getString(R.string.exclude_summary))) {
                    mEditExcludePreference.setText(summary);
                }
                // An empty stored string falls back to the generic summary instead of showing a
                // blank line.
                if (TextUtils.isEmpty(summary)) {
                    mEditExcludePreference.setSummary(R.string.exclude_summary);
                } else {
                    mEditExcludePreference.setSummary(summary);
                }
            } else {
                mEditExcludePreference.setSummary(getResources().getString(R.string.not_open_vip_summary));
            }

        }
        if (null != mEditReplySettingPreference) {
            String replySummary = mEditReplySettingPreference.getSharedPreferences().getString("pref_auto_reply_setting", getString(R.string.reply_summary));
            if (mHasBuyAllVip || mHasBuyAutoReplyVip || !mShouldOpenPay) {
                if (!replySummary.equals(getString(R.string.reply_summary))) {
                    mEditReplySettingPreference.setText(replySummary);
                }
                if (TextUtils.isEmpty(replySummary)) {
                    mEditReplySettingPreference.setSummary(R.string.reply_summary);
                } else {
                    mEditReplySettingPreference.setSummary(replySummary);
                }
            } else {
                mEditReplySettingPreference.setSummary("该功能还没有开启,请点击自动回复开启VIP");
            }

        }
        if (null != mDelayReplyDialogPreference) {
            if (mHasBuyAllVip || mHasBuyAutoReplyVip || !mShouldOpenPay) {
                // A delay of 0 means no delay and shows the generic text; any other value fills
                // the format string, e.g. 5 is put into the auto_reply_delay pattern.
                int delay = mDelayReplyDialogPreference.getSharedPreferences().getInt("pref_auto_reply_delay", 0);
                if (delay == 0) {
                    mDelayReplyDialogPreference.setSummary(getResources().getString(R.string.auto_reply_delay_time_summary));
                } else {
                    mDelayReplyDialogPreference.setSummary(String.format(getString(R.string.auto_reply_delay), delay));
                }
            } else {
                mDelayReplyDialogPreference.setSummary("该功能还没有开启,请点击自动回复开启VIP");
            }

        }

        if (null != mEditPasswordPreference) {
            // Only whether a password exists is shown in the summary, never its text.
            String pas = mEditPasswordPreference.getSharedPreferences().getString("pref_digital_locked_password", null);
            if (mHasBuyAllVip || mHasBuyUnlockPSWVip || !mShouldOpenPay) {
                if (pas == null || pas.isEmpty()) {
                    mEditPasswordPreference.setSummary(R.string.input_your_lock_screen_pw_description);
                } else {
                    mEditPasswordPreference.setSummary(R.string.has_set);
                }
            } else {
                mEditPasswordPreference.setSummary("该功能还没有开启,请点击自动解锁抢红包开启VIP");
            }
        }
        if (null != mDelayDialogPreference) {
            int delay = mDelayDialogPreference.getSharedPreferences().getInt("pref_open_red_packet_delay", 0);
            if (mHasBuyAllVip || mHasBuyDelaytimeVip || !mShouldOpenPay) {
                if (delay == 0) {
                    mDelayDialogPreference.setSummary(getResources().getString(R.string.open_red_packet_delay_time_summary));
                } else {
                    mDelayDialogPreference.setSummary(String.format(getString(R.string.open_hongbao_delay), delay));
                }
            } else {
                mDelayDialogPreference.setSummary("该功能还没有开启");
            }
        }
        if (null != mRingTonePreference) {
            mRingtoneList = getResources().getStringArray(R.array.ringtonelist);
            if (mHasBuyAllVip || mHasBuyRingtoneVip || !mShouldOpenPay) {
                // The stored id indexes mRingtoneList; with no stored id the first entry, index 0,
                // is shown.
                int selectId = mRingTonePreference.getSharedPreferences().getInt("pref_red_packet_notification_ringtone_id", 0);
                mRingTonePreference.setSummary(mRingtoneList[selectId]);
            } else {
                mRingTonePreference.setSummary("该功能还没有开启");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        mIsServiceOn = Util.checkServiceIsOn(this);
        mHasBuyAllVip = mSharedPreferences.getBoolean("HasBuyAllVip", false);
        // Util keeps its own copies of some flags; only the all-VIP and auto-reply flags are
        // pushed to it here.
        Util.setHasBuyAllVip(mHasBuyAllVip);
        mHasBuyRingtoneVip = mSharedPreferences.getBoolean("HasBuyRingtoneVip", false);
        mHasBuyScreenOffVip = mSharedPreferences.getBoolean("HasBuyScreenOffVip", false);
        mHasBuyUnlockPSWVip = mSharedPreferences.getBoolean("HasBuyUnlockPSWVip", false);
        mHasBuyDelaytimeVip = mSharedPreferences.getBoolean("HasBuyDelaytimeVip", false);
        mHasBuyExculeWordVip = mSharedPreferences.getBoolean("HasBuyExculeWordVip", false);
        mHasBuyAutoReplyVip = mSharedPreferences.getBoolean("HasBuyAutoReplyVip", false);
        Util.setHasBuyAutoReplyVip(mHasBuyAutoReplyVip);
        mHasBuyProtectionVip = mSharedPreferences.getBoolean("HasBuyProtectionVip", false);
        // Any single purchase is enough; Util's general VIP flag is only ever set to true here,
        // never cleared.
        if (mHasBuyAllVip || mHasBuyAutoReplyVip || mHasBuyDelaytimeVip || mHasBuyExculeWordVip
                || mHasBuyProtectionVip || mHasBuyScreenOffVip || mHasBuyUnlockPSWVip || mHasBuyRingtoneVip) {
            Util.setHasBuyVip(true);
        }
        // Must follow the flag reads above, because refreshSummary decides locked or unlocked from
        // them.
        refreshSummary();
        // With the service off, the service-dependent switches are unchecked and their editors
        // disabled; setChecked on a SwitchPreference also stores the false value.
        if (!mIsServiceOn) {
            mProtectPreference.setChecked(false);
            mScreenOffPreference.setChecked(false);
            mUnlockPswPreference.setChecked(false);
            mEditPasswordPreference.setEnabled(false);
            mReplyPreference.setChecked(false);
            mEditReplySettingPreference.setEnabled(false);
            mDelayReplyDialogPreference.setEnabled(false);
        }
        // isServiceOffOrAutoOpenRPOff relies on this value; refreshSummary does not, so reading it
        // after that call is harmless.
        mIsAutoOpenRedPacketOn = mSharedPreferences.getBoolean("pref_get_red_packet", false);
        if (Util.isShouldUpdateWeChatVersion(this)) {
            mInChatRoomPreference.setChecked(false);
        }
        if (Util.isShouldRemoveBackHomePreference()) {
            mAdvanceSetting.removePreference(mBackToHomePreference);
        }
    }

    /**
     * Returns true, after showing a dialog, when a change must be refused. With the service off
     * every key except pref_red_packet_assistant_service is refused; otherwise, with the auto-open
     * switch off, only turning something on is refused, and the ringtone key is exempt from that
     * second check. Example: service on, auto-open off, key pref_screen_off_get_packet with
     * isChecked true shows the open-red-packet dialog and returns true; the same key with
     * isChecked false returns false.
     */
    private boolean isServiceOffOrAutoOpenRPOff(String key, boolean isChecked) {
        if (!mIsServiceOn && !"pref_red_packet_assistant_service".equals(key)) {
            Util.showSuggestDialog(this, getResources().getString(R.string.suggest_open_red_packet_service));
            return true;
        }
        if (!mIsAutoOpenRedPacketOn && isChecked && !"pref_red_packet_notification_ringtone".equals(key)) {
            Util.showOpenRedPacketDialog(this);
            return true;
        }
        return false;
    }

    /**
     * Handles every change and always returns false, so the framework does not store newValue
     * itself; accepted switch and text changes are stored by the setChecked and setText calls in
     * each branch. A locked feature opens the purchase flow through shouldBuyVip, and apart from
     * the open delay its stored value is left as it was.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        Log.i(TAG, "key " + key);

        switch (key) {
            case "pref_red_packet_all_vip":
                // This switch checks only the all-VIP flag, while the other gated items also
                // accept their own flag.
                if (!mHasBuyAllVip && mShouldOpenPay) {
                    shouldBuyVip(getResources().getString(R.string.all_vip_title),
                            getResources().getString(R.string.all_vip_summary), mPayAllVipMoney);
                } else {
                    if (null != newValue) {
                        // The cast relies on a SwitchPreference reporting its new state as a
                        // Boolean.
                        boolean isChecked = (Boolean) newValue;
                        if (!isServiceOffOrAutoOpenRPOff(key, isChecked)) {
                            mAllVipPreference.setChecked(isChecked);
                        }
                    }
                }
                break;
            case "pref_in_chatroom_get_packet":
                if (null != newValue) {
                    boolean isChecked = (Boolean) newValue;
                    if (!isServiceOffOrAutoOpenRPOff(key, isChecked)) {
                        mInChatRoomPreference.setChecked(isChecked);
                        // Turning it on shows the version dialog in every case, then undoes the
                        // check when Util reports that the installed app version needs updating.
                        if (isChecked){
                            Util.showUpdateWechatVesionDialog(this);
                            if (Util.isShouldUpdateWeChatVersion(this)){
                                mInChatRoomPreference.setChecked(false);
                            }
                        }

                    }
                }
                break;
            case "pref_screen_off_get_packet":
                if (!mHasBuyAllVip && !mHasBuyScreenOffVip && mShouldOpenPay) {
                    shouldBuyVip(getResources().getString(R.string.screen_off_get_packet_title),
                            getResources().getString(R.string.buy_screen_off_get_packet_vip_description), mPayScreenOffMoney);
                } else {
                    if (null != newValue) {
                        boolean isChecked = (Boolean) newValue;
                        if (!isServiceOffOrAutoOpenRPOff(key, isChecked)) {
                            mScreenOffPreference.setChecked(isChecked);
                        }
                    }
                }
                break;
            case "pref_unlock_password_get_packet":
                if (!mHasBuyAllVip && !mHasBuyUnlockPSWVip && mShouldOpenPay) {
                    shouldBuyVip(getResources().getString(R.string.unlock_password_get_packet_title),
                            getResources().getString(R.string.buy_lock_screen_pw_description), mPayUnlockPswMoney);
                } else {
                    if (null != newValue) {
                        boolean isChecked = (Boolean) newValue;
                        if (!isServiceOffOrAutoOpenRPOff(key, isChecked)) {
                            mUnlockPswPreference.setChecked(isChecked);
                            // The password editor is usable only while this switch is on, the same
                            // rule init applies at start.
                            if (!isChecked) {
                                mEditPasswordPreference.setEnabled(false);
                            } else {
                                mEditPasswordPreference.setEnabled(true);
                            }
                        }
                    }
                }
                break;
            case "pref_digital_locked_password":
                if (mHasBuyAllVip || mHasBuyUnlockPSWVip || !mShouldOpenPay) {
                    // The summary reflects only whether a non-empty password was entered.
                    if (null != newValue && !TextUtils.isEmpty(newValue.toString())) {
                        mEditPasswordPreference.setSummary(R.string.has_set);
                    } else {
                        mEditPasswordPreference.setSummary(R.string.input_your_lock_screen_pw_description);
                    }
                }
                break;
            case "pref_open_red_packet_delay":
                if (mHasBuyAllVip || mHasBuyDelaytimeVip || !mShouldOpenPay) {
                    // Passing true as isChecked means a delay change is refused while auto-open is
                    // off, as if something were being switched on.
                    if (!isServiceOffOrAutoOpenRPOff(key, true)) {
                        // Relies on the dialog preference reporting its value as an Integer; 0
                        // shows the open-at-once text instead of a delay.
                        int delay = (Integer) newValue;
                        if (delay == 0) {
                            mDelayDialogPreference.setSummary(getString(R.string.open_hongbao_right_now));
                        } else {
                            mDelayDialogPreference.setSummary(String.format(getString(R.string.open_hongbao_delay), delay));
                        }
                    }
                } else {
                    // For a locked feature the stored delay is removed first, so refreshSummary
                    // and later reads fall back to the default of 0.
                    mSharedPreferences.edit().remove("pref_open_red_packet_delay").commit();
                    shouldBuyVip(getResources().getString(R.string.delay_time_title),
                            getResources().getString(R.string.open_red_packet_delay_time_summary), mPayDelaytimeMoney);
                }
                break;
            case "pref_watch_exclude_red_packet":
                if (mHasBuyAllVip || mHasBuyExculeWordVip || !mShouldOpenPay) {
                    if (!isServiceOffOrAutoOpenRPOff(key, true)) {
                        // A null or empty entry stores an empty string and shows the generic
                        // summary.
                        if (null != newValue && !TextUtils.isEmpty(newValue.toString())) {
                            mEditExcludePreference.setSummary(newValue.toString());
                            mEditExcludePreference.setText(newValue.toString());
                        } else {
                            mEditExcludePreference.setSummary(R.string.exclude_summary);
                            mEditExcludePreference.setText("");
                        }
                    }
                } else {
                    shouldBuyVip(getResources().getString(R.string.exclude_word_title),
                            getResources().getString(R.string.exclude_summary), mPayExculeWordMoney);
                }
                break;
            case "pref_auto_reply":
                if (!mHasBuyAllVip && !mHasBuyAutoReplyVip && mShouldOpenPay) {
                    shouldBuyVip(getResources().getString(R.string.auto_reply_title),
                            getResources().getString(R.string.reply_summary), mPayAutoReplyMoney);
                } else {
                    if (null != newValue) {
                        boolean isChecked = (Boolean) newValue;
                        if (!isServiceOffOrAutoOpenRPOff(key, isChecked)) {
                            mReplyPreference.setChecked(isChecked);
                            // The reply text and reply delay editors follow this switch, matching
                            // the rule init applies at start.
                            if (!isChecked) {
                                mEditReplySettingPreference.setEnabled(false);
                                mDelayReplyDialogPreference.setEnabled(false);
                            } else {
                                mEditReplySettingPreference.setEnabled(true);
                                mDelayReplyDialogPreference.setEnabled(true);
                            }
                        }
                    }
                }
                break;
            case "pref_auto_reply_setting":
                if (mHasBuyAllVip || mHasBuyAutoReplyVip || !mShouldOpenPay) {
                    if (null != newValue && !TextUtils.isEmpty(newValue.toString())) {
                        String replyStr = newValue.toString();
                        mEditReplySettingPreference.setSummary(replyStr);
                        mEditReplySettingPreference.setText(replyStr);
                    } else {
                        mEditReplySettingPreference.setSummary(R.string.reply_summary);
                        mEditReplySettingPreference.setText("");
                    }
                }
                break;
            case "pref_auto_reply_delay":
                if (mHasBuyAllVip || mHasBuyAutoReplyVip || !mShouldOpenPay) {
                    int delay = (Integer) newValue;
                    if (delay == 0) {
                        mDelayReplyDialogPreference.setSummary(getString(R.string.auto_reply_right_now));
                    } else {
                        mDelayReplyDialogPreference.setSummary(String.format(getString(R.string.auto_reply_delay), delay));
                    }
                }
                break;
            case "pref_title protection":
                if (mHasBuyAllVip || mHasBuyProtectionVip || !mShouldOpenPay) {
                    // Because true is passed as isChecked, a change in either direction is refused
                    // while the auto-open switch is off; newValue is cast only after both checks
                    // pass.
                    if (!isServiceOffOrAutoOpenRPOff(key, true) && null != newValue) {
                        boolean isChecked = (Boolean) newValue;
                        mProtectPreference.setChecked(isChecked);
                    }
                } else {
                    shouldBuyVip(getResources().getString(R.string.protection_title),
                            getResources().getString(R.string.protect_summary), mPayProtectMoney);
                }
                break;
            case "back_to_home":
                // Not gated by any purchase flag, only by the service and auto-open checks.
                if (null != newValue) {
                    boolean isChecked = (Boolean) newValue;
                    if (!isServiceOffOrAutoOpenRPOff(key, isChecked)) {
                        mBackToHomePreference.setChecked(isChecked);
                    }
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Starts whichever screen the sale mode calls for. In offline-sale mode it opens
     * RegisterActivity only for an unregistered user and does nothing otherwise; in any other mode
     * it opens BuyVipActivity with the title, description and price as extras. When
     * Util.isShouldOpenAllPay holds, these are replaced by the all-VIP bundle text and
     * Util.getPayAllMoney, so a locked ringtone tap that passes mPayRingtoneMoney would carry the
     * bundle price instead.
     */
    private void shouldBuyVip(String title, String description, double price) {
        if (Util.isOfflineSale()) {
            if (!Util.isHasRegistered(this)) {
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
            }
        } else {
            if (Util.isShouldOpenAllPay()) {
                title = "VIP超级特权";
                description = "帅哥美女,你还没有开通VIP超级特权,开通VIP超级特权你可以使用设置和高级设置下所有功能";
                price = Util.getPayAllMoney();
            }
            Intent intent = new Intent(this, BuyVipActivity.class);
            // The extra keys pay_title, pay_description and pay_price are what the purchase screen
            // receives.
            intent.putExtra("pay_title", title);
            intent.putExtra("pay_description", description);
            intent.putExtra("pay_price", price);
            startActivity(intent);
        }
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        switch (key) {
            case "pref_red_packet_notification_ringtone":
                if (mHasBuyAllVip || mHasBuyRingtoneVip || !mShouldOpenPay) {
                    // The ringtone key is exempt from the auto-open check, so here only a stopped
                    // service keeps the dialog from opening.
                    if (!isServiceOffOrAutoOpenRPOff(key, true)) {
                        showChooseRingtoneDialog();
                    }
                } else {
                    shouldBuyVip(getResources().getString(R.string.ringtone_title),
                            getResources().getString(R.string.ringtone_summary), mPayRingtoneMoney);
                }
                break;
        }
        return false;
    }

    /**
     * Index of the ringtone picked in the open dialog, shared by the dialog callbacks and
     * updateRingtone; it is reset from storage each time the dialog opens, so a cancelled pick is
     * not carried over.
     */
    private int mChoice = 0;

    public void showChooseRingtoneDialog() {
        if (null != mRingTonePreference) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.red_packet_alert_ringtone);
            SharedPreferences sp = mRingTonePreference.getSharedPreferences();
            // Same key and default as refreshSummary, so the dialog opens with the stored ringtone
            // selected.
            int selectId = sp.getInt("pref_red_packet_notification_ringtone_id", 0);
            mChoice = selectId;
            dialog.setSingleChoiceItems(mRingtoneList, selectId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The first entry is saved at once; the others are previewed until confirmed
                    if (which == 0) {
                        mChoice = 0;
                        updateRingtone();
                        dialog.dismiss();
                    } else {
                        mChoice = which;
                        // A tap here plays a preview but stores nothing until OK is pressed.
                        RingtoneUtil.playRingtone(getApplicationContext(), mChoice);
                    }
                }
            });
            dialog.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // OK saves whatever mChoice holds, which is the stored id when nothing new was
                    // tapped.
                    updateRingtone();
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel closes without saving; mChoice keeps the previewed index only until
                    // the next open.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shows and stores the entry at mChoice; mRingtoneList must already be loaded by
     * refreshSummary, and commit writes the id synchronously.
     */
    private void updateRingtone() {
        mRingTonePreference.setSummary(mRingtoneList[mChoice]);
        SharedPreferences sp = mRingTonePreference.getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("pref_red_packet_notification_ringtone_id", mChoice);
        editor.commit();
    }

    @Override
    public void onDestroy() {
        mSharedPreferences = null;
        super.onDestroy();
    }

}
