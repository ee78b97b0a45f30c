/*
 * Reads a request that the offline cache kept as a JSON file and rebuilds it as a GET or POST
 * request from its url, mark, param and headers keys, passing the file path and true into the
 * constructor. Both replay paths go through read, which turns the file into a JSONObject, and then
 * replay, which copies the saved headers onto the rebuilt request before running it. The one
 * shared instance holds no state, and a file that cannot be read or parsed is skipped after its
 * stack trace is printed.
 */
package cn.jalvovio.core.lib.cache;

import cn.jalvovio.core.lib.net.request.BaseRequest;
import cn.jalvovio.core.lib.net.request.GetRequest;
import cn.jalvovio.core.lib.net.request.PostRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns requests into the JSON that the offline cache keeps, and kept requests back into requests,
 * which it sends again. A replay that succeeds deletes its file; one that fails leaves it.
 */
public class JsonConverter {
    private static final JsonConverter INSTANCE = new JsonConverter();

    public static JsonConverter getInstance() {
        return INSTANCE;
    }

    /**
     * Copies each entry into a JSONObject, so an empty map gives {}; an entry that put rejects is
     * logged and skipped, so the result may hold fewer keys than the map.
     */
    public JSONObject hashMapToJson(HashMap<String, String> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public void setGETRequset(String filePath) {
        JSONObject saved = read(filePath);
        if (saved != null) {
            // Missing keys fall back to the opt defaults rather than failing, so a file without a
            // mark still replays, with mark 0.
            replay(new GetRequest(0, saved.optString("url"), saved.optInt("mark"), filePath, true), saved);
        }
    }

    public void setPOSTRequset(String filePath) {
        JSONObject saved = read(filePath);
        if (saved != null) {
            replay(new PostRequest(0, saved.optString("url"), saved.optString("param"), saved.optInt("mark"), filePath, true), saved);
        }
    }

    /**
     * Headers are optional in the file; each one is added as a string before run, because headers
     * added after the request has run would not be sent with it.
     */
    private void replay(BaseRequest request, JSONObject saved) {
        JSONObject headers = saved.optJSONObject("headers");
        if (headers != null) {
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                request.addHeader(key, headers.optString(key));
            }
        }
        request.run();
    }

    /**
     * Reads the whole file in 4 KB chunks and decodes it as UTF-8, the same encoding the cache
     * writes with; any I/O or JSON error returns null, which makes both callers skip the file.
     */
    private JSONObject read(String filePath) {
        try (FileInputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
