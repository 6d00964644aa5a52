/*
 * Runs a full-screen weather demo: a GLSurfaceView drawn by WeatherAnimation with a four-page
 * ViewPager on top. Each page index has an entry in mCityWeatherTypeList. Swiping to a page
 * switches the animation to that entry and shows its name in the label. The next and previous
 * buttons step through every WeatherType and store the pick as the current page's entry. onCreate
 * must fill the list and find the label before initButton runs, because initButton reads the
 * current page's entry. Lifecycle calls are forwarded to the animation: pause in onStop, resume
 * plus reapplying the current page's type in onResume, and destroy in onDestroy.
 */
package com.ralnevel.app.weather.test;

import android.app.Activity;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralnevel.R;
import com.ralnevel.app.weather.api.WeatherAnimation;
import com.ralnevel.app.weather.api.WeatherCreateListener;
import com.ralnevel.app.weather.api.WeatherType;

import java.util.ArrayList;

public class WeatherTestActivity extends Activity {

    private GLSurfaceView mGLSurfaceView;
    private ViewPager mViewPager;
    private WeatherAnimation mWeatherAnimation;
    private TextView mWeatherTypeTextView;
    /**
     * This is a single ordinal cursor shared by both buttons and every page. After a swipe, "next"
     * continues from the last type picked with a button, not from the new page's type.
     */
    private int mCurrType = WeatherType.WEATHER_DAY_DEFAULT.ordinal();
    /**
     * Indexed by page position, so it needs at least as many entries as pages (four here).
     */
    private ArrayList<WeatherType> mCityWeatherTypeList = new ArrayList<WeatherType>();
    /**
     * Set true only at the end of onCreate. Every onResume, including the first, then forces the
     * type stored for the current page.
     */
    private boolean mIsCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置透明状态栏
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // The animation object is created before the layout exists. Its onCreate therefore waits
        // until the GLSurfaceView has been found in the inflated layout.
        mWeatherAnimation = new WeatherAnimation(this);

