/*
 * Shows one city's weather page: it inflates the layout, binds its views, fills them from a single
 * WeatherModel, and wires taps and pull-to-refresh. The model arrives through the "weather"
 * argument read in onCreate or through setWeatherModel; onCreateView binds and fills views only
 * when a model is present. initData is the one fill path: it either shows a placeholder state or
 * runs the city, alarm, AQI, daily forecast, index and hourly steps in that order. A Handler
 * registered with OverAllControl in onCreate receives refresh and location status messages, stops
 * the refresh animation and shows toasts or the GPS notice. refresh() reruns initData on views
 * that are already bound, so it needs onCreateView to have bound them first.
 */
package cn.dradaria.weather.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Trace;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.weather.R;
import cn.dradaria.weather.app.Constant;
import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.model.AQIModel;
import cn.dradaria.weather.model.AlarmModel;
import cn.dradaria.weather.model.DailyModel;
import cn.dradaria.weather.model.DeviceInfo;
import cn.dradaria.weather.model.Forecast5dModel;
import cn.dradaria.weather.model.HourfcModel;
import cn.dradaria.weather.model.IndexModel;
import cn.dradaria.weather.model.ModelHelper;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.presenter.OverAllControl;
import cn.dradaria.weather.ui.adapter.DailyForecastAdapter;
import cn.dradaria.weather.ui.adapter.HourlyForecastAdapter;
import cn.dradaria.weather.ui.adapter.WeatherPageAdapter;
import cn.dradaria.weather.utils.CalendarUtil;
import cn.dradaria.weather.utils.LanguageUtil;
import cn.dradaria.weather.utils.LinkUtils;
import cn.dradaria.weather.utils.NetUtil;
import cn.dradaria.weather.utils.ParseUtil;
import cn.dradaria.weather.utils.ReYunUtils;
import cn.dradaria.weather.utils.TimeUtils;
import cn.dradaria.weather.utils.ToastUtil;
import cn.dradaria.weather.utils.WeatherIconUtils;
import cn.dradaria.weather.utils.WeatherStateUtils;
import cn.dradaria.weather.utils.WeatherUtils;
import cn.dradaria.weather.utils.ZLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Every fill method reads mWeather, so it must be non-null whenever views are bound; onCreateView
 * skips binding entirely when it is null.
 */
