package com.android.wechat.redpacket.fafa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 圆形菜单: 菜单项均匀排在一个圆上, 圆心是中间的子View(id_circle_menu_item_center)
 */
public class CircleMenuLayout extends ViewGroup {
    private OnMenuItemClickListener mOnMenuItemClickListener;

    public interface OnMenuItemClickListener {
        void itemClick(View view, int pos);

        void itemCenterClick(View view);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuItemIconsAndTexts(int[] resIds, String[] texts) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < resIds.length; i++) {
            final int pos = i;
            View item = inflater.inflate(R.layout.circle_menu_item, this, false);
            ((ImageView) item.findViewById(R.id.id_circle_menu_item_image)).setImageResource(resIds[i]);
            ((TextView) item.findViewById(R.id.id_circle_menu_item_text)).setText(texts[i]);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.itemClick(v, pos);
                    }
                }
            });
            addView(item);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
        findViewById(R.id.id_circle_menu_item_center).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnMenuItemClickListener.itemCenterClick(v);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 正方形, 边长取可用宽高中较小的一个
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childSize = child.getId() == R.id.id_circle_menu_item_center ? size / 3 : size / 4;
            int spec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
            child.measure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = r - l;
        int centre = size / 2;
        int itemCount = getChildCount() - 1;
        int radius = size / 2 - size / 8;
        int pos = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = centre;
            int y = centre;
            if (child.getId() != R.id.id_circle_menu_item_center) {
                // 第一项在正上方, 其余顺时针排开
                double angle = Math.toRadians(360.0 * pos / itemCount - 90);
                x += (int) (radius * Math.cos(angle));
                y += (int) (radius * Math.sin(angle));
                pos++;
            }
            int half = child.getMeasuredWidth() / 2;
            child.layout(x - half, y - half, x + half, y + half);
        }
    }
}