        setContentView(R.layout.activity_simple_test);
        mGLSurfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);

        mWeatherAnimation.onCreate(mGLSurfaceView);

        // These four entries map to page indices 0 to 3 in this order. A type may repeat, as pages
        // 2 and 3 both start as sand storm.
        mCityWeatherTypeList.add(WeatherType.WEATHER_NIGHT_SUNNY);

        mCityWeatherTypeList.add(WeatherType.WEATHER_NIGHT_CLOUDY);
        mCityWeatherTypeList.add(WeatherType.WEATHER_DAY_SAND_STORM);
        mCityWeatherTypeList.add(WeatherType.WEATHER_DAY_SAND_STORM);

        // The label must be found before initButton, which sets its first text.
        mWeatherTypeTextView = (TextView) findViewById(R.id.types_text_view);
        initViewPager();
        initButton();
        mIsCreated = true;
        mWeatherAnimation.setWeatherListener(listener);
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // The pages are inflated with no parent and handed to the adapter together with the
        // animation. Their order here matches the type list indices.
        View contentView1 = LayoutInflater.from(this).inflate(R.layout.weather_content_item, null);
        View contentView2 = LayoutInflater.from(this).inflate(R.layout.weather_content_item_pager2, null);
        View contentView3 = LayoutInflater.from(this).inflate(R.layout.weather_content_item_pager3, null);
        View contentView4 = LayoutInflater.from(this).inflate(R.layout.weather_content_item_pager4, null);
        ArrayList<View> arrayList = new ArrayList<>();
        arrayList.add(contentView1);
        arrayList.add(contentView2);
        arrayList.add(contentView3);
        arrayList.add(contentView4);
        WeatherPagerAdapter pagerAdapter = new WeatherPagerAdapter(this, arrayList, mWeatherAnimation);
        mViewPager.setAdapter(pagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The type is read from the list rather than from the page view. A type picked
                // with the buttons while on a page is therefore shown again when the user swipes
                // back to it.
                mWeatherAnimation.switchWeatherAnimation(mCityWeatherTypeList.get(position));
                mWeatherAnimation.resetWeatherAlpha(1f);
                mWeatherTypeTextView.setText(getWeatherInfo(mCityWeatherTypeList.get(position)));
                Log.e("wam", "onPageSelected");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:  // 当前没有滑动
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING: // 拖动
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:  // 手指已经离开屏幕，仍在滑动
                        break;
                }
            }
        });
    }

    private void initButton() {
        Button button = (Button) findViewById(R.id.button_next);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances the shared cursor, shows that type and overwrites the current page's
                // entry, so the page keeps the choice.
                WeatherType weatherType = getNextWeather();
                mWeatherAnimation.switchWeatherAnimation(weatherType);
                mCityWeatherTypeList.set(mViewPager.getCurrentItem(), weatherType);
                mWeatherTypeTextView.setText(getWeatherInfo(weatherType));
            }
        });

        Button preButton = (Button) findViewById(R.id.button_pre);
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the next button but steps the cursor backward.
                WeatherType weatherType = getLastWeather();
                mWeatherAnimation.switchWeatherAnimation(weatherType);
                mCityWeatherTypeList.set(mViewPager.getCurrentItem(), weatherType);
                mWeatherTypeTextView.setText(getWeatherInfo(weatherType));
            }
        });

        // Sets the label for the page shown at creation. Without this line the label stays empty
        // until a swipe or a button press.
        mWeatherTypeTextView.setText(getWeatherInfo(mCityWeatherTypeList.get(mViewPager.getCurrentItem())));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animation is paused only in onStop. It keeps running while the activity is paused
        // but still visible.
        mWeatherAnimation.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate at startup, so the animation is resumed before the first
        // page's type is applied.
        mWeatherAnimation.onResume();
        if (mIsCreated) {
            // Shows the type stored for the current page, matching its label.
            mWeatherAnimation.switchWeather(mCityWeatherTypeList.get(mViewPager.getCurrentItem()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWeatherAnimation.onDestroy();
    }

    /**
     * Moves the cursor back one ordinal. Example: from WEATHER_DAY_DEFAULT's ordinal, the
     * decrement falls below it and wraps to WEATHER_MAX.ordinal() - 1, the last type before
     * WEATHER_MAX. WEATHER_MAX itself is never returned.
     */
    private WeatherType getLastWeather() {
        mCurrType--;
        if (mCurrType < WeatherType.WEATHER_DAY_DEFAULT.ordinal()) {
            mCurrType = WeatherType.WEATHER_MAX.ordinal() - 1;
        }
        return WeatherType.values()[mCurrType];
    }

    /**
     * Moves the cursor forward one ordinal. When it reaches WEATHER_MAX's ordinal it wraps back to
     * WEATHER_DAY_DEFAULT, so stepping forward cycles through every type below WEATHER_MAX.
     */
    private WeatherType getNextWeather() {
        mCurrType++;
        if (mCurrType >= WeatherType.WEATHER_MAX.ordinal()) {
            mCurrType = WeatherType.WEATHER_DAY_DEFAULT.ordinal();
        }
        return WeatherType.values()[mCurrType];
    }

    private WeatherCreateListener listener = new WeatherCreateListener() {
        @Override
        public void createSuccess() {
            mGLSurfaceView.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * Returns a string resource id that setText(int) resolves. The array is indexed by the enum
     * ordinal, so its entries must follow WeatherType's declaration order. A type whose ordinal is
     * at or past the array length throws ArrayIndexOutOfBoundsException.
     */
    private int getWeatherInfo(WeatherType weatherType) {
        int stringResource[] = {R.string.WEATHER_DAY_DEFAULT, R.string.WEATHER_DAY_SUNNY, R.string.WEATHER_DAY_CLOUDY
                , R.string.WEATHER_DAY_OVERCAST, R.string.WEATHER_DAY_THUNDER_SHOWER, R.string.WEATHER_DAY_THUNDER_SHOWER_HAIL
                , R.string.WEATHER_DAY_RAIN_SNOW, R.string.WEATHER_DAY_HAIL, R.string.WEATHER_DAY_RAIN_HAIL
                , R.string.WEATHER_DAY_LIGHT_RAIN, R.string.WEATHER_DAY_MODERATE_RAIN, R.string.WEATHER_DAY_HEAVY_RAIN
                , R.string.WEATHER_DAY_STORM, R.string.WEATHER_DAY_LIGHT_SNOW, R.string.WEATHER_DAY_MODERATE_SNOW
                , R.string.WEATHER_DAY_HEAVY_SNOW, R.string.WEATHER_DAY_BLIZZARD, R.string.WEATHER_DAY_FOG
                , R.string.WEATHER_DAY_HAZE, R.string.WEATHER_DAY_DUST, R.string.WEATHER_DAY_SAND_STORM

                , R.string.WEATHER_NIGHT_DEFAULT, R.string.WEATHER_NIGHT_SUNNY, R.string.WEATHER_NIGHT_CLOUDY
                , R.string.WEATHER_NIGHT_OVERCAST, R.string.WEATHER_NIGHT_THUNDER_SHOWER, R.string.WEATHER_NIGHT_THUNDER_SHOWER_HAIL
                , R.string.WEATHER_NIGHT_RAIN_SNOW, R.string.WEATHER_NIGHT_HAIL, R.string.WEATHER_NIGHT_RAIN_HAIL
                , R.string.WEATHER_NIGHT_LIGHT_RAIN, R.string.WEATHER_NIGHT_MODERATE_RAIN, R.string.WEATHER_NIGHT_HEAVY_RAIN
                , R.string.WEATHER_NIGHT_STORM, R.string.WEATHER_NIGHT_LIGHT_SNOW, R.string.WEATHER_NIGHT_MODERATE_SNOW
                , R.string.WEATHER_NIGHT_HEAVY_SNOW, R.string.WEATHER_NIGHT_BLIZZARD, R.string.WEATHER_NIGHT_FOG
                , R.string.WEATHER_NIGHT_HAZE, R.string.WEATHER_NIGHT_DUST, R.string.WEATHER_NIGHT_SAND_STORM
        };

        return stringResource[weatherType.ordinal()];

    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition is called right after finish so the closing transition uses
        // the platform fade animations.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
