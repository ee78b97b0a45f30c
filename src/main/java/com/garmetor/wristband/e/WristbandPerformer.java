/*
 * Turns Performer calls into (major, minor, data) packets sent on a BandConnection, and parses the
 * packets that the connection hands back into PerformerListener callbacks. The constructor
 * registers this object with the connection's sender to receive packets, and gives the connection
 * the internal dispatcher as its sync listener. Replies and sync results therefore both reach
 * every registered listener through one fan-out object. Settings commands go through command(),
 * which sends under major type 2 and reports the send outcome with an event code, while sensor and
 * real-time health commands send directly. WristbandPerformerListener instances are wrapped in
 * adapter bridges, which are kept in a map so they can be removed later.
 */
package com.garmetor.wristband.e;

import com.garmetor.wristband.BandConnection;
import com.garmetor.wristband.bean.EcgData;
import com.garmetor.wristband.bean.HeartRateSample;
import com.garmetor.wristband.bean.SleepRecord;
import com.garmetor.wristband.bean.SyncConfig;
import com.garmetor.wristband.bean.TodayTotal;
import com.garmetor.wristband.bean.WristbandAlarm;
import com.garmetor.wristband.bean.WristbandConfig;
import com.garmetor.wristband.bean.WristbandNotification;
import com.garmetor.wristband.bean.config.BloodPressureConfig;
import com.garmetor.wristband.bean.config.DrinkWaterConfig;
import com.garmetor.wristband.bean.config.FunctionConfig;
import com.garmetor.wristband.bean.config.HealthyConfig;
import com.garmetor.wristband.bean.config.NotificationConfig;
import com.garmetor.wristband.bean.config.PageConfig;
import com.garmetor.wristband.bean.config.SedentaryConfig;
import com.garmetor.wristband.bean.config.TurnWristLightingConfig;
import com.garmetor.wristband.bean.HeartRateSampleData;
import com.garmetor.wristband.bean.TodayTotalData;
import com.garmetor.wristband.command.Performer;
import com.garmetor.wristband.command.PerformerListener;
import com.garmetor.wristband.command.PerformerListenerAdapter;
import com.garmetor.wristband.protocol.transport.PacketBody;
import com.garmetor.wristband.protocol.transport.PacketHeader;
import com.garmetor.wristband.protocol.transport.SyncListener;
import com.garmetor.wristband.util.BytesReader;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 手环命令执行器。命令为 (大类, 小类, 数据)，多字节数值低位在前；发送结果以 onCommandSend 回调。
 * 设置类命令大类 2：版本 3→4，电量 5→6，闹钟列表 7→8，设置闹钟 9，进入 OTA 11→12，手环配置 13→14，
 * 消息配置 15→16，设置消息配置 17，解绑 19→20，用户信息 21，退出睡眠 23，天气 25，佩戴方式 27，
 * 查找手环 29，提醒 31，拍照 33，功能 37，翻腕亮屏 39，久坐 41，饮水 43，健康 45，血压 47，界面 49，语言 50。
 * 手环事件大类 6：1 查找手机，2 拍照，3 挂断电话。传感器大类 7：打开 1→2，关闭 3→4，数据 5。
 * 实时健康数据大类 4：打开 1→2 [类型, 结果]，关闭 3→4 [类型]，
 * 数据 5 [类型, 心率, 收缩压, 舒张压, 血氧, 血流]，心电 6。
 */
public class WristbandPerformer implements Performer, SyncListener {
    /**
     * onDataReceived uses these major types as switch case labels, so they must stay compile-time
     * constants.
     */
    private static final byte MAJOR_SETTING = 2;
    private static final byte MAJOR_HEALTHY = 4;
    private static final byte MAJOR_EVENT = 6;
    private static final byte MAJOR_SENSOR = 7;
    /**
     * Encodes weather city names and notification titles and contents.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final BandConnection connection;
    /**
     * Copy-on-write, so each dispatch loop iterates over a snapshot and a listener may add or
     * remove listeners, even from inside a callback, without a ConcurrentModificationException.
     */
    private final List<PerformerListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Maps each WristbandPerformerListener to the adapter that was registered for it; this map is
     * only touched inside the two synchronized overloads, and it is the only way to reach an
     * adapter again for removal.
     */
    private final Map<WristbandPerformerListener, PerformerListener> bridges = new HashMap<>();

