/*
 * Builds every server address once, as the base URL followed by a fixed path, in constants grouped
 * by feature. The api package's sub-interface exposes the same values, so both names read one set
 * of strings.
 */
package com.seltavik.jkehrvip.config;

/**
 * The addresses of the app's server. The setting jkehrvip.api.base.url points them at a server,
 * such as a local one.
 */
public interface ApiUrls {
    /**
     * Not a compile-time constant, so it and every address built from it are fixed when the
     * interface is first initialised; setting the property later changes nothing. The value must
     * end with a slash, because paths are appended without one, and a base lacking it would run
     * straight into "app/...".
     */
    String BASE_URL = System.getProperty("jkehrvip.api.base.url", "https://api.jkehrvip.example/");

    // 账号
    String SMS_TOKEN = BASE_URL + "app/sms/token";
    String SEND_CAPTCHA = BASE_URL + "app/sms/captcha";
    String LOGIN = BASE_URL + "app/user/login";
    String WX_LOGIN = BASE_URL + "app/user/wechat/login";
    String BIND_PHONE = BASE_URL + "app/user/phone/bind";
    String REGISTER = BASE_URL + "app/user/register";
    /**
     * Unlike the other entries it names a page file, so a server chosen through the property must
     * serve it too.
     */
    String AGREEMENT = BASE_URL + "app/agreement.html";

    // 个人资料
    String PROFILE_INFO = BASE_URL + "app/profile/info";
    String PROFILE_DICTIONARY = BASE_URL + "app/profile/dictionary";
    String SUBMIT_PROFILE = BASE_URL + "app/profile/submit";
    String UPLOAD_AVATAR = BASE_URL + "app/profile/avatar";
    String UPLOAD_BASIC_INFO = BASE_URL + "app/profile/basic";

    // 健康
    String HEALTH_DATA = BASE_URL + "app/health/data";
    String HEALTH_STATUS = BASE_URL + "app/health/status";
    String HEALTH_HISTORY_RECORD = BASE_URL + "app/health/history";
    /**
     * Extends HEALTH_HISTORY_RECORD's path with /upload, so renaming that path means changing
     * both.
     */
    String UPLOAD_HEALTH_RECORD = BASE_URL + "app/health/history/upload";
    String VITAL_SIGN_NEW_INFO = BASE_URL + "app/vitalsign/latest";
    String VITAL_SIGN_RECORDS = BASE_URL + "app/vitalsign/records";
    String FIT_TEST_3D_REPORT = BASE_URL + "app/report/fittest3d";

    // 报告
    String REPORT_LIST = BASE_URL + "app/report/list";
    String REPORT_DETAIL = BASE_URL + "app/report/detail";
    String PHYSICAL_MODEL_LIST = BASE_URL + "app/report/models";
    String EXAM_ITEM_DETAIL = BASE_URL + "app/report/item";
    String UPLOAD_REPORT = BASE_URL + "app/report/upload";
    String REPORT_PICTURES = BASE_URL + "app/report/pictures";
    String ADD_REPORT = BASE_URL + "app/report/add";

    // 设备
    String DEVICE_TYPE_LIST_URL = BASE_URL + "app/device/types";
    String DEVICE_LIST_URL = BASE_URL + "app/device/list";
    String BIND_DEVICE_URL = BASE_URL + "app/device/bind";
    String BIND_DEVICES = BASE_URL + "app/device/bind/list";
    /**
     * Ends in the query key, so callers append the serial number directly after it; nothing here
     * encodes it.
     */
    String BIND_ETK_URL = BASE_URL + "app/device/bind/etk?serialNum=";
    /**
     * Ends with a slash, so the caller appends a path segment.
     */
    String PULL_ADD_DEVICES = BASE_URL + "app/device/scan/";

