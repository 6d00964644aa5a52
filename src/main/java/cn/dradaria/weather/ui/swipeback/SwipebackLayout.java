/*
 * Lets the user pull a child view with id drag_view downward through a ViewDragHelper to start a
 * refresh. As the helper moves that view, the position callback records its top and shows, fades
 * and re-labels the loading image and status text. The status text includes the time since the
 * weather given to setWeather was updated. onLayout then re-places the view at the recorded top.
 * On release the view either slides back up or, if pulled far enough, starts the loading
 * animation, notifies the PullStatus listener and is parked partway down; minimize and initRefresh
 * drive the same helper from code. computeScroll keeps every slide moving frame by frame, and
 * onFinishInflate must have found the three child views before any of this runs.
 */
package cn.dradaria.weather.ui.swipeback;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.weather.R;
import cn.dradaria.weather.logic.listener.PullStatus;
import cn.dradaria.weather.logic.model.Weather;
import cn.dradaria.weather.logic.utils.CalenderUtil;
import cn.dradaria.weather.logic.utils.L;

public class SwipebackLayout extends FrameLayout {

    private static final String TAG = "SwipebackLayout";
    private ViewDragHelper mDragHelper;
    private View mDragView;
    private TextView mDragText;
    private ImageView mLoadingView;
    private AnimationDrawable animationDrawable;
    private PullStatus mPullStatus;
    private Weather mWeather;
    private Context mContext;
    private int mTouchSlop;
    private int mMotionDownY;
    private int mMotionMoveY;
    /**
     * 1 lets the drag helper decide whether to intercept; 0 marks a vertical move of more than the
     * touch slop plus 20 px since the last down. In that case onInterceptTouchEvent feeds the
     * event to the helper itself and intercepts. Reset to 1 on up and on release.
     */
    private int mStatus = 1;
    private static final int INIT = 0;
    private static final int REFRASHING = 2;
    /**
     * Either INIT or REFRASHING. While REFRASHING, the position callback shows the in-progress
     * text and stops swapping pull frames; it returns to INIT only once the drag view's top falls
     * below 5.
     */
    private int mDragStatus = INIT;

    public static final String WEATHER_UPDATE = "android.intent.action.NUBIA.WEATHER.UPDATE";
    public static final String WEATHER_REFRASH_SP = "REFRASH_TIME";

    public SwipebackLayout(Context context) {
        this(context, null);
    }

