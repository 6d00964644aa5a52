/*
 * Shows one city's weather page. newInstance stores a Weather in the fragment arguments.
 * onCreateView binds the views, reads that Weather back, registers this fragment as the
 * SwipebackLayout's pull listener, fills the city and weekday labels, and renders everything
 * through updateUI. updateUI can be called again with fresh data. Most Weather fields are
 * comma-separated strings where index 0 is the current value and indices 1 to 4 are the following
 * days.
 */
package cn.dradaria.weather.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.weather.R;
import cn.dradaria.weather.logic.app.App;
import cn.dradaria.weather.logic.listener.PullStatus;
import cn.dradaria.weather.logic.model.Weather;
import cn.dradaria.weather.logic.utils.CalenderUtil;
import cn.dradaria.weather.logic.utils.L;
import cn.dradaria.weather.logic.utils.MathUtil;
import cn.dradaria.weather.logic.utils.NetUtil;
import cn.dradaria.weather.logic.utils.PreferenceUtils;
import cn.dradaria.weather.logic.utils.WeatherStateUtils;
import cn.dradaria.weather.ui.activity.MainActivity;
import cn.dradaria.weather.ui.swipeback.SwipebackLayout;
import cn.dradaria.weather.ui.view.RealTimeWeatherView;

import java.util.Calendar;

public class WeatherPageFragment extends Fragment implements PullStatus {
    private static final String TAG = "WeatherPageFragment";
    private SwipebackLayout mSwipebackLayout;
    /**
     * Set from the arguments in onCreateView and replaced on every updateUI call; initDateTextView
     * reads it, so it must be assigned before that call.
     */
    private Weather weather;
    private LinearLayout linearLayout;
    private TextView mCurrentTemperature;
    private TextView mCurrentWeather;
    private TextView mWeather;
    private TextView mCurrentCity;
    private TextView mDay1DateTextView;
    private TextView mDay1TemperatureTextView;
    private ImageView mDay1WeatherImageView;
    private TextView mDay1WeatherTextView;
    private TextView mDay2DateTextView;
    private TextView mDay2TemperatureTextView;
    private ImageView mDay2WeatherImageView;
    private TextView mDay2WeatherTextView;
    private TextView mDay3DateTextView;
    private TextView mDay3TemperatureTextView;
    private ImageView mDay3WeatherImageView;
    private TextView mDay3WeatherTextView;
    private TextView mDay4DateTextView;
    private TextView mDay4TemperatureTextView;
    private ImageView mDay4WeatherImageView;
    private TextView mDay4WeatherTextView;
    private RealTimeWeatherView realTimeWeatherView;
    private TextView mAlarm;
    /**
     * Returns null until onCreateView has run.
     */
    public SwipebackLayout getSwipebackLayout() {
        return mSwipebackLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent returns a view that is not attached to the container; the
        // fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.forecast_fragment, null);
        // Views must be bound first, because initDateTextView and updateUI below write straight
        // into these fields.
        initView(view);
        // The fragment must be built through newInstance so that the "weather" key is present in
        // the arguments.
        weather = (Weather) getArguments().getSerializable("weather");

        mSwipebackLayout = (SwipebackLayout) view.findViewById(R.id.swiplayout);
        mSwipebackLayout.setPullStatusListener(this);
        // The layout receives the same Weather instance this fragment holds at creation.
        mSwipebackLayout.setWeather(weather);
        initDateTextView();

        //打开完成的时候调用
        if (weather.isEmpty()&&App.getInstance().isOnCreate()) {
            // Auto-refresh needs both the "isLocationOpen" preference (true when unset) and a
            // network state other than 0. Clearing the App flag afterwards stops any other page
            // from triggering it again during this session.
            if (PreferenceUtils.getPrefBoolean(App.getContext(), "isLocationOpen", true) && NetUtil.getNetworkState(App.getContext()) != 0) {
                mSwipebackLayout.initRefresh();
                App.getInstance().setIsOnCreate(false);
            }
        }
        // Runs even for an empty Weather, so the placeholder and blank texts are still applied.
        updateUI(weather);
        return view;
    }

