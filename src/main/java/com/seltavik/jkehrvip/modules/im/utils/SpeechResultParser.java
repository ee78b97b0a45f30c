package com.seltavik.jkehrvip.modules.im.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the text out of a dictation result of the speech recognizer: a JSON object whose "ws"
 * array holds the words in order, each with its candidates in "cw"; the first candidate's "w" is
 * taken.
 */
public class SpeechResultParser {

    /** The recognised text; "" for a result that isn't dictation JSON. */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException | NullPointerException e) {
            return "";
        }
        return text.toString();
    }
}
