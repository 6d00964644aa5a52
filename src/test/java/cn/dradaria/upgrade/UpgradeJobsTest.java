/*
 * Runs the app's self-upgrade flow end to end under Robolectric against the fixture's local
 * upgrade server. Each test builds a fresh UpgradeFixture, sets the installed APK and what the
 * server holds, starts the server, then triggers the check as MainActivity would. It waits by
 * pumping the main looper and any UpgradeService starts until a condition holds: a server log
 * line, a report, a stored preference, a dialog or a started activity. Assertions compare the
 * server's log, the downloaded file named by its content's MD5, the reports and how often
 * UpgradeService was started.
 */
package cn.dradaria.upgrade;

import static cn.dradaria.upgrade.UpgradeFixture.changed;
import static cn.dradaria.upgrade.UpgradeFixture.md5;
import static cn.dradaria.upgrade.UpgradeFixture.randomApk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;

import cn.dradaria.upgrade.util.PrefEditor;
import cn.dradaria.weather.R;
import cn.dradaria.weather.ui.activity.BaseFragmentActivity;
import cn.dradaria.weather.utils.PreferenceUtils;

/** The self-upgrade jobs from OverAllControl.checkUpgrade against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest {
    /**
     * The one report the download tests expect for a move from 12 to 13, compared whole against a
     * server "report " line with that prefix stripped.
     */
    private static final String REPORT_DOWNLOADED =
            "upgrade_status=2 from_version_code=12 version_code=13 package_name=cn.dradaria.weather";

    private UpgradeFixture env;

    @Before
    public void setUp() throws Exception {
        // A fresh fixture per test clears the upgrade singletons and makes Wi-Fi the active
        // network, so no state carries over from an earlier test.
        env = new UpgradeFixture();
    }

    @After
    public void tearDown() {
        // Kills the server process, destroys the service, clears the upgrade.server property and
        // deletes the temp dir.
        env.close();
    }

    @Test
    public void noNewVersionStoresTheDayOfTheCheck() throws Exception {
        // The same bytes are installed and served as version 12, so the server finds nothing
        // newer.
        byte[] apk = randomApk(1);
        env.installed(apk, 12);
        env.serves(12, apk);
        env.startServer();

        env.checkUpgrade();
        // Calendar.DATE runs from 1 to 31, so a stored 0 can only mean the check has not finished
        // yet.
        env.await("UPGRADE_CHECK", () -> PreferenceUtils.getPrefInt(env.app, "UPGRADE_CHECK", 0) != 0);

        assertEquals(Calendar.getInstance().get(Calendar.DATE),
                PreferenceUtils.getPrefInt(env.app, "UPGRADE_CHECK", 0));
        // Exactly one log line: a single get_version with the installed checksum and no download
        // at all.
        assertEquals(Collections.singletonList("get_version version_code=12 check_sum=" + md5(apk) + " -> none"),
                env.log());
        // With no new version, UpgradeService is never started.
        assertEquals(0, env.serviceStarts);
    }

    /** Also the mis-join: the download is started once, so no false failure is reported. */
    @Test
    public void newVersionIsDownloadedWholeCheckedAndReported() throws Exception {
        byte[] old = randomApk(1);
        // Seeds 1 and 2 give unrelated bytes and only version 13 is served, and the log line
        // asserted below expects a full download.
        byte[] apk = randomApk(2);
        env.installed(old, 12);
        env.serves(13, apk);
        env.startServer();

        env.checkUpgrade();
        env.await("a report", () -> !env.reports().isEmpty());

        assertTrue(env.log().contains("get_version version_code=12 check_sum=" + md5(old) + " -> full 13"));
        assertArrayEquals(apk, Files.readAllBytes(new File(env.downloadDir(), md5(apk)).toPath()));
        assertEquals(Collections.singletonList(REPORT_DOWNLOADED), env.reports());
        // One service start and one report, as the method's comment requires.
        assertEquals(1, env.serviceStarts);
    }

    @Test
    public void newVersionIsPatchedOntoTheInstalledApk() throws Exception {
        byte[] old = randomApk(1);
        // changed() flips 8 bytes (offsets 1000, 10000 and so on up to 64000) and appends 100 zero
        // bytes, giving 65636 bytes close to the 65536-byte original.
        byte[] apk = changed(old);
        env.installed(old, 12);
        env.serves(12, old);
        env.serves(13, apk);
        env.startServer();

        env.checkUpgrade();
        env.await("a report", () -> !env.reports().isEmpty());

        assertTrue(env.log().contains("get_version version_code=12 check_sum=" + md5(old) + " -> patch 12 13"));
        // Only the prefix is matched, because the rest of the download line varies.
        assertTrue(env.log().stream().anyMatch(l -> l.startsWith("download /patch/12-13.patch 200 ")));
        assertArrayEquals(apk, Files.readAllBytes(new File(env.downloadDir(), md5(apk)).toPath()));
        // After patching, the result matches apk byte for byte and no .patch file is left in the
        // download dir.
        assertFalse(new File(env.downloadDir(), md5(apk) + ".patch").exists());
        assertEquals(Collections.singletonList(REPORT_DOWNLOADED), env.reports());
    }

    @Test
    public void downloadedVersionIsOfferedAndHandedToTheInstaller() throws Exception {
        byte[] apk = randomApk(2);
        env.installed(randomApk(1), 12);
        env.serves(13, apk);
        env.startServer();
        // PromptActivity is a nested test class, so it is added to the shadow package manager
        // before it is built and set up.
        shadowOf(env.app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName(env.app, PromptActivity.class));
        ActivityController<PromptActivity> screen = Robolectric.buildActivity(PromptActivity.class).setup();

        env.checkUpgrade();
        env.await("the install prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(env.app.getString(R.string.upgrade_dialog_title), shadowOf(prompt).getTitle().toString());
        // Clicking the positive button should start the installer, which Robolectric records
        // rather than launches.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda keep the intent it found.
        Intent[] installer = new Intent[1];
        env.await("the installer", () -> (installer[0] = shadowOf(env.app).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The intent's data URI is queried through the content resolver: its display name must be
        // the MD5 file name and its size 65536 bytes.
        try (Cursor file = env.app.getContentResolver().query(installer[0].getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(md5(apk), file.getString(file.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length, file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        assertArrayEquals(apk, Files.readAllBytes(new File(env.downloadDir(), md5(apk)).toPath()));
        screen.pause().stop().destroy();
    }

    @Test
    public void installedNewVersionIsReported() throws Exception {
        byte[] old = randomApk(1);
        env.installed(old, 12);
        env.startServer();
        env.checkUpgrade();
        env.awaitLog("get_version version_code=12 check_sum=" + md5(old) + " -> none");

        // The installed package is swapped for other bytes as version 13, so the second check sees
        // the version rise.
        env.installed(randomApk(2), 13);
        env.checkUpgrade();
        // Waits until PrefEditor's stored version_code reaches 13.
        env.await("the stored version", () -> PrefEditor.readPublicInt(env.app, "version_code", -1) == 13);

        // A single report, for the move from 12 to 13, with no download in between.
        assertEquals(Collections.singletonList(
                "upgrade_status=8 from_version_code=12 version_code=13 package_name=cn.dradaria.weather"),
                env.reports());
    }

    /** The app's main-screen base class with nothing else on it. */
    public static class PromptActivity extends BaseFragmentActivity {
        @Override
        public void openNetOrGps(boolean isNetOpened) {
        }
    }
}