    public static WeatherPageFragment newInstance(Weather weather) {
        WeatherPageFragment fragment = new WeatherPageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("weather", weather);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Does the same thing as minimizeLayout; both only collapse the swipeback layout.
     */
    public void closeSwipeback() {
        mSwipebackLayout.minimize();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Replaces the stored Weather and redraws every bound view from it. Forecast rows and the
     * alarm line are only rewritten when the data is not empty; otherwise they keep their previous
     * text.
     */
    public void updateUI(Weather news) {
        weather = news;

        L.i(TAG, "updateUI = " + news);

        realTimeWeatherView = new RealTimeWeatherView(getActivity(), weather);
        // Clearing the container before adding keeps exactly one RealTimeWeatherView in it, even
        // across repeated updates.
        linearLayout.removeAllViews();
        linearLayout.addView(realTimeWeatherView);

        // 当前天气
        String currentValue = "";
        // There are three cases: an empty type leaves the text blank; a type equal to the error
        // resource string shows a dimmed placeholder at alpha 0.54; anything else is parsed as an
        // integer weather code, which throws if the string is not numeric.
        if (weather.getCurrentWeatherType().isEmpty()) {
            currentValue = "";
        } else if (weather.getCurrentWeatherType().equals(getResources().getString(R.string.ui_error_no_information_string))) {
            currentValue = getString(R.string.ui_error_no_information);
            mCurrentWeather.setAlpha(0.54f);
        } else {
            currentValue = WeatherStateUtils.getWeatherState(Integer.valueOf(weather.getCurrentWeatherType()));
            mCurrentWeather.setAlpha(1.0f);
        }
        mCurrentWeather.setText(currentValue);

        String weahterText = "";
        // Same three-way split as above, using the day temperature string and the "check network"
        // sentinel.
        if (weather.getDayTemperature().isEmpty()) {
            //无数据
            weahterText = "";
        } else if (weather.getDayTemperature().equals(getResources().getString(R.string.ui_error_checkout_net_string))) {
            //无网
            weahterText = getString(R.string.ui_error_checkout_net);
            mWeather.setAlpha(0.54f);
        } else {
            //正常
            if (TextUtils.isEmpty(weather.getDayTemperature().split(",")[0])) {
                // The day's high is missing here, so only the low is shown. For example, day ",26"
                // and night "15,14" give the lowest-temperature label followed by 15 and the
                // centigrade suffix.
                weahterText = getResources().getString(R.string.lowest_temperature) + weather.getNightTemperature().split(",")[0]
                        + getResources().getString(R.string.centigrade);
            } else {
                // For example, day "25,26" and night "15,14" give "15°/25°".
                weahterText = weather.getNightTemperature().split(",")[0] + "°/" + weather.getDayTemperature().split(",")[0] + "°";

            }
            mWeather.setAlpha(0.87f);
        }
        mWeather.setText(weahterText);

        // The alarm line and forecast rows below are only written for non-empty data.
        if (!weather.isEmpty()) {
            //正常数据界面的处理
            String[] alarmType = null;
            String[] alarmLevel = null;

            // The level and time strings are split only inside this block and are assumed non-null
            // whenever the type is non-null.
            if (weather.getAlarmType() != null) {
                //这个数据在某些情况下为null,有待确认原因，但是再去执行split就报错
                alarmType = weather.getAlarmType().split(",");
                alarmLevel = weather.getAlarmLevel().split(",");
                weather.getAlarmTime().split(",");
            }

            // An index of -1 means no alarm was chosen, and the alarm line then stays empty.
            int num = MathUtil.findRecentlyAlarmIndex(weather);
            // Cleared first so that an alarm from the previous data does not linger.
            mAlarm.setText("");
            if (alarmType != null) {
                if (!alarmType[0].isEmpty() && num != -1) {
                    String level = alarmLevel[num];
                    String type = alarmType[num];
                    // For example, a two-character type and a two-character level give a text
                    // whose level part spans offsets 2 to 4; only that part is coloured below.
                    SpannableStringBuilder str2 = new SpannableStringBuilder(type + level + "预警");
                    // If the level matches none of the level strings, the colour stays 0, which is
                    // fully transparent.
                    int resid2 = 0;
                    if (level.equals(getResources().getString(R.string.white_level))) {
                        resid2 = getResources().getColor(R.color.white);
                    }
                    if (level.equals(getResources().getString(R.string.blue_level))) {
                        resid2 = getResources().getColor(R.color.blue);
                    }
                    if (level.equals(getResources().getString(R.string.yellow_level))) {
                        resid2 = getResources().getColor(R.color.yellow);
                    }
                    if (level.equals(getResources().getString(R.string.orange_level))) {
                        resid2 = getResources().getColor(R.color.orange);
                    }
                    if (level.equals(getResources().getString(R.string.white_level))) {
                        resid2 = getResources().getColor(R.color.white);
                    }
                    if (level.equals(getResources().getString(R.string.red_level))) {
                        resid2 = getResources().getColor(R.color.red);
                    }
                    if (level.equals(getResources().getString(R.string.black_level))) {
                        resid2 = getResources().getColor(R.color.black);
                    }
                    // The span covers exactly the level substring, which starts right after the
                    // type text.
                    str2.setSpan(new ForegroundColorSpan(resid2), type.length(), type.length() + level.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    mAlarm.setText(str2);
                }
            }

            //当前温度
            mCurrentTemperature.setText(weather.getCurrentTemperature());

            L.i(TAG, "updateUI weather = " + weather);

            //未来几天的温度
            String[] day = weather.getDayTemperature().split(",");
            String[] night = weather.getNightTemperature().split(",");
            // Indices 1 to 4 are read below, so a split with more than one entry must in fact hold
            // at least five entries in the day, night and weather-type strings.
            if (day.length > 1) {
                mDay1TemperatureTextView.setText(night[1] + "°/" + day[1] + "°");
                mDay2TemperatureTextView.setText(night[2] + "°/" + day[2] + "°");
                mDay3TemperatureTextView.setText(night[3] + "°/" + day[3] + "°");
                mDay4TemperatureTextView.setText(night[4] + "°/" + day[4] + "°");

                //图标，索引0是当前天气，1是第一天天气
                mDay1WeatherImageView.setBackgroundResource(WeatherStateUtils.getWeatherIcon(Integer.valueOf(weather.getDayWeatherType().split(",")[1]), weather.getDayTemperature().split(",")[0]));
                mDay2WeatherImageView.setBackgroundResource(WeatherStateUtils.getWeatherIcon(Integer.valueOf(weather.getDayWeatherType().split(",")[2]), weather.getDayTemperature().split(",")[0]));
                mDay3WeatherImageView.setBackgroundResource(WeatherStateUtils.getWeatherIcon(Integer.valueOf(weather.getDayWeatherType().split(",")[3]), weather.getDayTemperature().split(",")[0]));
                mDay4WeatherImageView.setBackgroundResource(WeatherStateUtils.getWeatherIcon(Integer.valueOf(weather.getDayWeatherType().split(",")[4]), weather.getDayTemperature().split(",")[0]));

                //文字
                mDay1WeatherTextView.setText(WeatherStateUtils.getWeatherState(
                        Integer.parseInt(weather.getDayWeatherType().split(",")[1])));
                mDay2WeatherTextView.setText(WeatherStateUtils.getWeatherState(
                        Integer.parseInt(weather.getDayWeatherType().split(",")[2])));
                mDay3WeatherTextView.setText(WeatherStateUtils.getWeatherState(
                        Integer.parseInt(weather.getDayWeatherType().split(",")[3])));
                mDay4WeatherTextView.setText(WeatherStateUtils.getWeatherState(
                        Integer.parseInt(weather.getDayWeatherType().split(",")[4])));
            }
        }
    }

    /**
     * Binds the four forecast rows (date, icon, temperature, description) plus the current-weather
     * block; it runs once per created view.
     */
    private void initView(View view) {
        linearLayout = (LinearLayout) view.findViewById(R.id.read_time_weather_layout);
        mAlarm = (TextView) view.findViewById(R.id.alarm);

        //第一个view
        mCurrentTemperature = (TextView) view.findViewById(R.id.CurrentTemperature);
        mCurrentWeather = (TextView) view.findViewById(R.id.CurrentWeather);
        mWeather = (TextView) view.findViewById(R.id.Weather);
        mCurrentCity = (TextView) view.findViewById(R.id.CurrentCity);

        //第二个view
        // //////明天////////
        mDay1DateTextView = (TextView) view.findViewById(R.id.day1_date);
        mDay1WeatherImageView = (ImageView) view.findViewById(R.id.day1_weather_image);
        mDay1TemperatureTextView = (TextView) view.findViewById(R.id.day1_temperature);
        mDay1WeatherTextView = (TextView) view.findViewById(R.id.day1_weather);

        // //////2////////
        mDay2DateTextView = (TextView) view.findViewById(R.id.day2_date);
        mDay2WeatherImageView = (ImageView) view.findViewById(R.id.day2_weather_image);
        mDay2TemperatureTextView = (TextView) view.findViewById(R.id.day2_temperature);
        mDay2WeatherTextView = (TextView) view.findViewById(R.id.day2_weather);

        // //////3////////
        mDay3DateTextView = (TextView) view.findViewById(R.id.day3_date);
        mDay3WeatherImageView = (ImageView) view.findViewById(R.id.day3_weather_image);
        mDay3TemperatureTextView = (TextView) view.findViewById(R.id.day3_temperature);
        mDay3WeatherTextView = (TextView) view.findViewById(R.id.day3_weather);

        // //////4////////
        mDay4DateTextView = (TextView) view.findViewById(R.id.day4_date);
        mDay4WeatherImageView = (ImageView) view.findViewById(R.id.day4_weather_image);
        mDay4TemperatureTextView = (TextView) view.findViewById(R.id.day4_temperature);
        mDay4WeatherTextView = (TextView) view.findViewById(R.id.day4_weather);
    }

    private void initDateTextView() {
        // 当前位置
        if (weather.getNameCN().equals(getString(R.string.ui_error_location_string))) {
            mCurrentCity.setText(getString(R.string.ui_error_location));
        } else {
            mCurrentCity.setText(weather.getNameCN());
        }

        // 未来几天的天气
        Calendar calender = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Row 1 is always labelled
        // "tomorrow", and rows 2 to 4 pass the current day plus 2, 3 and 4. For example, Monday
        // (2) gives 4, 5 and 6, so CalenderUtil.getDayOfWeek receives values from 3 up to 11.
        int day1 = calender.get(Calendar.DAY_OF_WEEK);
        mDay1DateTextView.setText(getResources().getString(R.string.tomorrow));
        mDay2DateTextView
                .setText(CalenderUtil.getDayOfWeek(day1 + 2));
        mDay3DateTextView
                .setText(CalenderUtil.getDayOfWeek(day1 + 3));
        mDay4DateTextView
                .setText(CalenderUtil.getDayOfWeek(day1 + 4));
    }

    public void releaseImageViewByIds() {
    }

    /**
     * Pull-to-refresh callback from the SwipebackLayout. It requires the host activity to be
     * MainActivity, which then refreshes the page owning this layout.
     */
    @Override
    public void onRefreshing() {
        ((MainActivity) getActivity()).onRefreshCurrentItem(mSwipebackLayout);
    }

    public void minimizeLayout() {
        mSwipebackLayout.minimize();
    }
}
