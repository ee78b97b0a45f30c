/*
 * Runs a multi-step data sync with a connected band. startSync queues steps on a single worker
 * thread; each step sends a request through the command sender and then waits on a shared lock.
 * The listener callbacks (onDataSent, onDataReceived and onRawDataReceived) run on other threads,
 * store the reply and notify the worker. When a step's data arrives, verifyReceivedLength checks
 * the byte total, parses and reports the samples, then queues the next step or, after the last
 * one, reads today's totals, sleep and ECG data before finishSync reports the end. The syncing
 * flag is guarded by the object's own monitor; all per-step state is read and written under lock.
 */
package com.garmetor.wristband;

import android.support.annotation.NonNull;

import com.garmetor.wristband.protocol.transport.PacketBody;
import com.garmetor.wristband.protocol.transport.PacketHeader;
import com.garmetor.wristband.protocol.transport.SyncListener;
import com.garmetor.wristband.protocol.transport.CommandSender;
import com.garmetor.wristband.protocol.command.CommandBuilder;
import com.garmetor.wristband.util.BytesReader;
import com.garmetor.wristband.bean.EcgData;
import com.garmetor.wristband.bean.HeartRateSample;
import com.garmetor.wristband.bean.SleepRecord;
import com.garmetor.wristband.bean.SyncConfig;
import com.garmetor.wristband.bean.TodayTotal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

class SyncDataHelper implements SyncListener {

    static final String TAG = "SyncDataHelper";

    static final boolean DEBUG = false;

    /**
     * Methods are called on the worker thread or on whichever thread delivers a packet.
     * onSyncDataStart gets 0 once step 0 starts receiving data, or 1, 2 or 3 when step 0 ends
     * without data; onSyncDataEnd gets the final outcome of the sync.
     */
    public interface SyncDataCallback {

        void onSyncDataStart(int type);
        void onSyncDataResult(List<HeartRateSample> datas);
        void onEcgDataResult(List<EcgData> datas);
        void onTodayTotalDataResult(TodayTotal total);
        void onSleepTotalDataResult(List<SleepRecord> sleeps);
        void onSyncDataEnd(boolean success);
    }

    /**
     * WAIT_STEP_MS paces polling in waitWhileSyncing and the raw-frame loop in readEcgData. Every
     * other lock.wait uses WAIT_TIMEOUT_MS, so a missing reply stalls a step for at most about ten
     * seconds.
     */
    private static final long WAIT_STEP_MS = 1000;
    private static final long WAIT_TIMEOUT_MS = 10000;//10s

    /**
     * These are the values of syncResult: the state reply's first byte 0, 1 or 2 maps to IDLE, ONE
     * or TWO, and anything else maps to UNKNOWN. STATE_IDLE also serves as step index 0 in
     * startSyncStep.
     */
    private static final int STATE_UNKNOWN = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_ONE = 1;
    private static final int STATE_TWO = 2;

    /**
     * These are the step codes placed in the commands array. Each step sends its code as the
     * single byte of sendReadData, and verifyReceivedLength passes it to the parser; prepare and
     * start always lead the array.
     */
    static final byte TYPE_PREPARE = 1;
    static final byte TYPE_START = 2;

    static final byte TYPE_HEART_RATE = 3;
    static final byte TYPE_OXYGEN = 4;
    static final byte TYPE_ULTRAVIOLET = 5;
    static final byte TYPE_BLOOD_PRESSURE = 10;
    static final byte TYPE_RESPIRATORY = 11;
    static final byte TYPE_CODE_12 = 12;
    static final byte TYPE_CODE_13 = 13;
    static final byte TYPE_CODE_15 = 15;

    private static final byte TYPE_CODE_6 = 6;
    private static final byte TYPE_CODE_7 = 7;
    private static final byte TYPE_CODE_8 = 8;
    private static final byte TYPE_CODE_9 = 9;

    /**
     * These are the accepted ranges for the two blood-pressure inputs; a value outside its range
     * is replaced by the default before samples are generated.
     */
    public static final int MIN_LOW_BOUND = 80;
    public static final int DEFAULT_LOW_VALUE = 120;
    public static final int MAX_LOW_BOUND = 200;
    public static final int MIN_HIGH_BOUND = 40;
    public static final int DEFAULT_HIGH_VALUE = 80;
    public static final int MAX_HIGH_BOUND = 120;

