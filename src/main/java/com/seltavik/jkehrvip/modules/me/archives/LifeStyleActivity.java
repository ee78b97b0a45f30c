/*
 * Runs one round trip for a lifestyle section. initData asks the presenter for the section by
 * type, and the presenter's answer rebuilds the radio group in setHealthHistoryData. The save menu
 * item sends the chosen dictionary id back, and the finishAcitivty callback ends the round.
 * initData reads type, so it relies on loadIntentData having run first.
 */
package com.seltavik.jkehrvip.modules.me.archives;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.archives.model.ArchivesHistoryItem;
import com.seltavik.jkehrvip.modules.me.archives.model.HealthHistory;
import com.seltavik.jkehrvip.modules.me.archives.presenter.HealthHistoryPresenter;
import com.seltavik.jkehrvip.modules.me.archives.state.ArchivePlaceholder;
import com.seltavik.jkehrvip.modules.me.archives.view.HealthHistoryView;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Edits a lifestyle section, chosen by the extra "TYPE_HISTORY": 4 smoking, 5 drinking. The member
 * picks one of the section's choices, the first of which means "none". Saving posts
 * ArchivePlaceholder, so the overview screens reload, and closes.
 */
public class LifeStyleActivity extends BaseActivity<HealthHistoryView, HealthHistoryPresenter>
        implements HealthHistoryView {

    private RadioGroup mRgLifeStyle;
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_life_style;
    }

    @Override
    public String getPageName() {
        return "生活方式";
    }

    @Override
    protected void loadIntentData() {
        // Without the extra the screen treats the section as smoking (4).
        type = getIntent().getIntExtra("TYPE_HISTORY", 4);
    }

    @Override
    protected void initData() {
        // Any type other than 5 gets the smoking title.
        initTitleBar(null, type == 5 ? "饮酒" : "吸烟", null);
        TextView save = findViewById(R.id.tv_right_menu);
        save.setText("保存");
        save.setOnClickListener(v -> save());
        mRgLifeStyle = findViewById(R.id.rg_life_style);
        mPresenter.getHealthHistoryRecord(type);
    }

    /** One radio button a choice; its id is the choice's dictionary id. */
    @Override
    public void setHealthHistoryData(HealthHistory healthHistory) {
        // Cleared first so that a reload does not add a second set of buttons; a null list leaves
        // the group empty.
        mRgLifeStyle.removeAllViews();
        List<ArchivesHistoryItem> items = healthHistory.getList();
        if (items == null) {
            return;
        }
        for (ArchivesHistoryItem item : items) {
            RadioButton button = new RadioButton(this);
            button.setId(item.getId());
            button.setText(item.getName());
            mRgLifeStyle.addView(button);
            if (item.isSelected()) {
                // check runs after addView because the group finds the button by id among its
                // children; if several items are selected, the last one stays checked.
                mRgLifeStyle.check(item.getId());
            }
        }
    }

    private void save() {
        int checked = mRgLifeStyle.getCheckedRadioButtonId();
        // -1 means no button is checked.
        if (checked == -1) {
            showMessage("请选择一项");
            return;
        }
        // The first choice is the "none" answer, so the flag sent is 0 for it and 1 otherwise;
        // with choices none, occasionally, daily, picking daily (index 2) sends its id with 1.
        boolean none = mRgLifeStyle.indexOfChild(findViewById(checked)) == 0;
        mPresenter.upLoadHealthRecord(type, Collections.singletonList(checked), none ? 0 : 1);
    }

    @Override
    public void finishAcitivty() {
        showMessage("保存成功");
        EventBus.getDefault().post(new ArchivePlaceholder());
        finish();
    }
}
