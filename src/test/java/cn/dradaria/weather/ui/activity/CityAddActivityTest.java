package cn.dradaria.weather.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.dradaria.weather.R;
import cn.dradaria.weather.model.CityModel;

@RunWith(RobolectricTestRunner.class)
public class CityAddActivityTest {

    /**
     * The add screen's grid lists the hot cities; a tap adds the city and opens its page, which
     * then shows its weather. Tapping a city already added only shows a toast.
     */
    @Test
    public void hotCityTapAddsAndOpensCity() throws Exception {
        CityFixture app = new CityFixture();
        app.addCity("102020", "上海");
        CityAddActivity add = app.openCityAdd().get();
        GridView grid = add.findViewById(R.id.hotCityGrid);
        CityFixture.await(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        assertEquals(12, grid.getCount());
        assertEquals("杭州", ((TextView) grid.getChildAt(4).findViewById(R.id.hotcity_name))
                .getText().toString());

        CityFixture.tap(grid, 4);
        assertTrue(add.isFinishing());
        assertEquals(Arrays.asList("上海", "杭州"), app.dataCenterNames());
        app.deliverToMain(add);
        CityFixture.await(() -> app.pager().getCurrentItem() == 1);
        CityFixture.await(() -> app.currentPageText().matches("杭州 -?\\d+.*"));

        CityAddActivity again = app.openCityAdd().get();
        GridView grid2 = again.findViewById(R.id.hotCityGrid);
        CityFixture.await(() -> grid2.getChildCount() > 0);
        assertTrue(grid2.getChildAt(1).findViewById(R.id.hotcity_checkbox).isShown());
        CityFixture.tap(grid2, 1);
        assertEquals(again.getString(R.string.city_has_benn_added),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("上海", "杭州"), app.dataCenterNames());
    }

    /**
     * Typing in the search box searches the server; the results list shows the cities, and a tap
     * adds the city and opens its page, which then shows its weather.
     */
    @Test
    public void searchTapAddsAndOpensCity() throws Exception {
        CityFixture app = new CityFixture();
        app.addCity("102020", "上海");
        CityAddActivity add = app.openCityAdd().get();
        ListView results = add.findViewById(R.id.cityList);

        ((EditText) add.findViewById(R.id.nubia_search_src_text)).setText("州");
        CityFixture.await(results::isShown);
        assertFalse(add.findViewById(R.id.hotCityGrid).isShown());
        List<String> names = resultNames(results);
        assertTrue(names.toString(),
                names.containsAll(Arrays.asList("Guangzhou", "Hangzhou", "Suzhou")));

        CityFixture.tap(results, names.indexOf("Suzhou") + results.getHeaderViewsCount());
        assertEquals(Arrays.asList("上海", "Suzhou"), app.dataCenterNames());
        app.deliverToMain(add);
        CityFixture.await(() -> app.pager().getCurrentItem() == 1);
        CityFixture.await(() -> app.currentPageText().matches("Suzhou -?\\d+.*"));
    }

    /**
     * A search with no match shows the empty view; without a network the net-error view shows
     * and no search is sent, and its retry button searches again once the network is back.
     */
    @Test
    public void searchEmptyAndNetErrorRetry() throws Exception {
        CityFixture app = new CityFixture();
        CityAddActivity add = app.openCityAdd().get();
        EditText box = add.findViewById(R.id.nubia_search_src_text);
        ListView results = add.findViewById(R.id.cityList);
        View netError = add.findViewById(R.id.search_net_error_view);

        box.setText("无此城");
        CityFixture.await(() -> add.findViewById(R.id.search_empty_text).isShown());
        assertFalse(results.isShown());

        ConnectivityManager connectivity = (ConnectivityManager) add.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        box.setText("杭");
        CityFixture.await(() -> true);
        assertTrue(netError.isShown());
        assertFalse(add.findViewById(R.id.search_empty_text).isShown());
        assertFalse(add.findViewById(R.id.search_progress_view).isShown());

        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        CityFixture.click(add.findViewById(R.id.capsule_left_btn));
        CityFixture.await(results::isShown);
        assertFalse(netError.isShown());
        assertEquals(Arrays.asList("Hangzhou"), resultNames(results));
    }

    /** Names of the cities in the search results list. */
    private static List<String> resultNames(ListView results) {
        List<String> names = new ArrayList<>();
        int end = results.getCount() - results.getFooterViewsCount();
        for (int i = results.getHeaderViewsCount(); i < end; i++) {
            names.add(((CityModel) results.getItemAtPosition(i)).getName_cn());
        }
        return names;
    }
}
