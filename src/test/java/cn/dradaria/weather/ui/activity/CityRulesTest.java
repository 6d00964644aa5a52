package cn.dradaria.weather.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.dradaria.weather.R;
import cn.dradaria.weather.TestServers;

@RunWith(RobolectricTestRunner.class)
public class CityRulesTest {

    /**
     * The list leaves the location city out, so a list position is the DataCenter index without a
     * location city and one more with it: for the page a row opens and for the move a drag makes.
     * Without location the row is closed and a tap on it opens nothing; with it, it opens page 0.
     */
    @Test
    public void listPositionMapsToDataCenterIndex() throws Exception {
        CityFixture app = new CityFixture();
        app.addCity("102020", "上海");
        app.addCity("105010", "广州");
        app.addCity("105020", "深圳");
        CityListActivity list = app.openCityList().get();
        assertEquals(list.getString(R.string.weather_location_closed),
                ((TextView) list.findViewById(R.id.location_text)).getText().toString());
        assertFalse(((Switch) list.findViewById(R.id.city_location_switch_button)).isChecked());
        CityFixture.click(list.findViewById(R.id.location_city_rl));
        assertNull(TestServers.nextStarted(list));
        ListView rows = list.findViewById(R.id.drag_city_list);
        CityFixture.drag(rows, 0, 1);
        assertEquals(Arrays.asList("广州", "上海", "深圳"), app.dataCenterNames());
        CityFixture.tap(rows, 1);
        app.deliverToMain(list);
        assertEquals(1, app.pager().getCurrentItem());
        assertEquals("上海", app.pageNames().get(1));

        app.setLocationCity("101010", "北京");
        list = app.openCityList().get();
        rows = list.findViewById(R.id.drag_city_list);
        CityFixture.drag(rows, 2, 0);
        assertEquals(Arrays.asList("北京", "深圳", "广州", "上海"), app.dataCenterNames());
        CityFixture.tap(rows, 1);
        app.deliverToMain(list);
        assertEquals(2, app.pager().getCurrentItem());
        assertEquals("广州", app.pageNames().get(2));
        list = app.openCityList().get();
        CityFixture.click(list.findViewById(R.id.location_city_rl));
        app.deliverToMain(list);
        assertEquals(0, app.pager().getCurrentItem());
    }

    /**
     * The add button opens the add screen while fewer than nine cities are listed, the location
     * city not counted; at nine it shows the max-cities toast and opens nothing.
     */
    @Test
    public void addButtonStopsAtNineListedCities() throws Exception {
        CityFixture app = new CityFixture();
        app.setLocationCity("101010", "北京");
        for (String key : Arrays.asList("102020", "103030", "104040", "105010", "105020", "106010",
                "107010", "108010")) {
            app.addCity(key, key);
        }
        app.openCityAdd();
        app.back();

        app.addCity("109010", "109010");
        CityListActivity list = app.openCityList().get();
        assertEquals(9, ((ListView) list.findViewById(R.id.drag_city_list)).getCount());
        CityFixture.click(list.findViewById(R.id.nubia_bottom_bar_mid_btn));
        assertEquals(list.getString(R.string.city_list_city_max_alert),
                ShadowToast.getTextOfLatestToast());
        assertNull(TestServers.nextStarted(list));
    }
}
