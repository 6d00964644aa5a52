package cn.dradaria.weather.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.dradaria.weather.presenter.OverAllControl;

import java.lang.ref.WeakReference;

/**
 * Base of the city list and city add screens. A handler is registered with OverAllControl from
 * onCreate to onDestroy, and every message it gets is passed to doHandlerMessage on the main
 * thread. The obj is whatever OverAllControl sent: a map with "KEY_MAP_AREAID" and
 * "KEY_MAP_CITYNAME", a List of CityModel for 1048583, or null.
 */
public class BaseActivity extends Activity {

    private final BaseHandler mBaseHandler = new BaseHandler(this);

    private static class BaseHandler extends Handler {
        private final WeakReference<BaseActivity> mActivity;

        BaseHandler(BaseActivity activity) {
            super(Looper.getMainLooper());
            mActivity = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                activity.doHandlerMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OverAllControl.getInstance(getApplicationContext()).addActivityHandler(mBaseHandler);
    }

    @Override
    protected void onDestroy() {
        OverAllControl.getInstance(getApplicationContext()).removeActivityHandler(mBaseHandler);
        mBaseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Receives the OverAllControl messages. Nothing is done by default.
     */
    protected void doHandlerMessage(Message msg) {
    }
}
