package cn.jalvovio.core.lib.net;

import cn.jalvovio.core.lib.MiaoCore;

/**
 * Only static constants: there is no instance state and nothing to construct or call, so callers
 * read the fields directly.
 */
public class ApiUrls {

    private static final String URLS_TAG = "Urls";
    /**
     * SLASH ends the default base so the paths below, none of which start with a slash, can be
     * appended directly.
     */
    private static final String SLASH = "/";
    /**
     * The default base is HTTPS_PREFIX + HOST + SLASH; none of the three is applied to a value
     * given through the override property.
     */
    private static final String HTTPS_PREFIX = "https://";
    private static final String HOST = MiaoCore.realEnvironment ?
            "openapi.example" : "openapitest.example";
    // The setting miao.api.base.url points the SDK at another server, such as a local one.
    private static final String BASE_URL = System.getProperty("miao.api.base.url", HTTPS_PREFIX + HOST + SLASH);


    // 应用配置URL
    public static final String APPLICATION_CONFIG_URL = BASE_URL + "v1/application/config";
    // 获得使用token
    public static final String USER_TOKEN_URL = BASE_URL + "v1/user/token";
    /**
     * Alias of USER_TOKEN_URL: creating a user and fetching a token use the same path, so a change
     * to one changes both.
     */
    public static final String CREATE_USER_URL = USER_TOKEN_URL;

    /********************************** 设备列表及搜索 API块 ************************************/
    // 获取云端最新的软件平台支持的设备类型
    public static final String DEVICE_TYPE_LIST_URL = BASE_URL + "v1/device/type/list";
    // 获取给定场景下所有的设备型号列表
    public static final String DEVICE_LIST_URL = BASE_URL + "v1/device/list";
    // 根据功能ID获取列表
    public static final String FUNCTION_DEVICE_LIST_URL = BASE_URL + "v1/function/device/list";
    // 设备搜索
    public static final String DEVICE_SEARCH_URL = BASE_URL + "v1/device/search";


    /********************************* 设备绑定及获取绑定列表 API块 ***********************************/
    // 获取设备详情
    public static final String DEVICE_DETAILS_URL = BASE_URL + "v1/device/details";
    /**
     * Same string as DEVICE_DETAILS_URL; both names reach v1/device/details.
     */
    public static final String DEVICE_DETAIL_URL = DEVICE_DETAILS_URL;
    // 校验设备绑定
    public static final String CHECK_DEVICE_BIND_URL = BASE_URL + "v1/device/check/bind";
    // 设备绑定
    public static final String DEVICE_BIND_URL = BASE_URL + "v1/device/bind";
    /**
     * Same string as DEVICE_BIND_URL, so either name reaches v1/device/bind.
     */
    public static final String BIND_DEVICE_URL = DEVICE_BIND_URL;
    // 设备解绑
    public static final String DEVICE_UNBIND_URL = BASE_URL + "v1/device/unbind";
    // 解绑定全部设备
    public static final String DEVICE_UNBIND_ALL_URL = BASE_URL + "v1/device/unbind/all";
    // 获取我本人的绑定设备列表
    public static final String MY_DEVICE_LIST_URL = BASE_URL + "v1/device/my/list";
    // 获取设备的数据来源列表
    public static final String DEVICE_DATA_SOURCE_URL = BASE_URL + "v1/device/data_source";
    // 第三方设备绑定
    public static final String DEVICE_AUTH2_BIND_URL = BASE_URL + "v1/device/auth2/bind";

    /********************************* 设备数据上报和获取 API块 ***********************************/
    // 获取血糖数据
    public static final String BLOOD_GLUCOSE_DATA_URL = BASE_URL + "v1/data/bloodglucose";
    // 上传血糖数据
    public static final String UPLOAD_BLOOD_GLUCOSE_URL = BASE_URL + "v1/upload/bloodglucose";
    // 获取体温数据
    public static final String TEMPERATURE_DATA_URL = BASE_URL + "v1/data/temperature";
    // 上传体温数据
    public static final String UPLOAD_TEMPERATURE_URL = BASE_URL + "v1/upload/temperature";
    // 获取血压数据
    public static final String BLOOD_PRESSURE_DATA_URL = BASE_URL + "v1/data/bloodpress";
    // 上传血压数据
    public static final String UPLOAD_BLOOD_PRESSURE_URL = BASE_URL + "v1/upload/bloodpress";
    // 获取体重数据
    public static final String WEIGHT_DATA_URL = BASE_URL + "v1/data/weight";
    // 上传体重数据
    public static final String UPLOAD_WEIGHT_URL = BASE_URL + "v1/upload/weight";
    // 获取运动步数数据
    public static final String SPORT_DATA_URL = BASE_URL + "v1/data/sport";
    // 上传运动步数数据
    public static final String UPLOAD_SPORT_URL = BASE_URL + "v1/upload/sport";
    // 血氧上报
    public static final String UPLOAD_BLOOD_OXYGEN_URL = BASE_URL + "v1/upload/bloodoxygen";
    // 获取血氧
    public static final String BLOOD_OXYGEN_DATA_URL = BASE_URL + "v1/data/bloodoxygen";
    // 获取睡眠数据
    public static final String SLEEP_DATA_URL = BASE_URL + "v1/data/sleep";
    // 上传睡眠数据
    public static final String UPLOAD_SLEEP_URL = BASE_URL + "v1/upload/sleep";
    // 获取心跳数据
    public static final String HEART_DATA_URL = BASE_URL + "v1/data/heart";
    // 上传心跳数据
    public static final String UPLOAD_HEART_URL = BASE_URL + "v1/upload/heart";

