package com.velrilio.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

/**
 * Records from the microphone on its own thread and, for each buffer loud enough to be someone
 * blowing into it, sends message 0 (the windmill screen's MSG_START) to the handler it was given.
 */
public class WindmillManager implements WindmillController {
    private static final int SAMPLE_RATE = 8000;
    private static final int MSG_BLOW = 0;
    /** Loudness in dB (of 16-bit samples) above which a buffer counts as blowing. */
    private static final double BLOW_THRESHOLD_DB = 70;

    private static WindmillManager instance;

    private volatile Handler handler;
    /** The thread recording now; null while not listening. */
    private volatile Thread recorder;

    private WindmillManager() {
    }

    /**
     * The one controller, now telling the given handler of the blowing.
     */
    public static synchronized WindmillManager getInstance(Handler handler) {
        if (instance == null) {
            instance = new WindmillManager();
        }
        instance.handler = handler;
        return instance;
    }

    @Override
    public synchronized void start() {
        if (recorder == null) {
            recorder = new Thread(this::record);
            recorder.start();
        }
    }

    @Override
    public synchronized void shutDown() {
        recorder = null;
    }

    @Override
    public synchronized void destory() {
        shutDown();
        handler = null;
    }

    private void record() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            finished();
            return;
        }
        short[] buffer = new short[bufferSize / 2];
        audioRecord.startRecording();
        try {
            while (recorder == Thread.currentThread()) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    break;
                }
                double sumOfSquares = 0;
                for (int i = 0; i < read; i++) {
                    sumOfSquares += buffer[i] * buffer[i];
                }
                double volume = 10 * Math.log10(sumOfSquares / Math.max(read, 1));
                Handler target = handler;
                if (volume > BLOW_THRESHOLD_DB && target != null) {
                    target.sendEmptyMessage(MSG_BLOW);
                }
            }
        } finally {
            audioRecord.stop();
            audioRecord.release();
            finished();
        }
    }

    /** Lets start record again once this thread has stopped on its own. */
    private synchronized void finished() {
        if (recorder == Thread.currentThread()) {
            recorder = null;
        }
    }
}