    // 体征录入
    String SUBMIT_BLOOD_PRESSURE = BASE_URL + "app/vitalsign/bloodpressure";
    String SUBMIT_BLOOD_SUGAR = BASE_URL + "app/vitalsign/bloodsugar";
    String SUBMIT_BODY_FAT = BASE_URL + "app/vitalsign/bodyfat";
    String SUBMIT_WEIGHT = BASE_URL + "app/vitalsign/weight";
    /**
     * The voice entries use app/voice paths, separate from the app/vitalsign paths of the SUBMIT_
     * entries above for the same measurements; the two sets are not interchangeable.
     */
    String BLOOD_PRESS_UPLOAD = BASE_URL + "app/voice/bloodpressure";
    String BLOOD_SUGAR_UPLOAD = BASE_URL + "app/voice/bloodsugar";
    String BODY_FAT_UPLOAD = BASE_URL + "app/voice/bodyfat";
    String WEIGHT_UPLOAD = BASE_URL + "app/voice/weight";

    // 设备数据同步
    String UPLOAD_SPORT = BASE_URL + "app/sync/sport";
    String UPLOAD_SLEEP = BASE_URL + "app/sync/sleep";
    String UPLOAD_BLOOD_PRESSURE = BASE_URL + "app/sync/bloodpressure";
    String UPLOAD_BLOOD_GLUCOSE = BASE_URL + "app/sync/bloodglucose";
    String UPLOAD_TEMPERATURE = BASE_URL + "app/sync/temperature";
    String UPLOAD_WEIGHT = BASE_URL + "app/sync/weight";
    String UPLOAD_BODY_FAT = BASE_URL + "app/sync/bodyfat";
    /**
     * Not the same address as HEART_RATE_UPLOAD below, which points at app/vitalsign/heartrate
     * instead.
     */
    String UPLOAD_HEART_RATE = BASE_URL + "app/sync/heartrate";
    String UPLOAD_BLOOD_OXYGEN = BASE_URL + "app/sync/bloodoxygen";
    String UPLOAD_URINALYSIS = BASE_URL + "app/sync/urinalysis";
    String UPLOAD_FETAL_HEART = BASE_URL + "app/sync/fetalheart";

    // 管家
    String BUTLER_START = BASE_URL + "app/butler/start";
    String BUTLER_QUESTION = BASE_URL + "app/butler/question";
    String BUTLER_ANSWERS = BASE_URL + "app/butler/answers";
    String BUTLER_INFO = BASE_URL + "app/butler/info";
    String BUTLER_CONTACT = BASE_URL + "app/butler/contact";
    String BUTLER_MANAGERS = BASE_URL + "app/butler/managers";
    String BUTLER_SIGN = BASE_URL + "app/butler/sign";
    String BUTLER_CALL_BACK = BASE_URL + "app/butler/callback";

    // 心率测量
    String HEART_RATE_UPLOAD = BASE_URL + "app/vitalsign/heartrate";

    // 订单
    String ORDER_LIST = BASE_URL + "app/order/list";
    String ORDER_DETAIL = BASE_URL + "app/order/detail";
    String OPERATE_ORDER = BASE_URL + "app/order/operate";
    String REFUND_APPLY = BASE_URL + "app/order/refund";
    String ORDER_CREATE = BASE_URL + "app/order/create";
    /**
     * Sits under the order path, not under the profile one.
     */
    String ADDRESS_LIST = BASE_URL + "app/order/address/list";

    // 支付
    String PAY_WECHAT_ORDER = BASE_URL + "app/order/pay/wechat";
    String PAY_ALIPAY_ORDER = BASE_URL + "app/order/pay/alipay";
    String PAY_STATUS = BASE_URL + "app/order/pay/status";

    // 今日
    String HOME_HEADER_INFO = BASE_URL + "app/home/header";
    String HOME_TASK_LIST = BASE_URL + "app/home/tasks";
    String SUBMIT_DRINK_NUM = BASE_URL + "app/home/drink";

    // 健康头条
    String HEADLINE_LIST = BASE_URL + "app/headlines/list";

    // 聊天
    String IM_LOGIN = BASE_URL + "app/im/login";
    String IM_MESSAGES = BASE_URL + "app/im/messages";
    String IM_SEND = BASE_URL + "app/im/send";
}
