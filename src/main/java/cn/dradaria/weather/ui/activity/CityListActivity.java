/*
 * Shows a screen with a header for the located city and a drag-sortable list of the other saved
 * cities, built from the DataCenter singleton. DataCenterObserver turns DataCenter notifications
 * into messages for CityListHandler, which re-reads the location city, redraws the header and
 * reloads the adapter. The location switch starts locating through OverAllControl and shows a
 * progress dialog until a refresh or a failure code in doHandlerMessage ends it. A long press
 * enters a delete mode whose selection is keyed by list position. Whenever DataCenter holds a
 * location city, that city takes index 0, so list positions map to DataCenter indices plus one.
 */
package cn.dradaria.weather.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.commonui.app.AlertDialog;
import cn.dradaria.commonui.app.NubiaCenterAlertDialog;
import cn.dradaria.commonui.app.ProgressDialog;
import cn.dradaria.commonui.widget.NubiaSwitch;
import cn.dradaria.weather.R;
import cn.dradaria.weather.app.Constant;
import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.model.DeviceInfo;
import cn.dradaria.weather.model.Forecast5dModel;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.presenter.OverAllControl;
import cn.dradaria.weather.ui.view.DragSortListView;
import cn.dradaria.weather.utils.CalendarUtil;
import cn.dradaria.weather.utils.ParseUtil;
import cn.dradaria.weather.utils.PreferenceUtils;
import cn.dradaria.weather.utils.ReYunUtils;
import cn.dradaria.weather.utils.TimeUtils;
import cn.dradaria.weather.utils.ToastUtil;
import cn.dradaria.weather.utils.WeatherIconUtils;
import cn.dradaria.weather.utils.WeatherStateUtils;
import cn.dradaria.weather.utils.WeatherUtils;
import cn.dradaria.weather.utils.ZLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 城市列表界面
 */
