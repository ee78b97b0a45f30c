/*
 * Tests heart rate measured by the camera screen, using synthetic preview frames. measure() taps
 * 开始测量, reads the screen's private camera field and feeds frames every 40 ms of looper time until
 * the screen finishes. It then opens the result screen from the intent that was started. The first
 * frame is dark and the rest carry a brightness that follows a sine at the requested rate. One
 * test measures twice at different rates. The other pauses and resumes the screen during a
 * measurement, then replays the preview surface callbacks.
 */
package com.seltavik.jkehrvip.modules.vitalsigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.Ui;
import com.seltavik.jkehrvip.modules.vitalsigns.heartrate.main.HeartRateActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.heartrate.measureresult.ResultHeartRateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Heart rate by camera: a fingertip over the lens whose redness pulses at a known rate. The screen's
 * package is instrumented, so that its clock is the looper's, which the frames advance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.seltavik.jkehrvip.modules.vitalsigns.heartrate")
public class HeartRateTest {

    @After
    public void closeScreens() {
        Ui.closeScreens();
    }

    /** Taps 开始测量 and feeds 25 frames a second, the finger first off the lens, then pulsing; the result screen. */
    private static Activity measure(HeartRateActivity screen, int perMinute) throws Exception {
        Ui.allowTaps();
        screen.findViewById(R.id.fb_start_measure).performClick();
        // Lets two seconds of looper time pass after the tap so the screen's posted start-up work
        // has run before the camera field is read.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // Reads the screen's private field named camera; renaming that field makes this throw
        // NoSuchFieldException.
        Field field = HeartRateActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(screen);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A 4:2:0 frame: a full-size Y plane followed by the chroma bytes at half its size, so a
        // 640x480 preview gives 307,200 + 153,600 = 460,800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Chroma bytes at 128 carry no colour difference, so each frame's colour comes only from
        // the Y plane filled below.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // Stops only when the screen is finishing, which happens after it has started its result;
        // each pass is one frame 40 ms later.
        for (int t = 0; !screen.isFinishing(); t += 40) {
            // The first frame is dark (finger off the lens), and after it the level swings 225 ±
            // 15 at perMinute cycles a minute; at 72, one cycle is 60000 / 72 ≈ 833 ms, about 21
            // frames.
            double red = t == 0 ? 0 : 225 + 15 * Math.sin(2 * Math.PI * perMinute * t / 60000.0);
            // Maps the level to a luma byte: 0 gives 16, 210 gives 196, 225 gives 209 and 240
            // gives 222; values above 127 become negative bytes that keep the same low 8 bits.
            Arrays.fill(frame, 0, size.width * size.height, (byte) (16 + Math.round(red * 1024 / 1192)));
            shadowOf(camera).invokePreviewCallback(frame);
            // Advancing the looper 40 ms per frame moves the screen's instrumented clock at 25
            // frames a second.
            shadowOf(Looper.getMainLooper()).idleFor(40, TimeUnit.MILLISECONDS);
        }
        return Ui.open(ResultHeartRateActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    private static int reading(Activity result) {
        // Throws NumberFormatException if the result text is not a plain integer.
        return Integer.parseInt(((TextView) result.findViewById(R.id.tv_heart_rate_num)).getText().toString());
    }

    @Test
    public void aSteadyPulseReadsItsRateAndARepeatAtAnotherRateReadsOnItsOwn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity first = measure(Ui.open(HeartRateActivity.class, null), 72);
        // Accepts 67 to 77 for a 72-per-minute pulse.
        assertEquals(72, reading(first), 5);
        first.findViewById(R.id.tv_measure_again).performClick();
        // The repeat runs on a fresh HeartRateActivity at 120, so a value carried over from the
        // first run would miss the 115–125 window.
        assertEquals(120, reading(measure(Ui.follow(first, HeartRateActivity.class), 120)), 5);
    }

    @Test
    public void leavingWhileMeasuringAndComingBackShowsThePreviewAgainWithoutACrash() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HeartRateActivity screen = Ui.open(HeartRateActivity.class, null);
        Ui.allowTaps();
        screen.findViewById(R.id.fb_start_measure).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // Pauses and resumes the screen while it is measuring, before any frames have been fed.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
        // back on the screen, its preview surface is made and sized anew
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.sv_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
        }
        // A crash or an error finish during the resumed preview would leave the screen finishing.
        assertFalse(screen.isFinishing());
    }
}
