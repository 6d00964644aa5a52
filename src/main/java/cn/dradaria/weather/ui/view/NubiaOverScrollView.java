package cn.dradaria.weather.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import cn.dradaria.weather.utils.ZLog;

/**
 * A ScrollView that can be pulled down past its top. The pull moves the content down (it is drawn
 * translated) and is reported as a negative y to onDragScrolled; while the content is not pulled
 * the scroll position goes to onScrollChanged, and to onFlingScrolled too when no finger is down.
 * A release with at least 60 dp of pull (OnScrollHelper's refresh distance) calls onWillRefresh
 * and holds the content 60 dp down until secondRefreshBackAnimation brings it back and calls
 * backAnimationEnd. A shorter pull springs back.
 */
public class NubiaOverScrollView extends ScrollView {
    private static final String TAG = "NubiaOverScrollView";

    /** Pull needed to refresh, and the offset held while refreshing, in dp. */
    private static final float REFRESH_DISTANCE = 60;
    /** Largest pull, in dp. */
    private static final float MAX_PULL_DISTANCE = 200;
    /** Share of the finger's downward movement that becomes pull. */
    private static final float PULL_RESISTANCE = 0.5f;
    private static final long BACK_DURATION = 300;

    public interface OnScrollChangedListener {
        /** The content came back after a refresh (secondRefreshBackAnimation). */
        void backAnimationEnd();

        /** Scroll position while no finger is down. */
        void onFlingScrolled(int y);

        /** Negative: pulled y px past the top. 0: the pull ended. */
        void onDragScrolled(int y);

        /** Released with enough pull; the content is held until secondRefreshBackAnimation. */
        void onWillRefresh();

        /** Scroll position. */
        void onScrollChanged(int y);
    }

    private OnScrollChangedListener mListener;

    private int mClipBoundsStartY = 0;

    private final float mRefreshDistance;
    private final float mMaxPullDistance;
    private final int mTouchSlop;

    /** Current pull in px, 0 or more. */
    private float mPull = 0;
    private boolean mRefreshing = false;
    private boolean mTouching = false;
    /** This gesture is moving the pull, not scrolling the content. */
    private boolean mPulling = false;
    private boolean mBeyondSlop = false;
    private boolean mResetLastY = false;
    private float mDownY;
    private float mLastY;
    private float mDeltaY;

    private ValueAnimator mPullAnimator;
    private boolean mBackAnimating = false;

    public NubiaOverScrollView(Context context) {
        this(context, null);
    }

    public NubiaOverScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public NubiaOverScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mRefreshDistance = REFRESH_DISTANCE * density;
        mMaxPullDistance = MAX_PULL_DISTANCE * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The pull replaces the edge glow.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    /**
     * Nothing is drawn above startY px from the top of the view.
     */
    public void setClipBoundsStartY(int startY) {
        mClipBoundsStartY = startY;
        invalidate();
    }

    /**
     * Drops any pull or refresh hold at once and scrolls to the top.
     */
    public void setAtTop() {
        if (mBackAnimating) {
            // Ends the return animation, which reports backAnimationEnd.
            mPullAnimator.end();
        }
        cancelPullAnimation();
        if (mPull != 0) {
            setPull(0);
        }
        mRefreshing = false;
        scrollTo(0, 0);
    }

