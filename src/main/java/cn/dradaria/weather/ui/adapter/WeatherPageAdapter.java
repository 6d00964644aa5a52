/*
 * Supplies one WeatherPageFragment per city to a ViewPager, taking the city list from DataCenter
 * and reacting to its change notifications. An observer registered in the constructor turns each
 * notification into a message on a Handler owned by this adapter. City-list changes (switch,
 * clear, remove, add) queue a full reload through setData. Weather updates wait 500 ms and then go
 * to doUpdate, which reloads after a second, or when the current page's animation stops, depending
 * on whether the update is for the page on screen. After each reload, what 1 is sent to the main
 * screen's handler. Fragments that have been created are kept by position in mFragmentMap, so they
 * can be refreshed, looked up by id and released when destroyed.
 */
package cn.dradaria.weather.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Trace;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import cn.dradaria.weather.R;
import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.ui.activity.MainActivity;
import cn.dradaria.weather.ui.view.WeatherPageFragment;
import cn.dradaria.weather.utils.PreferenceUtils;
import cn.dradaria.weather.utils.ZLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class WeatherPageAdapter extends FragmentStatePagerAdapter
        implements IconPagerAdapter {

    private Context mContext = null;
    private List<WeatherModel> mCityWeathers = new ArrayList<WeatherModel>();
    /**
     * Copy of the list as it was before the last reload; getItemPosition compares it with
     * mCityWeathers to tell which pages moved.
     */
    private List<WeatherModel> mOldCityWeathers = new ArrayList<WeatherModel>();
    private DataCenterObserver mDataObserver = null;
    /**
     * Guards the city list across setData, getItem, getItemById, getCount and the observer
     * callback.
     */
    private Object mLock = new Object();
    public static final String TAG = "WeatherPageAdapter";
    private int mChildCount = 0;
    /**
     * Page icons; getIconResId returns index 1 when location is on and index 0 otherwise.
     */
    private int[] ICONS = {
            R.drawable.indicator,
            R.drawable.location,
    };
    private ViewPager mViewPager;
    /**
     * Message codes handled by UpdateHanlder; EMPTY_UPDATE is the fallback reload queued while
     * waiting for an animation to stop.
     */
    private static final int MESSAGE_UPDATE_ADAPTER = 0x08000000;
    private static final int MESSAGE_UPDATE_INFO = 0x08000001;
    private static final int MESSAGE_EMPTY_UPDATE = 0x08000002;
    private Handler mHandler = new UpdateHanlder();
    private Handler mWeatherMainHandler = null;
    /**
     * When true, setData always takes the save-and-refresh path, even while the current list is
     * empty.
     */
    private boolean mIsPressButton = false;
    /**
     * Live fragments keyed by page position, filled by getItem and emptied by destroyItem and
     * onDestory.
     */
    private Map<Integer, WeatherPageFragment> mFragmentMap =
            new LinkedHashMap<Integer, WeatherPageFragment>();

    public WeatherPageAdapter(Context context, FragmentManager fm,
            MainActivity.WeatherMainHandler weatherMainHandler, boolean isPressButton) {
        super(fm);
        mIsPressButton = isPressButton;
        this.mContext = context;
        mDataObserver = new DataCenterObserver();
        // The list is loaded before the observer is registered, so the first pages reflect
        // DataCenter's current state.
        setData();
        DataCenter.getInstance(mContext).addObserver(mDataObserver);
        mWeatherMainHandler = weatherMainHandler;
    }

    /**
     * Once the adapter already has cities, or mIsPressButton is set, the current list is saved
     * into mOldCityWeathers, the list is replaced, and each live fragment gets the new model at
     * its position and is refreshed. On a first load, the list is filled and the pager is notified
     * only if DataCenter returned cities. Exceptions are logged and not rethrown.
     */
    public void setData() {
        synchronized (mLock) {
            try {
                List<WeatherModel> weathers = DataCenter.getInstance(mContext)
                        .getWeatherInfoList();
                if (mIsPressButton
                        || !(mCityWeathers == null || mCityWeathers.isEmpty()
                        || mCityWeathers.size() < 1)) {
                    mOldCityWeathers.clear();
                    for (WeatherModel m : mCityWeathers) {
                        mOldCityWeathers.add(m);
                    }
                    mCityWeathers.clear();
                    for (WeatherModel m : weathers) {
                        mCityWeathers.add(m);
                    }
                    // Notifying before the fragment loop makes the pager call getItemPosition
                    // while mOldCityWeathers still holds the list from just before this reload.
                    notifyDataSetChanged();
                    Trace.beginSection("setdata notifyDataSetChanged END");
                    try {
                        Set<Integer> keys = mFragmentMap.keySet();
                        for (Integer k : keys) {
                            WeatherPageFragment fragment = mFragmentMap
                                    .get(k);
                            fragment.setWeatherModel(mCityWeathers.get(k));
                            fragment.refresh();
                        }
                    } finally {
                        Trace.endSection();
                    }
                } else {
                    mCityWeathers.clear();
                    if (weathers != null && !weathers.isEmpty()) {
                        for (WeatherModel m : weathers) {
                            mCityWeathers.add(m);
                        }
                        notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                ZLog.e(TAG, TAG + " Exception", e);
            }
        }
    }

    public void removeObserver() {
        DataCenter.getInstance(mContext).deleteObserver(mDataObserver);

    }

    /**
     * Removes each live fragment's handler and forgets them all; removeObserver is the separate
     * call that stops DataCenter callbacks.
     */
    public void onDestory() {
        if (mFragmentMap != null && mFragmentMap.size() > 0) {
            Set<Integer> keys = mFragmentMap.keySet();
            for (Integer k : keys) {
                WeatherPageFragment fragment = mFragmentMap.get(k);
                fragment.removeHandler();
            }
            mFragmentMap.clear();
        }
    }

    /**
     * Returns the live fragment at that position, or null if none has been created there or it was
     * destroyed.
     */
    public Fragment getItemById(int index) {
        synchronized (mLock) {
            if ((mCityWeathers != null || !mCityWeathers.isEmpty())
                    && mFragmentMap.get(index)!= null) {
                return mFragmentMap.get(index);
            } else {
                return null;
            }
        }
    }

    @Override
    public Fragment getItem(int index) {
        synchronized (mLock) {
            WeatherPageFragment mFragment = null;
            if ((mCityWeathers != null || !mCityWeathers.isEmpty())
                    && (index >= 0 && index < getCount())) {
                WeatherModel weather = mCityWeathers.get(index);
                mFragment = new WeatherPageFragment();
                mFragment.setWeatherModel(weather);
                mFragmentMap.put(index, mFragment);
            }
            return mFragment;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The fragment's handler is removed and its map entry dropped before the base class
        // removes it, so setData and getItemById no longer reach it.
        if (mFragmentMap.get(position) != null) {
            WeatherPageFragment fragment = mFragmentMap.get(position);
            fragment.removeHandler();
            mFragmentMap.remove(position);
        }
        super.destroyItem(container, position, object);

    }

    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        synchronized (mLock) {
            return mCityWeathers != null ? mCityWeathers.size() : 0;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        WeatherPageFragment fg = (WeatherPageFragment) object;
        WeatherModel m = fg.getWeatherModel();
        int oldIndex = -1;
        int index = -1;
        for (int i = 0; i < mOldCityWeathers.size(); i ++) {
            WeatherModel w = mOldCityWeathers.get(i);
            if (w.getmCityName().equals(m.getmCityName()) &&
                    w.getmAreaID().equals(m.getmAreaID())) {
                oldIndex = i;
            }
        }
        for (int i = 0; i < mCityWeathers.size(); i ++) {
            WeatherModel w = mCityWeathers.get(i);
            if (w.getmCityName().equals(m.getmCityName()) &&
                    w.getmAreaID().equals(m.getmAreaID())) {
                index = i;
            }
        }
        if (oldIndex != index) {
            oldIndex = -2;
        }   else {
            oldIndex = -1;
        }
        return  oldIndex;
    }

    /**
     * Bounds-checked access that returns null for an index outside the list.
     */
    public WeatherModel getModel(int index) {
        if (mCityWeathers != null && index >= 0 && index < mCityWeathers.size()) {
            return mCityWeathers.get(index);
        }
        return null;
    }

    public void doUpdate(DataCenter.ObserverObject o) {
        // Weather updates are ignored until setViewPager is called or while the current page lies
        // beyond the list.
        if (mViewPager == null) {
            return;
        }
        int currentIndex = mViewPager.getCurrentItem();
        if (mCityWeathers == null || (mCityWeathers != null && currentIndex >= mCityWeathers.size())) {
            return;
        }

        WeatherModel model = mCityWeathers.get(currentIndex);

        if (model == null || model.getmAreaID() == null) {
            return;
        } else if (!(model.getmAreaID().equals(o.getmAreaID()) && (model.getmCityName()
                .equals(o.getmCityName())))) {
            final Message message = Message.obtain();
            message.what = MESSAGE_UPDATE_ADAPTER;
            if (mHandler.hasMessages(MESSAGE_UPDATE_ADAPTER)) {
                mHandler.removeMessages(MESSAGE_UPDATE_ADAPTER);
            }
            mHandler.sendMessageDelayed(message, 1000);
            return;
        }
        WeatherPageFragment fragment = mFragmentMap.get(currentIndex);
        if (fragment == null) {
            return;
        }
        // For the city on screen, the reload waits for the page's animation: the callback cancels
        // the fallback and reloads at once.
        fragment.setAnimationListener(new IAnimationStopCallBack() {
            @Override
            public void refreshData() {
                if (mHandler.hasMessages(MESSAGE_EMPTY_UPDATE)) {
                    mHandler.removeMessages(MESSAGE_EMPTY_UPDATE);
                }
                Message message = Message.obtain();
                message.what = MESSAGE_UPDATE_ADAPTER;
                mHandler.sendMessage(message);
            }
        });
        // Fallback that reloads after one second if the animation callback never comes.
        Message message = Message.obtain();
        message.what = MESSAGE_EMPTY_UPDATE;
        mHandler.sendMessageDelayed(message, 1000);
        // If stopAnimation returns false, the fallback is dropped and the reload is sent at once
        // instead of waiting for the callback.
        if (!fragment.stopAnimation()) {
            if (mHandler.hasMessages(MESSAGE_EMPTY_UPDATE)) {
                mHandler.removeMessages(MESSAGE_EMPTY_UPDATE);
            }
            message = Message.obtain();
            message.what = MESSAGE_UPDATE_ADAPTER;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public int getIconResId(int index) {
        // The preference isLocationOpen defaults to true, and the same icon is returned for every
        // index.
        boolean isLocation = PreferenceUtils
                .getPrefBoolean(WeatherApplication.getInstance().getContext(),
                        "isLocationOpen", true);
        return isLocation ? ICONS[1] : ICONS[0];
    }

    /**
     * Runs under mLock; a non-null argument must be a DataCenter.ObserverObject, and other
     * operation types are ignored.
     */
    private class DataCenterObserver implements Observer {
        @Override
        public void update(Observable observable, Object obj) {
            synchronized (mLock) {
                if (obj != null) {
                    DataCenter.ObserverObject o = (DataCenter.ObserverObject) obj;
                    DataCenter.OperationType operationType = o.getmOperationType();
                    if ((operationType == DataCenter.OperationType.UPDATE
                            || operationType == DataCenter.OperationType.UPDATE_LOCATION)) {
                        Message message = Message.obtain();
                        message.what = MESSAGE_UPDATE_INFO;
                        message.obj = o;
                        // When this same object is already pending, its pending info message is
                        // removed before the new one is queued.
                        if (mHandler.hasMessages(MESSAGE_UPDATE_INFO, o)) {
                            mHandler.removeMessages(MESSAGE_UPDATE_INFO, o);
                        }
                        // The 500 ms delay lets repeated updates for one object collapse into a
                        // single doUpdate.
                        mHandler.sendMessageDelayed(message, 500);
                    } else if (operationType == DataCenter.OperationType.SWTICH
                            || operationType == DataCenter.OperationType.CLEAR
                            || operationType == DataCenter.OperationType.REMOVE
                            || operationType == DataCenter.OperationType.ADD) {
                        Message message = Message.obtain();
                        message.what = MESSAGE_UPDATE_ADAPTER;
                        mHandler.sendMessage(message);
                    }
                }
            }
        }
    }

    /**
     * Both reload codes run setData and then send what 1 to the main screen's handler; info
     * messages go to doUpdate.
     */
    private class UpdateHanlder extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_UPDATE_ADAPTER:
                case MESSAGE_EMPTY_UPDATE:
                    setData();
                    Message message = mWeatherMainHandler
                            .obtainMessage(1);
                    mWeatherMainHandler.sendMessage(message);
                    break;
                case MESSAGE_UPDATE_INFO:
                    doUpdate((DataCenter.ObserverObject) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * doUpdate reads the current page from this pager.
     */
    public void setViewPager(ViewPager mWeatherViewPager) {
        this.mViewPager = mWeatherViewPager;
    }

    /**
     * Calls setFragmentAtTop and resetHourlyForecast on the live fragment at that position, and
     * does nothing if there is none.
     */
    public void popFragmentById(int id) {
        WeatherPageFragment fm = (WeatherPageFragment)getItemById(id);
        if (fm != null) {
            fm.setFragmentAtTop();
            fm.resetHourlyForecast();
        }
    }

    /**
     * Stops the animation of the live fragment at that position, if there is one.
     */
    public void stopRefreshAnime(int id) {
        WeatherPageFragment fm = (WeatherPageFragment)getItemById(id);
        if (fm != null) {
            ((WeatherPageFragment)getItemById(id)).stopAnimation();
        }

    }

    /**
     * doUpdate sets this on the current fragment; its refreshData cancels the fallback message and
     * queues an immediate reload.
     */
    public interface IAnimationStopCallBack {
        public void refreshData();
    }
}
