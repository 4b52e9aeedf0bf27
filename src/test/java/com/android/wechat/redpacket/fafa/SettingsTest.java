/*
 * Drives the Settings and AdvanceSettings screens under Robolectric the way a user would. Rows are
 * tapped through the preference screen's root adapter, and the main looper is idled so posted
 * clicks and dialogs run. Results are read back from the latest AlertDialog, the queue of started
 * activities and the default SharedPreferences. Each test seeds purchase flags and the enabled
 * accessibility services before building an activity, and after changing either mid-test it pauses
 * and resumes the activity so the screen reads the new state. Pay gates are checked through the
 * BuyVipActivity intent's title and price extras.
 */
package com.android.wechat.redpacket.fafa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default store the screens read, so flags such as HasBuyAllVip committed here decide
     * what a tap does.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Rule
    public final AppState appState = new AppState();

    private void serviceOn() {
        // Lists HongbaoService as an enabled accessibility service; a screen that is already open
        // only notices after a pause and resume.
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.android.wechat.redpacket.fafa/com.android.wechat.redpacket.fafa.HongbaoService");
    }

    /** Taps the row of the preference, as the list does. */
    private static void click(PreferenceActivity a, String key) {
        PreferenceScreen screen = a.getPreferenceScreen();
        // The root adapter holds the flattened rows of the whole screen, so the key's position
        // there is what a real list tap would pass as both position and id.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (key.equals(((Preference) screen.getRootAdapter().getItem(i)).getKey())) {
                screen.onItemClick(null, null, i, i);
                // Idling runs the work the click posted, such as showing a dialog or starting an
                // activity, before the test looks at it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no row carries the key, for example a preference the screen removed.
        throw new AssertionError("no row " + key);
    }

    private static AlertDialog dialog() {
        // The latest dialog shown anywhere in the test, or null when none has been shown since the
        // last reset.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest dialog, which is then forgotten. */
    private static String advice() {
        AlertDialog d = dialog();
        // Resetting makes the next call return null unless a new dialog appears, so a stale
        // message is never read twice.
        ShadowAlertDialog.reset();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static boolean checked(PreferenceActivity a, String key) {
        // Throws ClassCastException if the key does not name a two-state preference.
        return ((TwoStatePreference) a.findPreference(key)).isChecked();
    }

    private static void assertBuy(Activity a, String title, double price) {
        // Taking the next started activity removes it from the queue, so successive checks see
        // launches in the order they happened; an empty queue gives null and the next line throws.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(BuyVipActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(title, i.getStringExtra("pay_title"));
        // The price extra is compared with a 0.001 tolerance; a missing extra reads as 0.
        assertEquals(price, i.getDoubleExtra("pay_price", 0), 0.001);
    }

    @Test
    public void settingsSwitchesPassThePayGateAndTheServiceAndExcludeEachOther() {
        ActivityController<Settings> c = Robolectric.buildActivity(Settings.class).setup();
        Settings s = c.get();
        // With no purchase flag, the switch opens the pay screen for the single option at its own
        // price.
        click(s, "pref_get_red_packet");
        assertBuy(s, "自动拆开红包", Util.getPayAutoGetRPMoney());
        // Once all-pay is switched on, the same tap offers the bundle instead.
        Util.setShouldOpenAllPay(true);
        click(s, "pref_get_red_packet");
        assertBuy(s, "VIP超级特权", Util.getPayAllMoney());

        // Marking the option as bought passes the pay gate; the pause and resume make Settings
        // read the flag.
        prefs.edit().putBoolean("HasBuyAutoGetRPVip", true).commit();
        c.pause().resume();
        String serviceOff = s.getString(R.string.suggest_open_red_packet_service);
        // With the service off, both switches only show the advice and stay unchecked.
        for (String key : new String[]{"pref_get_red_packet", "pref_red_packet_notification"}) {
            click(s, key);
            assertEquals(key, serviceOff, advice());
            assertFalse(key, checked(s, key));
        }
        click(s, "pref_red_packet_assistant_service");
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(s).getNextStartedActivity().getAction());

        // After the service is enabled and the screen resumed, the service row's title reports it
        // as open.
        serviceOn();
        c.pause().resume();
        assertEquals(s.getString(R.string.service_open), s.findPreference("pref_red_packet_assistant_service").getTitle());
        click(s, "pref_red_packet_notification");
        assertTrue(prefs.getBoolean("pref_red_packet_notification", false));
        // Turning on auto-open switches the notification option off, so the two are never both
        // stored as true.
        click(s, "pref_get_red_packet");
        assertTrue(prefs.getBoolean("pref_get_red_packet", false));
        assertFalse(prefs.getBoolean("pref_red_packet_notification", true));
        press(DialogInterface.BUTTON_POSITIVE); // the advice to open the advanced options
        // The advice's positive button leads to the advanced screen.
        assertEquals(AdvanceSettings.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsLinksOpenTheirScreens() {
        Settings s = Robolectric.buildActivity(Settings.class).setup().get();
        // Each key is paired with the activity its tap must start, checked in table order against
        // the queue.
        Object[][] links = {{"pref_advance_setting", AdvanceSettings.class}, {"pref_about_application_and_help",
                AboutAndHelpActivity.class}, {"register", RegisterActivity.class}, {"pref_contact_us",
                AddCustomServiceActivity.class}, {"pref_current_version", CurrentVersionActivity.class}};
        for (Object[] link : links) {
            click(s, (String) link[0]);
            assertEquals(((Class<?>) link[1]).getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        }
        // The tutorial row opens the course address with a view intent rather than an activity of
        // the app.
        click(s, "pref_online_tutorial");
        Intent course = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, course.getAction());
        assertEquals(Util.getRedpacketCourseURl(), course.getDataString());
    }

    @Test
    public void eachPaidAdvancedOptionOffersItsOwnVip() {
        serviceOn();
        prefs.edit().putBoolean("pref_get_red_packet", true).commit();
        AdvanceSettings a = Robolectric.buildActivity(AdvanceSettings.class).setup().get();
        // With nothing bought, the exclude row's summary says the VIP is not open.
        assertEquals(a.getString(R.string.not_open_vip_summary), a.findPreference("pref_watch_exclude_red_packet").getSummary());
        Object[][] offers = {{"pref_red_packet_all_vip", "VIP超级特权", Util.getPayAllVipMoney()},
                {"pref_screen_off_get_packet", "锁屏抢红包", Util.getPayScreenOffMoney()},
                {"pref_unlock_password_get_packet", "自动解锁抢红包", Util.getPayUnlockPswMoney()},
                {"pref_open_red_packet_delay", "延时拆红包", Util.getPayDelaytimeMoney()},
                {"pref_watch_exclude_red_packet", "屏蔽关键词", Util.getPayExculeWordMoney()},
                {"pref_red_packet_notification_ringtone", "红包提示音", Util.getPayRingtoneMoney()},
                {"pref_auto_reply", "自动回复", Util.getPayAutoReplyMoney()},
                {"pref_title protection", "后台保护", Util.getPayProtectMoney()}};
        for (Object[] offer : offers) {
            String key = (String) offer[0];
            click(a, key);
            // A delay is chosen before confirming, so the later check shows that even a chosen
            // value is not stored without a purchase.
            if (key.contains("delay")) {
                ((SeekBar) dialog().findViewById(R.id.delay_seekBar)).setProgress(4);
            }
            // These two rows open their own dialog first and reach the pay screen only after its
            // positive button; the other rows go there straight from the tap.
            if (key.contains("delay") || key.contains("exclude")) {
                press(DialogInterface.BUTTON_POSITIVE); // its dialog comes first
            }
            assertBuy(a, (String) offer[1], (Double) offer[2]);
        }
        assertFalse(prefs.contains("pref_open_red_packet_delay"));
        // With all-pay on, even a single option offers the bundle price.
        Util.setShouldOpenAllPay(true);
        click(a, "pref_screen_off_get_packet");
        assertBuy(a, "VIP超级特权", Util.getPayAllMoney());
    }

    @Test
    public void advancedSwitchesAdviseAndStayOffWhileServiceOrAutoOpenIsOff() {
        // Everything is bought, so any refusal in this test comes from the service or auto-open
        // being off, not from the pay gate.
        prefs.edit().putBoolean("HasBuyAllVip", true).commit();
        // With back-to-home off, the screen removes that row entirely.
        Util.setShouldBackToHome(false);
        ActivityController<AdvanceSettings> c = Robolectric.buildActivity(AdvanceSettings.class).setup();
        AdvanceSettings a = c.get();
        assertNull(a.findPreference("back_to_home"));
        for (String key : new String[]{"pref_red_packet_all_vip", "pref_in_chatroom_get_packet",
                "pref_screen_off_get_packet", "pref_unlock_password_get_packet", "pref_auto_reply", "pref_title protection"}) {
            click(a, key);
            assertEquals(key, a.getString(R.string.suggest_open_red_packet_service), advice());
            assertFalse(key, checked(a, key));
        }
        serviceOn();
        c.pause().resume();
        // The service is now on but auto-open was never set, so the screen gives different advice
        // and still stores nothing.
        click(a, "pref_screen_off_get_packet");
        assertEquals(a.getString(R.string.suggest_open_auto_get_red_packet), advice());
        assertFalse(prefs.getBoolean("pref_screen_off_get_packet", false));
    }

    /**
     * The seek bar's progress is the number of seconds; the pressed button decides whether it is
     * stored.
     */
    private void setDelay(AdvanceSettings a, String key, int seconds, int button) {
        click(a, key);
        ((SeekBar) dialog().findViewById(R.id.delay_seekBar)).setProgress(seconds);
        press(button);
    }

    private void setText(AdvanceSettings a, String key, String text) {
        // The text goes into the preference's own EditText while its dialog is open, and the
        // positive button commits it.
        click(a, key);
        ((EditTextPreference) a.findPreference(key)).getEditText().setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void boughtAdvancedOptionsStoreTheirValuesAndShowThem() {
        serviceOn();
        prefs.edit().putBoolean("HasBuyAllVip", true).putBoolean("pref_get_red_packet", true).commit();
        AdvanceSettings a = Robolectric.buildActivity(AdvanceSettings.class).setup().get();
        setDelay(a, "pref_open_red_packet_delay", 5, DialogInterface.BUTTON_POSITIVE);
        // Choosing 8 and cancelling leaves the stored 5, shown in the summary as 延时5秒拆开红包.
        setDelay(a, "pref_open_red_packet_delay", 8, DialogInterface.BUTTON_NEGATIVE); // cancel keeps 5
        assertEquals(5, prefs.getInt("pref_open_red_packet_delay", 0));
        assertEquals("延时5秒拆开红包", a.findPreference("pref_open_red_packet_delay").getSummary());
        // Several words are stored as one space-separated string and shown unchanged as the
        // summary.
        setText(a, "pref_watch_exclude_red_packet", "测试 外挂");
        assertEquals("测试 外挂", prefs.getString("pref_watch_exclude_red_packet", null));
        assertEquals("测试 外挂", a.findPreference("pref_watch_exclude_red_packet").getSummary());

        // The reply text row stays disabled until auto-reply itself is switched on.
        assertFalse(a.findPreference("pref_auto_reply_setting").isEnabled());
        click(a, "pref_auto_reply");
        assertTrue(prefs.getBoolean("pref_auto_reply", false));
        setText(a, "pref_auto_reply_setting", "谢谢老板");
        assertEquals("谢谢老板", prefs.getString("pref_auto_reply_setting", null));
        assertEquals("谢谢老板", a.findPreference("pref_auto_reply_setting").getSummary());
        // A 3-second reply delay is stored as 3 and shown as 延时3秒自动回复.
        setDelay(a, "pref_auto_reply_delay", 3, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, prefs.getInt("pref_auto_reply_delay", 0));
        assertEquals("延时3秒自动回复", a.findPreference("pref_auto_reply_delay").getSummary());

        click(a, "pref_unlock_password_get_packet");
        assertTrue(prefs.getBoolean("pref_unlock_password_get_packet", false));
        // The password dialog uses its own EditText, and the summary only says a password is set,
        // never shows it.
        click(a, "pref_digital_locked_password");
        ((EditText) dialog().findViewById(R.id.password_edit_text)).setText("1234");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1234", prefs.getString("pref_digital_locked_password", null));
        assertEquals(a.getString(R.string.has_set), a.findPreference("pref_digital_locked_password").getSummary());
    }

    @Test
    public void ringtoneChooserPreviewsAndStoresTheChoice() {
        serviceOn();
        prefs.edit().putBoolean("HasBuyRingtoneVip", true).putBoolean("pref_get_red_packet", true)
                .putInt("pref_red_packet_notification_ringtone_id", 2).commit();
        AdvanceSettings a = Robolectric.buildActivity(AdvanceSettings.class).setup().get();
        String[] names = a.getResources().getStringArray(R.array.ringtonelist);
        assertEquals(names[2], a.findPreference("pref_red_packet_notification_ringtone").getSummary());
        click(a, "pref_red_packet_notification_ringtone");
        press(DialogInterface.BUTTON_POSITIVE); // OK on the checked entry keeps it
        assertEquals(2, prefs.getInt("pref_red_packet_notification_ringtone_id", 0));
        click(a, "pref_red_packet_notification_ringtone");
        // Picking entry 3 only selects it in the single-choice list; the stored id stays 2 until
        // OK.
        shadowOf(dialog()).clickOnItem(3);
        assertTrue(RingtoneUtil.mSoundMap.containsKey(3)); // previewed, not yet stored
        assertEquals(2, prefs.getInt("pref_red_packet_notification_ringtone_id", 0));
        press(DialogInterface.BUTTON_POSITIVE);
        // OK stores 3, and the summary follows with the fourth name.
        assertEquals(3, prefs.getInt("pref_red_packet_notification_ringtone_id", 0));
        assertEquals(names[3], a.findPreference("pref_red_packet_notification_ringtone").getSummary());
    }
}
