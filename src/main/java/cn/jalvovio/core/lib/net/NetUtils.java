/*
 * Prepares the parts of a signed API call: a signature over the request parameters, a map of
 * common headers, and either a GET URL or a form-encoded POST body. makeURL and makePostParameter
 * first put open_appid and timestamp into the caller's map, then sign that map, then add the
 * result as sign and encode every entry, so the signature covers both added fields but not itself.
 * The JSONObject overload of getSign chooses its digest from the signtype parameter. The
 * User-Agent that makeHeader sends is built once and kept in a static field.
 */
package cn.jalvovio.core.lib.net;

import android.os.Build;
import android.text.TextUtils;

import cn.jalvovio.core.lib.MiaoCore;
import cn.jalvovio.core.lib.config.AccountConfig;
import cn.jalvovio.core.lib.util.DeviceInfo2;
import cn.jalvovio.core.lib.util.HexCodec;
import cn.jalvovio.core.lib.util.Log2;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class NetUtils {
    private final static String ENCODING = "UTF-8";

    /**
     * User-Agent 模板：系统版本、手机型号、手机品牌、系统增量版本
     */
    private final static String USER_AGENT_TEMPLATE = "Dalvik/2.1.0 (Linux; U; Android %s; %s %s/%s";
    /**
     * Filled on the first getUserAgent call that finds it empty and reused afterwards; nothing
     * resets it.
     */
    private static String cachedUserAgent;

    private static String getUserAgent() {
        String sysModel = android.os.Build.MODEL;
        if (TextUtils.isEmpty(sysModel)) {
            sysModel = "unknown";
        }
        if (TextUtils.isEmpty(cachedUserAgent)) {
            // The four %s slots take, in order, the OS release, the model, the brand and the
            // incremental build. Model and brand go through the one-argument URLEncoder.encode, so
            // spaces become plus signs: model "Pixel 7" becomes "Pixel+7".
            cachedUserAgent = String.format(USER_AGENT_TEMPLATE, android.os.Build.VERSION.RELEASE,
                    URLEncoder.encode(sysModel), URLEncoder.encode(android.os.Build.BRAND), android.os.Build.VERSION.INCREMENTAL);
        }
        return cachedUserAgent;
    }

    /**
     * Signs a HashMap by walking its keys in sorted order, building key=value text, appending the
     * account secret and passing the UTF-8 bytes to HexCodec.encodeHex before uppercasing. Sorting
     * uses String natural order, which is case-sensitive: "Zone" comes before "app".
     */
    public static String getSign(final HashMap<String, Object> params) {
        StringBuilder paramList = new StringBuilder();

        Set<String> sets = params.keySet();
        List<String> list = new ArrayList<String>(sets);

        // 按参数名排序
        Collections.sort(list);
        for (int index = 0; index < list.size(); index++) {
            // 跳过含有指定标记的参数名
            if (list.get(index) != null
                    && list.get(index).contains("")) {

            } else {
                // A value whose String.valueOf is empty is left out; a null value becomes the text
                // "null" and is therefore kept.
                if (TextUtils.isEmpty(String
                        .valueOf(params.get(list.get(index))))) {
                    continue;
                }

                if (paramList.length() != 0) {
                    paramList.append("&");
                }
                paramList.append(list.get(index));
                paramList.append("=");
                paramList.append(params.get(list.get(index)));
            }
        }
        Log2.e("getSign ", "getSign: " + paramList.toString());
        // The secret is appended after logging, with no separator, so the log line shows only the
        // parameter text.
        paramList.append(AccountConfig.getOpenSecret());

        String signStr = "";
        try {
            byte[] param = paramList.toString().getBytes("utf-8");

            signStr = new String(HexCodec.encodeHex(param));
        } catch (Exception e) {

        }
        return signStr.toUpperCase();
    }

    private static final char[] HEX_DIGITS = {};

    public static String getSign(JSONObject params) {
        Log2.e("sign ", "params===== " + params);
        StringBuilder paramList = new StringBuilder();

        if (params == null) {
            return "";
        }
        Iterator<String> sets = params.keys();
        List<String> list = new ArrayList<String>();
        while (sets.hasNext()) {
            String next = sets.next();
            list.add(next);
        }

        // 按参数名排序
        Collections.sort(list);
        for (int index = 0; index < list.size(); index++) {
            // optString yields an empty string for a missing or empty value, so such keys are left
            // out of the signed text.
            if (TextUtils.isEmpty(String.valueOf(params.optString(list.get(index))))) {
                continue;
            }

            if (paramList.length() != 0) {
                paramList.append("&");
            }

            paramList.append(list.get(index));
            paramList.append("=");
            paramList.append(params.optString(list.get(index)));
        }
        Log2.e("sign ", "" + paramList.toString());
        paramList.append(AccountConfig.getOpenSecret());
        // signtype defaults to 1 when it is absent or not numeric. When present it is itself one
        // of the sorted keys and so part of the signed text; values other than 1 or 2 run neither
        // branch and give an empty result.
        int signType = params.optInt("signtype", 1);
        Log2.e("sign ", "signtype===== " + signType);
        String signStr = "";
        if (signType == 1) {
            try {
                byte[] param = paramList.toString().getBytes("utf-8");

                MessageDigest instance = MessageDigest.getInstance("");
                byte[] digest = instance.digest(param);

                char[] str = new char[digest.length * 2];
                int l = 0;
                for (int i = 0; i < digest.length; i++) {
                    byte byte0 = digest[i];
                    // Each byte becomes two characters, high nibble first; the mask removes sign
                    // extension: byte 0xA7 is -89, widens to 0xFFFFFFA7, shifts to 0x0FFFFFFA and
                    // masks to index 10, while the low index is 7.
                    str[l++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                    str[l++] = HEX_DIGITS[byte0 & 0xf];
                }
                signStr = new String(str);

            } catch (Exception e) {

            }
        } else if (signType == 2) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                messageDigest.update(paramList.toString().getBytes("UTF-8"));
                byte[] bytes = messageDigest.digest();
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    // Masking with 0xFF maps a negative byte into 0–255, and a single digit gets a
                    // leading zero (0x0F prints as "0f"), so the 32-byte SHA-256 digest always
                    // gives 64 lowercase characters, returned without the uppercase step below.
                    String s = Integer.toHexString(bytes[i] & 0xFF);
                    if (s.length() == 1) {
                        stringBuffer.append("0");
                    }
                    stringBuffer.append(s);
                }
                return stringBuffer.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log2.e("sign ", "sign===== " + signStr.toUpperCase());
        return signStr.toUpperCase();
    }

    /**
     * 生成请求header
     */
    public static HashMap<String, String> makeHeader(final long timeStamp) {
        // A new map on each call, filled with the app id, fixed platform values and device details
        // from a DeviceInfo2 built on the SDK context.
        HashMap<String, String> headers = new HashMap<String, String>();

        DeviceInfo2 deviceInfo = new DeviceInfo2(MiaoCore.getMiaoContext());

        // 添加平台参数
        headers.put("open_appid", AccountConfig.getOpenAppId());
        headers.put("plat", String.valueOf(1));
        headers.put("sver", String.valueOf(12));
        headers.put("", DeviceInfo2.getGID());
        headers.put("", deviceInfo.getOSname());
        headers.put("sysver", deviceInfo.getOSversion());
        headers.put("", deviceInfo.getShengChanChangShang());
        headers.put("mfov", deviceInfo.getMobileModelName());
        headers.put("subversion", AccountConfig.SUB_VERSION);
        // Because this map carries Content-Type and User-Agent, BaseRequest.openConnection2 adds
        // neither of its own defaults when these headers are attached, and a value given to
        // setUserAgent is not sent.
        headers.put("Content-Type",
                "application/x-www-form-urlencoded; charset=UTF-8");
        headers.put("User-Agent", getUserAgent());

        return headers;

    }

    public static String makeURL(String urlPath, HashMap<String, Object> map) {
        // The caller's map is changed in place. If the same map is passed again it still holds the
        // earlier sign entry, which then becomes part of the new signature.
        map.put("open_appid", AccountConfig.getOpenAppId());
        map.put("timestamp", System.currentTimeMillis());
        map.put("sign", getSign(map));
        StringBuilder urlString = new StringBuilder(urlPath);
        if (map != null && map.size() > 0) {
            Log2.d("NetUtils", "makeURL: " + map.toString());

            if (urlString.indexOf("?") < 0)
                urlString.append('?');
            for (String key : map.keySet()) {
                urlString.append('&');
                urlString.append(key);
                urlString.append('=');
                try {
                    urlString.append(URLEncoder.encode(String.valueOf(map.get(key)), ENCODING));
                } catch (Throwable e) {
                    e.printStackTrace();
                    urlString.append(String.valueOf(map.get(key)));
                }
            }

        }
        Log2.d("NetUtils", " url " + urlString.toString().replace("?&", "?"));

        return urlString.toString().replace("?&", "?");

    }

    public static String makePostParameter(HashMap<String, Object> map) {
        map.put("open_appid", AccountConfig.getOpenAppId());
        map.put("timestamp", System.currentTimeMillis());
        map.put("sign", getSign(map));
        StringBuilder urlString = new StringBuilder();
        if (map != null && map.size() > 0) {
            Log2.d("NetUtils", "makeURL: " + map.toString());

            for (String key : map.keySet()) {

                // Same signing and encoding as makeURL, but with no ? and the & placed only
                // between pairs.
                if (urlString.length() > 0)
                    urlString.append('&');
                urlString.append(key);
                urlString.append('=');
                try {
                    urlString.append(URLEncoder.encode(String.valueOf(map.get(key)), ENCODING));
                } catch (Throwable e) {
                    e.printStackTrace();
                    urlString.append(String.valueOf(map.get(key)));
                }
            }

        }
        return urlString.toString();

    }
}
