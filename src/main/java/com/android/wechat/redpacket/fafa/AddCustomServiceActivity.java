package com.android.wechat.redpacket.fafa;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddCustomServiceActivity extends Activity {
    private final String TAG = "AddCustomServiceActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_service);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.custom_service_container);
        ViewGroup.LayoutParams lp = relativeLayout.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // This scales a 910 px height from a 1920 px reference screen. The multiplication comes
        // before the integer division. A 1280 px screen gives 606 and a 1920 px screen gives 910;
        // a taller screen, over 910, becomes 850. Width works the same way: 1080 gives 750, and
        // 720 gives 500.
        lp.height = 910 * height / 1920;
        if (lp.height > 910) {
            lp.height = 850;
        }
        lp.width = 750 * width / 1080;
        if (lp.width > 750) {
            lp.width = 650;
        }
        relativeLayout.setLayoutParams(lp);


        TextView numberDescriptionTv = (TextView) findViewById(R.id.my_wechat_number_description);
        ImageView qRCodeImage = (ImageView) findViewById(R.id.qr_code_image);
        TextView myWeChatNumberTV = (TextView) findViewById(R.id.my_wechat_number);
        Button addWechatBtn = (Button) findViewById(R.id.add_wechat);
        // With a support WeChat id set, the id is shown as text, and the QR code and save button
        // are hidden.
        if (!TextUtils.isEmpty(Util.getWechatId())) {
            numberDescriptionTv.setText("客服微信号如下 ");
            myWeChatNumberTV.setText(Util.getWechatId());
            qRCodeImage.setVisibility(View.GONE);
            addWechatBtn.setVisibility(View.GONE);
        }

        addWechatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImageToGallery();
            }
        });

        qRCodeImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saveImageToGallery();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void saveImageToGallery() {
        Bitmap bmp = BitmapFactory
                .decodeResource(getResources(), R.drawable.my_qr_code);

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        String time = df.format(new Date());

        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), Environment.DIRECTORY_DOWNLOADS);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Names have one-second resolution, so two saves in the same second write to the same
        // file.
        String fileName = time + ".png";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "二维码保存失败", Toast.LENGTH_LONG).show();
            return;
        }

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + Environment.DIRECTORY_DOWNLOADS + "/" + fileName;
        // Asks the media scanner to index the file so it shows up in the gallery picker.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        sendBroadcast(intent);
        Toast.makeText(
                getApplicationContext()
                , "二维码已经保存在相册中，请打开微信扫一扫从相册中选取二维码进行扫描"
                , Toast.LENGTH_LONG)
                .show();
        openWechat();
    }

    private void openWechat() {
        Intent launchIntent = new Intent();
        launchIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
        // Launches WeChat's main screen in a fresh task. If WeChat is not installed, the exception
        // is ignored and nothing happens.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(launchIntent);
        } catch (ActivityNotFoundException ex) {
        }
    }
}
