/*
 * Drives the health butler screens end to end against the server from Ui.server(). One test runs
 * the smart butler's questionnaire through to an account created by phone and SMS code. The others
 * sign a manager by shaking the phone and then book that manager's call-back. The butler types its
 * lines over time, so until moves the main thread's clock on while Ui.await polls. said scrolls
 * the conversation row by row, because only laid-out rows can be read. Shakes go through
 * Robolectric's sensor manager with an added accelerometer, and @After closes whatever screens a
 * test opened.
 */
package com.seltavik.jkehrvip.modules.butler;

import static com.seltavik.jkehrvip.Ui.open;
import static com.seltavik.jkehrvip.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.Ui;
import com.seltavik.jkehrvip.modules.butler.callback.CallBackActivity;
import com.seltavik.jkehrvip.modules.butler.signdoctor.SignDoctorActivity;
import com.seltavik.jkehrvip.modules.butler.smartbutler.SmartButlerActivity;
import com.seltavik.jkehrvip.modules.main.MainActivity;
import com.seltavik.jkehrvip.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The health butler's screens against the stand-in server: the smart butler's questionnaire, and
 * signing a manager, then booking the manager's call-back.
 */
@RunWith(RobolectricTestRunner.class)
public class ButlerJobsTest {
    /**
     * A fresh server for each test; lastSms reads back the code that was texted to a number.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = Ui.server();
    }

    @After
    public void closeScreens() {
        // Undoes the choreographer pause the questionnaire test sets, before Ui.closeScreens tears
        // the opened screens down.
        ShadowChoreographer.setPaused(false);
        Ui.closeScreens();
    }

    /** Waits while the butler types: the main thread's clock moves on as it waits. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        Ui.await(() -> {
            // Each poll moves the main looper's clock on by 300 ms, so delayed posts such as the
            // butler's typed lines run while the test waits; without it the condition would never
            // change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return condition.getAsBoolean();
        });
    }

    /** Whether a line of the conversation holds the text, scrolling through it. */
    private static boolean said(SmartButlerActivity butler, String text) {
        android.widget.ListView flow = butler.findViewById(R.id.lv_butler_flow);
        // Visits every adapter position, because the ListView only holds views for rows on screen
        // and the wanted line may be scrolled away.
        for (int position = 0; position < flow.getCount(); position++) {
            flow.setSelection(position);
            // 100 ms of looper time lets the selection and any scroll settle before the visible
            // rows are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (Ui.texts(flow).stream().anyMatch(line -> line.contains(text))) {
                return true;
            }
        }
        // Reached only after every position has been checked without a match.
        return false;
    }

    @Test
    public void theSmartButlersQuestionsLeadToItsSummaryAndAnAccount() throws Exception {
        // The flow scrolls smoothly to each new line: its frames come as the clock moves on.
        ShadowChoreographer.setPaused(true);
        // Opening the butler starts its first question; each until below waits for the next
        // question's options to appear before tapping, since tapping earlier would act on a view
        // that is not there yet.
        SmartButlerActivity butler = open(SmartButlerActivity.class, null);
        View options = butler.findViewById(R.id.fl_options);
        until(() -> Ui.withText(options, "男") != null);
        tap(Ui.withText(options, "男"));
        until(() -> options.findViewById(R.id.tv_check) != null);
        tap(options.findViewById(R.id.tv_check)); // 175 cm, the wheel's middle
        until(() -> options.findViewById(R.id.tv_check) != null);
        tap(options.findViewById(R.id.tv_check)); // 93 kg
        until(() -> options.findViewById(R.id.tv_multi_choice) != null);
        // Opens the multi-choice dialog; Ui.answer picks the option by its text, and the dialog's
        // own button confirms the choice.
        tap(options.findViewById(R.id.tv_multi_choice));
        Ui.answer("以上都没有");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_multi_choice_bt));
        until(() -> Ui.withText(options, "偶尔运动") != null);
        tap(Ui.withText(options, "偶尔运动"));

        // After the last answer, the receive button appears once the butler has finished its
        // summary.
        until(() -> butler.findViewById(R.id.ll_butler_receive).isShown());
        // The summary's BMI follows from the answers: 93 kg over 1.75 m squared is 93 / 3.0625 =
        // 30.37, shown as 30.4. The none-of-the-above answer leaves no chronic illness in the
        // text.
        until(() -> said(butler, "您的BMI为30.4，属于肥胖范围；目前没有慢病困扰"));
        tap(butler.findViewById(R.id.ll_butler_receive));
        until(() -> butler.findViewById(R.id.iv_phone_login).isShown());
        // Phone login takes the number first, then the SMS code the server recorded for that same
        // number.
        tap(butler.findViewById(R.id.iv_phone_login));
        ((TextView) butler.findViewById(R.id.et_butler_phone)).setText("13700005678");
        tap(butler.findViewById(R.id.tv_phone_submit));
        until(() -> butler.findViewById(R.id.tv_captcha_submit).isShown());
        ((TextView) butler.findViewById(R.id.et_butler_captcha)).setText(server.lastSms("13700005678"));
        tap(butler.findViewById(R.id.tv_captcha_submit));
        until(() -> butler.findViewById(R.id.ll_contact_layout).isShown());
        // The greeting names the account by the last four digits of the phone number, 5678 here.
        until(() -> said(butler, "hi,用户5678！您的账号已经创建成功了。"));
        // A non-empty stored token shows that creating the account also logged the app in.
        assertFalse(PreferenceUtils.getInstance().getString("token", "").isEmpty());
    }

    @Test
    public void aManagerSignedAfterShakingGetsTheCallBackThatWasRefusedBefore() throws Exception {
        // Logged in but with no manager signed, so the first call-back request is refused with a
        // toast.
        Ui.logIn(server, "13900001234");
        CallBackActivity early = open(CallBackActivity.class, null);
        tap(early.findViewById(R.id.fb_call_back_accept));
        Ui.awaitToast("请先签约健康管家");

        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Registered before the sign screen opens, so the screen has an accelerometer to listen to
        // and getDefaultSensor in the loop below returns it.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SignDoctorActivity sign = open(SignDoctorActivity.class, null);
        android.webkit.WebView page = sign.findViewById(R.id.wv_sign_doctor);
        // Waits until the page for the first manager, managerId=1, has loaded before any shake
        // tries to change it.
        Ui.await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("managerId=1"));
        // Two shakes in a row; the toast counts down the remaining tries as 3 - turn, so turn 1
        // shows 2 and turn 2 shows 1.
        for (int turn = 1; turn <= 2; turn++) {
            Thread.sleep(1100); // one swing counts once a second, by the wall clock
            // An x reading of 30 on top of z's 9.8 from gravity stands far above resting
            // acceleration. Each toast shows it was counted as one swing.
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{30, 0, 9.8f}).build());
            assertEquals("剩余次数" + (3 - turn) + "次!", ShadowToast.getTextOfLatestToast());
        }
        // Signing the manager now shown succeeds with a toast.
        tap(sign.findViewById(R.id.fb_sign_doctor_sign));
        Ui.awaitToast("签约成功");
        // The signed manager's name is kept in preferences; the call-back toast later repeats it.
        assertEquals("陈思远", PreferenceUtils.getInstance().getString("managerName", ""));

        // Signing starts the call-back screen. Its intent is reopened, so the flow continues with
        // the extras the app passed.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallBackActivity.class.getName(), next.getComponent().getClassName());
        CallBackActivity callBack = open(CallBackActivity.class, next);
        tap(callBack.findViewById(R.id.fb_call_back_accept));
        // The toast masks the middle four digits of the logged-in number: 13900001234 becomes
        // 139****1234.
        Ui.awaitToast("已为您预约回访，陈思远将在24小时内致电139****1234");
        // Once the call-back is booked, the screen moves on to the main activity.
        assertEquals(MainActivity.class.getName(), shadowOf(callBack).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shakingStillChangesTheManagerAfterTheScreenWasLeftAndResumed() throws Exception {
        Ui.logIn(server, "13900001234");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Built through a controller rather than Ui.open, so the test can pause and resume this
        // same instance.
        ActivityController<SignDoctorActivity> screen = Robolectric.buildActivity(SignDoctorActivity.class).setup();
        android.webkit.WebView page = screen.get().findViewById(R.id.wv_sign_doctor);
        Ui.await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("managerId=1"));
        // The case under test is a pause and resume. The toast below only appears if the shake
        // listener is working again after resume.
        screen.pause().resume();
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{30, 0, 9.8f}).build());
        // One shake after resume gives the first countdown value, 2 tries left.
        assertEquals("剩余次数2次!", ShadowToast.getTextOfLatestToast());
        // Runs the rest of the lifecycle, so this screen is torn down within the test.
        screen.pause().stop().destroy();
    }
}
