package com.seltavik.jkehrvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.login.main.model.ApiError;
import com.seltavik.jkehrvip.modules.login.main.model.SmsTokenResponse;
import com.seltavik.jkehrvip.sync.AccountApi;
import com.seltavik.jkehrvip.sync.MiaoInitApi;
import com.seltavik.jkehrvip.sync.callback.InitCallback;
import com.seltavik.jkehrvip.sync.callback.LoginCallback;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Waits, as a user does, for answers that come back on the main thread.
 */
public final class Ui {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Ui() {
    }

    /** The stand-in server, started afresh, with taps let through. */
    public static StandInServer server() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        allowTaps();
        return server;
    }

    /** The stand-in server, started afresh, with the phone logged in. */
    public static StandInServer logIn(String phone) throws Exception {
        StandInServer server = server();
        logIn(server, phone);
        return server;
    }

    /**
     * ButterKnife drops a tap until the main thread has run the runnable that its last tap posted;
     * one posted in an earlier test, to a view never attached, would never run.
     */
    public static void allowTaps() throws ReflectiveOperationException {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** Logs the phone in through the app's own account API, with the captcha the server sends. */
    public static void logIn(StandInServer server, String phone) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", phone);
        SmsTokenResponse[] token = new SmsTokenResponse[1];
        HttpClient.getInstance().httpGet(ApiUrls.SMS_TOKEN, params, new HttpCallback<SmsTokenResponse>() {
            @Override
            public void onSuccess(SmsTokenResponse data) {
                token[0] = data;
            }

            @Override
            public void onFailure(SmsTokenResponse data) {
            }
        });
        await(() -> token[0] != null);
        params.put("token", token[0].getToken());
        boolean[] sent = new boolean[1];
        HttpClient.getInstance().httpGet(ApiUrls.SEND_CAPTCHA, params, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                sent[0] = true;
            }

            @Override
            public void onFailure(BaseResponse data) {
            }
        });
        await(() -> sent[0]);
        boolean[] in = new boolean[1];
        new AccountApi().phoneLogin(phone, server.lastSms(phone), new LoginCallback() {
            @Override
            public void onFailure(ApiError apiError) {
            }

            @Override
            public void onSuccess(ApiError apiError, String openId) {
                in[0] = true;
            }
        });
        await(() -> in[0]);
    }

    /** The texts shown under a view. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView && root.isShown()) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The shown view under root whose text is the given one, or null. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text as a finger does: the nearest view under it that takes taps. */
    public static void tap(View root, String text) {
        View view = withText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view and lets the main thread settle (ButterKnife lets the next tap through then). */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button of the dialog shown last. */
    public static void answer(String button) {
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button));
    }

    public static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen built and shown; closeScreens() closes it after the test. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Screens left open would go on hearing the app's events in later tests. */
    public static void closeScreens() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
    }

    /** The next screen the given one starts, once it has started it, opened. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(expected, next);
    }

    /** Sets the SDK up for the logged-in user, as the login screen does. */
    public static void initSdk() throws InterruptedException {
        boolean[] done = new boolean[1];
        new MiaoInitApi().miaoInit(new InitCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        await(() -> done[0]);
    }

    /** The screen the app started last, once it has started one, built and shown. */
    public static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        await(() -> app.peekNextStartedActivity() != null);
        Intent next = app.getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
