package cn.dradaria.upgrade;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.dradaria.upgrade.api.NubiaUpgradeManager;
import cn.dradaria.upgrade.service.UpgradeService;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.WorkQueue;
import cn.dradaria.weather.app.WeatherApplication;
import cn.dradaria.weather.presenter.OverAllControl;

/**
 * The upgrade stand-in server (stubs/upgrade-server) as a subprocess on a free loopback port, fed
 * with APKs made in a temp dir, and the app wired to it: the "installed APK" at the package's
 * sourceDir, Wi-Fi up, fresh upgrade singletons, and services the app starts run through
 * Robolectric's ServiceController (Robolectric only records startService).
 */
final class UpgradeFixture {
    static final String APP_ID = "YOUR_UPGRADE_APP_ID";
    static final String APP_KEY = "YOUR_UPGRADE_APP_KEY";
    private static final long TIMEOUT_MS = 30000;

    final Application app = RuntimeEnvironment.getApplication();
    final File dir;
    private final File apkDir;
    private Process server;
    private String base;
    private ServiceController<UpgradeService> service;
    /** How many times the app started UpgradeService. */
    int serviceStarts;

    UpgradeFixture() throws IOException {
        dir = Files.createTempDirectory("upgrade-test").toFile();
        apkDir = new File(dir, "apks");
        apkDir.mkdirs();
        resetSingletons();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static byte[] randomApk(long seed) {
        byte[] apk = new byte[64 * 1024];
        new Random(seed).nextBytes(apk);
        return apk;
    }

    /** The same APK with a few bytes changed and some added: a new version close to the old. */
    static byte[] changed(byte[] apk) {
        byte[] out = Arrays.copyOf(apk, apk.length + 100);
        for (int i = 1000; i < out.length; i += 9000) {
            out[i] ^= 0x33;
        }
        return out;
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** Puts apk at the package's sourceDir as the installed version. */
    void installed(byte[] apk, int versionCode) throws IOException {
        File file = new File(dir, "installed-" + versionCode + ".apk");
        Files.write(file.toPath(), apk);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.sourceDir = file.getPath();
        info.versionCode = versionCode;
    }

    /** An APK the server holds. */
    void serves(int versionCode, byte[] apk) throws IOException {
        Files.write(new File(apkDir, versionCode + ".apk").toPath(), apk);
    }

    void startServer() throws Exception {
        String cp = jarOf("io/sigpipe/jbsdiff/Diff.class") + File.pathSeparator
                + jarOf("org/apache/commons/compress/compressors/CompressorException.class");
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
                "stubs/upgrade-server/UpgradeServer.java", "0", apkDir.getPath())
                .redirectErrorStream(true).start();
        final CountDownLatch ready = new CountDownLatch(1);
        final String[] port = new String[1];
        final BufferedReader out = new BufferedReader(
                new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> {
            Pattern listening = Pattern.compile("UpgradeServer listening on (\\d+)");
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    System.out.println("[server] " + line);
                    Matcher m = listening.matcher(line);
                    if (m.matches()) {
                        port[0] = m.group(1);
                        ready.countDown();
                    }
                }
            } catch (IOException e) {
                // the server was stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
        if (!ready.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
            fail("upgrade server did not start");
        }
        base = "http://127.0.0.1:" + port[0];
        System.setProperty("upgrade.server", base);
    }

    private static String jarOf(String resource) {
        String url = ClassLoader.getSystemResource(resource).toString();
        return url.substring("jar:file:".length(), url.indexOf("!/"));
    }

    /** Makes the next get_version reply or download go wrong, e.g. "get_version=599". */
    void fault(String query) {
        request("POST", "/fault?" + query);
    }

    /** The server's events, one a line. */
    List<String> log() {
        return Arrays.asList(request("GET", "/log").split("\n"));
    }

    List<String> reports() {
        List<String> reports = new ArrayList<>();
        for (String line : log()) {
            if (line.startsWith("report ")) {
                reports.add(line.substring("report ".length()));
            }
        }
        return reports;
    }

    private String request(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
            c.setRequestMethod(method);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The app's upgrade check as MainActivity starts it, past its 1.5 s debounce. */
    void checkUpgrade() {
        await("feature switches", () -> WeatherApplication.getInstance().isSupportUpgrade());
        OverAllControl.getInstance(app).checkUpgrade();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** Runs the main looper and the services the app starts until cond holds. */
    void await(String what, BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void awaitLog(String line) {
        await("server log \"" + line + "\"", () -> log().contains(line));
    }

    private void runStartedServices() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (!UpgradeService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            serviceStarts++;
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            service = service == null ? Robolectric.buildService(UpgradeService.class, intent).create()
                    : service.withIntent(intent);
            service.startCommand(0, serviceStarts);
        }
    }

    /** The upgrade download directory, as the manager picks it. */
    File downloadDir() {
        return new File(CommonUtils.getInstance().getDefaultPath(app));
    }

    void close() {
        if (service != null) {
            service.destroy();
        }
        if (server != null) {
            server.destroyForcibly();
        }
        System.clearProperty("upgrade.server");
        resetSingletons();
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException e) {
            // only a temp dir left behind
        }
    }

    /**
     * Robolectric keeps static fields from test to test: drop the upgrade module's singletons (the
     * manager holds a former test's Application), so the app under test builds them anew. The
     * app's own singletons are dropped by TestApplication.
     */
    private static void resetSingletons() {
        ReflectionHelpers.setStaticField(NubiaUpgradeManager.class, "sUpgradeManager", null);
        WorkQueue queue = ReflectionHelpers.getStaticField(WorkQueue.class, "sInstance");
        if (queue != null) {
            queue.quit();
            ReflectionHelpers.setStaticField(WorkQueue.class, "sInstance", null);
        }
    }
}
