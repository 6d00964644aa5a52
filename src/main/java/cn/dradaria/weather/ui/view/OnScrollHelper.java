/*
 * Turns the vertical offset reported by an over-scroll view into visual and state changes on a
 * weather screen. The constructor registers a listener on the scroll view. Negative drag offsets
 * drive the pull-to-refresh panel and spinner through onDrag. Positive scroll offsets fade the
 * weather animation and the city bar through onScrollChanged and setAnimAlpha. The mIsRefreshing
 * flag is shared across these callbacks: onWillRefresh sets it, while backAnimationEnd or a drag
 * back to zero clears it. A StateListener, if set, receives the pull state codes and refresh
 * events, and stopRefreshAnimation ends a refresh from outside.
 */
package cn.dradaria.weather.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import cn.dradaria.weather.app.WeatherApplication;

import com.ralnevel.app.weather.api.WeatherAnimation;

public class OnScrollHelper {
    public final static String TAG = "OnScrollHelper";

    /**
     * Distance in dp, multiplied by density wherever it is used, over which the weather animation
     * alpha falls from 1 to 0; at density 2 a scroll of 100 px gives alpha 0.5.
     */
    public final static int SCROOL_DOWN_HIDE_ANIM_DISTANCE = 100;// 滑动到100像素下的时候，y轴方向的动画全消失

    /**
     * Upper clamp in dp for the offset fed to the alpha calculations in onScrollChanged and
     * setAnimAlpha.
     */
    public final static int SCROOL_DOWN_TOP_BAR_SHOW_DISTANCE = 400;// 滑动到此距离后标题栏显示
    /**
     * Codes passed to StateListener.pullDownState. OK is sent once a drag reaches
     * REFRESH_DISTANCE, NOT_OK for a shorter pull, REFRESHING while the refreshing flag is set,
     * and IDLE from stopRefreshAnimation.
     */
    public static final int PULL_DOWN_NOT_OK = 0;

    public static final int PULL_DOWN_OK = 1;

    public static final int PULL_DOWN_REFRESHING = 2;

    public static final int PULL_DOWN_IDLE = -1;

    /**
     * Pull distance in dp at which setState reports PULL_DOWN_OK and at which the spinner angle
     * reaches a full 360 degrees.
     */
    private float REFRESH_DISTANCE = 60;

    private static final float MOVE_DISTANCE = 320;
    private static final float ALPHA_DISTANCE = 50;
    /**
     * Start of the fade band for the divider, city text and city bar: 320 - 50 = 270 dp. Between
     * 270 dp and 320 dp their alpha rises linearly from 0 to 1.
     */
    private static final float ALPHA_DISTANCE_START = MOVE_DISTANCE
            - ALPHA_DISTANCE;
    /**
     * Pull distance in dp over which the refresh panel fades in from transparent to opaque.
     */
    private static final float REFRESH_ALPHA_DISTANCE = 20;
    private static final float TEXT_SCALE_RATIO = 0.71f;
    /**
     * Zero, so the clip start and the clamp limits reduce to plain multiples of density.
     */
    private static final float ACTION_AND_STATUS_HEIGHT = 0;

    /**
     * Callbacks for the owner of the helper; every call site checks mStateListener for null, so
     * setting one is optional.
     */
    public interface StateListener {
        /** 将要刷新 */
        public void willRefresh();

        /** 回弹动画结束 */
        public void refreshBackAnimationEnd();

        /**
         * 下拉状态
         *
         * @param state PULL_DOWN_OK, PULL_DOWN_NOT_OK,
         *            PULL_DOWN_REFRESHING, PULL_DOWN_IDLE
         */
        public void pullDownState(int state);
    }

    private StateListener mStateListener;

    private float mDensity;

    private View mDivideView;

    private View mCityTextView;

    private CircleView mRefreshCircleView;

    private LinearLayout mRefreshPanelLayout;

    private LinearLayout mCityBarLayout;

    private NubiaOverScrollView mScrollView;

    /**
     * True from onWillRefresh until backAnimationEnd, or until a drag reports an offset of zero or
     * more. While it is true, drags report PULL_DOWN_REFRESHING and leave the spinner angle to the
     * running animation.
     */
    private boolean mIsRefreshing = false;

    private WeatherAnimation mWeatherAnimation = null;

    private Activity mActivity = null;

    /**
     * Gates only the alpha pushed to mWeatherAnimation from onScrollChanged; the application-wide
     * alpha is stored either way.
     */
    private boolean mIsNeedChangeAlpha = true;

    public OnScrollHelper(Activity activity,
            NubiaOverScrollView scrollView, View cityNameView,
            View divideView, CircleView refreshView,
            LinearLayout refreshPanel, LinearLayout cityBarLayout,
            WeatherAnimation weatherAnimation) {
        this.mDensity = activity.getResources().getDisplayMetrics().density;
        this.mActivity = activity;
        this.mScrollView = scrollView;
        // With ACTION_AND_STATUS_HEIGHT at 0, the clip starts at the top edge.
        mScrollView.setClipBoundsStartY((int) (ACTION_AND_STATUS_HEIGHT * mDensity));
        this.mCityTextView = cityNameView;
        this.mDivideView = divideView;
        this.mRefreshCircleView = refreshView;
        this.mRefreshPanelLayout = refreshPanel;
        this.mCityBarLayout = cityBarLayout;
        this.mWeatherAnimation = weatherAnimation;
        // Registered last, after every view field is assigned, because the callbacks read those
        // fields.
        setScrollViewOnScrollListener();
    }

