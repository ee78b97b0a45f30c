/*
 * Sends commands as numbered frames and waits up to ACK_TIMEOUT_MS for the band to acknowledge
 * each one. It also reassembles incoming bytes into frames, acknowledges them and hands them to
 * listeners. send() records a Pending entry under a 16-bit sequence before writing. completeSend()
 * removes the entry exactly once, on an acknowledgement, an error flag, a timeout or a disconnect,
 * and reports onDataSent. Listeners are called in registration order, and one returning true stops
 * the rest, except async listeners in handleFrame, which all receive the data on the thread pool.
 */
package com.garmetor.wristband.protocol.transport;

import android.util.Log;

import com.garmetor.wristband.BandConnection;
import com.garmetor.wristband.protocol.command.CommandBuilder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 向手环发送命令并分发手环发来的数据。每个命令等待手环确认，超时未确认按发送失败回调。
 * 手环发来的数据包回复确认帧。透传模式下收到的字节不按包解析。
 */
public class CommandSender {
    private static final String TAG = "CommandSender";
    private static final long ACK_TIMEOUT_MS = 3000;

    private final BandConnection connection;
    private final List<SyncListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by sequence and guarded by its own monitor, because the timer thread, the receive path
     * and disconnects all remove entries.
     */
    private final Map<Integer, Pending> pending = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();
    /**
     * Holds a partial frame between receive() calls and is guarded by its own monitor.
     */
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    /**
     * The last sequence handed out, touched only under the pending lock; the first command uses 1.
     */
    private int sequence;
    private volatile boolean rawMode;
    private volatile boolean debug;

    private static class Pending {
        final PacketHeader header;
        final PacketBody body;
        ScheduledFuture<?> timeout;

        Pending(PacketHeader header, PacketBody body) {
            this.header = header;
            this.body = body;
        }
    }

