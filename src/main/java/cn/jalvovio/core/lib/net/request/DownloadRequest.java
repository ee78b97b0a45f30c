/*
 * Fetches a URL with GET and streams the body into filePath, then reports that path to the
 * listener instead of the body text. BaseRequest.run() handles attempts, waits and failure
 * reporting, so handleResponse here only runs after a 200.
 */
package cn.jalvovio.core.lib.net.request;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRequest extends BaseRequest {
    String filePath;

    public DownloadRequest(int requestId, String url, String filePath, ResponseListener listener, boolean cacheState) {
        // GET方式，重试0次，超时时间5秒，mark 0, 调用方监听, cacheState对失败未完成的请求，是否允许保存到本地
        super(requestId, url, 0, 5000, 0, listener, null, cacheState, null);
        this.filePath = filePath;
    }

    public DownloadRequest(int requestId, String url, String filePath, boolean cacheState) {
        // GET方式，重试0次，超时时间5秒，mark 0, cacheState对失败未完成的请求，是否允许保存到本地
        super(requestId, url, 0, 5000, 0, null, cacheState, null);
        this.filePath = filePath;
    }

    @Override
    protected HttpURLConnection openConnection2() throws IOException {
        HttpURLConnection httpConn = super.openConnection2();
        // Unlike GetRequest this does not set the shared requestMethod, so a failure before any
        // connection exists saves whatever method another request last set.
        httpConn.setRequestMethod("GET");
        httpConn.setDoOutput(false);
        return httpConn;
    }

    @Override
    protected void handleResponse(HttpURLConnection connection) {
        try {
            JSONObject resObj = new JSONObject();
            // A null connection produces no callback here, unlike BaseRequest, which reports error
            // type 3.
            if (connection != null) {
                FileOutputStream fos;
                byte[] buffer;
                int len;
                int vCode = connection.getResponseCode();
                resObj.put("stateCode", vCode);
                // 得到输入流，即获得了网络上的数据
                InputStream is = connection.getInputStream();

                // 对文件目录进行操作
                fos = new FileOutputStream(this.filePath);
                buffer = new byte[1024];

                len = 0;
                // 将输入流以字节的形式读取并写入文件
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }

                is.close();
                fos.close();

                // The response field holds the file path, so listeners receive {stateCode, path}.
                resObj.put("response", this.filePath);
                if (listener != null) {
                    listener.onHttpResponseSuccess(requestId, mark, resObj, userData);
                }
            }

        } catch (JSONException e) {
            // json格式错误
            e.printStackTrace();
            notifyFail(2, "http:" + new Throwable().getStackTrace()[0].getLineNumber() + ":" + e.toString(), userData);
        } catch (IOException e) {
            e.printStackTrace();
            notifyFail(1, "http:" + new Throwable().getStackTrace()[0].getLineNumber() + ":" + e.toString(), userData);
        }
    }
}
