/*
 * Hosts the main weather screen: a ViewPager of per-city pages with an icon indicator, a GL
 * weather animation drawn behind them, and buttons for the city list and for the current city's
 * observation link. Each page change or adapter data change works out an animation weather type
 * from the current page's model, and the animation is switched only when that type differs from
 * the one already shown. Launch intents (widget, alarm, open-city) decide which page is shown and
 * whether a refresh is pending. After resume, if the listed permissions are granted, an idle
 * handler runs doUpdate and then doUpgrade, and boolean flags limit each step to one run per
 * activity instance. A content observer watches a global navigation bar setting and resizes a
 * bottom spacer and the pager's bottom padding to match.
 */
package cn.dradaria.weather.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Trace;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.commonui.app.NubiaCenterAlertDialog;
import cn.dradaria.weather.R;
import cn.dradaria.weather.app.Constant;
import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.model.DeviceInfo;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.permission.WeatherPermissionInspector;
import cn.dradaria.weather.presenter.OverAllControl;
import cn.dradaria.weather.ui.adapter.WeatherPageAdapter;
import cn.dradaria.weather.ui.view.WeatherPageFragment;
import cn.dradaria.weather.ui.viewpagerIndicator.IconPageIndicator;
import cn.dradaria.weather.umeng.UmengUtils;
import cn.dradaria.weather.utils.CalendarUtil;
import cn.dradaria.weather.utils.LinkUtils;
import cn.dradaria.weather.utils.PreferenceUtils;
import cn.dradaria.weather.utils.ReYunUtils;
import cn.dradaria.weather.utils.TimeUtils;
import cn.dradaria.weather.utils.WeatherStateUtils;
import cn.dradaria.weather.utils.WeatherUtils;
import cn.dradaria.weather.utils.ZLog;

import com.ralnevel.app.weather.api.WeatherAnimation;
import com.ralnevel.app.weather.api.WeatherCreateListener;
import com.ralnevel.app.weather.api.WeatherType;

import java.lang.ref.WeakReference;
import java.util.Date;

