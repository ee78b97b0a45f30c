/*
 * Tests the health archive lists that open from the me tab's 健康档案 row. The archives() helper opens
 * MainActivity, switches to the me tab, waits until the row is visible, taps it and follows into
 * ArchivesCategoryActivity; every test starts from the screen it returns. One test first uploads
 * two blood pressure readings over HttpClient and then checks their order. Another makes the
 * server fail under v1/data/ and checks that no progress dialog is left showing. The last checks
 * that 3D reports are listed.
 */
package com.seltavik.jkehrvip.modules.me.archives;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.Ui;
import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * The health archive's lists, opened from the me tab's 健康档案 row, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchivesJobsTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void logIn() throws Exception {
        Ui.logIn("13900001234");
    }

    @After
    public void closeScreens() {
        Ui.closeScreens();
    }

    /** Taps the row on the screen and opens what it starts. */
    private <T extends Activity> T tap(Activity from, int row, Class<T> expected) throws InterruptedException {
        Ui.tap(from.findViewById(row));
        return Ui.follow(from, expected);
    }

    private ArchivesCategoryActivity archives() throws InterruptedException {
        MainActivity main = Ui.open(MainActivity.class, null);
        main.findViewById(R.id.rb_main_me).performClick();
        // After the tab switch, the row may not exist or may not be shown yet, so both conditions
        // are awaited before it is tapped.
        Ui.await(() -> main.findViewById(R.id.ll_health_archives) != null && main.findViewById(R.id.ll_health_archives).isShown());
        return tap(main, R.id.ll_health_archives, ArchivesCategoryActivity.class);
    }

    @Test
    public void theBloodPressureReadingsAreListedNewestFirst() throws Exception {
        long now = System.currentTimeMillis();
        List<Map<String, Object>> readings = new ArrayList<>();
        // The older reading is two days old and the newer one is one day old, so the list should
        // show 135/85 above 118/76.
        readings.add(reading(118, 76, now - 2 * DAY));
        readings.add(reading(135, 85, now - DAY));
        Map<String, Object> upload = new HashMap<>();
        upload.put("list", readings);
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but still has to report success back to the test thread.
        boolean[] kept = new boolean[1];
        HttpClient.getInstance().httpPostWithToken(ApiUrls.BLOOD_PRESS_UPLOAD, upload, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                kept[0] = true;
            }

            @Override
            public void onFailure(BaseResponse response) {
            }
        });
        // If the upload fails, onFailure leaves kept[0] false and this wait never succeeds, so the
        // list check never runs on missing data.
        Ui.await(() -> kept[0]);

        VitalSignDetailActivity detail = tap(archives(), R.id.ll_blood_press, VitalSignDetailActivity.class);
        View list = detail.findViewById(R.id.lv_vital_sign_records);
        // The test waits for the older reading before comparing positions, so that the list has
        // loaded.
        Ui.await(() -> Ui.texts(list).contains("118/76 mmHg"));
        List<String> shown = Ui.texts(list);
        assertTrue(shown.indexOf("135/85 mmHg") < shown.indexOf("118/76 mmHg"));
    }

    /**
     * Builds one upload entry with the keys highPressure, lowPressure and createTime, the time in
     * epoch milliseconds.
     */
    private static Map<String, Object> reading(int high, int low, long time) {
        Map<String, Object> reading = new HashMap<>();
        reading.put("highPressure", high);
        reading.put("lowPressure", low);
        reading.put("createTime", time);
        return reading;
    }

    @Test
    public void theLoadingDialogGoesWhenTheHealthDataQueryFails() throws Exception {
        Ui.initSdk();
        StandInServer.start().failUnder("v1/data/");
        archives();
        // Passes once no ProgressDialog that was shown is still showing, so a dialog left open
        // after the failed query keeps the wait from succeeding.
        Ui.await(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    @Test
    public void theThreeDReportsAreListed() throws Exception {
        FitTest3DReportActivity reports = tap(archives(), R.id.ll_3D_report, FitTest3DReportActivity.class);
        View list = reports.findViewById(R.id.lv_3d_report);
        // Report titles carry a varying number after "No.", so only the prefix is matched.
        Ui.await(() -> Ui.texts(list).stream().anyMatch(text -> text.startsWith("3D体测报告 No.")));
    }
}
