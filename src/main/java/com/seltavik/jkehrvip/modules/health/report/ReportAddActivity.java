/*
 * Collects the form in fields that several callbacks share. The sex dialog and date picker in
 * onClick set sex and examDate, and the picture grid's adapter holds the chosen files. Tapping the
 * grid cell just past the last picture opens PictureSelector for the slots still free, and
 * onActivityResult appends what comes back. submit checks the fields in a fixed order and only
 * then calls ReportAddPresenter.addReport; the presenter answers through addReportSuccess, which
 * this activity implements as ReportAddView.
 */
package com.seltavik.jkehrvip.modules.health.report;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.health.report.adapter.ChoosePicsAdapter;
import com.seltavik.jkehrvip.modules.health.report.constant.ReportExtras;
import com.seltavik.jkehrvip.modules.health.report.presenter.ReportAddPresenter;
import com.seltavik.jkehrvip.modules.health.report.view.ReportAddView;
import com.seltavik.jkehrvip.widget.FlatButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Uploads an examination report taken elsewhere: the examined person's name and sex, the
 * hospital, the date, and up to nine pictures of the report. A saved report posts ReportExtras,
 * so the report list reloads, and the screen closes.
 */
public class ReportAddActivity extends BaseActivity<ReportAddView, ReportAddPresenter> implements ReportAddView {
    /**
     * The cap is applied twice: in the number asked of the selector and again when results are
     * appended, so the grid never holds more than nine.
     */
    private static final int MAX_PICTURES = 9;
    /**
     * Request code that ties the selector's result to onActivityResult, which ignores any other
     * code.
     */
    private static final int REQUEST_PICTURES = 188;
    /**
     * A choice's index is the sex code sent to the server, so 男 at index 0 gives 0 and 女 gives 1.
     */
    private static final String[] SEXES = {"男", "女"};

    @BindView(R.id.et_exam_name)
    EditText mEtExamName;
    @BindView(R.id.tv_exam_sex)
    TextView mTvExamSex;
    @BindView(R.id.et_exam_hospital)
    EditText mEtExamHospital;
    @BindView(R.id.tv_exam_time)
    TextView mTvExamTime;
    @BindView(R.id.gv_pics)
    GridView mGvPics;
    @BindView(R.id.fb_report_add)
    FlatButton mFbReportAdd;

    private ChoosePicsAdapter picsAdapter;
    /** 0 man, 1 woman, -1 not chosen. */
    private int sex = -1;
    /**
     * Stays null until a date is picked, and submit treats null as no date.
     */
    private String examDate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_add;
    }

    @Override
    public String getPageName() {
        return "上传报告";
    }

    @Override
    protected void initViews() {
        initTitleBar(null, "上传报告", null);
        picsAdapter = new ChoosePicsAdapter(this);
        picsAdapter.setChoosePicsList(new ArrayList<>());
        mGvPics.setAdapter(picsAdapter);
        mGvPics.setOnItemClickListener((parent, view, position, id) -> {
            int chosen = picsAdapter.getPicUrllist().size();
            // With 3 pictures chosen, only position 3 reacts and asks for at most 6 more; taps on
            // a picture, or any tap once nine are chosen, do nothing.
            if (position == chosen && chosen < MAX_PICTURES) {
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(MAX_PICTURES - chosen)
                        .minSelectNum(1)
                        .forResult(REQUEST_PICTURES);
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exam_sex:
                new AlertDialog.Builder(this)
                        .setItems(SEXES, (dialog, which) -> {
                            sex = which;
                            mTvExamSex.setText(SEXES[which]);
                        })
                        .show();
                break;
            case R.id.tv_exam_time:
                Calendar today = Calendar.getInstance();
                DatePickerDialog picker = new DatePickerDialog(this, (view, year, month, day) -> {
                    // DatePickerDialog months count from 0, hence the +1: month 0 and day 5 become
                    // "01" and "05".
                    examDate = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day);
                    mTvExamTime.setText(examDate);
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                // Caps the picker at the current moment so a future exam date can't be chosen.
                picker.getDatePicker().setMaxDate(today.getTimeInMillis());
                picker.show();
                break;
            case R.id.fb_report_add:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Checks name, sex, hospital, date and pictures in that order, shows the message for the first
     * one missing and stops; trimming makes a name or hospital of only spaces count as empty.
     */
    private void submit() {
        String name = mEtExamName.getText().toString().trim();
        String hospital = mEtExamHospital.getText().toString().trim();
        List<File> pictures = picsAdapter.getPicUrllist();
        if (TextUtils.isEmpty(name)) {
            showMessage("请输入体检人姓名");
        } else if (sex == -1) {
            showMessage("请选择性别");
        } else if (TextUtils.isEmpty(hospital)) {
            showMessage("请输入体检机构");
        } else if (examDate == null) {
            showMessage("请选择体检日期");
        } else if (pictures.isEmpty()) {
            showMessage("请添加报告图片");
        } else {
            mPresenter.addReport(name, sex, hospital, examDate, pictures);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request's result leaves the pictures unchanged.
        if (requestCode != REQUEST_PICTURES || resultCode != Activity.RESULT_OK) {
            return;
        }
        List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
        if (medias == null) {
            return;
        }
        List<File> pictures = picsAdapter.getPicUrllist();
        for (LocalMedia media : medias) {
            if (pictures.size() < MAX_PICTURES) {
                // Appends to the adapter's list, preferring the compressed file when the selector
                // made one; picks past the ninth are dropped, e.g. 7 chosen plus 4 picked keeps
                // only the first 2.
                pictures.add(new File(media.isCompressed() ? media.getCompressPath() : media.getPath()));
            }
        }
        // Hands the grown list back to the adapter for the grid to show.
        picsAdapter.setChoosePicsList(pictures);
    }

    @Override
    public void addReportSuccess() {
        showMessage("上传成功");
        EventBus.getDefault().post(new ReportExtras());
        finish();
    }
}
