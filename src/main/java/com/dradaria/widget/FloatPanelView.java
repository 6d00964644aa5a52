/*
 * Positions a floating panel and a pointer arrow inside a frame so that the arrow points at a
 * horizontal position set by the caller. The arrow goes either below the panel or above it. The
 * layout uses three children found by id: two arrow images and a LinearLayout panel. The setters
 * store the arrow side and position and request a new layout only when a value changes. onLayout
 * then shows one arrow and places both views using offsets read from dimension resources at
 * construction.
 */
package com.dradaria.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FloatPanelView extends FrameLayout {

    
    private final static String TAG = "NubiaCursorController";

    
    /**
     * True means the panel is above its target, so the downward arrow is drawn under the panel.
     */
    private boolean mOnTop = true;
    
    private int mRoundCornerWidth;
    private int mTopOffset;
    private int mBottomOffset;

    /**
     * Horizontal centre of the arrow in this view's coordinates, set through setArrowPos.
     */
    private int mPos;
    
    private Context mContext;
    
    
    
    
    public FloatPanelView(Context context) {
        this(context, null);
        mContext = context;

    }
    

    public FloatPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initArrowOffset(context);
       

    }
    
    private void initArrowOffset(Context context) {
        Resources res = context.getResources();
        mTopOffset = (int)res.getDimension(NubiaTextRes.Dimen.ARROW_TOP_OFFSET);
        mBottomOffset = (int)res.getDimension(NubiaTextRes.Dimen.ARROW_BOTTOM_OFFSET);
        mRoundCornerWidth = (int)res.getDimension(NubiaTextRes.Dimen.ROUND_CORNER_WIDTH);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        View arrowUp = findViewById(NubiaTextRes.ID.ARROW_UP);
        View arrowDown = findViewById(NubiaTextRes.ID.ARROW_DOWN);
        LinearLayout panel = (LinearLayout) findViewById(NubiaTextRes.ID.PANEL);
        // When a child is missing, the layout from super.onLayout is kept and no arrow is placed.
        if(arrowUp == null || arrowDown == null || panel == null) {
            Log.e(TAG, "can't find view");
            return;
        }
        
        // Both arrows are hidden first; the chosen one is then made VISIBLE, so it is laid out
        // and drawn.
        arrowUp.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);
        
        View arrow;
        
        if(mOnTop) {
            arrow = arrowDown;
        } else {
            arrow = arrowUp;
        }
        
        arrow.setVisibility(View.VISIBLE);
        // The arrow child must be an ImageView with a drawable, because its size comes from the
        // drawable's intrinsic size.
        ImageView iv = (ImageView) arrow;
        
        int arrowW = iv.getDrawable().getIntrinsicWidth();
        int arrowH = iv.getDrawable().getIntrinsicHeight();

        
        int aleft = mPos - (arrowW/2);
        int atop;
        int ptop;
        int background;
        
        // With the arrow at the bottom, it overlaps the panel's lower edge by mBottomOffset
        // pixels.
        atop = panel.getMeasuredHeight() - mBottomOffset;
        background = NubiaTextRes.Drawable.PANEL_UP_BG;
        
        // Keep the arrow clear of the panel's rounded corners
        if(aleft < mRoundCornerWidth + panel.getLeft()) {
            aleft = mRoundCornerWidth + panel.getLeft();
        } else if(aleft > panel.getRight() - arrowW - mRoundCornerWidth) {
            aleft = panel.getRight() - arrowW - mRoundCornerWidth;
        }
        
        if(!mOnTop) {
            atop = 0;
            // With the arrow on top at y 0, the panel is moved down so it overlaps the arrow by
            // mTopOffset pixels.
            ptop = arrowH - mTopOffset;
            background = NubiaTextRes.Drawable.PANEL_DOWN_BG;
        } else {
            ptop = 0;
        }
        
        arrow.layout(aleft, atop, aleft + arrowW, atop + arrowH);
        panel.layout(panel.getLeft(), ptop, panel.getLeft() + panel.getMeasuredWidth(), ptop + panel.getMeasuredHeight());
        // The background also switches with the arrow side, up or down variant.
        panel.setBackground(mContext.getResources().getDrawable(background));
    }
    
    
    
    /**
     * Relayout only on change, so repeated calls with the same value cost nothing.
     */
    public final void setArrow(boolean onTop) {
        if(mOnTop != onTop) {
            mOnTop = onTop;
            requestLayout();

        }
    }

    public final void setArrowPos(int pos) {
        if(mPos != pos) {
            mPos = pos;
            requestLayout();
        }
    }

    
}