    private static final Random random = new Random();

    private BandConnection device;
    private CommandSender commandSender;
    private SyncDataCallback callback;

    /**
     * The step list built by setSyncConfig. Null means no config was given, and startSync then
     * falls back to the two-step default.
     */
    private byte[] commands;

    private boolean sleepEnabled = false;
    private boolean languageEnabled = false;
    private volatile boolean ecgEnabled = false;

    /**
     * Guarded by synchronized(this) rather than lock, so startSync, finishSync,
     * onConnectionChanged and waitWhileSyncing can test it while the worker holds lock.
     */
    private boolean syncing = false;

    private AtomicInteger pendingCount = new AtomicInteger(0);

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Index into currentCommands of the step now running. Each step sets it at its start, and
     * verifyReceivedLength reads it to pick the step code and to detect the last step.
     */
    private int currentIndex = 0;

    /**
     * collecting is true from the data-start reply until the data-end reply or a ten-second gap.
     * chunkReceived records whether any chunk arrived during the current wait, and receivedChunks
     * holds payloads in arrival order for the length check and the parser.
     */
    private boolean collecting = false;
    private boolean chunkReceived = false;
    private List<byte[]> receivedChunks;

    /**
     * Monitor for all step state. Every wait in this class releases it, which lets the listener
     * callbacks enter their synchronized blocks, store a reply and notify the waiting worker.
     */
    private final Object lock = new Object();

    /**
     * At step 0, ecgWaiting starts false and onDataSent sets it from the ack of a major-2, minor-1
     * send, so it records whether that send succeeded; at later steps it starts true.
     */
    private boolean ecgWaiting = false;
    /**
     * ecgCapturing is volatile because isEcgCapturing reads it without the lock; while it is true,
     * onRawDataReceived collects frames. ecgCapturingFlag marks the wait after sendLanguage, so
     * only during that wait does a major-2, minor-50 send wake the worker.
     */
    private volatile boolean ecgCapturing;
    private boolean ecgCapturingFlag = false;
    /**
     * During raw capture, ackReceived means a frame arrived since the last check; after the end
     * frame, it means the byte totals matched.
     */
    private boolean ackReceived;
    private int syncResult = STATE_UNKNOWN;

    /**
     * pendingHeader holds the latest start frame until the next frame shows whether it is data or
     * the header for the end check. expectedLength stays 0 until the end frame arrives and then
     * holds the header's 16-bit length.
     */
    private byte[] pendingHeader;
    private int expectedLength;
    /**
     * Snapshot of commands taken by startSync. setSyncConfig always assigns a new array, so a
     * config change during a sync does not alter the running step list.
     */
    private byte[] currentCommands;

    /**
     * Each pending flag is true only while the worker waits for that reply. A late or unrequested
     * reply still reaches the callback but does not touch the result flag.
     */
    private boolean todayTotalPending = false;
    private boolean todayTotalResult = false;
    private boolean sleepPending = false;
    private boolean sleepResult = false;

    /**
     * Each flag is true when that step returned no samples. The heart-rate step, which
     * setSyncConfig places after these three, reads the flags to decide which generated lists to
     * emit.
     */
    private boolean oxygenDone;
    private boolean bloodPressureDone;
    private boolean respiratoryDone;

    /**
     * Builds one oxygen sample per input sample, with the same timestamp and a random value from
     * 96 to 99 (nextInt(4) gives 0 to 3); an empty input gives an empty list.
     */
    public static List<HeartRateSample> createOxygenData(List<HeartRateSample> samples) {
        List<HeartRateSample> result = new ArrayList<>(samples.size());
        Iterator<HeartRateSample> iterator = samples.iterator();
        while (iterator.hasNext()) {
            HeartRateSample sample = iterator.next();
            HeartRateSample oxygen = new HeartRateSample();
            oxygen.setTimeStamp(sample.getTimeStamp());
            oxygen.setType(TYPE_OXYGEN);
            oxygen.setValue(random.nextInt(4) + 96);
            result.add(oxygen);
        }
        return result;
    }

