package cn.dradaria.weather;

import android.animation.AnimationHandler;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;

import org.robolectric.TestLifecycleApplication;

import cn.dradaria.weather.app.WeatherApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app under test (robolectric.properties): WeatherApplication, after the app's singletons left
 * by an earlier test in the same JVM are dropped, so each test starts from a fresh process state.
 * Each test ends once the AsyncTasks it started are done (TestServers.settle), and its animation
 * frames wait for the test clock (ClockFrames).
 */
public class TestApplication extends WeatherApplication implements TestLifecycleApplication {
    private static final String[] SINGLETONS = {
            "cn.dradaria.weather.persistent.WeatherStore#mInstance",
            "cn.dradaria.weather.ui.widget.WidgetDataCache#mInstance",
            "cn.dradaria.weather.app.WeatherUncaughtExceptionHandler#INSTANCE",
            "cn.dradaria.weather.presenter.OverAllControl#mInstance",
            "cn.dradaria.weather.data.CityOrderCenter#mInstance",
            "cn.dradaria.weather.data.GarbageCache#mInstance",
            "cn.dradaria.weather.data.DataCenter#mInstance",
            "cn.dradaria.weather.data.NotifyCenter#mInstance",
            "cn.dradaria.weather.utils.ReYunUtils#isOpen",
    };

    @Override
    public void onCreate() {
        for (String singleton : SINGLETONS) {
            String[] parts = singleton.split("#");
            try {
                Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(singleton, e);
            }
        }
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
        AnimationHandler.getInstance().setProvider(new ClockFrames());
    }

    /**
     * Animation frames that wait for the test clock, 16 ms apart, instead of moving it: the weather
     * scenes loop their animators for good, and a main looper idled while such a loop moves the
     * clock itself never runs dry.
     */
    static final class ClockFrames implements AnimationHandler.AnimationFrameCallbackProvider {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private long mFrameDelay = 16;

        @Override
        public void postFrameCallback(Choreographer.FrameCallback callback) {
            mHandler.postDelayed(() -> callback.doFrame(SystemClock.uptimeMillis() * 1_000_000L),
                    mFrameDelay);
        }

        @Override
        public void postCommitCallback(Runnable runnable) {
            mHandler.post(runnable);
        }

        @Override
        public long getFrameTime() {
            return SystemClock.uptimeMillis();
        }

        @Override
        public long getFrameDelay() {
            return mFrameDelay;
        }

        @Override
        public void setFrameDelay(long delay) {
            mFrameDelay = delay;
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        TestServers.settle();
    }
}
