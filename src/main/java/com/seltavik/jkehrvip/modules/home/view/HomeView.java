package com.seltavik.jkehrvip.modules.home.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.home.model.HomeHeaderInfo;
import com.seltavik.jkehrvip.modules.home.model.TaskItem;

import java.util.List;

/**
 * The 今日 tab: its header and the day's task list.
 */
public interface HomeView extends BaseView {

    void setHomeHeaderInfo(HomeHeaderInfo headerInfo);

    void setHomeTaskListData(List<TaskItem> taskList);
}
