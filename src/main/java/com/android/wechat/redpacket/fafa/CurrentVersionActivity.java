/*
 * Shows the installed version name in a container scaled to the screen size. When Util reports a
 * newer version, both the text and the button lead to the app URL; otherwise the button shows an
 * already-latest dialog.
 */
package com.android.wechat.redpacket.fafa;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CurrentVersionActivity extends Activity {

    private final String TAG = "CurrentVersionActivity";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.current_version);
        RelativeLayout container =(RelativeLayout) findViewById(R.id.current_version_container);
        ViewGroup.LayoutParams layoutParams= container.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();  
        int width=display.getWidth();
        int height=display.getHeight();
        // Height is scaled by 910/1920 of the screen height with integer math, multiplication
        // first. 1920 gives 910, which is kept; 2560 gives 1213, which is above 910 and becomes
        // 850.
        layoutParams.height = height*(910)/1920;
        if (layoutParams.height > 910){
        	layoutParams.height = 850;  
        }
        // Width is scaled by 750/1080 of the screen width. 1080 gives 750, which is kept; 1440
        // gives 1000, which becomes 650.
        layoutParams.width = width*(750)/1080;
        if (layoutParams.width > 750){
        	layoutParams.width = 650;  
        }

        container.setLayoutParams(layoutParams);

        
        TextView currentVersion = (TextView) findViewById(R.id.current_version);
        // The prompt includes both the installed version name and the latest version that
        // getCommonSetting fetched.
        if (Util.isShouldUpdateAPPVersion()){
        	String versionTodisplay = "当前版本是"+BuildConfig.VERSION_NAME+",请点击下面的更新版本按钮进行更新到最新版本"+Util.getLatestVersion();
        	currentVersion.setText(versionTodisplay);

        }else{
        	currentVersion.setText(BuildConfig.VERSION_NAME);
        }

        Button updateVersion = (Button) findViewById(R.id.update_version);
        updateVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Util.isShouldUpdateAPPVersion()){
					Uri uri = Uri
							.parse(Util
									.getAppUrl());
					Intent intent = new Intent(
							Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}else{
					Util.showDialog(CurrentVersionActivity.this,"已经是最新版本");
				}
            }
        });
    }
}
