/*
 * Holds the app-wide settings as static fields that start at built-in defaults and are replaced
 * one by one through the setters. Most getters return a field directly, while isShouldOpenPay and
 * isHasRegistered also read the default shared preferences. The rest are helpers: the device
 * identifier, app and WeChat version checks, the accessibility service check, notification
 * settings, the PayConnect payment call, and dialogs. Most of these dialogs are built on
 * showGoToDialog, which opens a given Intent on its positive button.
 */
package com.android.wechat.redpacket.fafa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.wechat.redpacket.plugin.PayConnect;

/**
 * 全局配置(来自云端)和常用方法
 */
public class Util {
    private static final String TAG = "Util";

    /**
     * App id handed to PayConnect.getInstance in useWanPuPay together with the build flavor.
     */
    public static final String WanPu_AppId = "YOUR_WANPU_APP_ID";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    // 聊天界面抢红包需要的微信版本
    private static final String IN_CHATROOM_WECHAT_VERSION = "6.3.28";
    /**
     * Order matters: getPosByChannel returns the index into this array, and the tests expect the
     * "baidu" build to use the first entry of the cloud pay list.
     */
    private static final String[] CHANNELS = {"baidu", "xiaomi", "huawei", "tencent", "360"};

    private static String sPhoneManufacturer = "";
    private static String sPhoneMode = "";
    private static String sRedpacketCourseURl = "https://example.com/redpacket/course";
    private static String sAppUrl = "https://example.com/redpacket/app";
    private static String sLatestVersion = "";
    private static String sUpdateContent = "";
    private static String sContactUs = "";
    private static String sWechatId = "";
    private static String sPercent = "";
    /**
     * Only half of the pay switch; isShouldOpenPay also needs the ShouldOpenPay preference to be
     * true.
     */
    private static boolean sShouldOpenPay = true;
    private static boolean sShouldOpenAllPay = false;
    private static boolean sShouldUseBombPay = true;
    private static boolean sShouldDisplayAliPay = true;
    private static boolean sShouldDisplayWeChatPay = true;
    private static boolean sShouldBackToHome = true;
    private static boolean sShouldGiveFiveStar = false;
    private static boolean sShouldAddWechat = true;
    private static boolean sShouldOffLineSale = false;
    private static boolean sHasBuyVip = false;
    private static boolean sHasBuyAllVip = false;
    private static boolean sHasBuyAutoReplyVip = false;
    /**
     * Built-in prices, shown as yuan on the pay screens. The tests expect these values to stay
     * unchanged when the cloud returns nothing.
     */
    private static double sPayAllMoney = 28.8;
    private static double sPayAutoGetRPMoney = 3.0;
    private static double sPayAllVipMoney = 28.8;
    private static double sPayRingtoneMoney = 5.0;
    private static double sPayScreenOffMoney = 10.0;
    private static double sPayUnlockPswMoney = 13.8;
    private static double sPayDelaytimeMoney = 3.0;
    private static double sPayExculeWordMoney = 3.8;
    private static double sPayAutoReplyMoney = 3.8;
    private static double sPayProtectMoney = 3.0;
    private static double sPayLogMoney = 0;

    /**
     * Product flavor of this build; BuyVipActivity puts it in front of the pay description, as in
     * "baidu_maker_model_title".
     */
    public static String getchannelStr() {
        return BuildConfig.FLAVOR;
    }

    /**
     * 渠道在云端付费配置列表中的位置
     */
    public static int getPosByChannel(String channel) {
        for (int i = 0; i < CHANNELS.length; i++) {
            if (CHANNELS[i].equals(channel)) {
                return i;
            }
        }
        return 0;
    }

    public static String getPhoneManufacturer() {
        return sPhoneManufacturer;
    }

    public static void setPhoneManufacturer(String manufacturer) {
        sPhoneManufacturer = manufacturer;
    }

    public static void setPhoneMode(String mode) {
        sPhoneMode = mode;
    }

