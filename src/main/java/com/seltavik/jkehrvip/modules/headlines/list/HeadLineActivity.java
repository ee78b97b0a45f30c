/*
 * The presenter feeds request pages into the adapter behind the flip view: the first replaces what
 * is shown and the rest append to it. initData asks for the first page. Each flip that lands on
 * the adapter's last page asks for the next one, and the presenter drops that call while one is
 * loading or once all are in.
 */
package com.seltavik.jkehrvip.modules.headlines.list;

import android.os.Bundle;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.headlines.details.HeadLineDetailActivity;
import com.seltavik.jkehrvip.modules.headlines.list.adapter.HeadlinesAdapter;
import com.seltavik.jkehrvip.modules.headlines.list.model.HeadlineItem;
import com.seltavik.jkehrvip.modules.headlines.list.model.NewsInfo;
import com.seltavik.jkehrvip.modules.headlines.list.view.flip.FlipViewController;
import com.seltavik.jkehrvip.utils.ActivityUtils;

import java.util.List;

/**
 * 健康头条: the news as pages to flip through, one to four news a page. Reaching the last page
 * loads more; tapping a news opens its article.
 */
public class HeadLineActivity extends BaseActivity<HeadLineView, HeadLinePresenter> implements HeadLineView {

    private HeadlinesAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_headline;
    }

    @Override
    public String getPageName() {
        return "健康头条";
    }

    @Override
    protected void initView() {
        initTitleBar(null, "健康头条", null);
        FlipViewController flipView = findViewById(R.id.fvc_headline);
        adapter = new HeadlinesAdapter(flipView);
        adapter.setItemClickListener(this::openNews);
        flipView.setAdapter(adapter);
        // The listener fires only after a flip animation ends, so the first page shown never
        // triggers it; that load comes from initData.
        flipView.setOnViewFlipListener((view, position) -> {
            if (position == adapter.getCount() - 1) {
                presenter.loadNextPage();
            }
        });
    }

    @Override
    protected void initData() {
        presenter.loadNextPage();
    }

    @Override
    public void showHeadlines(List<HeadlineItem> items, boolean firstPage) {
        if (firstPage) {
            adapter.setHeadlinesData(items);
        } else {
            adapter.addHeadlinesData(items);
        }
    }

    private void openNews(int pos, int child) {
        // pos picks the page and child picks the news inside it, in the order of newsInfoDTOs.
        NewsInfo info = adapter.getHeadlineItemRes(pos).getNewsInfoDTOs().get(child);
        Bundle extras = new Bundle();
        extras.putString("url", info.getDetailUrl());
        extras.putString("headlineTitle", info.getTitle());
        // The quarter-size picture is the one the article screen sends as the share thumbnail.
        extras.putString("headlineIconUrl", info.getImgQuarter());
        extras.putString("headlineDesc", info.getDesp());
        ActivityUtils.startActivity(this, HeadLineDetailActivity.class, extras, true);
    }
}
