/*
 * Shows an analog clock with a city name and a date line, inflated from a layout into this
 * FrameLayout. A timezone set through setTimezone goes both to the calendar that formats the date
 * and to the inner analog clock; without one, the calendar follows the system zone. While
 * attached, a broadcast receiver and a content observer on system settings both call updateTime.
 * updateTime reformats the date with the pattern string loaded at construction. Registration
 * happens in onAttachedToWindow and is undone in onDetachedFromWindow, with mAttached guarding the
 * receiver.
 */
package com.dradaria.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dradaria.R;

import java.util.Calendar;
import java.util.TimeZone;

@RemoteViews.RemoteView
public class NubiaAnalogClockWithCity extends FrameLayout {
    private Calendar mCalendar;
    private String mDateFormat;
    private TextView mCityView;
    private TextView mDateView;
    private NubiaAnalogClock mAnalogClock;
    private String mTimeZone;
    /**
     * True between receiver registration and unregistration, so attach and detach each act on the
     * receiver at most once.
     */
    private boolean mAttached;

    public NubiaAnalogClockWithCity(Context context) {
        this(context, null);
    }

    public NubiaAnalogClockWithCity(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Styled values override the layout only when the size truncates to a non-zero int and the
     * color is not opaque white. For example, a color of 0xff00ff00 is applied, while 0xffffffff
     * leaves the layout's color. The TypedArray is recycled after all reads.
     */
    public NubiaAnalogClockWithCity(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.clockwidget_analog_clock, this, true);
        mAnalogClock = (NubiaAnalogClock) findViewById(R.id.analog_clock);
        mCityView = (TextView) findViewById(R.id.city_name);
        mDateView = (TextView) findViewById(R.id.city_date);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ClockWidgetAnalogClockWithCity, defStyle, 0);

        // Styleable indices: 0 city text size, 1 city text color, 2 date text size, 3 date text color
        float cityTextSize = a.getDimension(0, 0);
        int cityTextColor = a.getColor(1, 0xffffffff);
        float dateTextSize = a.getDimension(2, 0);
        int dateTextColor = a.getColor(3, 0xffffffff);
        if ((int) cityTextSize != 0) {
            mCityView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cityTextSize);
        }
        if (cityTextColor != 0xffffffff) {
            mCityView.setTextColor(cityTextColor);
        }
        if ((int) dateTextSize != 0) {
            mDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize);
        }
        if (dateTextColor != 0xffffffff) {
            mDateView.setTextColor(dateTextColor);
        }

        mCalendar = Calendar.getInstance();

        Resources res = context.getResources();
        mDateFormat = res.getString(R.string.clockwidget_time_format);

        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mAttached) {
            mAttached = true;
            IntentFilter filter = new IntentFilter();

            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

            getContext().registerReceiver(mIntentReceiver, filter);
        }
        getContext()
                .getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI,
                        true, mFormatChangeObserver);

        mCalendar = Calendar.getInstance();

        if (mTimeZone != null) {
            mCalendar.setTimeZone(TimeZone.getTimeZone(mTimeZone));
        }

        updateTime();
    }

    /**
     * A null zone is ignored, so the previous zone stays. The date text is not refreshed here; it
     * changes on the next broadcast, settings change or attach.
     */
    public void setTimezone(String timezone) {
        if (timezone != null) {
            mTimeZone = timezone;
            mCalendar.setTimeZone(TimeZone.getTimeZone(mTimeZone));
            mAnalogClock.setTimezone(timezone);
        }
    }

    /**
     * Null hides the city line; an empty string keeps it visible but blank.
     */
    public void setCityName(String city) {
        if (city == null) {
            mCityView.setVisibility(View.GONE);
        } else {
            mCityView.setVisibility(View.VISIBLE);
            mCityView.setText(city);
        }
    }

    /**
     * The zone is set after the current instant, so the calendar keeps that instant and recomputes
     * its fields for the zone before formatting.
     */
    private void updateTime() {
        mCalendar.setTimeInMillis(System.currentTimeMillis());

        if (mTimeZone != null) {
            mCalendar.setTimeZone(TimeZone.getTimeZone(mTimeZone));
        }

        CharSequence newDate = DateFormat.format(mDateFormat, mCalendar);
        mDateView.setText(newDate == null ? "" : newDate);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAttached) {
            getContext().unregisterReceiver(mIntentReceiver);
            mAttached = false;
        }
        getContext().getContentResolver().unregisterContentObserver(
                mFormatChangeObserver);
    }

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A system zone change moves the calendar only when no fixed zone was set, using the
            // zone id carried in the "time-zone" extra.
            if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                if (mTimeZone == null) {
                    String tz = intent.getStringExtra("time-zone");
                    mCalendar.setTimeZone(TimeZone.getTimeZone(tz));
                }
            }
            updateTime();
        }
    };

    /**
     * Watches the whole Settings.System tree, descendants included, and reformats the date after
     * any change there. Callbacks run on the looper of the thread that built the view.
     */
    private ContentObserver mFormatChangeObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateTime();
        }
    };
}
