package com.seltavik.jkehrvip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The program's start, as README shows: the stand-in server comes up first, then Robolectric, the
 * host, creates the Application from the manifest and launches its LAUNCHER activity, the splash,
 * which routes on after 1.5 s (to the landing when no login is stored). Prints the texts of both
 * screens and writes a PNG of each to target/start.png and target/landing.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    /** Before the Application, whose SDK asks the server at start. */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Activity splash = AppStartTest.launch();
        show(splash, "target/start.png");
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // the landing's list scrolls without end: its frames are held
        ShadowChoreographer.setPaused(true);
        show(Robolectric.buildActivity(screen, next).setup().get(), "target/landing.png");
    }

    private static void show(Activity shown, String file) throws Exception {
        View decor = shown.getWindow().getDecorView();
        // laid out at the screen's size here, as frames may be held
        DisplayMetrics screen = shown.getResources().getDisplayMetrics();
        decor.measure(MeasureSpec.makeMeasureSpec(screen.widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(screen.heightPixels, MeasureSpec.EXACTLY));
        decor.layout(0, 0, screen.widthPixels, screen.heightPixels);
        System.out.println("Screen: " + shown.getClass().getName());
        for (String text : AppStartTest.texts(decor)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(file);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }
}
