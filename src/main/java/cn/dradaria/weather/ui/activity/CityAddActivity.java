/*
 * Runs the add-city screen: it shows a grid of hot cities loaded from the weather store and a
 * search list filled by city searches, and turns a tapped city into a stored weather entry before
 * opening MainActivity. Typing in the search view calls startQuery, which either shows the network
 * error panel or shows progress and starts OverAllControl.searchCities. doHandlerMessage hides the
 * progress view and, by message code, swaps among the results list, the empty-result view and the
 * error panel. Hot-city data arrives through a query callback and reaches the grid through
 * CityAddHandler. Both lists judge a city as already added from its index in DataCenter together
 * with the isLocationOpen preference, and mKeepPageFlag decides whether the next onUserLeaveHint
 * finishes the page.
 */
package cn.dradaria.weather.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.commonui.app.NubiaCenterAlertDialog;
import cn.dradaria.commonui.widget.NubiaSearchView;
import cn.dradaria.weather.R;
import cn.dradaria.weather.app.Constant;
import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.model.CityHelper;
import cn.dradaria.weather.model.CityModel;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.permission.WeatherPermissionInspector;
import cn.dradaria.weather.persistent.IPersistenter;
import cn.dradaria.weather.persistent.QueryCallback;
import cn.dradaria.weather.persistent.WeatherStore;
import cn.dradaria.weather.presenter.OverAllControl;
import cn.dradaria.weather.utils.CalendarUtil;
import cn.dradaria.weather.utils.NetUtil;
import cn.dradaria.weather.utils.ParseUtil;
import cn.dradaria.weather.utils.PreferenceUtils;
import cn.dradaria.weather.utils.ToastUtil;
import cn.dradaria.weather.utils.WeatherStateUtils;
import cn.dradaria.weather.utils.ZLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as item-click listener for both the hot grid and the search list, as query listener for the
 * search view, and as click listener for the cancel, back, reload and network-settings controls.
 */