public class WeatherPageFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "WeatherPageFragment";
    private View mView;
    private View mDivideView;
    private TextView mRefreshTextView;
    private TextView mCityTextView;
    private TextView mCityScrollTextView;
    private RelativeLayout mDay1Layout;
    private RelativeLayout mDay2Layout;
    private RelativeLayout mDay3Layout;
    private RelativeLayout mDay4Layout;
    private TextView mDay1HighTextView;
    private TextView mDay1LowTextView;
    private TextView mDay2HighTextView;
    private TextView mDay2LowTextView;
    private TextView mDay3HighTextView;
    private TextView mDay3LowTextView;
    private TextView mDay4HighTextView;
    private TextView mDay4LowTextView;
    private TextView mDay1DateTextView;
    private TextView mDay2DateTextView;
    private TextView mDay3DateTextView;
    private TextView mDay4DateTextView;
    private ImageView mDay1WeatherImageView;
    private ImageView mDay1LowImageView;
    private ImageView mDay2WeatherImageView;
    private ImageView mDay2LowImageView;
    private ImageView mDay3WeatherImageView;
    private ImageView mDay3LowImageView;
    private ImageView mDay4WeatherImageView;
    private ImageView mDay4LowImageView;
    private TextView mDay1WeatherTextView;
    private TextView mDay2WeatherTextView;
    private TextView mDay3WeatherTextView;
    private TextView mDay4WeatherTextView;
    private TextView mCurrentWeatherTextView;
    private TextView mWeatherTextView;
    private NubiaOverScrollView mScrollView;
    private TextView mAirTextView;
    private JustifyTextView mAlarmDetailTextView;
    private TextView mAlarmLinkTextView;
    private TextView mCurrentTemperatureTextView;
    private TextView mRayTextView;
    private TextView mWindTextView;
    private TextView mHumidityTextView;
    private TextView mNoInfoTextView;
    private TextView mRealFeelTextView;
    private TextView mVisibilityTextView;
    private TextView mSportTextView;
    private ImageView mRayImageView;
    private ImageView mVisibilityImageView;
    private ImageView mRealFeelImageView;
    private ImageView mHumidityImageView;
    private ImageView mWindImageView;
    private ImageView mSportImageView;
    private TextView mCheckNewTextView;
    private TextView mAlarm;
    /**
     * Body text of the most recent alarm, set in setAlarmData; showNotificationDetail shows it
     * only when it is non-empty and the alarm label is visible.
     */
    private String mAlarmDetail;
    /**
     * Created in initView from the alarm_content layout and anchored under mAlarm; onPause
     * dismisses it through hideNotificationDetail.
     */
    private PopupWindow mAlarmPPWindow;



    private boolean isRealDay = true;

    /**
     * Set true by handler message 1048582 and cleared by setWeatherModel when the new model has a
     * city name; while true, initData shows only the GPS notice and fills nothing else.
     */
    private boolean isGpsNeeded = false;
    private WeatherModel mWeather;
    /**
     * Created with the fragment and registered with OverAllControl by addHandler in onCreate;
     * removeHandler is the matching unregister call.
     */
    private Handler mHandler = new ActivityHandler();
    /**
     * Built in initView, so it is null until views are bound; resetAnimAlpha and stopAnimation
     * check it before use.
     */
    private OnScrollHelper mScrollHelper;

    private LinearLayout mWindLayout;
    private LinearLayout mSportLayout;
    private LinearLayout mRealFeelLayout;
    private LinearLayout mVisibilityLayout;
    private LinearLayout mHumidityLayout;
    private LinearLayout mRayLayout;
    private CircleView mRefreshCircleView;

    private RecyclerView mHourlyForecastRv;
    private HourlyForecastAdapter mHourlyForecastAdapter;
    private ListView mDailyForecastLv;
    private DailyForecastAdapter mDailyForecastAdapter;

    private LinearLayoutManager mLayoutManager;
    /**
     * Notified through refreshData when the pull-refresh return animation ends; each handled
     * handler message clears it before stopping the animation.
     */
    private WeatherPageAdapter.IAnimationStopCallBack mStopCallBack;
    /**
     * Holds the application context rather than the activity; initData fetches it again on every
     * fill.
     */
    private Context mContext;
    /**
     * Reset to null at the start of each initData and set from the chosen alarm in setAlarmData,
     * so a new model never keeps the previous model's link.
     */
    private String mAlarmLink;
    private int[] mHourIndexes;
    private String mDayLink;
    /**
     * Reset to null in each initData and set from the index list in setIndexData; opened by taps
     * on the sport layout.
     */
    private String mIndexLink;
    private View mSeperature;
    private LinearLayout mCityBarLayout;

    /**
     * The application context is taken here so it is available before onAttach; the hourly adapter
     * starts null so the first fill creates it and later fills only replace its data.
     */
    public WeatherPageFragment() {
        super();
        mHourlyForecastAdapter = null;
        mContext = WeatherApplication.getInstance().getContext();
    }
    /**
     * Only swaps the model; nothing is redrawn until refresh() runs. The GPS flag is cleared only
     * when the new model has a non-empty city name; a null model or empty name leaves the flag as
     * it was.
     */
    public void setWeatherModel(WeatherModel weatherModel) {
        mWeather = weatherModel;
        if ((mWeather != null) && !TextUtils.isEmpty(mWeather.getmCityName())) {
            isGpsNeeded = false;
        }
    }

    public WeatherModel getWeatherModel() {
        return mWeather;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * When arguments exist, the "weather" entry replaces any model set earlier through
     * setWeatherModel, and becomes null if the key is absent; the handler is registered here
     * whether or not a model exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            mWeather = (WeatherModel) b.getSerializable("weather");
        }
        addHandler();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The try/finally makes sure the trace section is closed even on the early return for a
        // missing model.
        Trace.beginSection("fragment onCreateView");
        try {
            // Inflated without a parent, so the layout is not attached to the container here; the
            // framework attaches the returned view itself.
            mView = inflater.inflate(R.layout.forecast_fragment, null);
            // With no model the bare layout is returned and every view field stays null, so
            // refresh() and the other fill methods must not be called on such a page.
            if (mWeather == null) {
                return mView;
            }
            // The order matters: initView binds fields and builds mScrollHelper, initData writes
            // into those fields, and initEvent needs mScrollHelper to attach its state listener.
            initConfig();
            initView(mView);
            initData();
            initEvent();
            return mView;
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Reruns the whole fill on the existing views and redraws the root; callers use it after
     * setWeatherModel, and it needs views bound by onCreateView.
     */
    public void refresh() {
        Trace.beginSection("fresh");
        try {
            initData();
            mView.invalidate();
        }finally {
            Trace.endSection();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Re-syncs the scroll helper's animation alpha with the current scroll offset; does nothing
     * before views are bound.
     */
    public void resetAnimAlpha() {
        if (mScrollView != null && mScrollHelper != null) {
            mScrollHelper.setAnimAlpha(mScrollView.getScrollY());
        }

    }

    /**
     * Used before showing the alarm popup so its anchor label is on screen; skips the call when
     * already at the top.
     */
    public void scrollToTop() {
        if (mScrollView != null &&
                mScrollView.getScrollY() != 0) {
            mScrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onPause() {
        // Dismisses the alarm popup so it does not stay on screen after the page stops being in
        // the foreground.
        hideNotificationDetail();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initConfig() {
    }

    /**
     * Binds every view field, builds the alarm popup and the scroll helper, and sets up the
     * horizontal hourly list; it runs once per view creation, before initData.
     */
    private void initView(View view) {
        View alarmView = LayoutInflater.from(mContext).inflate(R.layout.alarm_content, null);
        mAlarmDetailTextView = (JustifyTextView) alarmView.findViewById(R.id.alarm_detail);
        mAlarmLinkTextView = (TextView) alarmView.findViewById(R.id.alarm_link);
        // The popup has a fixed width from a dimension and wraps its height; being
        // outside-touchable and focusable, a tap outside it dismisses it.
        mAlarmPPWindow = new PopupWindow(alarmView,
                getResources().getDimensionPixelOffset(R.dimen.alarm_detail_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mAlarmPPWindow.setOutsideTouchable(true);
        mAlarmPPWindow.setFocusable(true);
        mScrollView = (NubiaOverScrollView) view.findViewById(R.id.weather_scroll_view);
        mDivideView = view.findViewById(R.id.divide_view);
        mCityBarLayout = (LinearLayout) view.findViewById(R.id.city_title_bar);
        // Sets the bar background for an unknown weather type (-1) before any data is shown; it
        // reads mWeather's GMT offset, which is safe here because onCreateView only reaches
        // initView with a model.
        setCityBarColor(null);
        mRefreshCircleView = (CircleView) view.findViewById(R.id.refresh_circle_view);
        mCityTextView = (TextView) view.findViewById(R.id.city_text_view_id);
        mCityScrollTextView = (TextView) view.findViewById(R.id.city_scroll_tv);
        LinearLayout refreshPanelLayout = (LinearLayout) view.findViewById(R.id.refresh_panel);
        // The helper drives the title, divider, refresh circle and city bar while scrolling, and
        // takes the application's weather animation, so the activity's application must be a
        // WeatherApplication.
        mScrollHelper = new OnScrollHelper(getActivity(), mScrollView,mCityTextView,mDivideView,
                        mRefreshCircleView, refreshPanelLayout, mCityBarLayout,
                        ((WeatherApplication)getActivity()
                                .getApplication()).getWeatherAnimation());
        mRefreshTextView = (TextView) view.findViewById(R.id.toast_text_view_id);
        mAlarm = (TextView) view.findViewById(R.id.alarm);
        mCurrentTemperatureTextView = (TextView) view.findViewById(R.id.CurrentTemperature);
        // The application's custom typeface is applied when one exists; setHourfcAndObserveData
        // may later swap it per temperature value.
        Typeface typefaceNubia = WeatherApplication.getInstance().getTypeface();
        if (null != typefaceNubia) {
            mCurrentTemperatureTextView.setTypeface(typefaceNubia);
        }
        mCurrentWeatherTextView = (TextView) view.findViewById(R.id.CurrentWeather);
        mWeatherTextView = (TextView) view.findViewById(R.id.Weather);
        mAirTextView = (TextView) view.findViewById(R.id.air_text);
        mRayTextView = (TextView) view.findViewById(R.id.ray_tv);
        mHumidityTextView = (TextView) view.findViewById(R.id.humidity_tv);
        mWindTextView = (TextView) view.findViewById(R.id.wind_tv);
        mVisibilityTextView = (TextView) view.findViewById(R.id.visibility_tv);
        mRealFeelTextView = (TextView) view.findViewById(R.id.realfeel_tv);
        mSportTextView = (TextView) view.findViewById(R.id.sport_tv);
        mRayImageView = (ImageView) view.findViewById(R.id.ray_iv);
        mVisibilityImageView = (ImageView) view.findViewById(R.id.visibility_iv);
        mRealFeelImageView = (ImageView) view.findViewById(R.id.realfeel_iv);
        mHumidityImageView = (ImageView) view.findViewById(R.id.humidity_iv);
        mWindImageView = (ImageView) view.findViewById(R.id.wind_iv);
        mSportImageView = (ImageView) view.findViewById(R.id.sport_iv);
        mCheckNewTextView = (TextView) view.findViewById(R.id.check_net_text);
        mNoInfoTextView = (TextView) view.findViewById(R.id.no_info_text);
        mRayLayout = (LinearLayout) view.findViewById(R.id.ray_layout);
        mHumidityLayout = (LinearLayout) view.findViewById(R.id.humidity_layout);
        mWindLayout = (LinearLayout) view.findViewById(R.id.wind_layout);
        mVisibilityLayout = (LinearLayout) view.findViewById(R.id.visibility_layout);
        mRealFeelLayout = (LinearLayout) view.findViewById(R.id.realfeel_layout);
        mSportLayout = (LinearLayout) view.findViewById(R.id.sport_layout);
        mHourlyForecastRv = (RecyclerView) view.findViewById(R.id.hourly_forecast_rv);
        mDailyForecastLv = (ListView) view.findViewById(R.id.daily_list);
        // Kept in a field so resetHourlyForecast can query the first fully visible hour.
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHourlyForecastRv.setLayoutManager(mLayoutManager);
        DeviceInfo deviceInfo = new DeviceInfo();
        String mode = deviceInfo.getMobileModel();
        mSeperature = view.findViewById(R.id.seperature);
        // For device model strings containing either of these two codes, four views are moved up
        // by a fixed dimension.
        if (mode.contains("NX609")
                || mode.contains("NX606")) {
            adjuestViewTop8dp();
        }

    }

    /**
     * Subtracts one dimension from the top margin of four views; each cast assumes a
     * RelativeLayout parent, and each call subtracts again, so it must run only once per inflated
     * layout.
     */
    private void adjuestViewTop8dp() {
        int adjustTopSize = getActivity().getResources()
                .getDimensionPixelSize(R.dimen.weather_main_top_adjust_for_8dp);
        RelativeLayout.LayoutParams airTextViewLayoutParams
                = (RelativeLayout.LayoutParams)mAirTextView.getLayoutParams();
        airTextViewLayoutParams.topMargin -= adjustTopSize;
        mAirTextView.setLayoutParams(airTextViewLayoutParams);
        RelativeLayout.LayoutParams weatherTextViewLayoutParams
                = (RelativeLayout.LayoutParams)mWeatherTextView.getLayoutParams();
        weatherTextViewLayoutParams.topMargin -= adjustTopSize;
        mWeatherTextView.setLayoutParams(weatherTextViewLayoutParams);
        RelativeLayout.LayoutParams seperatureLayoutParams
                = (RelativeLayout.LayoutParams)mSeperature.getLayoutParams();
        seperatureLayoutParams.topMargin -= adjustTopSize;
        mSeperature.setLayoutParams(seperatureLayoutParams);
        RelativeLayout.LayoutParams hourlyForecastRvLayoutParams
                = (RelativeLayout.LayoutParams)mHourlyForecastRv.getLayoutParams();
        hourlyForecastRvLayoutParams.topMargin -= adjustTopSize;
        mHourlyForecastRv.setLayoutParams(hourlyForecastRvLayoutParams);
    }

    /**
     * Placeholder state used when there is no usable data: the city name is still shown, the
     * temperature reads "--", every value text is hidden while its icon stays, the two notice
     * texts appear, and the hourly and daily lists get empty rows.
     */
    private void initDataWithoutInfo() {
        // A model whose city name equals the error-location resource string shows the separate
        // display string instead of that raw value.
        if (getString(R.string.ui_error_location_string).equals(mWeather.getmCityName())) {
            mCityTextView.setText(getString(R.string.ui_error_location));
            mCityScrollTextView.setText(getString(R.string.ui_error_location));
        } else {
            mCityTextView.setText(mWeather.getmCityName());
            mCityScrollTextView.setText(mWeather.getmCityName());
        }
        setCityBarColor(null);
        mCurrentTemperatureTextView.setText("--");
        mCurrentWeatherTextView.setVisibility(View.GONE);
        mAlarm.setVisibility(View.INVISIBLE);
        mAirTextView.setVisibility(View.INVISIBLE);
        mWeatherTextView.setVisibility(View.GONE);
        mRayTextView.setVisibility(View.GONE);
        mHumidityTextView.setVisibility(View.GONE);
        mWindTextView.setVisibility(View.GONE);
        mVisibilityTextView.setVisibility(View.GONE);
        mRealFeelTextView.setVisibility(View.GONE);
        mSportTextView.setVisibility(View.GONE);
        mRayImageView.setVisibility(View.VISIBLE);
        mHumidityImageView.setVisibility(View.VISIBLE);
        mWindImageView.setVisibility(View.VISIBLE);
        mVisibilityImageView.setVisibility(View.VISIBLE);
        mRealFeelImageView.setVisibility(View.VISIBLE);
        mSportImageView.setVisibility(View.VISIBLE);
        mCheckNewTextView.setVisibility(View.VISIBLE);
        mNoInfoTextView.setVisibility(View.VISIBLE);
        setEmptyHourlyForeceastView();
        setEmptyDailyForeceastView();
    }
    /**
     * Builds seven name-only rows from the device's own calendar: row 0 is "tomorrow" and row i is
     * the weekday number todayOfWeek + i + 1. On a Monday (DAY_OF_WEEK 2), row 1 asks for 4, a
     * Wednesday; on a Saturday (7), row 6 asks for 14, so CalendarUtil.getDayOfWeek is given
     * values up to 14.
     */
    private void setEmptyDailyForeceastView() {
        List<DailyModel> dailyModels = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int todayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        for (int i = 0; i < 7; i++) {
            String time;
            if (i == 0) {
                time = getResources().getString(R.string.tomorrow);
            } else {
                time = CalendarUtil.getDayOfWeek(todayOfWeek + i + 1);
            }
            dailyModels.add(new DailyModel(time));
        }
        // The daily adapter is created and attached once; every later call only replaces its data.
        if (mDailyForecastAdapter == null) {
            mDailyForecastAdapter = new DailyForecastAdapter(mContext);
            mDailyForecastLv.setAdapter(mDailyForecastAdapter);
        }
        mDailyForecastAdapter.setData(dailyModels);
    }

    /**
     * Builds 24 placeholder hours, one per hour starting at the current hour with minutes and
     * seconds zeroed, and gives them the same label trimming as the filled hourly list.
     */
    private void setEmptyHourlyForeceastView() {
        int hourSize = 24;
        List<WeatherUtils.HourTempAndWeather> hourTempAndWeatherList = new ArrayList<>(hourSize);
        Date[] hourDates = new Date[hourSize];
        long timeMillis = System.currentTimeMillis();
        Date currentDate = new Date(timeMillis);
        currentDate.setMinutes(0);
        currentDate.setSeconds(0);
        WeatherUtils.HourTempAndWeather tempAndWeather;
        String lastTimeStamp = null;
        String now = getResources().getString(R.string.now);
        boolean lastTimeHasAmPmflag = false;
        boolean nextDoNotTrim = false;
        // in 12-hour Chinese format, repeated am/pm prefixes of following hours are trimmed
        boolean isChinse = LanguageUtil.isChinese();
        boolean is12Hour = !DateFormat.is24HourFormat(mContext);
        // generate 24 hour's weather info
        for (int i = 0; i < hourSize; i++) {
            // Hour i is i hours after now, then floored to the whole hour, so with now at 14:37
            // entry 3 is 17:00.
            hourDates[i] = new Date(i * (long) 3600 * 1000 + timeMillis);
            hourDates[i].setMinutes(0);
            hourDates[i].setSeconds(0);
            tempAndWeather = WeatherUtils.getEmptyHourTempAndWeather(hourDates[i], mWeather);
            // The first entry's label is replaced by the "now" string before trimming, so the
            // comparison at i = 1 is against that string.
            if (i == 0) {
                tempAndWeather.setDateTime(now);
            }
            String thisTimeStamp = tempAndWeather.getDateTime();
            // Labels are compared by their first two characters, so each label must be at least
            // two characters long; lastTimeStamp always keeps the untrimmed label.
            if (thisTimeStamp != null
                    && lastTimeStamp != null) {
                // When a label shares its first two characters with the previous one, those two
                // characters are dropped, so in a run X1, X2, X3 only the first keeps X.
                // nextDoNotTrim keeps the prefix on the one label that follows a moved prefix.
                if (thisTimeStamp.substring(0, 2).equals(lastTimeStamp.substring(0, 2))) {
                    if (nextDoNotTrim) {
                        nextDoNotTrim = false;
                    } else {
                        tempAndWeather.setDateTime(thisTimeStamp.substring(2));
                        lastTimeHasAmPmflag = false;
                    }
                } else if (is12Hour && isChinse && lastTimeHasAmPmflag) {
                    tempAndWeather.setDateTime(thisTimeStamp.substring(2));
                    lastTimeHasAmPmflag = false;
                    nextDoNotTrim = true;
                } else {
                    // Records that this label kept its prefix, which the 12-hour Chinese branch
                    // checks on the next hour.
                    lastTimeHasAmPmflag = true;
                }
            }
            lastTimeStamp = thisTimeStamp;

            hourTempAndWeatherList.add(tempAndWeather);
        }
        if (mHourlyForecastAdapter == null) {
            mHourlyForecastAdapter = new HourlyForecastAdapter(mContext ,
                    hourTempAndWeatherList);
            mHourlyForecastRv.setAdapter(mHourlyForecastAdapter);
        } else {
            mHourlyForecastAdapter.setData(hourTempAndWeatherList);
        }
        // Hands the city's GMT offset to the adapter along with the rows.
        mHourlyForecastAdapter.setTimeZoneName(mWeather.getGmtOffSet());
    }

    /**
     * Only acts when a model exists with an empty city name and the fragment is still added; it
     * swaps the two notice texts to the GPS messages and shows them.
     */
    private void setGpsNotification() {
        if (mWeather == null || !TextUtils.isEmpty(mWeather.getmCityName()) || !isAdded()) {
            return;
        }
        mCheckNewTextView.setText(getResources().getString(R.string.ui_error_checkout_gps));
        mNoInfoTextView.setText(getResources().getString(R.string.ui_error_no_loc_info));
        mCheckNewTextView.setVisibility(View.VISIBLE);
        mNoInfoTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the model's city name to both the fixed title and the title that scrolls with the
     * page.
     */
    private void setCityName() {
        Trace.beginSection("fragment cityname");
        try {
            ZLog.d(TAG, "setCityName . CityName is " + mWeather.getmCityName());
            String weatherCityName = mWeather.getmCityName();
            if (weatherCityName != null) {
                weatherCityName = mWeather.getmCityName();
            }

            mCityTextView.setText(mWeather.getmCityName());
            mCityScrollTextView.setText(mWeather.getmCityName());
        } finally {
            Trace.endSection();
        }

    }

    /**
     * Fills the hourly strip and the current temperature and condition. The temperature is reset
     * to "--", the condition hidden and the bar color reset first, so values from an earlier model
     * never stay when this model lacks data.
     */
    private void setHourfcAndObserveData() {
        Trace.beginSection("fragment houfcOberve");
        try {
            mCurrentTemperatureTextView.setText("--");
            mCurrentWeatherTextView.setVisibility(View.GONE);
            setCityBarColor(null);
            // Without hourly data, the strip gets placeholder hours and the temperature falls back
            // to the observation, whose weather code is parsed from a string; with no observation
            // either, it stays "--".
            if (mWeather.getmHourfc() == null
                    || mWeather.getmHourfc().getmHours() == null) {
                setEmptyHourlyForeceastView();
                if (mWeather.getmObserve() != null) {
                    mCurrentTemperatureTextView.setText(mWeather.getmObserve().getmTemperature());
                    mCurrentWeatherTextView.setText(WeatherStateUtils.
                            getWeatherState(ParseUtil.parseInt(mWeather.
                                    getmObserve().getmWeather())));
                } else {
                    mCurrentTemperatureTextView.setText("--");
                    mCurrentWeatherTextView.setText("");
                }
                return;
            }
            int hourSize = 24;
            List<WeatherUtils.HourTempAndWeather> hourTempAndWeatherList = new ArrayList<>(hourSize);
            WeatherUtils.HourTempAndWeather tempAndWeather;
            String lastTimeStamp = null;
            String now = getResources().getString(R.string.now);
            Date[] hourDates = new Date[hourSize];
            long timeMillis = System.currentTimeMillis();
            Date currentDate = new Date(timeMillis);
            currentDate.setMinutes(0);
            currentDate.setSeconds(0);
            boolean lastTimeHasAmPmflag = false;
            boolean nextDoNotTrim = false;
            // in 12-hour Chinese format, repeated am/pm prefixes of following hours are trimmed
            Trace.beginSection("fragment create hourlist");
            boolean isChinse = LanguageUtil.isChinese();
            boolean is12Hour = !DateFormat.is24HourFormat(mContext);
            // generate 24 hour's weather info
            for (int i = 0; i < hourSize; i++) {
                hourDates[i] = new Date(i * (long) 3600 * 1000 + timeMillis);
                hourDates[i].setMinutes(0);
                hourDates[i].setSeconds(0);
                Trace.beginSection("fragment create hour");
                // Only the first hour uses the full getHourTempAndWeather lookup, which the
                // current temperature and condition below depend on; the other 23 use the simpler
                // lookup.
                if (i == 0) {
                    tempAndWeather = WeatherUtils.getHourTempAndWeather(hourDates[i], mWeather);
                    tempAndWeather.setDateTime(now);
                } else {
                    tempAndWeather = WeatherUtils.getSimpleHourTempAndWeather(hourDates[i], mWeather);
                }
                Trace.endSection();
                String thisTimeStamp = tempAndWeather.getDateTime();
                if (thisTimeStamp != null
                        && lastTimeStamp != null) {
                    // Same prefix trimming as in setEmptyHourlyForeceastView, traced there with
                    // example labels.
                    if (thisTimeStamp.substring(0, 2).equals(lastTimeStamp.substring(0, 2))) {
                        if (nextDoNotTrim) {
                            nextDoNotTrim = false;
                        } else {
                            tempAndWeather.setDateTime(thisTimeStamp.substring(2));
                            lastTimeHasAmPmflag = false;
                        }
                    } else if (is12Hour && isChinse && lastTimeHasAmPmflag) {
                        tempAndWeather.setDateTime(thisTimeStamp.substring(2));
                        lastTimeHasAmPmflag = false;
                        nextDoNotTrim = true;
                    } else {
                        lastTimeHasAmPmflag = true;
                    }
                }
                lastTimeStamp = thisTimeStamp;

                hourTempAndWeatherList.add(tempAndWeather);
                if (tempAndWeather.getmTemp() != null
                        && tempAndWeather.getmType() != null) {
                    int type = tempAndWeather.getmType();
                    Date date = tempAndWeather.getmDate();
                    int temp = tempAndWeather.getmTemp();
                }
            }
            Trace.endSection();
            // Entry 0 is read before sunrise and sunset rows are added; those rows are only ever
            // inserted at index 2 or later, so entry 0 stays the current hour.
            WeatherUtils.HourTempAndWeather currentTempAndWeather = null;
            if (hourTempAndWeatherList != null && hourTempAndWeatherList.size() > 0) {
                currentTempAndWeather = hourTempAndWeatherList.get(0);
            }
            Trace.beginSection("fragment addSunRiseAndSetInfo");
            try {
                // Runs before the adapter gets the list, so the inserted sunrise and sunset rows
                // appear among the hours.
                addSunRiseAndSetInfo(hourTempAndWeatherList, currentDate);
            } finally {
                Trace.endSection();
            }
            Trace.beginSection("fragment fill mHourlyForecastAdapter");
            try {
                if (mHourlyForecastAdapter == null) {
                    mHourlyForecastAdapter = new HourlyForecastAdapter(mContext ,
                            hourTempAndWeatherList);
                    mHourlyForecastRv.setAdapter(mHourlyForecastAdapter);
                } else {
                    mHourlyForecastAdapter.setData(hourTempAndWeatherList);
                }
                mHourlyForecastAdapter.setTimeZoneName(mWeather.getGmtOffSet());
            } finally {
                Trace.endSection();
            }
            // The bar color, temperature and condition are only updated when the current hour has
            // a weather type; otherwise the "--" set above remains.
            if (currentTempAndWeather != null && currentTempAndWeather.getmType() != null) {
                setCityBarColor(currentTempAndWeather.getmType());
                String tempStr = String.valueOf(currentTempAndWeather.
                        getmTemp());
                String suffixOne = "1";
                Typeface typefaceNubia = WeatherApplication.getInstance().getTypeface();
                Typeface typefaceNubiaOrigin =
                        WeatherApplication.getInstance().getmTypefaceOrigin();
                // A temperature string ending in "1" uses the original typeface and any other uses
                // the custom one, so 21 gets the original and 25 the custom; each branch only
                // applies when that typeface exists.
                if (tempStr != null && tempStr.endsWith(suffixOne) &&
                        null != typefaceNubiaOrigin) {
                    mCurrentTemperatureTextView.setTypeface(typefaceNubiaOrigin);
                } else {
                    if (null != typefaceNubia) {
                        mCurrentTemperatureTextView.setTypeface(typefaceNubia);
                    }
                }
                ZLog
                        .v(TAG, mWeather.getmCityName() + " mCurrentTemperatureTextView " + tempStr);
                mCurrentTemperatureTextView.setText(tempStr);
                mCurrentWeatherTextView.setText(WeatherStateUtils.
                        getWeatherState(currentTempAndWeather.getmType()));
                mCurrentWeatherTextView.setVisibility(View.VISIBLE);
            }
        } finally {
            Trace.endSection();
        }

    }

    /**
     * Shows a label for the most recently published alarm. The label is hidden first and stays
     * hidden on any early return: no alarms, an index outside the list, an unparsable publish
     * time, an alarm older than a day, or an empty level or type.
     */
    private void setAlarmData() {
        Trace.beginSection("fragment alarm");
        try {
            mAlarm.setVisibility(View.GONE);
            if (mWeather.getmAlarm() == null) {
                return;
            }
            List<AlarmModel.AlarmInfoModel> alarms = mWeather.getmAlarm().getmAlarms();
            if (alarms == null || alarms.size() == 0) {
                return;
            }
            int len = alarms.size();
            // Publish times are gathered in list order, so the index chosen by
            // findRecentlyAlarmIndex points back into the same list.
            String[] alarmTime = new String[alarms.size()];
            for (int i = 0; i < alarms.size(); i++) {
                AlarmModel.AlarmInfoModel f = alarms.get(i);
                alarmTime[i] = f.getmAlarmPublishTime();
            }
            int maxAlarmTimeIndex = ModelHelper.findRecentlyAlarmIndex(alarmTime);
            // Guards the index returned by the helper, including a negative result when no alarm
            // qualifies.
            if (maxAlarmTimeIndex < 0 || maxAlarmTimeIndex >= len) {
                return;
            }
            AlarmModel.AlarmInfoModel alarmInfo = alarms.get(maxAlarmTimeIndex);
            if (alarmInfo == null) {
                return;
            }
            // The publish time must match "yyyy-MM-dd HH:mm"; a string in any other form yields
            // null here and no label.
            Date publishDate = TimeUtils.getDateByStr(alarmInfo.getmAlarmPublishTime(),
                    "yyyy-MM-dd HH:mm");
            Date currentDate = new Date();
            // if time is empty, we show no alarm
            if (publishDate == null) {
                return;
            }
            // if publishDate is 1 day earlier than currentDate, we show no alarm
            if (currentDate.getTime() - publishDate.getTime() > 1000 * 60 * 60 * 24) {
                return;
            }

            String level = LanguageUtil.getAlarmLevel(alarmInfo.getmAlarmLevelName());
            String type = LanguageUtil.getAlarmType(alarmInfo.getmAlarmClassName());
            // Detail and link are stored before the level and type check, so they can hold values
            // while the label stays hidden; showNotificationDetail also checks label visibility
            // before using the detail.
            mAlarmDetail = alarmInfo.getmAlarmContent();
            mAlarmLink = alarmInfo.getmAlarmHtml();
            if (TextUtils.isEmpty(level) || TextUtils.isEmpty(type)) {
                return;
            }
            SpannableStringBuilder builder;
            // Chinese text joins type, level and "warning" with no spaces and other languages put
            // a space between each, which is why the color span offsets below differ by one.
            if (LanguageUtil.isChinese()) {
                builder = new SpannableStringBuilder(
                        type + level + getString(R.string.warning));
            } else {
                builder = new SpannableStringBuilder(
                        type + " " + level + " " + getString(R.string.warning));
            }
            // The color is chosen by comparing the localized level name with each level resource
            // string; a later match overwrites an earlier one, and an unmatched level stays 0 and
            // falls back to white.
            int color = 0;
            if (level.equals(getResources().getString(R.string.white_level))) {
                color = getResources().getColor(R.color.white);
            }
            if (level.equals(getResources().getString(R.string.blue_level))) {
                color = getResources().getColor(R.color.blue);
            }
            if (level.equals(getResources().getString(R.string.yellow_level))) {
                color = getResources().getColor(R.color.yellow);
            }
            if (level.equals(getResources().getString(R.string.orange_level))) {
                color = getResources().getColor(R.color.orange);
            }
            if (level.equals(getResources().getString(R.string.white_level))) {
                color = getResources().getColor(R.color.white);
            }
            if (level.equals(getResources().getString(R.string.red_level))) {
                color = getResources().getColor(R.color.red);
            }
            if (level.equals(getResources().getString(R.string.black_level))) {
                color = getResources().getColor(R.color.black);
            }
            if (color == 0) {
                color = getResources().getColor(R.color.white);
            }
            // The span covers exactly the level word: in Chinese it starts right after the type,
            // otherwise one character later for the space. With type "Rain" and level "Blue", the
            // English text "Rain Blue ..." colors characters 5 to 9.
            if (LanguageUtil.isChinese()) {
                builder.setSpan(new ForegroundColorSpan(color),
                        type.length(),
                        type.length() + level.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(color),
                        type.length() + 1,
                        type.length() + 1 + level.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            mAlarm.setVisibility(View.VISIBLE);
            mAlarm.setText(builder);
        } finally {
            Trace.endSection();
        }

    }

    /**
     * Shows the air quality level only for a fresh AQI. The value is set to -1 when the publish
     * time is missing, in the future, or more than 86,400,000 ms old; -1 hides the view, though
     * its text is still set from toAirQualityLevel.
     */
    private void setAQIData() {
        Trace.beginSection("fragment aqi");
        try {
            mAirTextView.setVisibility(View.GONE);
            if (mWeather.getmAQI() != null) {
                AQIModel aqiModel = mWeather.getmAQI();
                Date publishDate = aqiModel.getmPublishTime();
                Date currentDate = new Date();
                // The AQI value is cast to int, so any fraction is dropped: 57.8 becomes 57.
                int AQI = (int) mWeather.getmAQI().getmAQI();
                if (publishDate == null) {
                    AQI = -1;
                } else if (publishDate.after(currentDate)) {
                    AQI = -1;
                    // if publishDate is 1 day earlier than currentDate, we show no AQI
                } else if (currentDate.getTime() - publishDate.getTime() >
                        1000 * 60 * 60 * 24) {
                    AQI = -1;
                }
                if (AQI == -1) {
                    mAirTextView.setVisibility(View.GONE);
                } else {
                    mAirTextView.setVisibility(View.VISIBLE);
                }
                String airLevel = ModelHelper.toAirQualityLevel(AQI);
                mAirTextView.setText(airLevel);
            }
        } finally {
            Trace.endSection();
        }

    }

    private void setDates() {
        Calendar calendar = Calendar.getInstance();
        int todayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Fills today's high and low line and the seven-row daily list from the five-day forecast;
     * with no forecast model, the daily list gets name-only rows instead. An empty forecast list
     * returns after hiding the line and leaves the daily list as it was.
     */
    private void setForecastData() {
        Trace.beginSection("fragment forecast");
        try {
            if (null != mWeather.getmForecast5d()) {
                mWeatherTextView.setVisibility(View.GONE);
                List<Forecast5dModel.Forecast1dModel> forecast = mWeather
                        .getmForecast5d().getmForecasts();
                if (forecast == null || forecast.size() <= 0) {
                    return;
                }
                Date currentDate = new Date(System.currentTimeMillis());
                currentDate.setMinutes(0);
                currentDate.setSeconds(0);
                WeatherUtils.HourTempAndWeather currentTempAndWeather =
                        WeatherUtils.getHourTempAndWeather(currentDate, mWeather);
                // Today's values come from the current-hour lookup rather than the list's first
                // entry, and the line stays hidden when that lookup has none.
                String todayLowHigh = currentTempAndWeather.getmHightLowTemp();
                if (todayLowHigh != null) {
                    mWeatherTextView.setVisibility(View.VISIBLE);
                    // Without the " / " separator the text is taken as a lone low and gets the
                    // lowest-temperature label in front. With it, only the part before the
                    // separator is colored dark: in "12° / 5°" the separator starts at 3, so "12°"
                    // is colored.
                    if (!todayLowHigh.contains(" / ")) {
                        todayLowHigh = getResources().getString(R.string.lowest_temperature)
                                + todayLowHigh;
                        mWeatherTextView.setText(todayLowHigh);
                    } else {
                        SpannableStringBuilder builder =
                                new SpannableStringBuilder(todayLowHigh);
                        int darkColor = getResources().
                                getColor(R.color.weather_main_text_dark);
                        int index = todayLowHigh.indexOf(" / ");
                        if (index >= 0) {
                            builder
                                    .setSpan(new ForegroundColorSpan(darkColor),
                                            0,
                                            index,
                                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            mWeatherTextView.setText(builder);
                        }
                    }
                }

                // The first forecast entry's link is kept in mDayLink.
                Forecast5dModel.Forecast1dModel todayModel = forecast.get(0);
                if (todayModel != null) {
                    mDayLink = todayModel.getmLink();
                }

                // Row i uses forecast entry todayIndex + i + 1, so the list starts with tomorrow.
                // With todayIndex 0 and five entries, rows 0 to 3 use entries 1 to 4 and rows 4 to
                // 6 fall outside the list and get name-only rows.
                int todayIndex = currentTempAndWeather.getmTodayFcIndex();
                List<DailyModel> dailyModels = new ArrayList<>();
                // The rows are the city's days, so they are named from the city's calendar.
                Calendar calendar = CalendarUtil.getCalendarByTimeZone(mWeather.getGmtOffSet());
                int todayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                for (int i = 0; i < 7; i++) {
                    String time;
                    if (i == 0) {
                        time = getResources().getString(R.string.tomorrow);
                    } else {
                        time = CalendarUtil.getDayOfWeek(todayOfWeek + i + 1);
                    }
                    int index = todayIndex + i + 1;
                    if (index < 0 || index >= forecast.size()) {
                        dailyModels.add(new DailyModel(time));
                    } else {
                        Forecast5dModel.Forecast1dModel model = forecast.get(index);
                        ModelHelper.getWeatherTypeStr(model.getmDaytimeWeather());
                        String type;
                        String temp;
                        // With daytime temperature and weather, the row shows "day° / night°" and
                        // the daytime type; otherwise it shows the lowest-temperature label with
                        // the night value and the night type. Both branches read the night
                        // temperature, so it must be present, and intValue drops any fraction.
                        if (null != model.getmDaytimeTemperature() &&
                                null != model.getmDaytimeWeather()) {
                            type = ModelHelper.getWeatherTypeStr(model
                                    .getmDaytimeWeather());
                            temp = model.getmDaytimeTemperature().intValue() + "\u00b0" +
                                    " / " + model.getmNightTemperature().intValue() + "\u00b0";
                        } else {
                            type = ModelHelper.getWeatherTypeStr(model
                                    .getmNightWeather());
                            temp = getResources().getString(R.string.lowest_temperature) +
                                    model.getmNightTemperature().intValue() + "\u00b0";
                        }
                        // The icon is always taken from the daytime weather code, parsed from its
                        // string form, even in the night-only branch.
                        int icon = WeatherIconUtils.getWeatherIcon(ParseUtil.parseInt(
                                model.getmDaytimeWeather()), false);
                        String link = model.getmLink();
                        dailyModels.add(new DailyModel(time, type, temp, link, icon));
                    }
                }
                if (mDailyForecastAdapter == null) {
                    mDailyForecastAdapter = new DailyForecastAdapter(mContext);
                    mDailyForecastLv.setAdapter(mDailyForecastAdapter);
                }
                mDailyForecastAdapter.setData(dailyModels);
            } else {
                ZLog.v(TAG, "setForecastData setEmptyDailyForeceastView");
                setEmptyDailyForeceastView();
            }
        } finally {
            Trace.endSection();
        }

    }

    /**
     * Decides whether observation values and indices are shown: forecast, observation and hourly
     * data must all exist, the hourly list must be non-empty, and its first entry's publish time,
     * which must be non-null, must lie within 86,400,000 ms of now in either direction. A gap of
     * exactly one day still counts as shown.
     */
    private boolean isShow() {
        if (mWeather == null || mWeather.getmForecast5d() == null ||
                mWeather.getmObserve() == null || mWeather.getmHourfc() == null) {
            return false;
        }
        List<HourfcModel.HourfcInfoModel> hourfcList = mWeather.getmHourfc().getmHours();
        if (hourfcList == null || hourfcList.isEmpty()) {
            return false;
        }
        HourfcModel.HourfcInfoModel hourfcInfomodel = hourfcList.get(0);
        Date date = hourfcInfomodel.getmHourfcPublishTime();
        Date currentDate = new Date();
        return !(Math.abs(date.getTime() - currentDate.getTime()) > 1000 * 60 * 60 * 24);
    }

    /**
     * Shows the six index tiles. Each tile is first reset to its icon with the text hidden, then
     * the observation values replace the icons when isShow passes. The sport tile changes only
     * when the index list has a sport entry with a non-empty description.
     */
    private void setIndexData() {
        Trace.beginSection("fragment setIndexData");
        try {
            mRayTextView.setVisibility(View.GONE);
            mHumidityTextView.setVisibility(View.GONE);
            mWindTextView.setVisibility(View.GONE);
            mVisibilityTextView.setVisibility(View.GONE);
            mRealFeelTextView.setVisibility(View.GONE);
            mSportTextView.setVisibility(View.GONE);
            mRayImageView.setVisibility(View.VISIBLE);
            mHumidityImageView.setVisibility(View.VISIBLE);
            mWindImageView.setVisibility(View.VISIBLE);
            mVisibilityImageView.setVisibility(View.VISIBLE);
            mRealFeelImageView.setVisibility(View.VISIBLE);
            mSportImageView.setVisibility(View.VISIBLE);
            boolean isShow = isShow();
            String humid = getResources().getString(R.string.humidity);
            if (mWeather.getmObserve() != null && isShow) {
                mRealFeelImageView.setVisibility(View.GONE);
                mRealFeelTextView.setVisibility(View.VISIBLE);
                mRealFeelTextView
                        .setText(LanguageUtil.getRealFeelLevel
                                (mWeather.getmObserve().getmBodyTemperature()));

                mVisibilityImageView.setVisibility(View.GONE);
                mVisibilityTextView.setVisibility(View.VISIBLE);
                mVisibilityTextView.
                        setText(LanguageUtil.getVisibilityLevel(mWeather
                                .getmObserve().getmVisibility()));

                mHumidityImageView.setVisibility(View.GONE);
                mHumidityTextView.setVisibility(View.VISIBLE);
                mHumidityTextView.
                        setText(humid + " "
                                + mWeather.getmObserve().getmHumidity() + "%");

                mRayImageView.setVisibility(View.GONE);
                mRayTextView.setVisibility(View.VISIBLE);
                mRayTextView.setText(LanguageUtil.getRayLevel(mWeather.getmObserve()
                        .getUVIndex()));

                String windDirection;
                // Tiles are clickable only when the app language is Chinese, which also selects
                // the Chinese wind direction instead of the English one.
                boolean isIndicesClickable = true;
                if (LanguageUtil.isChinese()) {
                    windDirection = mWeather.getmObserve().getmWindDirection();
                } else {
                    isIndicesClickable = false;
                    windDirection = mWeather.getmObserve().getWindDirectionEn();
                }
                mHumidityLayout.setClickable(isIndicesClickable);
                mWindLayout.setClickable(isIndicesClickable);
                mRayLayout.setClickable(isIndicesClickable);
                mVisibilityLayout.setClickable(isIndicesClickable);
                mRealFeelLayout.setClickable(isIndicesClickable);
                mSportLayout.setClickable(isIndicesClickable);

                String wind = ModelHelper.getWindString(mWeather.getmObserve()
                        .getmWindPower(), windDirection);
                // The wind tile keeps its icon when ModelHelper returns no wind string.
                if (wind != null) {
                    mWindImageView.setVisibility(View.GONE);
                    mWindTextView.setVisibility(View.VISIBLE);
                    mWindTextView.setText(wind);
                }
            }
            if (mWeather.getmIndex() != null && isShow) {
                List<IndexModel.IndexInfoModel> indexInfos = mWeather.getmIndex().getmIndexes();
                if (indexInfos == null) {
                    // A null index list returns straight away; the finally block still closes the
                    // trace section.
                    return;
                }
                if (indexInfos.size() > 0 && indexInfos.get(0) != null) {
                    // The first entry's link is set first, but the loop overwrites mIndexLink at
                    // every entry it visits, so it ends as the sport entry's link when one is
                    // found, otherwise as the last entry's.
                    mIndexLink = indexInfos.get(0).getIndexLink();
                }
                for (IndexModel.IndexInfoModel indexInfo : indexInfos) {
                    String type = indexInfo.getmIndexAbbr();
                    String info = indexInfo.getmIndexlevel();
                    mIndexLink = indexInfo.getIndexLink();
                    if (TextUtils.isEmpty(type)) {
                        continue;
                    }
                    // "29" is the sport index
                    if ("29".equals(type)) {
                        String sportDes = LanguageUtil.getSportLevel(info);
                        if (!TextUtils.isEmpty(sportDes)) {
                            mSportImageView.setVisibility(View.GONE);
                            mSportTextView.setVisibility(View.VISIBLE);
                            mSportTextView.setText(sportDes);
                        }
                        break;
                    }
                }
            } else {
                // Reached when there is no index data or the data is stale; only four of the six
                // tiles are changed here.
                setIndicesClickable(false);
            }
        } finally {
            Trace.endSection();
        }

    }

    /**
     * Covers the ray, visibility, real-feel and sport tiles only; humidity and wind keep whatever
     * clickability they had before.
     */
    private void setIndicesClickable(boolean isIndicesClickable) {
        mRayLayout.setClickable(isIndicesClickable);
        mVisibilityLayout.setClickable(isIndicesClickable);
        mRealFeelLayout.setClickable(isIndicesClickable);
        mSportLayout.setClickable(isIndicesClickable);
    }

    /**
     * Single fill path for the page, with gates checked in order. A missing model or forecast
     * while network state is 0 gives the placeholder; data that TimeUtils does not count as up to
     * date also gives the placeholder; a pending GPS request shows only that notice; otherwise the
     * notices are hidden and each section is filled.
     */
    private void initData() {
        Trace.beginSection("fragment initData");
        try {
            // Links are cleared before any gate so a placeholder page never opens links from the
            // model shown before it.
            mAlarmLink = null;
            mIndexLink = null;
            mHourIndexes = new int[6];
            mContext = WeatherApplication.getInstance().getContext();
            setDates();
            if ((null == mWeather || null == mWeather.getmForecast5d())
                    && NetUtil.getNetworkState(mContext) == 0) {
                initDataWithoutInfo();
                ZLog.v(TAG, "no network initDataWithoutInfo");
                return;
            }
            if (!TimeUtils.isDataUpToDate(mWeather)) {
                initDataWithoutInfo();
                ZLog.w(TAG, "DataNotUpDate initDataWithoutInfo()");
                return;
            }
            if (isGpsNeeded) {
                setGpsNotification();
                return;
            }
            mCheckNewTextView.setVisibility(View.INVISIBLE);
            mNoInfoTextView.setVisibility(View.INVISIBLE);
            setCityName();

            setAlarmData();
            setAQIData();
            setForecastData();
            setIndexData();
            // The hourly step runs last; it resets the bar color and then sets it from the current
            // hour, so its result is the one that stays on screen.
            setHourfcAndObserveData();
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Inserts sunrise and sunset rows into the hourly list. For each forecast day whose sunrise or
     * sunset lies within a day of currentDate, it scans hour slots from 1 up to two before the end
     * and inserts the row into the first slot that contains the time. It stops once two rows have
     * been inserted, a count checked only after the sunset step.
     */
    private void addSunRiseAndSetInfo(List<WeatherUtils.HourTempAndWeather> hourlyForecastModels, Date currentDate) {
        if (hourlyForecastModels == null) {
            return;
        }
        if (currentDate == null) {
            currentDate = new Date();
        }
        if (mWeather.getmForecast5d() == null) {
            return;
        }
        List<Forecast5dModel.Forecast1dModel> dailyForecastDatas = mWeather.getmForecast5d().getmForecasts();
        if (dailyForecastDatas == null || dailyForecastDatas.size() <= 0) {
            return;
        }
        int riseSetCount = 0;
        for (Forecast5dModel.Forecast1dModel dailyForecastData : dailyForecastDatas) {
            Date sunRiseTime = dailyForecastData.getmSunriseTime();
            Date sunSetTime = dailyForecastData.getmSunsetTime();
            TimeUtils.getHourDiff(sunRiseTime, currentDate);
            boolean addSuccess = false;
            if (TimeUtils.isTimeDiffWithinADay(sunRiseTime, currentDate)) {
                // The bound is read again on each pass, so after an insertion the grown list is
                // scanned. Starting at 1 means no row goes between the "now" entry and the next
                // hour.
                for (int i = 1; i < hourlyForecastModels.size() - 1; i++) {
                    addSuccess = addSunRiseOrSetInfo(hourlyForecastModels, dailyForecastData, sunRiseTime, i, true);
                    if (addSuccess) {
                        riseSetCount++;
                        break;
                    }
                }
            }
            if (TimeUtils.isTimeDiffWithinADay(sunSetTime, currentDate)) {
                for (int i = 1; i < hourlyForecastModels.size() - 1; i++) {
                    addSuccess = addSunRiseOrSetInfo(hourlyForecastModels, dailyForecastData, sunSetTime, i, false);
                    if (addSuccess) {
                        riseSetCount++;
                        break;
                    }
                }
                if (riseSetCount == 2) {
                    return;
                }
            }
        }
    }
    /**
     * Inserts one row right after hour i when time lies between hour i and hour i + 1, both ends
     * inclusive, and reports whether it did. Hours at 05:00 (i = 5) and 06:00 with sunrise at
     * 05:40 put the new row at index 6. Only i is range-checked while hour i + 1 is also read, so
     * callers keep i at most size - 2.
     */
    private boolean addSunRiseOrSetInfo(List<WeatherUtils.HourTempAndWeather> hourlyForecastModels,
                                   Forecast5dModel.Forecast1dModel dailyForecastData,
                                   Date time,
                                   int i,
                                   boolean isSunRise) {
        boolean isAddSuccess = false;
        if (i < 0 || hourlyForecastModels == null || hourlyForecastModels.size() <= i) {
            return isAddSuccess;
        }
        if (hourlyForecastModels.get(i) == null || hourlyForecastModels.get(i).getmDate() == null) {
            return isAddSuccess;
        }
        if (time.getTime() >= hourlyForecastModels.get(i).getmDate().getTime() &&
                time.getTime() <= hourlyForecastModels.get(i + 1).getmDate().getTime()) {
                WeatherUtils.HourTempAndWeather hourlyForecastModel = new WeatherUtils.HourTempAndWeather();
                Date timeData = new Date();
                if (isSunRise) {
                    // The label is formatted in the city's time zone from the day's own sunrise or
                    // sunset time.
                    hourlyForecastModel.setDateTime(TimeUtils.getDetailedHourStr(mContext,
                            dailyForecastData.getmSunriseTime(),
                            mWeather.getGmtOffSet()));
                } else {
                    hourlyForecastModel.setDateTime(TimeUtils.getDetailedHourStr(mContext,
                            dailyForecastData.getmSunsetTime(),
                            mWeather.getGmtOffSet()));
                }
                // The row's temperature is the average of its two neighbours using integer
                // division, so 21 and 24 give 22 and -3 and -2 give -2. A missing next temperature
                // copies hour i, and a missing hour i gives null.
                if (hourlyForecastModels.get(i).getmTemp() == null) {
                    hourlyForecastModel.setmTemp(null);
                } else {
                    if (hourlyForecastModels.size() == i + 1) {
                        hourlyForecastModel
                                .setmTemp(hourlyForecastModels.get(i).getmTemp());
                    } else {
                        if (hourlyForecastModels.get(i + 1) == null) {
                            hourlyForecastModel
                                    .setmTemp(hourlyForecastModels.get(i).getmTemp());
                        } else {
                            if (hourlyForecastModels.get(i).getmTemp() == null) {
                                hourlyForecastModel
                                        .setmTemp(hourlyForecastModels.get(i).getmTemp());
                            } else {
                                if (hourlyForecastModels.get(i + 1).getmTemp() == null) {
                                    hourlyForecastModel
                                            .setmTemp(hourlyForecastModels.get(i).getmTemp());
                                } else {
                                    int temperature = hourlyForecastModels.get(i).getmTemp()
                                            + hourlyForecastModels.get(i + 1).getmTemp();
                                    temperature = temperature / 2;
                                    hourlyForecastModel.setmTemp(temperature);
                                }
                            }
                        }
                    }
                }
                hourlyForecastModel.setmDate(time);
                if (isSunRise) {
                    // Flag 0 marks a sunrise row and 1 a sunset row for the adapter.
                    hourlyForecastModel.setSunRiseOrSetFlag(0);
                } else {
                    hourlyForecastModel.setSunRiseOrSetFlag(1);
                }
                hourlyForecastModels.add(i + 1, hourlyForecastModel);
                isAddSuccess = true;
        }
        return isAddSuccess;
    }

    /**
     * Registers this fragment for taps on the six tiles, the air quality text, the alarm label and
     * the popup's link, and connects the scroll helper's pull states to the refresh text and to
     * the refresh request.
     */
    private void initEvent() {
        mRayLayout.setOnClickListener(this);
        mHumidityLayout.setOnClickListener(this);
        mWindLayout.setOnClickListener(this);
        mVisibilityLayout.setOnClickListener(this);
        mRealFeelLayout.setOnClickListener(this);
        mSportLayout.setOnClickListener(this);
        mAirTextView.setOnClickListener(this);
        mAlarm.setOnClickListener(this);
        mAlarmLinkTextView.setOnClickListener(this);
        mScrollHelper.setStateListener(new OnScrollHelper.StateListener() {

            @Override
            public void pullDownState(int position) {
                // Position 0 shows how long ago the data was refreshed, 1 prompts the user to
                // release, and 2 shows that a refresh is running.
                if (position == 0) {
                    setDragTextTime();
                }
                if (position == 1) {
                    mRefreshTextView.setText(R.string.let_refresh);
                }
                if (position == 2) {
                    mRefreshTextView.setText(R.string.refreshing);
                }
            }

            @Override
            public void willRefresh() {
                // Starts the network refresh; its result comes back later as a message to
                // ActivityHandler.
                onRefreshCurrentItem(mScrollHelper);
            }

            @Override
            public void refreshBackAnimationEnd() {
                // The callback may have been cleared by ActivityHandler, in which case nothing is
                // notified.
                if (mStopCallBack != null) {
                    mStopCallBack.refreshData();
                }

            }
        });
    }

    /**
     * Picks the pull-down text from the minutes since the last refresh, or since the model's
     * update time when the refresh time is 0; the absolute value means timestamps in the future
     * count the same way.
     */
    private void setDragTextTime() {
        long mDifferentTime;
        int mDifferentMin;
        long updateTime = mWeather.getmTime();
        long refreshTime = mWeather.getmRefreshTime();
        if (refreshTime == 0) {
            mDifferentTime = Math.abs(System.currentTimeMillis() - updateTime);
        } else {
            mDifferentTime = Math.abs(System.currentTimeMillis() - refreshTime);
        }

        // Minutes are rounded down and the buckets also use integer division: 135 minutes gives 2
        // hours, 3,000 minutes gives 2 days, and 86,400 minutes (60 days) or more falls to the
        // long-time text.
        mDifferentMin = (int) (mDifferentTime / (1000L * 60L));
        if (mDifferentMin == 0) { // 0 min
            mRefreshTextView.setText(R.string.refresh_pull_title_later);
        } else if (1 <= mDifferentMin && mDifferentMin < 60) { // 1-59min
            mRefreshTextView.setText(WeatherApplication.getInstance()
                    .getContext().getString(
                            R.string.refresh_pull_title_minute, mDifferentMin));
        } else if (60 <= mDifferentMin && mDifferentMin < 1440) { // 1-23hour
            mRefreshTextView.setText(WeatherApplication.getInstance()
                    .getContext().getString(
                            R.string.refresh_pull_title_hour,
                            mDifferentMin / 60));
        } else if (1440 <= mDifferentMin && mDifferentMin < 60 * 60 * 24) { // days
            mRefreshTextView.setText(WeatherApplication.getInstance()
                    .getContext().getString(
                            R.string.refresh_pull_title_day,
                            mDifferentMin / 1440));
        } else { // long time
            mRefreshTextView.setText(R.string.refresh_pull_title_longtime);
        }
    }

    /**
     * Asks OverAllControl to refresh this page's model as a pull operation; status comes back
     * through the registered handler.
     */
    public void onRefreshCurrentItem(OnScrollHelper onScrollHelper) {
        OverAllControl
                .getInstance(WeatherApplication.getInstance().getContext())
                .refreshWeatherData(mWeather, Constant.OperationType.PULL);
    }

    /**
     * Returns true only when a refresh animation was running and has been told to stop.
     */
    public boolean stopAnimation() {
        if (mScrollHelper != null && mScrollHelper.isRefreshing()) {
            mScrollHelper.stopRefreshAnimation();
            return true;
        }
        return false;

    }

    public void setAnimationListener(WeatherPageAdapter.IAnimationStopCallBack stopCallBack) {
        mStopCallBack = stopCallBack;
    }

    /**
     * Reacts to status messages from OverAllControl. The message object is read as a
     * String-to-String map carrying an area id and city name; a missing id is treated as "". A
     * page whose model has type 0 ignores messages for other area ids, while models of any other
     * type react to every message.
     */
    private class ActivityHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String, String> map = null;
            if (msg.obj instanceof Map) {
                map = (Map<String, String>) msg.obj;
            }
            String mapAreaId = null;
            String mapCityName = null;
            if (map != null) {
                mapAreaId = map.get("KEY_MAP_AREAID");
                mapCityName = map.get("KEY_MAP_CITYNAME");
            }
            if (mapAreaId == null) {
                mapAreaId = "";
            }
            if (mWeather == null || (mWeather.getmType() == 0 &&
                    !mWeather.getmAreaID().equals(mapAreaId))) {
                return;
            }
            switch (msg.what) {
                case 1048577:
                    // Each handled case clears the callback before stopping the animation, so the
                    // animation ending does not call refreshData on it.
                    setAnimationListener(null);
                    stopAnimation();
                    ToastUtil.showShort(mContext, mContext.getResources().getString(
                            R.string.weather_location_failed));
                    break;
                case 1048582:
                    setAnimationListener(null);
                    stopAnimation();
                    // Sets the flag so later initData calls keep showing only the GPS notice until
                    // setWeatherModel receives a model with a city name.
                    isGpsNeeded = true;
                    setGpsNotification();
                    break;
                case 1048579: {
                    setAnimationListener(null);
                    stopAnimation();
                    // The network error toast appears only when the page has no weather content to
                    // fall back on.
                    if (mWeather == null || mWeather.isWeatherInfoEmpty()) {
                        ToastUtil.showShort(mContext,
                                mContext.getResources().getString(R.string.weather_net_error));
                    }
                }
                break;
                case 1048576: {
                    setAnimationListener(null);
                    stopAnimation();
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Registration with the shared OverAllControl instance, which is what routes status messages
     * to ActivityHandler.
     */
    public void addHandler() {
        OverAllControl.getInstance(WeatherApplication.getInstance().getContext())
                .addActivityHandler(mHandler);
    }

    public void removeHandler() {
        OverAllControl.getInstance(WeatherApplication.getInstance().getContext())
                .removeActivityHandler(mHandler);
    }

    /**
     * Alpha updates are turned off while jumping to the top so the jump itself does not change the
     * animation's alpha, then turned back on; mScrollHelper is always built together with
     * mScrollView in initView.
     */
    public void setFragmentAtTop() {
        if (mScrollView != null) {
            mScrollHelper.setNeedChangeAnimAlpha(false);
            mScrollView.setAtTop();
            mScrollHelper.setNeedChangeAnimAlpha(true);
        }
    }

    /**
     * Smooth-scrolls the hourly strip back to its start unless the first hour is already fully
     * visible; when no item is fully visible the position is not 0, so it scrolls too.
     */
    public void resetHourlyForecast() {
        if (mHourlyForecastRv != null && mLayoutManager != null) {
            int topVisible = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (topVisible != 0) {
                mHourlyForecastRv.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * A null type is passed as -1, and night or day is decided from the city's GMT offset, so
     * mWeather must be non-null whenever this runs with a bound bar.
     */
    public void setCityBarColor(Integer mType) {
        if (null != mCityBarLayout) {
            int bgDrawableId = WeatherStateUtils.getAnimationBgDrawable(mType == null ? -1 : mType,
                    CalendarUtil.isTimeNightByTimezone(mWeather.getGmtOffSet()));
            mCityBarLayout.setBackground(getResources().getDrawable(bgDrawableId));

        }
    }

    /**
     * Maps each tapped view to a page opened through LinkUtils for this area and reports the
     * action type afterwards; the type stays null for taps on the alarm label and for tile taps
     * without an observation.
     */
    @Override
    public void onClick(View v) {
        String areaId = mWeather.getmAreaID();
        LinkUtils linkHelper
                = new LinkUtils(areaId);
        String actionType = null;
        switch (v.getId()) {
            case R.id.alarm_link:
                // Opens the alarm page, and then, like a tap on the label, shows the alarm detail
                // popup again.
                linkHelper.startViewLink(mAlarmLink, true);
                actionType = "ALERT";
                // falls through
            case R.id.alarm:
                showNotificationDetail();
                break;
            case R.id.air_text:
                linkHelper.startAirLink();
                actionType = "AIR";
                break;
            case R.id.ray_layout:
                if (mWeather.getmObserve() != null) {
                    // The five observation tiles open the same observation link with different
                    // anchors; the sport tile opens mIndexLink instead.
                    linkHelper.startLinkWithAnchor(
                            mWeather.getmObserve().getmLink(), "uv");
                    actionType = "INDEX";
                }
                break;
            case R.id.realfeel_layout:
                if (mWeather.getmObserve() != null) {
                    linkHelper.startLinkWithAnchor(
                            mWeather.getmObserve().getmLink(), "RealFeel");
                    actionType = "INDEX";
                }
                break;
            case R.id.humidity_layout:
                if (mWeather.getmObserve() != null) {
                    linkHelper.startLinkWithAnchor(
                            mWeather.getmObserve().getmLink(), "humidity");
                    actionType = "INDEX";
                }
                break;
            case R.id.visibility_layout:
                if (mWeather.getmObserve() != null) {
                    linkHelper.startLinkWithAnchor(
                            mWeather.getmObserve().getmLink(), "visibility");
                    actionType = "INDEX";
                }
                break;
            case R.id.wind_layout:
                if (mWeather.getmObserve() != null) {
                    linkHelper.startLinkWithAnchor(
                            mWeather.getmObserve().getmLink(), "wind");
                    actionType = "INDEX";
                }
                break;
            case R.id.sport_layout:
                linkHelper.startViewLink(mIndexLink, true);
                actionType = "INDEX";
                break;
            default:
                break;
        }
        ReYunUtils.onLaunchBrowser(actionType);
    }

    /**
     * Shows the popup only when there is detail text and the alarm label is visible; scrolling to
     * the top first puts the anchor label on screen, and the offsets come from dimensions.
     */
    public void showNotificationDetail() {
        if ((!TextUtils.isEmpty(mAlarmDetail)) && (mAlarm.getVisibility() == View.VISIBLE)) {
            scrollToTop();
            mAlarmDetailTextView.setText(mAlarmDetail);
            mAlarmPPWindow.showAsDropDown(mAlarm,
                    getResources().getDimensionPixelOffset(R.dimen.alarm_detail_xoff),
                    getResources().getDimensionPixelOffset(R.dimen.alarm_detail_yoff));
        }
    }

    /**
     * Safe to call before views are bound or when the popup is already closed.
     */
    public void hideNotificationDetail() {
        if (mAlarmPPWindow != null && mAlarmPPWindow.isShowing()) {
            mAlarmPPWindow.dismiss();
        }
    }
}
