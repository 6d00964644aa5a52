/*
 * Robolectric tests that drive the library's two demo activities through the recording GL host and
 * check what each frame draws. Each test creates the surface and pulls frames with frame(view). It
 * then checks the textures, vertex counts and alpha values of the recorded draws. setUp clears the
 * host and pauses the Choreographer, and advance() steps the main looper 16 ms at a time.
 */
package com.ralnevel.app.weather.test;

import static com.ralnevel.app.weather.GLTestHost.frame;
import static com.ralnevel.app.weather.GLTestHost.textures;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevel.R;
import com.ralnevel.app.weather.GLTestHost;
import com.ralnevel.app.weather.GLTestHost.Draw;
import com.ralnevel.app.weather.api.WeatherType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The animation library's two demo screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GLTestHost.ShadowHostView.class, GLTestHost.ShadowRecordingGLES20.class,
        GLTestHost.ShadowRecordingGLUtils.class})
public class DemoScreensTest {

    @Before
    public void setUp() {
        // The host is reached only through static calls, so its recorded state is cleared before
        // each test.
        GLTestHost.reset();
        // Frames come only as the clock is advanced: a sunny scene's light beams fade in and out
        // for as long as it lives, and an idling looper would otherwise chase them forever.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void simpleTestDrawsTheBatchDemoAndTapsPauseAndResumeIt() {
        Activity activity = Robolectric.buildActivity(SimpleTestActivity.class).setup().get();
        // The surface view is found as the first child of the content frame, not by id.
        GLSurfaceView view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        GLTestHost.createSurface(view);

        // The full-screen picture; the particle clock starts on this frame.
        List<Draw> first = frame(view);
        // Five falling sprites more on every later frame.
        List<Draw> second = frame(view);
        // Besides the full-screen picture, only the launcher icon is bound as a texture.
        assertEquals(Collections.singleton("ic_launcher"), new HashSet<>(textures(second)));
        // One quad drawn as two triangles is 6 vertices.
        assertEquals(6, vertices(first));
        // 6 for the picture plus 5 sprites of 6 vertices each gives 36.
        assertEquals(6 + 5 * 6, vertices(second));

        // Each click toggles pause, so two clicks bring the view back to running.
        view.performClick();
        assertTrue(GLTestHost.isPaused(view));
        view.performClick();
        assertFalse(GLTestHost.isPaused(view));
    }

    @Test
    public void weatherTestStepsThroughEveryTypeWithPreviousAndNext() throws Exception {
        Activity activity = Robolectric.buildActivity(WeatherTestActivity.class).setup().get();
        GLSurfaceView view = activity.findViewById(R.id.glSurfaceView);
        TextView label = activity.findViewById(R.id.types_text_view);
        GLTestHost.createSurface(view);
        assertEquals("weather_night_sunny_bg", frame(view).get(0).texture);

        // Swiping to the second page shows the type stored for it.
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        // 25 steps of 16 ms let the page change and the new scene settle.
        advance(400);
        assertEquals(activity.getString(R.string.WEATHER_NIGHT_CLOUDY), label.getText().toString());
        assertEquals("weather_night_cloud_bg", frame(view).get(0).texture);
        // The ViewPager's default offscreen limit of one keeps pages 0 and 2 attached beside page
        // 1.
        assertEquals("pages either side are attached", 3, pager.getChildCount());

        int count = WeatherType.WEATHER_MAX.ordinal();
        Set<String> drawn = new HashSet<>();
        // Previous wraps from the first type to the last; next then goes once round all of them.
        for (int i = 0; i <= count; i++) {
            // With count = WEATHER_MAX's ordinal, i = 0 expects values()[count - 1], i = 1 expects
            // values()[0], and i = count ends on values()[count - 1] again.
            WeatherType expected = WeatherType.values()[i == 0 ? count - 1 : i - 1];
            activity.findViewById(i == 0 ? R.id.button_pre : R.id.button_next).performClick();
            advance(400);
            List<Draw> draws = frame(view);

            // The label is looked up by reflection in R.string, so each type needs a string named
            // exactly like its constant.
            assertEquals(activity.getString(R.string.class.getField(expected.name()).getInt(null)),
                    label.getText().toString());
            int backgrounds = 0;
            for (String texture : textures(draws)) {
                backgrounds += texture.endsWith("_bg") ? 1 : 0;
            }
            // A background from the previous scene still being drawn after 400 ms would make this
            // count 2.
            assertEquals(expected + ": only the new scene is drawn", 1, backgrounds);
            assertEquals(expected.name(), 1f, draws.get(0).alphas[0], 0f);
            drawn.addAll(textures(draws));
        }

        Set<String> layers = new HashSet<>();
        // Lists the app's drawables by reflection, so a new layer resource is picked up without
        // editing the test.
        for (Field f : cn.dradaria.weather.R.drawable.class.getFields()) {
            String name = f.getName();
            if (name.startsWith("weather_") && (name.endsWith("_bg") || name.endsWith("_scenery"))) {
                layers.add(name);
            }
        }
        // 28 drawables match weather_*_bg or weather_*_scenery.
        assertEquals(12 + 16, layers.size());
        layers.removeAll(drawn);
        assertEquals("backgrounds and sceneries never drawn", Collections.emptySet(), layers);
    }

    /** Moves the clock on frame by frame, as a paused Choreographer needs. */
    private static void advance(int millis) {
        // Steps run at t = 0, 16, …, 384, which is 25 steps or 400 ms. A value that is not a
        // multiple of 16 rounds up.
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static int vertices(List<Draw> draws) {
        int n = 0;
        for (Draw d : draws) {
            n += d.vertices;
        }
        return n;
    }
}