    protected void setScrollViewOnScrollListener() {
        mScrollView
                .setOnScrollChangedListener(new NubiaOverScrollView.OnScrollChangedListener() {

                    @Override
                    public void backAnimationEnd() {
                        if (mStateListener != null) {
                            mStateListener.refreshBackAnimationEnd();
                        }

                        // Cleared after the listener runs, so refreshBackAnimationEnd still sees
                        // isRefreshing() return true.
                        mIsRefreshing = false;
                    }

                    @Override
                    public void onFlingScrolled(int y) {
                        onFling(y);
                    }

                    @Override
                    public void onDragScrolled(int y) {
                        onDrag(y);
                    }

                    @Override
                    public void onWillRefresh() {
                        // Set before the spinner starts and before the listener is notified, so
                        // drags arriving during the refresh report PULL_DOWN_REFRESHING.
                        mIsRefreshing = true;
                        // 开始转圈
                        if (!mRefreshCircleView.animatorIsRunning()) {
                            mRefreshCircleView.startAnimation();
                        }

                        if (mStateListener != null) {
                            // The state code goes out before willRefresh, so the listener already
                            // holds REFRESHING when it begins the refresh.
                            mStateListener.pullDownState(PULL_DOWN_REFRESHING);
                        }
                        if (mStateListener != null) {
                            mStateListener.willRefresh();
                        }
                    }

                    @Override
                    public void onScrollChanged(int y) {
                        if (mWeatherAnimation != null) {
                            // A pull-down offset below 0 counts as 0, which keeps the animation
                            // fully visible while pulling. Large offsets are capped at
                            // SCROOL_DOWN_TOP_BAR_SHOW_DISTANCE dp.
                            if (y < 0) {
                                y = 0;
                            } else if (y > (int) ((ACTION_AND_STATUS_HEIGHT + SCROOL_DOWN_TOP_BAR_SHOW_DISTANCE) * mDensity)) {
                                y = (int) ((ACTION_AND_STATUS_HEIGHT + SCROOL_DOWN_TOP_BAR_SHOW_DISTANCE) * mDensity);
                            }

                            // Linear fade: at density 3, y = 150 px gives 1 - 150 / 300 = 0.5. The
                            // divisor is a float, so the int y is not truncated by the division.
                            float alpha = 1.0f - Math.abs(y
                                    / (SCROOL_DOWN_HIDE_ANIM_DISTANCE * mDensity));

                            ((WeatherApplication) mActivity.getApplication())
                                    .setWeatherAnimationAlpha(alpha);
                            if (mIsNeedChangeAlpha) {
                                mWeatherAnimation
                                        .setUpTranslationAlpha(alpha);
                            }

                            // Receives the clamped y. The divider band (270 to 320 dp) lies below
                            // the 400 dp cap, so full opacity is still reachable.
                            setDividerViewAlpha(y);
                        }

                    }
                });
    }

    /**
     * Same clamp and fade as onScrollChanged for a given offset. Unlike the listener, it ignores
     * mIsNeedChangeAlpha and leaves the application-wide alpha unchanged.
     */
    public void setAnimAlpha(int y) {
        if (mWeatherAnimation != null) {
            if (y < 0) {
                y = 0;
            } else if (y > (int) ((ACTION_AND_STATUS_HEIGHT + SCROOL_DOWN_TOP_BAR_SHOW_DISTANCE) * mDensity)) {
                y = (int) ((ACTION_AND_STATUS_HEIGHT + SCROOL_DOWN_TOP_BAR_SHOW_DISTANCE) * mDensity);
            }

            float alpha = 1.0f - Math.abs(y
                    / (SCROOL_DOWN_HIDE_ANIM_DISTANCE * mDensity));
            mWeatherAnimation
                    .setUpTranslationAlpha(alpha);

            setDividerViewAlpha(y);
        }
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }
    public void onFling(int y) {

    }

    /**
     * The panel and spinner are updated before the state is reported, so a listener sees views
     * that already match the new state.
     */
    public void onDrag(int y) {
        setCircleViewProperty(y);
        setState(y);
    }

    public void setNeedChangeAnimAlpha(boolean isNeedChangeAlpha) {
        mIsNeedChangeAlpha = isNeedChangeAlpha;
    }