    /**
     * lowBound fills value and highBound fills value2. For example, 130 and 85 pass the checks and
     * become 120 and 75, so value is 120 to 139, diff is at least 45 and value2 is 75 to 94.
     */
    public static List<HeartRateSample> createBloodPressureData(List<HeartRateSample> samples, int lowBound, int highBound) {

        if (lowBound < MIN_LOW_BOUND || lowBound > MAX_LOW_BOUND) {
            lowBound = DEFAULT_LOW_VALUE;
        }

        if (highBound < MIN_HIGH_BOUND || highBound > MAX_HIGH_BOUND) {
            highBound = DEFAULT_HIGH_VALUE;
        }

        // Shifting both bounds down by 10 places the 20-wide random span around the input; for
        // example, the default 120 gives 110 to 129.
        lowBound -= 10;
        highBound -= 10;

        List<HeartRateSample> result = new ArrayList<>(samples.size());
        Iterator<HeartRateSample> iterator = samples.iterator();
        while (iterator.hasNext()) {
            HeartRateSample sample = iterator.next();
            HeartRateSample bp = new HeartRateSample();
            bp.setTimeStamp(sample.getTimeStamp());
            bp.setType(5);

            bp.setValue(random.nextInt(20) + lowBound);
            // When value is at least 20 above highBound, value2 is drawn upward from highBound;
            // otherwise it is value minus 20 minus a random 0 to 19, with abs keeping it
            // non-negative. Example: 80 and 120 become 70 and 110; value 75 gives diff -35, and a
            // draw of 10 gives value2 = 45.
            int diff = bp.getValue() - highBound;
            if (diff >= 20) {
                bp.setValue2(random.nextInt(20) + highBound);
            } else {
                int tmp = random.nextInt(20);
                bp.setValue2(Math.abs(bp.getValue() - 20 - tmp));
            }
            result.add(bp);
        }
        return result;
    }

    /**
     * Builds one sample per input sample, with its timestamp and a random value from 10 to 29.
     */
    public static List<HeartRateSample> createRespiratoryRateData(List<HeartRateSample> samples) {
        List<HeartRateSample> result = new ArrayList<>(samples.size());
        Iterator<HeartRateSample> iterator = samples.iterator();
        while (iterator.hasNext()) {
            HeartRateSample sample = iterator.next();
            HeartRateSample resp = new HeartRateSample();
            resp.setTimeStamp(sample.getTimeStamp());
            resp.setType(6);
            resp.setValue(random.nextInt(20) + 10);
            result.add(resp);
        }
        return result;
    }

    /**
     * Registers this object as a listener on the device's sender, so send and receive events for
     * packets reach it from then on.
     */
    public SyncDataHelper(BandConnection device, SyncDataCallback callback) {
        this.device = device;
        this.commandSender = device.sender;
        this.commandSender.addListener(this);
        this.callback = callback;
    }

    /**
     * Builds the step list. For example, oxygen plus heart rate gives {1, 2, 4, 3}: four steps
     * with heart rate last. A null config clears the steps and all three flags.
     */
    public void setSyncConfig(SyncConfig config) {

        if (config == null) {
            commands = null;
            sleepEnabled = false;
            languageEnabled = false;
            ecgEnabled = false;
        } else {
            List<Byte> list = new ArrayList<>();
            if (config.isUltravioletRaysEnable()) {
                list.add(TYPE_ULTRAVIOLET);
            }
            if (config.isOxygenEnable()) {
                list.add(TYPE_OXYGEN);
            }
            if (config.isBloodPressureEnable()) {
                list.add(TYPE_BLOOD_PRESSURE);
            }
            if (config.isRespiratoryRateEnable()) {
                list.add(TYPE_RESPIRATORY);
            }

            if (config.isHeartRateEnable()) {
                list.add(TYPE_HEART_RATE);
            }

            // The two leading slots hold prepare and start, so an empty selection still yields {1,
            // 2}, the same as defaultCommands.
            commands = new byte[list.size() + 2];
            commands[0] = TYPE_PREPARE;
            commands[1] = TYPE_START;

            for (int i = 0; i < list.size(); i++) {
                commands[i + 2] = list.get(i);
            }

            sleepEnabled = config.isSleepMonitorEnable();
            languageEnabled = config.isLanguageSettingEnable();
            ecgEnabled = config.isEcgEnable();
        }
    }

