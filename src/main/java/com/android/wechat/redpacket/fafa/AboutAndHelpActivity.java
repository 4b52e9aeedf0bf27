package com.android.wechat.redpacket.fafa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutAndHelpActivity extends Activity {
    private static final String TAG = "AboutAndHelpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_help);

        Intent i = getIntent();
        boolean isFromGuideview = i.getBooleanExtra("from_guideview", false);
        // Opened from the guide, the screen keeps only the background-protection help. The help
        // and disclaimer sections are hidden and the title changes.
        if (isFromGuideview) {
            LinearLayout helpLinearLayout = (LinearLayout) findViewById(R.id.help_container);
            LinearLayout disclaimeLinearLayout = (LinearLayout) findViewById(R.id.disclaimer_container);
            helpLinearLayout.setVisibility(View.GONE);
            disclaimeLinearLayout.setVisibility(View.GONE);
            setTitle("如何开启后台保护");
        }

        TextView goToReadTv = (TextView) findViewById(R.id.go_to_need_to_read);
        goToReadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AboutAndHelpActivity.this, GuideViewActivity.class);
                startActivity(i);
            }
        });

        TextView openServiceTv = (TextView) findViewById(R.id.open_sw_service);
        openServiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Accessibility settings list so the user can switch the service
                // on there.
                Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(i);
            }
        });

        TextView contactCSBtn = (TextView) findViewById(R.id.contact_custom_service);
        contactCSBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AboutAndHelpActivity.this, AddCustomServiceActivity.class);
                startActivity(i);
            }
        });
        // getActionBar() returns null under a theme without an action bar, so this screen needs a
        // theme that has one.
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The up arrow closes this screen and consumes the event. All other items go to the
            // framework.
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

}