    /**
     * Maps a drag offset to a pull state. At density 2 with REFRESH_DISTANCE 60, y = -130 sends
     * PULL_DOWN_OK, y = -50 or 0 sends PULL_DOWN_NOT_OK, and y > 0 sends nothing. An offset of
     * zero or more also stops the spinner and clears the flag, so the non-refreshing branch
     * follows.
     */
    private void setState(int y) {
        if (y >= 0) {
            mRefreshCircleView.stopAnimation();
            mIsRefreshing = false;
        }
        if (!mIsRefreshing) {

            if (y <= -REFRESH_DISTANCE * mDensity) {
                if (mStateListener != null) {
                    mStateListener.pullDownState(PULL_DOWN_OK);
                }
            }
            if (y <= 0 && y > -REFRESH_DISTANCE * mDensity) {
                if (mStateListener != null) {
                    mStateListener.pullDownState(PULL_DOWN_NOT_OK);
                }
            }
        } else {
            if (mStateListener != null) {
                mStateListener.pullDownState(PULL_DOWN_REFRESHING);
            }
        }
    }

    /**
     * Moves the refresh panel down by -y and sets its alpha and the spinner angle. At density 2, y
     * = -20 gives alpha 20 / 40 = 0.5 and angle 20 * 360 / 120 = 60, and y = -90 gives alpha 1 and
     * angle 270. Beyond -120 the angle returns to 0. While refreshing, the angle is not touched.
     */
    private void setCircleViewProperty(int y) {
        if (y >= 0) {
            mRefreshPanelLayout.setTranslationY(0);
            mRefreshPanelLayout.setAlpha(0);
            if (!mIsRefreshing) {
                mRefreshCircleView.setAngle(0);
            }
        } else if (y < 0 && y > -REFRESH_ALPHA_DISTANCE * mDensity) {
            mRefreshPanelLayout.setTranslationY(-y);
            mRefreshPanelLayout.setAlpha(-y
                    / (REFRESH_ALPHA_DISTANCE * mDensity));
            if (!mIsRefreshing) {
                mRefreshCircleView.setAngle(y * -360
                        / (REFRESH_DISTANCE * mDensity));
            }
        } else {
            mRefreshPanelLayout.setAlpha(1);
            mRefreshPanelLayout.setTranslationY(-y);
            if (!mIsRefreshing && y >= -REFRESH_DISTANCE * mDensity) {
                mRefreshCircleView.setAngle(y * -360
                        / (REFRESH_DISTANCE * mDensity));
            }

            if (!mIsRefreshing && y < -REFRESH_DISTANCE * mDensity) {
                mRefreshCircleView.setAngle(0);
            }
        }
    }

    private void setTextTransitionY(int y) {
        if (y <= MOVE_DISTANCE * mDensity) {
            mCityTextView.setTranslationY(MOVE_DISTANCE * mDensity - y);
        } else {
            mCityTextView.setTranslationY(0);
        }
    }

    private void setTextSize(int y) {
        if (y < 0) {
            mCityTextView.setScaleX(1);
            mCityTextView.setScaleY(1);
        } else if (y <= MOVE_DISTANCE * mDensity) {
            mCityTextView.setScaleX(1 - y * (1 - TEXT_SCALE_RATIO) / (MOVE_DISTANCE * mDensity));
            mCityTextView.setScaleY(1 - y * (1 - TEXT_SCALE_RATIO) / (MOVE_DISTANCE * mDensity));
        } else {
            mCityTextView.setScaleX(TEXT_SCALE_RATIO);
            mCityTextView.setScaleY(TEXT_SCALE_RATIO);
        }
    }

    /**
     * Fades the divider, city text and city bar together. At density 2 the band runs from 540 to
     * 640 px, so y = 590 gives (590 - 540) / 100 = 0.5; below 540 all three are hidden and above
     * 640 they are fully opaque.
     */
    private void setDividerViewAlpha(int y) {
        if (y <= MOVE_DISTANCE * mDensity) {
            if (y >= ALPHA_DISTANCE_START * mDensity) {
                mDivideView.setAlpha((y - ALPHA_DISTANCE_START * mDensity)
                        / (ALPHA_DISTANCE * mDensity));
                mCityTextView.setAlpha((y - ALPHA_DISTANCE_START * mDensity)
                        / (ALPHA_DISTANCE * mDensity));
                mCityBarLayout.setAlpha((y - ALPHA_DISTANCE_START * mDensity)
                        / (ALPHA_DISTANCE * mDensity));
            } else {
                mDivideView.setAlpha(0);
                mCityTextView.setAlpha(0);
                mCityBarLayout.setAlpha(0);
            }
        } else {
            mDivideView.setAlpha(1);
            mCityTextView.setAlpha(1);
            mCityBarLayout.setAlpha(1);
        }
    }

    public void setStateListener(StateListener listener) {
        mStateListener = listener;
    }

    /**
     * Sends PULL_DOWN_IDLE, stops the spinner and starts the scroll view's return animation.
     * mIsRefreshing is not cleared here; backAnimationEnd or a drag at zero or more clears it.
     */
    public void stopRefreshAnimation() {
        if (mStateListener != null) {
            mStateListener.pullDownState(PULL_DOWN_IDLE);
        }
        mRefreshCircleView.stopAnimation();
        mScrollView.secondRefreshBackAnimation();
    }
}
