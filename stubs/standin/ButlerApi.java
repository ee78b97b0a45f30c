/*
 * Part of the stand-in server (see StandInServer): the health butler's part of the app's server,
 * under app/butler/. The smart butler's questionnaire is the server's own: each question is asked
 * once, in order, when the tags of the answers given so far allow it (a follow-up question needs
 * its tag), and then the butler says the questions are done. Submitted replies are kept as a
 * record, which the butler sums up (BMI from height and weight, the health concerns, the
 * exercise) with a plan page. The managers one may sign are the server's own too; signing one
 * keeps the manager with the account, as login answers carry it, and a call-back can then be
 * booked to the account's phone.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ButlerApi implements Area {
    private static final int ONE_CHOICE = 1;
    private static final int SEVERAL_CHOICES = 2;
    private static final int WHEEL = 4;
    private static final int MORE_TO_COME = 20;
    private static final int QUESTIONS_DONE = 21;
    private static final int SUMMARY = 22;

    private static final int TAG_MALE = 1;
    private static final int TAG_FEMALE = 2;
    private static final int TAG_HEIGHT = 3;
    private static final int TAG_WEIGHT = 4;
    private static final int TAG_HYPERTENSION = 5;
    private static final int TAG_DIABETES = 6;
    private static final int TAG_HYPERLIPIDEMIA = 7;
    private static final int TAG_NO_CONCERN = 8;
    private static final int TAG_EXERCISE_OFTEN = 9;
    private static final int TAG_EXERCISE_SOMETIMES = 10;
    private static final int TAG_EXERCISE_NEVER = 11;
    private static final int TAG_ON_MEDICINE = 12;
    private static final int TAG_NO_MEDICINE = 13;

    /** questionId, type, the tag it needs (0 for none), question, then answers as {text, tag, group}, or a wheel's {lowest, highest, unit, tag} */
    private static final Object[][] QUESTIONS = {
            {1, ONE_CHOICE, 0, "您的性别是？", new Object[][]{{"男", TAG_MALE, 1}, {"女", TAG_FEMALE, 1}}},
            {2, WHEEL, 0, "您的身高是多少？", new Object[]{140, 210, "cm", TAG_HEIGHT}},
            {3, WHEEL, 0, "您的体重是多少？", new Object[]{35, 150, "kg", TAG_WEIGHT}},
            {4, SEVERAL_CHOICES, 0, "您目前有以下哪些健康问题？（可多选）", new Object[][]{{"高血压", TAG_HYPERTENSION, 1},
                    {"糖尿病", TAG_DIABETES, 1}, {"高血脂", TAG_HYPERLIPIDEMIA, 1}, {"以上都没有", TAG_NO_CONCERN, 2}}},
            {5, ONE_CHOICE, TAG_HYPERTENSION, "您目前在服用降压药吗？", new Object[][]{{"在服用", TAG_ON_MEDICINE, 1},
                    {"没有服用", TAG_NO_MEDICINE, 1}}},
            {6, ONE_CHOICE, 0, "您平时运动的频率是？", new Object[][]{{"每周3次以上", TAG_EXERCISE_OFTEN, 1},
                    {"偶尔运动", TAG_EXERCISE_SOMETIMES, 1}, {"几乎不运动", TAG_EXERCISE_NEVER, 1}}},
    };

    /** managerId, name, title, introduction */
    private static final Object[][] MANAGERS = {
            {1, "王雅琴", "高级健康管理师", "从事慢病健康管理十二年，擅长高血压、糖尿病人群的日常饮食与用药指导。"},
            {2, "李明轩", "国家二级营养师", "专注体重管理与膳食营养，帮助上千位会员科学减重。"},
            {3, "陈思远", "运动康复师", "擅长为久坐人群制定运动计划，关注颈肩腰背健康。"},
            {4, "赵晓岚", "全科护师", "十年社区护理经验，耐心细致，擅长老年人健康随访。"},
    };
    private static final int[] MANAGER_COLOURS = {0x2BA6A0, 0x4A90D9, 0xE8845C, 0x7B6FC6};

    /** the replies submitted, by record id */
    private final Map<Integer, JSONArray> records = new HashMap<>();
    /** record id -> the account that asked to be contacted about it */
    private final Map<Integer, JSONObject> contacts = new HashMap<>();
    /** phone -> the manager booked to call it back */
    private final Map<String, Integer> callBacks = new HashMap<>();

    @Override
    public MockResponse dispatch(String path, Map<String, String> params, JSONObject user, String body) throws JSONException {
        if (path.startsWith("app/butler/avatar/")) {
            int index = (int) VitalsignApi.number(path.substring("app/butler/avatar/".length()).replace(".png", "")) - 1;
            return index >= 0 && index < MANAGERS.length ? HomeApi.png(120, 120, MANAGER_COLOURS[index])
                    : new MockResponse().setResponseCode(404);
        }
        switch (path) {
            case "app/butler/start":
                return AppApi.ok(new JSONObject().put("list", new JSONArray()
                        .put(line(MORE_TO_COME, "您好" + (user == null ? "" : "，" + user.optString("username"))
                                + "！我是您的智能健康小管家。"))
                        .put(line(MORE_TO_COME, "为了给您提供更贴心的健康服务，我想先了解一下您的基本情况，只需要一分钟哦。"))));
            case "app/butler/question":
                return AppApi.ok(next(tags(params.get("tagIds"))));
            case "app/butler/answers":
                return answers(params.get("answers"));
            case "app/butler/info": {
                int recordId = (int) VitalsignApi.number(params.get("recordId"));
                JSONArray record = records.get(recordId);
                if (record == null) {
                    return AppApi.fail("未找到您的回答记录");
                }
                JSONObject summary = line(SUMMARY, summary(record));
                summary.getJSONObject("studyFlowQuestion").put("url", base() + "app/butler/plan?recordId=" + recordId);
                return AppApi.ok(summary);
            }
            case "app/butler/plan": {
                JSONArray record = records.get((int) VitalsignApi.number(params.get("recordId")));
                return record == null ? new MockResponse().setResponseCode(404)
                        : HomeApi.article("我的健康方案", "智能健康小管家", "", plan(record));
            }
            case "app/butler/managers": {
                JSONArray list = new JSONArray();
                for (Object[] manager : MANAGERS) {
                    list.put(new JSONObject().put("managerId", manager[0])
                            .put("url", base() + "app/butler/manager?managerId=" + manager[0]));
                }
                return AppApi.ok(new JSONObject().put("list", list));
            }
            case "app/butler/manager": {
                Object[] manager = manager((int) VitalsignApi.number(params.get("managerId")));
                return manager == null ? new MockResponse().setResponseCode(404)
                        : HomeApi.article(manager[1] + " · " + manager[2], "健康管家", "", "<img src=\"" + avatar(manager)
                        + "\" width=\"80\" height=\"80\"/><br/>" + manager[3]);
            }
            default:
                break;
        }
        if (user == null) {
            return AppApi.fail("请先登录");
        }
        switch (path) {
            case "app/butler/contact": {
                int recordId = (int) VitalsignApi.number(params.get("recordId"));
                if (!records.containsKey(recordId)) {
                    return AppApi.fail("未找到您的回答记录");
                }
                boolean asked = contacts.put(recordId, user) != null;
                return AppApi.ok(new JSONObject().put("message", asked ? "已收到您的联系请求" : "管家会尽快与您联系"));
            }
            case "app/butler/sign": {
                Object[] manager = manager((int) VitalsignApi.number(params.get("managerId")));
                if (manager == null) {
                    return AppApi.fail("该管家不存在");
                }
                user.put("managerId", manager[0]).put("managerName", manager[1]).put("managerAvatar", avatar(manager));
                return AppApi.ok(new JSONObject().put("managerId", manager[0]).put("managerName", manager[1])
                        .put("managerAvatar", avatar(manager)));
            }
            case "app/butler/callback": {
                Object[] manager = manager(user.optInt("managerId"));
                if (manager == null) {
                    return AppApi.fail("请先签约健康管家");
                }
                String phone = user.optString("mobilePhone");
                if (phone.isEmpty()) {
                    return AppApi.fail("请先绑定手机号");
                }
                boolean booked = manager[0].equals(callBacks.put(phone, (Integer) manager[0]));
                return AppApi.ok(new JSONObject().put("message", (booked ? "您已预约过回访，" : "已为您预约回访，")
                        + manager[1] + "将在24小时内致电" + phone.substring(0, 3) + "****" + phone.substring(7)));
            }
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /** One line of the butler, of the type given. */
    private static JSONObject line(int type, String text) throws JSONException {
        return new JSONObject().put("studyFlowQuestion", new JSONObject().put("type", type).put("questionDesc", text));
    }

    private static Set<Integer> tags(String tagIds) {
        Set<Integer> tags = new HashSet<>();
        if (tagIds != null) {
            for (String tag : tagIds.split(",")) {
                if (!tag.trim().isEmpty()) {
                    tags.add((int) VitalsignApi.number(tag.trim()));
                }
            }
        }
        return tags;
    }

    /** The first question not yet answered whose needed tag is given; else the end of the questions. */
    private static JSONObject next(Set<Integer> tags) throws JSONException {
        for (Object[] question : QUESTIONS) {
            int needed = (int) question[2];
            if ((needed != 0 && !tags.contains(needed)) || answered(question, tags)) {
                continue;
            }
            int questionId = (int) question[0];
            int type = (int) question[1];
            JSONObject item = line(type, (String) question[3]);
            item.getJSONObject("studyFlowQuestion").put("questionId", questionId);
            JSONArray answers = new JSONArray();
            if (type == WHEEL) {
                Object[] wheel = (Object[]) question[4];
                for (int i = 0; i < 2; i++) {
                    answers.put(new JSONObject().put("questionId", questionId).put("answerDesc", String.valueOf(wheel[i]))
                            .put("answerValue", String.valueOf(wheel[i])).put("unit", wheel[2]).put("tagDictId", wheel[3]));
                }
            } else {
                for (Object[] answer : (Object[][]) question[4]) {
                    answers.put(new JSONObject().put("questionId", questionId).put("answerDesc", answer[0])
                            .put("answerValue", answer[0]).put("tagDictId", answer[1]).put("groupId", answer[2]));
                }
            }
            return item.put("studyFlowAnswers", answers);
        }
        return line(QUESTIONS_DONE, "好的，我已经了解您的基本情况了，正在为您生成专属健康方案……");
    }

    private static boolean answered(Object[] question, Set<Integer> tags) {
        if ((int) question[1] == WHEEL) {
            return tags.contains((int) ((Object[]) question[4])[3]);
        }
        for (Object[] answer : (Object[][]) question[4]) {
            if (tags.contains((int) answer[1])) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the replies as a new record: [{questionId, tagDictId, tagValue, answerText}]. */
    private MockResponse answers(String answers) throws JSONException {
        JSONArray record = answers == null ? new JSONArray() : new JSONArray(answers);
        if (record.length() == 0) {
            return AppApi.fail("请先回答问题");
        }
        int recordId = records.size() + 1;
        records.put(recordId, record);
        return AppApi.ok(new JSONObject().put("recordId", recordId));
    }

    /** The reply given with the tag, or null. */
    private static JSONObject reply(JSONArray record, int tag) {
        for (int i = 0; i < record.length(); i++) {
            JSONObject reply = record.optJSONObject(i);
            if (reply != null && reply.optInt("tagDictId") == tag) {
                return reply;
            }
        }
        return null;
    }

    /** The BMI from the height and weight replied, or -1. */
    private static double bmi(JSONArray record) {
        JSONObject height = reply(record, TAG_HEIGHT);
        JSONObject weight = reply(record, TAG_WEIGHT);
        double metres = height == null ? -1 : VitalsignApi.number(height.optString("tagValue")) / 100;
        double kilos = weight == null ? -1 : VitalsignApi.number(weight.optString("tagValue"));
        return metres > 0 && kilos > 0 ? kilos / (metres * metres) : -1;
    }

    /** The Chinese adult BMI bands. */
    private static String band(double bmi) {
        return bmi < 18.5 ? "偏瘦" : bmi < 24 ? "正常" : bmi < 28 ? "超重" : "肥胖";
    }

    private static List<String> concerns(JSONArray record) {
        List<String> concerns = new ArrayList<>();
        for (int tag : new int[]{TAG_HYPERTENSION, TAG_DIABETES, TAG_HYPERLIPIDEMIA}) {
            JSONObject reply = reply(record, tag);
            if (reply != null) {
                concerns.add(reply.optString("answerText"));
            }
        }
        return concerns;
    }

    private static String summary(JSONArray record) {
        StringBuilder text = new StringBuilder("根据您的回答，");
        double bmi = bmi(record);
        if (bmi > 0) {
            text.append(String.format(Locale.CHINA, "您的BMI为%.1f，属于%s范围；", bmi, band(bmi)));
        }
        List<String> concerns = concerns(record);
        text.append(concerns.isEmpty() ? "目前没有慢病困扰，请继续保持。" : "您需要重点关注：" + String.join("、", concerns) + "。");
        text.append("我已为您生成专属健康方案，完美吗？");
        return text.toString();
    }

    /** The plan page's text, from the replies. */
    private static String plan(JSONArray record) {
        StringBuilder plan = new StringBuilder();
        double bmi = bmi(record);
        if (bmi > 0) {
            plan.append(String.format(Locale.CHINA, "<h3>体重</h3><p>BMI %.1f（%s）。", bmi, band(bmi)))
                    .append(bmi < 18.5 ? "适当增加优质蛋白和主食摄入，规律进餐。" : bmi < 24 ? "保持现在的饮食和作息。"
                            : "控制总热量，少油少糖，每周称重一次，目标每月减重1至2公斤。").append("</p>");
        }
        if (reply(record, TAG_HYPERTENSION) != null) {
            plan.append("<h3>血压</h3><p>每天早晚各测一次血压并记录，低盐饮食，每天食盐不超过5克。")
                    .append(reply(record, TAG_ON_MEDICINE) != null ? "按时服用降压药，不要自行停药。" : "若多次测量高于140/90mmHg，请及时就医。")
                    .append("</p>");
        }
        if (reply(record, TAG_DIABETES) != null) {
            plan.append("<h3>血糖</h3><p>每周至少测3次空腹及餐后血糖，主食定量，少吃精制糖。</p>");
        }
        if (reply(record, TAG_HYPERLIPIDEMIA) != null) {
            plan.append("<h3>血脂</h3><p>少吃动物内脏和油炸食品，每半年复查一次血脂。</p>");
        }
        plan.append("<h3>运动</h3><p>").append(reply(record, TAG_EXERCISE_OFTEN) != null ? "保持每周3次以上、每次30分钟的运动习惯。"
                : reply(record, TAG_EXERCISE_SOMETIMES) != null ? "把运动固定下来，每周至少3次快走，每次30分钟。"
                : "从每天饭后散步15分钟开始，逐步增加活动量。").append("</p>");
        return plan.toString();
    }

    private static Object[] manager(int managerId) {
        for (Object[] manager : MANAGERS) {
            if ((int) manager[0] == managerId) {
                return manager;
            }
        }
        return null;
    }

    private static String avatar(Object[] manager) {
        return base() + "app/butler/avatar/" + manager[0] + ".png";
    }

    private static String base() {
        return System.getProperty(StandInServer.APP_BASE_URL, "");
    }
}
