/*
 * Tests two pages that a logged-in user reaches: a device's bind page and a health report's PDF
 * viewer. Before each test, Ui.logIn runs with a fixed phone number, and after each test
 * Ui.closeScreens runs. The first test goes from the device type list to DeviceBindActivity and
 * checks that its WebView loaded the despUrl carried in the device_info extra. The second test
 * opens the first report, waits for its data, taps 查看PDF报告 and checks that PdfActivity shows one
 * page with the expected height-to-width ratio.
 */
package com.seltavik.jkehrvip.modules.me;

import static com.seltavik.jkehrvip.Ui.follow;
import static com.seltavik.jkehrvip.Ui.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.jkehrvip.AppStartTest;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.Ui;
import com.seltavik.jkehrvip.modules.common.PdfActivity;
import com.seltavik.jkehrvip.modules.health.report.ReportDetailActivity;
import com.seltavik.jkehrvip.modules.health.report.ReportListActivity;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.DeviceBindActivity;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.DeviceTypeListActivity;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.model.DeviceListDataRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pages a logged-in user opens from the me and health tabs, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MePagesTest {

    @Before
    public void logIn() throws Exception {
        Ui.logIn("13900005678");
    }

    @After
    public void closeScreens() {
        Ui.closeScreens();
    }

    @Test
    public void aDevicesBindScreenLoadsTheDevicesPage() throws Exception {
        Activity types = open(DeviceTypeListActivity.class, null);
        // The row only appears once the device list has loaded, so the test waits for the text
        // before looking it up.
        Ui.await(() -> Ui.withText(types.getWindow().getDecorView(), "木木血压计") != null);
        View row = Ui.withText(types.getWindow().getDecorView(), "木木血压计");
        // withText returns the text view inside the row, but the click is taken by the ll_item
        // ancestor, so the loop climbs parents until it reaches that id; if no ancestor has it,
        // getParent ends in a non-View and the cast throws.
        while (row.getId() != R.id.ll_item) {
            row = (View) row.getParent();
        }
        row.performClick();
        DeviceBindActivity bind = follow(types, DeviceBindActivity.class);
        // The expected address is read back from the serializable extra that the list put in the
        // intent, so the check holds whatever URL the server sent.
        String url = ((DeviceListDataRes) bind.getIntent().getSerializableExtra("device_info")).getDespUrl();
        assertNotNull(url);
        // The shadow WebView records the last URL passed to loadUrl, which must equal despUrl.
        assertEquals(url, shadowOf((WebView) bind.findViewById(R.id.wv_h5)).getLastLoadedUrl());
    }

    @Test
    public void theReportsPdfOpensWithItsPages() throws Exception {
        AppStartTest.launch();
        Activity list = open(ReportListActivity.class, null);
        Ui.await(() -> list.findViewById(R.id.ll_report_item) != null);
        list.findViewById(R.id.ll_report_item).performClick();
        ReportDetailActivity detail = follow(list, ReportDetailActivity.class);
        // The menu text is there from the start; the report's PDF address comes with its data.
        Ui.await(() -> ((TextView) detail.findViewById(R.id.tv_report_time)).length() > 0);
        Ui.withText(detail.getWindow().getDecorView(), "查看PDF报告").performClick();
        PdfActivity pdf = follow(detail, PdfActivity.class);
        RecyclerView pages = pdf.findViewById(R.id.rv_pdf_pages);
        // The test PDF is expected to render as exactly one page item.
        assertEquals(1, pages.getAdapter().getItemCount());
        BitmapDrawable page = (BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable();
        // The rendered bitmap's height divided by its width must be within 0.01 of 842/595 (about
        // 1.415); a 595-pixel-wide page, for example, would need a height of about 842.
        assertEquals(842.0 / 595, (double) page.getBitmap().getHeight() / page.getBitmap().getWidth(), 0.01);
    }
}