public class MainActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Re-applies the layout each time the global navigation bar setting changes. As an inner class
     * it calls the enclosing activity directly, and its callbacks arrive on the Handler passed in,
     * which registerContentObserver creates on the main thread.
     */
    public class NaviBarObserver extends ContentObserver {

        WeakReference<MainActivity> mActivity;

        public NaviBarObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // while state changed,adjust layout
            adjustLayoutByNaviBarStatus();
        }
    }

    private static final String TAG = "WeatherMainActivity";
    private ViewPager mWeatherViewPager;
    private IconPageIndicator mCityIndexIndicator;
    private WeatherPageAdapter mViewpagerAdapter;
    /**
     * Page a drag started from, used by onPageSelected to release the page left behind. The value
     * -1 means there is nothing to release.
     */
    private int oldPosition = -1;
    private ImageView mCityListButton;
    /**
     * Created at field initialisation on the main thread, so its messages are handled there. It is
     * passed to the adapter in initView, which lets the adapter post MESSAGE_UPDATE_INDICATOR.
     */
    private WeatherMainHandler mHandler = new WeatherMainHandler();
    public static final int MESSAGE_UPDATE_INDICATOR = 1;
    private RelativeLayout mParentLayout;
    private TextView mActionBar;
    private WeatherAnimation mWeatherAnimation;
    private ImageView mGLMaskImageView;
    /**
     * A value of -1 means there is no usable weather code. This code is combined with the night
     * flag to pick an animation type.
     */
    private int mWeatherType = -1;
    private Integer mWeatherTemper = -1;
    private String mCityName = null;
    private String mAreaID = null;
    private boolean mIsNight = false;
    /**
     * Animation type currently on screen. refreshBackground compares against it by identity so the
     * same animation is not restarted.
     */
    private WeatherType mCurrentWeatherType = null;
    /**
     * Milliseconds after onResume during which a type change is applied directly with
     * switchWeather instead of the transition.
     */
    private static final int WEATHER_ANIM_NEED_CHANGE_TIME = 200;
    private GLSurfaceView mGLSurfaceView;
    private boolean mIsWeatherAnimActive = false;
    private long mResumeTime = 0;
    /**
     * Set when the animation is bound to the surface, so the first refreshBackground also uses the
     * direct switch. The switch clears it.
     */
    private boolean mHasInitWeatherAnimView = false;
    /**
     * mIsUpdateNeeded and mIsUpgradeNeeded each let their step run once per activity instance.
     * mIsRefreshNeeded is set by dealWithIntent for new intents and is consumed by doUpgrade only
     * after the upgrade branch has already run.
     */
    private boolean mIsUpdateNeeded = true;
    private boolean mIsUpgradeNeeded = true;
    private boolean mIsRefreshNeeded = false;
    private NubiaCenterAlertDialog mDialog;
    /**
     * Last navigation bar setting applied to the layout. It starts at 0, so a setting of 0 at
     * startup keeps the inflated layout unchanged.
     */
    private int mIsNaviBarEnable = 0;
    private ContentObserver mNaviBarObserver = null;
    private boolean mIsForeground = false;
    private WeatherPermissionInspector mPermissionInspector;
    private boolean mIsFromAdd = false;

    /**
     * When the animation reports its scene created, the mask image covering the GL surface is
     * hidden. Posting through the surface view runs the visibility change on the UI thread.
     */
    private WeatherCreateListener listener = new WeatherCreateListener() {
        @Override
        public void createSuccess() {
            mGLSurfaceView.post(new Runnable() {
                @Override
                public void run() {
                    mGLMaskImageView.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * The order of calls matters here. Views must exist before the animation binds to the GL
     * surface, and the adapter must exist before dealWithIntent moves pages. Once the intent has
     * chosen a page, oldPosition is seeded from it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ReYunUtils.initReYun(getApplicationContext());
        Trace.beginSection("Activity oncreate");
        try {
            super.onCreate(savedInstanceState);
            // requestFeature has to run before setContentView, because the platform rejects it
            // once content has been set.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_weather_main);
            initView();
            initWeatherAnimView();
            initData();
            dealWithIntent(false);
            ZLog.d(TAG, "WeatherMainActivity onCreate");
        } finally {
            Trace.endSection();
        }
        registerContentObserver();
        adjustLayoutByNaviBarStatus();
        oldPosition = mWeatherViewPager.getCurrentItem();

    }

    /**
     * Sends the update broadcast only when the stored time falls outside the current hour, as
     * judged by TimeUtils.isSameHour. Before sending, it stores the current time, which limits
     * broadcasts to one per hour across launches. A missing preference reads as 0, the epoch. The
     * upgrade check runs whenever the flag is set, whatever the hour.
     */
    public void doUpdate() {
        if (mIsUpdateNeeded) {
            mIsUpdateNeeded = false;
            long init_time = PreferenceUtils.getPrefLong(this, "main_activity_init_time_long", 0);
            Date init_date = new Date(init_time);
            Date cur_date = new Date();
            if (!TimeUtils.isSameHour(init_date, cur_date)) {
                PreferenceUtils.setSettingLong(this, "main_activity_init_time_long", System.currentTimeMillis());
                Intent intent = new Intent();
                intent.setAction("android.intent.action.NUBIA.WEATHER.UPDATE");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendBroadcast(intent);
            }
            OverAllControl.getInstance(getApplicationContext()).checkUpgrade();
        }

    }

    /**
     * The first call starts the app update. Later calls refresh the current page's model as an
     * ACTIVE operation, and only when a new intent has marked a refresh as pending. The two
     * branches exclude each other, so a refresh that is pending at the first call waits for a
     * later call.
     */
    public void doUpgrade() {
        if (mIsUpgradeNeeded) {
            OverAllControl.getInstance(getApplicationContext()).appStartUpdate();
            mIsUpgradeNeeded = false;
        } else if (mIsRefreshNeeded) {
            WeatherModel model = mViewpagerAdapter.getModel(mWeatherViewPager.getCurrentItem());
            OverAllControl.getInstance(WeatherApplication.getInstance().getContext())
                    .refreshWeatherData(model, Constant.OperationType.ACTIVE);
            mIsRefreshNeeded = false;
        }
    }

    /**
     * Shows the mask until createSuccess hides it, then binds the animation to the GL surface and
     * shares it with the application object. It also sets mHasInitWeatherAnimView so the first
     * background refresh switches without a transition.
     */
    private void initWeatherAnimView() {
        Trace.beginSection("weathermain initWeatherAnimView");
        try {
            mWeatherAnimation = new WeatherAnimation(this);
            mGLMaskImageView.setVisibility(View.VISIBLE);
            mWeatherAnimation.onCreate(mGLSurfaceView);
            mWeatherAnimation.setWeatherListener(listener);
            ((WeatherApplication) this.getApplication()).setWeatherAnimation(mWeatherAnimation);
            mHasInitWeatherAnimView = true;
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Clears the static parent reference first. Once DataCenter is prepared, it opens the city
     * list when no city exists and the app's location option is off, so a city can be added. If
     * data is not prepared, it returns early and the reference stays null.
     */
    private void initActivity() {
        Trace.beginSection("weathermain initActivity");
        try {
            CityListActivity.mParentActivity = null;
            boolean isLocationOpen = PreferenceUtils.getPrefBoolean(this, "isLocationOpen", true);
            if (!DataCenter.getInstance(getApplicationContext()).ismIsPrepare()) {
                return;
            }
            if (DataCenter.getInstance(getApplicationContext()).getSize() == 0 && !isLocationOpen) {
                CityListActivity.mParentActivity = this;
                Intent intent = new Intent(this, CityListActivity.class);
                startActivity(intent);
            }
        } finally {
            Trace.endSection();
        }
    }

    private void initData() {
        // Kept in a field because onResume uses it to check the permissions and onDestroy uses it
        // to hide its dialog.
        mPermissionInspector = new WeatherPermissionInspector();
        OverAllControl.getInstance(this.getApplicationContext()).addEmptyLocModel();
    }

    private void AnimationEffect() {
        mActionBar = new TextView(this);
        mActionBar.setText(R.string.app_name);
    }

    /**
     * On KitKat and later, lets the content draw behind a translucent navigation bar and a
     * transparent status bar.
     */
    private void ImmersionStatusBar() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void initView() {
        ImmersionStatusBar();
        mParentLayout = (RelativeLayout) findViewById(R.id.root_view);
        mCityListButton = (ImageView) findViewById(R.id.location_city_img);
        ImageView mLogoButton = (ImageView) findViewById(R.id.go_page_img);
        mWeatherViewPager = (ViewPager) findViewById(R.id.viewPager);
        mCityIndexIndicator = (IconPageIndicator) findViewById(R.id.indicator);
        mGLSurfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
        // Set to true when the launch used the open-city action or the application was already
        // initialised, so it is false only on a first plain start. The value is passed to the
        // adapter.
        boolean isPressBotton = false;
        if ("android.intent.action.opencity".equals(this.getIntent().getAction())) {
            isPressBotton = true;
        } else if (WeatherApplication.getInstance().isInited()) {
            isPressBotton = true;
        }
        mViewpagerAdapter = new WeatherPageAdapter(this, getSupportFragmentManager(), mHandler, isPressBotton);
        // Registering the observer before setAdapter means the adapter's first data change is
        // already seen.
        mViewpagerAdapter.registerDataSetObserver(mDataSetObserver);
        mWeatherViewPager.setAdapter(mViewpagerAdapter);
        mViewpagerAdapter.setViewPager(mWeatherViewPager);
        mWeatherViewPager.addOnPageChangeListener(this);
        mCityIndexIndicator.setViewPager(mWeatherViewPager);
        mCityListButton.setOnClickListener(this);
        mGLMaskImageView = (ImageView) findViewById(R.id.glSurfaceMask);
        mLogoButton.setOnClickListener(this);
        AnimationEffect();

    }

    /**
     * On any adapter data change with at least one page, refreshes the animation 100 ms later. The
     * delay lets the pager apply the change before the current item's model is read. An empty
     * adapter is skipped because there is no model to read.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            int count = mWeatherViewPager.getAdapter().getCount();
            if (count != 0) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ZLog.d(TAG, "mDataSetObserver");
                        refreshBackground();
                    }
                }, 100);
            }

        }

    };

    /**
     * Releases the animation and clears the static parent reference so the city list no longer
     * points at this activity. It then detaches the adapter, unregisters the navigation bar
     * observer, dismisses any open dialogs and drops the application's reference to the animation.
     */
    @Override
    protected void onDestroy() {
        ZLog.i(TAG, "WeatherMainActivity onDestroy");
        super.onDestroy();
        if (mWeatherAnimation != null) {
            mWeatherAnimation.onDestroy();
            mWeatherAnimation = null;
        }
        CityListActivity.mParentActivity = null;
        if (mViewpagerAdapter != null) {
            mViewpagerAdapter.removeObserver();
            mViewpagerAdapter.onDestory();
        }
        unregisterContentObserver();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mPermissionInspector != null) {
            mPermissionInspector.hideDialog();
        }
        ((WeatherApplication) this.getApplication()).clearWeatherAnimation();
        isFirstLaunch(getApplicationContext());
        ReYunUtils.unbindReYun();
    }

    /**
     * Returns nothing. It only clears the first-launch flag in the default preferences, using
     * apply, which writes asynchronously. Because onDestroy calls it, the flag stays true until
     * the first destroy.
     */
    public void isFirstLaunch(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isFirstLaunch = sharedPref.getBoolean("isFirstLaunch", true);

        if (isFirstLaunch) {
            sharedPref.edit().putBoolean("isFirstLaunch", false).apply();
        }
    }

    @Override
    protected void onPause() {
        ZLog.d(TAG, "WeatherMainActivity onPause");
        super.onPause();
        if (mWeatherAnimation != null) {
            // Clearing this flag stops refreshBackground from switching animations while paused,
            // and mCurrentWeatherType stays unchanged. A change of type is therefore picked up on
            // the next resume.
            mIsWeatherAnimActive = false;
            mWeatherAnimation.onPause();
        }
        mIsForeground = false;
    }

    @Override
    protected void onResume() {
        Trace.beginSection("Activity onresume");
        try {
            // On later resumes the adapter reloads its data. On the first resume the method only
            // marks the application as initialised.
            if (WeatherApplication.getInstance().isInited()) {
                mViewpagerAdapter.setData();
            } else {
                WeatherApplication.getInstance().setInited(true);
            }
            ZLog.d(TAG, "WeatherMainActivity onResume");
            Fragment fragment = mViewpagerAdapter.getItemById(mWeatherViewPager.getCurrentItem());
            if (fragment != null) {
                ((WeatherPageFragment) fragment).resetAnimAlpha();
            }
            super.onResume();
            Trace.beginSection("Activity mWeatherAnimation onresume");
            try {
                if (mWeatherAnimation != null) {
                    mIsWeatherAnimActive = true;
                    // The timestamp is taken before refreshBackground below runs, which puts that
                    // refresh inside the direct-switch window.
                    mResumeTime = System.currentTimeMillis();
                    mWeatherAnimation.onResume();
                }
            } finally {
                Trace.endSection();
            }
            initActivity();
            Trace.beginSection("Activity animaRefresh");
            try {
                refreshBackground();

            } finally {
                Trace.endSection();
            }
            // Request code 12 must match the case in onRequestPermissionsResult. When permissions
            // are missing, the update and upgrade steps run from that callback instead.
            boolean mIsInited = mPermissionInspector.isPerssionGranted(this, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE},
                    12);
            if (mIsInited) {
                // Running once the main queue is idle keeps the broadcast and upgrade work out of
                // the resume pass. The flags inside make a second resume a no-op for steps that
                // already ran.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        doUpdate();
                        doUpgrade();
                        // Return false to remove this handler after it is completed
                        return false;
                    }
                });

            }
        } finally {
            Trace.endSection();
        }
        mIsForeground = true;
    }

    /**
     * Resets oldPosition to -1 so that jumping to the first page does not release a page. It then
     * opens the notification detail on the first page's fragment if that fragment exists.
     */
    private void showAlarmContent() {
        if (mViewpagerAdapter.getCount() > 0) {
            oldPosition = -1;
            mWeatherViewPager.setCurrentItem(0);
            Fragment notiFragment = mViewpagerAdapter.getItemById(0);
            if (notiFragment != null) {
                ((WeatherPageFragment) notiFragment).showNotificationDetail();
            }
        }
    }

    /**
     * When there are pages, passes the current city's GMT offset and its weather code, as a
     * string, to the city list. The static parent reference lets that activity reach this one.
     */
    private void startCityListActivity() {
        Intent intent = new Intent(this, CityListActivity.class);
        if (mViewpagerAdapter.getCount() > 0) {
            intent.putExtra("timeZone", mViewpagerAdapter.getModel(mWeatherViewPager.getCurrentItem()).getGmtOffSet());
            intent.putExtra("weathertype", String.valueOf(mWeatherType));
        }
        CityListActivity.mParentActivity = this;
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Night defaults to the phone clock. For an up-to-date model, night uses the city's GMT
     * offset, and the hourly entry for the current hour supplies the temperature and code. For
     * example, 14:37:12 becomes 14:00:00 before the lookup. A missing code becomes -1, and stale
     * data clears the code, temperature, name and area ID. A null model leaves the previous fields
     * in place, so the last code is reused with the phone's night flag.
     */
    public WeatherType getCurrentWeatherType() {
        WeatherModel mWeatherModel = mViewpagerAdapter.getModel(mWeatherViewPager.getCurrentItem());
        // This local shadows the field of the same name, so the mIsNight field is not changed
        // here.
        boolean mIsNight = CalendarUtil.isPhoneTimeNight();
        if (mWeatherModel != null) {
            if (TimeUtils.isDataUpToDate(mWeatherModel)) {
                mIsNight = CalendarUtil.isTimeNightByTimezone(mWeatherModel.getGmtOffSet());
                Date date = new Date();
                date.setMinutes(0);
                date.setSeconds(0);
                WeatherUtils.HourTempAndWeather tempAndWeather = WeatherUtils.getHourTempAndWeather(date, mWeatherModel);
                mWeatherTemper = tempAndWeather.getmTemp();
                mCityName = mWeatherModel.getmCityName();
                // The logo button later reads this area ID, so it follows whichever page was last
                // evaluated.
                mAreaID = mWeatherModel.getmAreaID();
                if (tempAndWeather.getmType() != null) {
                    mWeatherType = tempAndWeather.getmType();
                } else {
                    mWeatherType = -1;
                }
            } else {
                mWeatherType = -1;
                mWeatherTemper = null;
                mCityName = null;
                mAreaID = null;
            }
        }
        WeatherType weatherType = WeatherStateUtils.getAnimationWeatherType(mWeatherType, mIsNight);
        return weatherType;
    }

    @Override
    public void onPageSelected(final int index) {

        // Evaluated before refreshBackground updates mCurrentWeatherType, so isTheSameWeatherType
        // describes the state before any switch.
        WeatherType weatherType = getCurrentWeatherType();
        boolean isTheSameWeatherType = (weatherType == mCurrentWeatherType);
        ZLog.d(TAG, " onPageSelected " + index + " isTheSameWeatherType = " + isTheSameWeatherType);
        refreshBackground();
        int newPosition = mWeatherViewPager.getCurrentItem();
        // If a drag began on a valid page and ended on another, the fragment left behind is
        // released and its refresh animation stopped. oldPosition is then reset so this happens
        // only once.
        if (oldPosition >= 0 && oldPosition < mViewpagerAdapter.getCount()) {
            if (newPosition != oldPosition) {
                mViewpagerAdapter.popFragmentById(oldPosition);
                mViewpagerAdapter.stopRefreshAnime(oldPosition);
                oldPosition = -1;
            }
        }
        // When the type has not changed no switch happens, so the translation alpha is restored to
        // fully opaque here.
        if (mWeatherAnimation != null && isTheSameWeatherType) {
            mWeatherAnimation.setUpTranslationAlpha(1);
        }
        WeatherModel model = mViewpagerAdapter.getModel(mWeatherViewPager.getCurrentItem());
        Constant.OperationType type = Constant.OperationType.PASSIVE;
        // mIsFromAdd is set when an intent carries Integer.MAX_VALUE as CITY_INDEX. Clearing it
        // here makes only the first selection after adding a city an ACTIVE refresh.
        if (mIsFromAdd) {
            type = Constant.OperationType.ACTIVE;
            mIsFromAdd = false;
        }
        boolean needNotify = OverAllControl.getInstance(
                WeatherApplication.getInstance().getContext()).refreshWeatherData(model,
                type);
        // When the controller reports that a notification is needed, the model is stamped with the
        // current time and pushed to the page's fragment, if that fragment exists.
        if (needNotify) {
            WeatherPageFragment curFragment = (WeatherPageFragment) mViewpagerAdapter
                    .getItemById(newPosition);
            if (curFragment != null) {
                if (model != null) {
                    model.setmRefreshTime(System.currentTimeMillis());
                    curFragment.setWeatherModel(model);
                }

            }
        }
        UmengUtils.onEvent(this, "Forward_non_location");
    }

    @Override
    public void onPageScrollStateChanged(int index) {
        // Records the page a drag starts from, for onPageSelected.
        if (index == ViewPager.SCROLL_STATE_DRAGGING) {
            oldPosition = mWeatherViewPager.getCurrentItem();
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Acts only while the animation is resumed and the type has changed. Within 200 ms of resume,
     * or on the first refresh after binding, it switches directly. Otherwise it uses the
     * transition and resets alpha to 1. For example, a change 150 ms after resume switches
     * directly, while one at 500 ms uses the transition unless the init flag is still set.
     */
    private void refreshBackground() {
        if (mWeatherAnimation != null) {
            WeatherType weatherType = getCurrentWeatherType();
            ZLog.v(TAG, "Refresh " + (weatherType != null ? weatherType.name() : "") + " " + (mCurrentWeatherType != null ? mCurrentWeatherType.name() : "") + " " + mIsWeatherAnimActive);
            if (mIsWeatherAnimActive && weatherType != mCurrentWeatherType) {
                if ((System.currentTimeMillis() - mResumeTime < WEATHER_ANIM_NEED_CHANGE_TIME) || (mHasInitWeatherAnimView)) {
                    mWeatherAnimation.switchWeather(weatherType);
                    mHasInitWeatherAnimView = false;
                } else {
                    mWeatherAnimation.switchWeatherAnimation(weatherType);
                    mWeatherAnimation.resetWeatherAlpha(1);
                }
                mCurrentWeatherType = weatherType;
            }
        }
    }

    /**
     * Sets the type directly without a transition under the same conditions as refreshBackground,
     * and also clears the init flag.
     */
    private void initBackground() {
        if (mWeatherAnimation != null) {
            WeatherType weatherType = getCurrentWeatherType();
            ZLog.v(TAG, "Init" + (weatherType != null ? weatherType.name() : "") + " " + (mCurrentWeatherType != null ? mCurrentWeatherType.name() : "") + " " + mIsWeatherAnimActive);
            if (mIsWeatherAnimActive && weatherType != mCurrentWeatherType) {
                mWeatherAnimation.setWeatherType(weatherType);
                mHasInitWeatherAnimView = false;
                mCurrentWeatherType = weatherType;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_city_img:
                // Reset so that returning from the city list does not release a page.
                oldPosition = -1;
                startCityListActivity();
                break;
            case R.id.go_page_img:
                // mAreaID is the value getCurrentWeatherType last stored, and it is null when that
                // model's data was stale. The link opens only when the current model has
                // observation data.
                LinkUtils helper = new LinkUtils(mAreaID);
                WeatherModel model = mViewpagerAdapter.getModel(mWeatherViewPager.getCurrentItem());
                if (model != null && model.getmObserve() != null) {
                    helper.startLinkWithAnchor(model.getmObserve().getmLink(), null);
                    ReYunUtils.onLaunchBrowser("LOGO");
                }
                break;
            default:
                break;
        }
    }

    /**
     * setIntent makes later getIntent calls see the new intent. A showing dialog is dismissed only
     * when the CTA check is unsupported or has already been accepted. The new intent is then
     * handled as one arriving after creation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        ZLog.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        this.setIntent(intent);
        if (mDialog != null && mDialog.isShowing()) {
            boolean isFindSupport = false;
            if (!WeatherApplication.getInstance().isSupportCta()) {
                isFindSupport = true;
            }
            if (isFindSupport || PreferenceUtils.getPrefBoolean(this, "isCTA", false)) {
                mDialog.dismiss();
            }
        }
        dealWithIntent(true);
        oldPosition = mWeatherViewPager.getCurrentItem();
    }

    /**
     * Acts only on the open-city action. An index of Integer.MAX_VALUE asks for getCount(), which
     * ViewPager clamps to the last page, and a non-negative index jumps there without animation.
     * The default of -1 leaves the page unchanged.
     */
    protected void switchPageByIntent() {
        Trace.beginSection("weathermain switchPageByIntent");
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            if (!"android.intent.action.opencity".equals(getIntent().getAction())) {
                return;
            }
            int index = intent.getIntExtra("CITY_INDEX", -1);
            if (index == Integer.MAX_VALUE) {
                mWeatherViewPager.setCurrentItem(mViewpagerAdapter.getCount());
            } else if (index >= 0) {
                mWeatherViewPager.setCurrentItem(index, false);
            }
            if ("WIDGET_ACTION".equals(intent.getAction())) {
                if (mViewpagerAdapter.getCount() > 0) {
                    mWeatherViewPager.setCurrentItem(0);
                }
            }
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Shown only when no dialog is already up, the CTA check is supported and it has not been
     * accepted. The dialog cannot be dismissed by back: cancel finishes the activity, and OK
     * stores isCTA through the application context.
     */
    private void checkCTA() {
        if (mDialog == null || !mDialog.isShowing()) {
            boolean isFindCta = false;
            if (!WeatherApplication.getInstance().isSupportCta()) {
                isFindCta = true;
            }
            if (!isFindCta && !PreferenceUtils.getPrefBoolean(this, "isCTA", false)) {
                getResources().getString(R.string.cta_text);
                String title = getResources().getString(R.string.cta_title);
                NubiaCenterAlertDialog.Builder builder = new NubiaCenterAlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setView(R.layout.dialog_cta_permission);
                builder.setTitle(title);
                builder.setNegativeButton(getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                MainActivity.this.finish();
                            }
                        });
                builder.setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PreferenceUtils.setPrefBoolean(WeatherApplication.getInstance().getContext(), "isCTA", true);
                                dialog.cancel();
                            }
                        });
                mDialog = builder.create();
                mDialog.show();
            }
        }
    }

    /**
     * Shown only while in the foreground and when no other dialog is showing. With isNetOpened
     * false it asks for the network. Otherwise it asks for GPS, unless the app's location option
     * is off, in which case it returns. The positive button passes the same flag on, and the
     * dialog is not shown while the activity is finishing.
     */
    @Override
    public void openNetOrGps(final boolean isNetOpened) {
        if (mIsForeground) {
            if (mDialog == null || !mDialog.isShowing()) {
                String title;
                if (!isNetOpened) {
                    title = getResources().getString(R.string.dialog_net);
                } else {
                    boolean isLocationOpen = PreferenceUtils.getPrefBoolean(this, "isLocationOpen", true);
                    if (!isLocationOpen) {
                        return;
                    }
                    title = getResources().getString(R.string.dialog_gps);
                }
                NubiaCenterAlertDialog.Builder builder = new NubiaCenterAlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(title);
                builder.setNegativeButton(getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.setPositiveButton(getResources().getString(R.string.ok_gps_net),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setMobileNetOrGps(isNetOpened);
                            }
                        });
                mDialog = builder.create();
                if (!isFinishing()) {
                    mDialog.show();
                }
            }
        }

    }

    /**
     * When the network is on, opens the location settings. When it is off, opens the SIM settings
     * if a SIM is present and the Wi-Fi picker if not. If no activity handles the intent,
     * startActivity throws.
     */
    public void setMobileNetOrGps(boolean isNetOpened) {
        Intent intent;
        if (isNetOpened) {
            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        } else {
            DeviceInfo info = new DeviceInfo();
            if (info.hasSimCard(getApplicationContext())) {
                intent = new Intent("com.android.settings.sim.SIM_SUB_INFO_SETTINGS");
                intent.setPackage("com.android.settings");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent();
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");

            }
        }
        startActivity(intent);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Does not call super, so no instance state is saved.
    }

    /**
     * Starts from the app's own height and replaces it with the platform navigation_bar_height
     * when that resolves. An unknown name gives id 0, which makes getDimension throw, and the
     * catch keeps the fallback. A value of 1 applies the height to the spacer and to the bottom
     * padding, and any other value sets both to 0. The spacer's parent must be a LinearLayout for
     * the cast.
     */
    public void adjustLayout(int isEnableNaviBar) {
        RelativeLayout naviLayout = (RelativeLayout) findViewById(R.id.navi_bar);
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) naviLayout.getLayoutParams();
        int padding = (int) getResources().getDimension(R.dimen.weather_navi_bar_height);
        try {
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            padding = (int) getResources().getDimension(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isEnableNaviBar == 1) {
            para.height = padding;
        } else {
            para.height = 0;
            padding = 0;
        }
        naviLayout.setLayoutParams(para);

        mWeatherViewPager.setPadding(0, 0, 0, padding);

    }

    public void registerContentObserver() {
        // Uses a Handler bound to the calling thread's looper, so onChange runs on the main
        // thread. The false argument means changes to descendant URIs are not reported.
        mNaviBarObserver = new NaviBarObserver(new Handler());
        getContentResolver().registerContentObserver(
                Settings.Global.getUriFor("system_keys_navigationbar"), false,
                mNaviBarObserver);
    }

    public void unregisterContentObserver() {
        if (mNaviBarObserver != null) {
            getContentResolver().unregisterContentObserver(mNaviBarObserver);
        }
    }

    /**
     * A missing setting reads as 0. Relayout happens only when the value differs from the last one
     * applied, so repeated callbacks with the same value do nothing.
     */
    public void adjustLayoutByNaviBarStatus() {
        int isEnableNaviBar = Settings.Global.getInt(getContentResolver(),
                "system_keys_navigationbar", 0);
        if (mIsNaviBarEnable != isEnableNaviBar) {
            adjustLayout(isEnableNaviBar);
            mIsNaviBarEnable = isEnableNaviBar;
        }
    }

    /**
     * hasOnCreated is false when called from onCreate and true when called from onNewIntent. The
     * widget action jumps to the first page. The alarm action waits until the queue is idle, after
     * the pager has been populated. Open-city, and any new intent, read CITY_INDEX, where
     * Integer.MAX_VALUE means a city was just added and 0 or more means that page.
     */
    public void dealWithIntent(boolean hasOnCreated) {
        Intent intent = this.getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (!hasOnCreated) {
                ReYunUtils.onWeatherOpen(action);
            }
            if ("WIDGET_ACTION".equals(action)) {
                if (mViewpagerAdapter.getCount() > 0) {
                    mWeatherViewPager.setCurrentItem(0);
                }
                ReYunUtils.onWidgetClickEvent();
            } else if ("ALARM_ACTION".equals(action)) {
                // Returning false removes the idle handler after it has run once.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        showAlarmContent();
                        // Return false to remove this handler after it is completed
                        return false;
                    }
                });
            } else if ("android.intent.action.opencity".equals(action)
                    || hasOnCreated) {
                int index = intent.getIntExtra("CITY_INDEX", -1);
                if (index == Integer.MAX_VALUE) {
                    mIsFromAdd = true;
                    // setCurrentItem clamps getCount() to the last page, the newly added city, so
                    // the page before it is scrolled back to the top.
                    mWeatherViewPager.setCurrentItem(mViewpagerAdapter.getCount());
                    Fragment preFragment = mViewpagerAdapter.getItemById(mWeatherViewPager
                            .getCurrentItem() - 1);
                    if (preFragment != null) {
                        ((WeatherPageFragment) preFragment).scrollToTop();
                    }
                } else if (index >= 0) {
                    mWeatherViewPager.setCurrentItem(index, false);
                    // Open-city stops here, which also skips the pending-refresh marking below.
                    if ("android.intent.action.opencity".equals(action)) {
                        return;
                    }
                    Fragment preFragment = mViewpagerAdapter.getItemById(mWeatherViewPager
                            .getCurrentItem() - 1);
                    Fragment afterFragment = mViewpagerAdapter.getItemById(mWeatherViewPager
                            .getCurrentItem() + 1);
                    if (preFragment != null) {
                        ((WeatherPageFragment) preFragment).scrollToTop();
                    }
                    if (afterFragment != null) {
                        ((WeatherPageFragment) afterFragment).scrollToTop();
                    }
                }
            }
            // Marks a refresh as pending only for new intents whose action is non-null and is not
            // open-city, and only when no dialog is showing. doUpgrade then performs the refresh
            // on a later call.
            if (action != null && !"android.intent.action.opencity".equals(action)) {
                if (mDialog == null || !mDialog.isShowing()) {
                    if (hasOnCreated) {
                        mIsRefreshNeeded = true;
                    }
                }
            }

        }
    }

    /**
     * Handles request code 12 from onResume. Any denied permission finishes the activity. When all
     * are granted, it runs doUpgrade before doUpdate, and the flags stop either from repeating
     * work already done.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] summary, int[] result) {
        switch (requestCode) {
            case 12: {
                boolean ret = true;
                if (result == null || result.length == 0) {
                    ret = false;
                }
                for (int r : result) {
                    if (r != PackageManager.PERMISSION_GRANTED) {
                        ret = false;
                        this.finish();
                        break;
                    }
                }
                if (ret) {
                    doUpgrade();
                    doUpdate();
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, summary, result);
            }
            break;
        }
    }

    /**
     * Refreshes the indicator dots when the adapter reports a change. The refresh is skipped when
     * there are no pages.
     */
    public class WeatherMainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_UPDATE_INDICATOR:
                    if (mViewpagerAdapter.getCount() == 0) {
                        break;
                    }
                    mCityIndexIndicator.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }
}
