/*
 * Part of the stand-in server (see StandInServer), which stands in for the app's server that can't
 * be had here: the health tab and the member's history, under app/health/. The tab's data is how
 * complete the member's profile is (see ProfileApi, which keeps it on the account) and the newest
 * headline (see HeadlinesApi). The history has five sections (diseases, family diseases,
 * allergies, smoking, drinking), each a list of the server's choices of which the member picks
 * some, with a yes/no answer; the status tells which sections are answered and whether the
 * archive holds case and examination pictures (see ReportApi).
 */
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HealthApi implements Area {
    /** the profile fields whose share filled is the completion rate */
    private static final String[] PROFILE_FIELDS = {"avatar", "username", "birthday", "sex", "height", "weight",
            "bloodType", "marriage", "education", "job"};
    /** the status type of each history section, 1 to 5 */
    private static final String[] SECTIONS = {"disease", "family_disease", "allergy_disease", "smoke_age", "drink_wine"};
    /** the choices of each section; a choice's id is the section's number times 100 plus its place from 1 */
    private static final String[][] CHOICES = {
            {"高血压", "糖尿病", "冠心病", "脑卒中", "慢性阻塞性肺病", "慢性肾病", "恶性肿瘤", "其他"},
            {"高血压", "糖尿病", "冠心病", "脑卒中", "恶性肿瘤", "精神疾病", "其他"},
            {"青霉素", "头孢类", "磺胺类", "花粉", "尘螨", "海鲜", "牛奶", "其他"},
            {"不吸烟", "吸烟1年以内", "吸烟1-5年", "吸烟5-10年", "吸烟10年以上", "已戒烟"},
            {"不饮酒", "偶尔饮酒", "每周1-3次", "每周4次以上", "每天饮酒", "已戒酒"}};

    /** account -> section (1-5) -> {hasDisease, dictionaryIds} */
    private static final Map<JSONObject, Map<Integer, JSONObject>> HISTORIES = new WeakHashMap<>();

    @Override
    public MockResponse dispatch(String path, Map<String, String> params, JSONObject user, String body) throws JSONException {
        if (user == null) {
            return AppApi.fail("请先登录");
        }
        switch (path) {
            case "app/health/data":
                return AppApi.ok(new JSONObject().put("member", new JSONObject().put("completeRate", completeRate(user)))
                        .put("news", newestNews()));
            case "app/health/status":
                return AppApi.ok(new JSONObject().put("list", status(user)));
            case "app/health/history": {
                int section = (int) VitalsignApi.number(params.get("type"));
                if (section < 1 || section > SECTIONS.length) {
                    return AppApi.fail("类型错误");
                }
                return AppApi.ok(history(user, section));
            }
            case "app/health/history/upload":
                return upload(user, params);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /** The share of the profile filled, in percent. */
    private static int completeRate(JSONObject user) {
        int filled = 0;
        for (String field : PROFILE_FIELDS) {
            if (!user.optString(field).isEmpty()) {
                filled++;
            }
        }
        return filled * 100 / PROFILE_FIELDS.length;
    }

    /** The newest headline as the tab shows it: newsId, title, img, source, showTime, detailUrl. */
    private static JSONObject newestNews() throws JSONException {
        JSONObject news = HeadlinesApi.news(0);
        return new JSONObject().put("newsId", String.valueOf(news.get("newsId"))).put("title", news.get("title"))
                .put("img", news.get("imgQuarter")).put("source", news.get("source"))
                .put("showTime", news.get("showTime")).put("detailUrl", news.get("detailUrl"));
    }

    private static synchronized JSONArray status(JSONObject user) throws JSONException {
        Map<Integer, JSONObject> answers = answers(user);
        JSONArray list = new JSONArray();
        for (int section = 1; section <= SECTIONS.length; section++) {
            list.put(new JSONObject().put("type", SECTIONS[section - 1]).put("hasData", answers.containsKey(section)));
        }
        list.put(new JSONObject().put("type", "disease_report").put("hasData", ReportApi.hasArchive(user, 1, 3)));
        list.put(new JSONObject().put("type", "test_report").put("hasData", ReportApi.hasArchive(user, 4, 5)));
        return list;
    }

    /** The section's choices, those the member picked marked selected, and the yes/no answer (-1 none yet). */
    private static synchronized JSONObject history(JSONObject user, int section) throws JSONException {
        JSONObject answer = answers(user).get(section);
        JSONArray picked = answer == null ? new JSONArray() : answer.getJSONArray("dictionaryIds");
        JSONArray list = new JSONArray();
        for (int i = 0; i < CHOICES[section - 1].length; i++) {
            int id = section * 100 + i + 1;
            boolean selected = false;
            for (int j = 0; j < picked.length(); j++) {
                selected |= picked.getInt(j) == id;
            }
            list.put(new JSONObject().put("id", id).put("name", CHOICES[section - 1][i]).put("selected", selected));
        }
        return new JSONObject().put("hasDisease", answer == null ? -1 : answer.getInt("hasDisease")).put("list", list);
    }

    /** type (1-5), hasDisease (0/1), dictionaryIds: choices of that section; a yes in 1-3 needs one. */
    private static synchronized MockResponse upload(JSONObject user, Map<String, String> params) throws JSONException {
        int section = (int) VitalsignApi.number(params.get("type"));
        int hasDisease = (int) VitalsignApi.number(params.get("hasDisease"));
        if (section < 1 || section > SECTIONS.length || (hasDisease != 0 && hasDisease != 1)) {
            return AppApi.fail("参数错误");
        }
        JSONArray ids = params.get("dictionaryIds") == null ? new JSONArray() : new JSONArray(params.get("dictionaryIds"));
        JSONArray kept = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            int id = ids.getInt(i);
            if (id / 100 != section || id % 100 < 1 || id % 100 > CHOICES[section - 1].length) {
                return AppApi.fail("选项不存在");
            }
            kept.put(id);
        }
        if (section <= 3 && hasDisease == 1 && kept.length() == 0) {
            return AppApi.fail("请选择至少一项");
        }
        if (section > 3 && kept.length() != 1) {
            return AppApi.fail("请选择一项");
        }
        answers(user).put(section, new JSONObject().put("hasDisease", hasDisease)
                .put("dictionaryIds", section <= 3 && hasDisease == 0 ? new JSONArray() : kept));
        return AppApi.ok(new JSONObject().put("message", "保存成功"));
    }

    private static Map<Integer, JSONObject> answers(JSONObject user) {
        Map<Integer, JSONObject> answers = HISTORIES.get(user);
        if (answers == null) {
            answers = new HashMap<>();
            HISTORIES.put(user, answers);
        }
        return answers;
    }
}
