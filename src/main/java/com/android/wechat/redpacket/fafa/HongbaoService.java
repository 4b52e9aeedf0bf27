package com.android.wechat.redpacket.fafa;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 红包服务: 收到微信红包通知时打开微信, 在聊天界面点开最新的红包, 拆开, 记下金额, 自动回复
 */
public class HongbaoService extends AccessibilityService {
    private static final String TAG = "HongbaoService";
    private static final String SEND = "发送";
    private static final String CHANNEL_ID = "hongbao_service";
    private static final int FOREGROUND_ID = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SharedPreferences mSp;
    // 通知打开的微信, 下一个聊天界面的红包要点开
    private boolean mFromNotification;
    private boolean mOpenPosted;
    // 拆开了红包, 详情界面要记下金额
    private boolean mLogPending;
    private boolean mReplyPending;
    private boolean mUnlockPending;
    // 点过的红包, 不再点
    private AccessibilityNodeInfo mLastPacket;

    @Override
    public void onCreate() {
        super.onCreate();
        mSp = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        updateProtection();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateProtection();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (!Util.WECHAT_PACKAGE.equals(String.valueOf(event.getPackageName()))) {
            // 锁屏界面
            if (mUnlockPending) {
                unlock();
            }
            return;
        }
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            onNotification(event);
        } else if (mSp.getBoolean("pref_get_red_packet", false)) {
            AccessibilityNodeInfo root = getRootInActiveWindow();
            if (root != null) {
                onWechatWindow(root);
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    private void onNotification(AccessibilityEvent event) {
        boolean getPacket = mSp.getBoolean("pref_get_red_packet", false);
        if (!getPacket && !mSp.getBoolean("pref_red_packet_notification", false)) {
            return;
        }
        String text = TextUtils.join("", event.getText());
        if (!text.contains(getString(R.string.hongbao_notification))
                || !(event.getParcelableData() instanceof Notification)) {
            return;
        }
        if (excluded(text)) {
            return;
        }
        RingtoneUtil.playRingtone(this, mSp.getInt("pref_red_packet_notification_ringtone_id", 0));
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        //noinspection deprecation
        if (mSp.getBoolean("pref_screen_off_get_packet", false) && !pm.isScreenOn()) {
            //noinspection deprecation
            pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG)
                    .acquire(10000);
            mUnlockPending = mSp.getBoolean("pref_unlock_password_get_packet", false);
        }
        try {
            ((Notification) event.getParcelableData()).contentIntent.send();
            mFromNotification = getPacket;
        } catch (PendingIntent.CanceledException e) {
            Log.i(TAG, "onNotification " + e.getMessage());
        }
    }

    /**
     * 在锁屏界面依次点密码的数字, 再点确定
     */
    private void unlock() {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        String password = mSp.getString("pref_digital_locked_password", "");
        if (root == null || TextUtils.isEmpty(password)) {
            return;
        }
        List<AccessibilityNodeInfo> nodes = allNodes(root);
        List<AccessibilityNodeInfo> keys = new ArrayList<AccessibilityNodeInfo>();
        for (int i = 0; i < password.length(); i++) {
            AccessibilityNodeInfo key = findLast(nodes, password.substring(i, i + 1), true);
            if (key == null) {
                return;
            }
            keys.add(key);
        }
        mUnlockPending = false;
        for (AccessibilityNodeInfo key : keys) {
            click(key);
        }
        AccessibilityNodeInfo ok = findLast(nodes, getString(R.string.digital_ok1), true);
        if (ok == null) {
            ok = findLast(nodes, getString(R.string.digital_ok2), true);
        }
        if (ok != null) {
            click(ok);
        }
    }

    private void onWechatWindow(AccessibilityNodeInfo root) {
        List<AccessibilityNodeInfo> nodes = allNodes(root);
        if (mReplyPending && findEditText(nodes) != null) {
            // 回到了聊天界面
            mReplyPending = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reply();
                }
            }, mSp.getInt("pref_auto_reply_delay", 0) * 1000L);
            return;
        }
        if (mLogPending && findLast(nodes, getString(R.string.open_redpacket_late), false) != null) {
            // 手慢了, 红包派完了: 不记, 等下一个红包
            mLogPending = false;
            return;
        }
        if (mLogPending && findLast(nodes, getString(R.string.red_packet_opened), false) != null) {
            mLogPending = false;
            logRedPacket(nodes);
            return;
        }
        if (findLast(nodes, getString(R.string.open_hongbao), true) != null) {
            if (!mOpenPosted) {
                mOpenPosted = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openRedPacket();
                    }
                }, mSp.getInt("pref_open_red_packet_delay", 0) * 1000L);
            }
            return;
        }
        AccessibilityNodeInfo packet = findLast(nodes, getString(R.string.get_hongbao), false);
        if (packet != null && !packet.equals(mLastPacket)
                && (mFromNotification || mSp.getBoolean("pref_in_chatroom_get_packet", false))) {
            mLastPacket = packet;
            AccessibilityNodeInfo bubble = clickable(packet);
            if (bubble != null && !excluded(TextUtils.join("", texts(allNodes(bubble))))) {
                click(bubble);
            }
        }
        // 通知打开的聊天界面看过了
        if (packet != null || findEditText(nodes) != null) {
            mFromNotification = false;
        }
    }

    /**
     * 红包的文字含有排除的关键词
     */
    private boolean excluded(String text) {
        for (String word : mSp.getString("pref_watch_exclude_red_packet", "").split(" ")) {
            if (word.length() > 0 && text.contains(word)) {
                return true;
            }
        }
        return false;
    }

    private void openRedPacket() {
        mOpenPosted = false;
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        AccessibilityNodeInfo open = findLast(allNodes(root), getString(R.string.open_hongbao), true);
        if (open != null) {
            click(open);
            mLogPending = true;
        }
    }

    /**
     * 红包详情界面: 记下发红包的人和金额(分), 然后自动回复或回到桌面
     */
    private void logRedPacket(List<AccessibilityNodeInfo> nodes) {
        String nameSuffix = getString(R.string.name_contains_string);
        String name = "";
        // 发红包的人那一行在祝福语上面
        for (String text : texts(nodes)) {
            if (text.contains(nameSuffix)) {
                name = text.substring(0, text.indexOf(nameSuffix));
                break;
            }
        }
        String matcher = getString(R.string.hongbao_matcher);
        for (AccessibilityNodeInfo node : nodes) {
            if (nodeText(node).matches(matcher)) {
                int fen = new BigDecimal(nodeText(node)).movePointRight(2).intValue();
                RedPacketLogDBHelper.getInstance(this).insert(name, System.currentTimeMillis(), fen);
                break;
            }
        }
        if (mSp.getBoolean("pref_auto_reply", false)
                && !TextUtils.isEmpty(mSp.getString("pref_auto_reply_setting", ""))) {
            mReplyPending = true;
            performGlobalAction(GLOBAL_ACTION_BACK);
        } else {
            backToHome();
        }
    }

    /**
     * 在聊天界面的输入框写入自动回复的内容, 点发送
     */
    private void reply() {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root != null) {
            List<AccessibilityNodeInfo> nodes = allNodes(root);
            AccessibilityNodeInfo edit = findEditText(nodes);
            if (edit != null) {
                Bundle arguments = new Bundle();
                arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE,
                        mSp.getString("pref_auto_reply_setting", ""));
                edit.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
                AccessibilityNodeInfo send = findLast(nodes, SEND, true);
                if (send != null) {
                    click(send);
                }
            }
        }
        backToHome();
    }

    private void backToHome() {
        if (mSp.getBoolean("back_to_home", false)) {
            performGlobalAction(GLOBAL_ACTION_HOME);
        }
    }

    /**
     * 后台保护: 开启时以前台服务常驻, 带一个通知
     */
    private void updateProtection() {
        if (!mSp.getBoolean("pref_title protection", false)) {
            //noinspection deprecation
            stopForeground(true);
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            //noinspection deprecation
            builder = new Notification.Builder(this);
        }
        startForeground(FOREGROUND_ID, builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_open))
                .build());
    }

    private static List<AccessibilityNodeInfo> allNodes(AccessibilityNodeInfo root) {
        List<AccessibilityNodeInfo> nodes = new ArrayList<AccessibilityNodeInfo>();
        nodes.add(root);
        for (int i = 0; i < nodes.size(); i++) {
            AccessibilityNodeInfo node = nodes.get(i);
            for (int j = 0; j < node.getChildCount(); j++) {
                if (node.getChild(j) != null) {
                    nodes.add(node.getChild(j));
                }
            }
        }
        return nodes;
    }

    private static List<String> texts(List<AccessibilityNodeInfo> nodes) {
        List<String> texts = new ArrayList<String>();
        for (AccessibilityNodeInfo node : nodes) {
            texts.add(nodeText(node));
        }
        return texts;
    }

    private static String nodeText(AccessibilityNodeInfo node) {
        CharSequence text = node.getText() != null ? node.getText() : node.getContentDescription();
        return text == null ? "" : text.toString();
    }

    /**
     * 文字(或内容描述)等于或含有text的最后一个节点, 也就是最新的
     */
    private static AccessibilityNodeInfo findLast(List<AccessibilityNodeInfo> nodes, String text, boolean exact) {
        AccessibilityNodeInfo found = null;
        for (AccessibilityNodeInfo node : nodes) {
            String nodeText = nodeText(node);
            if (exact ? nodeText.equals(text) : nodeText.contains(text)) {
                found = node;
            }
        }
        return found;
    }

    private static AccessibilityNodeInfo findEditText(List<AccessibilityNodeInfo> nodes) {
        for (AccessibilityNodeInfo node : nodes) {
            if ("android.widget.EditText".equals(String.valueOf(node.getClassName()))) {
                return node;
            }
        }
        return null;
    }

    /**
     * 节点本身或它能点的上层
     */
    private static AccessibilityNodeInfo clickable(AccessibilityNodeInfo node) {
        while (node != null && !node.isClickable()) {
            node = node.getParent();
        }
        return node;
    }

    /**
     * 点击节点, 节点本身不能点时点它能点的上层
     */
    private static void click(AccessibilityNodeInfo node) {
        node = clickable(node);
        if (node != null) {
            node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
    }
}
