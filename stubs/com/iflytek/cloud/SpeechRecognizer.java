/*
 * Stand-in for the iFlytek speech SDK's recognizer (com.iflytek.cloud), which no registry reached
 * here serves. Speech recognition is not rebuilt: it recognises nothing on its own. While a
 * session listens, a run or test hands it what the user said through hear(), and it reports that
 * text to the session's listener as the SDK's result, in the iat JSON form ({"sn","ls","ws":[{"cw":
 * [{"w"}]}]}) or as plain text when result_type is "plain". hear(text, true) ends the session, as
 * the SDK does when speech ends by itself. stopListening ends it with a last, empty result. A session
 * that hears nothing for vad_bos ms from its start ends with error 10118 (no speech). The listener
 * hears on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final int ERROR_NO_MATCH = 10118;
    private static SpeechRecognizer recognizer;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerListener listener;
    /** the number of the session that listens, and the results given in it */
    private int session;
    private int sentences;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.mainHandler.post(() -> initListener.onInit(0));
        }
        return recognizer;
    }

    /** The recognizer created last, until it is destroyed. */
    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        int started = ++session;
        sentences = 0;
        mainHandler.post(listener::onBeginOfSpeech);
        String silence = parameters.get("vad_bos");
        if (silence != null) {
            mainHandler.postDelayed(() -> {
                if (this.listener != null && session == started && sentences == 0) {
                    this.listener = null;
                    listener.onError(new SpeechError(ERROR_NO_MATCH));
                }
            }, Long.parseLong(silence));
        }
        return 0;
    }

    public boolean isListening() {
        return listener != null;
    }

    /** The user said text; last ends the session. Nothing happens while no session listens. */
    public void hear(String text, boolean last) {
        RecognizerListener current = listener;
        if (current == null) {
            return;
        }
        RecognizerResult result = new RecognizerResult(format(text, ++sentences, last));
        if (last) {
            listener = null;
        }
        mainHandler.post(() -> {
            if (last) {
                current.onEndOfSpeech();
            }
            current.onResult(result, last);
        });
    }

    public void stopListening() {
        RecognizerListener current = listener;
        if (current == null) {
            return;
        }
        listener = null;
        RecognizerResult result = new RecognizerResult(format("", sentences + 1, true));
        mainHandler.post(() -> {
            current.onEndOfSpeech();
            current.onResult(result, true);
        });
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        if (recognizer == this) {
            recognizer = null;
        }
        return true;
    }

    private String format(String text, int sentence, boolean last) {
        if ("plain".equals(parameters.get("result_type"))) {
            return text;
        }
        try {
            JSONArray words = new JSONArray();
            if (!text.isEmpty()) {
                words.put(new JSONObject().put("bg", 0)
                        .put("cw", new JSONArray().put(new JSONObject().put("sc", 0).put("w", text))));
            }
            return new JSONObject().put("sn", sentence).put("ls", last).put("bg", 0).put("ed", 0)
                    .put("ws", words).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
