package cn.dradaria.weather.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.widget.CompoundButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import cn.dradaria.weather.R;
import cn.dradaria.weather.TestServers;
import cn.dradaria.weather.app.Constant.OperationType;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.model.WeatherModel;
import cn.dradaria.weather.ui.activity.CityListActivity;

/**
 * The rules the location city rests on: when a pull locates anew, how the city is named, when a
 * location city removed a moment ago comes back without a fix, and that the city list keeps
 * location on while locating.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {
    private static final long MINUTE = 60 * 1000L;

    private Application mApp;

    @Before
    public void setUp() throws IOException {
        TestServers.weatherServer();
        mApp = RuntimeEnvironment.getApplication();
        assertTrue(TestServers.idleUntil(() -> DataCenter.getInstance(mApp).ismIsPrepare()));
    }

    /**
     * A pull on the location city locates anew when its weather is over 10 minutes old, or over
     * 3 minutes old on the fourth pull in a row; otherwise it only notifies (true).
     */
    @Test
    public void pullLocatesAnewOnlyPastTheThresholds() {
        WeatherModel city = new WeatherModel();
        city.setmType(1);
        city.setmAreaID("101011");
        city.setmCityName("Haidian");
        city.setmTime(System.currentTimeMillis() - 11 * MINUTE);
        assertEquals(Arrays.asList(false), pulls(city, 1));
        city.setmTime(System.currentTimeMillis() - 5 * MINUTE);
        assertEquals(Arrays.asList(true, true, false), pulls(city, 3));
        city.setmTime(System.currentTimeMillis() - 2 * MINUTE);
        assertEquals(Arrays.asList(true, true, true, true), pulls(city, 4));
    }

    /**
     * The location city takes the fix's district name, else its city name, else the name the
     * position search gives.
     */
    @Test
    @Config(shadows = AddressGeocoder.class)
    public void nameFromDistrictCityOrSearch() {
        LocationJobsTest.placeDevice(LocationJobsTest.LAT, LocationJobsTest.LON);
        locateAs(address("Beijing", "Zhongguancun"), "Zhongguancun");
        locateAs(address("Beijing", null), "Beijing");
        locateAs(null, "Haidian");
        assertEquals("101011", DataCenter.getInstance(mApp).getLocationWeather().getmAreaID());
    }

    /**
     * A location city removed less than 10 minutes ago comes back at once without a fix, except
     * on a pull, which locates anew.
     */
    @Test
    public void removedLocationCityComesBackExceptOnPull() {
        DataCenter center = DataCenter.getInstance(mApp);
        OverAllControl control = OverAllControl.getInstance(mApp);
        control.createAndAddModel("102020", "Shanghai", "102020", 1, "Asia/Shanghai");
        WeatherModel shanghai = center.getLocationWeather();
        shanghai.setmTime(System.currentTimeMillis());
        center.removeWeatherInfo(shanghai);
        LocationJobsTest.placeDevice(LocationJobsTest.LAT, LocationJobsTest.LON);
        control.locationAndQueryWeatherInfo(OperationType.PULL);
        assertFalse(center.hasLocation());
        LocationJobsTest.endWifiScan();
        assertTrue(TestServers.idleUntil(() -> LocationJobsTest.hasWeather(center.getLocationWeather())));
        WeatherModel haidian = center.getLocationWeather();
        assertEquals("Haidian", haidian.getmCityName());

        center.removeWeatherInfo(haidian);
        control.locationAndQueryWeatherInfo(OperationType.ACTIVE);
        assertSame(haidian, center.getWeather(0));
    }

    /**
     * A refresh of another city while locating leaves the switch on, and the fix still adds the
     * location city.
     */
    @Test
    public void listRefreshWhileLocatingKeepsLocationOn() {
        DataCenter center = DataCenter.getInstance(mApp);
        OverAllControl.getInstance(mApp).createAndAddModel("101010", "Beijing", "101010", 0, "Asia/Shanghai");
        LocationJobsTest.placeDevice(LocationJobsTest.LAT, LocationJobsTest.LON);
        CityListActivity list = Robolectric.buildActivity(CityListActivity.class).setup().get();
        CompoundButton locationSwitch = list.findViewById(R.id.city_location_switch_button);
        locationSwitch.performClick();
        // As a refresh of Beijing's weather, still fresh, does.
        center.notifyWithNoUpdate(center.getWeather(0));
        LocationJobsTest.endWifiScan();
        assertTrue(locationSwitch.isChecked());
        assertTrue(TestServers.idleUntil(() -> center.hasLocation()));
    }

    private List<Boolean> pulls(WeatherModel city, int count) {
        List<Boolean> noRefresh = new ArrayList<Boolean>();
        for (int i = 0; i < count; i++) {
            noRefresh.add(OverAllControl.getInstance(mApp).refreshWeatherData(city, OperationType.PULL));
        }
        return noRefresh;
    }

    private void locateAs(Address address, String name) {
        AddressGeocoder.sAddress = address;
        OverAllControl.getInstance(mApp).locationAndQueryWeatherInfo(OperationType.ACTIVE);
        LocationJobsTest.endWifiScan();
        assertTrue(name, TestServers.idleUntil(() -> {
            WeatherModel city = DataCenter.getInstance(mApp).getLocationWeather();
            return city != null && name.equals(city.getmCityName());
        }));
    }

    private static Address address(String city, String district) {
        Address address = new Address(Locale.US);
        address.setAdminArea("Beijing");
        address.setLocality(city);
        address.setSubLocality(district);
        return address;
    }

    /** The platform geocoder, answering every position with one set address (or none). */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        static Address sAddress;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return sAddress == null ? Collections.<Address>emptyList() : Collections.singletonList(sAddress);
        }
    }
}
