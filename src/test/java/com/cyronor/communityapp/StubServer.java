package com.cyronor.communityapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts stubs/server.py once per test JVM (unless communityapp.server already names a server),
 * points the app at it, and reads what it prints: the OTPs and pushes it would send.
 */
public final class StubServer {
    private static final File LOG = new File("target/stub-server.log");

    public static synchronized void start() throws Exception {
        if (System.getProperty("communityapp.server") != null) {
            return;
        }
        Process process = new ProcessBuilder("python3", "stubs/server.py", "--port", "0")
                .redirectErrorStream(true).redirectOutput(LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 10000;
        while (lines().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        String port = lines().get(0).split(" ")[1];
        System.setProperty("communityapp.server", "http://127.0.0.1:" + port);
    }

    public static List<String> lines() throws Exception {
        return LOG.exists() ? Files.readAllLines(LOG.toPath()) : new ArrayList<>();
    }

    /** The newest OTP printed for user. */
    public static String otp(String user) throws Exception {
        String code = null;
        for (String line : lines()) {
            if (line.startsWith("OTP " + user + " ")) {
                code = line.split(" ")[2];
            }
        }
        return code;
    }

    /**
     * Runs step against a port that takes connections and answers none; a second later on the main looper's
     * clock (screen changes are done) the port closes and the requests fail.
     */
    public static void failAfter(Runnable step) throws Exception {
        String server = System.getProperty("communityapp.server");
        try (ServerSocket mute = new ServerSocket(0)) {
            System.setProperty("communityapp.server", "http://127.0.0.1:" + mute.getLocalPort());
            step.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            System.setProperty("communityapp.server", server);
        }
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until done holds (Volley answers arrive on it), 10 s at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
