/*
 * Draws a six-slot hourly forecast strip. The constructor parses the weather's comma-separated
 * hourly lists into temperatures, time labels and weather names, with slot 0 taken from the
 * current conditions. It also turns the temperatures into vertical ranks and a pixels-per-degree
 * scale. onDraw spreads the six slots evenly across the screen width and draws a baseline, a
 * polyline through point bitmaps, and three text rows at fixed heights. For empty weather only the
 * baseline is drawn.
 */
package cn.dradaria.weather.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.format.DateFormat;
import android.view.View;

import cn.dradaria.weather.R;
import cn.dradaria.weather.logic.app.App;
import cn.dradaria.weather.logic.model.Weather;
import cn.dradaria.weather.logic.utils.CalenderUtil;
import cn.dradaria.weather.logic.utils.WeatherStateUtils;

public class RealTimeWeatherView extends View {
    // weather info
    private int[] mTemperature = new int[6];
    /**
     * Vertical rank of each slot: 0 for the highest temperature, growing as temperature falls;
     * onDraw multiplies it by index.
     */
    private int[] mLocationY = new int[6];
    private String[] mTime = new String[6];
    private String[] mWeather = new String[6];

    /**
     * Pixels per degree for the chart; it stays 0 when all six temperatures match or the spread
     * exceeds chart_height, and onDraw then draws a flat line.
     */
    private int index = 0;
    private int lowTemperature;
    // draw module
    private Paint mLinePaint = new Paint();
    private Paint mPointPaint = new Paint();
    private Paint mTimePaint = new Paint();
    private Paint mTemperaturePaint = new Paint();
    private Path mChartPath = new Path();
    private Path mLinePath = new Path();
    /**
     * Set for empty weather; the constructor then leaves the arrays and mBitmap unset, and onDraw
     * only draws the baseline.
     */
    private boolean onlyDrawLine = false;
    private static final String Centigrade = "\u00b0";
    /**
     * The chart area spans y from chart_offset to chart_offset + chart_height, 60 to 164 px.
     */
    private static final int chart_height = 104;
    private Bitmap mBitmap;
    /**
     * Fixed y positions in px: baseline 330, temperature text 27, time labels 219, weather names
     * 273.
     */
    private static final int line_offset = 330;
    private static final int chart_offset = 60;
    private static final int temperature_offset = 27;
    private static final int time_offset = 219;
    private static final int weather_offset = 273;

