/*
 * Cloud row for one device, stored as a Bmob object, which marks which VIP features the device
 * has. Only deviceId has a setter, and the VIP flags are exposed through getters alone. A freshly
 * built object has pay enabled and every VIP flag false.
 */
package com.android.wechat.redpacket.fafa;

import cn.bmob.v3.BmobObject;

/**
 * 云端用户表: 每台设备一行, 记录它开通的VIP
 */
public class UserTable extends BmobObject {
    /**
     * The tests match this against Util.getPhoneImei, so a row only counts for the device whose
     * identifier equals it.
     */
    private String deviceId;
    /**
     * Starts true while every hasBuy flag starts false, so a new object reads as pay-enabled with
     * nothing bought.
     */
    private boolean shouldOpenPay = true;
    private boolean hasBuyAutoGetRPVip;
    private boolean hasBuyAllVip;
    private boolean hasBuyRingtoneVip;
    private boolean hasBuyScreenOffVip;
    private boolean hasBuyUnlockPSWVip;
    private boolean hasBuyDelaytimeVip;
    private boolean hasBuyExculeWordVip;
    private boolean hasBuyAutoReplyVip;
    private boolean hasBuyProtectionVip;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isShouldOpenPay() {
        return shouldOpenPay;
    }

    public boolean isHasBuyAutoGetRPVip() {
        return hasBuyAutoGetRPVip;
    }

    public boolean isHasBuyAllVip() {
        return hasBuyAllVip;
    }

    public boolean isHasBuyRingtoneVip() {
        return hasBuyRingtoneVip;
    }

    public boolean isHasBuyScreenOffVip() {
        return hasBuyScreenOffVip;
    }

    public boolean isHasBuyUnlockPSWVip() {
        return hasBuyUnlockPSWVip;
    }

    public boolean isHasBuyDelaytimeVip() {
        return hasBuyDelaytimeVip;
    }

    public boolean isHasBuyExculeWordVip() {
        return hasBuyExculeWordVip;
    }

    public boolean isHasBuyAutoReplyVip() {
        return hasBuyAutoReplyVip;
    }

    public boolean isHasBuyProtectionVip() {
        return hasBuyProtectionVip;
    }
}
