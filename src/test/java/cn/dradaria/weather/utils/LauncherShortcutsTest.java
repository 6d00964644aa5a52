/*
 * Robolectric tests that the app publishes launcher shortcuts through a content provider call.
 * Launcher is registered under the launcher's authority and keeps the extras of each
 * forceTouchShortcut call, and added() picks the latest add for a shortcut id. The first test
 * starts the weather server, waits for the data center to load, adds two cities and polls until
 * the id_city_3 shortcut has its end text. It then checks that shortcut's label, rank and launch
 * intent, and the add-city shortcut. The second test calls the publisher with no provider
 * registered and passes if nothing is thrown.
 */
package cn.dradaria.weather.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.dradaria.weather.R;
import cn.dradaria.weather.TestServers;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.data.NotifyCenter;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.presenter.OverAllControl;
import cn.dradaria.weather.ui.activity.CityAddActivity;
import cn.dradaria.weather.ui.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherShortcutsTest {

    /** Stands in for the launcher's shortcut provider: records each call's extras. */
    public static class Launcher extends ContentProvider {
        /**
         * A copy-on-write list, so added() can iterate on the test thread while a call from
         * another thread appends.
         */
        final List<Bundle> calls = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("forceTouchShortcut".equals(method)) {
                calls.add(extras);
            }
            // Returns null for every method; the code under test is checked only through the
            // recorded extras.
            return null;
        }

        /** The last "add" for the id, or null. */
        Bundle added(String id) {
            // Overwrites last on every match, so among repeated adds for one id the latest wins;
            // e.g. matching calls at positions 2 and 5 return the one at 5.
            Bundle last = null;
            for (Bundle call : calls) {
                if ("add".equals(call.getString("forcetouch_action"))
                        && id.equals(call.getString("forcetouch_id"))) {
                    last = call;
                }
            }
            return last;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as started, so setupContentProvider can register
            // it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // This and the other data methods are required by ContentProvider and return null or
            // 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A change of the city list reaches the launcher: the add-city shortcut and one per city after
     * the first, labelled with the city and its temperature, opening that city's page.
     */
    @Test
    public void cityChangesReachLauncherShortcuts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Registers the recording provider under the authority the shortcut calls go to, so they
        // land in launcher.
        Launcher launcher = Robolectric.setupContentProvider(Launcher.class, "cn.dradaria.launcher.unreadMark");
        TestServers.weatherServer();
        // Waits until the data center reports itself prepared, so the cities below are added to
        // loaded data.
        assertTrue(TestServers.runUntil(DataCenter.getInstance(app)::ismIsPrepare));
        OverAllControl.getInstance(app).createAndAddModel("101010", "北京", "101010", 0, "Asia/Shanghai");
        WeatherModel shanghai = TestServers.addCityWithWeather("102020", "上海");
        // The shortcut may first be added before its temperature is known, so the poll waits for
        // an add that carries forcetouch_msg_on_end.
        assertTrue(TestServers.runUntil(() -> launcher.added("id_city_3") != null
                && launcher.added("id_city_3").getString("forcetouch_msg_on_end") != null));

        Bundle city = launcher.added("id_city_3");
        assertEquals(app.getPackageName(), city.getString("packageName"));
        assertEquals("上海", city.getString("forcetouch_msg"));
        // The end text is this hour's temperature from the model plus a degree sign, with the hour
        // taken from hour().
        assertEquals(WeatherUtils.getHourTempAndWeather(hour(), shanghai).getmTemp() + "°",
                city.getString("forcetouch_msg_on_end"));
        assertEquals(4, city.getInt("forcetouch_rank"));
        Intent open = city.getParcelable("forcetouch_intent");
        assertEquals("android.intent.action.opencity", open.getAction());
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("CITY_INDEX", -1));

        Bundle add = launcher.added("weather_add_city");
        assertNotNull(add);
        assertEquals(app.getString(R.string.city_list_add_city), add.getString("forcetouch_msg"));
        Intent addCity = add.getParcelable("forcetouch_intent");
        assertEquals(CityAddActivity.class.getName(), addCity.getComponent().getClassName());
    }

    /** With no launcher provider on the device the shortcut calls fail quietly. */
    @Test
    public void noLauncherFailsQuietly() {
        // Passes as long as setForceTouchInfo returns without throwing.
        NotifyCenter.getInstance(RuntimeEnvironment.getApplication()).setForceTouchInfo();
    }

    private static Date hour() {
        // The current local time cut back to the start of the hour; milliseconds are kept.
        Date date = new Date();
        date.setMinutes(0);
        date.setSeconds(0);
        return date;
    }
}
