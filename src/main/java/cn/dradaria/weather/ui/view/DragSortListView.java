package cn.dradaria.weather.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.dradaria.weather.R;
import cn.dradaria.weather.utils.ZLog;

/**
 * A ListView whose rows are reordered by dragging them by their handle (the row view with id
 * R.id.city_list_drag_image). A press on a visible handle lifts a picture of the row, which then
 * follows the finger; the rows between the start and the current place move aside, and the list
 * scrolls when the finger nears its top or bottom edge. On release the DropListener gets the
 * adapter positions (from, to), where to is the final position of the dragged row, i.e. the list
 * is meant to be changed by remove(from) then add(to, item). A press outside the handle is an
 * ordinary ListView touch, so item clicks and long presses keep working.
 */
public class DragSortListView extends ListView {
    private static final String TAG = "DragSortListView";

    /** Height of the band at the top and bottom edge that scrolls the list, in dp. */
    private static final float SCROLL_ZONE = 48;
    /** Distance scrolled per frame inside that band, in dp. */
    private static final float SCROLL_STEP = 6;
    /** Alpha of the lifted row picture. */
    private static final int FLOAT_ALPHA = 204;

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;

    private boolean mDragEnabled = true;

    private final int mDragHandleId = R.id.city_list_drag_image;

    private boolean mDragging = false;
    private int mFromPosition;
    private int mToPosition;
    private Bitmap mFloatBitmap;
    private int mFloatLeft;
    private int mFloatTop;
    private int mFloatHeight;
    /** Distance from the top of the dragged row to the finger when the drag began. */
    private int mTouchOffset;
    private int mLastY;

    private final Paint mFloatPaint = new Paint();
    private final Rect mTempRect = new Rect();
    private final int mScrollZone;
    private final int mScrollStep;

    private final Runnable mAutoScroll = new Runnable() {
        @Override
        public void run() {
            if (!mDragging) {
                return;
            }
            int dy = 0;
            if (mLastY < mScrollZone) {
                dy = -mScrollStep;
            } else if (mLastY > getHeight() - mScrollZone) {
                dy = mScrollStep;
            }
            if (dy != 0 && canScrollList(dy)) {
                scrollListBy(dy);
                mToPosition = findTarget(mFloatTop + mFloatHeight / 2);
                invalidate();
                postOnAnimation(this);
            }
        }
    };

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mScrollZone = (int) (SCROLL_ZONE * density);
        mScrollStep = Math.max(1, (int) (SCROLL_STEP * density));
        mFloatPaint.setAlpha(FLOAT_ALPHA);
        mFloatPaint.setFilterBitmap(true);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    /**
     * With drag off, a press on a handle is an ordinary touch. A drag under way is dropped without
     * a move.
     */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
        if (!enabled && mDragging) {
            stopDrag(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mDragEnabled
                && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        if (mDragging) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo((int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                moveTo((int) ev.getY());
                stopDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(false);
                break;
            default:
                break;
        }
        return true;
    }

    private int getDataCount() {
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    /**
     * Starts a drag when (x, y) lies on the visible handle of a data row.
     */
    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        int dataPosition = position - getHeaderViewsCount();
        if (dataPosition < 0 || dataPosition >= getDataCount()) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return false;
        }
        View handle = row.findViewById(mDragHandleId);
        if (handle == null || !handle.isShown()) {
            return false;
        }
        mTempRect.set(0, 0, handle.getWidth(), handle.getHeight());
        offsetDescendantRectToMyCoords(handle, mTempRect);
        if (!mTempRect.contains(x, y)) {
            return false;
        }

        row.setPressed(false);
        mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mFloatBitmap));
        mFloatLeft = row.getLeft();
        mFloatTop = row.getTop();
        mFloatHeight = row.getHeight();
        mTouchOffset = y - row.getTop();
        mLastY = y;
        mFromPosition = dataPosition;
        mToPosition = dataPosition;
        mDragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        ZLog.d(TAG, "start drag " + dataPosition);
        invalidate();
        return true;
    }

    private void moveTo(int y) {
        mLastY = y;
        int top = y - mTouchOffset;
        int maxTop = getHeight() - getPaddingBottom() - mFloatHeight;
        mFloatTop = Math.max(getPaddingTop(), Math.min(top, maxTop));
        mToPosition = findTarget(mFloatTop + mFloatHeight / 2);
        removeCallbacks(mAutoScroll);
        if (y < mScrollZone || y > getHeight() - mScrollZone) {
            postOnAnimation(mAutoScroll);
        }
        invalidate();
    }

    /**
     * The data position whose laid-out row (shifts ignored) holds centerY. Above the first
     * visible data row gives that row, below the last one gives the last.
     */
    private int findTarget(int centerY) {
        int first = getFirstVisiblePosition();
        int dataCount = getDataCount();
        int topmost = -1;
        int bottommost = -1;
        int divider = getDividerHeight();
        for (int i = 0; i < getChildCount(); i++) {
            int dataPosition = first + i - getHeaderViewsCount();
            if (dataPosition < 0 || dataPosition >= dataCount) {
                continue;
            }
            View child = getChildAt(i);
            if (topmost < 0) {
                topmost = i;
            }
            bottommost = i;
            if (centerY >= child.getTop() && centerY < child.getBottom() + divider) {
                return dataPosition;
            }
        }
        if (topmost < 0) {
            return mToPosition;
        }
        if (centerY < getChildAt(topmost).getTop()) {
            return first + topmost - getHeaderViewsCount();
        }
        return first + bottommost - getHeaderViewsCount();
    }

    private void stopDrag(boolean drop) {
        removeCallbacks(mAutoScroll);
        if (!mDragging) {
            return;
        }
        mDragging = false;
        if (mFloatBitmap != null) {
            mFloatBitmap.recycle();
            mFloatBitmap = null;
        }
        updateRows();
        invalidate();
        int from = mFromPosition;
        int to = mToPosition;
        ZLog.d(TAG, "stop drag " + from + " -> " + to + (drop ? "" : " (cancelled)"));
        if (drop && mDropListener != null) {
            mDropListener.drop(from, to);
        }
    }

    /**
     * Hides the dragged row and moves the rows between it and the target one slot towards the
     * place it left. Outside a drag every row is put back. Runs before each draw, so rows that
     * scroll in or are recycled during or after a drag get the right state.
     */
    private void updateRows() {
        int first = getFirstVisiblePosition();
        int slot = mFloatHeight + getDividerHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int dataPosition = first + i - getHeaderViewsCount();
            float translation = 0;
            float alpha = 1;
            if (mDragging) {
                if (dataPosition == mFromPosition) {
                    alpha = 0;
                } else if (mFromPosition < mToPosition && dataPosition > mFromPosition
                        && dataPosition <= mToPosition) {
                    translation = -slot;
                } else if (mFromPosition > mToPosition && dataPosition >= mToPosition
                        && dataPosition < mFromPosition) {
                    translation = slot;
                }
            }
            child.setTranslationY(translation);
            child.setAlpha(alpha);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        updateRows();
        super.dispatchDraw(canvas);
        if (mDragging && mFloatBitmap != null) {
            canvas.drawBitmap(mFloatBitmap, mFloatLeft, mFloatTop, mFloatPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopDrag(false);
        super.onDetachedFromWindow();
    }
}
