package com.seltavik.jkehrvip.modules.headlines.list;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.headlines.list.model.HeadlineItem;

import java.util.List;

/**
 * The headlines screen.
 */
public interface HeadLineView extends BaseView {

    /**
     * @param firstPage whether the pages start the list, or follow those shown
     */
    void showHeadlines(List<HeadlineItem> items, boolean firstPage);
}
