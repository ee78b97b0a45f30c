/*
 * Loads the member's current answer for one history section and saves a new one through the
 * presenter. loadIntentData reads the section type before initData, which uses it for the title
 * and the load request. The presenter answers with setHealthHistoryData and, after a save, calls
 * finishAcitivty. The 有/无 radio group decides both whether the choice list is shown and what save
 * sends.
 */
package com.seltavik.jkehrvip.modules.me.archives;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.archives.adapter.ArchivesHistoryAdapter;
import com.seltavik.jkehrvip.modules.me.archives.model.HealthHistory;
import com.seltavik.jkehrvip.modules.me.archives.presenter.HealthHistoryPresenter;
import com.seltavik.jkehrvip.modules.me.archives.state.ArchivePlaceholder;
import com.seltavik.jkehrvip.modules.me.archives.view.HealthHistoryView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Edits one history section, chosen by the extra "TYPE_HISTORY": 1 diseases, 2 family diseases,
 * 3 allergies. The member answers "有" or "无"; with "有" the list of choices shows and at least one
 * must be ticked. Saving posts ArchivePlaceholder, so the overview screens reload, and closes.
 */
public class HealthHistoryActivity extends BaseActivity<HealthHistoryView, HealthHistoryPresenter>
        implements HealthHistoryView {
    /**
     * Indexed by type minus one: type 1 gives 疾病史 and type 3 gives 过敏史.
     */
    private static final String[] TITLES = {"疾病史", "家族史", "过敏史"};

    private RadioGroup mRgHasHistory;
    private ListView mLvHistory;
    private ArchivesHistoryAdapter adapter;
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_history;
    }

    @Override
    public String getPageName() {
        return "健康史";
    }

    @Override
    protected void loadIntentData() {
        // Without the extra, the screen edits section 1.
        type = getIntent().getIntExtra("TYPE_HISTORY", 1);
    }

    @Override
    protected void initData() {
        // Clamps the index to the array: type 0 or below gives 0, and type 5 gives min(3,5)-1 = 2,
        // so an out-of-range type still gets a title instead of throwing.
        initTitleBar(null, TITLES[Math.max(0, Math.min(TITLES.length, type) - 1)], null);
        TextView save = findViewById(R.id.tv_right_menu);
        save.setText("保存");
        save.setOnClickListener(v -> save());
        mRgHasHistory = findViewById(R.id.rg_has_history);
        mLvHistory = findViewById(R.id.lv_history);
        adapter = new ArchivesHistoryAdapter();
        mLvHistory.setAdapter(adapter);
        // The choice list is shown only while 有 is checked.
        mRgHasHistory.setOnCheckedChangeListener((group, checkedId) ->
                mLvHistory.setVisibility(checkedId == R.id.rb_history_yes ? View.VISIBLE : View.GONE));
        mPresenter.getHealthHistoryRecord(type);
    }

    @Override
    public void setHealthHistoryData(HealthHistory healthHistory) {
        // The choices are filled first; checking a button below then fires the listener, which
        // shows or hides the list.
        adapter.setArchivesHistoryData(healthHistory.getList());
        // hasDisease 1 means 有 and 0 means 无. Any other value leaves both buttons unchecked, so
        // save asks the member to choose.
        if (healthHistory.getHasDisease() == 1) {
            mRgHasHistory.check(R.id.rb_history_yes);
        } else if (healthHistory.getHasDisease() == 0) {
            mRgHasHistory.check(R.id.rb_history_no);
        }
    }

    private void save() {
        int checked = mRgHasHistory.getCheckedRadioButtonId();
        if (checked == R.id.rb_history_no) {
            // 无 sends an empty list with flag 0.
            mPresenter.upLoadHealthRecord(type, new ArrayList<>(), 0);
        } else if (checked == R.id.rb_history_yes) {
            List checkList = adapter.returnCheckList();
            // 有 with nothing ticked is refused and nothing is sent.
            if (checkList.isEmpty()) {
                showMessage("请选择至少一项");
                return;
            }
            mPresenter.upLoadHealthRecord(type, checkList, 1);
        } else {
            // With neither button checked, nothing is sent.
            showMessage("请选择有或无");
        }
    }

    @Override
    public void finishAcitivty() {
        showMessage("保存成功");
        // Posted before finish, so the overview screens reload as this one closes.
        EventBus.getDefault().post(new ArchivePlaceholder());
        finish();
    }
}
