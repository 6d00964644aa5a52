package cn.dradaria.weather.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;

import cn.dradaria.weather.R;
import cn.dradaria.weather.TestServers;
import cn.dradaria.weather.app.Constant.OperationType;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.ui.activity.CityListActivity;
import cn.dradaria.weather.ui.activity.MainActivity;
import cn.dradaria.weather.utils.PreferenceUtils;

/**
 * The location city: the city list's switch, the device's position (ShadowLocationManager, read
 * by the AMap stand-in) and the stand-in weather server's position search.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    /** Haidian district, Beijing (101011) in the stand-in server's cities. */
    static final double LAT = 39.959;
    static final double LON = 116.298;

    private Application mApp;

    @Before
    public void setUp() throws IOException {
        TestServers.weatherServer();
        mApp = RuntimeEnvironment.getApplication();
        assertTrue(TestServers.idleUntil(() -> DataCenter.getInstance(mApp).ismIsPrepare()));
    }

    /**
     * Switching location on adds the device's city at index 0 with its weather; a later fix at
     * the same city refetches only stale weather.
     */
    @Test
    public void switchOnAddsTheLocationCity() {
        placeDevice(LAT, LON);
        CityListActivity list = Robolectric.buildActivity(CityListActivity.class).setup().get();
        TextView header = list.findViewById(R.id.location_text);
        switchOf(list).performClick();
        assertEquals(list.getString(R.string.weather_in_locating), header.getText().toString());
        endWifiScan();
        assertTrue(TestServers.idleUntil(() -> hasWeather(DataCenter.getInstance(mApp).getWeather(0))));
        WeatherModel city = DataCenter.getInstance(mApp).getWeather(0);
        assertEquals(1, city.getmType());
        assertEquals("101011", city.getmAreaID());
        assertEquals("Haidian", city.getmCityName());
        assertEquals("Haidi" + list.getString(R.string.city_list_ellipsis)
                + list.getString(R.string.city_list_current_city), header.getText().toString());
        View temperature = list.findViewById(R.id.city_location_text_city_temperature);
        assertTrue(TestServers.idleUntil(temperature::isShown));

        long fetched = city.getmTime();
        long fresh = System.currentTimeMillis();
        OverAllControl.getInstance(mApp).locationAndQueryWeatherInfo(OperationType.ACTIVE);
        endWifiScan();
        assertTrue(TestServers.idleUntil(() -> city.getmRefreshTime() >= fresh));
        assertEquals(fetched, city.getmTime());

        long stale = System.currentTimeMillis() - 11 * 60 * 1000L;
        city.setmTime(stale);
        OverAllControl.getInstance(mApp).locationAndQueryWeatherInfo(OperationType.ACTIVE);
        endWifiScan();
        assertTrue(TestServers.idleUntil(() -> city.getmTime() > stale + 10 * 60 * 1000L));
        assertEquals(city, DataCenter.getInstance(mApp).getWeather(0));
    }

    /** Switching location off removes the location city and the header shows location closed. */
    @Test
    public void switchOffRemovesTheLocationCity() {
        OverAllControl.getInstance(mApp).createAndAddModel("101011", "Haidian", "101010", 1, "Asia/Shanghai");
        CityListActivity list = Robolectric.buildActivity(CityListActivity.class).setup().get();
        CompoundButton locationSwitch = switchOf(list);
        assertTrue(locationSwitch.isChecked());
        locationSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DataCenter.getInstance(mApp).hasLocation());
        assertNull(DataCenter.getInstance(mApp).getLocationWeather());
        assertFalse(PreferenceUtils.getPrefBoolean(mApp, "isLocationOpen", true));
        assertEquals(list.getString(R.string.weather_location_closed),
                ((TextView) list.findViewById(R.id.location_text)).getText().toString());
    }

    /**
     * Without a position the location page and the city list say "location failed"; without
     * location permission the city list asks to open location settings.
     */
    @Test
    public void noPositionReportsLocationFailed() {
        // MainActivity starts its update only with every permission it asks for.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        String failed = mApp.getString(R.string.weather_location_failed);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        endWifiScan();
        assertTrue(TestServers.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        main.pause().stop().destroy();

        ShadowToast.reset();
        CityListActivity list = Robolectric.buildActivity(CityListActivity.class).setup().get();
        switchOf(list).performClick();
        endWifiScan();
        assertTrue(TestServers.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(switchOf(list).isChecked());
        assertEquals(list.getString(R.string.weather_location_closed),
                ((TextView) list.findViewById(R.id.location_text)).getText().toString());

        shadowOf(mApp).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        switchOf(list).performClick();
        endWifiScan();
        String openGps = list.getString(R.string.dialog_gps);
        assertTrue(TestServers.idleUntil(() -> {
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            return prompt != null && openGps.equals(String.valueOf(shadowOf(prompt).getTitle()));
        }));
        assertFalse(switchOf(list).isChecked());

        // A later background locate that fails stays quiet: the refused request was the last to
        // ask for reports.
        ShadowToast.reset();
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceUtils.setPrefBoolean(mApp, "isLocationOpen", true);
        OverAllControl.getInstance(mApp).locationAndQueryWeatherInfo(OperationType.PASSIVE);
        // A passive request starts 3 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        endWifiScan();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * A position search that the server refuses, or that cannot reach it, shows the city list
     * "location failed".
     */
    @Test
    public void failedPositionSearchReachesTheScreens() throws IOException {
        String failed = mApp.getString(R.string.weather_location_failed);
        CityListActivity list = Robolectric.buildActivity(CityListActivity.class).setup().get();
        // Refused: the server answers 400 for a latitude out of range.
        placeDevice(95, LON);
        switchOf(list).performClick();
        endWifiScan();
        assertTrue(TestServers.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(switchOf(list).isChecked());

        // Unreachable: nothing listens on the server's port.
        ShadowToast.reset();
        placeDevice(LAT, LON);
        String server = System.getProperty("weather.server");
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("weather.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        try {
            switchOf(list).performClick();
            endWifiScan();
            assertTrue(TestServers.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(switchOf(list).isChecked());
        } finally {
            System.setProperty("weather.server", server);
        }
    }

    /** Grants the location permissions and sets the device's last known GPS position. */
    static void placeDevice(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Under SDK 35 an ACTIVE request waits for a Wi-Fi scan result, at most 10 s; Robolectric's
     * Wi-Fi gives none, so this moves the main looper's clock past the wait.
     */
    static void endWifiScan() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** All six parts of the model's weather are in, and so its time is set. */
    static boolean hasWeather(WeatherModel model) {
        return model != null && model.getmObserve() != null && model.getmHourfc() != null
                && model.getmForecast5d() != null && model.getmIndex() != null && model.getmAQI() != null
                && model.getmAlarm() != null && model.getmTime() > 0;
    }

    private static CompoundButton switchOf(CityListActivity list) {
        return list.findViewById(R.id.city_location_switch_button);
    }
}
