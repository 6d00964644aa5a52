package cn.dradaria.weather.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.dradaria.weather.TestServers;
import cn.dradaria.weather.umeng.UmengUtils;
import cn.dradaria.weather.utils.PreferenceUtils;
import cn.dradaria.weather.utils.ReYunUtils;

/**
 * The crash handler's report gate and hand-on, and the analytics switches of UmengUtils and
 * ReYunUtils. What reaches Umeng is recorded by a shadow of MobclickAgent; what reaches the
 * vendor tracker is read from the log of its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CrashAndAnalyticsTest.ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class CrashAndAnalyticsTest {

    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        static final List<String> sCalls = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String eventId) {
            sCalls.add("event " + eventId);
        }

        @Implementation
        protected static void reportError(Context context, Throwable e) {
            sCalls.add("error " + e.getMessage());
        }
    }

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The app reads its feature switches, starts Umeng and installs the crash handler on a
        // start-up thread; its last step loads the fonts.
        assertTrue(TestServers.idleUntil(() -> WeatherApplication.getInstance().getmTypefaceOrigin() != null));
        ShadowMobclickAgent.sCalls.clear();
    }

    /** A crash is reported only with CTA accepted, and always handed to the replaced handler. */
    @Test
    public void crashIsReportedOnlyBehindCtaAndAlwaysHandedOn() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        WeatherUncaughtExceptionHandler handler = WeatherUncaughtExceptionHandler.getInstance(mContext);
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        handler.init(mContext);
        try {
            assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
            RuntimeException before = new RuntimeException("before CTA");
            handler.uncaughtException(Thread.currentThread(), before);
            assertTrue(ShadowMobclickAgent.sCalls.isEmpty());

            PreferenceUtils.setPrefBoolean(mContext, "isCTA", true);
            RuntimeException after = new RuntimeException("after CTA");
            handler.uncaughtException(Thread.currentThread(), after);
            assertEquals(List.of("error after CTA"), ShadowMobclickAgent.sCalls);
            assertEquals(List.of(before, after), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /** Umeng gets events only while the user experience plan is joined. */
    @Test
    public void umengPassesEventsOnlyWithUserExperiencePlan() {
        Settings.System.putInt(mContext.getContentResolver(), "user_experience_plan", 0);
        UmengUtils.initUmeng(mContext);
        UmengUtils.onEvent(mContext, "left");
        UmengUtils.reportError(mContext, new RuntimeException("left"));
        assertTrue(ShadowMobclickAgent.sCalls.isEmpty());

        Settings.System.putInt(mContext.getContentResolver(), "user_experience_plan", 1);
        UmengUtils.initUmeng(mContext);
        UmengUtils.onEvent(mContext, "joined");
        assertEquals(List.of("event joined"), ShadowMobclickAgent.sCalls);
    }

    /** The vendor tracker gets events only after initReYun, and none with a missing city. */
    @Test
    public void reYunPassesEventsOnlyAfterInit() {
        ReYunUtils.onAddCity(true);
        assertTrue(ShadowLog.getLogsForTag("NubiaTrackManager").isEmpty());

        ReYunUtils.initReYun(mContext);
        ReYunUtils.onAddCity(true);
        ReYunUtils.onDeleteCity(1, "", false);
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NubiaTrackManager")) {
            if (item.msg.contains("event=")) {
                sent.add(item.msg);
            }
        }
        assertEquals(List.of("app=cn.dradaria.weather event=city_add_city reach_limitation=true"), sent);
    }
}
