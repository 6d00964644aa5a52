/*
 * Exercises the upgrade protocol's error, checksum and resume handling. Some tests drive
 * NubiaUpgradeManager directly, others go through the app's check. The fixture's server is told
 * with fault() how to spoil its next reply or download, or the download dir is seeded with a
 * partial file. Results are read from listener callbacks, the download dir, the server log and its
 * reports.
 */
package cn.dradaria.upgrade;

import static cn.dradaria.upgrade.UpgradeFixture.md5;
import static cn.dradaria.upgrade.UpgradeFixture.randomApk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.dradaria.upgrade.api.NubiaUpgradeManager;
import cn.dradaria.upgrade.http.IDownLoadListener;
import cn.dradaria.upgrade.http.IGetVersionListener;
import cn.dradaria.upgrade.model.VersionData;

/** The upgrade protocol's error replies, checksum and resume rules, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeProtocolTest {
    private UpgradeFixture env;

    @Before
    public void setUp() throws Exception {
        env = new UpgradeFixture();
        // Every test starts from the same seed-1 APK installed as version 12.
        env.installed(randomApk(1), 12);
    }

    @After
    public void tearDown() {
        env.close();
    }

    /** A reply that does not decrypt is a parse failure, code 2004 is "no update", HTTP 599 is 2004. */
    @Test
    public void getVersionErrorReplies() throws Exception {
        env.serves(13, randomApk(2));
        env.startServer();
        NubiaUpgradeManager manager = NubiaUpgradeManager.getInstance(env.app, UpgradeFixture.APP_ID,
                UpgradeFixture.APP_KEY);
        List<String> results = new ArrayList<>();
        // The faults run in turn on one manager, and each one spoils only the next get_version
        // reply.
        for (String fault : new String[] {"undecryptable", "2004", "599"}) {
            env.fault("get_version=" + fault);
            // Each round waits for its own callback, so the entries line up one to one with the
            // faults in order.
            int before = results.size();
            manager.getVersion(env.app, new IGetVersionListener() {
                @Override
                public void onGetNewVersion(VersionData data) {
                    results.add("new " + data.getToVersionCode());
                }

                @Override
                public void onGetNoVersion() {
                    results.add("none");
                }

                @Override
                public void onError(int errorCode) {
                    results.add("error " + errorCode);
                }
            });
            // getVersion answers asynchronously, and await pumps the main looper until the
            // listener has added an entry.
            env.await("the reply to fault " + fault, () -> results.size() > before);
        }
        assertEquals(Arrays.asList("error 1001", "none", "error 2004"), results);
    }

    @Test
    public void wrongChecksumDeletesTheDownloadAndReportsFailure() throws Exception {
        byte[] apk = randomApk(2);
        env.serves(13, apk);
        env.startServer();
        // The fault is set before the check, so the first download arrives with content that fails
        // the checksum.
        env.fault("download=corrupt");
        // A concurrent list, so codes the listener adds can be read by the await check without
        // locking.
        List<Integer> errors = new CopyOnWriteArrayList<>();
        NubiaUpgradeManager.getInstance(env.app, UpgradeFixture.APP_ID, UpgradeFixture.APP_KEY)
                .addDownLoadListener(new DownloadErrors(errors));

        env.checkUpgrade();
        env.await("a report", () -> !env.reports().isEmpty());
        // The report and the listener's error arrive separately, so the test waits for each of
        // them.
        env.await("the download error", () -> !errors.isEmpty());

        assertEquals(Collections.singletonList(1005), errors);
        // Exactly one error code is reported, and no finished file named by the MD5 is left
        // behind.
        assertFalse(new File(env.downloadDir(), md5(apk)).exists());
        assertEquals(Collections.singletonList(
                "upgrade_status=1 from_version_code=12 version_code=13 package_name=cn.dradaria.weather"),
                env.reports());
    }

    @Test
    public void partialDownloadIsResumedWithRange() throws Exception {
        byte[] apk = randomApk(2);
        env.serves(13, apk);
        env.startServer();
        File dir = env.downloadDir();
        dir.mkdirs();
        // A 20000-byte prefix named md5 + ".temp" is placed in the download dir as an unfinished
        // download.
        Files.write(new File(dir, md5(apk) + ".temp").toPath(), Arrays.copyOf(apk, 20000));

        env.checkUpgrade();
        env.await("a report", () -> !env.reports().isEmpty());

        // The server answers 206 for bytes 20000 to 65535 (apk.length - 1, inclusive), so only the
        // rest is fetched.
        assertTrue(env.log().contains("download /apk/13.apk 206 bytes=20000-" + (apk.length - 1)));
        // The prefix plus the resumed rest must equal the whole APK.
        assertArrayEquals(apk, Files.readAllBytes(new File(dir, md5(apk)).toPath()));
        assertTrue(env.reports().get(0).startsWith("upgrade_status=2 "));
    }

    /**
     * Records only the error codes and ignores every other download callback.
     */
    private static final class DownloadErrors implements IDownLoadListener {
        private final List<Integer> errors;

        DownloadErrors(List<Integer> errors) {
            this.errors = errors;
        }

        @Override
        public void onDownloadError(int errorCode) {
            errors.add(errorCode);
        }

        @Override
        public void onStartDownload() {
        }

        @Override
        public void onResumeDownload() {
        }

        @Override
        public void onDownloadPause() {
        }

        @Override
        public void onDownloadComplete(String path) {
        }

        @Override
        public void onDownloadProgress(int percent) {
        }
    }
}
