// Stand-in for com.lihang.ShadowLayout: a FrameLayout that draws a soft shadow and a white face behind its child.
package com.lihang;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int shadow;
    private boolean shadowHidden;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The shadow is drawn in a margin kept as extra padding around the child.
        shadow = (int) (5 * getResources().getDisplayMetrics().density);
        setPadding(getPaddingLeft() + shadow, getPaddingTop() + shadow, getPaddingRight() + shadow, getPaddingBottom() + shadow);
        setWillNotDraw(false);
    }

    public void setShadowHidden(boolean hidden) {
        shadowHidden = hidden;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        // Corners are always fully rounded, whatever radius the XML sets.
        float radius = Math.min(right - left, bottom - top) / 2;
        if (!shadowHidden) {
            // Overlapping translucent rings, darkest next to the face, shifted a little downwards.
            paint.setColor(0x12000000);
            for (int i = 1; i <= 4; i++) {
                float d = shadow * i / 4f;
                rect.set(left - d, top - d + shadow / 3f, right + d, bottom + d);
                canvas.drawRoundRect(rect, radius + d, radius + d, paint);
            }
        }
        paint.setColor(0xFFFFFFFF);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
