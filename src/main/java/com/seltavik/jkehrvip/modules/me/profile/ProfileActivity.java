/*
 * Lets the signed-in member view and edit a profile made of avatar, name, birthday, gender,
 * height, weight, blood type, marital status, education and job. loadData asks the presenter for
 * the profile, and setProfileInfoData fills the views and caches the server's display strings,
 * which later preselect the pickers. Gender, height, weight and marriage open pickers straight
 * from presenter lists. Blood type, education and job first fetch a dictionary and open their
 * picker in setProfileTypeData. Picks are written to fields that use -1 for "unset" and raise the
 * changed flag. submitProfile builds a ProfileRequest, and finishActivity stores a few values in
 * preferences, posts a ProfileExtras event and closes the screen.
 */
package com.seltavik.jkehrvip.modules.me.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.im.utils.StringUtils;
import com.seltavik.jkehrvip.modules.me.profile.extras.ProfileExtras;
import com.seltavik.jkehrvip.modules.me.profile.model.DictionaryItem;
import com.seltavik.jkehrvip.modules.me.profile.model.ProfileInfo;
import com.seltavik.jkehrvip.modules.me.profile.model.ProfileRequest;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.seltavik.jkehrvip.utils.ImagePicker;
import com.seltavik.jkehrvip.utils.DateUtils;
import com.seltavik.jkehrvip.utils.PreferenceUtils;
import com.seltavik.jkehrvip.widget.ActionSheet;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人资料
 */
