package com.android.wechat.redpacket.fafa;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

// PLACEHOLDER so the tree compiles: to be written (issue 6)
public class HongbaoService extends AccessibilityService {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