    /**
     * 把每个回调转给所有监听
     */
    private final PerformerListener dispatcher = new PerformerListener() {
        @Override
        public void onCommandSend(boolean success, int eventCode) {
            // Listeners run in registration order on the caller's thread; if one throws, the
            // listeners after it miss that callback.
            for (PerformerListener l : listeners) {
                l.onCommandSend(success, eventCode);
            }
        }

        @Override
        public void onResponseWristbandVersion(SyncConfig config) {
            for (PerformerListener l : listeners) {
                l.onResponseWristbandVersion(config);
            }
        }

        @Override
        public void onSyncDataStart(int maxPacket) {
            for (PerformerListener l : listeners) {
                l.onSyncDataStart(maxPacket);
            }
        }

        @Override
        public void onSyncDataTodayTotalData(TodayTotal todayTotal) {
            for (PerformerListener l : listeners) {
                l.onSyncDataTodayTotalData(todayTotal);
            }
        }

        @Override
        public void onSyncDataResult(List<HeartRateSample> heartRateSamples) {
            for (PerformerListener l : listeners) {
                l.onSyncDataResult(heartRateSamples);
            }
        }

        @Override
        public void onSyncDataSleepTotalData(List<SleepRecord> sleepRecords) {
            for (PerformerListener l : listeners) {
                l.onSyncDataSleepTotalData(sleepRecords);
            }
        }

        @Override
        public void onSyncDataEcgResult(List<EcgData> ecgData) {
            for (PerformerListener l : listeners) {
                l.onSyncDataEcgResult(ecgData);
            }
        }

        @Override
        public void onSyncDataEnd(boolean success) {
            for (PerformerListener l : listeners) {
                l.onSyncDataEnd(success);
            }
        }

        @Override
        public void onResponseBattery(int batteryPercentage, int chargeStatus) {
            for (PerformerListener l : listeners) {
                l.onResponseBattery(batteryPercentage, chargeStatus);
            }
        }

        @Override
        public void onFindPhone() {
            for (PerformerListener l : listeners) {
                l.onFindPhone();
            }
        }

        @Override
        public void onCameraTakePhoto() {
            for (PerformerListener l : listeners) {
                l.onCameraTakePhoto();
            }
        }

        @Override
        public void onHungUpPhone() {
            for (PerformerListener l : listeners) {
                l.onHungUpPhone();
            }
        }

        @Override
        public void onResponseAlarmList(List<WristbandAlarm> alarmList) {
            for (PerformerListener l : listeners) {
                l.onResponseAlarmList(alarmList);
            }
        }

        @Override
        public void onResponseEnterOTA(boolean success, int value) {
            for (PerformerListener l : listeners) {
                l.onResponseEnterOTA(success, value);
            }
        }

        @Override
        public void onResponseWristbandConfig(WristbandConfig config) {
            for (PerformerListener l : listeners) {
                l.onResponseWristbandConfig(config);
            }
        }

        @Override
        public void onOpenGSensor(boolean success) {
            for (PerformerListener l : listeners) {
                l.onOpenGSensor(success);
            }
        }

        @Override
        public void onCloseGSensor() {
            for (PerformerListener l : listeners) {
                l.onCloseGSensor();
            }
        }

        @Override
        public void onResultGSensor(byte[] sensorData) {
            for (PerformerListener l : listeners) {
                l.onResultGSensor(sensorData);
            }
        }

        @Override
        public void onOpenHealthyRealTimeData(int code, boolean success) {
            for (PerformerListener l : listeners) {
                l.onOpenHealthyRealTimeData(code, success);
            }
        }

        @Override
        public void onCloseHealthyRealTimeData(int code) {
            for (PerformerListener l : listeners) {
                l.onCloseHealthyRealTimeData(code);
            }
        }

        @Override
        public void onResultHealthyRealTimeData(int heartRate, int systolic, int diastolic, int oxygen, int flow) {
            for (PerformerListener l : listeners) {
                l.onResultHealthyRealTimeData(heartRate, systolic, diastolic, oxygen, flow);
            }
        }

        @Override
        public void onResultEcgRealTimeData(byte[] ecgData) {
            for (PerformerListener l : listeners) {
                l.onResultEcgRealTimeData(ecgData);
            }
        }

        @Override
        public void onResponseNotificationConfig(NotificationConfig notificationConfig) {
            for (PerformerListener l : listeners) {
                l.onResponseNotificationConfig(notificationConfig);
            }
        }

        @Override
        public void onUserUnBind(boolean success) {
            for (PerformerListener l : listeners) {
                l.onUserUnBind(success);
            }
        }
    };