    /**
     * A start frame is exactly 8 bytes with a fixed 4-byte prefix; its bytes 6 and 7 later give
     * the expected length.
     */
    private boolean isStartFrame(@NonNull byte[] data) {
        return data.length == 8 && data[0] == (byte) 0xAB && data[1] == 0x00 && data[2] == 0x00 && data[3] == 0x09;
    }

    /**
     * An end frame is exactly 9 bytes with a fixed 5-byte prefix, followed by a 4-byte count at
     * offset 5.
     */
    private boolean isEndFrame(@NonNull byte[] data) {
        return data.length == 9 && data[0] == (byte) 0x05 && data[1] == 0x00 && data[2] == (byte) 0x08 &&
                data[3] == 0x00 && data[4] == (byte) 0x04;
    }

    /**
     * Every frame, whether or not it is an end frame, notifies lock so the capture loop in
     * readEcgData sees activity.
     */
    public void onRawDataReceived(@NonNull byte[] data) {

        synchronized (lock) {
            if (!ecgCapturing) {
                return;
            }

            if (pendingHeader != null && isEndFrame(data)) {
                // Reads an unsigned 16-bit value from header bytes 6 and 7; the final mask removes
                // sign extension, so 0x01 and 0x2C give 300.
                expectedLength = ((pendingHeader[6] << 8) | ((int) pendingHeader[7] & 0xFF)) & 0xFFFF;

                int length = 0;
                for (int i = 0; i < receivedChunks.size(); i++) {
                    length += receivedChunks.get(i).length;
                }

                // Compares the summed chunk lengths, including any earlier start frames that were
                // kept as data, with the count in the end frame.
                int checkLength = BytesReader.readInt(data, 5, 4, true);
                ackReceived = length == checkLength;
            } else {

                // A held start frame followed by a non-end frame is treated as data and kept, in
                // order, ahead of the new frame.
                if (pendingHeader != null) {
                    receivedChunks.add(pendingHeader);
                    pendingHeader = null;
                }

                if (isStartFrame(data)) {
                    pendingHeader = data;
                    ackReceived = true;
                } else {
                    // ArrayList.add returns true, so any data frame marks activity.
                    ackReceived = receivedChunks.add(data);
                }
            }

            lock.notify();
        }
    }

    /**
     * Returns false with no side effects when a sync is already running; otherwise it snapshots
     * the step list, clears the three per-type flags and queues step 0.
     */
    public boolean startSync() {
        synchronized (this) {
            if (syncing) {
                return false;
            }
            syncing = true;
            pendingCount.set(0);
        }

        synchronized (lock) {
            currentCommands = commands;
            if (currentCommands == null) {
                currentCommands = defaultCommands();
            }

            oxygenDone = false;
            bloodPressureDone = false;
            respiratoryDone = false;
        }

        startSyncStep(0);
        return true;
    }

    /**
     * Queues one step on the single-thread executor. Tasks run in submission order, so a
     * verification queued while a step waits runs only after that step returns. The step holds
     * lock throughout, except during waits.
     */
    private void startSyncStep(final int index) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        currentIndex = index;
                        collecting = false;
                        receivedChunks = null;

                        // Only step 0 first sends the optional language command and the prepare
                        // command; each send that reports success is followed by a wait of up to
                        // ten seconds for a notify.
                        ecgWaiting = currentIndex != STATE_IDLE;

                        if (!ecgWaiting) {
                            if (languageEnabled) {
                                ecgCapturingFlag = device.isConnect() && commandSender.sendLanguage();
                                if (ecgCapturingFlag) {
                                    lock.wait(WAIT_TIMEOUT_MS);
                                }
                                ecgCapturingFlag = false;
                            }

                            if (device.isConnect() && commandSender.sendPrepareSync()) {
                                lock.wait(WAIT_TIMEOUT_MS);
                            }
                        }

