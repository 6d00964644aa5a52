/*
 * A custom View that draws one column of a temperature line chart: a dot for the current value, a
 * label above it, and line segments reaching toward the previous and next values at the left and
 * right edges. Callers fill in the three-value array, the chart's lowest/highest range, an
 * optional fallback value and the sunrise/sunset flag through the setters before the view draws.
 * onDraw maps each value to a y position through calcHeight, which scales it against the shared
 * range. A lowest of Integer.MAX_VALUE paired with a highest of Integer.MIN_VALUE means the chart
 * has no data, and then every point sits on the same baseline.
 */
package cn.dradaria.weather.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.os.Trace;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.dradaria.weather.R;
import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.utils.CommonUtils;

public class CustomWeatherLineView extends View {
    private TextPaint mTextPaint; // 温度文字和坐标描述
    private Paint      mDotPaint; // 圆点
    private Paint      mLinePaint; // 中间趋势线
    private Paint      mLineDashPaint; // 首部和末尾虚线
    /**
     * Used only as the paint for drawing the no-data bitmap.
     */
    private Paint      mPointPaint;

    private int        mWeaDotRadius = 2;
    private int        mWeaLineWidth = 1;
    private int        mTextDotDistance = 5;
    private int        mWeaTextColor;
    private int        mWeaDotColor;

    private int        mTemperature_offset;
    private int        mNoDataSignHeight;
    private int        mWeaLineColor;
    /**
     * Three values read by position: 0 is the left neighbour, 1 is this column's own point at the
     * centre, 2 is the right neighbour; a null neighbour is drawn dashed, and a value equal to
     * Integer.MIN_VALUE draws no segment.
     */
    private Double[]   mTemperData;
    /**
     * Stands in for a null value when computing a height, so a dashed segment still has a y
     * position to reach.
     */
    private Integer    mLastTemperData;
    private int mLowestTemperData;
    private int                     mHighestTemperData;
    private int        mMinViewWidth   = 0;
    private int        mMinViewHeight  = 0;
    private int        mTemperTextSize = 14;
    private static final int DEFAILT_MIN_WIDTH = 60;

    private int        mChartHeight;
    /**
     * Dashes 8px long with 8px gaps, starting at phase 1; used for segments whose neighbour value
     * is missing.
     */
    private PathEffect effect          = new DashPathEffect(new float[] { 8f, 8f }, 1f);

    private int mSunRiseOrSetFlag = -1; // -1:显示温度;0:日出;1:日落
    private Context mContext = null;
    private Bitmap mBitmap;                 //温度折线图中的daily 详情布局的温度中间圆点
    private Bitmap mNoDataBitmap;                 //无温度数据时用于标记

    public CustomWeatherLineView(Context context) {
        this(context, null);
    }

    public CustomWeatherLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWeatherLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The section is closed in finally so it ends even if inflating attributes throws.
        Trace.beginSection("customweatherline init");
        try {
            init(context, attrs, defStyleAttr);
            initPaint();
        } finally {
            Trace.endSection();
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attribute indices 2 to 5 are read from this styleable array, and the dp defaults are
        // converted to pixels; the array is recycled once every value has been read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomWeatherLineView, defStyleAttr, 0);
        mTemperTextSize = (int) this.getResources().getDimension(R.dimen.weather_realtime_temperature);
        mWeaTextColor = this.getResources().getColor(R.color.weather_main_text_dark);
        mWeaLineColor = this.getResources().getColor(R.color.weather_line);
        mWeaDotColor = this.getResources().getColor(R.color.line_dot);
        mWeaLineWidth = (int) ta.getDimension(2, CommonUtils.dp2px(context, mWeaLineWidth));
        mWeaDotRadius = (int) ta.getDimension(3, CommonUtils.dp2px(context, mWeaDotRadius));
        mTextDotDistance = (int) ta.getDimension(4, CommonUtils.dp2px(context, mTextDotDistance));
        mMinViewWidth = (int) ta.getDimension(5, CommonUtils.dp2px(context, DEFAILT_MIN_WIDTH));
        mMinViewHeight = (int)WeatherApplication.getInstance().getContext().getResources().getDimension(R.dimen.hourly_forecast_height);
        mChartHeight = (int)WeatherApplication.getInstance().getContext().getResources().getDimension(R.dimen.chart_height);
        mTemperature_offset = (int)WeatherApplication.getInstance().getContext().getResources().getDimension(R.dimen.temperature_offset);
        mNoDataSignHeight = (int)WeatherApplication.getInstance().getContext().getResources().getDimension(R.dimen.hourly_forecast_nodata_sign);
        ta.recycle();
    }

