package com.telrizo.altaufikvpn.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Rings of rippleColor that grow from the centre behind the children while the animation runs. */
public class RippleBackground extends RelativeLayout implements ValueAnimator.AnimatorUpdateListener {
    public int rippleColor;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ValueAnimator animator;
    public float fraction;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void startRippleAnimation() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(this);
        animator.start();
        invalidate();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        fraction = (Float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float max = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(rippleColor);
        for (int i = 0; i < 3; i++) {
            float phase = (fraction + i / 3f) % 1f;
            paint.setAlpha((int) (255 * (1f - phase) * 0.6f));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * (0.4f + 0.6f * phase), paint);
        }
    }
}
