package com.torvabex.app.protectedtools;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import backend.Backend;

/**
 * The start: the backend stand-in with its shipped data, then MainActivity under Robolectric,
 * pointed at it; saves a picture of the screen. Run with `mvn -q -B test -Dtest=Arranque`
 * (surefire skips it otherwise: its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        // Fixed port 8080 and the shipped data, so the address is known to anyone looking at the
        // running app.
        Backend backend = Backend.start(8080, Paths.get("stubs/backend/datos.txt"));
        String base = "http://127.0.0.1:" + backend.port() + "/";
        // Set before MainActivity is built, so the app reads these URLs when Singleton is first
        // loaded.
        System.setProperty("backend.url", base + "app/");
        System.setProperty("backend.fotos", base);
        System.out.println("Backend at " + base + "app/");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Runs pending main-thread work so the first layout is done before drawing.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // Size from the qualifiers: 360x640 dp at xhdpi (2x) gives 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/arranque.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity shown; picture of the screen: " + png.getAbsolutePath());
        backend.stop();
    }
}
