/*
 * Shows a three-tab list of case reports and lets the user add new reports as images. Choosing a
 * category in the speed dial records a type code and opens the image picker. The picked files come
 * back through `onActivityResult` and go to the presenter together with that type. An EventBus
 * event carrying an `ArchiveType` switches the visible tab. It is subscribed in `initView` and
 * unsubscribed in `onDestroy`.
 */
package com.seltavik.jkehrvip.modules.me.archives;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.archives.adapter.CaseReportPagerAdapter;
import com.seltavik.jkehrvip.modules.me.archives.view.CaseReportView;
import com.seltavik.jkehrvip.modules.me.archives.presenter.CaseReportPresenter;
import com.seltavik.jkehrvip.modules.me.archives.state.ArchiveType;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CaseReportActivity extends BaseActivity<CaseReportView, CaseReportPresenter>
  implements CaseReportView {

  @BindView(R.id.tab_layout_case_report) TabLayout mTabLayoutCaseReport;
  @BindView(R.id.vp_case_report) ViewPager mVpCaseReport;
  @BindView(R.id.sdv_report_category) SpeedDialView mSdvReportCategory;

  /**
   * Key under which each list fragment receives its type code in its arguments.
   */
  public static final String EXTRA_CASE_REPORT_TYPE = "case_report_type";
  /**
   * The type codes are stored in fragment arguments, sent to the presenter and compared with
   * `ArchiveType.getType()`. In every case, code minus one is that category's tab index.
   */
  public static final int TYPE_OUTPATIENT = 1; //门诊病例
  public static final int TYPE_INPATIENT = 2; //住院病例
  public static final int TYPE_DIAGNOSTIC = 3; //影像诊断报告

  /**
   * Set when a speed-dial action is chosen and read when the picker result arrives. It stays 0
   * until the first choice, and an unknown action id leaves the previous value in place.
   */
  private int caseReportType;

  /**
   * Runs on the main thread. It maps the event's type code to a tab: code 2 selects tab 1.
   * Selection is skipped if that tab is already shown, and nothing happens if `getTabAt` returns
   * null. Codes other than 1–3 are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void addCaseReportEvent(ArchiveType archiveType) {
    switch (archiveType.getType()) {
      case TYPE_OUTPATIENT:
        if (mTabLayoutCaseReport.getSelectedTabPosition() != 0) {
          TabLayout.Tab tabAt = mTabLayoutCaseReport.getTabAt(0);
          if (tabAt != null) {
            tabAt.select();
          }
        }
        break;
      case TYPE_INPATIENT:
        if (1 != mTabLayoutCaseReport.getSelectedTabPosition()) {
          TabLayout.Tab tabAt1 = mTabLayoutCaseReport.getTabAt(1);
          if (tabAt1 != null) {
            tabAt1.select();
          }
        }
        break;
      case TYPE_DIAGNOSTIC:
        if (2 != mTabLayoutCaseReport.getSelectedTabPosition()) {
          TabLayout.Tab tabAt2 = mTabLayoutCaseReport.getTabAt(2);
          if (tabAt2 != null) {
            tabAt2.select();
          }
        }
        break;
      default:
        break;
    }
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_case_report;
  }

  @Override public String getPageName() {
    return null;
  }

  @Override protected void initView() {
    // Registration here must be matched by the unregister in `onDestroy`, or the bus keeps a
    // reference to the destroyed activity.
    EventBus.getDefault().register(this);
    setToolbar(null, "病例报告", null);
    // The action items are added before the listener is installed. The listener's switch expects
    // these three ids.
    addSpeedDialItems();
    setupSpeedDial();
  }

  /**
   * The type must be stored before the picker opens, because the upload in `onActivityResult`
   * reads the field, not this method's argument. The picker opens even for an unrecognised id. The
   * dial is then closed explicitly.
   */
  private boolean onActionSelected(SpeedDialActionItem actionItem) {
    switch (actionItem.getId()) {
      case R.id.category_outpatient_case:
        caseReportType = TYPE_OUTPATIENT;
        break;
      case R.id.category_inpatient_case:
        caseReportType = TYPE_INPATIENT;
        break;
      case R.id.category_diagnostic_report:
        caseReportType = TYPE_DIAGNOSTIC;
        break;
      default:
        break;
    }
    openImagePicker();
    if (mSdvReportCategory.isOpen()) {
      mSdvReportCategory.close();
    }
    return true;
  }

  /**
   * Adds three actions whose ids match the cases in `onActionSelected`. They differ only in id,
   * icon and label and share the same colours.
   */
  private void addSpeedDialItems() {
    mSdvReportCategory.addActionItem(new SpeedDialActionItem.Builder(R.id.category_outpatient_case,
      R.drawable.icon_outpatient).setFabBackgroundColor(
      ResourcesCompat.getColor(getResources(), R.color.color_50BDC8, getTheme()))
      .setLabel("门诊病例")
      .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
      .setLabelBackgroundColor(
        ResourcesCompat.getColor(getResources(), R.color.color_50BDC8, getTheme()))
      .create());
    mSdvReportCategory.addActionItem(new SpeedDialActionItem.Builder(R.id.category_inpatient_case,
      R.drawable.icon_inpatient).setFabBackgroundColor(
      ResourcesCompat.getColor(getResources(), R.color.color_50BDC8, getTheme()))
      .setLabel("住院病例")
      .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
      .setLabelBackgroundColor(
        ResourcesCompat.getColor(getResources(), R.color.color_50BDC8, getTheme()))
      .create());
    mSdvReportCategory.addActionItem(new SpeedDialActionItem.Builder(R.id.category_diagnostic_report,
      R.drawable.icon_diagnostic).setFabBackgroundColor(
      ResourcesCompat.getColor(getResources(), R.color.color_50BDC8, getTheme()))
      .setLabel("影像报告")
      .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
      .setLabelBackgroundColor(
        ResourcesCompat.getColor(getResources(), R.color.color_50BDC8, getTheme()))
      .create());
  }

  private void setupSpeedDial() {
    mSdvReportCategory.setOnActionSelectedListener(actionItem -> onActionSelected(actionItem));
  }

  @Override protected void setupViewPager() {
    CaseReportPagerAdapter caseReportPagerAdapter =
      new CaseReportPagerAdapter(getSupportFragmentManager());
    // A limit of 3 covers both neighbours of any page, so all three list fragments stay alive
    // while switching tabs.
    mVpCaseReport.setOffscreenPageLimit(3);
    mVpCaseReport.setAdapter(caseReportPagerAdapter);
    List<CaseReportListFragment> fragments = createFragments();
    caseReportPagerAdapter.addCaseReportListFragments(fragments);
    // Tabs are attached after the adapter holds the fragments, so their count and titles come from
    // the filled adapter.
    mTabLayoutCaseReport.setupWithViewPager(mVpCaseReport);
  }

  /**
   * The list order fixes the tab indices: outpatient 0, inpatient 1, diagnostic 2.
   * `addCaseReportEvent` relies on this order. Each fragment receives its type code and title in
   * its arguments.
   */
  private List<CaseReportListFragment> createFragments() {

    String[] titles = new String[] { "门诊病例", "住院病例", "影像诊断报告" };
    Bundle outpatientBundle = new Bundle();
    outpatientBundle.putInt(EXTRA_CASE_REPORT_TYPE, TYPE_OUTPATIENT);
    outpatientBundle.putString("name", titles[0]);
    CaseReportListFragment outpatientFragment = new CaseReportListFragment();
    outpatientFragment.setArguments(outpatientBundle);

    Bundle inpatientBundle = new Bundle();
    inpatientBundle.putInt(EXTRA_CASE_REPORT_TYPE, TYPE_INPATIENT);
    inpatientBundle.putString("name", titles[1]);
    CaseReportListFragment inpatientFragment = new CaseReportListFragment();
    inpatientFragment.setArguments(inpatientBundle);

    Bundle diagnosticBundle = new Bundle();
    diagnosticBundle.putInt(EXTRA_CASE_REPORT_TYPE, TYPE_DIAGNOSTIC);
    diagnosticBundle.putString("name", titles[2]);
    CaseReportListFragment diagnosticFragment = new CaseReportListFragment();
    diagnosticFragment.setArguments(diagnosticBundle);

    List<CaseReportListFragment> fragments = new ArrayList<>();
    fragments.add(outpatientFragment);
    fragments.add(inpatientFragment);
    fragments.add(diagnosticFragment);

    return fragments;
  }

  //prepare to open image picker
  private void openImagePicker() {
    // Opens the gallery for images only, allowing between 1 and 9 picks with the camera and
    // compression enabled. Request code 188 must match the case in `onActivityResult`.
    PictureSelector.create(this)
      .openGallery(PictureMimeType.ofImage())
      .theme(R.style.PictureSina)
      .maxSelectNum(9)
      .minSelectNum(1)
      .imageSpanCount(4)
      .selectionMode(2)
      .previewImage(true)
      .isCamera(true)
      .isZoomAnim(true)
      .compress(true)
      .synOrAsy(true)
      .glideOverride(160, 160)
      .minimumCompressSize(500)
      .forResult(188);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed picks are ignored, so nothing is uploaded.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case 188:
          List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
          // An empty or null selection also skips the upload.
          if (!CollectionUtils.isEmpty(localMedias)) {
            List<File> images = new ArrayList<>();
            for (LocalMedia localMedia : localMedias) {
              // The compressed file is used when one exists, otherwise the original path. Example:
              // three picks with the first two compressed give two compressed paths and one
              // original path, in pick order.
              if (localMedia.isCompressed()) {
                String compressPath = localMedia.getCompressPath();
                File file = new File(compressPath);
                images.add(file);
              } else {
                String imagePath = localMedia.getPath();
                File file = new File(imagePath);
                images.add(file);
              }
            }
            // Uploads all files in one call under the category chosen in the speed dial before the
            // picker opened.
            presenter.uploadCaseReport(caseReportType, images);
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * While the dial is open, Back only closes it. A second Back then leaves the screen.
   */
  @Override public void onBackPressed() {
    if (mSdvReportCategory.isOpen()) {
      mSdvReportCategory.close();
    } else {
      super.onBackPressed();
    }
  }

  @Override protected void onDestroy() {
    // Unregistering before `super.onDestroy()` stops events reaching the activity after it has
    // started tearing down.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
}
