package cn.dradaria.weather;

import static cn.dradaria.weather.TestServers.nextStarted;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.AnimationHandler;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.model.CityModel;
import cn.dradaria.weather.ui.activity.CityAddActivity;
import cn.dradaria.weather.ui.activity.CityListActivity;
import cn.dradaria.weather.ui.activity.MainActivity;
import cn.dradaria.weather.ui.adapter.WeatherPageAdapter;

/**
 * The program's start under Robolectric, Android's host here: boots the app from its manifest
 * against the stand-in weather server (TestServers). With no city stored it adds one through the
 * app's own screens, as a user does: the city list, its add button, the add screen's search for
 * the city named by -Dstart.city (Beijing by default) and a tap on the first result, whose
 * MainActivity intent goes to the running MainActivity. With -Dstart.location=LAT,LON the device is placed there
 * instead, and the location city is the first page. It then runs the app until the page shows
 * the city's whole weather (at most -Dstart.seconds, 8 by default), prints the visible text of the
 * current page and saves a screenshot to target/start.png. Not part of the default test run; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = WeatherApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void run() throws Exception {
        // As in the tests (TestApplication), animation frames wait for the clock.
        AnimationHandler.getInstance().setProvider(new TestApplication.ClockFrames());
        System.out.println("=== Weather server: " + TestServers.weatherServer());
        Context context = RuntimeEnvironment.getApplication();
        DataCenter dataCenter = DataCenter.getInstance(context);
        run(30, dataCenter::ismIsPrepare);
        String position = System.getProperty("start.location");
        if (position != null) {
            placeDevice(context, position);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context, MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher)
                .create().start().resume().visible();
        MainActivity activity = controller.get();
        if (position == null && dataCenter.getWeatherListButLocationCity().isEmpty()) {
            addCity(controller, System.getProperty("start.city", "Beijing"));
        }
        ViewPager pager = activity.findViewById(R.id.viewPager);
        View root = activity.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        run(Long.getLong("start.seconds", 8), () -> {
            // A frame, as the screen draws them; it moves the pager's scroll on.
            root.draw(frame);
            View page = currentPage(pager);
            if (page == null) {
                return false;
            }
            // The page can fill in steps: "--" marks a part still missing.
            StringBuilder shown = new StringBuilder();
            collectText(page, shown);
            return ((TextView) page.findViewById(R.id.CurrentTemperature)).getText().toString().matches("-?\\d+")
                    && !shown.toString().contains("\n--\n") && pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
        });
        StringBuilder text = new StringBuilder();
        View page = currentPage(pager);
        collectText(page != null ? page : root, text);
        System.out.println("=== Visible text of the current page (" + (pager.getCurrentItem() + 1) + " of "
                + pager.getAdapter().getCount() + ") ===\n" + text);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== Screenshot: " + png.getAbsolutePath());
        controller.pause().stop().destroy();
    }

    /**
     * What a user does with no city stored: taps the main screen's city-list button, the list's add
     * button, types the name into the add screen's search box and taps the first result. The add
     * screen then opens MainActivity on the new city; MainActivity is singleTask, so the running
     * one gets that intent.
     */
    private static void addCity(ActivityController<MainActivity> main, String name) {
        // With no city the main screen may open the list by itself; the start taps the button instead.
        while (nextStarted(main.get()) != null) {
            continue;
        }
        main.get().findViewById(R.id.location_city_img).performClick();
        ActivityController<CityListActivity> list = open(main.get(), CityListActivity.class);
        list.get().findViewById(R.id.nubia_bottom_bar_mid_btn).performClick();
        ActivityController<CityAddActivity> add = open(list.get(), CityAddActivity.class);
        ((EditText) add.get().findViewById(R.id.nubia_search_src_text)).setText(name);
        ListView results = add.get().findViewById(R.id.cityList);
        View empty = add.get().findViewById(R.id.search_empty_text);
        int first = results.getHeaderViewsCount();
        run(30, () -> empty.isShown() || results.isShown() && results.getCount() > first);
        if (!results.isShown() || results.getCount() <= first) {
            throw new AssertionError("Nothing found for \"" + name + "\"");
        }
        CityModel city = (CityModel) results.getItemAtPosition(first);
        System.out.println("=== Adding " + city.getName_cn() + " (" + city.getmAreaID() + ")");
        results.performItemClick(results.getChildAt(first - results.getFirstVisiblePosition()), first,
                results.getItemIdAtPosition(first));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opencity = nextStarted(add.get());
        add.pause().stop().destroy();
        list.pause().stop().destroy();
        main.newIntent(opencity);
    }

    /** Builds the activity that a screen started last, as the system does from its intent. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = nextStarted(from);
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new IllegalStateException(type.getSimpleName() + " was not started: " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The device's position for -Dstart.location=LAT,LON: the permissions MainActivity asks for are
     * granted and the position is the location service's last known GPS fix, which the location
     * SDK's stand-in reports.
     */
    private static void placeDevice(Context context, String position) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        String[] latLon = position.split(",");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(latLon[0].trim()));
        fix.setLongitude(Double.parseDouble(latLon[1].trim()));
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static View currentPage(ViewPager pager) {
        Fragment fragment = ((WeatherPageAdapter) pager.getAdapter()).getItemById(pager.getCurrentItem());
        return fragment != null ? fragment.getView() : null;
    }

    /** Runs the main looper, its clock moving with real time, until done or the seconds pass. */
    private static void run(long seconds, BooleanSupplier done) {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collectText(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.append(t.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
