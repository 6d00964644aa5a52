/*
 * Robolectric tests of CityListActivity, each built on a new CityFixture: cities are added (some
 * with weather fetched), the list is opened, and rows, the bottom bar or dialogs are acted on. The
 * checks then compare the list's rows with DataCenter's order, the main screen's pager and pages,
 * and the stored CITY_ORDER preference. Changes that reach the main screen or preferences are
 * checked with CityFixture.await, which polls until its condition holds. Changes to rows and
 * DataCenter are asserted at once after the action.
 */
package cn.dradaria.weather.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.dradaria.weather.R;
import cn.dradaria.weather.utils.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

    /**
     * The list shows the located city's row and the added cities; tapping a row opens that city's
     * page on the running main screen.
     */
    @Test
    public void listShowsCitiesAndOpensTappedCity() throws Exception {
        CityFixture app = new CityFixture();
        // The location city and 广州 have their weather fetched, which the temperature and icon
        // checks below and the page text check at the end depend on; 上海 is only added.
        app.fetchWeather(app.setLocationCity("101010", "北京"));
        app.addCity("102020", "上海");
        app.fetchWeather(app.addCity("105010", "广州"));

        CityListActivity list = app.openCityList().get();
        // startsWith is used because the location row may show more than the city name.
        String located = ((TextView) list.findViewById(R.id.location_text)).getText().toString();
        assertTrue(located, located.startsWith("北京"));
        TextView temperature = list.findViewById(R.id.city_location_text_city_temperature);
        // Any digit in the text counts as a bound temperature; the row must also be on screen.
        assertTrue(temperature.isShown() && temperature.getText().toString().matches(".*\\d.*"));
        int icon = shadowOf(((ImageView) list.findViewById(R.id.city_location_icon_weather))
                .getDrawable()).getCreatedFromResId();
        // The icon is read from the resource it was created from; both the no-data icon and the
        // location-closed icon count as a failure, since the location city has weather and
        // location is on.
        assertTrue(icon != R.drawable.no_data && icon != R.drawable.ic_location_closed);
        assertTrue(((Switch) list.findViewById(R.id.city_location_switch_button)).isChecked());
        ListView rows = list.findViewById(R.id.drag_city_list);
        // The location city is not a row: the rows are only the added cities, in the order they
        // were added.
        assertEquals(Arrays.asList("上海", "广州"), CityFixture.rowNames(rows));

        // Row 1 is 广州. A tap closes the list, and deliverToMain hands its result to the main
        // screen.
        CityFixture.tap(rows, 1);
        assertTrue(list.isFinishing());
        app.deliverToMain(list);
        // With a location city, page 0 belongs to it, so list row 1 opens page 2.
        assertEquals(2, app.pager().getCurrentItem());
        // The page text is the city name, a space, then a possibly negative number.
        CityFixture.await(() -> app.currentPageText().matches("广州 -?\\d+.*"));
    }

    /**
     * Dragging a row by its handle moves the city in the list, in DataCenter, on the main
     * screen's pages and, a little later, in the stored CITY_ORDER.
     */
    @Test
    public void dragReordersCities() throws Exception {
        // No location city is set, so list positions and DataCenter indices are the same here.
        CityFixture app = new CityFixture();
        app.addCity("102020", "上海");
        app.addCity("105010", "广州");
        app.addCity("105020", "深圳");
        ListView rows = app.openCityList().get().findViewById(R.id.drag_city_list);

        // Moving row 0 to position 2 works like this: [上海, 广州, 深圳] loses 上海 to give [广州, 深圳], then
        // 上海 is inserted at 2 to give [广州, 深圳, 上海].
        CityFixture.drag(rows, 0, 2);

        List<String> moved = Arrays.asList("广州", "深圳", "上海");
        assertEquals(moved, CityFixture.rowNames(rows));
        assertEquals(moved, app.dataCenterNames());
        // The pages follow the new order after a delay, so this check is awaited while the two
        // above are not.
        CityFixture.await(() -> app.pageNames().equals(moved));
        // The stored order lists each key followed by "|0", separated by semicolons, in the new
        // order; it is written later than the in-memory order, so it is awaited too.
        CityFixture.await(() -> "105010|0;105020|0;102020|0".equals(
                PreferenceUtils.getPrefString(app.app, "CITY_ORDER", "")));
    }

    /**
     * A long press enters delete mode with that row ticked; ticking another and confirming the
     * dialog removes both cities, and the list leaves delete mode.
     */
    @Test
    public void deleteRemovesTickedCities() throws Exception {
        CityFixture app = new CityFixture();
        app.addCity("102020", "上海");
        app.addCity("105010", "广州");
        app.addCity("105020", "深圳");
        CityListActivity list = app.openCityList().get();
        ListView rows = list.findViewById(R.id.drag_city_list);
        Button mid = list.findViewById(R.id.nubia_bottom_bar_mid_btn);

        // A long press on row 0 ticks 上海, turns the middle button into the delete button, and
        // shows the selection bar.
        CityFixture.longPress(rows, 0);
        assertEquals(list.getString(R.string.city_list_add_city_text_delete),
                mid.getText().toString());
        assertTrue(list.findViewById(R.id.rl_select_state).isShown());
        // In delete mode a tap ticks row 2 (深圳) instead of opening it, so the count reads (2).
        CityFixture.tap(rows, 2);
        assertTrue(((TextView) list.findViewById(R.id.tv_selected_num)).getText().toString()
                .endsWith("(2)"));
        assertTrue(((CheckBox) rows.getChildAt(2).findViewById(R.id.weather_checkbox)).isChecked());
        // With rows ticked, the middle button opens a confirmation dialog and does not delete at
        // once.
        CityFixture.click(mid);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        CityFixture.click(dialog.findViewById(R.id.confirm_delete));

        assertFalse(dialog.isShowing());
        // Only the unticked middle row, 广州, remains.
        assertEquals(Arrays.asList("广州"), CityFixture.rowNames(rows));
        assertEquals(Arrays.asList("广州"), app.dataCenterNames());
        // The middle button goes back to its add text, which shows that delete mode has ended.
        assertEquals(list.getString(R.string.city_list_add_city), mid.getText().toString());
        CityFixture.await(() -> app.pageNames().equals(Arrays.asList("广州")));
    }

    /**
     * In delete mode: cancel leaves it; delete with nothing ticked only shows its toast; select
     * all then delete empties the list and DataCenter.
     */
    @Test
    public void deleteModeCancelEmptyAndSelectAll() throws Exception {
        CityFixture app = new CityFixture();
        app.addCity("102020", "上海");
        app.addCity("105010", "广州");
        CityListActivity list = app.openCityList().get();
        ListView rows = list.findViewById(R.id.drag_city_list);
        Button mid = list.findViewById(R.id.nubia_bottom_bar_mid_btn);

        // The left bar item cancels delete mode: the normal bar comes back and the row's checkbox
        // is hidden again.
        CityFixture.longPress(rows, 1);
        CityFixture.click(list.findViewById(R.id.nubia_bottom_bar_left_layout));
        assertEquals(list.getString(R.string.city_list_add_city), mid.getText().toString());
        assertTrue(list.findViewById(R.id.rl_normal_state).isShown());
        assertFalse(((CheckBox) rows.getChildAt(1).findViewById(R.id.weather_checkbox)).isShown());

        // The long press ticks row 1 and the tap unticks it, so nothing is ticked when delete is
        // pressed.
        CityFixture.longPress(rows, 1);
        CityFixture.tap(rows, 1);
        CityFixture.click(mid);
        assertEquals(list.getString(R.string.city_list_delete_item_toast_alert),
                ShadowToast.getTextOfLatestToast());
        // No dialog was made in this test, so the latest dialog is null: an empty selection only
        // shows the toast.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The right bar item is select all; its checked image shows that every row is ticked.
        CityFixture.click(list.findViewById(R.id.nubia_bottom_bar_right_layout));
        assertTrue(((CheckedTextView) list.findViewById(R.id.nubia_bottom_bar_right_image))
                .isChecked());
        CityFixture.click(mid);
        CityFixture.click(
                ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_delete));
        // After confirming, no rows are left, and DataCenter has no city apart from the location
        // city.
        assertEquals(0, rows.getCount());
        assertTrue(app.dataCenter.getWeatherListButLocationCity().isEmpty());
    }
}
