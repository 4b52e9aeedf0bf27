package com.android.wechat.redpacket.fafa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.bmob.pay.BmobPay;

/**
 * 支付宝或微信支付(Bmob支付)
 */
public class PayActivity extends Activity {
    private static final String TAG = "PayActivity";

    private String mName;
    private String mDescription;
    private double mPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_main);

        Intent intent = getIntent();
        mName = intent.getStringExtra("pay_name");
        mDescription = intent.getStringExtra("pay_description");
        mPrice = intent.getDoubleExtra("pay_price", 0);
        setTitle(intent.getStringExtra("pay_title") + " " + mPrice + "元");

        Button aliPay = (Button) findViewById(R.id.zhifubao_pay);
        Button weChatPay = (Button) findViewById(R.id.wx_pay);
        aliPay.setVisibility(Util.isShouldDisplayAliPay() ? View.VISIBLE : View.GONE);
        weChatPay.setVisibility(Util.isShouldDisplayWeChatPay() ? View.VISIBLE : View.GONE);
        aliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(true);
            }
        });
        weChatPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(false);
            }
        });
    }

    private void pay(boolean alipay) {
        BmobPay.pay(this, mName, mDescription, mPrice, alipay, new BmobPay.PayListener() {
            @Override
            public void done(boolean paid, String reason) {
                Log.i(TAG, "pay " + paid + " " + reason);
                if (paid) {
                    Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(PayActivity.this, "支付没有成功: " + reason, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