                        int ctrlState = STATE_IDLE;
                        // At step 0, ecgWaiting is true here only if onDataSent saw an acked
                        // major-2, minor-1 send during the waits above. With ecgEnabled set, the
                        // state reply decides whether the read goes out; a timeout leaves
                        // syncResult at STATE_UNKNOWN, which skips the read.
                        if (ecgWaiting && currentIndex == STATE_IDLE) {
                            if (ecgEnabled) {

                                syncResult = STATE_UNKNOWN;
                                if (commandSender.requestEcgState()) {
                                    try {
                                        lock.wait(WAIT_TIMEOUT_MS);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                ctrlState = syncResult;
                            }
                        }

                        // Sends the single code currentCommands[currentIndex]: 1 for step 0, 2 for
                        // step 1, then the selected type codes.
                        if (ecgWaiting && ctrlState == STATE_IDLE) {
                            if (device.isConnect() && commandSender.sendReadData(new byte[]{currentCommands[currentIndex]})) {
                                lock.wait(WAIT_TIMEOUT_MS);
                            }
                        }

                        // The reply made the list; its records and end may have come before this
                        // thread woke, and then the end's check goes on without it.
                        if (receivedChunks != null) {
                            if (currentIndex == STATE_IDLE) {
                                callback.onSyncDataStart(0);
                            }
                            boolean completed = !collecting;
                            // Each pass waits up to ten seconds. A chunk restarts the wait through
                            // chunkReceived, the data-end reply clears collecting and ends the
                            // loop as complete, and a silent gap ends it as incomplete.
                            while (collecting) {
                                chunkReceived = false;
                                lock.wait(WAIT_TIMEOUT_MS);
                                if (!collecting) {
                                    // the end packet arrived, verification continues elsewhere
                                    completed = true;
                                } else if (!chunkReceived) {
                                    collecting = false;
                                }
                            }

                            // On completion, the queued verifyReceivedLength task carries the sync
                            // on, so this task returns without touching syncing.
                            if (completed) return;
                        }

                        // Reached when no data started or the data stopped. It clears syncing;
                        // step 0 reports through onSyncDataStart with 1 or 2 from the state reply,
                        // or 3 otherwise, and later steps report through onSyncDataEnd(false).
                        receivedChunks = null;

                        synchronized (SyncDataHelper.this) {
                            syncing = false;
                        }

                        if (currentIndex == STATE_IDLE) {
                            int state = 3;
                            if (ctrlState != STATE_IDLE) {
                                if (ctrlState == STATE_ONE) {
                                    state = STATE_ONE;
                                } else if (ctrlState == STATE_TWO) {
                                    state = STATE_TWO;
                                }
                            }

                            callback.onSyncDataStart(state);
                        } else {
                            callback.onSyncDataEnd(false);
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs after the data-end reply and sends the match result to the band before deciding. A
     * mismatch ends the sync with failure; an end reply without a 4-byte payload yields 0, which
     * matches only when no chunk bytes were received.
     */
    private void verifyReceivedLength(final int expectedLength) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {

                    int actualLength = 0;
                    for (int i = 0; i < receivedChunks.size(); i++) {
                        actualLength += receivedChunks.get(i).length;
                    }

                    commandSender.sendCheckResult(expectedLength == actualLength);

                    if (actualLength != expectedLength) {
                        finishSync(false);
                        return;
                    }

                    final byte con = currentCommands[currentIndex];
                    final List<HeartRateSample> samples = DataParser.parseSyncData(con, receivedChunks);

                    boolean hasSingleData = (samples != null) && samples.size() > 0;

                    // The oxygen, blood-pressure and respiratory steps record whether they came
                    // back empty. If the heart-rate step has samples, it first emits a generated
                    // list for each empty type, passing the health config's systolic value as
                    // lowBound and diastolic as highBound, and then its own samples.
                    if (con == TYPE_OXYGEN) {
                        oxygenDone = !hasSingleData;
                    } else if (con == TYPE_BLOOD_PRESSURE) {
                        bloodPressureDone = !hasSingleData;
                    } else if (con == TYPE_RESPIRATORY) {
                        respiratoryDone = !hasSingleData;
                    } else if (con == TYPE_HEART_RATE && hasSingleData) {

                        if (oxygenDone) {
                            callback.onSyncDataResult(createOxygenData(samples));
                        }
                        if (bloodPressureDone) {
                            HealthConfig config = device.getSettings().getHealthConfig();
                            callback.onSyncDataResult(createBloodPressureData(samples, config.systolic, config.diastolic));
                        }
                        if (respiratoryDone) {
                            callback.onSyncDataResult(createRespiratoryRateData(samples));
                        }

                    }

                    if (hasSingleData) {
                        callback.onSyncDataResult(samples);
                    }

                    receivedChunks = null;

                    // After the last step, today's totals are requested and awaited; only a parsed
                    // 24-byte reply sets todayTotalResult, and without it the sync fails. Sleep is
                    // read next if enabled, and its result does not affect success, while the ECG
                    // read can still turn success false.
                    if (currentIndex == currentCommands.length - 1) {

                        boolean success = true;

                        todayTotalResult = false;
                        // The assignment in the condition sets todayTotalPending to whether the
                        // request was sent, so onDataReceived signals only while this wait is
                        // live.
                        if (todayTotalPending = commandSender.readTodayTotal()) {
                            try {
                                lock.wait(WAIT_TIMEOUT_MS);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        todayTotalPending = false;

                        if (todayTotalResult) {

                            if (sleepEnabled) {
                                sleepResult = false;
                                if (sleepPending = commandSender.readSleepTotal()) {
                                    try {
                                        lock.wait(WAIT_TIMEOUT_MS);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                sleepPending = false;
                            }

                            if (ecgEnabled) {
                                success = readEcgData();
                            }
                        } else {
                            success = false;
                        }

                        finishSync(success);
                    } else {
                        // Also advances the field, though the queued step sets currentIndex from
                        // its argument anyway.
                        startSyncStep(++currentIndex);
                    }
                }
            }
        });
    }

    /**
     * Parses a 42-byte reply as seven 6-byte records: a packed date in the first two bytes, then
     * two 2-byte values multiplied by 60 (90 becomes 5400). Records whose two values sum to zero
     * are skipped, and any other length returns null.
     */
    private List<SleepRecord> parseSleepData(byte[] data) {

        if (data == null || data.length != 42) {
            return null;
        }

        List<SleepRecord> records = new ArrayList<>(10);

        // One calendar is reused for all records. Its time of day is fixed to midnight in the
        // default time zone, and each record overwrites year, month and day, so every timestamp is
        // local midnight of its day.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        for (int i = 0; i < 7; i++) {
            int offset = i * 6;
            int deepSleep = BytesReader.readInt(data, offset + 2, 2, true) * 60;
            int lightSleep = BytesReader.readInt(data, offset + 4, 2, true) * 60;
            if (deepSleep + lightSleep <= 0) {
                continue;
            }

            SleepRecord record = new SleepRecord();

            record.setDeepSleep(deepSleep);
            record.setLightSleep(lightSleep);

            // Year is bits 1 to 6 of the first byte, as an offset from 2000. Month joins bit 0 of
            // the first byte, as the high bit, with the top three bits of the second byte, and day
            // is the low five bits of the second byte; the & 0x07 removes sign extension from the
            // shift.
            int year = (data[offset] & 0x7E) >> 1;
            int month = (data[offset] & 0x01) << 3 | ((data[offset + 1] >> 5) & 0x07);
            int day = data[offset + 1] & 0x1F;

            calendar.set(Calendar.YEAR, year + 2000);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            record.setTimeStamp(calendar.getTime().getTime());

            records.add(record);
        }

        return records;
    }

    @Override
    public boolean onSyncStatus(int state) {
        return false;
    }

    @Override
    public boolean onConnectionChanged(boolean oldState, boolean newState) {
        // Any connection change during a sync ends it with failure.
        synchronized (this) {
            if (syncing) {
                finishSync(false);
            }
            return false;
        }
    }

    /**
     * Returns true for each packet type it consumes and false for the rest.
     */
    @Override
    public boolean onDataReceived(PacketHeader header, PacketBody body) {
        final byte majorType = header.getMajorType();
        if (majorType == 5) {

            final byte minorType = body.getMinorType();

            // These five replies are dropped, though still reported as handled, when no sync is
            // running, so stale data cannot start collection.
            if (minorType == TYPE_CODE_7
                    || minorType == 48
                    || minorType == TYPE_CODE_8
                    || minorType == 34
                    || minorType == 36) {
                synchronized (this) {
                    if (!syncing) {
                        return true;
                    }
                }
            }

            // today's total data
            if (minorType == 34) {

                // Reads six 4-byte fields in order: steps, distance, calories, deep sleep, light
                // sleep and heart rate. The callback runs even when no wait is pending.
                byte[] data = body.getData();
                boolean success = false;
                if (data != null && data.length == 24) {
                    TodayTotal total = new TodayTotal();
                    total.setSteps(BytesReader.readInt(data, 0, 4, true));
                    total.setDistance(BytesReader.readInt(data, 4, 4, true));
                    total.setCalories(BytesReader.readInt(data, 8, 4, true));
                    total.setDeepSleep(BytesReader.readInt(data, 12, 4, true));
                    total.setLightSleep(BytesReader.readInt(data, 16, 4, true));
                    total.setHeartRate(BytesReader.readInt(data, 20, 4, true));

                    callback.onTodayTotalDataResult(total);
                    success = true;
                }

                synchronized (lock) {
                    if (todayTotalPending) {
                        todayTotalResult = success;
                        lock.notify();
                    }
                }
                return true;
            }

            // sleep total data
            if (minorType == 36) {
                List<SleepRecord> records = parseSleepData(body.getData());
                if (records != null) {
                    callback.onSleepTotalDataResult(records);
                }

                synchronized (lock) {
                    if (sleepPending) {
                        sleepResult = records != null;
                        lock.notify();
                    }
                }

                return true;
            }

            // Data start: a fresh list plus collecting set to true make the notified step enter
            // its collect loop.
            if (minorType == TYPE_CODE_7) {

                synchronized (lock) {
                    receivedChunks = new ArrayList<>(500);
                    collecting = true;
                    ackReceived = true;
                    lock.notify();
                }
                return true;
            }

            // Data end: a payload other than 4 bytes leaves expectedLength at 0. Clearing
            // collecting and notifying ends the step's loop as complete before the queued
            // verification runs.
            if (minorType == TYPE_CODE_8) {

                byte[] data = body.getData();

                int expectedLength = 0;
                if (data != null && data.length == 4) {
                    expectedLength = BytesReader.toInt(data, true);
                }

                synchronized (lock) {
                    collecting = false;
                    lock.notify();
                }

                verifyReceivedLength(expectedLength);

                return true;
            }

            // Chunks that arrive outside a collecting window, and empty chunks, are dropped.
            if (minorType == 48) {
                byte[] datas = body.getData();
                if (datas != null && datas.length > 0) {
                    synchronized (lock) {
                        if (collecting) {
                            receivedChunks.add(datas);
                            chunkReceived = true;
                            lock.notify();
                        }
                    }
                }
                return true;
            }

        } else if (majorType == 2 && body.getMinorType() == 52) {
            // State reply. It notifies even with an empty payload, which leaves syncResult
            // unchanged, so the worker moves on without waiting out the timeout.
            byte[] datas = body.getData();
            synchronized (lock) {
                if (datas != null && datas.length > 0) {
                    switch (datas[0]) {
                        case 0:
                            syncResult = STATE_IDLE;
                            break;
                        case 1:
                            syncResult = STATE_ONE;
                            break;
                        case 2:
                            syncResult = STATE_TWO;
                            break;
                        default:
                            syncResult = STATE_UNKNOWN;
                            break;
                    }
                }
                lock.notify();
            }
            return true;
        }

        return false;
    }

    /**
     * For requests the worker waits on, a failed send (ack false) notifies at once, ending the
     * wait early rather than after ten seconds; after a successful send, the reply ends the wait.
     * Returns true only for major 5 with minor 1, 33 or 35, and for major 2 with minor 51.
     */
    @Override
    public boolean onDataSent(boolean ack, PacketHeader header, PacketBody body) {

        final byte majorType = header.getMajorType();
        if (majorType == 5) {

            final byte minorType = body.getMinorType();

            if (minorType == 1) {
                if (!ack) {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
                return true;
            }
            if (minorType == 33) {
                if (!ack) {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
                return true;
            }

            if (minorType == 35) {
                if (!ack) {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
                return true;
            }

        } else if (majorType == 2) {

            final byte minorType = body.getMinorType();

            if (minorType == 1) {
                synchronized (lock) {
                    // Stores the ack, which startSyncStep reads at step 0, and notifies on both
                    // outcomes.
                    ecgWaiting = ack;
                    lock.notify();
                }
            } else if (minorType == 50) {
                synchronized (lock) {
                    if (ecgCapturingFlag) {
                        lock.notify();
                    }
                }
            } else if (minorType == 51) {
                if (!ack) {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Used by startSync when no config has been set.
     */
    private byte[] defaultCommands() {
        byte[] commands = new byte[2];
        commands[0] = TYPE_PREPARE;
        commands[1] = TYPE_START;
        return commands;
    }

    /**
     * Clears syncing before calling back, so startSync called from the callback is not refused.
     */
    private void finishSync(boolean success) {

        synchronized (SyncDataHelper.this) {
            syncing = false;
        }

        callback.onSyncDataEnd(success);
    }

    /**
     * Must run with lock held, as it does from verifyReceivedLength, because it waits on lock. For
     * each event code it sends a read, waits, switches the sender to raw mode so frames arrive
     * through onRawDataReceived, and polls until a quiet second passes or the end frame sets
     * expectedLength. It stops at the first failed send or capture and reports parsed ECG records
     * once at the end.
     */
    private boolean readEcgData() {

        boolean success = true;
        List<EcgData> ecgDatas = new ArrayList<>(3);
        byte[] eventTypes = {};

        receivedChunks = new ArrayList<>(10000);

        for (byte event : eventTypes) {
            receivedChunks.clear();

            ackReceived = commandSender.sendReadData(new byte[]{event});

            if (!ackReceived) {
                success = false;
                break;
            }
            try {
                lock.wait(WAIT_TIMEOUT_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!ackReceived) {
                success = false;
                break;
            }

            expectedLength = 0;
            pendingHeader = null;
            ecgCapturing = true;
            device.sender.setRawMode(true);

            // keep waiting while raw chunks arrive and no end frame has been seen
            while (ackReceived && expectedLength == 0) {
                ackReceived = false;
                try {
                    lock.wait(WAIT_STEP_MS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            ecgCapturing = false;
            device.sender.setRawMode(false);

            // If no end frame arrived within the polling window, the band is told the check failed
            // and the loop stops.
            if (expectedLength == 0) {
                commandSender.sendCheckResult(false);
                success = false;
                break;
            }

            // Otherwise, the built data-check packet goes out raw, followed by the check result,
            // and the chunks are parsed only when the totals matched.
            byte[] data = CommandBuilder.buildDataCheck(false, expectedLength);

            commandSender.sendRaw(data);
            commandSender.sendCheckResult(ackReceived);

            if (ackReceived) {
                EcgData data1 = DataParser.parseEcgData(event, receivedChunks);
                if (data1 != null) {
                    ecgDatas.add(data1);
                }
            }
        }

        receivedChunks = null;

        if (ecgDatas.size() > 0) {
            callback.onEcgDataResult(ecgDatas);
        }

        return success;
    }

    /**
     * Blocks until syncing clears or the counted time reaches timeout. Each pass adds a full step
     * whether or not its wait was cut short, so a timeout of 2500 allows three waits, and zero or
     * less returns at once.
     */
    public void waitWhileSyncing(long timeout) {
        synchronized (this) {
            long waited = 0;
            while (syncing) {
                if (waited >= timeout) {
                    break;
                }
                waited += WAIT_STEP_MS;
                try {
                    this.wait(WAIT_STEP_MS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean canHandleAsync() {
        return false;
    }

    /**
     * Read without the lock; because the field is volatile, other threads see the current capture
     * state.
     */
    boolean isEcgCapturing() {
        return ecgCapturing;
    }

}