    /********************************* 专业睡眠数据上报和获取 API块 ***********************************/
    // 上传专业睡眠数据
    public static final String UPLOAD_SLEEP_PRO_URL = BASE_URL + "v1/upload/sleep/pro";
    // 获取专业睡眠数据
    public static final String SLEEP_PRO_DATA_URL = BASE_URL + "v1/data/sleep/pro";

    /********************************** 胎心率数据 API块 ***********************************/

    // 上传胎心率数据
    public static final String UPLOAD_FETAL_HEART_RATE_URL = BASE_URL + "v1/fetal_heart_rate/upload";
    // 获取胎心率数据
    public static final String FETAL_HEART_RATE_URL = BASE_URL + "v1/fetal_heart_rate";

    /********************************** 尿液分析 API块 ***********************************/

    public static final String URINALYSIS_DATA_URL = BASE_URL + "v1/data/urinalysis";
    /**
     * Urinalysis follows the same pairing as the other measurements: a v1/data/ path to read and a
     * v1/upload/ path to send.
     */
    public static final String UPLOAD_URINALYSIS_URL = BASE_URL + "v1/upload/urinalysis";

    public static final String BASE_PATH_URL = BASE_URL + "";
    // 上传心电数据
    public static final String UPLOAD_ECG_URL = BASE_URL + "v1/upload/ecg/base64";
    // 获取心电数据
    public static final String ECG_DATA_URL = BASE_URL + "v1/data/ecg";
    // 第三方设备绑定
    public static final String DEVICE_AUTH2_BIND_ALT_URL = BASE_URL + "v1/device/auth2/bind";

    // 聚合数据
    public static final String ALL_DATA_URL = BASE_URL + "v1/data/all";

    /********************************* 老人添加提醒 API块 ***********************************/
    public static final String ADD_ELDER_REMIND_URL = BASE_URL + "v1/remind/add/elder";
    // 查询提醒列表
    public static final String LIST_ELDER_REMIND_URL = BASE_URL + "v1/remind/list/elder";
    // 编辑提醒
    public static final String EDIT_ELDER_REMIND_URL = BASE_URL + "v1/remind/edit/elder";
    // 删除提醒
    public static final String DELETE_ELDER_REMIND_URL = BASE_URL + "v1/remind/delete/elder";
    // 指定日报表
    public static final String ELDER_DAY_REPORT_URL = BASE_URL + "v1/report/day/elder";
    // 佩戴信息
    public static final String ELDER_WEAR_INFO_URL = BASE_URL + "v1/wear/info/elder";
    // 户主绑定老人
    public static final String BIND_ELDER_URL = BASE_URL + "v1/bind/elder";
    // 解绑老人
    public static final String UNBIND_ELDER_URL = BASE_URL + "v1/unbind/elder";
    // 添加关联号码
    public static final String ADD_ELDER_RELATION_URL = BASE_URL + "v1/relation/add/elder";
    // 列出关联号码
    public static final String LIST_ELDER_RELATION_URL = BASE_URL + "v1/relation/list/elder";
    // 编辑关联号码
    public static final String EDIT_ELDER_RELATION_URL = BASE_URL + "v1/relation/edit/elder";
    // 删除关联号码
    public static final String DELETE_ELDER_RELATION_URL = BASE_URL + "v1/relation/delete/elder";
    // 查询定位
    public static final String ELDER_POSITION_URL = BASE_URL + "v1/position/elder";
    // 查询警告短信
    public static final String ELDER_ALERT_MESSAGE_URL = BASE_URL + "v1/massege/alert/elder";
    // 今日鼓励及健康检测
    public static final String ELDER_ENCOURAGE_URL = BASE_URL + "v1/health/encourage/elder";
}
