/*
 * Drives the login screens under Robolectric as a logged-out user would, checking which screen
 * each step starts, which toasts appear and what is saved in preferences. A server is fetched from
 * Ui.server() before each test so that captcha can read back the SMS it recorded for a phone, and
 * Ui.closeScreens runs after each test. The private helpers build on each other: type and click
 * fill and tap views by id, and captcha types a phone, taps the captcha button, waits for the
 * success toast and returns the SMS. login then types that code with the agreement ticked and
 * submits.
 */
package com.seltavik.jkehrvip.modules.login;

import static com.seltavik.jkehrvip.Ui.follow;
import static com.seltavik.jkehrvip.Ui.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltavik.jkehrvip.AppStartTest;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.Ui;
import com.seltavik.jkehrvip.modules.butler.autoscroll.AutoScrollViewActivity;
import com.seltavik.jkehrvip.modules.login.bindphone.BindPhoneActivity;
import com.seltavik.jkehrvip.modules.login.main.LoginActivity;
import com.seltavik.jkehrvip.modules.login.protocol.ProtocolActivity;
import com.seltavik.jkehrvip.modules.main.MainActivity;
import com.seltavik.jkehrvip.modules.me.archives.ArchivesCategoryActivity;
import com.seltavik.jkehrvip.modules.register.RegisterActivity;
import com.seltavik.jkehrvip.utils.PreferenceUtils;
import com.seltavik.jkehrvip.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The path of a logged-out user, through the screens as the app joins them, against the stand-in
 * of the app's server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPathTest {
    /**
     * Phone shared by the tests; the first-login test expects the saved user name to end in its
     * last four digits, 5678.
     */
    private static final String PHONE = "13812345678";
    /**
     * Replaced before every test by startServer, so lastSms only sees messages sent during the
     * current test.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = Ui.server();
    }

    @After
    public void closeScreens() {
        // JUnit runs this after every test, whether it passed or failed.
        Ui.closeScreens();
    }

    /**
     * Only for fields whose id is the TextView itself; fields wrapped in a TextInputLayout go
     * through input instead.
     */
    private static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    /** A tap, after which the main thread settles (ButterKnife lets the next tap through then). */
    private static void click(Activity screen, int view) {
        screen.findViewById(view).performClick();
        // Without idling, work the tap posts to the main looper would not have run before the
        // caller's next step or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        // Null when no toast has been shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks for a captcha on the screen and reads the SMS the server sent. */
    private String captcha(Activity screen, String phone) throws InterruptedException {
        // Cleared first, so that only a toast from this request is read.
        ShadowToast.reset();
        type(screen, R.id.et_login_phone, phone);
        click(screen, R.id.tv_get_captcha);
        Ui.awaitToast("发送成功");
        // Read only after the success toast, so the server has answered the captcha request by
        // then.
        return server.lastSms(phone);
    }

    private LoginActivity login(String phone, String sms) {
        // A fresh login screen each call, separate from the screen captcha used to ask for the
        // code.
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_captcha, sms);
        ((CheckBox) login.findViewById(R.id.check_box)).setChecked(true);
        // The agreement box is ticked before submitting, because an unticked box stops submit with
        // its own toast, as anEmptyPhoneAndAnUntickedAgreementShowTheirMessages shows.
        click(login, R.id.fb_login_submit);
        return login;
    }

    @Test
    public void aLoggedOutStartReachesTheLandingThenLogin() throws Exception {
        Activity splash = AppStartTest.launch();
        // Advances the main looper's clock by two seconds so the splash's posted work runs before
        // its next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AutoScrollViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Its list scrolls without end: frames are held, or a test's looper would run them forever.
        ShadowChoreographer.setPaused(true);
        AutoScrollViewActivity landing = open(AutoScrollViewActivity.class, next);
        click(landing, R.id.fb_login_phone);
        // Frames are resumed once the tap has been handled, so screens opened later draw normally
        // again.
        ShadowChoreographer.setPaused(false);
        follow(landing, LoginActivity.class);
        assertTrue(landing.isFinishing());
    }

    @Test
    public void aFirstPhoneLoginConfirmsThePhoneThenOpensMainAndTheNextGoesStraightThere() throws Exception {
        // The code is requested on one login screen; login then opens another and submits the same
        // phone with that code.
        String sms = captcha(open(LoginActivity.class, null), PHONE);
        LoginActivity login = login(PHONE, sms);
        // A first login of this phone goes to phone binding, not straight to main.
        BindPhoneActivity bind = follow(login, BindPhoneActivity.class);

        // Binding asks for a second, fresh captcha for the same phone.
        String again = captcha(bind, PHONE);
        type(bind, R.id.et_login_captcha, again);
        click(bind, R.id.fb_login_submit);
        follow(bind, MainActivity.class);
        // Reaching main also finishes the original login screen.
        assertTrue(login.isFinishing());

        // Second round with the same phone: new code, new login screen, and this time no binding
        // step.
        LoginActivity second = login(PHONE, captcha(open(LoginActivity.class, null), PHONE));
        // Polled, because the login screen only finishes after the server's answer arrives.
        Ui.await(() -> second.isFinishing());
        follow(second, MainActivity.class);
        assertEquals("用户5678", PreferenceUtils.getInstance().getString("user_name", ""));
    }

    @Test
    public void aWrongCaptchaShowsTheServersMessage() throws Exception {
        String sms = captcha(open(LoginActivity.class, null), PHONE);
        // Any code other than the one sent must be refused: if the SMS happens to be 000000 the
        // test sends 111111, otherwise 000000, so the two never match.
        login(PHONE, sms.equals("000000") ? "111111" : "000000");
        Ui.awaitToast("验证码错误");
    }

    @Test
    public void anEmptyPhoneAndAnUntickedAgreementShowTheirMessages() {
        LoginActivity login = open(LoginActivity.class, null);
        // The captcha button with no phone typed shows its toast without a server call, so the
        // toast can be read right after click's idle.
        click(login, R.id.tv_get_captcha);
        assertEquals("请填写手机号码", toast());
        // Submit with the phone still empty fails the phone format check before the agreement is
        // looked at.
        click(login, R.id.fb_login_submit);
        assertEquals("手机号格式错误", toast());

        // A second screen with a valid phone and code but the box left unticked, so only the
        // agreement check can stop submit.
        LoginActivity unticked = open(LoginActivity.class, null);
        type(unticked, R.id.et_login_phone, PHONE);
        type(unticked, R.id.et_login_captcha, "123456");
        click(unticked, R.id.fb_login_submit);
        assertEquals("请阅读悦享健康注册协议", toast());
    }

    @Test
    public void agreeingToTheAgreementTicksTheCheckbox() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_register_protocol);
        // The protocol screen is started for a result, and its intent is kept so the result can be
        // delivered back below.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        ProtocolActivity protocol = open(ProtocolActivity.class, request);
        click(protocol, R.id.fb_protocol_agree);
        assertTrue(protocol.isFinishing());
        // The two screens were built separately, so the protocol's result code and intent are
        // handed to the login screen explicitly.
        shadowOf(login).receiveResult(request, shadowOf(protocol).getResultCode(), shadowOf(protocol).getResultIntent());
        assertTrue(((CheckBox) login.findViewById(R.id.check_box)).isChecked());
    }

    @Test
    public void weChatLoginWithTheCodeTheWeChatAppHandsBack() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("00")};
        // Registers a package under WeChat's name with the package manager, so the login screen
        // treats WeChat as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.ll_login_wx);

        // Plays the WeChat app's reply: an auth response carrying a code, handed to the app's
        // entry screen.
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wx-code-1";
        WXEntryActivity entry = open(WXEntryActivity.class, null);
        entry.onResp(answer);
        assertTrue(entry.isFinishing());

        // Logging in with the code stores a token and, like a first phone login, leads to phone
        // binding.
        BindPhoneActivity bind = follow(login, BindPhoneActivity.class);
        assertTrue(!PreferenceUtils.getInstance().getString("token", "").isEmpty());
        type(bind, R.id.et_login_captcha, captcha(bind, PHONE));
        click(bind, R.id.fb_login_submit);
        follow(bind, MainActivity.class);
        // the health SDK knows the user: the archive hub's sync ends and its loading dialog goes
        open(ArchivesCategoryActivity.class, null);
        // Dismissed dialogs stay in the shown list, so the wait is for none of the progress
        // dialogs to be still showing.
        Ui.await(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    @Test
    public void registerWithPhoneCaptchaAndPassword() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        // Cleared so the success wait below matches only this screen's toast.
        ShadowToast.reset();
        // The register fields are TextInputLayouts, so input is used here rather than type.
        input(register, R.id.et_login_phone, PHONE);
        click(register, R.id.tv_get_captcha);
        Ui.awaitToast("发送成功");
        input(register, R.id.et_register_captcha, server.lastSms(PHONE));
        input(register, R.id.et_register_psw, "secret12");
        // A different second password first; the mismatch message is set on tv_register_psw during
        // the click, so it can be checked without waiting.
        input(register, R.id.et_again_psw, "secret13");
        click(register, R.id.tv_login_submit);
        assertEquals("两次输入的密码不一致", ((TextView) register.findViewById(R.id.tv_register_psw)).getText().toString());

        // Matching passwords now; a successful registration saves the phone under mobilePhone.
        input(register, R.id.et_again_psw, "secret12");
        click(register, R.id.tv_login_submit);
        Ui.awaitToast("注册成功");
        assertEquals(PHONE, PreferenceUtils.getInstance().getString("mobilePhone", ""));
    }

    /**
     * The id is the layout's, and the text is set on the EditText it wraps.
     */
    private static void input(Activity screen, int field, String text) {
        ((TextInputLayout) screen.findViewById(field)).getEditText().setText(text);
    }
}
