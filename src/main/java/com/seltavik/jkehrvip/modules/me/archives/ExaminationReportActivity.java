/*
 * Shows the two examination-report lists as pages of a ViewPager under tabs, and uploads picked
 * images as a report of the visible tab's type. setupViewPager builds one
 * ExaminationReportListFragment for each entry of TYPES and passes it the type and title. The
 * upload menu opens PictureSelector, and onActivityResult turns the picks into files and hands
 * them to the presenter with the type of the current page. An ArchiveTypeEntry event selects the
 * matching tab; the list fragments reload themselves on the same event. The activity registers
 * with EventBus in initView and unregisters in onDestroy.
 */
package com.seltavik.jkehrvip.modules.me.archives;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.archives.adapter.ExaminationReportPagerAdapter;
import com.seltavik.jkehrvip.modules.me.archives.presenter.ExaminationReportPresenter;
import com.seltavik.jkehrvip.modules.me.archives.state.ArchiveTypeEntry;
import com.seltavik.jkehrvip.modules.me.archives.view.ExaminationReportView;
import com.seltavik.jkehrvip.utils.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The member's examination reports in two tabs, 体检报告 and 检验报告. "上传" picks up to nine
 * images and uploads them as a report of the tab shown; the tab of an uploaded type is then
 * selected.
 */
public class ExaminationReportActivity extends BaseActivity<ExaminationReportView, ExaminationReportPresenter>
        implements ExaminationReportView {
    public static final String EXTRA_EXAMINATION_REPORT_TYPE = "examination_report_type";
    public static final int TYPE_PHYSICAL = 4; //体检报告
    public static final int TYPE_LABORATORY = 5; //检验报告
    /**
     * TYPES and TITLES run in parallel: index i is tab i and page i, so the current page index
     * picks the upload type.
     */
    private static final int[] TYPES = {TYPE_PHYSICAL, TYPE_LABORATORY};
    private static final String[] TITLES = {"体检报告", "检验报告"};
    /**
     * Request code that onActivityResult checks to tell the picker's result from any other.
     */
    private static final int REQUEST_PICTURES = 188;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_examination_report;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void initView() {
        setToolbar(null, "体检报告", null);
        TextView upload = findViewById(R.id.tv_right_menu);
        upload.setText("上传");
        // One to nine images can be picked from the gallery; the result comes back through
        // onActivityResult with REQUEST_PICTURES.
        upload.setOnClickListener(v -> PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(9)
                .minSelectNum(1)
                .forResult(REQUEST_PICTURES));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setupViewPager() {
        mTabLayout = findViewById(R.id.tab_layout_examination_report);
        mViewPager = findViewById(R.id.vp_examination_report);
        ExaminationReportPagerAdapter pagerAdapter = new ExaminationReportPagerAdapter(getSupportFragmentManager());
        // A limit of 2 keeps both pages alive, so each list stays loaded and registered for upload
        // events while the other tab is shown.
        mViewPager.setOffscreenPageLimit(TYPES.length);
        mViewPager.setAdapter(pagerAdapter);
        List<ExaminationReportListFragment> fragments = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            Bundle arguments = new Bundle();
            arguments.putInt(EXTRA_EXAMINATION_REPORT_TYPE, TYPES[i]);
            arguments.putString("name", TITLES[i]);
            ExaminationReportListFragment fragment = new ExaminationReportListFragment();
            fragment.setArguments(arguments);
            fragments.add(fragment);
        }
        pagerAdapter.addExaminationReportListFragments(fragments);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportUploaded(ArchiveTypeEntry entry) {
        for (int i = 0; i < TYPES.length; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            // The null check covers an index for which the tab layout has no tab.
            if (TYPES[i] == entry.getType() && tab != null) {
                tab.select();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests and cancelled picks are ignored.
        if (requestCode != REQUEST_PICTURES || resultCode != Activity.RESULT_OK) {
            return;
        }
        List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
        // An empty pick sends nothing.
        if (CollectionUtils.isEmpty(medias)) {
            return;
        }
        List<File> images = new ArrayList<>();
        for (LocalMedia media : medias) {
            // Uses the compressed file when the picker made one, otherwise the original path.
            images.add(new File(media.isCompressed() ? media.getCompressPath() : media.getPath()));
        }
        // The type comes from the page shown now: an upload made while the second page is shown
        // sends TYPE_LABORATORY, 5.
        mPresenter.uploadExaminationReport(TYPES[mViewPager.getCurrentItem()], images);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so no event reaches the activity while it is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
