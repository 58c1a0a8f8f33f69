/*
 * Keeps one settings server running as a separate JVM for the tests and points Ion at it. start()
 * writes a fresh settings copy with serve(), creates a self-signed keystore with keytool on first
 * use, launches configserver.ConfigServer on that keystore and file, and blocks until it prints
 * ready. Tests then call serve() to change settings, trust() before a screen fetches them, and
 * await() to pump the main looper until the answer lands. The static process is the only shared
 * state, so stop() needs a prior start().
 */
package com.norlavex.lovetesterreal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.koushikdutta.ion.Ion;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Runs stubs/configserver in its own process (the JDK's TLS server fails inside Robolectric) and
 * makes Ion trust its self-signed certificate for updates.example.
 */
class ConfigServerStandIn {
    static final Path CONFIG = Path.of("target/config.json");
    private static final String KEYSTORE = "target/config-server.p12", PASSWORD = "standin";
    private static Process process;

    /** Starts the server, unless it runs already, on a copy of stubs/config.json. */
    static void start() throws Exception {
        if (process != null) return;
        // Rewriting the file first means each start begins from stubs/config.json rather than from
        // an earlier test's overrides.
        serve();
        // The keystore is kept between runs. waitFor makes sure it exists before the server and
        // trust() read it, and the alias and host name must match what trust() loads and what the
        // app calls.
        if (!new File(KEYSTORE).exists()) {
            new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "updates", "-keyalg", "RSA", "-validity", "365",
                    "-dname", "CN=updates.example", "-ext", "SAN=dns:updates.example",
                    "-keystore", KEYSTORE, "-storetype", "PKCS12", "-storepass", PASSWORD)
                    .inheritIO().start().waitFor();
        }
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/classes", "configserver.ConfigServer", KEYSTORE, PASSWORD, CONFIG.toString())
                .redirectErrorStream(true).start();
        // Blocks until the child prints its first line. With stderr merged, a startup failure
        // shows its first error line here, and an exit with no output gives null.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (!"ready".equals(line)) throw new IllegalStateException("config server: " + line);
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    }

    /**
     * Waiting for the exit frees port 443 before a later start() binds it again.
     */
    static void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
        process = null;
    }

    /** Serves stubs/config.json with the given keys set to the values that follow them. */
    static void serve(Object... keysAndValues) throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Path.of("stubs/config.json"))));
        // Reads the arguments as pairs, so serve("fbId", "x", "shad", false) sets two keys. An odd
        // count fails on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            config.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Files.write(CONFIG, config.toString().getBytes());
    }

    /** Points Ion's TLS at a trust store holding only the stand-in's certificate. */
    static void trust(Context context) throws Exception {
        KeyStore server = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            server.load(in, PASSWORD.toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("updates", server.getCertificate("updates"));
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, factory.getTrustManagers(), null);
        Ion ion = Ion.getDefault(context);
        ion.getHttpClient().getSSLSocketMiddleware().setSSLContext(tls);
        // Clearing the cache keeps a response stored under earlier settings from answering the
        // next request.
        ion.getCache().clear();
    }

    /** Runs the main looper until the condition holds, while Ion's answers arrive. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds with 25 ms sleeps, about five seconds, giving Ion's threads time
        // to post their answers. It returns false on timeout instead of throwing.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(25);
        }
        return false;
    }
}
