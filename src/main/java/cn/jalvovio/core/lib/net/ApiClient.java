/*
 * Singleton client for the remote device API. Each request method first checks AccountConfig for
 * the app id and secret, and user-bound calls also check the open_id and access_token pair. It
 * then builds a parameter map and turns it into a query URL or POST body through NetUtils. The
 * result is wrapped in a GetRequest or PostRequest carrying a request code as its tag, given
 * headers numbered by a shared counter, and queued on the NET_THREAD_POOL pool, though the two
 * upload methods start their task directly. A failed check reports through onHttpResponseFail on
 * the calling thread and sends nothing.
 */
package cn.jalvovio.core.lib.net;

import android.text.TextUtils;

import cn.jalvovio.core.lib.config.AccountConfig;
import cn.jalvovio.core.lib.thread.BaseTask;
import cn.jalvovio.core.lib.thread.ThreadPoolManager;
import cn.jalvovio.core.lib.model.NetParameter;
import cn.jalvovio.core.lib.model.NetPostParameter;
import cn.jalvovio.core.lib.net.request.GetRequest;
import cn.jalvovio.core.lib.net.request.PostRequest;
import cn.jalvovio.core.lib.net.request.ResponseListener;
import cn.jalvovio.core.lib.util.Log2;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoCheckBindListener;
import cn.jalvovio.lib.listeners.MiaoDeviceDetailListener;
import cn.jalvovio.lib.listeners.MiaoDeviceListListener;
import cn.jalvovio.lib.listeners.MiaoDeviceTypeListener;
import cn.jalvovio.lib.listeners.MiaoSetDataSourceListener;
import cn.jalvovio.lib.listeners.MiaoUnBindAllListener;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class ApiClient {
    /**
     * Request codes: each method passes one to its request object and to onHttpResponseFail as the
     * tag of that call.
     */
    public static final int NETWORK_ERROR_CODE = 20001;
    public static final int USER_INFO_CODE = 10023;

    public static final int DATA_UPLOAD_ALT_CODE = 10024;
    public static final int DEVICE_CONFIG_ALT_CODE = 10025;
    public static final int DEVICE_SEARCH_ALT_CODE = 10026;
    public static final int DATA_UPLOAD_CODE = 10024;
    public static final int DEVICE_CONFIG_CODE = 10025;
    public static final int DEVICE_SEARCH_CODE = 10026;
    public static final int DEVICE_QUERY_CODE = 10027;
    public static final int DEVICE_BIND_QUERY_CODE = 10028;
    public static final int DEVICE_UNBIND_QUERY_CODE = 10029;
    public static final int DEVICE_TYPE_QUERY_CODE = 10030;
    public static final int DEVICE_LIST_QUERY_CODE = 10031;
    public static final int DEVICE_DATA_QUERY_CODE = 10032;
    public static final int DEVICE_HISTORY_CODE = 10033;
    public static final int DEVICE_TRIGGER_CODE = 10034;

    public static final int DEVICE_EXPORT_CODE = 10035;
    public static final int DEVICE_IMPORT_CODE = 10036;
    public static final int DEVICE_BACKUP_CODE = 10037;
    public static final int UNBIND_ALL_CODE = 10038;//解绑所有设备
    public static final int DEVICE_SHARE_CODE = 10039;

    public static final int DEVICE_DETAIL_CODE = 10040;//设备详情
    public static final int DEVICE_STATUS_CODE = 10041;
    public static final int DEVICE_SETTING_CODE = 10042;
    public static final int DEVICE_FIRMWARE_CODE = 10043;
    public static final int DEVICE_SYNC_CODE = 10044;
    public static final int DEVICE_ALARM_CODE = 10045;
    public static final int DEVICE_RECORD_CODE = 10046;
    public static final int SET_DATA_SOURCE_CODE = 10047;//设置数据源
    public static final int DEVICE_LOG_CODE = 10048;
    public static final int DEVICE_REPORT_CODE = 10049;

	/**
	 * Codes 10001 to 10008 are the tags this class uses for config, user creation, type and device
	 * lists, bind checks, bound lists, binding and unbinding.
	 */
	public static final int CONFIG_CODE = 10001;
	public static final int CREATE_USER_CODE = 10002;
	public static final int DEVICE_TYPE_LIST_CODE = 10003;//设备类型列表
	public static final int DEVICE_LIST_CODE = 10004;//设备列表
	public static final int CHECK_BIND_CODE = 10005;//查询设备是否绑定
	public static final int BIND_LIST_CODE = 10006;//绑定列表
	public static final int BIND_DEVICE_CODE = 10007;//绑定设备
	public static final int UNBIND_DEVICE_CODE = 10008;//解绑设备
	public static final int DEVICE_DATA_CODE = 10022;

	public static final int DEVICE_MEASURE_CODE = 10009;
	public static final int DEVICE_CALIBRATE_CODE = 10010;
	public static final int DEVICE_RESET_CODE = 10011;
	public static final int DEVICE_UPDATE_CODE = 10012;
	public static final int DEVICE_REMOVE_CODE = 10013;
	public static final int DEVICE_GROUP_CODE = 10014;
	public static final int DEVICE_PAIR_CODE = 10015;
	public static final int DEVICE_SCAN_CODE = 10016;
	public static final int DEVICE_PING_CODE = 10017;
	public static final int DEVICE_INFO_CODE = 10018;
	public static final int DEVICE_ONLINE_CODE = 10019;
	public static final int DEVICE_OFFLINE_CODE = 10020;
	public static final int DEVICE_BATTERY_CODE = 10021;
	public static final int DEVICE_SIGNAL_CODE = 10022;
	public static final int USER_INFO_ALT_CODE = 10023;


	/**
	 * Shared by every call: each request passes the current value to makeHeader and then
	 * increments it, so the first request is numbered 0.
	 */
	private static long requestCounter = 0;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static ApiClient instance;

    /**
     * Fixed page size sent with every paged list and search request.
     */
    private final int pageSize = 20;
    private final String logTag = getClass().getSimpleName();
    private ApiClient() {

    }

    /**
     * Puts the user credentials into the given map; callers run it after checkRegistered and after
     * their other entries, so these two keys end up in whatever map is then sent.
     */
    private void addAuthParams(HashMap<String, Object> params) {
        params.put("open_id", AccountConfig.getOpenId());
        params.put("access_token", AccountConfig.getAccessToken());
    }

    /**
     * First gate for every request method except requestConfig: an empty app id or secret fails
     * the call with code 1001. The listener is called directly, so it must be non-null whenever
     * this check can fail.
     */
    private boolean checkInitialized(int tag, ResponseListener listener) {
        Log2.e(logTag, "OpenAppId=== "+AccountConfig.getOpenAppId());
        // 不输出密钥内容，只记录是否已设置
        Log2.e(logTag, "OpenSecret=== "+(TextUtils.isEmpty(AccountConfig.getOpenSecret()) ? "" : "***"));
        if(TextUtils.isEmpty(AccountConfig.getOpenAppId()) ||
                TextUtils.isEmpty(AccountConfig.getOpenSecret())){//判断是否为空
            // Reported with status 0, error code 1001 and no payload; the caller returns without
            // building any request.
            listener.onHttpResponseFail(tag, 0, 1001, "请先初始化", null);
            Log2.e(logTag, "未初始化 ");
            return false;
        }
        Log2.e(logTag, "已初始化 ");
        return true;
    }
    /**
     * Second gate for user-bound calls, run only after checkInitialized has passed: an empty
     * open_id or access_token fails with code 1002.
     */
    private boolean checkRegistered(int tag, ResponseListener listener) {
        if(TextUtils.isEmpty(AccountConfig.getOpenId()) ||
                TextUtils.isEmpty(AccountConfig.getAccessToken())){
            listener.onHttpResponseFail(tag, 0, 1002, "请先获取用户token", null);
            Log2.e(logTag, "未注册 ");

            return false;
        }
        Log2.e(logTag, "已注册 ");
        return true;
    }
    /**
     * Lazily created on first use; the private constructor leaves this as the only way to get the
     * client.
     */
    public static ApiClient getInstance() {
        if (null == instance) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Queues the task on the pool that ThreadPoolManager registers under the name NET_THREAD_POOL.
     */
    protected void executeTask(BaseTask task) {
        ThreadPoolManager.getInstance().getThreadPoolEntity("NET_THREAD_POOL").execute(task);
    }

    /**
     * 获取设备详情
     */
    public void getDeviceDetail(String deviceSn, ResponseListener listener, MiaoDeviceDetailListener deviceDetailListener) {
        // Both checks must pass; only device_sn goes into the query string, with no open_id or
        // access_token, and deviceDetailListener travels with the request alongside the generic
        // listener.
        if(!checkInitialized(DEVICE_DETAIL_CODE, listener)){
            return;
        }
        if(!checkRegistered(DEVICE_DETAIL_CODE, listener)){
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("device_sn", deviceSn);
        String url = NetUtils.makeURL(ApiUrls.DEVICE_DETAIL_URL, params);
        GetRequest task = new GetRequest(DEVICE_DETAIL_CODE, url, 0, listener, deviceDetailListener, false);
        executeTask(task.addHeaders(NetUtils.makeHeader(requestCounter++)));
    }

    /**
     * 获取请求许可信息
     *
     * @param listener
     */
    public void requestConfig(ResponseListener listener) {
        // Runs without either credential check and with an empty parameter map, so it can be
        // called before AccountConfig holds anything.
        String url = NetUtils.makeURL(ApiUrls.APPLICATION_CONFIG_URL, new HashMap<String, Object>());
        GetRequest task = new GetRequest(CONFIG_CODE, url, 0, listener, null, false);
        executeTask(task.addHeaders(NetUtils.makeHeader(requestCounter++)));
    }
	/**
	 * 创建用户
	 *
	 * @param listener
	 */
	public void requestCreateUser(String thirdUserId, ResponseListener listener) {
        //先检测或是否为空
        if(!checkInitialized(CREATE_USER_CODE, listener)){
            return;
        }
		// Only the app credentials were checked and no open_id or access_token is sent; the
		// caller's own user id goes into the POST body as user_id.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", thirdUserId);
        String param = NetUtils.makePostParameter(params);
        PostRequest task = new PostRequest(CREATE_USER_CODE, ApiUrls.CREATE_USER_URL, param, 0, listener, null, false, null);
		executeTask(task.addHeaders(NetUtils.makeHeader(requestCounter++)));
	}

    /**
     *  取消绑定
     * */
    public void requestUnBindDevice(String deviceSn,String deviceNo,ResponseListener listener){
        if(!checkInitialized(UNBIND_DEVICE_CODE, listener)){
            return;
        }
        if(!checkRegistered(UNBIND_DEVICE_CODE, listener)){
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("device_sn", deviceSn);//deviceNo要进行URLEncode
        // The UTF-8 overload declares a checked exception; if it throws, the one-argument overload
        // encodes with the platform default charset instead. device_sn above is put in as given.
        try {
            params.put("device_no", URLEncoder.encode(deviceNo,"UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
            params.put("device_no", URLEncoder.encode(deviceNo));
        }
        addAuthParams(params);
        String param = NetUtils.makePostParameter(params);
        PostRequest task = new PostRequest(UNBIND_DEVICE_CODE, ApiUrls.DEVICE_UNBIND_URL, param, 0, listener, null, false, null);
        executeTask(task.addHeaders(NetUtils.makeHeader(requestCounter++)));
    }

	/**
	 * 解绑所有设备
	 *
	 * @param listener
	 */
	public void requestUnBindAllDevice(ResponseListener listener, MiaoUnBindAllListener unBindAllListener) {
		//先检测或是否为空
		if(!checkInitialized(UNBIND_ALL_CODE, listener)){
			return;
		}
		if(!checkRegistered(UNBIND_ALL_CODE, listener)){
			return;
		}
		// The body holds only the auth parameters; unBindAllListener is handed to the request with
		// the generic listener.
		HashMap<String, Object> params = new HashMap<String, Object>();
		addAuthParams(params);
		String param = NetUtils.makePostParameter(params);
		PostRequest task = new PostRequest(UNBIND_ALL_CODE, ApiUrls.DEVICE_UNBIND_ALL_URL, param, 0, listener, unBindAllListener, false, null);
		executeTask(task.addHeaders(NetUtils.makeHeader(requestCounter++)));
	}

	/**
	 * Lists the user's bound devices, 20 per page; pageNo is sent as given.
	 */
	public void requestBindDeviceList(int pageNo,ResponseListener listener){
        if(!checkInitialized(BIND_LIST_CODE, listener)){
            return;
        }
        if(!checkRegistered(BIND_LIST_CODE, listener)){
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page_no", pageNo);//页码
        params.put("page_size", pageSize);
        addAuthParams(params);
        String url = NetUtils.makeURL(ApiUrls.MY_DEVICE_LIST_URL, params);
        GetRequest task = new GetRequest(BIND_LIST_CODE, url, 0, listener, null, false);
        executeTask(task.addHeaders(NetUtils.makeHeader(requestCounter++)));
    }

    /**
     *  获取指定第三方用户账号已绑定的某个功能的设备列表
     * */
    public void requestBindListByFunction(DataTypeEnum dataTypeEnum, int pageNo, ResponseListener listener){
        if(!checkInitialized(BIND_LIST_CODE, listener)){
            return;
        }
        if(!checkRegistered(BIND_LIST_CODE, listener)){
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        // A null type is sent as functional_type 0 rather than left out.
        if(dataTypeEnum!=null){
            params.put("functional_type", dataTypeEnum.getCode());//功能类型
        }else{
            params.put("functional_type", 0);//功能类型
        }
        params.put("page_no", pageNo);//页码
        params.put("page_size", pageSize);
        addAuthParams(params);
        String url = NetUtils.makeURL(ApiUrls.MY_DEVICE_LIST_URL, params);
        GetRequest task = new GetRequest(BIND_LIST_CODE, url, 0, listener, null, false);
        executeTask(task.addHeaders(NetUtils.makeHeader(requestCounter++)));
    }

	/**
	 * 查询设备是否已经被绑到第三方用户
	 *
	 * @param listener
	 */
	public void requestCheckDeviceBind(String deviceSN, String account, ResponseListener listener, MiaoCheckBindListener checkBindListener) {
        //先检测或是否为空
        if(!checkInitialized(CHECK_BIND_CODE, listener)){
            return;
        }
        if(!checkRegistered(CHECK_BIND_CODE, listener)){
            return;
        }
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("device_sn", deviceSN);
        // Same encoding fallback as requestUnBindDevice, applied to the account argument.
        try {
            params.put("device_no", URLEncoder.encode(account,"UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
            params.put("device_no", URLEncoder.encode(account));
        }

        addAuthParams(params);
		String url = NetUtils.makeURL(ApiUrls.CHECK_DEVICE_BIND_URL, params);
		GetRequest task = new GetRequest(CHECK_BIND_CODE, url, 0, listener, checkBindListener, false);
		executeTask(task.addHeaders(NetUtils.makeHeader(requestCounter++)));
	}

	/**
	 * 绑定设备
	 *
	 * @param listener
	 */
	public void requestBindDevice(String deviceSN, String account, ResponseListener listener) {
        //先检测或是否为空
        if(!checkInitialized(BIND_DEVICE_CODE, listener)){
            return;
        }
        if(!checkRegistered(BIND_DEVICE_CODE, listener)){
            return;
        }
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("device_sn", deviceSN);
        try {
            params.put("device_no", URLEncoder.encode(account,"UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
            params.put("device_no", URLEncoder.encode(account));
        }
        addAuthParams(params);
		String param = NetUtils.makePostParameter(params);
		PostRequest task = new PostRequest(BIND_DEVICE_CODE, ApiUrls.BIND_DEVICE_URL, param, 0, listener, null, false, null);
		executeTask(task.addHeaders(NetUtils.makeHeader(requestCounter++)));
	}

	/**
	 * 获取设备类型列表
	 *
	 * @param listener
	 */
	public void requestDeviceTypeList(ResponseListener listener, MiaoDeviceTypeListener miaoDeviceTypeListener) {
        //先检测或是否为空
        if(!checkInitialized(DEVICE_TYPE_LIST_CODE, listener)){
            return;
        }
		// Needs only the app credentials and sends an empty parameter map.
		HashMap<String, Object> params = new HashMap<String, Object>();
		String url = NetUtils.makeURL(ApiUrls.DEVICE_TYPE_LIST_URL, params);
		GetRequest task = new GetRequest(DEVICE_TYPE_LIST_CODE, url, 0, listener, miaoDeviceTypeListener, false);
		executeTask(task.addHeaders(NetUtils.makeHeader(requestCounter++)));
	}

	/**
	 * 项目已有设备（根据设备类型获取对应的设备）
	 *
	 * @param listener
	 */
	public void requestDeviceList(long typeId, int pageNo, ResponseListener listener, MiaoDeviceListListener miaoDeviceListListener) {
        // App check only, with no auth parameters: queries by type id, paged by page_no and the
        // fixed pageSize.
        if(!checkInitialized(DEVICE_LIST_CODE, listener)){
            return;
        }
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type_id", typeId);
		params.put("page_no", pageNo);
		params.put("page_size", pageSize);
		String url = NetUtils.makeURL(ApiUrls.DEVICE_LIST_URL, params);
		GetRequest task = new GetRequest(DEVICE_LIST_CODE, url, 0, listener, miaoDeviceListListener, false);
		executeTask(task.addHeaders(NetUtils.makeHeader(requestCounter++)));
	}
    /**
     * 项目已有设备（根据设备功能获取对应的设备）,可以不传数据
     *
     * @param listener
     */
    public void requestDeviceListByFunction(DataTypeEnum dataTypeEnum,int pageNo, ResponseListener listener, MiaoDeviceListListener miaoDeviceListListener) {
        if(!checkInitialized(DEVICE_LIST_CODE, listener)){
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Unlike requestBindListByFunction, a null type leaves functional_type out of the query
        // entirely.
        if(dataTypeEnum!=null){
            params.put("functional_type", dataTypeEnum.getCode());
        }
        params.put("page_no", pageNo);
        params.put("page_size", pageSize);
        String url = NetUtils.makeURL(ApiUrls.FUNCTION_DEVICE_LIST_URL, params);
        GetRequest task = new GetRequest(DEVICE_LIST_CODE, url, 0, listener, miaoDeviceListListener, false);
        executeTask(task.addHeaders(NetUtils.makeHeader(requestCounter++)));
    }

	/**
	 * 查询设备
	 *
	 * @param deviceSN — String — 设备序列号
	 */
	public void requestSearchDevice(long typeId, String deviceSN, ResponseListener listener, MiaoDeviceListListener miaoDeviceListListener) {

        // Reports under DEVICE_SEARCH_ALT_CODE and sends type_id, the serial under the key name,
        // and page_size with no page_no.
        if(!checkInitialized(DEVICE_SEARCH_ALT_CODE, listener)){
            return;
        }
        if(!checkRegistered(DEVICE_SEARCH_ALT_CODE, listener)){
            return;
        }
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type_id", typeId);
		params.put("name", deviceSN);
		params.put("page_size", pageSize);
		String url = NetUtils.makeURL(ApiUrls.DEVICE_SEARCH_URL, params);
		GetRequest task = new GetRequest(DEVICE_SEARCH_ALT_CODE, url, 0, listener, miaoDeviceListListener, false);
		executeTask(task.addHeaders(NetUtils.makeHeader(requestCounter++)));
	}
	/**
	 * 请求已绑定设备列表
	 */
	public void requestAllApiData(ResponseListener listener) {
        if(!checkInitialized(BIND_LIST_CODE, listener)){
            return;
        }
        if(!checkRegistered(BIND_LIST_CODE, listener)){
            return;
        }
		// Same endpoint as requestBindDeviceList, but without page_no or page_size; only the auth
		// parameters are sent.
		HashMap<String, Object> params = new HashMap<String, Object>();
        addAuthParams(params);
		String url = NetUtils.makeURL(ApiUrls.MY_DEVICE_LIST_URL, params);
		GetRequest task = new GetRequest(BIND_LIST_CODE, url, 0, listener, null, false);
		executeTask(task.addHeaders(NetUtils.makeHeader(requestCounter++)));
	}
    /**
     * 请求设备数据
     */
    public void requestDate(NetParameter netParameter) {
        // Tag, listener, endpoint URL and data listener all come from netParameter, so one method
        // serves several data endpoints, and both checks report under the caller's tag.
        if(!checkInitialized(netParameter.getTag(), netParameter.getOnHttpResponseListener())){
            return;
        }
        if(!checkRegistered(netParameter.getTag(), netParameter.getOnHttpResponseListener())){
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("device_sn", netParameter.getDevice_sn());
        try {
            params.put("device_no", URLEncoder.encode(netParameter.getDevice_no(),"UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
            params.put("device_no", URLEncoder.encode(netParameter.getDevice_no()));
        }
        params.put("start_time", netParameter.getStart_time());
        params.put("end_time", netParameter.getEnd_time());
        // For tag 10 the map built above is swapped for an empty one, so the query then carries
        // only open_id and access_token.
        if(netParameter.getTag()==10){
            params= new HashMap<String, Object>();
        }
        addAuthParams(params);
        String url = NetUtils.makeURL(netParameter.getUrl(), params);
        GetRequest task = new GetRequest(netParameter.getTag(), url, 0, netParameter.getOnHttpResponseListener(), netParameter.getDataListener(), false);
        executeTask(task.addHeaders(NetUtils.makeHeader(requestCounter++)));
    }

    /**
     * GET variant taking a NetPostParameter: device_sn, the encoded device_no and the auth keys
     * are written into the map from getParams(), and the URL is then built from what getParams()
     * returns.
     */
    public void requestElderDate(NetPostParameter netPostParameter) {
        if(!checkInitialized(netPostParameter.getTag(), netPostParameter.getOnHttpResponseListener())){
            return;
        }
        if(!checkRegistered(netPostParameter.getTag(), netPostParameter.getOnHttpResponseListener())){
            return;
        }
        netPostParameter.getParams().put("device_sn", netPostParameter.getDevice_sn());
        try {
            netPostParameter.getParams().put("device_no", URLEncoder.encode(netPostParameter.getDevice_no(),"UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
            netPostParameter.getParams().put("device_no", URLEncoder.encode(netPostParameter.getDevice_no()));
        }
        addAuthParams(netPostParameter.getParams());
        String url = NetUtils.makeURL(netPostParameter.getUrl(), netPostParameter.getParams());
        GetRequest task = new GetRequest(netPostParameter.getTag(), url, 0, netPostParameter.getOnHttpResponseListener(), netPostParameter.getDataListener(), false);
        executeTask(task.addHeaders(NetUtils.makeHeader(requestCounter++)));
    }
	/**
	 * 上传数据
	 */
	public void requestUploadData(NetPostParameter netPostParameter, String filePath) {
        // Only the auth parameters are added to the caller's params before they become the POST
        // body; device_sn and device_no are not added here, and filePath is passed to the request.
        if(!checkInitialized(netPostParameter.getTag(), netPostParameter.getOnHttpResponseListener())){
            return;
        }
        if(!checkRegistered(netPostParameter.getTag(), netPostParameter.getOnHttpResponseListener())){
            return;
        }
        addAuthParams(netPostParameter.getParams());
		String param = NetUtils.makePostParameter(netPostParameter.getParams());
		PostRequest task = new PostRequest(netPostParameter.getTag(), netPostParameter.getUrl(), param, 0, netPostParameter.getOnHttpResponseListener(), null, true, filePath);
		// Started through the task's own start() rather than executeTask.
		task.addHeaders(NetUtils.makeHeader(requestCounter++)).start();
	}
    /**
     *  上传数据至服务器
     * */
    public void uploadElderDate(NetPostParameter netPostParameter){
        // POST counterpart of requestElderDate: the same device_sn, encoded device_no and auth
        // entries are sent as a body, with the data listener attached and no file path.
        if(!checkInitialized(netPostParameter.getTag(), netPostParameter.getOnHttpResponseListener())){
            return;
        }
        if(!checkRegistered(netPostParameter.getTag(), netPostParameter.getOnHttpResponseListener())){
            return;
        }
        netPostParameter.getParams().put("device_sn", netPostParameter.getDevice_sn());
        try {
            netPostParameter.getParams().put("device_no", URLEncoder.encode(netPostParameter.getDevice_no(),"UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
            netPostParameter.getParams().put("device_no", URLEncoder.encode(netPostParameter.getDevice_no()));
        }
        addAuthParams(netPostParameter.getParams());
        String param = NetUtils.makePostParameter(netPostParameter.getParams());
        PostRequest task = new PostRequest(netPostParameter.getTag(), netPostParameter.getUrl(), param, 0, netPostParameter.getOnHttpResponseListener(), netPostParameter.getDataListener(), true, null);
        // Like requestUploadData, this calls start() on the task instead of executeTask.
        task.addHeaders(NetUtils.makeHeader(requestCounter++)).start();
    }
    /**
     *  设置数据源
     * */
    public void setDeviceDataSource(String deviceSN, String account, DataTypeEnum dataTypeEnum, int trigger, ResponseListener listener, MiaoSetDataSourceListener dataSourceListener) {
        //先检测或是否为空
        if(!checkInitialized(SET_DATA_SOURCE_CODE, listener)){
            return;
        }
        if(!checkRegistered(SET_DATA_SOURCE_CODE, listener)){
            return;
        }
        // functional_type falls back to 0 for a null type; device_no and trigger are put in as
        // given.
        HashMap<String, Object> params = new HashMap<String, Object>();
        if(dataTypeEnum!=null){
            params.put("functional_type", dataTypeEnum.getCode());//功能类型
        }else{
            params.put("functional_type", 0);//功能类型
        }
        params.put("device_sn", deviceSN);
        params.put("device_no", account);
        params.put("trigger", trigger);

        addAuthParams(params);
        String param = NetUtils.makePostParameter(params);
        PostRequest task = new PostRequest(SET_DATA_SOURCE_CODE, ApiUrls.DEVICE_DATA_SOURCE_URL, param, 0, listener, dataSourceListener, false, null);
        executeTask(task.addHeaders(NetUtils.makeHeader(requestCounter++)));
    }
	/**
	 * Delegates straight to NetUtils.getSign with no credential checks, and sends nothing.
	 */
	public String getSign(JSONObject jsonObject) {
		return NetUtils.getSign(jsonObject);
	}
}