public class CityListActivity extends BaseActivity implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "CityListActivity";
    /**
     * Checked against the adapter count, which leaves out the location city, so the limit applies
     * to saved cities other than the located one.
     */
    private static final int MAX_CITY_NUM = 9;
    private static final String WEATHER_UPDATE = "android.intent.action.NUBIA.WEATHER.UPDATE";

    /**
     * 消息：更新全部天气信息
     */
    public static final int MESSAGE_UPDATE_ALL_WEATHER_INFO = 1245184;
    /**
     * 消息：更新天气列表
     */
    public static final int MESSAGE_UPDATE_WEATHER_LIST_INFO = 1245185;

    /**
     * 父activity
     */
    public static Activity mParentActivity = null;

    /**
     * 导航栏左侧布局
     */
    private LinearLayout mBottomBarLeftLayout;
    /**
     * 导航栏右侧布局
     */
    private LinearLayout mBottomBarRightLayout;
    /**
     * 该布局的父布局，为了改变背景颜色
     */
    private RelativeLayout mParentLayout;
    /**
     * 删除确认对话框
     */
    private AlertDialog mDialog;
    /**
     *进度条
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * 展示城市天气列表
     */
    private DragSortListView mDragSortListView;
    /**
     * 拖拽列表适配器
     */
    private DragSortListAdapter mDragSortListAdapter;

    /**
     * 添加城市按钮
     */
    private Button mAddCityButton;
    /**
     * 常规状态下导航栏布局
     */
    private RelativeLayout mActionBarNormalLayout;
    /**
     * 选中状态下导航栏布局
     */
    private RelativeLayout mActionBarSelectedLayout;
    /**
     * 选中项目的信息
     */
    private TextView mSelectItemCount;
    /**
     * 取消按钮
     */
    private ImageView mCancelActionMode;
    /**
     * 全选按钮
     */
    private CheckedTextView mSelectAllButton;
    /**
     * 定位城市布局
     */
    private RelativeLayout mLocationCityLayoutOutter;

    /**
     * 显示城市名称的控件
     */
    private TextView mLocationTextView;
    /**
     * 城市天气图标控件
     */
    private ImageView mLocationCityWeather;
    /**
     * 显示城市天气(气温)信息的控件
     */
    private TextView mLocationCityTemperature;
    /**
     * 定位权限开关
     */
    private NubiaSwitch mSwitchButton;
    /**
     * 返回按钮
     */
    private LinearLayout mBackLayout;

    /**
     * True from the long press that starts delete mode until destoryActionMode runs. While it is
     * set, item clicks toggle selection instead of opening a city, refresh messages skip the list
     * reload, and rows draw checkboxes.
     */
    private boolean mIsDelMode;
    /**
     * Set when a row's drag handle is touched, and cleared by the drop or by the next long click.
     * This keeps the long press that comes with a drag from entering delete mode.
     */
    private boolean mIsDragMode;
    private Context mContext;

    /**
     *  网络GPS检测框
     */
    private NubiaCenterAlertDialog mNetGpsDialog;

    /**
     * 当前数据时间
     */
    private Date mCurrentDate;

    /**
     * 天气情况
     */
    private String mWeatherType = "";

    /**
     * 时区名称
     */
    private String mTimeZoneName = "";

    /**
     * 定位城市的数据， handler中更新数据。
     */
    private WeatherModel mLocationCityWeatherData;

    /**
     * 内容解析器
     */
    private ContentResolver mContentResolver;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity, so refresh work runs on that thread.
     */
    private CityListHandler mHandler = new CityListHandler();
    /**
     * Handles the refresh messages posted by DataCenterObserver. Both message codes run the same
     * rebuild of the header and the list.
     */
    private class CityListHandler extends Handler {
        WeakReference<CityListActivity> mActivity;

        public CityListHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_UPDATE_ALL_WEATHER_INFO:
                case MESSAGE_UPDATE_WEATHER_LIST_INFO:
                    long start = System.currentTimeMillis();

                    String cityName = null;
                    // The location city is read again on every message, because ADD, REMOVE or
                    // UPDATE_LOCATION notifications may have replaced or removed it.
                    mLocationCityWeatherData = DataCenter.getInstance(mContext).getLocationWeather();
                    // With no location city name and no locating dialog showing,
                    // updateLocationClosedUI turns the switch off. If the switch was on, that runs
                    // onCheckedChanged(false), which saves isLocationOpen as false and removes the
                    // location city data. While locating, the header keeps its locating state.
                    if (mLocationCityWeatherData != null
                            && mLocationCityWeatherData.getmCityName() != null && !mLocationCityWeatherData.getmCityName().isEmpty()) {
                        cityName = mLocationCityWeatherData.getmCityName();
                        updateLocationLayout();
                    } else if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                        updateLocationClosedUI();
                    }
                    // A non-zero stamp means the switch was turned on and no tracking report has
                    // gone out yet. The city name (null if none was found) is sent once, and the
                    // stamp is reset so later refreshes don't report again.
                    if (mOpenLocationTimeStamp != 0) {
                        ReYunUtils.onOpenLocation(cityName);
                        mOpenLocationTimeStamp = 0;
                    }
                    // updateUI(false) also calls destoryActionMode, and a reload would replace the
                    // rows that the position-keyed selection points at. So in delete mode the list
                    // is left alone until the mode ends.
                    if (!mIsDelMode) {
                        mDragSortListAdapter.updateData();
                        // Outside delete mode the destoryActionMode call inside updateUI returns
                        // false and changes nothing.
                        updateUI(false);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private Object mLock = new Object();
    /**
     * May be called on whatever thread DataCenter notifies from. It only posts to mHandler, so
     * every view change happens on the handler's thread.
     */
    private class DataCenterObserver implements Observer {
        @Override
        public void update(Observable arg0, Object arg1) {
            synchronized (mLock) {
                // The cast assumes every notification argument is a DataCenter.ObserverObject. Any
                // other argument throws ClassCastException here.
                DataCenter.ObserverObject obj = (DataCenter.ObserverObject) arg1;
                DataCenter.OperationType type = obj.getmOperationType();
                // Structural changes post an immediate full refresh, one message per notification,
                // with no merging.
                if (type == DataCenter.OperationType.ADD || type == DataCenter.OperationType.CLEAR
                        || type == DataCenter.OperationType.REMOVE || type == DataCenter.OperationType.SWTICH
                        || type == DataCenter.OperationType.UPDATE_LOCATION) {
                    mHandler.sendEmptyMessage(MESSAGE_UPDATE_ALL_WEATHER_INFO);
                } else if (!mHandler.hasMessages(MESSAGE_UPDATE_WEATHER_LIST_INFO)){
                    mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_WEATHER_LIST_INFO, 1000);
                }
            }
        }
    }

    private DataCenterObserver mDataObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before setContentView; the platform rejects it once content has
        // been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_city_list_one_hand);
        mContext = this;
        // Order matters here. initViews creates the adapter and finds the views. initEvents
        // attaches the listeners, including the switch listener that initDatas can trigger.
        // initBackgroundColor needs mParentLayout.
        initViews();
        initEvents();
        initDatas();
        initBackgroundColor();

        // The observer is registered last, after the views it updates exist, and onDestroy removes
        // it.
        mDataObserver = new DataCenterObserver();
        DataCenter.getInstance(this).addObserver(mDataObserver);
    }

    private void initEvents() {
        mDragSortListView.setOnItemClickListener(this);
        mLocationCityLayoutOutter.setOnClickListener(this);
        mBottomBarLeftLayout.setOnClickListener(this);
        mBottomBarRightLayout.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        mAddCityButton.setOnClickListener(this);
        mDragSortListView.setOnItemLongClickListener(this);
        mSwitchButton.setOnCheckedChangeListener(this);
        // The drop listener keeps the adapter order and the DataCenter order in step after a drag.
        mDragSortListView.setDropListener(mOnDropListener);
    }

    private void initBackgroundColor() {
        // These extras from the launching screen decide the background here and are passed on
        // unchanged to CityAddActivity.
        mWeatherType = getIntent().getStringExtra("weathertype");
        mTimeZoneName = getIntent().getStringExtra("timeZone");

        //初始化背景颜色
        if (mWeatherType != null && ! mWeatherType.isEmpty() && ! mWeatherType.equals(WeatherApplication.getInstance().getContext().getResources().getString(R.string.ui_error_no_information_string))) {
            // The weather type string is parsed to an int and mapped to a color, with night chosen
            // from the time-zone name. A missing or empty type, or one equal to the no-information
            // string, falls back to type 0 with the same night check.
            mParentLayout.setBackgroundColor(getResources().getColor(WeatherStateUtils.getBgColor(ParseUtil.parseInt(mWeatherType), CalendarUtil.isTimeNightByTimezone(mTimeZoneName))));
        } else {
            mParentLayout.setBackgroundColor(getResources().getColor(WeatherStateUtils.getBgColor(0, CalendarUtil.isTimeNightByTimezone(mTimeZoneName))));
        }
    }

    /***  初始化组件 */
    private void initViews() {
        // Makes the navigation bar translucent and the status bar transparent, so the colored
        // parent layout shows behind the system bars.
        ImmersionStatusBar();

        mCancelActionMode = (ImageView) findViewById(R.id.nubia_bottom_bar_left_image);
        mActionBarNormalLayout = (RelativeLayout) findViewById(R.id.rl_normal_state);
        mActionBarSelectedLayout = (RelativeLayout) findViewById(R.id.rl_select_state);

        mParentLayout = (RelativeLayout) findViewById(R.id.city_list_layout);
        mSelectItemCount = (TextView) findViewById(R.id.tv_selected_num);
        mSelectAllButton = (CheckedTextView) findViewById(R.id.nubia_bottom_bar_right_image);

        mLocationCityWeather = (ImageView) findViewById(R.id.city_location_icon_weather);
        mLocationCityTemperature = (TextView) findViewById(R.id.city_location_text_city_temperature);
        mLocationTextView = (TextView) findViewById(R.id.location_text);
        mAddCityButton = (Button) findViewById(R.id.nubia_bottom_bar_mid_btn);
        mAddCityButton.setText(R.string.city_list_add_city);

        mLocationCityLayoutOutter = (RelativeLayout) findViewById(R.id.location_city_rl);
        mSwitchButton = (NubiaSwitch) findViewById(R.id.city_location_switch_button);

        mDragSortListView = (DragSortListView) findViewById(R.id.drag_city_list);
        mBackLayout = (LinearLayout) findViewById(R.id.back_layout);

        // The switch state is restored before initEvents attaches its listener, so this setChecked
        // does not run onCheckedChanged. An unset preference counts as on.
        boolean isLocationOn = PreferenceUtils.getPrefBoolean(this, "isLocationOpen", true);
        mSwitchButton.setChecked(isLocationOn);
        // The adapter loads the non-location cities as it is built. initDatas attaches it to the
        // list later.
        mDragSortListAdapter = new DragSortListAdapter(LayoutInflater.from(this));

        mBottomBarLeftLayout = (LinearLayout) findViewById(R.id.nubia_bottom_bar_left_layout);
        mBottomBarRightLayout = (LinearLayout) findViewById(R.id.nubia_bottom_bar_right_layout);
        // The bottom-bar side buttons (cancel and select-all) are shown only in delete mode.
        // startDelMode and destoryActionMode toggle them.
        if (mBottomBarLeftLayout.getVisibility() == View.VISIBLE) {
            mBottomBarLeftLayout.setVisibility(View.GONE);
        }
        if (mBottomBarRightLayout.getVisibility() == View.VISIBLE) {
            mBottomBarRightLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        ZLog.d(TAG, "CityListActivity onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        ZLog.d(TAG, "CityListActivity onResume");
        super.onResume();
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void finish() {
        super.finish();
    }
    @Override
    protected void onDestroy() {
        ZLog.d(TAG, "CityListActivity onDestroy");
        // Removing the observer stops DataCenter from posting refreshes to a destroyed screen.
        DataCenter.getInstance(this).deleteObserver(mDataObserver);
        if (mNetGpsDialog != null && mNetGpsDialog.isShowing()) {
            mNetGpsDialog.dismiss();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // Clearing the listener first matters. Otherwise the dismiss could call
            // updateLocationClosedUI, whose setChecked(false) would run onCheckedChanged and save
            // the location as off and remove the location city during teardown.
            mProgressDialog.setOnDismissListener(null);
            mProgressDialog.dismiss();
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void ImmersionStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 初始化的时候调用
     */
    private void initDatas() {
        // 系统当前时间
        long date = System.currentTimeMillis();
        // The time is cut to the start of the hour, for example 14:37:22 becomes 14:00:00. The
        // header and every row look up hourly weather with this value. It is computed once, so a
        // screen left open keeps the hour at which it was created.
        mCurrentDate = new Date(date);
        mCurrentDate.setMinutes(0);
        mCurrentDate.setSeconds(0);

        // 判断是否打开了定位权限
        // 如果已经打开~~~~
        if (PreferenceUtils.getPrefBoolean(this,
                "isLocationOpen", true)) {
            // 获取到定位的城市信息
            mLocationCityWeatherData = DataCenter.getInstance(this).getLocationWeather();
            // A preference that is on with no located city ends in updateLocationClosedUI. Because
            // the switch listener is already attached, its setChecked(false) runs
            // onCheckedChanged(false): the preference is saved as off and the location city data
            // is removed.
            if (mLocationCityWeatherData != null
                    && mLocationCityWeatherData.getmCityName() != null && !mLocationCityWeatherData.getmCityName().isEmpty()) {
                updateLocationLayout();
            } else {
                //没有定位到结果
                updateLocationClosedUI();
            }
        } else {
            //定位权限没打开
            updateLocationClosedUI();
        }
        //控件加载CityList数据
        mDragSortListView.setAdapter(mDragSortListAdapter);
    }

    /**
     * 更新头部定位城市对布局界面
     */
    private void updateLocationLayout() {
        // Dismissing and nulling the locating dialog marks locating as finished. The handler
        // checks this dialog's isShowing to decide whether a missing city means the location
        // should be shown as closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        PreferenceUtils.setPrefBoolean(this,
                "isLocationOpen", true);
        if (!mSwitchButton.isChecked()) {
            // If the switch is off, turning it on here runs onCheckedChanged(true). That stamps
            // mOpenLocationTimeStamp and starts another location request with its own progress
            // dialog.
            mSwitchButton.setChecked(true);
        }
        mLocationCityWeatherData = DataCenter.getInstance(this)
                .getLocationWeather();
        if (mLocationCityWeatherData != null) {
            // 更新当前温度
            if (mLocationCityTemperature.getVisibility() == View.GONE) {
                mLocationCityTemperature.setVisibility(View.VISIBLE);
            }
            //城市名字
            mLocationTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mLocationTextView.setTextColor(getResources().getColor(
                    R.color.city_list_location_text_color));
            String cityTmep = null;
            // 处理长度，过长使用省略号
            if (mLocationCityWeatherData.getmCityName().length() > 5) {
                // Names longer than five chars keep their first five, then the ellipsis string,
                // then the current-city suffix. A seven-char name loses its last two chars; a
                // five-char name is shown whole with only the suffix.
                cityTmep = mLocationCityWeatherData.getmCityName().substring(0, 5) + getResources().getString(R.string.city_list_ellipsis) + getResources().getString(R.string.city_list_current_city);

            } else {
                cityTmep = mLocationCityWeatherData.getmCityName() + getResources().getString(R.string.city_list_current_city);
            }
            mLocationTextView.setText(cityTmep);

            /* 判断数据是否最新 */
            if (!TimeUtils.isDataUpToDate(mLocationCityWeatherData)) {
                mLocationCityTemperature.setVisibility(View.GONE);
                mLocationCityWeather.setImageResource(R.drawable.no_data);
            } else {
                //恢复显示
                if (mLocationCityTemperature.getVisibility() == View.GONE) {
                    mLocationCityTemperature.setVisibility(View.VISIBLE);
                }
                if(mLocationCityWeatherData.getmForecast5d() != null){
                    List<Forecast5dModel.Forecast1dModel> fcsts = mLocationCityWeatherData.getmForecast5d().getmForecasts();
                    // With an empty forecast list no branch runs, so the header keeps the icon and
                    // temperature it already showed.
                    if( fcsts != null && fcsts.size() != 0){
                        int weatherType = -1;
                        //获取当前时间的天气状态和温度
                        boolean isNight = CalendarUtil.isTimeNightByTimezone(mLocationCityWeatherData.getGmtOffSet());
                        // The lookup uses mCurrentDate, the hour-truncated time from initDatas.
                        WeatherUtils.HourTempAndWeather mHourTempAndWeather = WeatherUtils.getHourTempAndWeather(mCurrentDate,
                                mLocationCityWeatherData);
                        // The type may be null. -1 is kept as the marker for "no icon", which
                        // selects no_data below.
                        if(mHourTempAndWeather.getmType() != null) {
                            weatherType = mHourTempAndWeather.getmType();
                        }
                        String temp = mHourTempAndWeather.getmHightLowTemp();

                        if (temp != null) {
                            // A value without the " / " separator, such as "20" rather than "20 /
                            // 28", is shown with the night-temperature prefix and forces the night
                            // icon.
                            if(!temp.contains(" / ")) {
                                isNight = true;
                                temp = getResources().getString(
                                        R.string.city_list_is_night_temperature_message)
                                        + temp;
                            }
                        } else {
                            // The no_data icon set here is replaced below whenever a weather type
                            // was found; only the hidden temperature stays.
                            mLocationCityTemperature.setVisibility(View.GONE);
                            mLocationCityWeather
                                    .setImageResource(R.drawable.no_data);
                        }

                        if (weatherType != -1 ) {
                            int iconRes = WeatherIconUtils.getWeatherIcon(weatherType, isNight);
                            mLocationCityWeather.setImageResource(iconRes);
                        }else {
                            mLocationCityWeather
                                    .setImageResource(R.drawable.no_data);
                        }
                        // The text is set even when temp is null, which clears the hidden view.
                        mLocationCityTemperature.setText(temp);
                    }
                } else {
                    mLocationCityTemperature.setVisibility(View.GONE);
                    mLocationCityWeather
                            .setImageResource(R.drawable.no_data);
                }
            }
        } else {
            mLocationCityTemperature.setVisibility(View.GONE);
            mLocationCityWeather.setImageResource(R.drawable.no_data);
        }
    }

    /**
     * 启动编辑删除模式(城市长按事件) .
     */
    private void startDelMode(){
        // Delete mode relabels the middle button, locks the header and the switch, swaps the top
        // bars and shows the side buttons.
        updateMenuView();
        //是否可以点击定位栏
        mLocationCityLayoutOutter.setClickable(false);
        //是否定位switch
        mSwitchButton.setClickable(false);
        mSwitchButton.setFocusable(false);

        if ( mActionBarNormalLayout.getVisibility() == View.VISIBLE ) {
            mActionBarNormalLayout.setVisibility(View.GONE);
        }
        if ( mActionBarSelectedLayout.getVisibility() == View.GONE ) {
            mActionBarSelectedLayout.setVisibility(View.VISIBLE);
        }
        if (mBottomBarLeftLayout.getVisibility() == View.GONE) {
            mBottomBarLeftLayout.setVisibility(View.VISIBLE);
        }
        if (mBottomBarRightLayout.getVisibility() == View.GONE) {
            mBottomBarRightLayout.setVisibility(View.VISIBLE);
        }

        // The mode is entered only from a long press, which has just selected exactly one row.
        setSelectedItemCount(1);
        //只有一个城市时直接设为全选
        if(mDragSortListAdapter.getCount() == 1){
            mSelectAllButton.setChecked(true);
        }

        //选中后不能拖拽
        mDragSortListView.setDragEnabled(false);
        // Redrawing makes bindViewData swap the drag handles for checkboxes.
        mDragSortListAdapter.notifyDataSetChanged();
    }

    /**
     * 更新删除状态UI
     */
    private void updateMenuView() {
        mAddCityButton.setText(R.string.city_list_add_city_text_delete);
    }

    /**
     * 结束编辑模式
     */
    private boolean destoryActionMode() {

        boolean isSuccess = true;
        // Returns true only when it actually ended delete mode. onBackPressed reads false as
        // "leave the screen".
        if (mIsDelMode) {
            //恢复拖拽
            mDragSortListView.setDragEnabled(true);

            mLocationCityLayoutOutter.setClickable(true);
            mLocationCityLayoutOutter.setFocusable(true);
            mSwitchButton.setClickable(true);
            mSwitchButton.setFocusable(true);

            mIsDelMode = false;
            mSelectAllButton.setChecked(false);
            // Selection keys are positions. Clearing them here keeps a stale selection from
            // carrying into the next delete mode.
            mDragSortListAdapter.mSelectedItems.clear();
            mDragSortListAdapter.notifyDataSetChanged();
            mAddCityButton.setText(R.string.city_list_add_city);

            if (mActionBarNormalLayout.getVisibility() == View.GONE) {
                mActionBarNormalLayout.setVisibility(View.VISIBLE);
            }
            if (mActionBarSelectedLayout.getVisibility() == View.VISIBLE) {
                mActionBarSelectedLayout.setVisibility(View.GONE);
            }
            if (mBottomBarLeftLayout.getVisibility() == View.VISIBLE) {
                mBottomBarLeftLayout.setVisibility(View.GONE);
            }
            if (mBottomBarRightLayout.getVisibility() == View.VISIBLE) {
                mBottomBarRightLayout.setVisibility(View.GONE);
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 按下返回键.
     */
    @Override
    public void onBackPressed() {
        PreferenceUtils.getPrefBoolean(this, "isLocationOpen", true);
        // In delete mode a back press only ends the mode. Otherwise the screen closes.
        if (!destoryActionMode()) {
            // When no cities are left, the stored parent activity is finished as well, so backing
            // out doesn't return to a screen with nothing to show.
            if (DataCenter.getInstance(this).getSize() == 0) {
                if (mParentActivity != null) {
                    mParentActivity.finish();
                }
            }
            super.onBackPressed();
        }
    }

    /**
     * 点击城市（如果点击事件发生在删除状态,更新按钮）
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside delete mode a tap opens MainActivity at that city's DataCenter index and closes
        // this list.
        if (!mIsDelMode) {
            int index = position;
            //把定位天气算作一个index，其余从1开始
            if (DataCenter.getInstance(this).hasLocation()) {
                index = position + 1;
            }
            Intent intent = new Intent(CityListActivity.this, MainActivity.class);
            intent.putExtra("CITY_INDEX", index);
            startActivity(intent);
            finish();
        } else {
            // In delete mode a tap toggles the row's presence in the selection map.
            boolean isContainItem = (mDragSortListAdapter.mSelectedItems.containsKey(position)) ? true : false;
            if (isContainItem) {
                mDragSortListAdapter.mSelectedItems.remove(position);
            } else {
                mDragSortListAdapter.mSelectedItems.put(position, true);
            }

            setSelectedItemCount(mDragSortListAdapter.mSelectedItems.size());
            // Keeps the select-all button in step with the map. For example, with three cities,
            // selecting the third brings the size to 3 and checks it, and deselecting any one
            // unchecks it.
            if (mSelectAllButton.isChecked()) {
                if (mDragSortListAdapter.mSelectedItems.size() < mDragSortListAdapter.getCount()) {
                    mSelectAllButton.setChecked(false);
                }
            } else {
                if (mDragSortListAdapter.mSelectedItems.size() == mDragSortListAdapter.getCount()) {
                    mSelectAllButton.setChecked(true);
                }
            }
            mDragSortListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 城市长按事件.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // A long press that follows a drag-handle touch is consumed and only clears mIsDragMode,
        // so dragging never enters delete mode.
        boolean isDeleteEvent = true;
        if (mIsDragMode) {
            mIsDragMode = false;
            return isDeleteEvent;
        }
        // A long press while already in delete mode returns false and leaves the event unconsumed.
        if (mIsDelMode) {
            //已处于删除模式，不消费长按事件
            isDeleteEvent = false;
        } else {
            //没有处于删除状态，进入删除状态即可
            mIsDelMode = true;

            // The selection map is empty after every exit from delete mode, so this toggle
            // normally adds the pressed position.
            boolean isContainItem = (mDragSortListAdapter.mSelectedItems.containsKey(position)) ? true : false;
            if (isContainItem) {
                mDragSortListAdapter.mSelectedItems.remove(position);
            } else {
                mDragSortListAdapter.mSelectedItems.put(position, true);
            }

            startDelMode();
        }

        return isDeleteEvent;
    }

    /**
     * 拖拽事件.
     */
    private final DragSortListView.DropListener mOnDropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Every drop ends the drag, even an ignored one, so the next long press behaves
            // normally.
            mIsDragMode = false;
            // Drops outside the adapter's range are ignored before getItem could fail on them.
            if (from >= mDragSortListAdapter.getCount() || to >= mDragSortListAdapter.getCount()) {
                return;
            }
            ZLog.d(TAG, "Drag No." + from + " " + mDragSortListAdapter.getItem(from).getmCityName() + " To No."
                    + to+ " " + mDragSortListAdapter.getItem(to).getmCityName());

            //如果相同不拖拽
            if (from != to) {
                //List相应地方的数据做更新。
                mDragSortListAdapter.dragTo(from, to);

                //热云埋点
                String city = mDragSortListAdapter.getItem(to).getmCityName();
                // Positions are reported 1-based; a move from row 0 to row 2 is reported as 1 to
                // 3.
                ReYunUtils.onChangeCityOrder(city, from + 1, to + 1);

                //在数据中心进行拖拽,有定位城市时定位城市占用索引0，其余城市索引加1
                if (DataCenter.getInstance(CityListActivity.this).hasLocation()) {
                    DataCenter.getInstance(CityListActivity.this).dragTo(from + 1, to + 1);
                } else {
                    DataCenter.getInstance(CityListActivity.this).dragTo(from, to);
                }
            }
        }
    };

    /**
     * 关闭删除对话框.
     */
    private void backup() {
        // Dismisses the delete confirmation dialog if it was ever created.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * 控件点击事件.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // The header opens the location city (index 0) only outside delete mode and only while
            // the location preference is on.
            case R.id.location_city_rl:
                if (!mIsDelMode && PreferenceUtils.getPrefBoolean(this,
                        "isLocationOpen", true)) {
                    intent = new Intent(CityListActivity.this,MainActivity.class);
                    intent.putExtra("CITY_INDEX", 0);
                    startActivity(intent);
                    finish();
                }
                break;
            // The left bottom button acts as cancel for delete mode.
            case R.id.nubia_bottom_bar_left_layout:
                if (mIsDelMode) {
                    destoryActionMode();
                }
                break;
            // The middle button deletes in delete mode and adds a city otherwise.
            case R.id.nubia_bottom_bar_mid_btn:
                if (mIsDelMode) {
                    //删除UI
                    if (mDragSortListAdapter.mSelectedItems.size() == 0) {
                        ToastUtil.showShort(mContext.getApplicationContext(), mContext.getResources().getString(R.string.city_list_delete_item_toast_alert));
                    } else {
                        // The negative button does nothing beyond the dialog's own dismissal. The
                        // confirm action is wired to a view inside the custom layout.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setView(R.layout.delete_dialog_view);
                        builder.setNegativeButton(getString(R.string.city_list_delete_item_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {

                            }
                        });

                        mDialog = builder.create();
                        mDialog.show();

                        TextView positive = (TextView)mDialog.findViewById(R.id.confirm_delete);
                        positive.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                               // Deletes first and then dismisses, so the selection is still
                               // intact while the cities are removed.
                               deleteCitiesFromTable();
                                backup();

                            }
                        });
                    }
                } else {
                    //添加城市 . 最多9个城市
                    boolean isLimitationReached = false;
                    // Adding is allowed only below nine non-location cities. At the limit a toast
                    // is shown instead.
                    if (mDragSortListAdapter.getCount() < MAX_CITY_NUM) {
                        Intent mIntent = new Intent();
                        mIntent.setClass(CityListActivity.this, CityAddActivity.class);
                        mIntent.putExtra("weathertype", mWeatherType);
                        mIntent.putExtra("timeZone", mTimeZoneName);
                        startActivityForResult(mIntent, REQUEST_ADD_NEW_CITY);
                    } else {
                        isLimitationReached = true;
                        ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.city_list_city_max_alert));
                    }
                    //热云埋点
                    ReYunUtils.onAddCity(isLimitationReached);
                }
                break;
            // Select-all clears the map and refills it with every position only if the button was
            // unchecked. For example, with four cities and the button off, keys 0 to 3 are added,
            // the count shows 4 and the button turns on; pressed again, the map stays empty.
            case R.id.nubia_bottom_bar_right_layout:
                if (mDragSortListAdapter != null) {
                    mDragSortListAdapter.mSelectedItems.clear();
                    boolean isChecked = mSelectAllButton.isChecked();
                    if (!isChecked) {
                        for (int i = 0; i < mDragSortListAdapter.getCount(); i++) {
                            mDragSortListAdapter.mSelectedItems.put(i, true);
                        }
                    }
                    setSelectedItemCount(mDragSortListAdapter.mSelectedItems.size());
                    mDragSortListAdapter.notifyDataSetChanged();

                    mSelectAllButton.setChecked(isChecked ? false : true);
                }
                break;
            case R.id.back_layout:
                // The on-screen back control reuses onBackPressed, so it also exits delete mode
                // first.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 定位城市开关按钮点击事件.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs for user taps and for every setChecked call that changes the state, including the
        // ones in updateLocationClosedUI and doHandlerMessage.
        ZLog.v(TAG, "isChecked" + isChecked);
        PreferenceUtils.setPrefBoolean(this, "isLocationOpen", isChecked);
        if (isChecked) {
            // The stamp marks the request as waiting for its tracking report. The handler or
            // doHandlerMessage sends that report on the first result.
            mOpenLocationTimeStamp = System.currentTimeMillis();
            startLocation();
        } else {
            // Turning off reports the change, draws the closed header and removes the cached
            // location city from DataCenter.
            ReYunUtils.onCloseLocation();
            //未打开定位
            updateLocationClosedUI();
            //关闭后，删除定位城市数据
            DataCenter.getInstance(mContext).removeWeatherInfo(mLocationCityWeatherData);
        }
    }
    // 打开定位的时间戳
    private long mOpenLocationTimeStamp = 0;

    /**
     * 开启定位
     */
    private void startLocation() {
        // The header shows the locating state with no temperature until a refresh or a failure
        // replaces it.
        mLocationTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mLocationTextView.setText(getResources().getString(
                R.string.weather_in_locating));
        mLocationTextView.setTextColor(getResources().getColor(
                R.color.city_list_location_text_color));
        if (mLocationCityTemperature.getVisibility() == View.VISIBLE) {
            mLocationCityTemperature.setVisibility(View.GONE);
        }
        mLocationCityWeather.setVisibility(View.VISIBLE);
        mLocationCityWeather.setImageResource(R.drawable.ic_location_closed);

        // The request runs through OverAllControl. Its result arrives as DataCenter notifications
        // or as status codes in doHandlerMessage.
        OverAllControl.getInstance(getApplicationContext())
                .locationAndQueryWeatherInfo(Constant.OperationType.ACTIVE);

        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(getResources().getString(R.string.city_list_city_locating_alert));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        // The dialog is shown only while the activity is not finishing. The listener is still
        // attached either way.
        if(!isFinishing()) {
            mProgressDialog.show();
        }
        // If the dialog closes while the header still reads "locating", for example through a
        // back-key cancel, the header falls back to closed. That also switches the location off
        // through setChecked(false).
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mLocationTextView.getText().toString().equals(getString(R.string.weather_in_locating))){
                    updateLocationClosedUI();
                }
            }
        });
    }

    /**
     * 未打开定位时的界面.
     */
    private void updateLocationClosedUI() {
        // When the switch was on, this runs onCheckedChanged(false), which saves the preference as
        // off and removes the location city. So this method both draws the closed state and turns
        // the location off. When the switch is already off, no callback runs.
        mSwitchButton.setChecked(false);
        mLocationTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        mLocationTextView.setText(getResources().getString(
                R.string.weather_location_closed));
        mLocationTextView.setTextColor(getResources().getColor(
                R.color.city_list_location_text_color_dark));
        if (mLocationCityTemperature.getVisibility() == View.VISIBLE) {
            mLocationCityTemperature.setVisibility(View.GONE);
        }
        mLocationCityWeather.setImageResource(R.drawable.ic_location_closed);
        // A locating dialog still open is closed together with the header change.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /***
     * 删除所有选中城市.
     */
    private void deleteCitiesFromTable() {
        //是否是全删一标记
        boolean isSelectAll = false;
        // Names are collected for the tracking report sent after the deletion.
        String cityNames = "";

        final String COMMA = ",";

        StringBuilder builder = new StringBuilder();

        int totalCount = mDragSortListAdapter.getCount();
        int selectedCount = mDragSortListAdapter.mSelectedItems.size();
        // 清空全部
        if (totalCount == selectedCount) {
            cityNames = DataCenter.getInstance(this).getCityNames();
            isSelectAll = true;
            DataCenter.getInstance(CityListActivity.this).clearWeatherInfo();
        } else {
            //逐次删除
            for (int i = totalCount - 1; i >= 0; i--) {
                if (mDragSortListAdapter.mSelectedItems.containsKey(i)) {
                    //记录城市名，最后push到热云
                    WeatherModel model = mDragSortListAdapter.getItem(i);
                    DataCenter.getInstance(this).removeWeatherInfo(model);
                    if (model != null) {
                        builder.append(model.getmCityName() + COMMA);
                    }
                }
            }
            cityNames = builder.toString();
        }
        // Delete mode ends here. Refresh messages queued on mHandler by the removals run after
        // this method returns, when mIsDelMode is false, so the list reloads then.
        destoryActionMode();
        //热云push事件 (item数量,城市名字,是否全删)
        ReYunUtils.onDeleteCity(selectedCount, cityNames, isSelectAll);
    }

    /**
     * 更新需要删除的button和城市列表.
     */
    private void updateUI(boolean isContainLocation) {

        // The true path redraws the header (when the preference is on) and reattaches the adapter.
        // The false path only redraws the rows and ends delete mode.
        if (isContainLocation) {
            //判断定位地址
            if (PreferenceUtils.getPrefBoolean(this,
                    "isLocationOpen", true)) {
                updateLocationLayout();
            }
            mDragSortListView.setAdapter(mDragSortListAdapter);

        } else {
            mDragSortListAdapter.notifyDataSetChanged();
            destoryActionMode();
        }
    }

    /**
     * Hook called by BaseActivity for location status messages. Their obj may be a Map holding an
     * area id and a city name.
     */
    @Override
    protected void doHandlerMessage(Message msg) {
        long start = System.currentTimeMillis();
        Map<String,String> record = null;
        if (msg.obj instanceof Map) {
            record = (Map<String, String>) msg.obj;
        }
        String mAreaIdStr = null, mCityName = null;
        if (record != null) {
            mAreaIdStr = record.get("KEY_MAP_AREAID");
            mCityName = record.get("KEY_MAP_CITYNAME");

        }
        // Missing values become empty strings so that the check below can treat them alike.
        if (mAreaIdStr == null) {mAreaIdStr = "";}
        if (mCityName == null) {mCityName = "";}

        // Status codes are acted on only when both values are empty, meaning no city came with the
        // message. The pending location tracking report is then sent with an empty name.
        if (mAreaIdStr.equals("") && mCityName.equals("")) {
            //热云 定位事件
            if (mOpenLocationTimeStamp != 0) {
                ReYunUtils.onOpenLocation(mCityName);
                mOpenLocationTimeStamp = 0;
            }
            switch (msg.what) {
                case 1048576:
                    // setChecked(false) runs onCheckedChanged(false), which closes the header and
                    // dismisses the locating dialog before the network prompt appears.
                    mSwitchButton.setChecked(false); //未开启网络
                    openNetOrGps(false);
                    break;
                case 1048577:
                    //定位失败
                    ToastUtil.showShort(mContext.getApplicationContext(), mContext.getResources().getString(R.string.weather_location_failed));
                    mSwitchButton.setChecked(false);
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    break;
                case 1048582:
                    // Unlike the network case, the dialog is dismissed here directly before the
                    // GPS prompt opens.
                    mSwitchButton.setChecked(false); //未开启GPS
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    openNetOrGps(true);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Request code used when opening CityAddActivity.
     */
    private final static int REQUEST_ADD_NEW_CITY = 4;

    /**
     * For example, a count of 3 shows the selected-city label followed by " (3)".
     */
    private void setSelectedItemCount(int count) {
        mSelectItemCount.setText(getResources().getString(R.string.city_list_selected_city)
                + " (" + count + ")");
    }

    public void openNetOrGps(boolean isNetOpened) {
        // At most one prompt is shown: a call made while one is showing does nothing.
        if (mNetGpsDialog == null || ! mNetGpsDialog.isShowing()) {
            String title;
            // false selects the network title and true selects the GPS title. The same flag
            // chooses the settings screen opened by the positive button.
            if (!isNetOpened) {
                title = getResources().getString(R.string.dialog_net);
            } else {
                title = getResources().getString(R.string.dialog_gps);
            }
            NubiaCenterAlertDialog.Builder builder = new NubiaCenterAlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(title);
            builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });

            builder.setPositiveButton(getResources().getString(R.string.ok_gps_net),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                                // The flag is captured from the enclosing call, so the button
                                // opens the settings screen that matches the prompt's title.
                                setMobileNetOrGps(isNetOpened);

                        }
                    });
            mNetGpsDialog = builder.create();
            if(!isFinishing()) {
                mNetGpsDialog.show();
            }
        }

    }

    /**
     * false opens the SIM settings screen in a new task when DeviceInfo reports a SIM card, and
     * the Wi-Fi picker when it does not. true opens the system location-source settings.
     */
    public void setMobileNetOrGps(boolean isNetOpened) {
        Intent intent;
        if (!isNetOpened) {
            DeviceInfo deviceInfo = new DeviceInfo();
            boolean hasSimCard = deviceInfo.hasSimCard(getApplicationContext());
            if(hasSimCard) {
                intent = new Intent("com.android.settings.sim.SIM_SUB_INFO_SETTINGS");
                intent.setPackage("com.android.settings");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent();
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
            }
        } else {
            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        }
        startActivity(intent);
    }

    /**
     * Holds the row views found once per inflated row, so recycled rows skip the findViewById
     * lookups.
     */
    private class ViewHolder {
        ImageView imageCityWeather;
        TextView tvCityName;
        TextView tvCityTemperature;
        ImageView imageDrag;
        CheckBox cbMuiltSelected;
    }

    /**
     * 拖拽Listview的适配器.
     */
    private class DragSortListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Keys are list positions and every value is true; a key's presence alone means that row
         * is selected. The activity reads and changes this map directly.
         */
        @SuppressLint("UseSparseArrays")
        private HashMap<Integer, Boolean> mSelectedItems;
        /**
         * Holds every city except the location city. updateData replaces it as a whole, and dragTo
         * reorders it in place.
         */
        private List<WeatherModel> mAllCityWeathers = new ArrayList<WeatherModel>();

        @SuppressLint("UseSparseArrays")
        public DragSortListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
            mSelectedItems = new HashMap<Integer, Boolean>();
            mAllCityWeathers = DataCenter.getInstance(CityListActivity.this).getWeatherListButLocationCity();
        }

        /**
         * 重新加载城市天气数据.
         */
        public void updateData() {
            // Reloads from DataCenter. The handler calls this only outside delete mode, so
            // position keys are never mixed with a reloaded list.
            mAllCityWeathers = DataCenter.getInstance(CityListActivity.this).getWeatherListButLocationCity();
            notifyDataSetChanged();
        }

        /**
         * Removes and then inserts. For example, [A, B, C] moved from 0 to 2 becomes [B, C] and
         * then [B, C, A]. An out-of-range from only triggers a redraw.
         */
        public void dragTo(int from, int to) {
            if (from < mAllCityWeathers.size()) {
                WeatherModel fromModel = mAllCityWeathers.get(from);
                mAllCityWeathers.remove(from);
                mAllCityWeathers.add(to, fromModel);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mAllCityWeathers.size();
        }

        @Override
        public WeatherModel getItem(int position) {
            // List.get throws for a position outside the list, so callers keep positions within
            // getCount.
            return mAllCityWeathers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, so ids change when rows move.
            return position;
        }

        /**
         * 生成列表项视图。
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in their tag. New rows are inflated and tagged
            // once.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.drag_list_item, parent, false);
                viewHolder = buildHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            bindViewData(viewHolder, position);

            return convertView;
        }

        /**
         * 绑定列表项数据
         */
        private void bindViewData(ViewHolder viewHolder, int position) {

            /**
             * 设置拖拽状态开关.
             */
            viewHolder.imageDrag.setOnTouchListener(new View.OnTouchListener() {

                // Touching the handle marks a drag for onItemLongClick. Returning false lets the
                // list still receive the event and start dragging.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mIsDragMode = true;
                    return false;
                }
            });

            // Delete mode swaps the drag handle for the checkbox. The checkbox's checked state
            // always comes from the selection map.
            if (mIsDelMode) {
                //设置根据删除状态控制显示控件
                if (viewHolder.imageDrag.getVisibility() == View.VISIBLE) {
                    viewHolder.imageDrag.setVisibility(View.GONE);
                }
                if (viewHolder.cbMuiltSelected.getVisibility() == View.GONE) {
                    viewHolder.cbMuiltSelected.setVisibility(View.VISIBLE);
                }
                viewHolder.cbMuiltSelected.setChecked(mSelectedItems.containsKey(position));
                // The click updates the map and the select-all button the same way onItemClick
                // does. No redraw is needed because the CheckBox has already toggled itself.
                viewHolder.cbMuiltSelected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the row this view was last bound to; rebinding a recycled
                        // view replaces the listener.
                        boolean isContainItem = (mSelectedItems.containsKey(position)) ? true : false;
                        if (isContainItem) {
                            mSelectedItems.remove(position);
                        } else {
                            mSelectedItems.put(position, true);
                        }
                        setSelectedItemCount(mSelectedItems.size());
                        if (mSelectAllButton.isChecked()) {
                            if (mSelectedItems.size() < getCount()) {
                                mSelectAllButton.setChecked(false);
                            }
                        } else {
                            if (mSelectedItems.size() == getCount()) {
                                mSelectAllButton.setChecked(true);
                            }
                        }
                    }
                });
            } else {
                if (viewHolder.imageDrag.getVisibility() == View.GONE) {
                    viewHolder.imageDrag.setVisibility(View.VISIBLE);
                }
                if (viewHolder.cbMuiltSelected.getVisibility() == View.VISIBLE) {
                    viewHolder.cbMuiltSelected.setVisibility(View.GONE);
                }
                // The hidden checkbox is kept in step so it is already correct if delete mode
                // starts.
                viewHolder.cbMuiltSelected.setChecked(mSelectedItems.containsKey(position));
            }

            //本地数据。
            WeatherModel cityInfoData = null;
            // Rows past the end of the list keep their previous content.
            if (mAllCityWeathers.size() > position) {
                cityInfoData = mAllCityWeathers.get(position);
            }

            if (cityInfoData != null) {
                //设置城市气温(每一个城市)

                if (viewHolder.tvCityTemperature.getVisibility() == View.GONE) {
                    viewHolder.tvCityTemperature.setVisibility(View.VISIBLE);
                }
                //设置天气信息(每一个城市)
                /* 加入数据是最新的判断 */
                if(cityInfoData.getmForecast5d() != null && TimeUtils.isDataUpToDate(cityInfoData)) {
                List<Forecast5dModel.Forecast1dModel> fcsts = cityInfoData.getmForecast5d().getmForecasts();
                    if( fcsts != null && fcsts.size() != 0){
                        //获取当前时间的天气状态和温度
                        WeatherUtils.HourTempAndWeather mHourTempAndWeather = WeatherUtils
                                .getHourTempAndWeather(mCurrentDate, cityInfoData);
                        int weatherType = -1;
                        // Night uses each city's own GMT offset. A temperature without " / "
                        // forces night below, as in the header.
                        boolean isNight = CalendarUtil.isTimeNightByTimezone(cityInfoData.getGmtOffSet());
                        if(mHourTempAndWeather.getmType() != null) {
                            weatherType = mHourTempAndWeather.getmType();
                        }
                        String temp = mHourTempAndWeather.getmHightLowTemp();

                        if (temp != null) {
                            if(!temp.contains(" / ")) {
                                isNight = true;
                                temp = getResources().getString(
                                        R.string.city_list_is_night_temperature_message)
                                        + temp;
                            }
                        } else {
                            // A missing temperature hides the text. The icon is still chosen from
                            // the weather type below when one exists.
                            if (viewHolder.tvCityTemperature.getVisibility() == View.VISIBLE) {
                                viewHolder.tvCityTemperature.setVisibility(View.GONE);
                            }
                            viewHolder.imageCityWeather.setImageResource(R.drawable.no_data);
                        }

                        if (weatherType != -1) {
                            int iconRes = WeatherIconUtils.getWeatherIcon(weatherType, isNight);
                            viewHolder.imageCityWeather.setImageResource(iconRes);
                        } else {
                            viewHolder.imageCityWeather.setImageResource(R.drawable.no_data);
                        }
                        // Set even when null, which clears the hidden text.
                        viewHolder.tvCityTemperature.setText(temp);
                    } else {
                        if (viewHolder.tvCityTemperature.getVisibility() == View.VISIBLE) {
                            viewHolder.tvCityTemperature.setVisibility(View.GONE);
                        }
                        viewHolder.imageCityWeather.setImageResource(R.drawable.no_data);
                    }
                } else {
                    if (viewHolder.tvCityTemperature.getVisibility() == View.VISIBLE) {
                        viewHolder.tvCityTemperature.setVisibility(View.GONE);
                    }
                    viewHolder.imageCityWeather.setImageResource(R.drawable.no_data);
                }
                //城市名字
                viewHolder.tvCityName.setText(cityInfoData.getmCityName());
            }

        }

        /**
         * Looks up each row view once. The ids must exist in drag_list_item or the holder fields
         * stay null.
         */
        private ViewHolder buildHolder(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.imageCityWeather = (ImageView) convertView.findViewById(R.id.city_list_icon_weather);
            holder.tvCityName = (TextView) convertView.findViewById(R.id.city_list_text_city_name);
            holder.tvCityTemperature = (TextView) convertView.findViewById(R.id.city_list_text_city_temperature);
            holder.imageDrag = (ImageView) convertView.findViewById(R.id.city_list_drag_image);
            holder.cbMuiltSelected = (CheckBox) convertView.findViewById(R.id.weather_checkbox);

            return holder;
        }
    }
}
