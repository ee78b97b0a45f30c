/*
 * Each request goes through the shared HttpClient with the user's token and answers on an
 * HttpCallback. Success hands the parsed model to HomeView, and failure shows the response's
 * message. Logging water never touches the view directly: a stored count posts HomeRefreshEvent,
 * and whoever subscribes reloads the task list, so the count on screen comes from the server.
 */
package com.seltavik.jkehrvip.modules.home.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.home.event.HomeRefreshEvent;
import com.seltavik.jkehrvip.modules.home.model.HomeHeaderInfo;
import com.seltavik.jkehrvip.modules.home.model.TaskItem;
import com.seltavik.jkehrvip.modules.home.view.HomeView;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the 今日 tab's header and task list, and logs the water the member drinks. Every callback
 * checks isViewAttached, so an answer that arrives after the tab is gone changes nothing.
 */
public class HomePresenter extends BasePresenter<HomeView> {

    public HomePresenter(HomeView view) {
        super(view);
    }

    public void pullHomeHeaderInfo() {
        // Read once, before the call, so the anonymous callback can reach it; isViewAttached, not
        // this reference, decides whether it may still be used.
        final HomeView view = getView();
        // The header request sends no parameters; the token alone identifies the user.
        HttpClient.getInstance().httpGetWithToken(ApiUrls.HOME_HEADER_INFO, null, new HttpCallback<HomeHeaderInfo>() {
            @Override
            public void onSuccess(HomeHeaderInfo response) {
                if (isViewAttached()) {
                    view.setHomeHeaderInfo(response);
                }
            }

            @Override
            public void onFailure(HomeHeaderInfo response) {
                if (isViewAttached()) {
                    view.showMessage(response.getMessage());
                }
            }
        });
    }

    public void pullHomeTaskListData(int memberId) {
        final HomeView view = getView();
        Map<String, Object> params = new HashMap<>();
        params.put("memberId", memberId);
        HttpClient.getInstance().httpGetWithToken(ApiUrls.HOME_TASK_LIST, params, new HttpCallback<TaskItem>() {
            @Override
            public void onSuccess(TaskItem response) {
                if (isViewAttached()) {
                    // Only the inner list reaches the view, and it is null when the response has
                    // no "list" key.
                    view.setHomeTaskListData(response.getList());
                }
            }

            @Override
            public void onFailure(TaskItem response) {
                if (isViewAttached()) {
                    view.showMessage(response.getMessage());
                }
            }
        });
    }

    /**
     * Adds drinkNum cups to the member's count for today. Once stored, a HomeRefreshEvent makes the
     * tab reload its task list, which shows the new count.
     */
    public void submitDrinkNum(int drinkNum, int memberId) {
        final HomeView view = getView();
        Map<String, Object> params = new HashMap<>();
        params.put("drinkNum", drinkNum);
        params.put("memberId", memberId);
        HttpClient.getInstance().httpPostWithToken(ApiUrls.SUBMIT_DRINK_NUM, params, new HttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (isViewAttached()) {
                    // The event is posted only while the view is attached, so a post that
                    // completes after the tab is gone stores the cups but triggers no reload.
                    EventBus.getDefault().post(new HomeRefreshEvent());
                }
            }

            @Override
            public void onFailure(BaseResponse response) {
                if (isViewAttached()) {
                    view.showMessage(response.getMessage());
                }
            }
        });
    }
}
