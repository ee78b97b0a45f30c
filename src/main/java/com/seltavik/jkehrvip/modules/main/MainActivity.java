/*
 * Hosts the three bottom tabs in one content frame. The radio bar's listener maps the checked
 * button to a tab index, and showTab hides every other tab's fragment and shows or creates the
 * chosen one in a single transaction. The tabs array and current are the state the two share;
 * current stops a repeated choice from building a transaction that changes nothing.
 */
package com.seltavik.jkehrvip.modules.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.health.main.HealthFragment;
import com.seltavik.jkehrvip.modules.home.HomeFragment;
import com.seltavik.jkehrvip.modules.me.main.MeFragment;

/**
 * The main screen after login: a bottom bar of three tabs, 今日, 健康 and 我的. Each tab's
 * fragment is made the first time it is chosen and then only hidden and shown, so its view is
 * built once.
 */
public class MainActivity extends BaseActivity<BaseView, BasePresenter<BaseView>> {
    /**
     * Fragment for each tab index (0 today, 1 health, 2 me), null until it is made or found by its
     * tag.
     */
    private final Fragment[] tabs = new Fragment[3];
    /**
     * Starts at -1 so the first call, for tab 0, is never skipped as a repeat.
     */
    private int current = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        RadioGroup bar = findViewById(R.id.rg_main_tab);
        // Any id other than today or health maps to index 2, the 我的 tab.
        bar.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId == R.id.rb_main_today ? 0
                : checkedId == R.id.rb_main_health ? 1 : 2));
        // Called after the listener is set, so this check runs showTab(0) and the first tab
        // appears on start.
        bar.check(R.id.rb_main_today);
    }

    private void showTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == null) {
                // Reuses a fragment the manager already holds under the tag "tab"+i, for example
                // one it restored after the activity was rebuilt, so that tab is not added a
                // second time.
                tabs[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            }
            if (i != index && tabs[i] != null) {
                transaction.hide(tabs[i]);
            }
        }
        if (tabs[index] == null) {
            tabs[index] = index == 0 ? new HomeFragment() : index == 1 ? new HealthFragment() : new MeFragment();
            transaction.add(R.id.fl_main_content, tabs[index], "tab" + index);
        } else {
            transaction.show(tabs[index]);
        }
        transaction.commit();
        current = index;
    }

    @Override
    public String getPageName() {
        return null;
    }
}
