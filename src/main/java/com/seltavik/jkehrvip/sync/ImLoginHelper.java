package com.seltavik.jkehrvip.sync;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.im.model.ImLoginResult;
import com.seltavik.jkehrvip.sync.callback.ImLoginCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the user in to a chat: type 1 with the health manager, 2 for questions and suggestions, 3
 * for health help. The chat screen then talks in that conversation.
 */
public class ImLoginHelper {

    public void login(int type, ImLoginCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        HttpClient.getInstance().httpGetWithToken(ApiUrls.IM_LOGIN, params, new HttpCallback<ImLoginResult>() {
            @Override
            public void onSuccess(ImLoginResult result) {
                callback.onSuccess(result.getOnlineState(), result.getGreet(), result.getContactAvatar());
            }

            @Override
            public void onFailure(ImLoginResult result) {
                callback.onFailure(result.getMessage());
            }
        });
    }
}
