package cn.dradaria.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.dradaria.weather.app.Constant;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.presenter.OverAllControl;
import cn.dradaria.weather.utils.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in weather server (stubs/weather-server) once per test JVM on a free loopback
 * port and points the app's tasks at it through the weather.server setting.
 */
public final class TestServers {
    private static String sWeatherServer;

    private TestServers() {
    }

    public static synchronized String weatherServer() throws IOException {
        if (sWeatherServer == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            File log = new File("target/weather-server.log");
            Process process = new ProcessBuilder(java, "stubs/weather-server/WeatherServer.java",
                    String.valueOf(port)).redirectErrorStream(true).redirectOutput(log).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            long end = System.currentTimeMillis() + 30000;
            while (process.isAlive() && System.currentTimeMillis() < end
                    && !new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)
                    .contains("listening")) {
                sleep(50);
            }
            if (!process.isAlive()) {
                throw new IOException("weather server did not start");
            }
            sWeatherServer = "http://127.0.0.1:" + port;
        }
        System.setProperty("weather.server", sWeatherServer);
        return sWeatherServer;
    }

    /** Runs the main looper until the condition holds or ten seconds pass; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Like idleUntil, but also moves the main looper's clock on (100 ms a step), so delayed
     * messages (NotifyCenter's 1 s debounce, OverAllControl's reposts) run; returns the condition.
     */
    public static boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * The next activity a screen started, past the permission requests the screens make on
     * resume.
     */
    public static Intent nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /**
     * Runs the main looper until the AsyncTasks started so far (AsyncTask's serial executor and its
     * shared pool, one each per JVM) are done, with those their results start. Robolectric clears
     * QueuedWork after each test, so a task still committing preferences then would never return
     * and would hold the serial executor for every later test.
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            CountDownLatch queued = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
            while (queued.getCount() > 0 || pool.getActiveCount() > 0) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("AsyncTasks still running after 60 s");
                }
                shadowOf(Looper.getMainLooper()).idle();
                sleep(10);
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * With location off, adds a city (a key of stubs/weather-server/cities.txt) after the stored
     * ones and fetches its weather from the stand-in server as the app does; returns its model
     * once the observation, hourly and daily forecasts are in.
     */
    public static WeatherModel addCityWithWeather(String areaId, String name) throws IOException {
        weatherServer();
        Context app = RuntimeEnvironment.getApplication();
        if (!runUntil(DataCenter.getInstance(app)::ismIsPrepare)) {
            throw new AssertionError("DataCenter not prepared");
        }
        // Set once the database exists: creating it removes this setting.
        PreferenceUtils.setPrefBoolean(app, "isLocationOpen", false);
        OverAllControl.getInstance(app).createAndAddModel(areaId, name, areaId, 0, "Asia/Shanghai");
        OverAllControl.getInstance(app).queryWeatherInfo(areaId, areaId, "Asia/Shanghai",
                Constant.OperationType.ACTIVE);
        WeatherModel model = DataCenter.getInstance(app).getWeatherByAreaID(areaId);
        if (!runUntil(() -> model.getmObserve() != null && model.getmHourfc() != null
                && model.getmForecast5d() != null)) {
            throw new AssertionError("no weather for " + areaId);
        }
        return model;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
