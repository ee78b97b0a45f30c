/*
 * Drives a health-history hub of five cards (disease, family, allergy, smoking, drinking) whose
 * status labels come from the presenter's getHealthStatus result. initData triggers the first
 * fetch. The activity registers on the default EventBus in initEventBus and unregisters in
 * onDestroy, so an ArchivePlaceholder event posted elsewhere triggers a reload while it is alive.
 * Tapping a card opens HealthHistoryActivity or LifeStyleActivity with a TYPE_HISTORY int extra
 * saying which section to show.
 */
package com.seltavik.jkehrvip.modules.health.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.health.manager.view.HealthHistoriesView;
import com.seltavik.jkehrvip.modules.health.manager.presenter.HealthHistoriesPresenter;
import com.seltavik.jkehrvip.modules.me.archives.HealthHistoryActivity;
import com.seltavik.jkehrvip.modules.me.archives.LifeStyleActivity;
import com.seltavik.jkehrvip.modules.me.archives.model.HealthItem;
import com.seltavik.jkehrvip.modules.me.archives.state.ArchivePlaceholder;
import com.seltavik.jkehrvip.utils.ActivityUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HealthHistoriesActivity extends BaseActivity<HealthHistoriesView, HealthHistoriesPresenter> implements HealthHistoriesView {

    /**
     * Extra key and values shared with the screens started from here. Values 1 to 3 go to
     * HealthHistoryActivity, and 4 and 5 go to LifeStyleActivity.
     */
    public static final String TYPE_HISTORY_KEY = "TYPE_HISTORY";
    public static final int TYPE_DISEASE = 1, TYPE_FAMILY = 2, TYPE_ALLERGY = 3;
    public static final int TYPE_SMOKE = 4, TYPE_WINE = 5;

    /**
     * One status label per card. HealthHistoriesActivity_ViewBinding assigns them and sets them
     * back to null in its unbind.
     */
    @BindView(R.id.tv_family_perfect)
    TextView mTvFamilyPerfect;
    @BindView(R.id.tv_disease_perfect)
    TextView mTvDiseasePerfect;
    @BindView(R.id.tv_allergy_perfect)
    TextView mTvAllergyPerfect;
    @BindView(R.id.tv_smoke_perfect)
    TextView mTvSmokePerfect;
    @BindView(R.id.tv_wine_perfect)
    TextView mTvWinePerfect;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_histories;
    }

    @Override
    protected void initEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        initTitleBar(null, "健康史", null);

        // The result does not come back here; it arrives later through setHealthStatus. The same
        // call is repeated on every ArchivePlaceholder event.
        mPresenter.getHealthStatus();
    }

    /**
     * Maps the tapped card's id to a type value. An id outside the switch would leave the bundle
     * without TYPE_HISTORY_KEY, but only these three ids are wired to this method. For example,
     * tapping cv_family puts 2.
     */
    @OnClick({R.id.cv_family, R.id.cv_disease, R.id.cv_allergy})
    public void healthHistoryClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.cv_family:
                bundle.putInt(TYPE_HISTORY_KEY, TYPE_FAMILY);
                break;
            case R.id.cv_disease:
                bundle.putInt(TYPE_HISTORY_KEY, TYPE_DISEASE);
                break;
            case R.id.cv_allergy:
                bundle.putInt(TYPE_HISTORY_KEY, TYPE_ALLERGY);
                break;
        }
        ActivityUtils.startActivity(this, HealthHistoryActivity.class, bundle, true);
    }

    /**
     * Same pattern for the two lifestyle cards: cv_smoke puts 4 and cv_wine puts 5, and both open
     * LifeStyleActivity.
     */
    @OnClick({R.id.cv_smoke, R.id.cv_wine})
    public void lifeStyleClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.cv_smoke:
                bundle.putInt(TYPE_HISTORY_KEY, TYPE_SMOKE);
                break;
            case R.id.cv_wine:
                bundle.putInt(TYPE_HISTORY_KEY, TYPE_WINE);
                break;
        }
        ActivityUtils.startActivity(this, LifeStyleActivity.class, bundle, true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initEventBus. Without it the bus would keep a reference to
        // the destroyed activity and keep calling onEventMainThread on it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event is used only as a signal and its contents are not read. Each event causes a full
     * status reload, not an update of a single card.
     */
    @Subscribe
    public void onEventMainThread(ArchivePlaceholder placeholder) {
        mPresenter.getHealthStatus();
    }

    @Override
    public void setHealthStatus(List<HealthItem> healthItemList) {

        for (int i = 0; i < healthItemList.size(); i++) {
            HealthItem item = healthItemList.get(i);
            if ("disease".equals(item.getType())) {
                if (item.isHasData()) {
                    mTvDiseasePerfect.setText("已完善");
                    mTvDiseasePerfect.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                } else {
                    mTvDiseasePerfect.setText("未完善");
                    mTvDiseasePerfect.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
            if ("family_disease".equals(item.getType())) {
                if (item.isHasData()) {
                    mTvFamilyPerfect.setText("已完善");
                    mTvFamilyPerfect.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                } else {
                    mTvFamilyPerfect.setText("未完善");
                    mTvFamilyPerfect.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
            if ("allergy_disease".equals(item.getType())) {
                if (item.isHasData()) {
                    mTvAllergyPerfect.setText("已完善");
                    mTvAllergyPerfect.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                } else {
                    mTvAllergyPerfect.setText("未完善");
                    mTvAllergyPerfect.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }

            // smoke_age and drink_wine drive the two lifestyle cards, while the three checks above
            // drive the history cards.
            if ("smoke_age".equals(item.getType())) {
                if (item.isHasData()) {
                    mTvSmokePerfect.setText("已完善");
                    mTvSmokePerfect.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                } else {
                    mTvSmokePerfect.setText("未完善");
                    mTvSmokePerfect.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }

            if ("drink_wine".equals(item.getType())) {
                if (item.isHasData()) {
                    mTvWinePerfect.setText("已完善");
                    mTvWinePerfect.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                } else {
                    mTvWinePerfect.setText("未完善");
                    mTvWinePerfect.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        }
    }

    @Override
    public String getPageName() {
        // Supplies no page name to the base class.
        return null;
    }

}