    public RealTimeWeatherView(Context context, Weather mweather) {
        super(context);
        if (mweather.isEmpty()) {
            onlyDrawLine = true;
        } else {
            mBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.point);
            String[] temperatures = mweather.getHourfcTemperature().split(",");
            String[] time = mweather.getHourfcTime().split(",");
            String[] weather = mweather.getHourfcType().split(",");

            // Slot 0's temperature and type come from the current fields. Its label is built from
            // one less than the two-digit value at positions 8–9 of the first forecast time.
            mTime[0] = CalenderUtil.getTimeFormatString(Integer.parseInt(time[0].substring(8, 10)) - 1);
            mTemperature[0] = Integer.parseInt(mweather.getCurrentTemperature());
            mWeather[0] = WeatherStateUtils.getWeatherState(Integer.parseInt(mweather.getCurrentWeatherType()));
            lowTemperature = mTemperature[0];
            // temperature time
            for (int i = 1; i < mTemperature.length; i++) {
                // Slots 1–5 take every second forecast entry (indices 1, 3, 5, 7, 9), so each list
                // needs at least ten entries; a non-numeric field throws NumberFormatException.
                mTemperature[i] = Integer.parseInt(temperatures[i * 2 - 1]);
                mTime[i] = CalenderUtil.getTimeFormatString(Integer.parseInt(time[i * 2 - 1].substring(8, 10)));
                mWeather[i] = WeatherStateUtils.getWeatherState(Integer.parseInt(weather[i * 2 - 1]));
                if (lowTemperature > mTemperature[i]) {
                    lowTemperature = mTemperature[i];
                }
            }

            // drop a time prefix that repeats the previous entry's
            for (int i = mTime.length - 1; i > 0; i--) {
                // Walking backwards means each label is compared with its predecessor before that
                // one is trimmed; every label needs at least two characters.
                if (mTime[i].substring(0, 2).equals(mTime[i - 1].substring(0, 2))) {
                    mTime[i] = mTime[i].substring(2);
                }
            }
            // cal draw location
            int temperatureZone = 0;
            // Example: temperatures 20, 22 and 25 with low 20 give offsets 0, 2, 5 and a zone of
            // 5; the inversion below turns them into 5, 3, 0, so the warmest point sits highest.
            for (int i = 0; i < mTemperature.length; i++) {
                mLocationY[i] = mTemperature[i] - lowTemperature;
                if (mLocationY[i] > temperatureZone)
                    temperatureZone = mLocationY[i];
            }
            for (int i = 0; i < mTemperature.length; i++) {
                mLocationY[i] = temperatureZone - mLocationY[i];
            }
            // Integer division: a zone of 5 gives 20 px per degree, so in onDraw 25 lands at y 60
            // and 20 at y 160.
            if (temperatureZone != 0)
                index = chart_height / temperatureZone;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int lineColor = getResources().getColor(R.color.draw_line);
        float timeTimeSize = getResources().getDimension(R.dimen.weather_realtime_time);
        // Six equal columns across the screen width; at 1080 px each is 180 wide and the slot
        // centres are 90, 270 and so on up to 990.
        int offset = App.getWidthPixels() / 6;
        int center_point = offset / 2;
        mLinePaint.setColor(lineColor);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setAntiAlias(true);
        // 0.54 of 255 truncates to 137.
        mLinePaint.setAlpha((int) (255 * 0.54));
        // The baseline runs from 1.5 text sizes left of the first centre to 1.5 text sizes right
        // of the last.
        mLinePath.moveTo(center_point - 1.5f * timeTimeSize, line_offset);
        mLinePath.lineTo(center_point + offset * 5 + 1.5f * timeTimeSize, line_offset);
        mLinePaint.setStrokeWidth(2);

        canvas.drawPath(mLinePath, mLinePaint);
        if (!onlyDrawLine) {
            // Widened only after the baseline is drawn, so the baseline keeps stroke 2 and the
            // chart path gets 4.
            mLinePaint.setStrokeWidth(4);
            mTemperaturePaint.setTextSize(getResources().getDimension(R.dimen.weather_realtime_temperature));
            mTemperaturePaint.setColor(lineColor);
            mTemperaturePaint.setAlpha((int) (255 * 0.54));
            mTemperaturePaint.setAntiAlias(true);
            mTimePaint.setTextSize(getResources().getDimension(R.dimen.weather_realtime_temperature));
            mTimePaint.setAntiAlias(true);
            mTimePaint.setColor(lineColor);
            mPointPaint.setColor(lineColor);
            mPointPaint.setTextSize(timeTimeSize);
            mPointPaint.setAntiAlias(true);
            int tempBitmapWidth = mBitmap.getWidth();
            int tempBitmapHeight = mBitmap.getHeight();

            // flat temperatures are drawn in the middle of the chart
            if (index == 0) {
                mChartPath.moveTo(center_point, chart_offset + chart_height / 2);
                canvas.drawBitmap(mBitmap, center_point - tempBitmapWidth / 2, chart_offset + chart_height / 2
                        - tempBitmapHeight / 2, mPointPaint);
            } else {
                // Point y is rank times pixels per degree plus chart_offset; the bitmap is centred
                // on it by subtracting half its size.
                mChartPath.moveTo(center_point, mLocationY[0] * index + chart_offset);
                canvas.drawBitmap(mBitmap, center_point - tempBitmapWidth / 2, mLocationY[0] * index + chart_offset
                        - tempBitmapHeight / 2, mPointPaint);
            }

            // Temperature text starts 1.2 bitmap widths left of the centre.
            canvas.drawText(mTemperature[0] + Centigrade, center_point - (int) (tempBitmapWidth * 1.2),
                    temperature_offset, mTemperaturePaint);

            // Slot 0's label shifts 1.5 text sizes left in 24-hour mode and 2.2 otherwise.
            if (DateFormat.is24HourFormat((getContext()))) {
                canvas.drawText(mTime[0], center_point - (int) (timeTimeSize * 1.5), time_offset, mTimePaint);
            } else {
                canvas.drawText(mTime[0], center_point - (int) (timeTimeSize * 2.2), time_offset, mTimePaint);
            }
            // Moves the start left half a text size per character, so a two-character name starts
            // one text size left of the centre.
            canvas.drawText(mWeather[0], center_point - timeTimeSize / 2 * mWeather[0].length(), weather_offset,
                    mPointPaint);
            for (int i = 1; i < mTemperature.length; i++) {
                if (index == 0) {
                    mChartPath.lineTo(center_point + offset * i, chart_offset + chart_height / 2);
                    canvas.drawBitmap(mBitmap, center_point + offset * i - tempBitmapWidth / 2, chart_offset
                            + chart_height / 2 - tempBitmapHeight / 2, mPointPaint);
                } else {
                    mChartPath.lineTo(center_point + offset * i, mLocationY[i] * index + chart_offset);
                    canvas.drawBitmap(mBitmap, center_point + offset * i - tempBitmapWidth / 2, mLocationY[i] * index
                            + chart_offset - tempBitmapHeight / 2, mPointPaint);
                }
                canvas.drawText(mTemperature[i] + Centigrade, center_point + offset * i
                        - (int) (tempBitmapWidth * 1.2), temperature_offset, mTemperaturePaint);
                if (DateFormat.is24HourFormat((getContext()))) {
                    canvas.drawText(mTime[i], center_point + offset * i - (int) (timeTimeSize * 1.5), time_offset,
                            mTimePaint);
                } else {
                    // In 12-hour mode the shift depends on locale country and label length: CN, TW
                    // or HK labels under 4 characters shift 1 text size, other locales' labels
                    // under 7 shift 1.5, and all longer ones 2.2.
                    boolean currentISChina = false;
                    if (getResources().getConfiguration().locale.getCountry().equals("CN")
                            || getResources().getConfiguration().locale.getCountry().equals("TW")
                            || getResources().getConfiguration().locale.getCountry().equals("HK")) {
                        currentISChina = true;
                    }
                    if (mTime[i].length() < 4 && currentISChina) {
                        canvas.drawText(mTime[i], center_point + offset * i - (int) (1 * timeTimeSize), time_offset,
                                mTimePaint);
                    } else if (mTime[i].length() < 7 && !currentISChina) {
                        canvas.drawText(mTime[i], center_point + offset * i - (int) (timeTimeSize * 1.5), time_offset,
                                mTimePaint);
                    } else {
                        canvas.drawText(mTime[i], center_point + offset * i - (int) (timeTimeSize * 2.2), time_offset,
                                mTimePaint);
                    }
                }
                canvas.drawText(mWeather[i], center_point + offset * i - timeTimeSize / 2 * mWeather[i].length(),
                        weather_offset, mPointPaint);
            }
            // Drawn after the loop, so the line lies over the point bitmaps.
            canvas.drawPath(mChartPath, mLinePaint);
        }
    }
}