    public SwipebackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipebackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A sensitivity of 0.5 makes the helper's own touch slop twice the system value.
        this.mDragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mContext = context;

    }

    public void setWeather(Weather wt) {
        mWeather = wt;
    }

    /**
     * Animates the drag view back to top 0; smoothSlideViewTo returns true while frames remain,
     * and the posted invalidation drives computeScroll until the view arrives.
     */
    public void minimize() {
        if (this.mDragHelper.smoothSlideViewTo(mDragView, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(SwipebackLayout.this);
        }
    }

    /**
     * Shows a refresh without a gesture; it needs the loading drawable to be an AnimationDrawable.
     * The target top of 278 lies between 5 and mMiddle (288), so as the view settles the callback
     * shows the in-progress text rather than the release prompt.
     */
    public void initRefresh() {
        mLoadingView.setImageResource(R.drawable.progress_circle_loading);
        animationDrawable = (AnimationDrawable) mLoadingView.getDrawable();
        animationDrawable.start();
        mDragStatus = REFRASHING;
        if (this.mDragHelper.smoothSlideViewTo(mDragView, 0, 278)) {
            ViewCompat.postInvalidateOnAnimation(SwipebackLayout.this);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling(true) moves the view one step and reports it through
        // onViewPositionChanged; invalidating again requests the next frame until settling ends.
        if (this.mDragHelper.continueSettling(true))
            postInvalidateOnAnimation();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDragView = findViewById(R.id.drag_view);
        mLoadingView = (ImageView) findViewById(R.id.progressBar1);
        mDragText = (TextView) findViewById(R.id.drag_status_text);
        // Boundary, in px of drag view top, between the pull text and the release text in
        // onViewPositionChanged.
        mMiddle = 288;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        Log.i("cf", "mStatus  1  " + mStatus);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                mMotionMoveY = (int) ev.getRawY();
                // Compares raw screen Y with the down position in either direction; with a system
                // slop of 16 px the move must exceed 36 px.
                if (Math.abs(mMotionMoveY - mMotionDownY) > mTouchSlop + 20) {
                    mStatus = 0;
                } else {
                    mStatus = 1;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mMotionDownY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                mStatus = 1;
                break;
        }
        boolean flag = true;
        if (mStatus == 0) {
            // a clear vertical drag: restart it as a fresh gesture for the drag helper
            ev.setAction(MotionEvent.ACTION_DOWN);
            // The rewritten event goes straight to the helper, and flag stays true, so the rest of
            // the gesture comes to onTouchEvent instead of the children.
            onTouchEvent(ev);
        } else {
            flag = this.mDragHelper.shouldInterceptTouchEvent(ev);
        }
        return flag;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        this.mDragHelper.processTouchEvent(ev);
        // Always consumes, so the helper sees every later event of the gesture, including the up
        // that triggers onViewReleased.
        return true;
    }

    /**
     * Last top reported by the helper; onLayout reapplies it, so the requestLayout in the position
     * callback does not snap the drag view back to where FrameLayout places it.
     */
    private int mTop;
    /**
     * Parent height plus the drag view's top before the 420 cap; onViewReleased compares it with
     * 1.15 times the height.
     */
    private int mDy;
    int mMiddle;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-places the drag view after FrameLayout's own pass: full parent size, shifted down by
        // mTop.
        this.mDragView.layout(0, mTop, r - l, b - t + mTop);
    }

    public void setPullStatusListener(PullStatus pullStatus) {
        this.mPullStatus = pullStatus;
    }

    /**
     * Only vertical clamping is overridden; the default horizontal clamp returns 0, so the drag
     * view keeps its left edge at 0.
     */
    private class DragHelperCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mDragView;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mTop = top;
            // Near the top the indicators are hidden and the refresh state is cleared, so sliding
            // the view back up ends a refresh.
            if (top < 5) {
                mLoadingView.setVisibility(View.INVISIBLE);
                mDragText.setVisibility(View.INVISIBLE);
                mDragStatus = INIT;
                if (animationDrawable != null)
                    animationDrawable.stop();
            } else if (5 < top && top < mMiddle) {
                if (mDragStatus == REFRASHING) {
                    mDragText.setText("正在刷新");
                } else {
                    setDragTextTime();
                }
                mLoadingView.setVisibility(View.VISIBLE);

                mDragText.setVisibility(View.VISIBLE);
            } else if (top > mMiddle) {
                mLoadingView.setVisibility(View.VISIBLE);
                mDragText.setVisibility(View.VISIBLE);
                mDragText.setText("松手刷新");
            }

            // Fades in with the pull: top 100 gives alpha 0.5, top 200 gives full opacity.
            float alpha = (float) top / 200;
            mLoadingView.setAlpha(alpha);
            mDragText.setAlpha(alpha);

            // pick the pull frame from the drag distance, cycling every 400 px
            if (mDragStatus == INIT) {
                // Bands are 50 px wide with exclusive ends: top 120 or 520 picks refrash6, while a
                // top of exactly 50, 100 and so on keeps the previous frame.
                if (((0 < top) && (top < 50)) || ((400 < top) && (top < 450))) {
                    mLoadingView.setImageResource(R.drawable.refrash8);
                }
                if (((50 < top) && (top < 100)) || ((450 < top) && (top < 500))) {
                    mLoadingView.setImageResource(R.drawable.refrash7);
                }
                if (((100 < top) && (top < 150)) || ((500 < top) && (top < 550))) {
                    mLoadingView.setImageResource(R.drawable.refrash6);
                }
                if (((150 < top) && (top < 200)) || ((550 < top) && (top < 600))) {
                    mLoadingView.setImageResource(R.drawable.refrash5);
                }
                if (((200 < top) && (top < 250)) || ((600 < top) && (top < 650))) {
                    mLoadingView.setImageResource(R.drawable.refrash4);
                }
                if (((250 < top) && (top < 300)) || ((650 < top) && (top < 700))) {
                    mLoadingView.setImageResource(R.drawable.refrash3);
                }
                if (((300 < top) && (top < 350)) || ((700 < top) && (top < 750))) {
                    mLoadingView.setImageResource(R.drawable.refrash2);
                }
                if (((350 < top) && (top < 400)) || ((750 < top) && (top < 800))) {
                    mLoadingView.setImageResource(R.drawable.refrash1);
                }
            }
            // requestLayout lets onLayout apply the new mTop.
            requestLayout();
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            mStatus = 1;
            // Threshold on mDy: with a height of 1000 it is 1150, so a refresh starts once the
            // unclamped drag reached 150 px.
            int settleCapturedViewAt = (int) (1.15 * getHeight());
            if (mDy < settleCapturedViewAt) {
                // ViewDragHelper accepts settleCapturedViewAt only during onViewReleased and
                // throws otherwise.
                mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), getPaddingTop());
            } else {
                mLoadingView.setImageResource(R.drawable.progress_circle_loading);
                animationDrawable = (AnimationDrawable) mLoadingView.getDrawable();
                animationDrawable.start();
                mDragStatus = REFRASHING;
                // The listener must be set through setPullStatusListener before a release can
                // reach this line.
                mPullStatus.onRefreshing();
                // Parks the view 15% of the height below the padding, 150 px for a height of 1000,
                // while the refresh runs.
                mDragHelper.settleCapturedViewAt(releasedChild.getLeft(),
                        getPaddingTop() + (int) (getHeight() * 0.15));

            }

            invalidate();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {

            // topBound never exceeds bottonBound, so the nested max reduces to max(top,
            // paddingTop): the view cannot move above its padding.
            int topBound = getPaddingTop() - getHeight();
            int bottonBound = getPaddingTop();

            int newTop = Math.max(Math.max(top, topBound), bottonBound);
            // Trace with height 1000 and no padding: top 600 gives newTop 600 and mDy 1600 while
            // the view is held at 420; top -50 gives newTop 0 and mDy 1000.
            mDy = getHeight() + newTop;
            return Math.min(newTop, 420);
        }
    }

    private void setDragTextTime() {
        // With no weather set, the text keeps its previous value.
        if (mWeather != null) {
            L.i(TAG, "time = "+CalenderUtil.getDateString());
            L.i(TAG, "update_time = "+mWeather.getWeatherUpdateTime());
            Long mDifferentTime = CalenderUtil.getUpdateDifference(mWeather.getWeatherUpdateTime());
            L.i(TAG, "getUpdateDifference = "+mDifferentTime);
            // Milliseconds to whole minutes, truncated: 150000 ms gives 2.
            int mDifferentMin = (int) (mDifferentTime / 60000);
            // Example: 150 minutes shows 2 hours and 3000 minutes shows 2 days; a negative
            // difference falls through to the long-time text.
            if (mDifferentMin == 0) {
                mDragText.setText(R.string.refresh_pull_title_later);
            } else if (1 <= mDifferentMin && mDifferentMin < 60) {
                mDragText.setText(mContext.getString(R.string.refresh_pull_title_minute, mDifferentMin));
            } else if (60 <= mDifferentMin && mDifferentMin < 60 * 24) {
                mDragText.setText(mContext.getString(R.string.refresh_pull_title_hour, mDifferentMin / 60));
            } else if (60 * 24 <= mDifferentMin && mDifferentMin < 3600 * 24) {
                mDragText.setText(mContext.getString(R.string.refresh_pull_title_day, mDifferentMin / 60 / 24));
            } else {
                mDragText.setText(R.string.refresh_pull_title_longtime);
            }
        }

    }

}