public class ProfileActivity extends BaseActivity<ProfileView, ProfilePresenter> implements
        ProfileView {

    @BindView(R.id.civ_user_header)
    CircleImageView mCivUserHeader;
    @BindView(R.id.et_user_name)
    EditText mEvUserName;
    @BindView(R.id.tv_user_birthday)
    TextView mTvUserBirthday;
    @BindView(R.id.tv_user_gender)
    TextView mTvUserGender;
    @BindView(R.id.tv_user_height)
    TextView mTvUserHeight;
    @BindView(R.id.tv_user_weight)
    TextView mTvUserWeight;
    @BindView(R.id.tv_user_blood_type)
    TextView mTvUserBloodType;
    @BindView(R.id.tv_marriage_state)
    TextView mTvMarriageState;
    @BindView(R.id.tv_standard_culture)
    TextView mTvStandardCulture;
    @BindView(R.id.tv_user_profession)
    TextView mTvUserProfession;
    @BindView(R.id.ll_profile_header)
    LinearLayout mLlProfileHeader;

    /**
     * Set only by setHeaderUrl after an avatar upload, so empty means the avatar was not replaced
     * in this session.
     */
    private String avatarUrl;
    /**
     * These display strings come from the server in setProfileInfoData and are used to preselect
     * pickers. gender also picks the default avatar image.
     */
    private String birthday;
    private String gender;
    private String height;
    private String weight;
    private String bloodType;
    private String marriage;
    private String education;
    private String job;

    private String userName;

    /**
     * Type codes passed to showOptionPicker must match the numbered cases in onOptionSelected,
     * which are 1 for gender through 7 for job.
     */
    public int genderType = 1;
    public int heightType = 2;
    public int weightType = 3;
    public int marriageType = 4;
    public int bloodTypeType = 5;
    public int educationType = 6;
    public int jobType = 7;

    /**
     * onSheetSelect compares the tapped sheet item against these labels with equals, so the sheet
     * list and the comparisons must use the same strings.
     */
    private final String albumLabel = "相册";
    private final String cameraLabel = "拍照";
    private final String[] sheetOptions = {albumLabel, cameraLabel};

    private ActionSheet actionSheet;

    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private List profileTypeList = new ArrayList<>();

    private PreferenceUtils prefs;
    private boolean changed = false;
    /**
     * The string "-1" marks height or weight as not picked. A pick replaces it with the option
     * text, which submitProfile parses as a double.
     */
    private String weightValue = "-1";
    private String heightValue = "-1";
    /**
     * Read once in initView, and -1 when the preference has never been stored.
     */
    private int memberId;

    /**
     * -1 means not picked in this session. Otherwise the field holds the chosen position in the
     * picker list, which is sent as is in the request.
     */
    private int genderIndex = -1;
    private int bloodTypeIndex = -1;
    private int educationIndex = -1;
    private int jobIndex = -1;
    private int marriageIndex = -1;
    private long birthdayMillis = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    protected void initView() {
        initTitleBar(null, "我的资料", null);

        prefs = PreferenceUtils.getInstance();
        memberId = prefs.getInt("memberId", -1);
    }

    @Override
    protected void loadData() {
        // The profile request is sent before the name field's focus listener is attached.
        presenter.getProfileInfoData(memberId);
        bindListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 188: picture selector request code
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            selectedMedia = PictureSelector.obtainMultipleResult(data);
            File file;
            for (LocalMedia media : selectedMedia) {
                file = new File(media.getCompressPath());
                presenter.setUserHeader(file);
            }
        }
    }

    /**
     * The picker lists names from dictionaryList when it has items, and otherwise from
     * optionsList, which must then be non-null. The start position is the middle index unless
     * selectedItem matches an entry. For example, 5 options with no match start at index 2, while
     * a match at index 4 starts there.
     */
    private void showOptionPicker(final int type,
                                  String label,
                                  List<DictionaryItem> dictionaryList,
                                  List<String> optionsList,
                                  String selectedItem) {

        List<String> list = new ArrayList<>();
        int options1;

        if (!CollectionUtils.isEmpty(dictionaryList)) {
            options1 = dictionaryList.size() / 2;
            for (int i = 0; i < dictionaryList.size(); i++) {
                // The loop does not stop on a match, so if names repeat, the last matching index
                // wins.
                if (dictionaryList.get(i).getName().equals(selectedItem)) {
                    options1 = i;
                }
                list.add(dictionaryList.get(i).getName());
            }
        } else {
            options1 = optionsList.size() / 2;
            for (int i = 0; i < optionsList.size(); i++) {
                if (optionsList.get(i).equals(selectedItem)) {
                    options1 = i;
                }
                list.add(optionsList.get(i));
            }
        }

        // The callback is given the same two lists so onOptionSelected reads the item from the
        // same source the picker showed.
        OptionsPickerView pickerView =
                new OptionsPickerBuilder(this,
                        (options1_, options2, options3, v) -> onOptionSelected(dictionaryList,
                                optionsList,
                                type,
                                label,
                                options1_,
                                options2,
                                options3,
                                v))
                        .setOutSideCancelable(true)
                        .setBackgroundId(getResources().getColor(R.color.color_30000000))
                        .setSubmitColor(getResources().getColor(R.color.colorPrimary))
                        .setCancelColor(getResources().getColor(R.color.color_30000000))
                        .setSelectOptions(options1)
                        .setLabels(label, null, null)
                        .build();
        pickerView.setPicker(list);
        pickerView.show();
    }

    /**
     * Re-reads the picked item from whichever list was displayed. Gender, marriage, blood type,
     * education and job store the position, while height and weight store the text and show it
     * with the unit label, so "170" plus "cm" displays as "170cm". changed is set for every type
     * code, including unknown ones.
     */
    private void onOptionSelected(List<DictionaryItem> dictionaryList,
                                  List<String> optionsList,
                                  int type,
                                  String label,
                                  int options1,
                                  int option2,
                                  int option3,
                                  View v) {
        String item;
        if (!CollectionUtils.isEmpty(dictionaryList)) {
            item = dictionaryList.get(options1).getName();
        } else {
            item = optionsList.get(options1);
        }

        switch (type) {
            case 1:
                mTvUserGender.setText(item);
                genderIndex = options1;
                break;
            case 2:
                heightValue = item;
                mTvUserHeight.setText(item + label);
                break;
            case 3:
                weightValue = item;
                mTvUserWeight.setText(item + label);
                break;
            case 4:
                mTvMarriageState.setText(item);
                marriageIndex = options1;
                break;
            case 5:
                mTvUserBloodType.setText(item);
                bloodTypeIndex = options1;
                break;
            case 6:
                mTvStandardCulture.setText(item);
                educationIndex = options1;
                break;
            case 7:
                mTvUserProfession.setText(item);
                jobIndex = options1;
                break;
        }
        changed = true;
    }

    private void bindListeners() {
        // The keyboard is hidden when the name field loses focus.
        mEvUserName.setOnFocusChangeListener((v, hasFocus) -> hideKeyboard(v, hasFocus));
    }

    private void hideKeyboard(View v, boolean hasFocus) {
        if (!hasFocus) {
            //隐藏软键盘
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the decor view's window token, so the keyboard closes whichever view opened it.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Every field that was not picked in this session is sent as -1, not as its current server
     * value.
     */
    private void submitProfile() {
        ProfileRequest request = new ProfileRequest();
        request.setAvatar(avatarUrl);

        // birthdayMillis is -1 until a date is picked, and the index fields below follow the same
        // convention.
        if (birthdayMillis != -1) {
            request.setBirthday(birthdayMillis);
        } else {
            request.setBirthday(-1);
        }

        if (bloodTypeIndex != -1) {
            request.setBloodType(bloodTypeIndex);
        } else {
            request.setBloodType(-1);
        }

        if (educationIndex != -1) {
            request.setEducation(educationIndex);
        } else {
            request.setEducation(-1);
        }

        if (jobIndex != -1) {
            request.setJob(jobIndex);
        } else {
            request.setJob(-1);
        }

        if (marriageIndex != -1) {
            request.setMarriage(marriageIndex);
        } else {
            request.setMarriage(-1);
        }

        userName = mEvUserName.getText().toString();
        // A name equal to the placeholder text "未填写" is sent as an empty string.
        request.setName(!"未填写".equals(userName) ? userName : "");
        // The picked text is parsed, so "170" is sent as 170.0 and the "-1" sentinel as -1.
        request.setHeight(!heightValue.equals("-1") ? Double.parseDouble(heightValue) : -1);
        request.setWeight(!weightValue.equals("-1") ? Double.parseDouble(weightValue) : -1);
        if (genderIndex != -1) {
            request.setSex(genderIndex);
        } else {
            request.setSex(-1);
        }

        // The request is skipped only when no avatar was uploaded, the name box is empty and no
        // picker or date was chosen. Typing a name alone is enough to submit.
        if (StringUtils.isEmpty(avatarUrl) &&
                StringUtils.isEmpty(mEvUserName.getText().toString()) &&
                !changed) {
            showMessage("请修改资料");
        } else {
            presenter.submitProfileData(request);
        }
    }

    /**
     * The selectable range runs from 1 January 1918 to today. The picker starts at the stored
     * birthday, or at today when none is stored.
     */
    private void showBirthdayPicker() {
        //时间选择器
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // 设置两个时间段
        startDate.set(1918, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        if (!StringUtils.isEmpty(birthday)) {
            int year, month, day;
            // Expects "year-month-day". For example, "1990-07-15" splits into 3 parts and gives
            // month index 6, because Calendar months start at 0. When parts are missing, 0 is used
            // for the year, month and day that are absent.
            String[] birthdayArray = birthday.split("-");
            if (birthdayArray.length > 1) {
                year = Integer.parseInt(birthdayArray[0]);
            } else {
                year = 0;
            }

            if (birthdayArray.length > 2) {
                month = Integer.parseInt(birthdayArray[1]);
            } else {
                month = 0;
            }

            if (birthdayArray.length >= 3) {
                day = Integer.parseInt(birthdayArray[2]);
            } else {
                day = 0;
            }
            selectedDate.set(year, month - 1, day);
        } else {
            selectedDate.set(Calendar.getInstance().get(Calendar.YEAR),
                    Calendar.getInstance().get(Calendar.MONTH),
                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }

        //时间选择器
        TimePickerView timePickerView =
                new TimePickerBuilder(ProfileActivity.this, (date, v) -> {
                    onBirthdaySelected(date, v);
                }).setType(new boolean[]{true, true, true, false, false, false})
                        .setOutSideCancelable(true)
                        .setBackgroundId(getResources().getColor(R.color.transparent))
                        .setSubmitColor(getResources().getColor(R.color.colorPrimary))
                        .setCancelColor(getResources().getColor(R.color.color_30000000))
                        .setDate(selectedDate)
                        .setRangDate(startDate, endDate)
                        .build();
        timePickerView.show();
    }

    private void onBirthdaySelected(Date date, View v) {
        // The value is kept as epoch milliseconds for the request and shown in
        // DateUtils.getShortTime format.
        birthdayMillis = date.getTime();
        String dateStr = DateUtils.getShortTime(birthdayMillis);
        mTvUserBirthday.setText(dateStr);
        changed = true;
    }

    /**
     * The avatar URL is stored only if one was uploaded. userName is the value read in
     * submitProfile, and genderIndex is still -1 if gender was not picked in this session.
     */
    @Override
    public void finishActivity() {
        // save user header
        if (!StringUtils.isEmpty(avatarUrl)) {
            prefs.putString("user_header_url", avatarUrl);
        }

        // save user name
        prefs.putString("user_name", userName);
        // save user gender
        prefs.putInt("user_sex", genderIndex);

        // 通知刷新数据
        EventBus.getDefault().post(new ProfileExtras());

        showMessage("提交成功");
        finish();
    }

    @Override
    public String getPageName() {
        return "个人资料";
    }

    @OnClick({
            R.id.ll_profile_header,
            R.id.ll_user_birthday,
            R.id.ll_user_gender,
            R.id.ll_user_height,
            R.id.ll_user_weight,
            R.id.ll_user_blood_type,
            R.id.ll_marriage_state,
            R.id.ll_standard_culture,
            R.id.ll_user_profession,
            R.id.fb_profile_submit
    })
    public void onClick(View v) {
        // Fixed-list fields open their picker at once. Dictionary fields only send a request here,
        // and their picker opens when setProfileTypeData receives the result.
        int type;
        String label;
        List options;
        String status;
        switch (v.getId()) {
            case R.id.fb_profile_submit:
                // 保存资料
                submitProfile();
                break;

            case R.id.ll_marriage_state:
                type = marriageType;
                label = "";
                options = presenter.getMarriageStateList();
                status = marriage;
                showOptionPicker(type, label, null, options, status);
                break;

            case R.id.ll_profile_header:
                // 选择头像
                if (actionSheet == null) {
                    actionSheet = new ActionSheet(this);
                    actionSheet.setSheetList(Arrays.asList(sheetOptions));
                    actionSheet.setOnSheetSelectListener(new ActionSheet.OnSheetSelectListener() {
                        @Override
                        public void onSheetSelect(String item, int position) {
                            if (item.equals(albumLabel)) {
                                // 选择图片
                                ImagePicker.openAlbumSingle(ProfileActivity.this);
                            } else if (item.equals(cameraLabel)) {
                                // 拍照
                                ImagePicker.openCamera(ProfileActivity.this);
                            }
                        }
                    });
                }
                actionSheet.showActionSheet();
                break;

            // The dictionary type key sent here must match a case in setProfileTypeData, or no
            // picker opens.
            case R.id.ll_standard_culture:
                // 获取字典表
                presenter.getProfileDicType("education");
                break;

            case R.id.ll_user_birthday:
                // 选择出生日期
                showBirthdayPicker();
                break;

            case R.id.ll_user_blood_type:
                presenter.getProfileDicType("blood_type");
                break;

            case R.id.ll_user_gender:
                // 选择性别
                type = genderType;
                label = "";
                options = presenter.getGenderList();
                status = gender;
                showOptionPicker(type, label, null, options, status);
                break;

            case R.id.ll_user_height:
                // 选择身高
                type = heightType;
                label = "cm";
                options = presenter.getHeightList();
                status = height;
                showOptionPicker(type, label, null, options, status);
                break;

            case R.id.ll_user_profession:
                // 选择职业
                presenter.getProfileDicType("job");
                break;

            case R.id.ll_user_weight:
                // 选择体重
                type = weightType;
                label = "kg";
                options = presenter.getWeightList();
                status = weight;
                showOptionPicker(type, label, null, options, status);
                break;
        }
    }

    @Override
    public void setHeaderUrl(String url) {
        avatarUrl = url;
        Glide.with(this)
                .load(url)
                .into(mCivUserHeader);
    }

    @Override
    public void setProfileInfoData(ProfileInfo data) {
        // A null response leaves every view and cached field unchanged.
        if (data == null) return;
        String header = data.getAvatar();
        String name = data.getName();
        birthday = data.getBirthday();
        gender = data.getSex();
        height = data.getHeight();
        weight = data.getWeight();
        bloodType = data.getBloodType();
        marriage = data.getMarriage();
        education = data.getEducation();
        job = data.getJob();

        //头像
        int emptyImage;
        RequestOptions requestOptions;
        // Only the value "男" selects the male default image. Any other value, including null, uses
        // the female default as both placeholder and error image.
        if ("男".equals(gender)) {
            emptyImage = R.drawable.user_header_default;
        } else {
            emptyImage = R.drawable.user_header_woman_default;
        }
        requestOptions = new RequestOptions()
                .error(emptyImage)
                .placeholder(emptyImage);
        Glide.with(this)
                .load(header)
                .apply(requestOptions)
                .into(mCivUserHeader);
        //用户名
        if (!StringUtils.isEmpty(name)) {
            mEvUserName.setText(name);
        } else {
            // Empty fields get a hint instead of text, so the EditText's text stays empty rather
            // than holding "未填写".
            mEvUserName.setHint("未填写");
        }
        //出生日期
        if (!StringUtils.isEmpty(birthday)) {
            mTvUserBirthday.setText(birthday);
        } else {
            mTvUserBirthday.setHint("未填写");
        }
        //性别
        if (!StringUtils.isEmpty(gender)) {
            mTvUserGender.setText(gender);
        } else {
            mTvUserGender.setHint("未填写");
        }
        //身高
        if (!StringUtils.isEmpty(height)) {
            // The unit is appended only when missing, so "170" becomes "170cm" and "170cm" is left
            // unchanged. Weight works the same way with "kg".
            mTvUserHeight.setText(height.contains("cm") ? height : (height + "cm"));
        } else {
            mTvUserHeight.setHint("未填写");
        }
        //体重
        if (!StringUtils.isEmpty(weight)) {
            mTvUserWeight.setText(weight.contains("kg") ? weight : (weight + "kg"));
        } else {
            mTvUserWeight.setHint("未填写");
        }
        //血型
        if (!StringUtils.isEmpty(bloodType)) {
            mTvUserBloodType.setText(bloodType);
        } else {
            mTvUserBloodType.setHint("未填写");
        }
        //婚姻状况
        if (!StringUtils.isEmpty(marriage)) {
            mTvMarriageState.setText(marriage);
        } else {
            mTvMarriageState.setHint("未填写");
        }
        //教育程度
        if (!StringUtils.isEmpty(education)) {
            mTvStandardCulture.setText(education);
        } else {
            mTvStandardCulture.setHint("未填写");
        }
        //职业
        if (!StringUtils.isEmpty(job)) {
            mTvUserProfession.setText(job);
        } else {
            mTvUserProfession.setHint("未填写");
        }
    }

    @Override
    public void setProfileTypeData(String type, List<DictionaryItem> data) {
        // Each response gets its own copy of the list. data must be non-null, and a type other
        // than the three below opens no picker.
        profileTypeList = new ArrayList<>(data);
        switch (type) {
            case "blood_type":
                // The cached server string preselects the matching dictionary name, or the middle
                // entry when nothing matches.
                showOptionPicker(bloodTypeType, "", profileTypeList, null, bloodType);
                break;
            case "education":
                showOptionPicker(educationType, "", profileTypeList, null, education);
                break;
            case "job":
                showOptionPicker(jobType, "", profileTypeList, null, job);
                break;
        }
    }
}
