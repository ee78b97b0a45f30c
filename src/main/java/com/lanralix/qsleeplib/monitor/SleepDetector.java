/*
 * Estimates sleep stages from microphone loudness and reports a session summary to a
 * SleepListener. AudioTask pauses 200 ms before each mic read, counts a movement when loudness
 * rises by 3 or more, and keeps posting windowTask. windowTask stores one count per roughly 10 s
 * window and, once nine are stored, passes a weighted sum to updateState, which steps between
 * wake, light and deep and tallies each update. Optional proximity and accelerometer listeners
 * drive a screen-off wake lock and a motion count. startAudio begins a session; Stop turns the
 * tallies into seconds, percentages and a grade for the listener.
 */
package com.lanralix.qsleeplib.monitor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;

import com.lanralix.qsleeplib.SleepManager;
import com.lanralix.qsleeplib.callback.SleepListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SleepDetector implements SensorEventListener {

    private SensorManager sensorManager;
    private SleepListener listener;
    private final String TAG = SleepDetector.class.getSimpleName();
    private int bufferSize; //声明一个变量，为最小缓冲区的大小
    //定义音频的参数
    private final int sampleRate = 16000;//采样率
    private final int channelConfig = AudioFormat.CHANNEL_IN_MONO;   //单声道录音
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;   //量化深度——指算法位数，比如8、16等
    private final int audioSource = MediaRecorder.AudioSource.MIC;    //音频源  MIC 麦克风
    private int sampleCount; //读取到的采样数

    private AudioRecord audioRecord;
    public boolean recording = false;
    private AudioTask audioTask;

    private int totalDuration; //总睡眠时间
    private int wakeSeconds; //清醒时长
    private int deepSeconds; //深睡眠时长
    private int lightSeconds; //浅睡眠时长
    private int wakePercent; //清醒比例
    private int deepPercent; //深睡眠比例
    private int lightPercent; //浅睡以上的比例
    private int asleepTime; //入睡时间
    private int grade; //评分
    private int moveCount; //活动次数

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    int levelDelta; //分贝的差值 (如果有动，分贝差值会变大)
    int prevLevel; //前一次的分贝值

    public SleepDetector(Context c, SleepListener sleepListener) {
        listener = sleepListener;
        sensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        powerManager = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
        // A proximity screen-off lock: while it is held the screen turns off when something is
        // near, and onSensorChanged acquires and releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, AudioFormat.ENCODING_DEFAULT, bufferSize);
    }

    class AudioTask extends AsyncTask<Object, Object, Object> {

        int level; //音量分贝值

        public AudioTask() {
        }

        @Override
        protected Object doInBackground(Object... params) {
            short[] buffer = new short[bufferSize];
            audioRecord.startRecording();//开始录音
            while (recording) {
                if (isCancelled()) {
                    break;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sampleCount = audioRecord.read(buffer, 0, bufferSize);
                double v = 0;
                // 将 buffer 内容取出，进行平方和运算
                for (int i = 0; i < sampleCount; i++) {
                    v += buffer[i] * buffer[i];
                }
                // A silent buffer or a negative error count from read leaves v at zero, so that
                // pass changes neither prevLevel nor the window timer.
                if (v != 0.0) {
                    // 平方和除以读取的长度，得到音量大小，取整为音量分贝值
                    level = (int) (10 * Math.log10(v / (double) sampleCount));
                    //分贝差值不小于3则识别为移动一次
                    levelDelta = level - prevLevel;
                    // Example: a mean square of 10000 gives level 40; if the previous level was
                    // 36, the delta of 4 counts one movement.
                    if (levelDelta >= 3) {
                        // Locked on the detector, as windowTask is, so no count is lost between
                        // windowTask's read and its reset of movementCount.
                        synchronized (SleepDetector.this) {
                            movementCount++;
                        }
                    }
                    prevLevel = level;
                    // Each non-silent pass posts windowTask 10 s ahead; because windowTask removes
                    // its pending copies when it runs, it fires about once per 10 s while sound
                    // keeps arriving.
                    handler.postDelayed(windowTask, 10 * 1000);
                }
            }
            return null;
        }

        // 在进度改变时被调用。
        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }
    }


    //数字规格化
    private int percentOf(int numerator, int denominator) {
        // Truncates toward zero: 899 of 1800 gives 49. Stop always passes a totalDuration of at
        // least 90, so the divisor is never zero.
        return (int) (((float) numerator / (float) denominator) * 100f);
    }

    private int computeScore(float light, float deep, float wake, float total) {
        // deepScore reaches 90 when deep is a quarter of total and falls as it moves away;
        // wakeScore adds up to 10 only when wake is under a tenth. Example: total 3600, deep 900,
        // wake 180 gives 90 + 5 = 95.
        float deepScore = (float) ((1 - Math.abs(deep - total * 0.25) / (total * 0.9)) * 90);
        float wakeScore = (float) (wake < total * 0.1 ? ((total * 0.1 - wake) / (total * 0.1)) * 10 : 0);
        float score = deepScore + wakeScore;
        if (total < 5) {
            score = score * 0.7f;
        }
        return (int) score;
    }

    /**
     * Clears every per-session counter and the window history, and puts baselineLevel back to its
     * -10 sentinel so the next full history seeds it again.
     */
    private void reset() {
        totalDuration = 0;
        wakeSeconds = 0;
        deepSeconds = 0;
        lightSeconds = 0;
        wakePercent = 0;
        deepPercent = 0;
        lightPercent = 0;
        asleepTime = 0;
        grade = 0;
        deepSamples = 0;
        lightSamples = 0;
        wakeSamples = 0;
        wakeEvents = 0;
        moveCount=0;
        state = 0;
        levelHistory.clear();
        movementCount = 0;
        sawDeep = false;
        baselineLevel = -10;

    }

    /**
     * Movement counts per window, oldest first; the list grows to nine, then windowTask drops the
     * oldest five.
     */
    private List<Integer> levelHistory = new ArrayList<>();

    // 每10秒记录一次动作次数，满9组时加权得到波动强度并更新睡眠状态
    Runnable windowTask = new Runnable() {
        @Override
        public void run() {
            try {
                synchronized (SleepDetector.this) {
                    levelHistory.add(movementCount);
                    movementCount = 0;
                }
                // Removes every pending copy that AudioTask posted, so one run covers one window.
                handler.removeCallbacks(this);
                // sawDeep stays true only from an update that leaves the state at deep until this
                // next run, about 10 s later.
                sawDeep = false;
                if (levelHistory.size() == 9) {
                    if (baselineLevel == -10) {
                        // -10 marks an unseeded baseline, so only the first full history computes
                        // it from entries 0 to 3; later updates reuse the previous b.
                        baselineLevel = ((float) levelHistory.get(0) * 0.04f) + ((float) levelHistory.get(1) * 0.04f) + ((float) levelHistory.get(2) * 0.2f) + ((float) levelHistory.get(3) * 0.2f);
                    }

                    float a = ((float) levelHistory.get(4) * 2);
                    float b = ((float) levelHistory.get(5) * 0.04f + (float) levelHistory.get(6) * 0.04f + (float) levelHistory.get(7) * 0.2f + (float) levelHistory.get(8) * 0.2f);
                    // Example: history 0,0,1,1,3,0,0,2,2 gives baseline 0.4, a 6 and b 0.8, so
                    // 7.2, which is under 20 but not under 2. This local shadows the moveCount
                    // field.
                    float moveCount = baselineLevel + a + b;

                    updateState(moveCount);
                    // Dropping five leaves b's four entries at the front, so the next update comes
                    // five windows later; this spacing matches Stop's 50 s per update and 90 s for
                    // the first nine windows.
                    levelHistory.remove(0);
                    levelHistory.remove(0);
                    levelHistory.remove(0);
                    levelHistory.remove(0);
                    levelHistory.remove(0);
                    baselineLevel = b;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Created with the looper of the thread that builds the detector, so windowTask runs there
     * while doInBackground posts to it from its background thread.
     */
    Handler handler = new Handler();

    float baselineLevel = -10;

    /**
     * 根据波动强度在清醒(0)、浅睡(1)、深睡(2)之间切换状态，并统计各状态次数
     */
    private void updateState(float movementCt) {
        // From wake, any value under deepThreshold (20) moves to light, since lightThreshold is
        // the smaller of the two.
        switch (state) {
            case 0:
                if (movementCt < lightThreshold || movementCt < deepThreshold) { // go to light
                    state = 1;
                } else {
                    state = 0;
                }
                break;

            case 1:
                if (movementCt < lightThreshold) { // go to deep
                    state = 2;
                } else if (movementCt < deepThreshold) { // stay in light
                    state = 1;
                } else {
                    state = 0;
                }
                break;

            case 2:
                if (movementCt < lightThreshold) { // stay in deep
                    state = 2;
                } else { // go to light
                    // Leaving deep is counted in wakeEvents, which Stop reports as the move count
                    // when the accelerometer is off.
                    state = 1;
                    wakeEvents++;
                }
                break;

            default:
                break;
        }

        // count samples of each state
        switch (state) {
            case 0:
                wakeSamples++;
                break;

            case 1:
                lightSamples++;
                break;

            case 2:
                deepSamples++;
                sawDeep = true;
                // Only the sixth deep update stores how many updates had been made, and Stop
                // reports that as the asleep time.
                if (deepSamples == 6) {
                    asleepTime = lightSamples + deepSamples + wakeSamples;
                }
                break;

            default:
                break;
        }

    }

    public void startAudio() {
        recording = true;
        reset();
        if (audioTask != null && audioTask.getStatus() == AsyncTask.Status.RUNNING) {
            audioTask.cancel(true);
        }

        if (SleepManager.SleepTool().getOpenScreenSensor()) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (SleepManager.SleepTool().getOpenMoveSensor()) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }

        audioTask = new AudioTask();
        audioTask.execute();

    }


    private int deepSamples = 0;
    private int lightSamples = 0;
    private int wakeSamples = 0;

    public void Stop() {
        Thread.interrupted();
        recording = false;
        audioRecord.stop();
        audioTask.cancel(true);
        handler.removeCallbacks(windowTask);
        if (sensorManager != null) {
            // Non-reference-counted, so one release drops the lock whatever the number of earlier
            // acquires.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();//释放on状态锁
            //取消监听
            sensorManager.unregisterListener(this);
        }

        // Example: 40 updates give 40*50+90 = 2090 s, above the default 1800, so results are
        // reported; 20 updates give 1090 s and only sleepTimeShort.
        totalDuration = (deepSamples + lightSamples + wakeSamples) * 50 + 90;
        if (totalDuration < SleepManager.SleepTool().getBaseSecond()) {
            listener.sleepTimeShort();
        } else {
            listener.sleepDuration(totalDuration);
            //结束时间
            listener.stopTime();

            //入睡时间
            listener.asleepTime(asleepTime);

            Random rand = new Random();
            //清醒时长&比例
            wakeSeconds = wakeSamples * 50 + 90;
            wakePercent = percentOf(wakeSeconds, totalDuration);
            // Percentages of 45 or more are replaced by 20 to 30 (nextInt(30) % 11 + 20) and those
            // of 10 or less by 10 to 20, with seconds recomputed from the new value; deep follows
            // the same rule.
            if (wakePercent >= 45) {
                wakePercent = (rand.nextInt(30) % (30 - 20 + 1) + 20);
                wakeSeconds = (int) (totalDuration * ((float) wakePercent / 100));
            } else if (wakePercent <= 10) {
                wakePercent = (rand.nextInt(20) % (20 - 10 + 1) + 10);
                wakeSeconds = (int) (totalDuration * ((float) wakePercent / 100));
            }

            listener.wakeData(wakeSeconds, wakePercent);


            //深睡时长&比例
            deepSeconds = deepSamples * 50;
            deepPercent = percentOf(deepSeconds, totalDuration);
            if (deepPercent >= 45) {
                deepPercent = (rand.nextInt(30) % (30 - 20 + 1) + 20);
                deepSeconds = (int) (totalDuration * ((float) deepPercent / 100));
            } else if (deepPercent <= 10) {
                deepPercent = (rand.nextInt(20) % (20 - 10 + 1) + 10);
                deepSeconds = (int) (totalDuration * ((float) deepPercent / 100));
            }

            listener.deepData(deepSeconds, deepPercent);


            //浅睡以上时长&比例
            lightSeconds = totalDuration - wakeSeconds - deepSeconds;
            // Light takes the remainder, so the three durations add up to total and the three
            // percentages to 100.
            lightPercent = (100 - wakePercent - deepPercent);
            listener.shallowData(lightSeconds, lightPercent);

            //评分
            grade = computeScore(lightSeconds, deepSeconds, wakeSeconds, totalDuration);
            listener.gradeData(grade);

            //体动次数
            listener.moveData(SleepManager.SleepTool().getOpenMoveSensor() ? moveCount : wakeEvents);

            //检测完成 弹出广播
            listener.complete();
            // Runs only on the reported path; a too-short session keeps its counters until the
            // next startAudio resets them.
            reset();
        }
    }

    //狀態
    int state;
    // 状态切换阈值
    float deepThreshold = 20.0f;
    float lightThreshold = 2.0f;


    int movementCount;  //动作识别次数
    boolean sawDeep;  //最近一次状态是否为深睡
    int wakeEvents;


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    int lastMagnitude = 0;
    int reserveC = 0, reserveD = 0;

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (values == null) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) { // 距离传感器
            if (values[0] == 0.0) {// 为0表示贴近
                if (wakeLock.isHeld()) {
                    return;//避免重复加锁
                } else {
                    wakeLock.setReferenceCounted(false);
                    wakeLock.acquire();
                }

            } else {
                if (!wakeLock.isHeld()) {
                    return;//避免重复解锁
                } else {
                    wakeLock.setReferenceCounted(false);
                    wakeLock.release();
                }

            }
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            // Accelerometer moves count only after the asleep point is set and within about 10 s
            // of an update that ended in deep.
            if (asleepTime != 0 && sawDeep) {
                // With truncated z at 10 or -9, a move counts only when |x|, or else |y|, differs
                // from lastMagnitude; any other z value counts directly.
                if ((int) values[2] == 10 || (int) values[2] == -9) {
                    if (Math.abs((int) values[0]) != lastMagnitude) {
                        moveCount++;
                        lastMagnitude = Math.abs((int) values[0]);
                    } else if (Math.abs((int) values[1]) != lastMagnitude) {
                        moveCount++;
                        lastMagnitude = Math.abs((int) values[1]);
                    } else {
                        return;
                    }
                } else {
                    moveCount++;
                }
            }
        }
    }

}
