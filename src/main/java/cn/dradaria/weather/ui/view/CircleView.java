/*
 * Draws one white stroked arc, centred in the largest square that fits inside the padding; onDraw
 * picks the turning arc while the animator runs and the pulled arc otherwise. The animator's
 * update listener writes mRotation and invalidates, so each frame redraws from a new start angle.
 * stopAnimation clears the animator and the rotation, and onDetachedFromWindow calls it so the
 * endless animator does not keep running once the view has left the window.
 */
package cn.dradaria.weather.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The pull-to-refresh spinner. While the page is pulled it draws an arc of the angle given to
 * setAngle (0 to 360 degrees, clockwise from the top). startAnimation turns a fixed arc round and
 * round until stopAnimation.
 */
public class CircleView extends View {
    /** Default size when the layout gives none, in dp. */
    private static final float DEFAULT_SIZE = 24;
    /**
     * Stroke width in dp, turned into pixels with the display density in the constructor.
     */
    private static final float STROKE_WIDTH = 2;
    /** Length of the turning arc, in degrees. */
    private static final float SPIN_SWEEP = 270;
    /** Time of one turn, in ms. */
    private static final long SPIN_DURATION = 800;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final int mDefaultSize;
    private float mAngle = 0;
    private float mRotation = 0;
    private ValueAnimator mAnimator;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds dp to whole pixels: 24 dp at density 2.75 gives 66.0 + 0.5, which truncates to 66
        // px.
        mDefaultSize = (int) (DEFAULT_SIZE * density + 0.5f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH * density);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * Arc shown while not spinning, clamped to 0..360 degrees.
     */
    public void setAngle(float angle) {
        // Clamping first means a pull past a full circle keeps the angle at 360, so the comparison
        // below skips needless redraws; -10 becomes 0 and 400 becomes 360.
        angle = Math.max(0, Math.min(360, angle));
        if (angle != mAngle) {
            mAngle = angle;
            invalidate();
        }
    }

    public boolean animatorIsRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    /**
     * Starts the spinning. Does nothing while it already runs.
     */
    public void startAnimation() {
        if (animatorIsRunning()) {
            return;
        }
        // Linear 0 to 360 over SPIN_DURATION, restarting without end, so the arc makes one turn
        // every 800 ms at an even speed.
        mAnimator = ValueAnimator.ofFloat(0, 360);
        mAnimator.setDuration(SPIN_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRotation = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Nulling the animator makes animatorIsRunning false, so onDraw falls back to the
            // mAngle arc and the next startAnimation builds a new animator.
            mAnimator = null;
        }
        mRotation = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the default size unless the spec fixes a size or caps it below the default.
        setMeasuredDimension(resolveSize(mDefaultSize, widthMeasureSpec),
                resolveSize(mDefaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is drawn centred on its path, so the square shrinks by half a stroke on each
        // side; 66 px with no padding and a 5.5 px stroke gives size 60.5 and left 2.75.
        float inset = mPaint.getStrokeWidth() / 2;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height) - 2 * inset;
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (width - size) / 2;
        float top = getPaddingTop() + (height - size) / 2;
        mArcRect.set(left, top, left + size, top + size);
        if (animatorIsRunning()) {
            // drawArc measures from three o'clock, so -90 starts at the top and mRotation turns it
            // clockwise.
            canvas.drawArc(mArcRect, mRotation - 90, SPIN_SWEEP, false, mPaint);
        } else if (mAngle > 0) {
            canvas.drawArc(mArcRect, -90, mAngle, false, mPaint);
        }
    }
}