    /**
     * Brings a refresh hold back to 0 and then calls backAnimationEnd. With no pull left, or a
     * finger holding the content, backAnimationEnd comes at once.
     */
    public void secondRefreshBackAnimation() {
        cancelPullAnimation();
        if (mPull > 0 && !mPulling) {
            animatePull(0, true);
        } else {
            finishRefreshBack();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouching = true;
                mPulling = false;
                mBeyondSlop = false;
                mResetLastY = false;
                mDownY = mLastY = ev.getY();
                mDeltaY = 0;
                if (mBackAnimating) {
                    mPullAnimator.end();
                }
                // A finger stops a spring back or hold animation where it is.
                cancelPullAnimation();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mResetLastY = true;
                mDeltaY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mResetLastY) {
                    mResetLastY = false;
                    mDeltaY = 0;
                } else {
                    mDeltaY = ev.getY() - mLastY;
                }
                mLastY = ev.getY();
                if (!mBeyondSlop && Math.abs(mLastY - mDownY) > mTouchSlop) {
                    mBeyondSlop = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                break;
            default:
                break;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mPull > 0 && !mPulling && !isPullAnimating()) {
            // The gesture ended in a child (a tap) while pulled: settle where the pull belongs.
            release();
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && mBeyondSlop) {
            float dy = mDeltaY;
            if (mPull > 0 || (getScrollY() <= 0 && dy > 0)) {
                if (!mPulling) {
                    mPulling = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                float pull = mPull + (dy > 0 ? dy * PULL_RESISTANCE : dy);
                if (pull <= 0) {
                    // Pushed back to the top: the rest of the gesture scrolls the content, which
                    // starts over from here.
                    setPull(0);
                    mPulling = false;
                    MotionEvent down = MotionEvent.obtain(ev);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    super.onTouchEvent(down);
                    down.recycle();
                } else {
                    setPull(Math.min(pull, mMaxPullDistance));
                }
                return true;
            }
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mPulling) {
            mPulling = false;
            // The content did not follow this gesture, so the scroll view must not fling.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            release();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Finger lifted with some pull: a refresh goes back to the hold offset, a long enough pull
     * starts one, a short one springs back.
     */
    private void release() {
        if (mPull <= 0) {
            return;
        }
        if (mRefreshing) {
            animatePull(mRefreshDistance, false);
        } else if (mPull >= mRefreshDistance) {
            ZLog.d(TAG, "will refresh");
            mRefreshing = true;
            if (mListener != null) {
                mListener.onWillRefresh();
            }
            // The listener may already have ended the refresh, or started bringing it back.
            if (!mBackAnimating) {
                animatePull(mRefreshing ? mRefreshDistance : 0, false);
            }
        } else {
            animatePull(0, false);
        }
    }

    private void setPull(float pull) {
        mPull = pull;
        View content = getChildAt(0);
        if (content != null) {
            content.setTranslationY(pull);
        }
        if (pull <= 0) {
            mRefreshing = false;
        }
        if (mListener != null) {
            // Rounded away from 0, so a pull under 1 px is still a pull.
            mListener.onDragScrolled(pull > 0 ? -(int) Math.ceil(pull) : 0);
        }
    }

    private boolean isPullAnimating() {
        return mPullAnimator != null && mPullAnimator.isRunning();
    }

    private void animatePull(float target, final boolean refreshBack) {
        cancelPullAnimation();
        if (mPull == target) {
            if (refreshBack) {
                finishRefreshBack();
            }
            return;
        }
        mPullAnimator = ValueAnimator.ofFloat(mPull, target);
        mPullAnimator.setDuration(BACK_DURATION);
        mPullAnimator.setInterpolator(new DecelerateInterpolator());
        mPullAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPull((Float) animation.getAnimatedValue());
            }
        });
        mPullAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (refreshBack) {
                    mBackAnimating = false;
                    if (!mCancelled) {
                        finishRefreshBack();
                    }
                }
            }
        });
        mBackAnimating = refreshBack;
        mPullAnimator.start();
    }

    private void cancelPullAnimation() {
        if (mPullAnimator != null) {
            mPullAnimator.cancel();
            mPullAnimator = null;
        }
        mBackAnimating = false;
    }

    private void finishRefreshBack() {
        if (mPull > 0 && !mPulling) {
            setPull(0);
        }
        mRefreshing = false;
        if (mListener != null) {
            mListener.backAnimationEnd();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(t);
            if (!mTouching) {
                mListener.onFlingScrolled(t);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mClipBoundsStartY > 0) {
            int save = canvas.save();
            canvas.clipRect(getScrollX(), getScrollY() + mClipBoundsStartY,
                    getScrollX() + getWidth(), getScrollY() + getHeight());
            super.dispatchDraw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mBackAnimating) {
            mPullAnimator.end();
        }
        cancelPullAnimation();
        super.onDetachedFromWindow();
    }
}
