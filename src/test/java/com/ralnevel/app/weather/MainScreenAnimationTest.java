package com.ralnevel.app.weather;

import static com.ralnevel.app.weather.GLTestHost.frame;
import static com.ralnevel.app.weather.GLTestHost.textures;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;

import com.ralnevel.app.weather.GLTestHost.Draw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import cn.dradaria.weather.R;
import cn.dradaria.weather.TestServers;
import cn.dradaria.weather.data.DataCenter;
import cn.dradaria.weather.ui.activity.MainActivity;

/**
 * The animated background of the main screen, driven through MainActivity's own wiring.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GLTestHost.ShadowHostView.class, GLTestHost.ShadowRecordingGLES20.class,
        GLTestHost.ShadowRecordingGLUtils.class})
public class MainScreenAnimationTest {

    @Test
    public void maskScrollFadeAndLifecycleFollowTheMainScreen() throws Exception {
        GLTestHost.reset();
        // The stored data is loaded first, as the main screen tests do; until then the app's
        // start reposts itself on the main looper's clock, which this test does not move.
        assertTrue(TestServers.idleUntil(DataCenter.getInstance(RuntimeEnvironment.getApplication())::ismIsPrepare));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        GLSurfaceView view = activity.findViewById(R.id.glSurfaceView);
        View mask = activity.findViewById(R.id.glSurfaceMask);
        ScrollView page = waitForPage(activity);
        assertEquals(View.VISIBLE, mask.getVisibility());

        GLTestHost.createSurface(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mask.getVisibility());

        // Half of the 100 dp over which the foreground fades out.
        page.scrollTo(0, Math.round(50 * activity.getResources().getDisplayMetrics().density));
        List<Draw> draws = frame(view);
        assertTrue(draws.get(0).texture, draws.get(0).texture.endsWith("_bg"));
        assertEquals("background keeps its alpha", 1f, draws.get(0).alphas[0], 0f);
        Draw scenery = draws.get(draws.size() - 1);
        assertTrue(scenery.texture, scenery.texture.endsWith("_scenery"));
        assertEquals(0.5f, scenery.alphas[0], 0.02f);

        controller.pause();
        assertTrue(GLTestHost.isPaused(view));
        controller.resume();
        assertFalse(GLTestHost.isPaused(view));
        // A resumed GLSurfaceView makes a new EGL context; the scene is built again in it.
        GLTestHost.createSurface(view);
        assertEquals(textures(draws), textures(frame(view)));

        int deletedBefore = GLTestHost.deleted().size();
        controller.pause().stop().destroy();
        List<String> deleted = GLTestHost.deleted();
        assertTrue(deleted.toString(), deleted.subList(deletedBefore, deleted.size()).containsAll(textures(draws)));
    }

    /** The first city page, once its content is laid out and taller than the screen. */
    private static ScrollView waitForPage(MainActivity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            ScrollView page = activity.findViewById(R.id.weather_scroll_view);
            if (page != null && page.getChildCount() > 0 && page.getChildAt(0).getHeight() > page.getHeight()) {
                return page;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no city page laid out");
    }
}
