package cn.jalvovio.core.lib.net.request;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GetRequest extends BaseRequest {

    public static final int DEFAULT_TIMEOUT = 15000;

    /**
     * Get请求使用
     *
     * @param requestId 请求方的使用，和url唯一不重复确定请求
     * @param url       http url
     * @param retries   重试次数，初始为0
     * @param timeout   超时 ,单位毫秒
     * @param mark      模块标识
     * @param listener  网络返回处理方 , 仅在最终交互请求方使用
     * @param isCache   是否支持缓存了操作，true ：保存失败未操作的请求url， false 直接废除
     */
    public GetRequest(int requestId, String url, int retries, int timeout, int mark, ResponseListener listener, boolean isCache) {
        super(requestId, url, retries, timeout, mark, listener, null, isCache, null);
    }

    /**
     * Get请求使用
     *
     * @param requestId 请求方的使用，和url唯一不重复确定请求
     * @param url       http url
     * @param retries   重试次数，初始为0
     * @param timeout   超时 ,单位毫秒
     * @param mark      模块标识
     * @param isCache   是否支持缓存了操作，true ：保存失败未操作的请求url， false 直接废除
     */
    public GetRequest(int requestId, String url, int retries, int timeout, int mark, boolean isCache) {
        super(requestId, url, retries, timeout, mark, null, isCache, null);
    }

    /**
     * 直接使用定义好的默认重试次数和超时时间
     * Get请求使用
     *
     * @param requestId 请求方的使用，和url唯一不重复确定请求
     * @param url       http url
     * @param mark      模块标识
     * @param listener  网络返回处理方 , 仅在最终交互请求方使用
     * @param userData  传给调用方处理，可为null
     * @param isCache   是否支持缓存了操作，true ：保存失败未操作的请求url， false 直接废除
     */
    public GetRequest(int requestId, String url, int mark, ResponseListener listener, Object userData, boolean isCache) {
        super(requestId, url, 0, DEFAULT_TIMEOUT, mark, listener, userData, isCache, null);
    }

    /**
     * 直接使用定义好的默认重试次数和超时时间
     * Get请求使用
     * @param requestId 请求方的使用，和url唯一不重复确定请求
     * @param url       http url
     * @param mark      模块标识
     * @param isCache   是否支持缓存了操作，true ：保存失败未操作的请求url， false 直接废除
     */
    public GetRequest(int requestId, String url, int mark, boolean isCache) {
        super(requestId, url, 0, DEFAULT_TIMEOUT, mark, null, isCache, null);
    }

    /**
     * @param requestId
     * @param url
     * @param mark
     * @param cachePath 手动传入保存的文件路径，一般情况为null
     * @param isCache   是否支持缓存了操作，true ：保存失败未操作的请求url， false 直接废除
     */
    public GetRequest(int requestId, String url, int mark, String cachePath, boolean isCache) {
        super(requestId, url, 0, DEFAULT_TIMEOUT, mark, cachePath, isCache, null);
    }


    @Override
    protected HttpURLConnection openConnection2() throws IOException {
        requestMethod = "GET";
        HttpURLConnection httpConn = super.openConnection2();
        httpConn.setRequestMethod("GET");
        httpConn.setDoOutput(false);
        return httpConn;
    }
}
