package com.android.wechat.redpacket.fafa;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BuyVipActivity extends Activity {
    private final String TAG = "BuyVipActivity";

    private static final int REQUIRED_PERMISSIONS_REQUEST_CODE_LIST = 1;

    private String mTitle;
    private double mPayMoney;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_pay);

        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.vip_pay_container);
        ViewGroup.LayoutParams lp = relativeLayout.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Same sizing as the support screen: a 1920 x 1080 display gives 910 x 750.
        lp.height = 910 * height / 1920;
        if (lp.height > 910) {
            lp.height = 850;
        }
        lp.width = 750 * width / 1080;
        if (lp.width > 750) {
            lp.width = 650;
        }
        relativeLayout.setLayoutParams(lp);

        Intent intent = getIntent();
        mTitle = intent.getStringExtra("pay_title");
        // With no price extra, the price is 3.0. Double concatenation shows it as "3.0".
        mPayMoney = intent.getDoubleExtra("pay_price", 3.0);
        String description = intent.getStringExtra("pay_description");

        TextView functionDisable = (TextView) findViewById(R.id.function_disable);
        // A null title never equals the resource string, so the notice then stays.
        boolean isAllPay = getResources().getString(R.string.all_vip_title).equals(mTitle);
        if (isAllPay) {
            functionDisable.setText("");
        }
        TextView titleText = (TextView) findViewById(R.id.pay_title);
        titleText.setText(mTitle);
        TextView descriptionText = (TextView) findViewById(R.id.pay_description);
        descriptionText.setText(description);

        TextView moneyText = (TextView) findViewById(R.id.pay_money);
        moneyText.setText("打赏" + mPayMoney + "元开启,可永久使用");

        Button rewardPayBtn = (Button) findViewById(R.id.reward_pay_btn);
        Button addWCPayBtn = (Button) findViewById(R.id.add_wechat_pay);
        if (!Util.isShouldAddWechat()) {
            addWCPayBtn.setVisibility(View.GONE);
            rewardPayBtn.setText("开启");
        }

        // 微信购买
        addWCPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BuyVipActivity.this, AddCustomServiceActivity.class);
                startActivity(i);
                finish();
            }
        });

        // 打赏
        rewardPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are two payment routes. PayActivity receives "channel_phoneinfo_title" as
                // its description. The other route needs READ_PHONE_STATE first on Android 6.0 and
                // later.
                if (Util.isShouldUseBombPay()) {
                    Intent i = new Intent(BuyVipActivity.this, PayActivity.class);
                    i.putExtra("pay_name", mTitle);
                    i.putExtra("pay_title", mTitle);
                    i.putExtra("pay_description", Util.getchannelStr() + "_" + Util.getPhoneInfo() + "_" + mTitle);
                    i.putExtra("pay_price", mPayMoney);
                    startActivity(i);
                }
                else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionsUtil.hasReadPhoneStatePermission(BuyVipActivity.this)) {
                        requestPermissions();
                    } else {
                        Util.useWanPuPay(mTitle, mPayMoney, BuyVipActivity.this);
                    }
                }
            }
        });
    }

    public void requestPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
        };

        ArrayList<String> neverShowAgainPermissions = new ArrayList<String>();

        if (permissions == null || permissions.length == 0) {
            return;
        }
        for (String permission : permissions) {
            if (PermissionsUtil.isPermissionRevokedByUserFixed(this, permission, getPackageName())) {
                neverShowAgainPermissions.add(permission);
            }
        }

        // On Samsung, a permission refused with "don't ask again" gets the app's own popup,
        // because the system request would come back denied without showing a dialog.
        if (neverShowAgainPermissions.size() != 0 && "samsung".equals(Util.getPhoneManufacturer())) {
            //读取电话状态权限已经被拒绝并且点击了不再询问
            PermissionsUtil.showReqeustPermissionPopup(this,
                    REQUIRED_PERMISSIONS_REQUEST_CODE_LIST,
                    getString(R.string.pay_funtion),
                    neverShowAgainPermissions,
                    false);

        } else {
            requestPermissions(permissions, REQUIRED_PERMISSIONS_REQUEST_CODE_LIST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "[read_phone_state] onRequestPermissionsResult");
        // On other manufacturers, a denial in the result opens the same popup.
        if (!"samsung".equals(Util.getPhoneManufacturer()) && grantResults.length > 0 && (grantResults[0] != PackageManager.PERMISSION_GRANTED && !PermissionsUtil.hasReadPhoneStatePermission(this))) {
            ArrayList<String> neverShowAgainPermissions = new ArrayList<String>();
            neverShowAgainPermissions.add(Manifest.permission.READ_PHONE_STATE);
            PermissionsUtil.showReqeustPermissionPopup(this,
                    REQUIRED_PERMISSIONS_REQUEST_CODE_LIST,
                    getString(R.string.pay_funtion),
                    neverShowAgainPermissions,
                    false);
        }
        // After the permission is granted, the app exits instead of going on to payment.
        if (requestCode == REQUIRED_PERMISSIONS_REQUEST_CODE_LIST && PermissionsUtil.hasReadPhoneStatePermission(this)) {
            Util.exitApp(BuyVipActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the app's system settings, the app exits whatever the result code is.
        if (requestCode == PermissionsUtil.REQUEST_CODE_APP_SETTINGS) {
            Util.exitApp(BuyVipActivity.this);
        }
    }
}
