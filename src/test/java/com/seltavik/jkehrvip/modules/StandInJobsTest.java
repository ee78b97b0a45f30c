/*
 * Runs jobs for a logged-in user, each started from the screen that opens it. The jobs cover
 * pictures for an examination or a report, the birthday wheels, Alipay, a synced blood-pressure
 * reading, the day's voice records and device binding. Before each test, Ui.logIn restarts and
 * resets the server, logs a phone in, and toasts are cleared. After each test, every screen opened
 * through Ui.open is closed. Most steps tap a view, then Ui.await idles the main looper until the
 * expected text, screen or toast shows, and fails after 20 seconds.
 */
package com.seltavik.jkehrvip.modules;

import static com.seltavik.jkehrvip.Ui.follow;
import static com.seltavik.jkehrvip.Ui.open;
import static com.seltavik.jkehrvip.Ui.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.luck.picture.lib.PictureSelectorActivity;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.Ui;
import com.seltavik.jkehrvip.modules.health.manager.HealthManagerActivity;
import com.seltavik.jkehrvip.modules.health.report.ReportAddActivity;
import com.seltavik.jkehrvip.modules.health.report.adapter.ChoosePicsAdapter;
import com.seltavik.jkehrvip.modules.main.MainActivity;
import com.seltavik.jkehrvip.modules.main.MainScreenTest;
import com.seltavik.jkehrvip.modules.me.archives.ExaminationReportActivity;
import com.seltavik.jkehrvip.modules.me.archives.model.Picture;
import com.seltavik.jkehrvip.modules.me.devices.adddevices.AddDeviceActivity;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.BindAuthViewActivity;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.DeviceBindActivity;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.DeviceTypeListActivity;
import com.seltavik.jkehrvip.modules.me.devices.mydevices.MyDeviceListActivity;
import com.seltavik.jkehrvip.modules.me.devices.scan.ScanActivity;
import com.seltavik.jkehrvip.modules.me.profile.ProfileActivity;
import com.seltavik.jkehrvip.modules.pay.ConfirmOrderActivity;
import com.seltavik.jkehrvip.modules.pay.PayActivity;
import com.seltavik.jkehrvip.modules.pay.PaySuccessActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinput.VoiceInputActivity;

