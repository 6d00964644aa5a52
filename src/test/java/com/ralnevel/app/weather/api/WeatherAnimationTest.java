/*
 * Drives WeatherAnimation directly on a bare GLSurfaceView through the recording GL shadows. setUp
 * resets the recordings, binds the animation to the view and runs the surface callbacks, and each
 * frame() then returns that frame's draw calls with their texture names and vertex alphas. One
 * test checks the layer order and batching of a night scene. The other starts a cross-fade, checks
 * the first frame's alphas, advances the main looper's clock, and then checks that only the new
 * scene is drawn at full alpha and the old scene's textures were deleted.
 */
package com.ralnevel.app.weather.api;

import static com.ralnevel.app.weather.GLTestHost.find;
import static com.ralnevel.app.weather.GLTestHost.frame;
import static com.ralnevel.app.weather.GLTestHost.textures;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.ralnevel.app.weather.GLTestHost;
import com.ralnevel.app.weather.GLTestHost.Draw;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.dradaria.weather.utils.WeatherStateUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GLTestHost.ShadowHostView.class, GLTestHost.ShadowRecordingGLES20.class,
        GLTestHost.ShadowRecordingGLUtils.class})
public class WeatherAnimationTest {

    private GLSurfaceView mView;
    private WeatherAnimation mAnimation;

    @Before
    public void setUp() {
        GLTestHost.reset();
        Application app = RuntimeEnvironment.getApplication();
        mView = new GLSurfaceView(app);
        mAnimation = new WeatherAnimation(app);
        // createSurface calls the renderer held by the view, so the animation must be attached
        // before it runs.
        mAnimation.onCreate(mView);
        GLTestHost.createSurface(mView);
    }

    @Test
    public void weatherCodeAtNightShowsItsSceneWhoseLayersLoadAndDraw() {
        // Code 1 at night selects the night cloud scene, as the texture names checked below show.
        mAnimation.switchWeather(WeatherStateUtils.getAnimationWeatherType(1, true));
        // The first update only starts the components' clocks; the stars come out on the second.
        frame(mView);
        List<Draw> draws = frame(mView);

        assertEquals(Arrays.asList("weather_night_cloud_bg", "weather_star_particle",
                "weather_cloud_cloudlayer_back", "weather_cloud_cloudlayer_middle",
                "weather_cloud_cloudlayer_front", "weather_night_cloud_scenery"), textures(draws));
        // Fifteen stars at six vertices each give 90 vertices in a single glDrawArrays call.
        assertEquals("15 stars in one batch", 15 * 6, draws.get(1).vertices);
        // The back cloud layer is drawn at alpha 0.2, to within 1e-6.
        assertEquals(0.2f, draws.get(2).alphas[0], 1e-6f);
        assertEquals("shader inputs the assets lack", Collections.emptyList(), GLTestHost.unresolvedShaderNames());
    }

    @Test
    public void crossFadeEndsWithTheNewSceneCurrentAndTheOldDestroyed() {
        mAnimation.switchWeather(WeatherType.WEATHER_DAY_OVERCAST);
        frame(mView);

        // Starts a cross-fade: on the first frame the old background keeps alpha 1 while the new
        // background and scenery start at 0.
        mAnimation.switchWeatherAnimation(WeatherType.WEATHER_DAY_SAND_STORM);
        List<Draw> start = frame(mView);
        assertEquals(1f, find(start, "weather_overcast_bg").alphas[0], 0f);
        assertEquals(0f, find(start, "weather_sandstorm_bg").alphas[0], 0f);
        assertEquals(0f, find(start, "weather_sandstorm_scenery").alphas[0], 0f);

        // The fade advances only when the test moves the main looper's clock; after 400 ms the
        // next frame must hold only the sand storm layers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        List<Draw> end = frame(mView);
        assertEquals(Arrays.asList("weather_sandstorm_bg", "weather_sandstorm_cloudlayer_back",
                "weather_sandstorm_cloudlayer_middle", "weather_sandstorm_cloudlayer_front",
                "weather_sandstorm_scenery"), textures(end));
        assertEquals(1f, end.get(0).alphas[0], 0f);
        assertEquals(1f, end.get(4).alphas[0], 0f);
        // Every overcast layer's texture must have been deleted once the fade ended.
        assertTrue(GLTestHost.deleted().containsAll(Arrays.asList("weather_overcast_bg",
                "weather_overcast_cloudlayer_back", "weather_overcast_cloudlayer_middle",
                "weather_overcast_cloudlayer_front", "weather_overcast_scenery")));
    }
}
