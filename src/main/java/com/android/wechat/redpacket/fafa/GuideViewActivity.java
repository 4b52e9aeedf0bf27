package com.android.wechat.redpacket.fafa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * 新手指南: 左右滑动翻看五张指南图片, 最后一页是开启服务和后台保护的入口
 */
public class GuideViewActivity extends Activity {
    // 手指横向移动超过50dp才算翻页
    private static final int SWIPE_MIN_DISTANCE_DP = 50;

    private ViewFlipper mViewFlipper;
    private float mDownX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_main);
        mViewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper1);
        View guideMore = getLayoutInflater().inflate(R.layout.guide_more, mViewFlipper, false);
        mViewFlipper.addView(guideMore);

        guideMore.findViewById(R.id.open_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            }
        });
        guideMore.findViewById(R.id.set_as_protected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GuideViewActivity.this, AboutAndHelpActivity.class);
                i.putExtra("from_guideview", true);
                startActivity(i);
            }
        });
        guideMore.findViewById(R.id.more_and_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideViewActivity.this, AboutAndHelpActivity.class));
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                return true;
            case MotionEvent.ACTION_UP: {
                float distance = event.getX() - mDownX;
                float minDistance = SWIPE_MIN_DISTANCE_DP * getResources().getDisplayMetrics().density;
                int current = mViewFlipper.getDisplayedChild();
                // 向左滑看下一页, 向右滑看上一页, 第一页和最后一页不再循环
                if (distance < -minDistance && current < mViewFlipper.getChildCount() - 1) {
                    mViewFlipper.setInAnimation(this, R.anim.animation_right_in);
                    mViewFlipper.setOutAnimation(this, R.anim.animation_left_out);
                    mViewFlipper.showNext();
                } else if (distance > minDistance && current > 0) {
                    mViewFlipper.setInAnimation(this, R.anim.animation_left_in);
                    mViewFlipper.setOutAnimation(this, R.anim.animation_right_out);
                    mViewFlipper.showPrevious();
                }
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }
}