import cn.jalvovio.core.lib.model.NetPostParameter;
import cn.jalvovio.core.lib.net.ApiClient;
import cn.jalvovio.core.lib.net.ApiUrls;
import cn.jalvovio.core.lib.net.request.ResponseListener;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoBindListener;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs that rest on the stand-ins (pictures, pickers, sync, Alipay, plan, devices), each from the
 * screen that opens it, for a logged-in user against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInJobsTest {

    @Before
    public void logIn() throws Exception {
        Ui.logIn("13900005678");
        // Clears toasts from the login, so awaitToast can only match one raised by the test.
        ShadowToast.reset();
    }

    @After
    public void closeScreens() {
        // Screens left open would keep getting the app's events in the next test.
        Ui.closeScreens();
    }

    /** Answers the picture selector the screen opened with the files, as Android's picker does. */
    private void pick(Activity screen, File... files) {
        // The screen must already have started the selector for a result. The assertion was taken
        // from this entry, and the result goes back under its intent.
        ShadowActivity.IntentForResult selection = shadowOf(screen).getNextStartedActivityForResult();
        Activity selector = open(PictureSelectorActivity.class, selection.intent);
        // The first file starts the ClipData and the rest are added as items, so at least one file
        // must be given.
        ClipData clip = ClipData.newRawUri(null, Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        ShadowActivity picker = shadowOf(selector);
        // The selector itself started a picker for a result. The picker gets RESULT_OK with the
        // chosen clip, and the selector's own result code and intent are then passed back to the
        // screen.
        picker.receiveResult(picker.getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);
        shadowOf(screen).receiveResult(selection.intent, picker.getResultCode(), picker.getResultIntent());
    }

    private static File jpeg(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Draws one pixel per column of a 64x48 image. The row is x % 48, so x=50 lands on row 2.
        // The file is written to the app's cache directory.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            image.setRGB(x, x % 48, 0xE8845C);
        }
        ImageIO.write(image, "jpg", file);
        return file;
    }

    @Test
    public void anUploadedExaminationPictureIsServedWithTheBytesSent() throws Exception {
        File picture = jpeg("exam.jpg");
        ExaminationReportActivity screen = open(ExaminationReportActivity.class, null);
        tap(screen.findViewById(R.id.tv_right_menu));
        pick(screen, picture);
        RecyclerView list = screen.findViewById(R.id.rv_report);
        // Waits until the list is shown and has an item at position 1. That item is clicked to
        // browse the picture.
        Ui.await(() -> list.getVisibility() == View.VISIBLE && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent browse = shadowOf(screen).getNextStartedActivity();
        ArrayList<Picture> pictures = browse.getParcelableArrayListExtra("pictures");
        // Downloads the first picture's URL with a separate OkHttpClient. The assertion then
        // requires the server to return exactly the bytes of the file that was picked.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(pictures.get(0).getUrl()).build())
                .execute().body().bytes();
        assertArrayEquals(Files.readAllBytes(picture.toPath()), served);
    }

    @Test
    public void theSdksReadingSyncedByTheHealthManagerShowsInIt() throws Exception {
        Ui.initSdk();
        String[] bound = new String[1];
        // Binds a device through the SDK and keeps the device number the SDK returns. The reading
        // below is tied to that number.
        MiaoApplication.getMiaoHealthManager().bindDevice("SN-YUWELL_BP", "AA:BB:CC:DD:EE:01", new MiaoBindListener() {
            @Override
            public void onBindDeviceSuccess(String deviceNo) {
                bound[0] = deviceNo;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        Ui.await(() -> bound[0] != null);
        HashMap<String, Object> reading = new HashMap<>();
        reading.put("device_sn", "SN-YUWELL_BP");
        reading.put("device_no", bound[0]);
        reading.put("high_press", 142);
        reading.put("low_press", 91);
        // The measure time is one minute before now.
        reading.put("measure_time", System.currentTimeMillis() - 60000);
        NetPostParameter upload = new NetPostParameter();
        upload.setParams(reading);
        upload.setUrl(ApiUrls.UPLOAD_BLOOD_PRESSURE_URL);
        boolean[] uploaded = new boolean[1];
        upload.setOnHttpResponseListener(new ResponseListener() {
            @Override
            public void onHttpResponseSuccess(int requestId, int mark, Object response, Object userData) {
                uploaded[0] = true;
            }

            @Override
            public void onHttpResponseFail(int requestId, int mark, int errorCode, String error, Object userData) {
            }

            @Override
            public void onHttpResponseReTry(int requestId, int mark, int retryCount, int maxRetries) {
            }
        });
        // Sends the reading through the SDK's own upload client. The hub is opened only after the
        // upload succeeds.
        ApiClient.getInstance().requestUploadData(upload, null);
        Ui.await(() -> uploaded[0]);

        HealthManagerActivity hub = open(HealthManagerActivity.class, null);
        TextView pressure = hub.findViewById(R.id.tv_press_value);
        // The hub shows the high and low pressures as "142/91".
        Ui.await(() -> "142/91".equals(pressure.getText().toString()));
    }

    @Test
    public void alipayAnswersUnpaidUntilTheTestSaysPaidThenTheSuccessScreenOpens() throws Exception {
        // The order screen gets its sku, title, price and count as extras.
        Intent order = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class)
                .putExtra("skuId", "SKU1001").putExtra("title", "健康体检套餐").putExtra("price", 29900L).putExtra("count", 1);
        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, order);
        tap(confirm.findViewById(R.id.tv_submit_order));
        PayActivity pay = follow(confirm, PayActivity.class);
        tap(pay.findViewById(R.id.ll_pay_ali));
        tap(pay.findViewById(R.id.tv_pay_order));
        // The first payment must end in this toast without starting any screen.
        Ui.awaitToast("用户中途取消");
        assertNull(shadowOf(pay).peekNextStartedActivity());

        // After answerNext, the second tap on pay must start PaySuccessActivity.
        PayTask.answerNext("9000", "支付成功", "");
        tap(pay.findViewById(R.id.tv_pay_order));
        Ui.await(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theBirthdayPickedOnTheWheelsIsSavedWithItsDay() throws Exception {
        ProfileActivity profile = open(ProfileActivity.class, null);
        tap(profile.findViewById(R.id.ll_user_birthday));
        Dialog picker = ShadowDialog.getLatestDialog();
        // The dialog's content holds one sheet, and its second child is the row that holds the
        // wheels.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup row = (ViewGroup) sheet.getChildAt(1);
        int[] birthday = {1990, 5, 17};
        int wheel = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof NumberPicker) {
                NumberPicker turned = (NumberPicker) row.getChildAt(i);
                // Calls the wheel's change listener directly, because NumberPicker.setValue does
                // not notify it. Only NumberPickers advance the index, so the year, month and day
                // go to the first three wheels in order.
                shadowOf(turned).getOnValueChangeListener().onValueChange(turned, turned.getValue(), birthday[wheel++]);
            }
        }
        Ui.withText(picker.getWindow().getDecorView(), "确定").performClick();
        tap(profile.findViewById(R.id.fb_profile_submit));
        // Submitting finishes the profile. A new profile screen then has to load the saved date as
        // "1990-05-17", with the month and day padded to two digits.
        Ui.await(profile::isFinishing);

        ProfileActivity again = open(ProfileActivity.class, null);
        TextView shown = again.findViewById(R.id.tv_user_birthday);
        Ui.await(() -> "1990-05-17".equals(shown.getText().toString()));
    }

    @Test
    public void twoPicturesChosenForAReportAreBothKept() throws Exception {
        ReportAddActivity screen = open(ReportAddActivity.class, null);
        GridView grid = screen.findViewById(R.id.gv_pics);
        // Clicking grid position 0 starts the picture selector that pick() answers.
        grid.performItemClick(null, 0, 0);
        pick(screen, jpeg("page1.jpg"), jpeg("page2.jpg"));
        // Both picked files must be in the adapter's list.
        assertEquals(2, ((ChoosePicsAdapter) grid.getAdapter()).getPicUrllist().size());
    }

    @Test
    public void todaysPlanOffersTheBloodSugarAndBodyFatVoiceRecords() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        // Each pair is the plan row's label and the voice hint its screen must show.
        String[][] records = {{"记录血糖", VoiceInputActivity.HINT_BLOOD_SUGAR}, {"记录体脂", VoiceInputActivity.HINT_BODY_FAT}};
        for (String[] record : records) {
            Ui.await(() -> MainScreenTest.row(main, record[0]) != null);
            // The row's action button sits under the label's grandparent.
            tap(((View) MainScreenTest.row(main, record[0]).getParent().getParent()).findViewById(R.id.tv_task_action));
            Activity voice = open(VoiceInputActivity.class, shadowOf(main).getNextStartedActivity());
            assertEquals(record[1], ((TextView) voice.findViewById(R.id.tv_say_tip)).getText().toString());
        }
    }

    @Test
    public void theQrLabelAuthPageAndScanBindingsEachOpenFromTheDeviceTypeList() throws Exception {
        DeviceTypeListActivity types = open(DeviceTypeListActivity.class, null);
        ViewPager pages = types.findViewById(R.id.vp_device_list);
        // Each branch gives the pager page, the device name, the screen the bind button must start
        // and the "scan" extra expected on it. For example, page 1 with its name leads to
        // ScanActivity with scan=3.
        Object[][] branches = {{1, "鱼跃血糖仪", ScanActivity.class, 3}, {4, "爱国者手环", BindAuthViewActivity.class, 0},
                {5, "宝莱特血氧仪", ScanActivity.class, 1}};
        for (Object[] branch : branches) {
            // setCurrentItem(5) needs the adapter to hold more than five pages.
            Ui.await(() -> pages.getAdapter().getCount() > 5);
            pages.setCurrentItem((Integer) branch[0]);
            Ui.await(() -> Ui.withText(pages, (String) branch[1]) != null);
            tap((View) Ui.withText(pages, (String) branch[1]).getParent().getParent());
            DeviceBindActivity bind = follow(types, DeviceBindActivity.class);
            tap(bind.findViewById(R.id.tv_bind));
            Intent started = shadowOf(bind).getNextStartedActivity();
            assertEquals(((Class<?>) branch[2]).getName(), started.getComponent().getClassName());
            // getIntExtra gives 0 when the extra is missing, so the branch that expects 0 also
            // passes without it.
            assertEquals(branch[3], started.getIntExtra("scan", 0));
        }
    }

    @Test
    public void devicesAddedFromAScannedCodeShowInMyDevices() throws Exception {
        Ui.initSdk();
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class)
                .putExtra("SCAN_RESULT", "SN-MUMU_BP,SN-AIGO");
        AddDeviceActivity add = open(AddDeviceActivity.class, scanned);
        for (String name : new String[]{"木木血压计", "爱国者手环"}) {
            Ui.await(() -> Ui.withText(add.getWindow().getDecorView(), name) != null);
            tap(Ui.withText(add.getWindow().getDecorView(), name));
        }
        // Binding both selected devices must raise this toast. The device list then shows both
        // names.
        tap(add.findViewById(R.id.fb_add_device));
        Ui.awaitToast("绑定成功");

        MyDeviceListActivity mine = open(MyDeviceListActivity.class, null);
        Ui.await(() -> Ui.texts(mine.getWindow().getDecorView()).containsAll(Arrays.asList("木木血压计", "爱国者手环")));
    }
}
