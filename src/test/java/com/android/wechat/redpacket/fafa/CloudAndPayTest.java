/*
 * Drives the app's screens against a fake Bmob cloud and checks several routes. These are how
 * cloud settings and per-device VIP rows land in Util and the preferences, how the buy, pay and
 * reward screens pass title, description and price along, and how permission and update dialogs
 * behave. They also check that the pay buttons fit on common phone sizes, along with the version
 * and accessibility rules. The AppState rule resets Util's statics and the cloud around each test,
 * and ANDROID_ID is fixed so the device identifier is predictable.
 */
package com.android.wechat.redpacket.fafa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobServer;

/** The cloud settings, the VIP state from the cloud, the pay and register routes. */
@RunWith(RobolectricTestRunner.class)
public class CloudAndPayTest {
    /**
     * Without this rule, cloud values set by one test would stay in Util's static fields for the
     * next test.
     */
    @Rule
    public final AppState appState = new AppState();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // getPhoneImei falls back to ANDROID_ID here, so this device's identifier is "device-1".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /**
     * Runs everything posted to the main looper, including the results of the cloud calls.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void mainScreenAppliesTheCloudSettings() throws Exception {
        // Canned answer for the common-settings cloud function. The values differ from Util's
        // defaults so each assertion shows that a value was applied.
        BmobServer.putFunctionResult("initCommonSetting", "{\"CommonConfigure\":{"
                + "\"redpacketCourseURl\":\"https://course.test/\",\"latestVersion\":\"34\",\"shouldOpenAllPay\":true,"
                + "\"payAllMoney\":18.8,\"percent\":\"10\",\"shouldUseBombPay\":false,\"shouldDisplayAliPay\":false,"
                + "\"shouldDisplayWeChatPay\":true,\"shouldBackToHome\":false,\"shouldGiveFiveStar\":true,"
                + "\"payAutoGetRPMoney\":1.5,\"payAllVipMoney\":20,\"payRingtoneMoney\":1,\"payScreenOffMoney\":2,"
                + "\"payUnlockPswMoney\":3,\"payDelaytimeMoney\":4,\"payExculeWordMoney\":5,\"payAutoReplyMoney\":6,"
                + "\"payProtectMoney\":7,\"payLogMoney\":8,\"contactUs\":\"c\",\"wechatId\":\"wx_support\","
                + "\"shouldAddWeChat1\":false,\"updateContent\":\"new\"}}");
        // Two pay entries. The "baidu" flavor maps to index 0, so the first entry gives the app
        // URL, pay off and offline sale on.
        BmobServer.putFunctionResult("initAllPay", "{\"payMoneyConfigure\":{\"payMoneyConfigurelist\":["
                + "{\"appUrl\":\"https://app.test/baidu\",\"shouldOpenPay\":false,\"shouldOpenOffLine\":true},"
                + "{\"appUrl\":\"https://app.test/other\",\"shouldOpenPay\":true,\"shouldOpenOffLine\":false}]}}");
        ActivityController<CircleActivity> main = Robolectric.buildActivity(CircleActivity.class).setup();
        idle();

        assertEquals("https://course.test/", Util.getRedpacketCourseURl());
        assertEquals(20, Util.getPayAllVipMoney(), 0);
        assertEquals(7, Util.getPayProtectMoney(), 0);
        assertEquals("wx_support", Util.getWechatId());
        assertEquals("https://app.test/baidu", Util.getAppUrl());
        // "34" is newer than this build's version code.
        assertTrue(Util.isShouldUpdateAPPVersion());
        // shouldBackToHome false in the cloud means the back-home preference is removed.
        assertTrue(Util.isShouldRemoveBackHomePreference());
        assertTrue(Util.isOfflineSale());
        assertFalse(Util.isShouldOpenPay(app));

        // a VIP (known once the settings screen has read it) is offered the newer version
        prefs().edit().putBoolean("HasBuyAutoGetRPVip", true).commit();
        // Building the settings screen makes it read the VIP preference just written.
        Robolectric.buildActivity(com.android.wechat.redpacket.fafa.Settings.class).setup();
        // The update dialog is expected to appear after the resume, with the cloud updateContent
        // as its message.
        main.pause().resume();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("new", shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The update button opens the app URL taken from the first pay entry.
        assertEquals("https://app.test/baidu", shadowOf(main.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void withNoCloudDataTheDefaultsStayAndTheErrorIsLogged() {
        // With no canned results the cloud calls fail, the defaults below stay, and the main
        // screen logs an error that mentions initCommonSetting.
        Robolectric.buildActivity(CircleActivity.class).setup();
        idle();

        assertEquals(28.8, Util.getPayAllVipMoney(), 0);
        assertEquals(3.0, Util.getPayAutoGetRPMoney(), 0);
        assertTrue(Util.isShouldOpenPay(app));
        assertFalse(Util.isShouldUpdateAPPVersion());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CircleActivity")) {
            logged |= item.msg.contains("initCommonSetting");
        }
        assertTrue(logged);

        // a cloud function that answers with no result and no error
        BmobServer.putFunctionResult("initCommonSetting", null);
        BmobServer.putFunctionResult("initAllPay", null);
        Robolectric.buildActivity(CircleActivity.class).setup();
        idle();
        // A null result also leaves the built-in price in place.
        assertEquals(28.8, Util.getPayAllVipMoney(), 0);
    }

    @Test
    public void onlyTheCloudRowOfThisDeviceUnlocksVipAndRegistration() throws Exception {
        // A row for another device; none of its flags may reach this device's preferences.
        BmobServer.addRow("UserTable", new JSONObject().put("deviceId", "device-2").put("hasBuyRingtoneVip", true));
        Robolectric.buildActivity(CircleActivity.class).setup();
        idle();
        assertFalse(prefs().getBoolean("HasBuyRingtoneVip", false));
        assertFalse(Util.isHasRegistered(app));
        TextView description = Robolectric.buildActivity(RegisterActivity.class).setup().get()
                .findViewById(R.id.phone_imei_description);
        assertTrue(description.getText().toString().contains("没有注册"));

        // Row keyed by this device's identifier. Only the flags it sets true become true, so the
        // ringtone flag from the other device's row stays false.
        BmobServer.addRow("UserTable", new JSONObject().put("deviceId", Util.getPhoneImei(app))
                .put("hasBuyAllVip", true).put("hasBuyScreenOffVip", true));
        Robolectric.buildActivity(CircleActivity.class).setup();
        idle();
        assertTrue(prefs().getBoolean("HasBuyAllVip", false));
        assertTrue(prefs().getBoolean("HasBuyScreenOffVip", false));
        assertFalse(prefs().getBoolean("HasBuyRingtoneVip", false));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("device-1", ((TextView) register.findViewById(R.id.phone_imei)).getText().toString());
        assertEquals("本机已经注册",
                ((TextView) register.findViewById(R.id.phone_imei_description)).getText().toString());
    }

    /**
     * Extras BuyVipActivity expects: title, description and price.
     */
    private Intent buyVipIntent() {
        return new Intent(app, BuyVipActivity.class).putExtra("pay_title", "锁屏抢红包")
                .putExtra("pay_description", "d").putExtra("pay_price", 10.0);
    }

    /** The button is shown at its full height inside the box that the screen's onCreate sets. */
    private static void assertShownInFull(String screen, Activity activity, int box, int button) {
        Rect boxRect = new Rect();
        Rect shown = new Rect();
        activity.findViewById(box).getGlobalVisibleRect(boxRect);
        View view = activity.findViewById(button);
        view.getGlobalVisibleRect(shown);
        // Measures at the current width with unbounded height to get the height the button needs.
        view.measure(MeasureSpec.makeMeasureSpec(view.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        assertTrue(screen + " " + shown, shown.height() > 0 && shown.height() == view.getMeasuredHeight());
        assertTrue(screen + " " + shown, boxRect.contains(shown));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void payContactAndUpdateButtonsFitTheirBoxOnPhones() {
        // Makes a newer version available before the screens are built.
        Util.setLatestVersion("34");
        Intent allVip = buyVipIntent().putExtra("pay_title", "VIP超级特权").putExtra("pay_description",
                "帅哥美女,你还没有开通VIP超级特权,开通VIP超级特权你可以使用设置和高级设置下所有功能");
        // Width and height in dp with a density, from a 320dp-wide hdpi phone to 360dp-wide phones
        // at three densities.
        for (String phone : new String[] {"w320dp-h533dp-hdpi", "w360dp-h640dp-xhdpi", "w360dp-h640dp-xxhdpi",
                "w360dp-h640dp-xxxhdpi"}) {
            RuntimeEnvironment.setQualifiers(phone);
            assertShownInFull(phone, Robolectric.buildActivity(RewardActivity.class).setup().get(),
                    R.id.reward_pay_container, R.id.reward_pay_btn);
            assertShownInFull(phone, Robolectric.buildActivity(AddCustomServiceActivity.class).setup().get(),
                    R.id.custom_service_container, R.id.add_wechat);
            BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class, allVip).setup().get();
            assertShownInFull(phone, buy, R.id.vip_pay_container, R.id.add_wechat_pay);
            assertShownInFull(phone, buy, R.id.vip_pay_container, R.id.reward_pay_btn);
            assertShownInFull(phone, Robolectric.buildActivity(CurrentVersionActivity.class).setup().get(),
                    R.id.current_version_container, R.id.update_version);
        }
    }

    @Test
    public void buyVipGoesToPayWhichAnswersUnpaid() {
        Util.setPhoneManufacturer("maker");
        Util.setPhoneMode("model");
        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class, buyVipIntent()).setup().get();
        // The price text shows the double as passed, so 10.0 becomes "10.0".
        assertEquals("打赏10.0元开启,可永久使用", ((TextView) buy.findViewById(R.id.pay_money)).getText().toString());
        buy.findViewById(R.id.reward_pay_btn).performClick();
        Intent pay = shadowOf(buy).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("锁屏抢红包", pay.getStringExtra("pay_title"));
        assertEquals(10.0, pay.getDoubleExtra("pay_price", 0), 0);
        // The description is channel, phone info and title joined by "_": "baidu" + "_" +
        // "maker_model" + "_" + "锁屏抢红包".
        assertEquals("baidu_maker_model_锁屏抢红包", pay.getStringExtra("pay_description"));

        // With the Alipay switch off, the pay screen hides that button.
        Util.setShouldDisplayAliPay(false);
        PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        assertEquals(View.GONE, payActivity.findViewById(R.id.zhifubao_pay).getVisibility());
        payActivity.findViewById(R.id.wx_pay).performClick();
        idle();
        // The payment answers unpaid: a failure toast is shown, the screen stays open and no VIP
        // flag is stored.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付没有成功"));
        assertFalse(payActivity.isFinishing());
        assertFalse(prefs().getBoolean("HasBuyScreenOffVip", false));
    }

    @Test
    public void wanPuRouteAsksForPhoneStateThenAnswersUnpaid() {
        // Turns off the default pay route, so the buy button takes the WanPu route, which first
        // asks for phone-state permission.
        Util.setShouldUseBombPay(false);
        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class, buyVipIntent()).setup().get();
        buy.findViewById(R.id.reward_pay_btn).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(buy).getLastRequestedPermission().requestedPermissions[0]);

        // Simulates the user denying the permission, which brings up a popup explaining it.
        buy.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Clears any earlier started intent so the next read sees only the one the popup's button
        // starts.
        shadowOf(buy).getNextStartedActivityForResult();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        TextView item = popup.findViewById(R.id.permission_text);
        assertEquals(app.getString(R.string.permission_read_phone_state_hint), item.getText().toString());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The popup's button opens this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(buy).getNextStartedActivityForResult().intent.getAction());

        // With the permission granted, the same button goes straight to payment, which answers
        // unpaid.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        buy.findViewById(R.id.reward_pay_btn).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付没有成功"));
    }

    /**
     * Presses pay and returns the price that RewardActivity puts on the intent it starts.
     */
    private double rewardPrice(Activity reward) {
        reward.findViewById(R.id.reward_pay_btn).performClick();
        Intent pay = shadowOf(reward).getNextStartedActivity();
        assertEquals("打赏", pay.getStringExtra("pay_title"));
        return pay.getDoubleExtra("pay_price", 0);
    }

    @Test
    public void rewardPaysTheAmountShown() {
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class).setup().get();
        // The default amount is 2.0. The first other button selects 5.0, and pressing it again
        // goes back to the default selection and 2.0.
        assertEquals(2.0, rewardPrice(reward), 0);
        reward.findViewById(R.id.other_pay_btn1).performClick();
        assertEquals(5.0, rewardPrice(reward), 0);
        reward.findViewById(R.id.other_pay_btn1).performClick();
        assertTrue(reward.findViewById(R.id.default_pay).isSelected());
        assertEquals(2.0, rewardPrice(reward), 0);

        reward.findViewById(R.id.custom_pay_btn).performClick();
        idle();
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        // The custom-amount dialog keeps OK disabled until an amount is typed; entering "8"
        // enables it and sets the price to 8.0.
        assertFalse(custom.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) custom.findViewById(R.id.custom_dialog_content)).setText("8");
        assertTrue(custom.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(8.0, rewardPrice(reward), 0);
    }

    @Test
    public void versionRules() {
        // "33" is not newer than this build, and "v34" cannot be parsed, so both give false.
        Util.setLatestVersion("33");
        assertFalse(Util.isShouldUpdateAPPVersion());
        Util.setLatestVersion("v34");
        assertFalse(Util.isShouldUpdateAPPVersion());

        // WeChat is not installed yet, so no update is suggested.
        assertFalse(Util.isShouldUpdateWeChatVersion(app));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.versionName = "6.3.27";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        assertTrue(Util.isShouldUpdateWeChatVersion(app));
        weChat.versionName = "6.3.28";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        assertFalse(Util.isShouldUpdateWeChatVersion(app));
        // Parts are compared as numbers, so 6.10.0 is newer than 6.3.28.
        weChat.versionName = "6.10.0";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        assertFalse(Util.isShouldUpdateWeChatVersion(app));
    }

    @Test
    public void serviceIsOnOnlyWhenItIsEnabledInAccessibilitySettings() {
        String key = Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES;
        // Only another app's service is enabled, so the check is false until this app's service is
        // added in short form.
        Settings.Secure.putString(app.getContentResolver(), key, "other.app/.OtherService");
        assertFalse(Util.checkServiceIsOn(app));
        Settings.Secure.putString(app.getContentResolver(), key,
                "other.app/.OtherService:com.android.wechat.redpacket.fafa/.HongbaoService");
        assertTrue(Util.checkServiceIsOn(app));
    }
}
