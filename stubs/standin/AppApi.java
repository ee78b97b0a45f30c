/*
 * Part of the stand-in server (see StandInServer): the app's own server, under app/, in the flat
 * envelope the app reads ({"code":200,"message":.., fields}). It keeps accounts, SMS tokens and
 * the captchas it "sent" in memory; a captcha logs in only the phone it was sent to, once. The
 * other parts of the app's server are Areas, found by the path segment after app/.
 */
package standin;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

class AppApi {
    private final SecureRandom random = new SecureRandom();
    /** phone -> SMS token, and phone -> captcha last sent */
    private final Map<String, String> smsTokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    /** accounts by session token, by phone and by WeChat code */
    private final Map<String, JSONObject> byToken = new HashMap<>();
    private final Map<String, JSONObject> byPhone = new HashMap<>();
    private final Map<String, JSONObject> byWeChat = new HashMap<>();
    private int lastUserId;
    /** the parts of the server by their path segment, made on first use */
    private final Map<String, Area> areas = new HashMap<>();

    void reset() {
        areas.clear();
        smsTokens.clear();
        captchas.clear();
        byToken.clear();
        byPhone.clear();
        byWeChat.clear();
    }

    /** The captcha the server last sent to the phone by SMS. */
    String lastSms(String phone) {
        return captchas.get(phone);
    }

    MockResponse dispatch(String path, Map<String, String> p, RecordedRequest request, String body) throws JSONException {
        String phone = p.get("mobilePhone");
        switch (path) {
            case "app/agreement.html":
                return new MockResponse().setHeader("Content-Type", "text/html; charset=UTF-8").setBody(
                        "<html><body><h3>悦享健康用户注册协议</h3><p>使用本应用即表示您同意按本协议使用健康服务，"
                                + "并同意我们为提供服务保存您的健康数据。</p></body></html>");
            case "app/sms/token": {
                if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
                    return fail("手机号格式错误");
                }
                String token = UUID.randomUUID().toString();
                smsTokens.put(phone, token);
                return ok(new JSONObject().put("token", token));
            }
            case "app/sms/captcha": {
                String token = smsTokens.remove(phone);
                if (token == null || !token.equals(p.get("token"))) {
                    return fail("短信令牌无效");
                }
                captchas.put(phone, String.format("%06d", random.nextInt(1000000)));
                return ok(new JSONObject().put("message", "发送成功"));
            }
            case "app/user/login":
                if (!captchaMatches(phone, p.get("sms"))) {
                    return fail("验证码错误");
                }
                return session(byPhone.containsKey(phone) ? byPhone.get(phone) : account(phone, ""));
            case "app/user/wechat/login": {
                String code = p.get("code");
                if (code == null || code.isEmpty()) {
                    return fail("微信授权失败");
                }
                JSONObject user = byWeChat.get(code);
                if (user == null) {
                    user = account("", "");
                    byWeChat.put(code, user);
                }
                return session(user);
            }
            case "app/user/phone/bind": {
                JSONObject user = byToken.get(request.getHeader("token"));
                if (user == null) {
                    return fail("请先登录");
                }
                if (!captchaMatches(phone, p.get("sms"))) {
                    return fail("验证码错误");
                }
                JSONObject holder = byPhone.get(phone);
                if (holder != null && holder != user) {
                    return fail("该手机号已关联其他账号");
                }
                user.put("mobilePhone", phone).put("username", "用户" + phone.substring(7));
                byPhone.put(phone, user);
                if (user.optString("openId").isEmpty()) {
                    user.put("openId", UUID.randomUUID().toString().replace("-", ""));
                }
                return session(user);
            }
            case "app/user/register": {
                if (!captchaMatches(phone, p.get("sms"))) {
                    return fail("验证码错误");
                }
                if (byPhone.containsKey(phone)) {
                    return fail("该手机号已注册");
                }
                String password = p.get("password");
                if (password == null || password.length() < 6) {
                    return fail("密码为6-16位");
                }
                JSONObject user = account(phone, UUID.randomUUID().toString().replace("-", ""));
                user.put("password", password);
                return session(user);
            }
            default:
                Area area = area(path.split("/")[1]);
                return area == null ? new MockResponse().setResponseCode(404)
                        : area.dispatch(path, p, byToken.get(request.getHeader("token")), body);
        }
    }

    private Area area(String segment) {
        Area area = areas.get(segment);
        if (area == null) {
            try {
                String name = "standin." + Character.toUpperCase(segment.charAt(0)) + segment.substring(1) + "Api";
                area = (Area) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                return null;
            }
            areas.put(segment, area);
        }
        return area;
    }

    /** A captcha is good once, for the phone it was sent to. */
    private boolean captchaMatches(String phone, String sms) {
        String sent = captchas.get(phone);
        if (sent == null || !sent.equals(sms)) {
            return false;
        }
        captchas.remove(phone);
        return true;
    }

    /** A new account; its openId stays empty until its phone is confirmed. */
    private JSONObject account(String phone, String openId) throws JSONException {
        lastUserId++;
        JSONObject user = new JSONObject().put("userId", lastUserId).put("memberId", 1000 + lastUserId)
                .put("mobilePhone", phone).put("username", phone.isEmpty() ? "微信用户" + lastUserId : "用户" + phone.substring(7))
                .put("sex", 1).put("avatar", "").put("managerId", 0).put("managerName", "").put("managerAvatar", "")
                .put("openId", openId);
        if (!phone.isEmpty()) {
            byPhone.put(phone, user);
        }
        return user;
    }

    /** Logs the account in with a new session token. */
    private MockResponse session(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.values().remove(user);
        byToken.put(token, user);
        JSONObject answer = new JSONObject(user.toString()).put("token", token);
        answer.remove("password");
        return ok(answer);
    }

    static MockResponse ok(JSONObject body) throws JSONException {
        if (!body.has("message")) {
            body.put("message", "ok");
        }
        return json(body.put("code", 200));
    }

    static MockResponse fail(String message) throws JSONException {
        return json(new JSONObject().put("code", 400).put("message", message));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=UTF-8").setBody(body.toString());
    }
}
