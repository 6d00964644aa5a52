package cn.dradaria.weather;

import org.robolectric.TestLifecycleApplication;

import cn.dradaria.weather.app.WeatherApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app under test (robolectric.properties): WeatherApplication, after the app's singletons left
 * by an earlier test in the same JVM are dropped, so each test starts from a fresh process state.
 * Each test ends once the AsyncTasks it started are done (TestServers.settle).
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
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        TestServers.settle();
    }
}
