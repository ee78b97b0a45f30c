package com.seltavik.jkehrvip.modules.headlines.list;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.headlines.list.model.HeadlineItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the headlines one request page after another, as the reader reaches the end of those
 * shown.
 */
public class HeadLinePresenter extends BasePresenter<HeadLineView> {
    /** The last request page loaded, 0 before the first. */
    private int page;
    /** The request pages the list takes, known from the first answer. */
    private int totalPage = 1;
    private boolean loading;

    public HeadLinePresenter(HeadLineView view) {
        super(view);
    }

    /**
     * Loads the next request page, unless one is on its way or the list has no more.
     */
    public void loadNextPage() {
        if (loading || page >= totalPage) {
            return;
        }
        loading = true;
        final HeadLineView view = getView();
        Map<String, Object> params = new HashMap<>();
        params.put("page", page + 1);
        HttpClient.getInstance().httpGetWithToken(ApiUrls.HEADLINE_LIST, params, new HttpCallback<HeadlineItem>() {
            @Override
            public void onSuccess(HeadlineItem response) {
                loading = false;
                page++;
                totalPage = response.getTotalPage();
                if (isViewAttached() && response.getList() != null) {
                    view.showHeadlines(response.getList(), page == 1);
                }
            }

            @Override
            public void onFailure(HeadlineItem response) {
                loading = false;
                if (isViewAttached()) {
                    view.showMessage(response.getMessage());
                }
            }
        });
    }
}