    /**
     * The connection and its sender are dereferenced at once, so neither may be null.
     */
    public WristbandPerformer(BandConnection connection) {
        this.connection = connection;
        // From here on, packets the sender receives reach onDataReceived below.
        connection.sender.addListener(this);
        connection.setSyncListener(dispatcher);
    }

    @Override
    public void addPerformerListener(PerformerListener listener) {
        // Duplicate registrations are ignored by equals, so a listener added twice still receives
        // each callback only once, and a single remove takes it out.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removePerformerListener(PerformerListener listener) {
        listeners.remove(listener);
    }

    /**
     * 以 bean.HeartRateSampleData / bean.TodayTotalData 回调 WristbandPerformerListener
     */
    public synchronized void addPerformerListener(final WristbandPerformerListener listener) {
        // Registering the same listener again returns early, so it can never end up with two
        // bridges and get doubled callbacks.
        if (bridges.containsKey(listener)) {
            return;
        }
        // Overrides only the nine callbacks that the target listener accepts; every other event
        // falls through to the adapter's empty methods.
        PerformerListener bridge = new PerformerListenerAdapter() {
            @Override
            public void onCommandSend(boolean success, int eventCode) {
                listener.onCommandSend(success, eventCode);
            }

            @Override
            public void onSyncDataStart(int state) {
                listener.onSyncDataStart(state);
            }

            @Override
            public void onSyncDataEnd(boolean success) {
                listener.onSyncDataEnd(success);
            }

            @Override
            public void onSyncDataTodayTotalData(TodayTotal todayTotal) {
                // Wraps the raw TodayTotal in a TodayTotalData before handing it on.
                listener.onSyncDataTodayTotalData(new TodayTotalData(todayTotal));
            }

            @Override
            public void onSyncDataResult(List<HeartRateSample> samples) {
                // Converts each sample into a new list of the same size and order; an empty list
                // yields an empty list, and a null list throws at size().
                List<HeartRateSampleData> converted = new ArrayList<>(samples.size());
                for (HeartRateSample sample : samples) {
                    converted.add(new HeartRateSampleData(sample));
                }
                listener.onSyncDataResult(converted);
            }

            @Override
            public void onFindPhone() {
                listener.onFindPhone();
            }

            @Override
            public void onResponseBattery(int batteryPercentage, int chargeStatus) {
                listener.onResponseBattery(batteryPercentage, chargeStatus);
            }

            @Override
            public void onUserUnBind(boolean success) {
                listener.onUserUnBind(success);
            }

            @Override
            public void onResultHealthyRealTimeData(int heartRate, int systolic, int diastolic, int oxygen, int flow) {
                listener.onResultHealthyRealTimeData(heartRate, systolic, diastolic, oxygen, flow);
            }
        };
        // Stored before registering, so a later removePerformerListener can find this exact
        // anonymous instance.
        bridges.put(listener, bridge);
        addPerformerListener(bridge);
    }

    public synchronized void removePerformerListener(WristbandPerformerListener listener) {
        // Removing the entry returns the bridge; an unknown listener gives null, and the listener
        // list is left untouched.
        PerformerListener bridge = bridges.remove(listener);
        if (bridge != null) {
            removePerformerListener(bridge);
        }
    }

    /**
     * Sends a settings packet under major 2 and reports the outcome to listeners, whether it
     * succeeded or failed, then returns the same boolean to the caller. For example,
     * cmd_requestBattery sends (2, 5, null) and calls onCommandSend(sent, EVENT_CODE_2) before
     * returning sent.
     */
    private boolean command(int eventCode, byte minor, byte[] data) {
        boolean sent = connection.sender.send(MAJOR_SETTING, minor, data);
        // The report only reflects whether the send succeeded; the band's actual answer arrives
        // later through onDataReceived.
        dispatcher.onCommandSend(sent, eventCode);
        return sent;
    }

