/*
 * Main settings screen: it wires switches and link entries from the settings XML and keeps them in
 * line with whether the service is on, as Util.checkServiceIsOn reports each time the screen
 * resumes. Both change handlers return false, so the code sets switch states itself. That lets it
 * refuse changes, send unpaid users to purchase or registration, and keep the auto-open and
 * notification switches mutually exclusive. Click handlers open other screens, or a tutorial URL
 * through ACTION_VIEW.
 */
package com.android.wechat.redpacket.fafa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;

/**
 * 主设置界面
 */
public class Settings extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    private static final String TAG = "Settings_TAG";
    /**
     * Refreshed in onResume; both feature-switch handlers check it before accepting a change.
     */
    private boolean mIsServiceOn = false;
    /**
     * Loaded in onResume from the "HasBuyAutoGetRPVip" preference; true skips the purchase prompt
     * for auto-open.
     */
    private boolean mHasBuyAutoGetRPVip = false;
    private SharedPreferences mSharedPreferences;
    private SwitchPreference mRedPacketServicePreference;
    private SwitchPreference mAutoOpenWeChatPreference;
    private SwitchPreference mAutoOpenRedPacketPreference;
    private String mClickKeyString = null;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        addPreferencesFromResource(R.xml.settings);
        // init runs before mSharedPreferences is set, which is why init reads the notification
        // switch through the preference's own SharedPreferences.
        init();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @SuppressWarnings("deprecation")
    private void init() {
        mRedPacketServicePreference = (SwitchPreference) findPreference("pref_red_packet_assistant_service");
        mRedPacketServicePreference.setOnPreferenceChangeListener(this);

        mAutoOpenWeChatPreference = (SwitchPreference) findPreference("pref_red_packet_notification");
        mAutoOpenWeChatPreference.setOnPreferenceChangeListener(this);
        SharedPreferences sharedPreferences = mAutoOpenWeChatPreference.getSharedPreferences();
        // Restores the stored value, off by default.
        mAutoOpenWeChatPreference.setChecked(sharedPreferences.getBoolean("pref_red_packet_notification", false));

        mAutoOpenRedPacketPreference = (SwitchPreference) findPreference("pref_get_red_packet");
        mAutoOpenRedPacketPreference.setOnPreferenceChangeListener(this);

        Preference advanceSettingsPreference = findPreference("pref_advance_setting");
        advanceSettingsPreference.setOnPreferenceClickListener(this);

        Preference applicationAndHelpPreference = findPreference("pref_about_application_and_help");
        applicationAndHelpPreference.setOnPreferenceClickListener(this);

        Preference registerPreference = findPreference("register");
        registerPreference.setOnPreferenceClickListener(this);

        Preference contactUsPreference = findPreference("pref_contact_us");
        contactUsPreference.setOnPreferenceClickListener(this);

        Preference currentVersionPreference = findPreference("pref_current_version");
        currentVersionPreference.setOnPreferenceClickListener(this);
        // The update hint appears only for VIP buyers when an update is flagged.
        if (Util.isShouldUpdateAPPVersion() && Util.isHasBuyVip()) {
            currentVersionPreference.setSummary("有新版本可以更新，请点击进行更新");
        }

        Preference onlineTutorialPreference = findPreference("pref_online_tutorial");
        onlineTutorialPreference.setOnPreferenceClickListener(this);
    }

    /**
     * Runs on every return, e.g. back from the accessibility settings, so the service switch shows
     * the real state; with the service off, both feature switches are forced off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        mIsServiceOn = Util.checkServiceIsOn(Settings.this);
        if (mIsServiceOn) {
            mRedPacketServicePreference.setTitle(R.string.service_open);
            mRedPacketServicePreference.setSummary(R.string.tap_to_disable_service);
            mRedPacketServicePreference.setChecked(true);
        } else {
            mRedPacketServicePreference.setTitle(R.string.service_closed);
            mRedPacketServicePreference.setSummary(R.string.tap_to_enable_service);
            mRedPacketServicePreference.setChecked(false);

            mAutoOpenWeChatPreference.setChecked(false);
            mAutoOpenRedPacketPreference.setChecked(false);
        }
        // Copies a stored purchase flag into Util; a false value leaves Util's flag unchanged.
        mHasBuyAutoGetRPVip = mSharedPreferences.getBoolean("HasBuyAutoGetRPVip", false);
        if (mHasBuyAutoGetRPVip) {
            Util.setHasBuyVip(true);
        }
    }

    /**
     * Returning false means the framework does not store newValue; each branch calls setChecked
     * itself when it accepts the change.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        Log.i(TAG, "key " + key);
        switch (key) {
            case "pref_red_packet_assistant_service":
                // A change in either direction opens the system accessibility settings; the switch
                // updates in onResume after the user returns.
                Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                startActivity(intent);
                break;
            case "pref_get_red_packet":
                // The purchase check comes first, so without the VIP flag, and while
                // Util.isShouldOpenPay is true, the user reaches the purchase flow even with the
                // service off.
                if (!mHasBuyAutoGetRPVip && Util.isShouldOpenPay(this)) {
                    shouldBuyVip("自动拆开红包",
                            getResources().getString(R.string.auto_get_red_packket_summary), Util.getPayAutoGetRPMoney());
                } else if (!mIsServiceOn) {
                    Util.showSuggestDialog(this, getResources().getString(R.string.suggest_open_red_packet_service));
                } else {
                    if (newValue != null) {
                        boolean isOpen = (Boolean) newValue;
                        if (isOpen) {
                            mAutoOpenRedPacketPreference.setChecked(true);
                            mAutoOpenWeChatPreference.setChecked(false);// 与拆开红包互斥
                            // Suggests advanced settings unless chatroom and screen-off grabbing
                            // are both already on.
                            if (!(mSharedPreferences.getBoolean("pref_in_chatroom_get_packet", false) && mSharedPreferences
                                    .getBoolean("pref_screen_off_get_packet", false))) {
                                Util.showGotoAdvanceSettingtDialog(this);
                            }
                        } else {
                            mAutoOpenRedPacketPreference.setChecked(false);
                        }
                    }
                }
                break;
            case "pref_red_packet_notification":

                if (!mIsServiceOn) {
                    Util.showSuggestDialog(this, getResources().getString(R.string.suggest_open_red_packet_service));
                } else {
                    if (newValue != null) {
                        boolean isOpen = (Boolean) newValue;
                        // Turning notifications on clears auto-open; turning them off leaves
                        // auto-open as it was.
                        mAutoOpenWeChatPreference.setChecked(isOpen);
                        if (isOpen) {
                            mAutoOpenRedPacketPreference.setChecked(false);
                        }
                    }
                }
                break;
            default:

                break;
        }
        return false;
    }

    /**
     * Each key opens its own screen; returning false leaves the click unmarked as handled.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        switch (key) {
            case "pref_advance_setting":
                Intent advanceSettingsIntent = new Intent(this, AdvanceSettings.class);
                startActivity(advanceSettingsIntent);
                break;
            case "pref_about_application_and_help":
                Intent applicationAndHelpIntent = new Intent(this, AboutAndHelpActivity.class);
                startActivity(applicationAndHelpIntent);
                break;
            case "register":
                // Registration opens only while Util.isShouldGiveFiveStar is false; otherwise the
                // tap does nothing.
                if (!Util.isShouldGiveFiveStar()) {
                    Intent registerIntent = new Intent(this, RegisterActivity.class);
                    startActivity(registerIntent);
                }
                break;
            case "pref_contact_us":
                Intent contactUsIntent = new Intent(this, AddCustomServiceActivity.class);
                startActivity(contactUsIntent);
                break;
            case "pref_current_version":
                Intent versionIntent = new Intent(this, CurrentVersionActivity.class);
                startActivity(versionIntent);
                break;
            case "pref_online_tutorial":
                // Opens the URL from Util in whatever app handles ACTION_VIEW for it.
                String url = Util.getRedpacketCourseURl();
                Uri uri = Uri.parse(url);
                Intent courseIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(courseIntent);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 是否应该购买
     */
    private void shouldBuyVip(String title, String description, double price) {
        // Offline sale opens registration only if the app is not yet registered. Online sale opens
        // BuyVipActivity, replacing the given title, description and price with the all-features
        // offer when Util.isShouldOpenAllPay is true.
        if (Util.isOfflineSale()) { // 线下销售，显示注册界面
            if (!Util.isHasRegistered(this)) {
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
            }
        } else { // 线上销售，显示购买界面
            if (Util.isShouldOpenAllPay()) {
                title = "VIP超级特权";
                description = "帅哥美女,你还没有开通VIP超级特权,开通VIP超级特权你可以使用设置和高级设置下所有功能";
                price = Util.getPayAllMoney();
            }

            Intent intent = new Intent(this, BuyVipActivity.class);
            intent.putExtra("pay_title", title);
            intent.putExtra("pay_description", description);
            intent.putExtra("pay_price", price);
            startActivity(intent);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
