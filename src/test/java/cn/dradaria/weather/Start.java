package cn.dradaria.weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.dradaria.weather.app.Constant;
import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.model.CityModel;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.presenter.OverAllControl;
import cn.dradaria.weather.ui.activity.MainActivity;
import cn.dradaria.weather.ui.adapter.WeatherPageAdapter;

/**
 * The program's start under Robolectric, Android's host here: boots the app from its manifest
 * against the stand-in weather server (TestServers). With no city stored it adds one the way a
 * user does on the add-city screen: it searches for the city named by -Dstart.city (Beijing by
 * default), adds the first result and opens it on the main screen, as CityAddActivity does (a new
 * intent to the running MainActivity). With -Dstart.location=LAT,LON the device is placed there
 * instead, and the location city is the first page. It then runs the app until the page shows
 * the city's weather (at most -Dstart.seconds, 8 by default), prints the visible text of the
 * current page and saves a screenshot to target/start.png. Not part of the default test run; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = WeatherApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void run() throws Exception {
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
            Intent opencity = addCity(context, System.getProperty("start.city", "Beijing"));
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().newIntent(opencity).resume();
        }
        ViewPager pager = activity.findViewById(R.id.viewPager);
        View root = activity.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        run(Long.getLong("start.seconds", 8), () -> {
            // A frame, as the screen draws them; it moves the pager's scroll on.
            root.draw(frame);
            View page = currentPage(pager);
            return page != null && ((TextView) page.findViewById(R.id.CurrentTemperature)).getText()
                    .toString().matches("-?\\d+") && pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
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
     * The add-city screen's path: OverAllControl.searchCities answers with a list of cities
     * (message 1048583); the first is added to DataCenter, its weather is asked for, and
     * MainActivity is opened on it with android.intent.action.opencity and CITY_INDEX
     * Integer.MAX_VALUE (the last page).
     */
    private static Intent addCity(Context context, String name) {
        final CityModel[] found = new CityModel[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1048583 && found[0] == null) {
                    found[0] = ((List<CityModel>) msg.obj).get(0);
                }
            }
        };
        OverAllControl control = OverAllControl.getInstance(context);
        control.addActivityHandler(handler);
        control.searchCities(name);
        run(30, () -> found[0] != null);
        control.removeActivityHandler(handler);
        CityModel city = found[0];
        if (city == null) {
            throw new IllegalStateException("no city found for " + name);
        }
        System.out.println("=== Adding " + city.getName_cn() + " (" + city.getmAreaID() + ")");
        WeatherModel model = new WeatherModel();
        model.setmAreaID(city.getmAreaID());
        model.setmParentCityID(city.getmParentCityKey());
        model.setmCityName(city.getName_cn());
        model.setmType(0);
        model.setGmtOffSet(city.getGmtOffSet());
        DataCenter.getInstance(context).addWeatherInfo(model);
        control.queryWeatherInfo(city.getmAreaID(), city.getmParentCityKey(), city.getGmtOffSet(),
                Constant.OperationType.ACTIVE);
        return new Intent(context, MainActivity.class).setAction("android.intent.action.opencity")
                .putExtra("CITY_INDEX", Integer.MAX_VALUE);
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
