/*
 * Sends event log entries to a log service asynchronously and reports the outcome to an optional
 * callback. Each single entry is wrapped in a group tagged with a source IP. That IP comes from
 * the cached source_ip, else the last value saved through StatParaUtils, else a fixed fallback
 * string. Each send also starts a public-IP lookup while source_ip is still empty. The result
 * arrives on the main-thread handler, which caches it and saves it so later groups carry it.
 * init() builds the shared client configuration conf; until it is called, conf is null and is
 * passed to the client as such.
 */
package com.solmeza.multi.event.stat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.a.b_2;
import com.aliyun.sls.android.sdk.a_2;
import com.aliyun.sls.android.sdk.core.a.d;
import com.aliyun.sls.android.sdk.d.g;
import com.aliyun.sls.android.sdk.d_2;
import com.aliyun.sls.android.sdk.f;

class EventUpload {

    private final static String endpoint = "cn-hongkong.log.aliyuncs.com"; // 根据你申请的 endpoint 填写
    /**
     * Access key pair handed to a new credential provider on every upload.
     */
    private final static String AK = "YOUR_ACCESS_KEY_ID";
    private final static String SK = "YOUR_ACCESS_KEY_SECRET";
    private final static String project = "veryfitlog";
    private final static String logStore = "test1";

    /**
     * Empty until the lookup result arrives; once set, getSourceIp never asks again for the life
     * of the process.
     */
    private static String source_ip = "";

    /**
     * Bound to the main looper, so source_ip is assigned on the main thread whichever thread
     * started the lookup.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1530101: // 源IP获取结果
                    // msg.obj must be a String here; any other type throws ClassCastException on
                    // the main thread.
                    source_ip = (String) msg.obj;
                    StatParaUtils.getInstance().saveLastIP(source_ip);
                    break;
            }
        }
    };

    /**
     * 通过阿里云API上传埋点日志
     */

    private static a_2 conf;

    /**
     * Passes the cached IP; when it is still empty, the three-argument overload applies the
     * fallbacks.
     */
    private static void asyncUploadLog(com.aliyun.sls.android.sdk.a.a_2 log, IEventStatCallBack iEventStatCallBack) {
        asyncUploadLog(log, source_ip, iEventStatCallBack);
    }

    private static void asyncUploadLog(com.aliyun.sls.android.sdk.a.a_2 log, String ip, IEventStatCallBack iEventStatCallBack) {
        // Example: on first launch source_ip and the saved IP are both empty, so the group carries
        // the fallback string; after the lookup completes, later groups carry the real address.
        if (TextUtils.isEmpty(ip)) {
            ip = StatParaUtils.getInstance().getLastIP();
            if (TextUtils.isEmpty(ip))
                ip = " no ip ";//如果获取不到上一次保存的源ip，就把ip写成下面这个字符串
        }
        // Each call makes a new group holding exactly one entry, with "IDO_BLE_LIB" as the fixed
        // first argument.
        b_2 logGroup = new b_2("IDO_BLE_LIB", ip);
        logGroup.PutLog(log);
        asyncUploadLog(logGroup, iEventStatCallBack);
    }

    private static void asyncUploadLog(b_2 logGroup, final IEventStatCallBack iEventStatCallBack) {

        // When com.a_2.isOpenLogEvent() returns false, the method returns silently: nothing is
        // sent, no IP lookup starts, and the callback is never called.
        if (!com.a_2.isOpenLogEvent())
            return;

        // Started before the send, so its result can only help later uploads; this group already
        // has its IP fixed.
        getSourceIp();//顺便获取源IP地址

        // A new credential provider and client are built for every upload; only conf is shared
        // between calls.
        d credentialProvider = new d(AK, SK);
        //该配置类如果不设置，会有默认配置，具体可看该类

        // 创建logClient实例
        d_2 logClient = new d_2(endpoint,
                credentialProvider, conf);
        // 不指定 source_ip，则自动使用请求发起的外网 ip

        try {
            // 创建请求体
            com.aliyun.sls.android.sdk.b.a_2 request = new com.aliyun.sls.android.sdk.b.a_2(project, logStore, logGroup);

            // 发送日志
            logClient.asyncPostLog(request, new com.aliyun.sls.android.sdk.core.b.a_2<com.aliyun.sls.android.sdk.b.a_2, com.aliyun.sls.android.sdk.c.a_2>() {
                @Override
                public void onSuccess(com.aliyun.sls.android.sdk.b.a_2 request, com.aliyun.sls.android.sdk.c.a_2 result) {
                    // The callback may be null because uploadLog(log) and uploadLogGroup pass
                    // null.
                    if (iEventStatCallBack != null)
                        iEventStatCallBack.onSuccess();
                }

                @Override
                public void onFailure(com.aliyun.sls.android.sdk.b.a_2 request, LogException exception) {
                    if (iEventStatCallBack != null)
                        iEventStatCallBack.onFailed();
                }
            });
        } catch (LogException e) {
            // A LogException thrown while building or posting the request reaches the callback as
            // onFailed, the same as an asynchronous failure.
            e.printStackTrace();
            if (iEventStatCallBack != null)
                iEventStatCallBack.onFailed();
        }
    }

    static void uploadLog(com.aliyun.sls.android.sdk.a.a_2 log) {
        uploadLog(log, null);
    }

    static void uploadLog(com.aliyun.sls.android.sdk.a.a_2 log, IEventStatCallBack iEventStatCallBack) {
        asyncUploadLog(log, iEventStatCallBack);
    }

    /**
     * Sends a prepared group as is, so its IP is whatever the caller set; no fallback applies.
     */
    static void uploadLogGroup(b_2 logGroup) {
        asyncUploadLog(logGroup, null);
    }

    private static void getSourceIp() {
        // While a lookup is still pending, source_ip remains empty, so each upload in that window
        // starts another request.
        if (!TextUtils.isEmpty(source_ip))
            return;
        try {
            g.getInstance().asyncGetIp("https://api.ipify.org?format=text", handler);
        } catch (Exception e) {
            // A failure to start the lookup is only printed; the upload still proceeds.
            e.printStackTrace();
        }
    }

    static void init() {
        initConfig();
    }

    private static void initConfig() {
        // Builds the config once per process, so repeated init() calls keep the first settings.
        if (conf != null)
            return;
        conf = new a_2();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次

        f.disableLog();
    }

}
