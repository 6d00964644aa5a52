package cn.dradaria.weather;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in weather server (stubs/weather-server) once per test JVM on a free loopback
 * port and points the app's tasks at it through the weather.server setting.
 */
public final class TestServers {
    private static String sWeatherServer;

    private TestServers() {
    }

    public static synchronized String weatherServer() throws IOException {
        if (sWeatherServer == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            File log = new File("target/weather-server.log");
            Process process = new ProcessBuilder(java, "stubs/weather-server/WeatherServer.java",
                    String.valueOf(port)).redirectErrorStream(true).redirectOutput(log).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            long end = System.currentTimeMillis() + 30000;
            while (process.isAlive() && System.currentTimeMillis() < end
                    && !new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)
                    .contains("listening")) {
                sleep(50);
            }
            if (!process.isAlive()) {
                throw new IOException("weather server did not start");
            }
            sWeatherServer = "http://127.0.0.1:" + port;
        }
        System.setProperty("weather.server", sWeatherServer);
        return sWeatherServer;
    }

    /** Runs the main looper until the condition holds or ten seconds pass; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Like idleUntil, but also moves the main looper's clock on (100 ms a step), so delayed
     * messages (NotifyCenter's 1 s debounce, OverAllControl's reposts) run; returns the condition.
     */
    public static boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