    public CommandSender(BandConnection connection) {
        this.connection = connection;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void addListener(SyncListener listener) {
        // Duplicates are ignored, so no listener is called twice for one event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 发送一个命令，返回是否已写出
     */
    public boolean send(byte majorType, byte minorType, byte[] data) {
        if (!connection.isConnect()) {
            return false;
        }
        final int seq;
        final Pending entry;
        synchronized (pending) {
            // The sequence is chosen and the entry stored before writing, so an acknowledgement
            // that arrives quickly still finds its entry.
            sequence = (sequence + 1) & 0xFFFF;
            seq = sequence;
            entry = new Pending(new PacketHeader(majorType), new PacketBody(minorType, data));
            pending.put(seq, entry);
        }
        byte[] frame = CommandBuilder.build(seq, majorType, minorType, data);
        if (debug) {
            Log.d(TAG, "send " + Arrays.toString(frame));
        }
        // On a failed write the entry is removed without calling onDataSent; the caller sees only
        // the false return.
        if (!connection.write(frame)) {
            synchronized (pending) {
                pending.remove(seq);
            }
            return false;
        }
        // The timeout is scheduled after the write. An acknowledgement handled in between leaves
        // timeout null, which completeSend allows, and the later timeout then finds no entry.
        entry.timeout = timer.schedule(new Runnable() {
            @Override
            public void run() {
                completeSend(seq, false);
            }
        }, ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        return true;
    }

    public boolean sendRaw(byte[] data) {
        return connection.write(data);
    }

    /**
     * 设置语言：0 中文，1 英文
     */
    public boolean sendLanguage() {
        // Any locale whose language is "zh" maps to 0; every other language maps to 1.
        byte language = Locale.getDefault().getLanguage().equals("zh") ? (byte) 0 : (byte) 1;
        return send((byte) 2, (byte) 50, new byte[]{language});
    }

    public boolean sendPrepareSync() {
        return send((byte) 2, (byte) 1, null);
    }

    public boolean requestEcgState() {
        return send((byte) 2, (byte) 51, null);
    }

    public boolean sendReadData(byte[] types) {
        return send((byte) 5, (byte) 1, types);
    }

    public boolean sendCheckResult(boolean success) {
        return send((byte) 5, (byte) 9, new byte[]{(byte) (success ? 1 : 0)});
    }

    public boolean readTodayTotal() {
        return send((byte) 5, (byte) 33, null);
    }

    public boolean readSleepTotal() {
        return send((byte) 5, (byte) 35, null);
    }

    public void setRawMode(boolean rawMode) {
        this.rawMode = rawMode;
        // Clearing the buffer drops any partial frame, so bytes from before the switch are not
        // joined to later ones.
        synchronized (incoming) {
            incoming.reset();
        }
        for (SyncListener listener : listeners) {
            // Listeners receive 1 when raw mode is entered and 0 when it is left.
            if (listener.onSyncStatus(rawMode ? 1 : 0)) {
                break;
            }
        }
    }

    public boolean isRawMode() {
        return rawMode;
    }

    /**
     * 连接状态变化时调用；断开时未确认的命令按失败回调
     */
    public void onConnectionChanged(boolean oldState, boolean newState) {
        if (!newState) {
            Integer[] sequences;
            synchronized (pending) {
                // Keys are copied under the lock and then completed outside it, since completeSend
                // takes the lock itself and calls listeners.
                sequences = pending.keySet().toArray(new Integer[0]);
            }
            for (Integer seq : sequences) {
                completeSend(seq, false);
            }
            synchronized (incoming) {
                incoming.reset();
            }
        }
        for (SyncListener listener : listeners) {
            if (listener.onConnectionChanged(oldState, newState)) {
                break;
            }
        }
    }

    /**
     * 收到手环发来的一段字节，拼出完整的帧后处理
     */
    public void receive(byte[] value) {
        if (rawMode) {
            return;
        }
        List<byte[]> frames = new ArrayList<>();
        synchronized (incoming) {
            // While the buffer is empty, chunks that do not start with the magic byte are dropped.
            // Once a frame has started, later chunks are appended unchecked.
            if (incoming.size() == 0 && (value.length == 0 || value[0] != CommandBuilder.MAGIC)) {
                return;
            }
            incoming.write(value, 0, value.length);
            byte[] buffered = incoming.toByteArray();
            int offset = 0;
            // Example: the buffer holds one 14-byte frame (8 header plus 6 body bytes) and 3 bytes
            // of the next. The first 14 bytes are cut out, the loop stops because 3 < 8, and the 3
            // bytes stay buffered.
            while (buffered.length - offset >= CommandBuilder.HEADER_LENGTH) {
                int length = ((buffered[offset + 2] & 0xFF) << 8) | (buffered[offset + 3] & 0xFF);
                int total = CommandBuilder.HEADER_LENGTH + length;
                if (buffered.length - offset < total) {
                    break;
                }
                frames.add(Arrays.copyOfRange(buffered, offset, offset + total));
                offset += total;
            }
            // The unused tail is written back so the next chunk continues it.
            incoming.reset();
            incoming.write(buffered, offset, buffered.length - offset);
        }
        // Frames are handled after leaving the lock, so listener code does not run while holding
        // the buffer.
        for (byte[] frame : frames) {
            if (debug) {
                Log.d(TAG, "receive " + Arrays.toString(frame));
            }
            handleFrame(frame);
        }
    }

    private void handleFrame(byte[] frame) {
        int flags = frame[1] & 0xFF;
        int seq = ((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF);
        // An acknowledgement frame only settles the pending command with that sequence; the error
        // flag reports it as failed.
        if ((flags & CommandBuilder.FLAG_ACK) != 0) {
            completeSend(seq, (flags & CommandBuilder.FLAG_ERROR) == 0);
            return;
        }
        int length = frame.length - CommandBuilder.HEADER_LENGTH;
        int crc = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
        // A body shorter than its 5-byte header, or with a wrong CRC, is answered with an error
        // acknowledgement and dropped. The band gets an acknowledgement either way.
        boolean valid = length >= CommandBuilder.BODY_HEADER_LENGTH
                && crc == CommandBuilder.crc16(frame, CommandBuilder.HEADER_LENGTH, length);
        connection.write(CommandBuilder.buildDataCheck(!valid, seq));
        if (!valid) {
            return;
        }
        // Data length comes from body bytes 3 and 4, the major type from byte 0 and the minor type
        // from byte 2. The copy is clipped at the frame end, so a declared length larger than the
        // frame yields fewer bytes.
        int dataLength = ((frame[11] & 0xFF) << 8) | (frame[12] & 0xFF);
        int start = CommandBuilder.HEADER_LENGTH + CommandBuilder.BODY_HEADER_LENGTH;
        byte[] data = Arrays.copyOfRange(frame, start, Math.min(frame.length, start + dataLength));
        final PacketHeader header = new PacketHeader(frame[8]);
        final PacketBody body = new PacketBody(frame[10], data);
        for (final SyncListener listener : listeners) {
            // Async listeners run on the pool and their return value is ignored, so they never
            // stop later listeners.
            if (listener.canHandleAsync()) {
                asyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDataReceived(header, body);
                    }
                });
            } else if (listener.onDataReceived(header, body)) {
                break;
            }
        }
    }

    private void completeSend(int seq, boolean ack) {
        Pending entry;
        synchronized (pending) {
            entry = pending.remove(seq);
        }
        // A sequence already completed, such as an acknowledgement after a timeout, is ignored, so
        // each command is reported once.
        if (entry == null) {
            return;
        }
        if (entry.timeout != null) {
            // cancel(false) does not interrupt a timeout already running; that run finds no entry
            // and returns.
            entry.timeout.cancel(false);
        }
        for (SyncListener listener : listeners) {
            if (listener.onDataSent(ack, entry.header, entry.body)) {
                break;
            }
        }
    }
}
