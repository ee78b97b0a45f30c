/*
 * Each pull method sends its sign number through pull to the shared records endpoint, with its own
 * answer type. Every callback goes through finished, which closes the view's refresh and reports
 * whether the view is still attached. Blood pressure, body fat and heart rate pass a non-empty
 * list to the view and otherwise show the empty view with the chart address. Blood sugar and
 * weight pass a list, empty when none came. The 3D reports come from their own endpoint with no
 * parameters.
 */
package com.seltavik.jkehrvip.modules.me.archives.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.archives.model.BloodPressRecord;
import com.seltavik.jkehrvip.modules.me.archives.model.BloodSugarRecord;
import com.seltavik.jkehrvip.modules.me.archives.model.BodyFatRecord;
import com.seltavik.jkehrvip.modules.me.archives.model.HeartRateRecord;
import com.seltavik.jkehrvip.modules.me.archives.model.Report3D;
import com.seltavik.jkehrvip.modules.me.archives.model.WeightRecord;
import com.seltavik.jkehrvip.modules.me.archives.view.VitalSignRecordView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pulls the member's stored readings of one vital sign (or the 3D scan reports) for the record
 * screen. The records endpoint numbers the signs 1 blood pressure, 2 body fat, 3 heart rate,
 * 4 blood sugar, 5 weight.
 */
public class VitalSignRecordPresenter extends BasePresenter<VitalSignRecordView> {

    /** The blood sugar answer: its readings. */
    public static class BloodSugarRecords extends BaseResponse<BloodSugarRecords> {
        /**
         * Read straight by the callbacks below, which can reach this private field because the
         * class is nested here.
         */
        private List<BloodSugarRecord> list;
    }

    /** The weight answer: its readings. */
    public static class WeightRecords extends BaseResponse<WeightRecords> {
        /**
         * Read directly by the callback in pullWeightRecordList.
         */
        private List<WeightRecord> list;
    }

    /** The 3D scan reports answer. */
    public static class Reports3D extends BaseResponse<Reports3D> {
        /**
         * Handed to the view as it is, null included.
         */
        private List<Report3D> list;
    }

    public VitalSignRecordPresenter(VitalSignRecordView view) {
        super(view);
    }

    public void pullBloodPressRecordList(boolean forceRefresh) {
        pull(1, new HttpCallback<BloodPressRecord>() {
            @Override
            public void onSuccess(BloodPressRecord response) {
                // finished runs first, so the refresh closes even when the list is empty. A null
                // or empty list shows the empty view with the chart address. When the view is
                // detached, both branches are skipped, because the else-if tests attachment again.
                if (finished() && response.getList() != null && !response.getList().isEmpty()) {
                    getView().setBloodPressRecord(response);
                } else if (isViewAttached()) {
                    getView().setEmptyView(response.getUrl());
                }
            }

            @Override
            public void onFailure(BloodPressRecord response) {
                failed(response);
            }
        });
    }

    public void pullBodyFatRecordList(boolean forceRefresh) {
        pull(2, new HttpCallback<BodyFatRecord>() {
            @Override
            public void onSuccess(BodyFatRecord response) {
                // Same split as blood pressure: rows only for a non-empty list, otherwise the
                // empty view with the chart address.
                if (finished() && response.getList() != null && !response.getList().isEmpty()) {
                    getView().setBodyFatRecord(response);
                } else if (isViewAttached()) {
                    getView().setEmptyView(response.getUrl());
                }
            }

            @Override
            public void onFailure(BodyFatRecord response) {
                failed(response);
            }
        });
    }

    public void pullHeartRateRecordList(boolean forceRefresh) {
        pull(3, new HttpCallback<HeartRateRecord>() {
            @Override
            public void onSuccess(HeartRateRecord response) {
                if (finished() && response.getList() != null && !response.getList().isEmpty()) {
                    getView().setHeartRateRecord(response);
                } else if (isViewAttached()) {
                    getView().setEmptyView(response.getUrl());
                }
            }

            @Override
            public void onFailure(HeartRateRecord response) {
                failed(response);
            }
        });
    }

    public void pullBloodSugarRecordList(boolean forceRefresh) {
        pull(4, new HttpCallback<BloodSugarRecords>() {
            @Override
            public void onSuccess(BloodSugarRecords response) {
                if (finished()) {
                    // A missing list becomes an empty one, so the view receives a list even when
                    // no readings exist; unlike the three pulls above, this pull does not call
                    // setEmptyView.
                    getView().setBloodSugarRecord(response.list != null ? response.list : Collections.emptyList());
                }
            }

            @Override
            public void onFailure(BloodSugarRecords response) {
                failed(response);
            }
        });
    }

    public void pullWeightRecordList(boolean forceRefresh) {
        pull(5, new HttpCallback<WeightRecords>() {
            @Override
            public void onSuccess(WeightRecords response) {
                if (finished()) {
                    // Same null handling as for blood sugar.
                    getView().setWeightRecord(response.list != null ? response.list : Collections.emptyList());
                }
            }

            @Override
            public void onFailure(WeightRecords response) {
                failed(response);
            }
        });
    }

    public void pull3DReportData() {
        // No request parameters; these reports come from their own endpoint, not the shared
        // records one.
        HttpClient.getInstance().httpGetWithToken(ApiUrls.FIT_TEST_3D_REPORT, null, new HttpCallback<Reports3D>() {
            @Override
            public void onSuccess(Reports3D response) {
                if (finished()) {
                    // The list is passed on unchanged, so it may be null when the answer has none.
                    getView().set3DReportData(response.list);
                }
            }

            @Override
            public void onFailure(Reports3D response) {
                failed(response);
            }
        });
    }

    /**
     * The wildcard lets each caller pass a callback typed to its own answer class; the number goes
     * out as the "type" request parameter.
     */
    private void pull(int type, HttpCallback<?> answer) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        HttpClient.getInstance().httpGetWithToken(ApiUrls.VITAL_SIGN_RECORDS, params, answer);
    }

    /** Ends the refresh; whether the screen is still there to show the answer. */
    private boolean finished() {
        // When the screen is gone, nothing is touched and the callers skip their view calls.
        if (!isViewAttached()) {
            return false;
        }
        // Every answer, success or failure, closes the refresh here, before the caller updates the
        // view.
        getView().onRefreshComplete();
        return true;
    }

    private void failed(BaseResponse<?> response) {
        // The message comes from the failed answer and is shown only while the view is attached.
        if (finished()) {
            getView().showMessage(response.getMessage());
        }
    }
}
