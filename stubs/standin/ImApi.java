/*
 * Part of the stand-in server (see StandInServer): the chat part of the app's server, under
 * app/im/. Logging in to a chat (type 1 the user's health manager, 2 questions and suggestions,
 * 3 health help) opens that conversation for the account and answers with the contact's online
 * state and a greeting made from the account; the messages the user sends are kept in the
 * conversation and come back with it.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImApi implements Area {
    /** the conversation each account logged in to last, by userId */
    private final Map<Integer, Integer> current = new HashMap<>();
    /** the messages by "userId:type" */
    private final Map<String, JSONArray> conversations = new HashMap<>();

    @Override
    public MockResponse dispatch(String path, Map<String, String> params, JSONObject user, String body) throws JSONException {
        if (user == null) {
            return AppApi.fail("请先登录");
        }
        int userId = user.getInt("userId");
        switch (path) {
            case "app/im/login": {
                int type;
                try {
                    type = Integer.parseInt(params.get("type"));
                } catch (NumberFormatException e) {
                    type = 0;
                }
                if (type < 1 || type > 3) {
                    return AppApi.fail("会话类型错误");
                }
                current.put(userId, type);
                return AppApi.ok(greeting(user, type));
            }
            case "app/im/messages": {
                JSONArray messages = conversation(userId);
                return messages == null ? AppApi.fail("请先登录聊天") : AppApi.ok(new JSONObject().put("list", messages));
            }
            case "app/im/send": {
                JSONArray messages = conversation(userId);
                if (messages == null) {
                    return AppApi.fail("请先登录聊天");
                }
                String content = params.get("content");
                if (content == null || content.trim().isEmpty()) {
                    return AppApi.fail("消息不能为空");
                }
                messages.put(new JSONObject().put("content", content).put("fromUser", true)
                        .put("time", System.currentTimeMillis()));
                return AppApi.ok(new JSONObject().put("list", messages));
            }
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private JSONArray conversation(int userId) {
        Integer type = current.get(userId);
        if (type == null) {
            return null;
        }
        String key = userId + ":" + type;
        JSONArray messages = conversations.get(key);
        if (messages == null) {
            messages = new JSONArray();
            conversations.put(key, messages);
        }
        return messages;
    }

    /** The contact's online state, greeting and avatar for this account and kind of chat. */
    private static JSONObject greeting(JSONObject user, int type) throws JSONException {
        String name = user.optString("username");
        JSONObject answer = new JSONObject().put("onlineState", 1).put("contactAvatar", "");
        switch (type) {
            case 1:
                if (user.optInt("managerId") == 0) {
                    return answer.put("onlineState", 0)
                            .put("greet", "您好，" + name + "！您还没有签约健康管家，请先留言，我们会尽快为您安排。");
                }
                return answer.put("contactAvatar", user.optString("managerAvatar"))
                        .put("greet", "您好，" + name + "！我是您的健康管家" + user.optString("managerName") + "，请问有什么可以帮您？");
            case 2:
                return answer.put("greet", "您好，" + name + "！欢迎留下您的问题与建议，我们会认真处理每一条反馈。");
            default:
                return answer.put("greet", "您好，" + name + "！这里是健康帮助，请描述您遇到的问题。");
        }
    }
}
