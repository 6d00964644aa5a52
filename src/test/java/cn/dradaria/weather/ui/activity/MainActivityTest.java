/*
 * Smoke test that builds MainActivity through its lifecycle and checks that the pager has a page
 * with a visible current temperature.
 */
package cn.dradaria.weather.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dradaria.weather.R;
import cn.dradaria.weather.TestServers;
import cn.dradaria.weather.data.DataCenter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** MainActivity starts from the manifest and shows its first city page. */
    @Test
    public void startsAndShowsFirstPage() {
        // DataCenter must report itself prepared before the activity is built, which matches what
        // MainScreenFixture.start waits for.
        TestServers.idleUntil(() -> DataCenter.getInstance(RuntimeEnvironment.getApplication()).ismIsPrepare());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class)
                .create().start().resume().visible().get();
        // Idling the main looper runs posted work, such as making the page fragment's views,
        // before the lookups below.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // At least one page is required, because the count depends on the stored cities and the
        // location setting, which this test does not set.
        assertTrue(pager.getAdapter().getCount() >= 1);
        View temperature = pager.findViewById(R.id.CurrentTemperature);
        assertNotNull(temperature);
        assertTrue(temperature.isShown());
    }
}
