/*
 * Exercises the health tab after logging in a fixed number. It covers the tab's newest sign and
 * profile ring, the vital-signs hub and its basic-info dialog, and editing disease history and
 * lifestyle. It also covers the exam report list, detail and upload. Readings are posted straight
 * to the server through record, the way a device would send them. openTab opens the main screen,
 * selects the health tab and keeps the fragment's view, so main and tab are valid only after it
 * runs. Screens reached by taps are picked up with Ui.open, and Ui.await polls until the server's
 * answers are shown.
 */
package com.seltavik.jkehrvip.modules.health;

import static com.seltavik.jkehrvip.Ui.tap;
import static com.seltavik.jkehrvip.modules.main.MainScreenTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.Ui;
import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.health.main.HealthFragment;
import com.seltavik.jkehrvip.modules.health.manager.HealthHistoriesActivity;
import com.seltavik.jkehrvip.modules.health.manager.HealthManagerActivity;
import com.seltavik.jkehrvip.modules.health.report.ExaItemDetailActivity;
import com.seltavik.jkehrvip.modules.health.report.ReportAddActivity;
import com.seltavik.jkehrvip.modules.health.report.ReportDetailActivity;
import com.seltavik.jkehrvip.modules.health.report.ReportListActivity;
import com.seltavik.jkehrvip.modules.main.MainActivity;
import com.seltavik.jkehrvip.modules.main.MainScreenTest;
import com.seltavik.jkehrvip.modules.me.archives.HealthHistoryActivity;
import com.seltavik.jkehrvip.modules.me.archives.LifeStyleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

