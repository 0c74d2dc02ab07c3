package com.torvabex.app.protectedtools;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts the backend stand-in once per test sandbox, on a free port with the tests' own data, and
 * points the app at it before Singleton is first loaded.
 */
public final class BackendDePrueba {
    private static Backend backend;

    private BackendDePrueba() { }

    public static synchronized void arrancar() throws IOException {
        // Once per sandbox: later calls keep the first server and its properties.
        if (backend != null) return;
        // Port 0 lets the system pick a free port, which is read back through port().
        backend = Backend.start(0, Paths.get("src/test/resources/datos_prueba.txt"));
        String base = "http://127.0.0.1:" + backend.port() + "/";
        // Set before Singleton is first loaded, which is why each test class calls this in
        // @BeforeClass.
        System.setProperty("backend.url", base + "app/");
        System.setProperty("backend.fotos", base);
    }

    /** Runs the main looper until the condition holds (server calls finish on other threads). */
    public static void esperar(BooleanSupplier hecho) throws InterruptedException {
        // Gives up after 10 s.
        long fin = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < fin) {
            // Idles first so main-thread callbacks from finished calls run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (hecho.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Runs the action on this thread while the stand-in holds back every answer, as a slow server
     * would: a screen that waits for its answer on the main thread stalls until the read timeout.
     */
    public static void conServidorLento(Runnable accion) {
        synchronized (backend) {
            accion.run();
        }
    }

    /** Asks the stand-in directly: POST app/<endpoint>.php with pairs of form fields. */
    public static String post(String endpoint, String... campos) throws IOException {
        StringBuilder cuerpo = new StringBuilder();
        // campos alternate between name and value; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < campos.length; i += 2) {
            if (i > 0) cuerpo.append('&');
            // Form-encoded in UTF-8; for example ("ID", "2") gives ID=2.
            cuerpo.append(URLEncoder.encode(campos[i], "UTF-8")).append('=').append(URLEncoder.encode(campos[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("backend.url") + endpoint + ".php").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(cuerpo.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream is = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            is.transferTo(out);
            // Trimmed so a trailing newline in the answer does not affect comparisons.
            return out.toString("UTF-8").trim();
        }
    }
}