    private void initPaint() {
        float timeTimeSize = this.getResources().getDimension(R.dimen.weather_realtime_time);
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle);
        mNoDataBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_data);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(mTemperTextSize);
        mTextPaint.setColor(mWeaTextColor);

        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setStyle(Paint.Style.FILL);
        mDotPaint.setColor(mWeaDotColor);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(mWeaLineWidth);
        mLinePaint.setColor(mWeaLineColor);

        mLineDashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLineDashPaint.setStyle(Paint.Style.STROKE);
        mLineDashPaint.setAntiAlias(true);
        mLineDashPaint.setStrokeWidth(mWeaLineWidth);
        mLineDashPaint.setColor(mWeaLineColor);
        mLineDashPaint.setPathEffect(effect);

        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPaint.setColor(mWeaDotColor);
        mPointPaint.setStyle(Paint.Style.STROKE);
        mPointPaint.setTextSize(timeTimeSize);
    }

    public void setTemperData(Double[] temperdata) {
        this.mTemperData = temperdata;
    }

    public void setSunRiseOrSetFlag(int flag) {
        this.mSunRiseOrSetFlag = flag;
    }

    public void setLowHighestData(int lowest, int highest) {
        mLowestTemperData = lowest;
        mHighestTemperData = highest;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Trace.beginSection("customweatherline onMeasure");
        try {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            // Flag 0 selects the width fallback and 1 the height fallback in getSize.
            int width = getSize(widthMode, widthSize, 0);
            int height = getSize(heightMode, heightSize, 1);

            setMeasuredDimension(width, height);
        } finally {
            Trace.endSection();
        }
    }

    /**
     * EXACTLY uses the given size; otherwise the minimum size plus padding is used, capped by the
     * size under AT_MOST. For example, a 60px minimum width with 5px padding on each side under
     * AT_MOST 40 gives 40, and under UNSPECIFIED gives 70.
     */
    private int getSize(int mode, int size, int flag) {
        int result = 0;
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            if (flag == 0) {
                result = mMinViewWidth + getPaddingLeft() + getPaddingRight();
            } else {
                result = mMinViewHeight + getPaddingTop() + getPaddingBottom();
            }
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Trace.beginSection("customweatherline onDraw");
        try {
            super.onDraw(canvas);
            String showTemperature = null;

            if (null == mTemperData) {
                // The return still runs the finally block, so the trace section is always closed.
                return;
            }
            mBitmap.getWidth();
            int height = mBitmap.getHeight();
            int daily_line_length  = mNoDataBitmap.getWidth();

            // Heights are measured upward from this baseline, which leaves room for the circle
            // bitmap's height at the bottom of the view.
            int bottomOffHeight = this.getHeight() - height;
            // This pair of sentinel values means no temperature data; calcHeight then returns 0,
            // so every point lands on the baseline.
            boolean isNoData = mLowestTemperData == Integer.MAX_VALUE && mHighestTemperData == Integer.MIN_VALUE;
            // 圆点
            double h2 = bottomOffHeight - calcHeight(mTemperData[1], isNoData);
            canvas.drawCircle(getWidth() / 2, (float) h2, mWeaDotRadius, mDotPaint);

            // 文字
            if (mSunRiseOrSetFlag == 0) {
                showTemperature = mContext.getString(R.string.sunrise);
                mTextPaint.setTypeface(Typeface.DEFAULT);
            } else if (mSunRiseOrSetFlag == 1) {
                showTemperature = mContext.getString(R.string.sunset);
                mTextPaint.setTypeface(Typeface.DEFAULT);
            } else if (mTemperData[1] != null) {
                // intValue truncates toward zero, so 23.7 shows "23°" and -2.5 shows "-2°".
                showTemperature = String.valueOf(mTemperData[1].intValue()) + "\u00b0";
                mTextPaint.setTypeface(Typeface.SANS_SERIF);
            } else if (!isNoData) {
                showTemperature = "——";
                mTextPaint.setTypeface(Typeface.SANS_SERIF);
            }

            // The label is centred horizontally; mTemperature_offset is its baseline y, not its
            // top.
            int textX = 0;
            if (showTemperature != null) {
                textX = (int) (canvas.getWidth() / 2 - mTextPaint.measureText(showTemperature) / 2F);
                canvas.drawText(showTemperature, textX, mTemperature_offset, mTextPaint);
            } else {
                // Only reached when the middle value is null, there is no data and no
                // sunrise/sunset flag applies.
                canvas.drawBitmap(mNoDataBitmap, getWidth() / 2 - daily_line_length / 2, mNoDataSignHeight, mPointPaint);
            }

            // Integer.MIN_VALUE 表示无效数据,不画线
            double h1 = bottomOffHeight - calcHeight(mTemperData[0], isNoData);
            // A missing left neighbour in a chart that has data gets a dashed segment toward the
            // fallback or mid height. A neighbour equal to Integer.MIN_VALUE gets no segment.
            // Otherwise the segment is solid. The null check in the else branch comes first, so
            // doubleValue is only called on a non-null value.
            if (mTemperData[0] == null && !isNoData) {
                canvas.drawLine(0f, (float) h1, getWidth() / 2, (float) h2, mLineDashPaint);
            } else if ((mTemperData[0] == null && isNoData) || (mTemperData[0].doubleValue() != Integer.MIN_VALUE)) {
                canvas.drawLine(0f, (float) h1, getWidth() / 2, (float) h2, mLinePaint);
            }
            // Mirrors the left-side rules for the segment from the centre to the right edge.
            double h3 = bottomOffHeight - calcHeight(mTemperData[2], isNoData);
            if (mTemperData[2] == null && !isNoData) {
                canvas.drawLine(getWidth() / 2, (float) h2, getWidth(), (float) h3, mLineDashPaint);
            } else if ((mTemperData[2] == null && isNoData) || (mTemperData[2].doubleValue() != Integer.MIN_VALUE)) {
                canvas.drawLine(getWidth() / 2, (float) h2, getWidth(), (float) h3, mLinePaint);
            }
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Returns the height above the baseline: 0 when there is no data; half the chart height when
     * the value and the fallback are both null or when highest equals lowest; otherwise a linear
     * scale. For example, with lowest 10, highest 20, chart height 100 and value 15, the result is
     * 100 * 5 / 10 = 50.
     */
    private double calcHeight(Double tem, boolean isNoData) {
        double height = 0;
        if (!isNoData) {
            int maxMinTemDiff = mHighestTemperData - mLowestTemperData;

            if (null == tem && mLastTemperData != null) {
                tem = mLastTemperData.doubleValue();
            } else if (null == tem && null == mLastTemperData) {
                // Integer division, so a chart height of 101 gives 50.
                return mChartHeight / 2;
            }

            if (maxMinTemDiff == 0) {
                height = mChartHeight / 2;
            } else {
                double currTemDiff = tem - mLowestTemperData;
                height = mChartHeight * currTemDiff / maxMinTemDiff;
            }
        }
        return height;
    }

    public void setLastData(Integer last) {
        this.mLastTemperData = last;
    }
}
