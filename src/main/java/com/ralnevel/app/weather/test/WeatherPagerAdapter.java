package com.ralnevel.app.weather.test;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevel.app.weather.api.WeatherAnimation;

import java.util.ArrayList;

/**
 * Pages of the weather test screen: one ready-made view per page, shown over the shared weather
 * GLSurfaceView. The animation itself is switched by the activity when a page is selected, so the
 * adapter only adds and removes the page views.
 */
public class WeatherPagerAdapter extends PagerAdapter {

    private final ArrayList<View> mViews;

    /**
     * @param context the activity (not needed by the pages, which are already inflated)
     * @param views the page views, in page order; the list is used, not copied
     * @param weatherAnimation the screen's animation; switched by the activity, not here
     */
    public WeatherPagerAdapter(Context context, ArrayList<View> views, WeatherAnimation weatherAnimation) {
        mViews = views != null ? views : new ArrayList<View>();
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A view still attached elsewhere (e.g. after a quick swipe back) must leave its old parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
