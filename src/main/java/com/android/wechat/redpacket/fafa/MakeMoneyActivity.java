package com.android.wechat.redpacket.fafa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 赚钱: 推荐好友赚钱的说明, 点联系客服打开客服页面
 */
public class MakeMoneyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_money);
        findViewById(R.id.contact_custom_service_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MakeMoneyActivity.this, AddCustomServiceActivity.class));
            }
        });
    }
}
