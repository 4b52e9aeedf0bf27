/*
 * Shows this device's identifier from Util.getPhoneImei. It also reads the HasBuyAllVip preference
 * through Util.isHasRegistered and tells the user either that the device is registered or that the
 * identifier must be sent to customer service.
 */
package com.android.wechat.redpacket.fafa;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 线下销售的注册: 显示本机的识别码, 由客服在云端为本机开通
 */
public class RegisterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_info);

        TextView imei = (TextView) findViewById(R.id.phone_imei);
        imei.setText(Util.getPhoneImei(this));
        TextView description = (TextView) findViewById(R.id.phone_imei_description);
        if (Util.isHasRegistered(this)) {
            description.setText("本机已经注册");
        } else {
            description.setText("本机还没有注册, 请把上面的手机识别码发给客服进行注册");
        }
    }
}
