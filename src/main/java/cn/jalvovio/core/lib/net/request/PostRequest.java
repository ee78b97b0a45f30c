package cn.jalvovio.core.lib.net.request;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class PostRequest extends BaseRequest {

    /**
     * Post 请求方使用
     *
     * @param requestId 请求方的使用，和url唯一不重复确定请求
     * @param url       http url
     * @param retries   重试次数，初始为0
     * @param timeout   超时 ,单位毫秒
     * @param param     post方式要到传的参数
     * @param mark      模块标识
     * @param listener  网络返回处理方 , 仅在最终交互请求方使用
     * @param isCache   是否支持缓存了操作，true ：保存失败未操作的请求url， false 直接废除
     */
    protected PostRequest(int requestId, String url, int retries, int timeout, String param, int mark, ResponseListener listener, boolean isCache) {
        super(requestId, url, retries, timeout, mark, listener, null, isCache, null);
        this.requestBody = param;
    }

    /**
     * Post 请求方使用
     *
     * @param requestId 请求方的使用，和url唯一不重复确定请求
     * @param url       http url
     * @param retries   重试次数，初始为0
     * @param timeout   超时 ,单位毫秒
     * @param param     post方式要到传的参数
     * @param mark      模块标识
     * @param cachePath 手动传入保存的文件路径，一般情况为null
     * @param isCache   是否支持缓存了操作，true ：保存失败未操作的请求url， false 直接废除
     */
    protected PostRequest(int requestId, String url, int retries, int timeout, String param, int mark, String cachePath, boolean isCache) {
        super(requestId, url, retries, timeout, mark, cachePath, isCache, null);
        this.requestBody = param;
    }

    /**
     * Post 请求方使用
     *
     * @param requestId 请求方的使用，和url唯一不重复确定请求
     * @param url       http url
     * @param retries   重试次数，初始为0
     * @param timeout   超时 ,单位毫秒
     * @param param     post方式要到传的参数
     * @param mark      模块标识
     * @param isCache   是否支持缓存了操作，true ：保存失败未操作的请求url， false 直接废除
     */
    protected PostRequest(int requestId, String url, int retries, int timeout, String param, int mark, boolean isCache) {
        super(requestId, url, retries, timeout, mark, null, isCache, null);
        this.requestBody = param;
    }

    /**
     * @param requestId 请求方的使用，和url唯一不重复确定请求
     *
     * @param url       http url
     * @param param     post方式要到传的参数
     * @param mark      模块标识
     * @param listener  网络返回处理方 , 仅在最终交互请求方使用
     * @param userData  传给调用方处理，可为null
     * @param isCache   是否支持缓存了操作，true ：保存失败未操作的请求url， false 直接废除
     * @param remark    备注
     */
    public PostRequest(int requestId, String url, String param, int mark, ResponseListener listener, Object userData, boolean isCache, String remark) {
        super(requestId, url, 0, 10000, mark, listener, userData, isCache, remark);
        this.requestBody = param;
    }

    /**
     * 请求方直接使用定义好的默认超时时长
     *
     * @param requestId 请求方的使用，和url唯一不重复确定请求
     * @param url       http url
     * @param param     post方式要到传的参数
     * @param mark      模块标识
     * @param cachePath 手动传入保存的文件路径，一般情况为null
     * @param isCache   是否支持缓存了操作，true ：保存失败未操作的请求url， false 直接废除
     */
    public PostRequest(int requestId, String url, String param, int mark, String cachePath, boolean isCache) {
        super(requestId, url, 0, 5000, mark, cachePath, isCache, null);
        this.requestBody = param;
    }

    @Override
    protected HttpURLConnection openConnection2() throws IOException {
        requestMethod = "POST";
        HttpURLConnection httpConn = super.openConnection2();
        httpConn.setRequestMethod("POST");// 发送POST请求必须设置如下两行
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        if (!TextUtils.isEmpty(this.requestBody)) {
            byte[] param = this.requestBody.getBytes(encoding);
            try {
                httpConn.setRequestProperty("Content-Length", String.valueOf(param.length));
                httpConn.getOutputStream().write(param);
                httpConn.getOutputStream().flush();
                httpConn.getOutputStream().close();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return httpConn;
    }

}
