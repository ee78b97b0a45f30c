/*
 * Part of the stand-in server (see StandInServer): the profile part of the app's server, under
 * app/profile/. Each account's profile is kept beside the account itself: the name and sex that
 * the login answers carry are the profile's, so a change made here shows on the next login. The
 * dictionaries (education, blood_type, job) are the server's own lists; a submitted pick is the
 * row of the list the app showed, and the profile keeps that row's text.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProfileApi implements Area {
    private static final Map<String, List<String>> DICTIONARIES = new HashMap<>();
    /** the app's own lists, in the order its pickers show them */
    private static final List<String> SEXES = Arrays.asList("男", "女");
    private static final List<String> MARRIAGES = Arrays.asList("已婚", "未婚");

    static {
        DICTIONARIES.put("education", Arrays.asList("小学", "初中", "高中", "大专", "本科", "硕士", "博士"));
        DICTIONARIES.put("blood_type", Arrays.asList("A型", "B型", "AB型", "O型", "其他"));
        DICTIONARIES.put("job", Arrays.asList("学生", "教师", "医生", "工程师", "公务员", "职员", "自由职业", "退休", "其他"));
    }

    /** the pictures uploaded as avatars (their bytes as read, see StandInServer), by the path they are served under */
    private final Map<String, String> avatars = new HashMap<>();

    @Override
    public MockResponse dispatch(String path, Map<String, String> params, JSONObject user, String body) throws JSONException {
        if (avatars.containsKey(path)) {
            return new MockResponse().setHeader("Content-Type", "image/jpeg")
                    .setBody(new Buffer().write(avatars.get(path).getBytes(StandardCharsets.ISO_8859_1)));
        }
        if (user == null) {
            return AppApi.fail("请先登录");
        }
        switch (path) {
            case "app/profile/info":
                return AppApi.ok(info(user));
            case "app/profile/dictionary": {
                List<String> entries = DICTIONARIES.get(params.get("type"));
                if (entries == null) {
                    return AppApi.fail("字典类型错误");
                }
                JSONArray dictionary = new JSONArray();
                for (String entry : entries) {
                    dictionary.put(new JSONObject().put("name", entry));
                }
                return AppApi.ok(new JSONObject().put("dictionary", dictionary));
            }
            case "app/profile/avatar":
                return avatar(user, body);
            case "app/profile/submit":
                return submit(user, params.get("member"));
            case "app/profile/basic": {
                int sex = (int) number(params.get("sex"), -1);
                double height = number(params.get("height"), -1);
                double weight = number(params.get("weight"), -1);
                if (sex < 0 || sex >= SEXES.size() || height <= 0 || weight <= 0) {
                    return AppApi.fail("资料不完整");
                }
                user.put("sex", sex).put("height", plain(height)).put("weight", plain(weight));
                return AppApi.ok(new JSONObject());
            }
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static JSONObject info(JSONObject user) throws JSONException {
        int sex = user.optInt("sex", -1);
        return new JSONObject().put("avatar", user.optString("avatar")).put("name", user.optString("username"))
                .put("birthday", user.optString("birthday")).put("sex", sex >= 0 && sex < SEXES.size() ? SEXES.get(sex) : "")
                .put("height", user.optString("height")).put("weight", user.optString("weight"))
                .put("bloodType", user.optString("bloodType")).put("marriage", user.optString("marriage"))
                .put("education", user.optString("education")).put("job", user.optString("job"));
    }

    /** Keeps the file of the multipart field "avatar" and answers the address it is served at. */
    private MockResponse avatar(JSONObject user, String body) throws JSONException {
        int start = body.indexOf("name=\"avatar\"");
        int content = start < 0 ? -1 : body.indexOf("\r\n\r\n", start);
        String boundary = body.startsWith("--") ? body.substring(0, body.indexOf("\r\n")) : null;
        if (content < 0 || boundary == null) {
            return AppApi.fail("请选择头像");
        }
        int end = body.indexOf("\r\n" + boundary, content + 4);
        String path = "app/profile/avatar/" + user.getInt("userId") + "-" + (avatars.size() + 1) + ".jpg";
        avatars.put(path, body.substring(content + 4, end < 0 ? body.length() : end));
        String base = System.getProperty(StandInServer.APP_BASE_URL, "");
        String url = base + path;
        user.put("avatar", url);
        return AppApi.ok(new JSONObject().put("avatar", url));
    }

    /** Applies each field of the request that is set; -1 and empty leave a field as it is. */
    private static MockResponse submit(JSONObject user, String member) throws JSONException {
        if (member == null) {
            return AppApi.fail("资料为空");
        }
        JSONObject request = new JSONObject(member);
        String avatar = request.optString("avatar");
        if (!avatar.isEmpty()) {
            user.put("avatar", avatar);
        }
        String name = request.optString("name");
        if (!name.isEmpty()) {
            user.put("username", name);
        }
        long birthday = request.optLong("birthday", -1);
        if (birthday != -1) {
            user.put("birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(birthday)));
        }
        int sex = request.optInt("sex", -1);
        if (sex >= 0 && sex < SEXES.size()) {
            user.put("sex", sex);
        }
        double height = request.optDouble("height", -1);
        if (height > 0) {
            user.put("height", plain(height));
        }
        double weight = request.optDouble("weight", -1);
        if (weight > 0) {
            user.put("weight", plain(weight));
        }
        pick(user, "bloodType", DICTIONARIES.get("blood_type"), request.optInt("bloodType", -1));
        pick(user, "education", DICTIONARIES.get("education"), request.optInt("education", -1));
        pick(user, "job", DICTIONARIES.get("job"), request.optInt("job", -1));
        pick(user, "marriage", MARRIAGES, request.optInt("marriage", -1));
        return AppApi.ok(new JSONObject());
    }

    private static void pick(JSONObject user, String field, List<String> list, int row) throws JSONException {
        if (row >= 0 && row < list.size()) {
            user.put(field, list.get(row));
        }
    }

    /** 170.0 as "170", 62.5 as "62.5". */
    private static String plain(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static double number(String text, double otherwise) {
        try {
            return text == null ? otherwise : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