/**
 * The jobs of the health tab, after a login, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthJobsTest {
    /**
     * Set by openTab; a test that never calls it leaves both fields null.
     */
    private MainActivity main;
    private View tab;

    @Before
    public void openHealth() throws Exception {
        Ui.logIn("13900001234");
        // Clears earlier toasts, so each toast assertion sees only this test's messages.
        ShadowToast.reset();
    }

    private void openTab() throws InterruptedException {
        main = MainScreenTest.openMain();
        tap(main.findViewById(R.id.rb_main_health));
        // The fragment is attached after the tab tap is handled, so this waits rather than reading
        // it at once.
        Ui.await(() -> shown(main, HealthFragment.class) != null);
        tab = shown(main, HealthFragment.class);
    }

    /** A reading the account's server is sent, as a device or another screen sends it. */
    private static void record(String url, Object... namesAndValues) throws InterruptedException {
        // Names and values alternate, so the array needs an even length: index i holds a name and
        // i + 1 its value. For example ("highPressure", 135, "lowPressure", 85) becomes two map
        // entries.
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        // A one-element array, so the anonymous callback can set a flag that the waiting lambda
        // reads.
        boolean[] kept = new boolean[1];
        // Goes through the app's own client with the logged-in token, so the reading is stored on
        // this account.
        HttpClient.getInstance().httpGetWithToken(url, params, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                kept[0] = true;
            }

            @Override
            public void onFailure(BaseResponse data) {
            }
        });
        // Returns only after the server has accepted the reading, so screens opened afterwards
        // load it.
        Ui.await(() -> kept[0]);
    }

    /** The share of the profile ring drawn. */
    private int ring() {
        // Reads the ring view's private progress field by reflection; the tests compare it with 20
        // for a fresh account and 40 once basic info is saved.
        return ReflectionHelpers.<Integer>getField(tab.findViewById(R.id.cpb_profile), "progress");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private HealthManagerActivity openHub() throws InterruptedException {
        // The vital-signs block of the tab opens the hub.
        tap(tab.findViewById(R.id.ll_vital_sign));
        return Ui.open(HealthManagerActivity.class);
    }

    @Test
    public void theTabShowsTheNewestSignsAndHowMuchOfTheProfileIsFilled() throws Exception {
        record(ApiUrls.SUBMIT_BLOOD_PRESSURE, "highPressure", 135, "lowPressure", 85);
        openTab();
        // The tab writes blood pressure as high/low with two spaces before mmHg, so 135 and 85
        // appear as 135/85  mmHg.
        Ui.await(() -> Ui.texts(tab).contains("135/85  mmHg") && ring() == 20);
        // The prompt to fill in the profile stays while the ring is below full.
        assertTrue(Ui.texts(tab).contains("完善资料"));
    }

    @Test
    public void theButlerCardLeftBeforeItsChatLoginEndsOpensNothing() throws Exception {
        // Opened directly instead of through openTab, because this test closes every screen
        // itself.
        MainActivity health = Ui.open(MainActivity.class, null);
        tap(health.findViewById(R.id.rb_main_health));
        Ui.await(() -> shown(health, HealthFragment.class) != null);
        // No idle between the tap and leaving: the login's answer is posted to the main thread.
        shown(health, HealthFragment.class).findViewById(R.id.cv_health_header).performClick();
        // Closing right after the click leaves the chat login's answer still queued. The loop then
        // runs the main looper for a second of wall time, so that answer and anything it posts are
        // handled.
        Ui.closeScreens();
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Nothing may have been started: the late answer must not open a screen once the tab is
        // gone.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void theHeadlineCardTappedAfterAFailedLoadKeepsTheTabOpen() throws Exception {
        // A new server whose health endpoints fail, so the tab's load ends with an error toast
        // before the headline card is tapped.
        StandInServer.start().failUnder("app/health/");
        openTab();
        Ui.await(() -> ShadowToast.getTextOfLatestToast() != null);
        tap(tab.findViewById(R.id.rl_headline));
        // The tab's activity must still be running after the card is tapped with no data loaded.
        assertFalse(main.isFinishing());
    }

    @Test
    public void theHubShowsTheNewestOfEachSign() throws Exception {
        // Two pressure readings, so the hub must show the later 135/85 rather than the earlier
        // 121/79.
        record(ApiUrls.SUBMIT_BLOOD_PRESSURE, "highPressure", 121, "lowPressure", 79);
        record(ApiUrls.SUBMIT_BLOOD_PRESSURE, "highPressure", 135, "lowPressure", 85);
        record(ApiUrls.SUBMIT_BLOOD_SUGAR, "range", 5.6);
        record(ApiUrls.SUBMIT_BODY_FAT, "rate", 22.5);
        openTab();
        HealthManagerActivity hub = openHub();
        Ui.await(() -> "135/85".equals(text(hub, R.id.tv_press_value)));
        assertEquals("5.6", text(hub, R.id.tv_sugar_value));
        assertEquals("22.5", text(hub, R.id.tv_body_fat_value));
        // No weight was recorded, so the weight row stays hidden.
        assertFalse(hub.findViewById(R.id.ll_weight_info).isShown());
    }

    @Test
    public void theBasicInfoRefusesAHeightUnder100AndItsSaveRaisesTheRing() throws Exception {
        openTab();
        Ui.await(() -> ring() == 20);
        assertTrue(Ui.texts(tab).contains("完善资料"));
        HealthManagerActivity hub = openHub();
        // The basic-info dialog opens by itself once the hub has loaded this account; the wait
        // covers the server round trip.
        Ui.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog info = ShadowDialog.getLatestDialog();
        ((EditText) info.findViewById(R.id.edt_height)).setText("95");
        ((EditText) info.findViewById(R.id.edt_weight)).setText("60");
        tap(info.findViewById(R.id.btn_save));
        // 95 is below the 100 cm minimum, so saving is refused with a toast and the dialog stays
        // open.
        assertEquals("身高最低数值100cm", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isShowing());
        ((EditText) info.findViewById(R.id.edt_height)).setText("170");
        tap(info.findViewById(R.id.btn_save));
        Ui.await(() -> !info.isShowing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        hub.finish();

        // Reopening the tab reloads the profile; with height and weight filled, the ring rises
        // from 20 to 40.
        openTab();
        Ui.await(() -> ring() == 40);
    }

    @Test
    public void aHistoryAndALifestyleAreSavedAndShownAgain() throws Exception {
        openTab();
        HealthManagerActivity hub = openHub();
        tap(hub.findViewById(R.id.tv_health_history));
        HealthHistoriesActivity histories = Ui.open(HealthHistoriesActivity.class);
        // A fresh account's disease history starts out marked as not completed.
        Ui.await(() -> "未完善".equals(text(histories, R.id.tv_disease_perfect)));

        tap(histories.findViewById(R.id.cv_disease));
        HealthHistoryActivity diseases = Ui.open(HealthHistoryActivity.class);
        Ui.await(() -> Ui.withText(diseases.findViewById(R.id.rg_has_history), "有") != null);
        // Choosing yes loads the list of diseases to tick.
        tap(diseases.findViewById(R.id.rb_history_yes));
        Ui.await(() -> Ui.withText(diseases.findViewById(R.id.lv_history), "糖尿病") != null);
        Ui.tap(diseases.findViewById(R.id.lv_history), "糖尿病");
        // The right menu saves and closes the editor, after which the histories screen shows the
        // entry as completed.
        tap(diseases.findViewById(R.id.tv_right_menu));
        Ui.await(diseases::isFinishing);
        Ui.await(() -> "已完善".equals(text(histories, R.id.tv_disease_perfect)));
        tap(histories.findViewById(R.id.cv_disease));
        // Reopening reads the saved answer back: the yes option is checked and the diabetes row is
        // ticked.
        HealthHistoryActivity again = Ui.open(HealthHistoryActivity.class);
        Ui.await(() -> Ui.withText(again.findViewById(R.id.lv_history), "糖尿病") != null);
        assertTrue(((RadioButton) again.findViewById(R.id.rb_history_yes)).isChecked());
        // The check box sits in the same row as the label, so the search starts from the label's
        // parent.
        View diabetes = (View) Ui.withText(again.findViewById(R.id.lv_history), "糖尿病").getParent();
        assertTrue(((CheckBox) diabetes.findViewById(R.id.cb_archives_history)).isChecked());

        // The same save and reload round trip, this time for the smoking lifestyle.
        tap(histories.findViewById(R.id.cv_smoke));
        LifeStyleActivity smoking = Ui.open(LifeStyleActivity.class);
        Ui.await(() -> Ui.withText(smoking.findViewById(R.id.rg_life_style), "吸烟1-5年") != null);
        tap(Ui.withText(smoking.findViewById(R.id.rg_life_style), "吸烟1-5年"));
        tap(smoking.findViewById(R.id.tv_right_menu));
        Ui.await(smoking::isFinishing);
        Ui.await(() -> "已完善".equals(text(histories, R.id.tv_smoke_perfect)));
        tap(histories.findViewById(R.id.cv_smoke));
        LifeStyleActivity smokingAgain = Ui.open(LifeStyleActivity.class);
        RadioGroup choices = smokingAgain.findViewById(R.id.rg_life_style);
        // -1 is RadioGroup's value for no checked button, so this waits until the saved choice has
        // been applied.
        Ui.await(() -> choices.getCheckedRadioButtonId() != -1);
        assertEquals("吸烟1-5年", ((TextView) choices.findViewById(choices.getCheckedRadioButtonId())).getText().toString());
    }

    @Test
    public void aReportOpensItsDetailAndAnExaminationItsItems() throws Exception {
        openTab();
        tap(tab.findViewById(R.id.ll_exam_report));
        ReportListActivity list = Ui.open(ReportListActivity.class);
        View reports = list.findViewById(R.id.rv_report_list);
        // Report names are shown with their first character replaced by *, so the upload test's 张三
        // appears as *三.
        Ui.await(() -> Ui.texts(reports).contains("*户1234"));
        Ui.tap(reports, "*户1234");
        ReportDetailActivity detail = Ui.open(ReportDetailActivity.class);
        View modules = detail.findViewById(R.id.ll_examination_type);
        Ui.await(() -> Ui.texts(modules).contains("血常规"));
        Ui.await(() -> text(detail, R.id.tv_report_height).startsWith("身高："));
        Ui.tap(modules, "血常规");
        ExaItemDetailActivity items = Ui.open(ExaItemDetailActivity.class);
        // More than three texts in the list means the examination's item rows have arrived.
        Ui.await(() -> Ui.texts(items.findViewById(R.id.rcv_exa_item)).size() > 3);
    }

    @Test
    public void aReportIsAddedWithItsPictureAndRefusedWithoutAName() throws Exception {
        openTab();
        tap(tab.findViewById(R.id.ll_exam_report));
        ReportListActivity list = Ui.open(ReportListActivity.class);
        tap(list.findViewById(R.id.fl_report_add));
        ReportAddActivity add = Ui.open(ReportAddActivity.class);
        // With no name entered, submitting is refused by a toast before anything is sent.
        tap(add.findViewById(R.id.fb_report_add));
        assertEquals("请输入体检人姓名", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_exam_name)).setText("张三");
        tap(add.findViewById(R.id.tv_exam_sex));
        // The sex field opens a list dialog, and its first entry is picked.
        ListView sexes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        sexes.performItemClick(sexes.getChildAt(0), 0, 0);
        ((EditText) add.findViewById(R.id.et_exam_hospital)).setText("市人民医院");
        tap(add.findViewById(R.id.tv_exam_time));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GridView pictures = add.findViewById(R.id.gv_pics);
        // The first cell of the empty picture grid starts the picture picker.
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        PictureSelectorActivity picker = Ui.open(PictureSelectorActivity.class);
        // The picker in turn starts a gallery intent. Its result is made by hand from a small JPEG
        // written to the cache directory.
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 60 bitmap compressed as JPEG gives a real image file that the picker can
            // read.
            Bitmap.createBitmap(40, 60, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picker's result is handed back to the add screen by hand, because Robolectric does
        // not deliver results between activities on its own.
        shadowOf(add).receiveResult(picker.getIntent(),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        tap(add.findViewById(R.id.fb_report_add));
        Ui.await(add::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // Back in the list, the new report appears under its masked name.
        Ui.await(() -> Ui.texts(list.findViewById(R.id.rv_report_list)).contains("*三"));
    }
}
