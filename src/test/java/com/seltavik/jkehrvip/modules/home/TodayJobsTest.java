/*
 * Drives what the today tab's rows open, plus the health tab's headlines, after a login. It covers
 * paging through headlines, opening articles, sending chat messages and the windmill screen fed by
 * a scripted audio source. It also covers voice input for blood pressure and weight. @Before logs
 * in, grants audio recording, opens the main screen and waits for the rows, so main is ready in
 * every test. touch builds raw MotionEvents for drags and holds. say holds the record button while
 * the recognizer is handed the words. The result screens are then filled, validated and saved.
 */
package com.seltavik.jkehrvip.modules.home;

import static com.seltavik.jkehrvip.Ui.tap;
import static com.seltavik.jkehrvip.modules.main.MainScreenTest.row;
import static com.seltavik.jkehrvip.modules.main.MainScreenTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.iflytek.cloud.SpeechRecognizer;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.Ui;
import com.seltavik.jkehrvip.modules.headlines.details.HeadLineDetailActivity;
import com.seltavik.jkehrvip.modules.headlines.list.HeadLineActivity;
import com.seltavik.jkehrvip.modules.health.main.HealthFragment;
import com.seltavik.jkehrvip.modules.health.manager.HealthManagerActivity;
import com.seltavik.jkehrvip.modules.im.activity.ChatActivity;
import com.seltavik.jkehrvip.modules.main.MainActivity;
import com.seltavik.jkehrvip.modules.main.MainScreenTest;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinput.VoiceInputActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.VIRBloodPressActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.VIRWeightActivity;
import com.velrilio.BelowActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The jobs the today tab opens (and the headlines of the health tab), after a login, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TodayJobsTest {
    private MainActivity main;
    /** The loudness of what the microphone hears, as a 16-bit sample. */
    private volatile short sound;

    @Before
    public void openToday() throws Exception {
        Ui.logIn("13900001234");
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main = MainScreenTest.openMain();
        Ui.await(() -> row(main, "去阅读") != null);
    }

    private static void touch(View view, int action, float y) {
        // The down time and event time are both now; the views here only read the action and the
        // position.
        long now = SystemClock.uptimeMillis();
        // x is the view's horizontal middle, y comes from the caller, and 0 is the meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
    }

    private static void flipUp(View pages) {
        // A drag from 80% to 20% of the view's height in two moves. The second of looper time
        // afterwards lets the flip and any page load it starts finish.
        touch(pages, MotionEvent.ACTION_DOWN, pages.getHeight() * 0.8f);
        touch(pages, MotionEvent.ACTION_MOVE, pages.getHeight() * 0.5f);
        touch(pages, MotionEvent.ACTION_MOVE, pages.getHeight() * 0.2f);
        touch(pages, MotionEvent.ACTION_UP, pages.getHeight() * 0.2f);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** The button of the today row whose title is given. */
    private static View action(TextView title) {
        // The title sits two levels inside its row, so its grandparent is the row whose action
        // button is wanted.
        return ((View) title.getParent().getParent()).findViewById(R.id.tv_task_action);
    }

    /** Holds the record button of the voice input the row opens while the user says the words. */
    private static void say(String words) throws Exception {
        say(words, MotionEvent.ACTION_UP);
    }

    /** As say(words), the hold ending with the given touch action: a release, or a cancelled gesture. */
    private static void say(String words, int end) throws Exception {
        // The row's action opens the voice input screen.
        VoiceInputActivity voice = Ui.open(VoiceInputActivity.class);
        View record = voice.findViewById(R.id.iv_record);
        touch(record, MotionEvent.ACTION_DOWN, 1);
        // Idling lets the press start listening before any words are handed in.
        shadowOf(Looper.getMainLooper()).idle();
        // Hands the words to the recognizer while the button is still held.
        SpeechRecognizer.getRecognizer().hear(words, false);
        touch(record, end, 1);
    }

    @Test
    public void theHeadlinesPageOnAsTheyAreReadAndANewsOpensItsArticle() throws Exception {
        tap(main.findViewById(R.id.rb_main_health));
        Ui.await(() -> shown(main, HealthFragment.class) != null);
        tap(shown(main, HealthFragment.class).findViewById(R.id.ll_headline_more));
        HeadLineActivity headlines = Ui.open(HeadLineActivity.class);
        View pages = headlines.findViewById(R.id.fvc_headline);
        // More than two texts means the first page of headlines has filled.
        Ui.await(() -> Ui.texts(pages).size() > 2);
        List<String> first = Ui.texts(pages);
        flipUp(pages);
        List<String> second = Ui.texts(pages);
        // One flip must change the page on show.
        assertNotEquals(first, second);
        // the second page was the last one loaded; the next pages come as it is reached
        Ui.await(() -> {
            // Each poll flips once more and checks again, so the wait covers the time the next
            // page takes to load.
            flipUp(pages);
            return !Ui.texts(pages).equals(second);
        });
        // The first text of the page on show is used as the headline to open.
        String title = Ui.texts(pages).get(0);
        Ui.tap(pages, title);
        HeadLineDetailActivity detail = Ui.open(HeadLineDetailActivity.class);
        String url = detail.getIntent().getStringExtra("url");
        // The detail loads exactly the URL its intent carries, and the intent carries the tapped
        // title.
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.wv_headline)).getLastLoadedUrl());
        assertEquals(title, detail.getIntent().getStringExtra("headlineTitle"));
    }

    @Test
    public void theHeaderAndTheReadRowOpenTheirArticles() throws Exception {
        View today = shown(main, HomeFragment.class);
        // The sticky-header view wraps a plain ListView, and the header row's parent chain is
        // walked up to that list.
        ListView list = ((StickyListHeadersListView) today.findViewById(R.id.slv_home)).getWrappedList();
        // Scrolling to the top lays the header row out, so its views can be found.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView wisdom = today.findViewById(R.id.tv_wisdom_desc);
        View header = wisdom;
        // Climbs until reaching the direct child of the list, the row that takes the click.
        while (header.getParent() != list) {
            header = (View) header.getParent();
        }
        // Waits until the header's text has loaded, so its article is known before the click.
        Ui.await(() -> wisdom.getText().length() > 0);
        header.performClick();
        HeadLineDetailActivity article = Ui.open(HeadLineDetailActivity.class);
        String headerUrl = shadowOf((WebView) article.findViewById(R.id.wv_headline)).getLastLoadedUrl();
        assertTrue(headerUrl, headerUrl.contains("app/home/article/"));

        tap(row(main, "去阅读"));
        article = Ui.open(HeadLineDetailActivity.class);
        String rowUrl = shadowOf((WebView) article.findViewById(R.id.wv_headline)).getLastLoadedUrl();
        assertTrue(rowUrl, rowUrl.contains("app/home/article/"));
        // The header and the reading row lead to different articles.
        assertNotEquals(headerUrl, rowUrl);
    }

    @Test
    public void aTextSentInTheChatShowsAndComesBackWhenItReopensAndABlankOneIsNotSent() throws Exception {
        tap(row(main, "去咨询"));
        ChatActivity chat = Ui.open(ChatActivity.class);
        RecyclerView messages = chat.findViewById(R.id.rv_chat_messages);
        EditText input = chat.findViewById(R.id.edt_chat_input);
        // One message is shown at the start, before anything is sent.
        Ui.await(() -> messages.getAdapter().getItemCount() == 1);
        input.setText("最近血压有点高");
        tap(chat.findViewById(R.id.btn_chat_send));
        // Sending shows the text and empties the input.
        Ui.await(() -> Ui.texts(messages).contains("最近血压有点高") && input.length() == 0);
        // A text of only spaces, which must not reach the server.
        input.setText("   ");
        tap(chat.findViewById(R.id.btn_chat_send));
        chat.finish();

        tap(row(main, "去咨询"));
        ChatActivity again = Ui.open(ChatActivity.class);
        RecyclerView reopened = again.findViewById(R.id.rv_chat_messages);
        Ui.await(() -> Ui.texts(reopened).contains("最近血压有点高"));
        // Two items after reopening: the opening message and the sent text, with nothing for the
        // blank one.
        assertEquals(2, reopened.getAdapter().getItemCount());
        // the server refuses a blank text, so the app sending one would show its refusal
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theConsultRowLeftBeforeItsChatLoginEndsOpensNothing() throws Exception {
        MainActivity today = Ui.open(MainActivity.class, null);
        Ui.await(() -> row(today, "去咨询") != null);
        // No idle between the tap and leaving: the login's answer is posted to the main thread.
        row(today, "去咨询").performClick();
        // Leaving right after the click keeps the chat login's answer queued; the following second
        // of idling lets it run.
        Ui.closeScreens();
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // No screen may have been started for the closed tab.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void theWindmillTurnsOnALoudMicrophoneAndNotOnAQuietOne() throws Exception {
        // Each read fills the buffer with the current sound value and sleeps 20 ms, so samples
        // arrive at a steady pace. An interrupt returns -1 to end the reading.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                Arrays.fill(buffer, offset, offset + size, sound);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return -1;
                }
                return size;
            }
        });
        // 100 is a quiet level for a 16-bit sample, whose largest value is 32767.
        sound = 100;
        tap(row(main, "去训练"));
        BelowActivity windmill = Ui.open(BelowActivity.class);
        View blade = windmill.findViewById(com.velrilio.R.id.activity_blow_windmill);
        // Pressing the button starts listening.
        touch(windmill.findViewById(com.velrilio.R.id.activity_blow_btn), MotionEvent.ACTION_DOWN, 1);
        // About a second of reads at the quiet level, with the looper idled between them.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Quiet input must leave the blade at rotation 0.
        assertEquals(0f, blade.getRotation(), 0f);
        // 10000 is loud, and the blade must start turning.
        sound = 10000;
        Ui.await(() -> blade.getRotation() != 0f);
        // leaving the screen stops its microphone and its turning
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(windmill);
        // Removes the scripted source once the test is done with it.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void aBloodPressureSaidIsShownRefusedWithAFieldEmptiedAndSaved() throws Exception {
        // The row's action button, not the row itself, opens voice input.
        tap(action(row(main, "记录血压")));
        say("高压128低压82");
        VIRBloodPressActivity result = Ui.open(VIRBloodPressActivity.class);
        EditText low = result.findViewById(R.id.edt_low_press);
        // The spoken words are split into the two fields: 128 goes to high and 82 to low.
        assertEquals("128", ((EditText) result.findViewById(R.id.edt_high_press)).getText().toString());
        assertEquals("82", low.getText().toString());
        // With the low field emptied, confirm is refused by a toast naming that field.
        low.setText("");
        tap(result.findViewById(R.id.btn_confirm));
        assertEquals("低压不能为空", ShadowToast.getTextOfLatestToast());
        low.setText("82");
        tap(result.findViewById(R.id.btn_confirm));
        Ui.awaitToast("提交成功");

        // The saved reading is the newest, so the health tab shows it as 128/82  mmHg.
        tap(main.findViewById(R.id.rb_main_health));
        Ui.await(() -> shown(main, HealthFragment.class) != null
                && Ui.texts(shown(main, HealthFragment.class)).contains("128/82  mmHg"));
    }

    @Test
    public void aWeightSaidIsShownRefusedWithoutAHeightAndSaved() throws Exception {
        tap(action(row(main, "记录体重")));
        say("体重63.5公斤");
        VIRWeightActivity result = Ui.open(VIRWeightActivity.class);
        // The spoken 63.5 kg fills the weight field.
        assertEquals("63.5", ((EditText) result.findViewById(R.id.edt_weight)).getText().toString());
        EditText height = result.findViewById(R.id.edt_height);
        // With height empty, confirm is refused; entering 170 then lets the save go through.
        height.setText("");
        tap(result.findViewById(R.id.btn_confirm));
        assertEquals("身高不能为空", ShadowToast.getTextOfLatestToast());
        height.setText("170");
        tap(result.findViewById(R.id.btn_confirm));
        Ui.awaitToast("提交成功");

        tap(main.findViewById(R.id.rb_main_health));
        Ui.await(() -> shown(main, HealthFragment.class) != null);
        tap(shown(main, HealthFragment.class).findViewById(R.id.ll_vital_sign));
        HealthManagerActivity hub = Ui.open(HealthManagerActivity.class);
        // The hub shows the weight that was spoken and saved.
        Ui.await(() -> "63.5".equals(((TextView) hub.findViewById(R.id.tv_weight_value)).getText().toString()));
    }

    @Test
    public void aWeightTypedFromItsPointIsClearedAndOneWithTwoDecimalsKept() throws Exception {
        // Opened without an intent, to check the weight field's input rule on its own.
        VIRWeightActivity result = Ui.open(VIRWeightActivity.class, null);
        EditText weight = result.findViewById(R.id.edt_weight);
        // A lone decimal point is removed, leaving the field empty.
        weight.setText(".");
        assertEquals("", weight.getText().toString());
        // A value with two decimals is kept as typed.
        weight.setText("100.25");
        assertEquals("100.25", weight.getText().toString());
    }

    /** Says the words on the 记录血压 row, the hold ending with the given action; 128/82 must be shown. */
    private void bloodPressure128Over82Shown(String words, int end) throws Exception {
        // Opens the voice input from the blood pressure row's action button.
        tap(action(row(main, "记录血压")));
        say(words, end);
        VIRBloodPressActivity result = Ui.open(VIRBloodPressActivity.class);
        assertEquals("128", ((EditText) result.findViewById(R.id.edt_high_press)).getText().toString());
        assertEquals("82", ((EditText) result.findViewById(R.id.edt_low_press)).getText().toString());
    }

    @Test
    public void aBloodPressureSaidWhileTheHoldIsCancelledIsShown() throws Exception {
        // ACTION_CANCEL ends the hold as a cancelled gesture, and the spoken reading must still be
        // used.
        bloodPressure128Over82Shown("高压128低压82", MotionEvent.ACTION_CANCEL);
    }

    @Test
    public void aBloodPressureSaidLowFirstIsShown() throws Exception {
        // With the low value said first, 128 must still land in high and 82 in low.
        bloodPressure128Over82Shown("低压82高压128", MotionEvent.ACTION_UP);
    }
}