    /**
     * Little-endian encoding: byte i holds bits 8i to 8i+7, so le(0x1234, 2) gives {0x34, 0x12}.
     * Bits beyond length bytes are dropped, and a negative value keeps its two's-complement low
     * bytes.
     */
    private static byte[] le(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    private static byte flag(boolean value) {
        return (byte) (value ? 1 : 0);
    }

    /**
     * 开关、开始与结束时间(分钟，2 字节)、间隔(分钟，2 字节)
     */
    private static byte[] period(boolean enable, int start, int end, int interval) {
        byte[] s = le(start, 2);
        byte[] e = le(end, 2);
        byte[] i = le(interval, 2);
        // Seven bytes: the flag, then start, end and interval, each low byte first. For example,
        // enabled, 480, 1320 and 60 give {1, 0xE0, 0x01, 0x28, 0x05, 0x3C, 0x00}.
        return new byte[]{flag(enable), s[0], s[1], e[0], e[1], i[0], i[1]};
    }

    @Override
    public boolean cmd_requestWristbandVersion() {
        // The reply arrives as settings minor 4 and is parsed in onSettingReceived.
        return command(PerformerListener.EVENT_CODE_0, (byte) 3, null);
    }

    @Override
    public boolean syncData() {
        // Unlike the settings commands, no onCommandSend is reported here; the connection's result
        // is returned as is.
        return connection.startSync();
    }

    @Override
    public boolean cmd_requestBattery() {
        return command(PerformerListener.EVENT_CODE_2, (byte) 5, null);
    }

    /**
     * [性别(1 男), 出生年(2 字节), 月, 日, 身高, 体重]
     */
    @Override
    public boolean cmd_setUserInfo(boolean isMale, Date birthday, int height, int weight) {
        // Calendar months are zero-based, hence the +1 below. The birthday must not be null,
        // because setTime reads it. For example, a male born 1990-03-15 with height 175 and weight
        // 68 gives {1, 0xC6, 0x07, 3, 15, 175, 68}; height and weight keep only their low byte.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);
        byte[] year = le(calendar.get(Calendar.YEAR), 2);
        return command(PerformerListener.EVENT_CODE_3, (byte) 21, new byte[]{flag(isMale), year[0], year[1],
                (byte) (calendar.get(Calendar.MONTH) + 1), (byte) calendar.get(Calendar.DAY_OF_MONTH),
                (byte) height, (byte) weight});
    }

    @Override
    public boolean cmd_exitSleepMonitor() {
        return command(PerformerListener.EVENT_CODE_4, (byte) 23, null);
    }

    /**
     * [天气, 温度, 城市(UTF-8)]
     */
    @Override
    public boolean cmd_setWeather(int weatherCode, int temperature, String city) {
        // A null city sends just the two leading bytes. Weather code and temperature each keep one
        // byte, so a temperature of -5 goes as 0xFB.
        byte[] name = city == null ? new byte[0] : city.getBytes(UTF8);
        byte[] data = new byte[2 + name.length];
        data[0] = (byte) weatherCode;
        data[1] = (byte) temperature;
        System.arraycopy(name, 0, data, 2, name.length);
        return command(PerformerListener.EVENT_CODE_5, (byte) 25, data);
    }

    @Override
    public boolean cmd_setWearWay(boolean mode) {
        return command(PerformerListener.EVENT_CODE_6, (byte) 27, new byte[]{flag(mode)});
    }

    @Override
    public boolean cmd_findWristband() {
        return command(PerformerListener.EVENT_CODE_7, (byte) 29, null);
    }

    /**
     * [类型, 标题长度, 标题, 内容](UTF-8)
     */
    @Override
    public boolean cmd_sendWristbandNotification(WristbandNotification notification) {
        // A null title or content becomes empty. write(int) stores only the low eight bits of the
        // type and the title length. The content has no length byte and runs to the end of the
        // data; for example, type 1, title "Hi" and content "ok" give {1, 2, 'H', 'i', 'o', 'k'}.
        byte[] title = notification.getTitle() == null ? new byte[0] : notification.getTitle().getBytes(UTF8);
        byte[] content = notification.getContent() == null ? new byte[0] : notification.getContent().getBytes(UTF8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(notification.getType());
        out.write(title.length);
        out.write(title, 0, title.length);
        out.write(content, 0, content.length);
        return command(PerformerListener.EVENT_CODE_8, (byte) 31, out.toByteArray());
    }

    @Override
    public boolean cmd_requestAlarmList() {
        return command(PerformerListener.EVENT_CODE_9, (byte) 7, null);
    }

    /**
     * 每个闹钟 4 字节：[时, 分, 重复, 开关]
     */
    @Override
    public boolean cmd_setAlarmList(List<WristbandAlarm> alarmList) {
        // Alarms are written four bytes each, in list order, so two alarms make eight bytes. An
        // empty list sends an empty array, and a null list throws.
        byte[] data = new byte[alarmList.size() * 4];
        for (int i = 0; i < alarmList.size(); i++) {
            WristbandAlarm alarm = alarmList.get(i);
            data[i * 4] = (byte) alarm.getHour();
            data[i * 4 + 1] = (byte) alarm.getMinute();
            data[i * 4 + 2] = (byte) alarm.getRepeat();
            data[i * 4 + 3] = flag(alarm.isEnable());
        }
        return command(PerformerListener.EVENT_CODE_10, (byte) 9, data);
    }

    @Override
    public boolean cmd_setCameraStatus(boolean open) {
        return command(PerformerListener.EVENT_CODE_11, (byte) 33, new byte[]{flag(open)});
    }

    @Override
    public boolean cmd_setLanguage(byte languageType) {
        return command(PerformerListener.EVENT_CODE_12, (byte) 50, new byte[]{languageType});
    }

    @Override
    public boolean userUnBind() {
        // The band replies as minor 20, and a zero first byte there is reported as success.
        return command(PerformerListener.EVENT_CODE_13, (byte) 19, null);
    }

    @Override
    public boolean cmd_requestEnterOTA() {
        // The reply comes as minor 12: a zero first byte means success, and the second byte is
        // passed on as the value.
        return command(PerformerListener.EVENT_CODE_1, (byte) 11, null);
    }

    @Override
    public boolean cmd_setFunctionConfig(FunctionConfig config) {
        // The flags travel as a four-byte little-endian int, the same layout used for the page and
        // notification configs.
        return command(PerformerListener.EVENT_CODE_14, (byte) 37, le(config.getFlags(), 4));
    }

    @Override
    public boolean cmd_setTurnWristLightingConfig(TurnWristLightingConfig config) {
        // Turn-wrist lighting has no interval, so zero fills its two interval bytes; the healthy
        // config below does the same.
        return command(PerformerListener.EVENT_CODE_15, (byte) 39,
                period(config.isEnable(), config.getStart(), config.getEnd(), 0));
    }

    @Override
    public boolean cmd_setSedentaryConfig(SedentaryConfig config) {
        return command(PerformerListener.EVENT_CODE_16, (byte) 41,
                period(config.isEnable(), config.getStart(), config.getEnd(), config.getInterval()));
    }

    @Override
    public boolean cmd_setDrinkWaterConfig(DrinkWaterConfig config) {
        return command(PerformerListener.EVENT_CODE_17, (byte) 43,
                period(config.isEnable(), config.getStart(), config.getEnd(), config.getInterval()));
    }

    @Override
    public boolean cmd_setHealthyConfig(HealthyConfig config) {
        return command(PerformerListener.EVENT_CODE_18, (byte) 45,
                period(config.isEnable(), config.getStart(), config.getEnd(), 0));
    }

    @Override
    public boolean cmd_setBloodPressureConfig(BloodPressureConfig config) {
        // Three single bytes, so systolic and diastolic keep only their low eight bits.
        return command(PerformerListener.EVENT_CODE_19, (byte) 47,
                new byte[]{flag(config.isEnable()), (byte) config.getSystolic(), (byte) config.getDiastolic()});
    }

    @Override
    public boolean cmd_setPageConfig(PageConfig config) {
        return command(PerformerListener.EVENT_CODE_20, (byte) 49, le(config.getFlags(), 4));
    }

    @Override
    public boolean cmd_setNotificationConfig(NotificationConfig config) {
        // A read-back through minor 15 returns the same four-byte layout, which onSettingReceived
        // parses under minor 16.
        return command(PerformerListener.EVENT_CODE_21, (byte) 17, le(config.getFlags(), 4));
    }

    @Override
    public boolean cmd_requestNotificationConfig() {
        return command(PerformerListener.EVENT_CODE_22, (byte) 15, null);
    }

    @Override
    public boolean cmd_requestWristbandConfig() {
        return command(PerformerListener.EVENT_CODE_23, (byte) 13, null);
    }

    @Override
    public boolean openGSensor() {
        // Sensor and real-time health commands bypass command(), so listeners get no
        // onCommandSend; the caller only has the returned boolean, and the replies come later
        // under minors 2, 4 and 5.
        return connection.sender.send(MAJOR_SENSOR, (byte) 1, null);
    }

    @Override
    public boolean closeGSensor() {
        return connection.sender.send(MAJOR_SENSOR, (byte) 3, null);
    }

    @Override
    public boolean openHealthyRealTimeData(int type) {
        // The type goes out as one byte, and it comes back as the first byte of the minor 2 and
        // minor 4 replies.
        return connection.sender.send(MAJOR_HEALTHY, (byte) 1, new byte[]{(byte) type});
    }

    @Override
    public boolean closeHealthyRealTimeData(int type) {
        return connection.sender.send(MAJOR_HEALTHY, (byte) 3, new byte[]{(byte) type});
    }

    /**
     * Takes no action on sync status changes and answers false; connection changes and sent
     * packets below are treated the same way.
     */
    @Override
    public boolean onSyncStatus(int state) {
        return false;
    }

    @Override
    public boolean onConnectionChanged(boolean oldState, boolean newState) {
        return false;
    }

    /**
     * A null payload is replaced by an empty array, so every length check below is safe. The
     * method returns true only when a packet was parsed and dispatched. It returns false for an
     * unknown major or minor, or for data shorter than its case requires.
     */
    @Override
    public boolean onDataReceived(PacketHeader header, PacketBody body) {
        byte[] data = body.getData() == null ? new byte[0] : body.getData();
        int minor = body.getMinorType();
        switch (header.getMajorType()) {
            case MAJOR_SETTING:
                return onSettingReceived(minor, data);
            case MAJOR_HEALTHY:
                return onHealthyReceived(minor, data);
            case MAJOR_EVENT:
                // No payload bytes are read for events; only the minor decides the callback.
                if (minor == 1) {
                    dispatcher.onFindPhone();
                } else if (minor == 2) {
                    dispatcher.onCameraTakePhoto();
                } else if (minor == 3) {
                    dispatcher.onHungUpPhone();
                } else {
                    return false;
                }
                return true;
            case MAJOR_SENSOR:
                // The open reply needs at least one byte, and a zero byte counts as success. An
                // empty minor-2 packet falls through to the else branch and returns false.
                if (minor == 2 && data.length > 0) {
                    dispatcher.onOpenGSensor(data[0] == 0);
                } else if (minor == 4) {
                    dispatcher.onCloseGSensor();
                } else if (minor == 5) {
                    // Sensor data is forwarded raw, with no length check.
                    dispatcher.onResultGSensor(data);
                } else {
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * 版本回复：[同步项(2 字节，按位：心率、血氧、血压、呼吸、紫外线、睡眠、语言、心电), 版本(ASCII)]
     */
    private boolean onSettingReceived(int minor, byte[] data) {
        switch (minor) {
            case 4:
                if (data.length < 2) {
                    return false;
                }
                // Each of the eight masks below tests one bit of this value; for example, 0x21
                // turns on heart rate and sleep monitoring only. The version text after these two
                // bytes is not read.
                int bits = BytesReader.readInt(data, 0, 2, true);
                SyncConfig config = new SyncConfig();
                config.setHeartRateEnable((bits & 0x01) != 0);
                config.setOxygenEnable((bits & 0x02) != 0);
                config.setBloodPressureEnable((bits & 0x04) != 0);
                config.setRespiratoryRateEnable((bits & 0x08) != 0);
                config.setUltravioletRaysEnable((bits & 0x10) != 0);
                config.setSleepMonitorEnable((bits & 0x20) != 0);
                config.setLanguageSettingEnable((bits & 0x40) != 0);
                config.setEcgEnable((bits & 0x80) != 0);
                // The config is stored on the connection before the callback, so the connection
                // already holds it when listeners run.
                connection.setSyncConfig(config);
                dispatcher.onResponseWristbandVersion(config);
                return true;
            case 6:
                if (data.length < 2) {
                    return false;
                }
                // Both bytes are read unsigned, so 0xFF gives 255 rather than -1.
                dispatcher.onResponseBattery(data[0] & 0xFF, data[1] & 0xFF);
                return true;
            case 8:
                List<WristbandAlarm> alarms = new ArrayList<>();
                // Only whole four-byte groups are read and trailing bytes are ignored, so ten
                // bytes give two alarms. Empty data still dispatches an empty list.
                for (int i = 0; i + 4 <= data.length; i += 4) {
                    WristbandAlarm alarm = new WristbandAlarm();
                    alarm.setHour(data[i] & 0xFF);
                    alarm.setMinute(data[i + 1] & 0xFF);
                    alarm.setRepeat(data[i + 2] & 0xFF);
                    alarm.setEnable(data[i + 3] != 0);
                    alarms.add(alarm);
                }
                dispatcher.onResponseAlarmList(alarms);
                return true;
            case 12:
                if (data.length < 2) {
                    return false;
                }
                dispatcher.onResponseEnterOTA(data[0] == 0, data[1] & 0xFF);
                return true;
            case 14:
                if (data.length < 2) {
                    return false;
                }
                // The two bytes are written into the health config of the object returned by
                // getSettings, and that same object goes to listeners.
                WristbandConfig settings = connection.getSettings();
                settings.getHealthConfig().systolic = data[0] & 0xFF;
                settings.getHealthConfig().diastolic = data[1] & 0xFF;
                dispatcher.onResponseWristbandConfig(settings);
                return true;
            case 16:
                if (data.length < 4) {
                    return false;
                }
                NotificationConfig notificationConfig = new NotificationConfig();
                // Four flag bytes, matching what cmd_setNotificationConfig sends.
                notificationConfig.setFlags(BytesReader.readInt(data, 0, 4, true));
                dispatcher.onResponseNotificationConfig(notificationConfig);
                return true;
            case 20:
                // Any length is accepted: an empty reply counts as failure, and a zero first byte
                // counts as success.
                dispatcher.onUserUnBind(data.length > 0 && data[0] == 0);
                return true;
            default:
                return false;
        }
    }

    /**
     * 实时数据的五个值依次为心率、收缩压、舒张压、血氧与血流
     */
    private boolean onHealthyReceived(int minor, byte[] data) {
        switch (minor) {
            case 2:
                if (data.length < 2) {
                    return false;
                }
                // The first byte echoes the data type; the second is the result, with zero meaning
                // success.
                dispatcher.onOpenHealthyRealTimeData(data[0] & 0xFF, data[1] == 0);
                return true;
            case 4:
                if (data.length < 1) {
                    return false;
                }
                dispatcher.onCloseHealthyRealTimeData(data[0] & 0xFF);
                return true;
            case 5:
                if (data.length < 6) {
                    return false;
                }
                // Byte 0 holds the type and is skipped; bytes 1 to 5 are passed on unsigned. For
                // example, {1, 72, 120, 80, 98, 5} dispatches 72, 120, 80, 98 and 5.
                dispatcher.onResultHealthyRealTimeData(data[1] & 0xFF, data[2] & 0xFF, data[3] & 0xFF,
                        data[4] & 0xFF, data[5] & 0xFF);
                return true;
            case 6:
                // ECG bytes are forwarded unparsed and accepted at any length, including empty.
                dispatcher.onResultEcgRealTimeData(data);
                return true;
            default:
                return false;
        }
    }

    /**
     * Sent-packet notices are ignored, and the method answers false.
     */
    @Override
    public boolean onDataSent(boolean ack, PacketHeader header, PacketBody body) {
        return false;
    }

    @Override
    public boolean canHandleAsync() {
        return false;
    }
}