    /**
     * Joins the two stored values with "_", so the defaults give "_" and the test values give
     * "maker_model".
     */
    public static String getPhoneInfo() {
        return sPhoneManufacturer + "_" + sPhoneMode;
    }

    /**
     * 手机IMEI, 没有读取电话状态权限时用ANDROID_ID
     */
    @SuppressWarnings("deprecation")
    public static String getPhoneImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            Log.i(TAG, "getPhoneImei " + e.getMessage());
        }
        if (TextUtils.isEmpty(imei)) {
            imei = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    public static String getRedpacketCourseURl() {
        return sRedpacketCourseURl;
    }

    public static void setRedpacketCourseURl(String url) {
        sRedpacketCourseURl = url;
    }

    public static String getAppUrl() {
        return sAppUrl;
    }

    public static void setAppUrl(String url) {
        sAppUrl = url;
    }

    public static String getLatestVersion() {
        return sLatestVersion;
    }

    public static void setLatestVersion(String version) {
        sLatestVersion = version;
    }

    public static String getUpdateContent() {
        return sUpdateContent;
    }

    public static void setUpdateContent(String content) {
        sUpdateContent = content;
    }

    public static void setContactUs(String contactUs) {
        sContactUs = contactUs;
    }

    public static String getWechatId() {
        return sWechatId;
    }

    public static void setWechatId(String wechatId) {
        sWechatId = wechatId;
    }

    public static void setPercent(String percent) {
        sPercent = percent;
    }

    /**
     * Both the cloud flag and the ShouldOpenPay preference, which defaults to true, must be true.
     * Either one being false turns pay off, as when the cloud pay entry says shouldOpenPay false.
     */
    public static boolean isShouldOpenPay(Context context) {
        return sShouldOpenPay && PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("ShouldOpenPay", true);
    }

    public static void setShouldOpenPay(boolean shouldOpenPay) {
        sShouldOpenPay = shouldOpenPay;
    }

    public static boolean isShouldOpenAllPay() {
        return sShouldOpenAllPay;
    }

    public static void setShouldOpenAllPay(boolean shouldOpenAllPay) {
        sShouldOpenAllPay = shouldOpenAllPay;
    }

    public static boolean isShouldUseBombPay() {
        return sShouldUseBombPay;
    }

    public static void setShouldUseBombPay(boolean shouldUseBombPay) {
        sShouldUseBombPay = shouldUseBombPay;
    }

    public static boolean isShouldDisplayAliPay() {
        return sShouldDisplayAliPay;
    }

    public static void setShouldDisplayAliPay(boolean shouldDisplayAliPay) {
        sShouldDisplayAliPay = shouldDisplayAliPay;
    }

    public static boolean isShouldDisplayWeChatPay() {
        return sShouldDisplayWeChatPay;
    }

    public static void setShouldDisplayWeChatPay(boolean shouldDisplayWeChatPay) {
        sShouldDisplayWeChatPay = shouldDisplayWeChatPay;
    }

    public static void setShouldBackToHome(boolean shouldBackToHome) {
        sShouldBackToHome = shouldBackToHome;
    }

    /**
     * Inverted on purpose: a cloud shouldBackToHome of false means the back-home preference should
     * be removed.
     */
    public static boolean isShouldRemoveBackHomePreference() {
        return !sShouldBackToHome;
    }

    public static boolean isShouldGiveFiveStar() {
        return sShouldGiveFiveStar;
    }

    public static void setShouldGiveFiveStar(boolean shouldGiveFiveStar) {
        sShouldGiveFiveStar = shouldGiveFiveStar;
    }

    public static boolean isShouldAddWechat() {
        return sShouldAddWechat;
    }

    public static void setShouldAddWechat(boolean shouldAddWechat) {
        sShouldAddWechat = shouldAddWechat;
    }

    public static boolean isOfflineSale() {
        return sShouldOffLineSale;
    }

    public static void setShouldOffLineSale(boolean shouldOffLineSale) {
        sShouldOffLineSale = shouldOffLineSale;
    }

    /**
     * 线下销售的注册: 只有云端的用户表给本机开通了全部VIP才算注册
     */
    public static boolean isHasRegistered(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("HasBuyAllVip", false);
    }

    public static boolean isHasBuyVip() {
        return sHasBuyVip;
    }

    public static void setHasBuyVip(boolean hasBuyVip) {
        sHasBuyVip = hasBuyVip;
    }

    public static void setHasBuyAllVip(boolean hasBuyAllVip) {
        sHasBuyAllVip = hasBuyAllVip;
    }

    public static void setHasBuyAutoReplyVip(boolean hasBuyAutoReplyVip) {
        sHasBuyAutoReplyVip = hasBuyAutoReplyVip;
    }

    public static double getPayAllMoney() {
        return sPayAllMoney;
    }

    public static void setPayAllMoney(double money) {
        sPayAllMoney = money;
    }

    public static double getPayAutoGetRPMoney() {
        return sPayAutoGetRPMoney;
    }

    public static void setPayAutoGetRPMoney(double money) {
        sPayAutoGetRPMoney = money;
    }

    public static double getPayAllVipMoney() {
        return sPayAllVipMoney;
    }

    public static void setPayAllVipMoney(double money) {
        sPayAllVipMoney = money;
    }

    public static double getPayRingtoneMoney() {
        return sPayRingtoneMoney;
    }

    public static void setPayRingtoneMoney(double money) {
        sPayRingtoneMoney = money;
    }

    public static double getPayScreenOffMoney() {
        return sPayScreenOffMoney;
    }

    public static void setPayScreenOffMoney(double money) {
        sPayScreenOffMoney = money;
    }

    public static double getPayUnlockPswMoney() {
        return sPayUnlockPswMoney;
    }

    public static void setPayUnlockPswMoney(double money) {
        sPayUnlockPswMoney = money;
    }

    public static double getPayDelaytimeMoney() {
        return sPayDelaytimeMoney;
    }

    public static void setPayDelaytimeMoney(double money) {
        sPayDelaytimeMoney = money;
    }

    public static double getPayExculeWordMoney() {
        return sPayExculeWordMoney;
    }

    public static void setPayExculeWordMoney(double money) {
        sPayExculeWordMoney = money;
    }

    public static double getPayAutoReplyMoney() {
        return sPayAutoReplyMoney;
    }

    public static void setPayAutoReplyMoney(double money) {
        sPayAutoReplyMoney = money;
    }

    public static double getPayProtectMoney() {
        return sPayProtectMoney;
    }

    public static void setPayProtectMoney(double money) {
        sPayProtectMoney = money;
    }

    public static void setPayLogMoney(double money) {
        sPayLogMoney = money;
    }

    /**
     * 云端的最新版本号比当前版本新
     */
    public static boolean isShouldUpdateAPPVersion() {
        try {
            return Integer.parseInt(sLatestVersion.trim()) > BuildConfig.VERSION_CODE;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 已安装的微信版本低于聊天界面抢红包需要的版本
     */
    public static boolean isShouldUpdateWeChatVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return compareVersion(info.versionName, IN_CHATROOM_WECHAT_VERSION) < 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Compares dot-separated parts numerically and returns -1, 0 or 1. A missing part counts as 0,
     * so "6.3" equals "6.3.0", and a null version counts as all zeros. "6.10.0" against "6.3.28"
     * stops at 10 > 3 and returns 1, unlike a string compare.
     */
    private static int compareVersion(String version, String other) {
        String[] a = version == null ? new String[0] : version.split("\\.");
        String[] b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseLeadingInt(a[i]) : 0;
            int y = i < b.length ? parseLeadingInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Reads only the digits before the first non-digit, so "28-beta" gives 28 and "beta" or ""
     * gives 0.
     */
    private static int parseLeadingInt(String s) {
        int n = 0;
        for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
            n = n * 10 + (s.charAt(i) - '0');
        }
        return n;
    }

    /**
     * 红包服务是否已在系统辅助功能中开启
     */
    public static boolean checkServiceIsOn(Context context) {
        String enabled = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName service = new ComponentName(context, HongbaoService.class);
        for (String name : enabled.split(":")) {
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the service directly with an explicit intent, whether or not it is enabled in
     * accessibility settings.
     */
    public static void startHongBaoService(Context context) {
        context.startService(new Intent(context, HongbaoService.class));
    }

    /**
     * True from API 24 on.
     */
    public static boolean isNOS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Before API 24 there is no check, so notifications are reported as enabled; a missing
     * NotificationManager is also treated as enabled.
     */
    public static boolean isNotificationEnabled(Context context) {
        if (!isNOS()) {
            return true;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm == null || nm.areNotificationsEnabled();
    }

    /**
     * Puts the package name under the platform extra key and also under the app_package/app_uid
     * keys, so the app settings screen finds the app under either set.
     */
    public static void openNotificationAccess(Context context) {
        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        intent.putExtra("app_package", context.getPackageName());
        intent.putExtra("app_uid", context.getApplicationInfo().uid);
        context.startActivity(intent);
    }

    /**
     * Finishes this activity and every activity below it in the task with the same affinity.
     */
    public static void exitApp(Activity activity) {
        activity.finishAffinity();
    }

    /**
     * 万普支付
     */
    public static void useWanPuPay(String title, double price, final Activity activity) {
        PayConnect.getInstance(WanPu_AppId, getchannelStr(), activity).pay(activity, title, (float) price, new PayConnect.PayResultListener() {
            @Override
            public void onPayFinish(boolean paid, String result) {
                Log.i(TAG, "useWanPuPay " + paid + " " + result);
                Toast.makeText(activity, paid ? "支付成功" : "支付没有成功: " + result, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The OK button has no listener, so pressing it only closes the dialog.
     */
    public static void showDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity, R.style.CommonDialogTheme)
                .setMessage(message)
                .setPositiveButton(R.string.ok_label, null)
                .show();
    }

    /**
     * 提示框: 确定(或button)后打开intent, 取消则关闭
     */
    private static AlertDialog showGoToDialog(final Activity activity, CharSequence message, CharSequence button,
                                              final Intent intent) {
        return new AlertDialog.Builder(activity, R.style.CommonDialogTheme)
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel_label, null)
                .show();
    }

    /**
     * 建议开启或关闭红包服务, 确定后打开系统辅助功能设置
     */
    public static void showSuggestDialog(Activity activity, String message) {
        showGoToDialog(activity, message, activity.getString(R.string.ok_label),
                new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    /**
     * 开启自动拆红包后, 建议到高级设置开启聊天界面和锁屏抢红包
     */
    public static void showGotoAdvanceSettingtDialog(Activity activity) {
        showGoToDialog(activity, "建议在高级设置中开启聊天界面抢红包和锁屏抢红包, 抢到更多红包", "去高级设置",
                new Intent(activity, AdvanceSettings.class));
    }

    /**
     * 高级设置需要先在设置中开启自动拆开红包
     */
    public static void showOpenRedPacketDialog(Activity activity) {
        showGoToDialog(activity, activity.getString(R.string.suggest_open_auto_get_red_packet),
                activity.getString(R.string.ok_label), new Intent(activity, Settings.class));
    }

    /**
     * 微信版本太低时提示升级微信
     */
    public static void showUpdateWechatVesionDialog(Activity activity) {
        // Shows nothing when WeChat is missing or already at 6.3.28 or newer.
        if (isShouldUpdateWeChatVersion(activity)) {
            showDialog(activity, activity.getString(R.string.open_redpacket_low_version));
        }
    }

    /**
     * 有新版本时提示更新, 确定后打开应用地址
     */
    public static void showDialogForUpdate(Activity activity, String content) {
        showGoToDialog(activity, content, "更新", new Intent(Intent.ACTION_VIEW, Uri.parse(sAppUrl)))
                .setTitle("发现新版本" + sLatestVersion);
    }
}