public class CityAddActivity extends BaseActivity implements AdapterView.OnItemClickListener,
NubiaSearchView.OnQueryTextListener, View.OnClickListener {

    private static final String TAG = "CityAddActivity";
    /**
     * Filled by the hot-city query callback and null until then, which is why the grid adapter is
     * attached only after that callback has run.
     */
    private List<CityModel> mHotCityInfos;
    private List<CityModel> mAllCityInfos;
    private WeatherPermissionInspector mPermissionInspector;
    private ImageView mSearchEmptyImg;
    private TextView mSearchEmptyText;
    private ListView mQueryCityList;
    private EditText mSearchEditText;
    private TextView mHotCityText;
    private TextView msearchCancelText;
    private LinearLayout mBackLayout;
    private NubiaSearchView mSearchView;
    private QueryCityAdapter mSearchCityAdapter;
    private ImageView mReloadIv;
    private TextView mReloadTv;
    private LinearLayout mProgressView;
    private LinearLayout mNetErrorView;

    private ImageView mNetSettingIv;
    private TextView mNetSettingTv;
    private View mNaviBar;
    private GridView mHotCityGrid;
    private HotCityAdapter mHotCityAdapter;

    /**
     * Built while the activity object is constructed, so it is bound to the thread creating the
     * activity and delivers its messages there.
     */
    private CityAddHandler mHandler = new CityAddHandler();

    /**
     * Posted by the hot-city query callback; CityAddHandler attaches the grid adapter when it
     * arrives.
     */
    private static final int MSG_HOTCITY_DATA_INIT_COMPLETE = 0x01;
    private static final int MSG_ALLCITY_DATA_INIT_COMPLETE = 0x02;
    private ContentResolver mContentResolver;
    private IPersistenter mPersisterner;

    /**
     * When true, the next onUserLeaveHint clears it instead of finishing the page; onResume sets
     * it when permissions are missing and setNet sets it before opening the Wi-Fi picker.
     */
    private boolean mKeepPageFlag;

    private LinearLayout mParentLayout;
    /**
     * Read once in onCreate; it picks the one-hand layout, adds header and footer stubs to the
     * search list and makes the back control clickable.
     */
    private boolean mIsOneHand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZLog.v(TAG, "onCreate");
        // requestFeature must be called before setContentView, since the platform rejects window
        // features once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mIsOneHand = WeatherApplication.getInstance().isOneHand();
        mKeepPageFlag = false;
        if (mIsOneHand) {
            setContentView(R.layout.activity_city_add_one_hand);
        } else {
            setContentView(R.layout.activity_city_add);
        }
        // The store has to exist before initDatas, which skips the hot-city query and the location
        // check when it is null.
        mPersisterner = WeatherStore.getInstance(getApplicationContext());
        // Views are looked up first because initEvents and initBackgroundColor use them.
        initView();
        initEvents();
        initBackgroundColor();
        initDatas();
        // Created in onCreate so it is ready for onResume, which always follows onCreate.
        mPermissionInspector = new WeatherPermissionInspector();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZLog.v(TAG, "onResume");
        // 12 is the request code that onRequestPermissionsResult handles; there, any result that
        // is not granted finishes the page.
        boolean isgranted = mPermissionInspector.isPerssionGranted(this, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        }, 12);
        if (!isgranted) {
            // Keeps the page alive through a leave while permissions are pending; it is only set
            // here, and onUserLeaveHint clears it again.
            mKeepPageFlag = true;
        }
    }

    @Override
    protected void onPause() {
        ZLog.v(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ZLog.v(TAG, "onDestroy");
        if (null != mPermissionInspector) {
            mPermissionInspector.hideDialog();
        }
        // Marks the first launch as done whenever this page is destroyed; see isFirstLaunch.
        isFirstLaunch(getApplicationContext());
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Spends one use of the keep flag: a leave right after a permission check or the Wi-Fi
        // picker keeps the page, while any later plain leave, such as pressing Home, finishes it.
        if (mKeepPageFlag) {
            mKeepPageFlag = false;
        } else {
            finish();
        }
    }

    private void initDatas() {
        mContentResolver = getContentResolver();
        if (mPersisterner != null) {
            // Whatever thread runs this callback, it only stores the list and posts a message, so
            // the grid itself is touched on the handler's thread.
            mPersisterner.getHotCitys(new QueryCallback() {
                @Override
                public void onQueryHotCityComplete(List<CityModel> citys) {

                    super.onQueryHotCityComplete(citys);
                    mHotCityInfos = citys;
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_HOTCITY_DATA_INIT_COMPLETE));
                }
            });
            // With location enabled (default true) and network state 0, the same value startQuery
            // treats as offline, a stored location entry without a city name is removed and
            // location is switched off. Example: opening offline with an empty location model
            // leaves isLocationOpen false, which changes how index 0 is judged in onItemClick and
            // HotCityAdapter.
            boolean isCity = PreferenceUtils.getPrefBoolean(this, "isLocationOpen", true);

            if (isCity) {
                int state = NetUtil.getNetworkState(this);
                if (state == 0) {
                    WeatherModel mLocationCityWeatherData =
                        DataCenter.getInstance(this).getLocationWeather();
                    if (mLocationCityWeatherData == null
                            || mLocationCityWeatherData.getmCityName() == null
                            || mLocationCityWeatherData.getmCityName().isEmpty()) {
                        PreferenceUtils.setPrefBoolean(this, "isLocationOpen", false);
                        DataCenter.getInstance(this)
                        .removeWeatherInfo(mLocationCityWeatherData);
                    }
                }
            }
        }
    }

    private void initView() {
        ImmersionStatusBar();
        mProgressView = (LinearLayout) findViewById(R.id.search_progress_view);
        mNetErrorView = (LinearLayout) findViewById(R.id.search_net_error_view);
        msearchCancelText = (TextView) findViewById(R.id.searchCancel);
        mSearchEmptyText = (TextView) findViewById(R.id.search_empty_text);
        mSearchEmptyImg = (ImageView) findViewById(R.id.search_empty_img);

        mParentLayout = (LinearLayout) findViewById(R.id.rl_city_add);
        mSearchView = (NubiaSearchView) findViewById(R.id.searchView);
        mSearchView.setQueryHint(getString(R.string.city_add_enter_city_name));
        mSearchView.setIconified(false);
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setQuery("", false);
        mSearchView.setOnQueryTextListener(this);
        // The inner text field is looked up by id so its colors can be set here and its text read
        // later by doHandlerMessage and onClick.
        mSearchEditText = (EditText) findViewById(R.id.nubia_search_src_text);
        mSearchEditText.setTextColor(getResources().getColor(R.color.white));
        mSearchEditText.setHintTextColor(getResources().getColor(
                R.color.city_add_search_text_hint_color));

        mHotCityText = (TextView) findViewById(R.id.hotCityText);
        mQueryCityList = (ListView) findViewById(R.id.cityList);
        // In one-hand mode the list stacks from the bottom and scrolls to the end when its data
        // changes; the header stub shifts every item position by one, which onItemClick undoes.
        if (mIsOneHand) {
            mQueryCityList.addHeaderView(new ViewStub(this));
            mQueryCityList.addFooterView(new ViewStub(this));
            mQueryCityList.setStackFromBottom(true);
            mQueryCityList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }
        // Starts with an empty result list, so the search list can be drawn before any result
        // arrives.
        mSearchCityAdapter = new QueryCityAdapter(this);

        mHotCityGrid = (GridView) findViewById(R.id.hotCityGrid);
        // Created now but attached only in CityAddHandler, once hot-city data exists.
        mHotCityAdapter = new HotCityAdapter(this);

        mBackLayout = (LinearLayout) findViewById(R.id.city_add_back_layout);
        mNaviBar = (View) findViewById(R.id.navi_bar);
        mQueryCityList.setAdapter(mSearchCityAdapter);

        mReloadIv = (ImageView) findViewById(R.id.capsule_left_btn);
        mReloadIv.setOnClickListener(this);
        mReloadTv = (TextView) findViewById(R.id.capsule_left_text);

        mNetSettingIv = (ImageView) findViewById(R.id.capsule_right_btn);
        mNetSettingIv.setOnClickListener(this);
        mNetSettingTv = (TextView) findViewById(R.id.capsule_right_text);
    }

    private void initEvents() {
        if (mIsOneHand) {
            // The back control is clickable only in the one-hand layout; onClick finishes the page
            // for it.
            mBackLayout.setOnClickListener(this);
        }
        mSearchEditText.setOnClickListener(this);
        mHotCityGrid.setOnItemClickListener(this);
        mQueryCityList.setOnItemClickListener(this);
        // Hides the keyboard as soon as the user starts dragging the results list.
        mQueryCityList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });
        msearchCancelText.setOnClickListener(this);
        // Tapping the background hides the keyboard; returning false leaves the touch event
        // unconsumed.
        mParentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                }
                return false;
            }
        });

    }

    private void initBackgroundColor() {
        String weatherType = getIntent().getStringExtra("weathertype");
        String timeZoneName = getIntent().getStringExtra("timeZone");
        // A missing or empty weather type, or one equal to the no-information string, falls back
        // to type 0; otherwise the string is parsed. Example: "3" with a night-time timezone gives
        // getBgColor(3, true); night is judged from the timeZone extra in both branches.
        if (weatherType == null || weatherType.isEmpty() ||
                weatherType.equals(WeatherApplication.getInstance().getContext().
                        getResources().getString(R.string.ui_error_no_information_string))) {
            mParentLayout.setBackgroundColor(
                    getResources().getColor(WeatherStateUtils.getBgColor(0,
                            CalendarUtil.isTimeNightByTimezone(timeZoneName))));
        } else {
            mParentLayout.setBackgroundColor(
                    getResources().getColor(WeatherStateUtils.getBgColor(ParseUtil
                                    .parseInt(weatherType),
                            CalendarUtil.isTimeNightByTimezone(timeZoneName))));
        }
    }

    @TargetApi(19)
    private void ImmersionStatusBar() {
        // On API 19 and later the window gets a translucent navigation bar, draws its own system
        // bar backgrounds and uses a transparent status bar, so the color set by
        // initBackgroundColor shows behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the id of the clicked view, since this activity listens to both the search
        // list and the hot grid.
        switch (parent.getId()) {
            case R.id.cityList:
                // the one-hand layout adds a header view, so shift the position back
                CityModel cityInfo = (CityModel) mSearchCityAdapter
                        .getItem(mIsOneHand ? position - 1 : position);
                // The code treats -1 as a city that is not stored yet; in that case the model
                // fetched for the index is replaced below.
                int index = DataCenter.getInstance(this).indexOf(cityInfo.getmAreaID());
                WeatherModel weatherModel = DataCenter.getInstance(this).getWeather(index);
                // New city: builds a type-0 model with area, parent city, name and GMT offset,
                // stores it, requests its weather, then falls through to open MainActivity with
                // index -1.
                if (index == -1) {
                    weatherModel = new WeatherModel();
                    weatherModel.setmAreaID(cityInfo.getmAreaID());
                    weatherModel.setmParentCityID(cityInfo.getmParentCityKey());
                    weatherModel.setmCityName(cityInfo.getName_cn());
                    weatherModel.setmType(0);
                    weatherModel.setGmtOffSet(cityInfo.getGmtOffSet());
                    DataCenter.getInstance(this).addWeatherInfo(weatherModel);
                    if (cityInfo.getmAreaID() == null) {
                        ZLog.w(TAG, "add city whose AreaID is NULL");
                    }
                    OverAllControl.getInstance(getApplicationContext()).queryWeatherInfo(
                            cityInfo.getmAreaID(), cityInfo.getmParentCityKey(),
                            cityInfo.getGmtOffSet(),
                            Constant.OperationType.ACTIVE);
                } else if (index > 0
                        || (index == 0
                        && !PreferenceUtils.getPrefBoolean(
                        WeatherApplication.getInstance().getContext(),
                        "isLocationOpen", true))) {
                    // Reached for an entry above 0, or at 0 while location is off: such a city
                    // counts as already added and the page stays open. An entry at 0 with location
                    // on falls through and opens that entry.
                    ToastUtil.showShort(this, getString(R.string.city_has_benn_added));
                    break;
                }
                String cityName = cityInfo.getName_cn();
                new CityHelper();
                // Example: a new city opens MainActivity with CITY_INDEX Integer.MAX_VALUE; an
                // existing entry at 0 with location on opens it with 0.
                startMainActivity(index, weatherModel);
                break;
            case R.id.hotCityGrid:
                // No position shift here, since the grid has no header view.
                CityModel hotCityInfo = mHotCityInfos.get(position);
                int index1 = DataCenter.getInstance(this).indexOf(hotCityInfo.getmAreaID());
                WeatherModel weatherModel2 =
                        DataCenter.getInstance(this).getWeather(index1);
                // New hot city: stored with area, name and type 0 only, weather requested without
                // parent key or offset, then MainActivity opened. An existing entry at 0 with
                // location on matches neither branch, so the click does nothing.
                if (index1 == -1) {
                    weatherModel2 = new WeatherModel();
                    weatherModel2.setmAreaID(hotCityInfo.getmAreaID());
                    weatherModel2.setmCityName(hotCityInfo.getName_cn());
                    weatherModel2.setmType(0);
                    DataCenter.getInstance(this).addWeatherInfo(weatherModel2);
                    OverAllControl.getInstance(getApplicationContext()).queryWeatherInfo(
                            hotCityInfo.getmAreaID(), Constant.OperationType.ACTIVE);
                    startMainActivity(index1, weatherModel2);
                } else if (index1 > 0
                        || (index1 == 0
                        && !PreferenceUtils.getPrefBoolean(
                        WeatherApplication.getInstance().getContext(),
                        "isLocationOpen", true))) {
                    ToastUtil.showShort(this, getString(R.string.city_has_benn_added));
                }
                break;
            default:
                break;
        }
    }

    private void startMainActivity(int index, WeatherModel weatherModel) {
        Intent resultIntent = new Intent(CityAddActivity.this,
                MainActivity.class);
        resultIntent.setAction("android.intent.action.opencity");
        // -1, a city just appended, is sent as Integer.MAX_VALUE rather than as a position; any
        // other index is sent as is. finish() then closes this page behind the newly started one.
        if (index == -1) {
            resultIntent.putExtra("CITY_INDEX", Integer.MAX_VALUE);
        } else {
            resultIntent.putExtra("CITY_INDEX", index);
        }
        startActivity(resultIntent);
        finish();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the search view; searching already happens on
        // every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Any non-empty text searches its trimmed form; whitespace only, such as "  ", trims to ""
        // and startQuery then changes nothing. Empty text hides every search panel and brings back
        // the hot-city section.
        if (newText.length() > 0) {
            startQuery(newText.trim());
        } else {
            if (mQueryCityList.getVisibility() == View.VISIBLE) {
                mQueryCityList.setVisibility(View.GONE);
            }
            // The empty image and text are always shown and hidden as a pair, so checking both
            // visible is enough to know the empty state is on.
            if (mSearchEmptyImg.getVisibility() == View.VISIBLE
                    && mSearchEmptyText.getVisibility() == View.VISIBLE) {
                mSearchEmptyText.setVisibility(View.GONE);
                mSearchEmptyImg.setVisibility(View.GONE);
            }
            if (mProgressView.getVisibility() == View.VISIBLE) {
                mProgressView.setVisibility(View.GONE);
            }
            if (mNetErrorView.getVisibility() == View.VISIBLE) {
                mNetErrorView.setVisibility(View.GONE);
            }
            if (mHotCityText.getVisibility() == View.GONE) {
                mHotCityText.setVisibility(View.VISIBLE);
            }
            if (mHotCityGrid.getVisibility() == View.GONE) {
                mHotCityGrid.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    public void startQuery(String query) {
        // Public so the reload button can rerun it with the raw field text; empty input is
        // ignored.
        if (!TextUtils.isEmpty(query)) {
            // Hides old results, the hot section and the empty view before choosing between the
            // offline panel and a new search.
            if (mQueryCityList.getVisibility() == View.VISIBLE) {
                mQueryCityList.setVisibility(View.GONE);
            }
            if (mHotCityText.getVisibility() == View.VISIBLE) {
                mHotCityText.setVisibility(View.GONE);
            }
            if (mHotCityGrid.getVisibility() == View.VISIBLE) {
                mHotCityGrid.setVisibility(View.GONE);
            }
            if (mSearchEmptyImg.getVisibility() == View.VISIBLE
                    && mSearchEmptyText.getVisibility() == View.VISIBLE) {
                mSearchEmptyText.setVisibility(View.GONE);
                mSearchEmptyImg.setVisibility(View.GONE);
            }
            // State 0 shows the network error panel and starts no search; otherwise the progress
            // view appears, the error panel is hidden and the search starts through
            // OverAllControl. doHandlerMessage later hides the progress view again.
            if (NetUtil.getNetworkState(this) == 0) {
                if (mNetErrorView.getVisibility() == View.GONE) {
                    mNetErrorView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mProgressView.getVisibility() == View.GONE) {
                    mProgressView.setVisibility(View.VISIBLE);
                }
                if (mNetErrorView.getVisibility() == View.VISIBLE) {
                    mNetErrorView.setVisibility(View.GONE);
                }
                OverAllControl.getInstance(getApplicationContext()).searchCities(query);
            }

        }
    }

    /**
     * Handles only MSG_HOTCITY_DATA_INIT_COMPLETE; attaching the adapter here is what first makes
     * HotCityAdapter read mHotCityInfos.
     */
    private class CityAddHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HOTCITY_DATA_INIT_COMPLETE:
                    mHotCityGrid.setAdapter(mHotCityAdapter);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Backs the search list with the latest result list; setSearchResultData keeps the caller's
     * list object itself, so changes made to it later show on the next redraw.
     */
    private class QueryCityAdapter extends BaseAdapter {
        private Context mContext;
        private List<CityModel> mResultCityInfos;
        private LayoutInflater mInflater;

        public QueryCityAdapter(Context context) {
            mContext = context;
            mResultCityInfos = new ArrayList<CityModel>();
            mInflater = LayoutInflater.from(mContext);
        }

        public void setSearchResultData(List<CityModel> result) {
            mResultCityInfos = result;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null result list counts as empty.
            return mResultCityInfos == null ? 0 : mResultCityInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions here are list positions without the one-hand header, which onItemClick
            // subtracts before calling this.
            return mResultCityInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            CityModel cityInfo = (CityModel) getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.city_query_list_item, parent, false);
                holder = new ViewHolder();
                holder.nameTv = (TextView) convertView.findViewById(R.id.citylst_name);
                holder.cityTv = (TextView) convertView.findViewById(R.id.citylst_city);
                holder.provinceTv = (TextView) convertView.findViewById(R.id.citylst_province);
                holder.countryTv = (TextView) convertView.findViewById(R.id.citylst_country);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field is reset before filling because rows are recycled, and a result with
            // fewer parts would otherwise keep the previous row's text.
            holder.countryTv.setText(cityInfo.getCountry());
            holder.provinceTv.setText(null);
            holder.cityTv.setText(null);
            holder.nameTv.setText(null);
            // Province and city get a trailing full-width comma and space unless every broader
            // level above them is absent; the name always gets one. Example: country "C", province
            // "P", city "X", name "N" give "C", "P， ", "X， ", "N， "; without a country the
            // province has no comma, and without country and province the city has none.
            if (cityInfo.getCountry() == null) {
                holder.provinceTv.setText(cityInfo.getProvince());
            } else {
                if (cityInfo.getProvince() != null) {
                    holder.provinceTv.setText(cityInfo.getProvince() + "\uff0c ");
                }
            }
            if (cityInfo.getProvince() == null && cityInfo.getCountry() == null) {
                holder.cityTv.setText(cityInfo.getCity_cn());
            } else {
                if (cityInfo.getCity_cn() != null) {
                    holder.cityTv.setText(cityInfo.getCity_cn() + "\uff0c ");
                }
            }
            if (cityInfo.getName_cn() != null) {
                holder.nameTv.setText(cityInfo.getName_cn() + "\uff0c ");
            }
            // The name is hidden when it equals the city name so the same word is not shown twice;
            // the else branch restores it on a recycled row that was hidden before.
            if (!TextUtils.isEmpty(cityInfo.getCity_cn()) &&
                    cityInfo.getCity_cn().equals(cityInfo.getName_cn())) {
                holder.nameTv.setVisibility(View.GONE);
            } else if (holder.nameTv.getVisibility() == View.GONE) {
                holder.nameTv.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView nameTv;
            TextView cityTv;
            TextView provinceTv;
            TextView countryTv;
        }
    }

    /**
     * Draws one cell per hot city and marks cities already stored. getCount reads mHotCityInfos
     * directly, so it relies on being attached only after that list is set.
     */
    private class HotCityAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public HotCityAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mHotCityInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mHotCityInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.hotcity_grid_item, parent, false);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.hotcity_checkbox);
                holder.cityText = (TextView) convertView.findViewById(R.id.hotcity_name);
                // Captures the layout's own text colors once per inflated cell so a recycled cell
                // can be restored after being greyed.
                holder.defaultColors = holder.cityText.getTextColors();

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.cityText.setText(mHotCityInfos.get(position).getName_cn());
            // Looked up on every bind, so the marks follow DataCenter whenever the grid redraws.
            int index1 = DataCenter.getInstance(mContext).indexOf(mHotCityInfos.get(position)
                    .getmAreaID());
            // Same rule as onItemClick: an index above 0, or 0 while location is off, means
            // already added and gets the hint color and check mark; anything else, including -1,
            // gets the default colors and no mark.
            if (index1 > 0) {
                holder.cityText.setTextColor(getResources().getColor(
                        R.color.city_add_hot_city_text_hint_color));
                holder.checkbox.setVisibility(View.VISIBLE);
            } else if (index1 == 0
                    && !PreferenceUtils.getPrefBoolean(
                    WeatherApplication.getInstance().getContext(),
                    "isLocationOpen", true)) {
                holder.cityText.setTextColor(getResources().getColor(
                        R.color.city_add_hot_city_text_hint_color));
                holder.checkbox.setVisibility(View.VISIBLE);
            } else {
                holder.cityText.setTextColor(holder.defaultColors);
                holder.checkbox.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView checkbox;
            TextView cityText;
            ColorStateList defaultColors;
        }
    }

    @Override
    protected void doHandlerMessage(Message msg) {

        // Any message ends the progress state first.
        if (mProgressView.getVisibility() == View.VISIBLE) {
            mProgressView.setVisibility(View.GONE);
        }

        // If the field was emptied while a search was running, the hot section comes back and the
        // message is dropped, so late results do not replace it.
        if (mSearchEditText != null && mSearchEditText.getText() != null) {
            String query = mSearchEditText.getText().toString();
            if (TextUtils.isEmpty(query)) {
                if (mHotCityText.getVisibility() == View.GONE) {
                    mHotCityText.setVisibility(View.VISIBLE);
                }
                if (mHotCityGrid.getVisibility() == View.GONE) {
                    mHotCityGrid.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
        // From here on a query is present, so the hot section stays hidden.
        if (mHotCityText.getVisibility() == View.VISIBLE) {
            mHotCityText.setVisibility(View.GONE);
        }
        if (mHotCityGrid.getVisibility() == View.VISIBLE) {
            mHotCityGrid.setVisibility(View.GONE);
        }
        switch (msg.what) {
            // A list payload hides the empty and error views and shows the results in reversed
            // order. Collections.reverse changes msg.obj in place and the adapter keeps that same
            // list. Example: [A, B, C] is shown as C, B, A; in one-hand mode, stacked from the
            // bottom, A sits at the bottom edge.
            case 1048583:
                if (mSearchEmptyImg.getVisibility() == View.VISIBLE
                        && mSearchEmptyText.getVisibility() == View.VISIBLE) {
                    mSearchEmptyText.setVisibility(View.GONE);
                    mSearchEmptyImg.setVisibility(View.GONE);
                }
                if (mNetErrorView.getVisibility() == View.VISIBLE) {
                    mNetErrorView.setVisibility(View.GONE);
                }
                if (msg.obj instanceof List<?>) {
                    List<CityModel> citys = (List<CityModel>) msg.obj;
                    // A null or empty list stops before the list is made visible, so the results
                    // list stays as startQuery left it, hidden.
                    if (citys == null || citys.size() == 0) {
                        break;
                    }
                    if (mQueryCityList.getVisibility() == View.GONE) {
                        mQueryCityList.setVisibility(View.VISIBLE);
                    }
                    Collections.reverse(citys);
                    mSearchCityAdapter.setSearchResultData(citys);
                    mSearchCityAdapter.notifyDataSetChanged();
                }
                break;
            // Shows the empty-result image and text together and hides the error panel and the
            // results list.
            case 1048584:
                if (mSearchEmptyImg.getVisibility() == View.GONE
                        && mSearchEmptyText.getVisibility() == View.GONE) {
                    mSearchEmptyText.setVisibility(View.VISIBLE);
                    mSearchEmptyImg.setVisibility(View.VISIBLE);
                }
                if (mNetErrorView.getVisibility() == View.VISIBLE) {
                    mNetErrorView.setVisibility(View.GONE);
                }
                if (mQueryCityList.getVisibility() == View.VISIBLE) {
                    mQueryCityList.setVisibility(View.GONE);
                }
                break;
            // Shows the network error panel and hides the empty view and the results list.
            case 1048585:
                if (mNetErrorView.getVisibility() == View.GONE) {
                    mNetErrorView.setVisibility(View.VISIBLE);
                }
                if (mSearchEmptyImg.getVisibility() == View.VISIBLE
                        && mSearchEmptyText.getVisibility() == View.VISIBLE) {
                    mSearchEmptyText.setVisibility(View.GONE);
                    mSearchEmptyImg.setVisibility(View.GONE);
                }
                if (mQueryCityList.getVisibility() == View.VISIBLE) {
                    mQueryCityList.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel restores the idle layout and clears the field before finishing the page.
            case R.id.searchCancel:
                if (mHotCityText.getVisibility() == View.GONE) {
                    mHotCityText.setVisibility(View.VISIBLE);
                }
                if (mHotCityGrid.getVisibility() == View.GONE) {
                    mHotCityGrid.setVisibility(View.VISIBLE);
                }
                if (mQueryCityList.getVisibility() == View.VISIBLE) {
                    mQueryCityList.setVisibility(View.GONE);
                }
                if (mSearchEmptyImg.getVisibility() == View.VISIBLE
                        && mSearchEmptyText.getVisibility() == View.VISIBLE) {
                    mSearchEmptyText.setVisibility(View.GONE);
                    mSearchEmptyImg.setVisibility(View.GONE);
                }
                if (mNetErrorView.getVisibility() == View.VISIBLE) {
                    mNetErrorView.setVisibility(View.GONE);
                }
                if (mProgressView.getVisibility() == View.VISIBLE) {
                    mProgressView.setVisibility(View.GONE);
                }
                if (mSearchEditText != null) {
                    mSearchEditText.setText("");
                }
                finish();
                break;
            case R.id.city_add_back_layout:
                finish();
                break;
            // Reload reruns the search with the untrimmed field text; an empty field does nothing
            // in startQuery.
            case R.id.capsule_left_btn:
                if (mSearchEditText != null && mSearchEditText.getText() != null) {
                    String query = mSearchEditText.getText().toString();
                    startQuery(query);
                }
                break;
            case R.id.capsule_right_btn:
                setNet();
                break;
            default:
                break;
        }
    }

    public void setNet() {
        // Set first because starting another activity gives this page a leave hint, and without
        // the flag onUserLeaveHint would finish it while the picker is open.
        mKeepPageFlag = true;

        final Intent intent = new Intent();
        // Opens the system Wi-Fi picker by its action string.
        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");

        startActivity(intent);
    }

    /**
     * Shows a non-cancelable dialog only when isSupportCta is true and the isCTA preference is
     * still false. Cancel finishes the page; OK stores isCTA true, so later calls show nothing.
     */
    private void checkCTA() {
        // 0 means the dialog may be needed; it becomes 1 when isSupportCta returns false.
        int isNeedAlertCTA = 0;
        if (!WeatherApplication.getInstance().isSupportCta()) {
            isNeedAlertCTA = 1;
        }
        if (isNeedAlertCTA == 0
                && !PreferenceUtils.getPrefBoolean(CityAddActivity.this,
                "isCTA", false)) {
            String message = getResources().getString(R.string.cta_text);
            String title = getResources().getString(R.string.cta_title);
            NubiaCenterAlertDialog.Builder builder = new NubiaCenterAlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setView(R.layout.dialog_cta_permission);
            builder.setTitle(title);
            builder.setNegativeButton(getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            CityAddActivity.this.finish();
                        }

                    });
            builder.setPositiveButton(getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceUtils.setPrefBoolean(
                                    WeatherApplication.getInstance().getContext(),
                                    "isCTA", true);
                            dialog.cancel();
                        }
                    });
            NubiaCenterAlertDialog mDialog = builder.create();
            mDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // For request code 12, the first result that is not granted finishes the page; an
            // empty result array runs no loop pass and leaves the page open.
            case 12: {
                if (grantResults != null && grantResults.length == 0) {

                }
                // If request is cancelled, the result arrays are empty.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        finish();
                        break;
                    }
                }
                break;

            }

            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    public void isFirstLaunch(Context context) {
        // Clears the isFirstLaunch flag in the default preferences the first time it runs; later
        // calls find it false and write nothing. apply writes in the background, but reads in the
        // same process already see false.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isFirstLaunch = sharedPref.getBoolean("isFirstLaunch", true);
        if (isFirstLaunch) {
            sharedPref.edit().putBoolean("isFirstLaunch", false).apply();

        }
    }
}
