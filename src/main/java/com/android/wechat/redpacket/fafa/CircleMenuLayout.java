package com.android.wechat.redpacket.fafa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

// PLACEHOLDER so the tree compiles: to be written (issue 4)
public class CircleMenuLayout extends FrameLayout {
    public interface OnMenuItemClickListener {
        void itemClick(View view, int pos);

        void itemCenterClick(View view);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuItemIconsAndTexts(int[] resIds, String[] texts) {
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
    }
}
