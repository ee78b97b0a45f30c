/*
 * Connects to one BLE ECG device, controls it with command bytes and turns its streamed samples
 * into a drawn waveform, a recording-time report and saved abnormal pieces. connect binds a
 * Bluetooth LE service and registers gattReceiver. The receiver walks connection, service
 * discovery, notification setup and the state query, and hands each decoded response code to
 * handler. Samples arrive through update into notifyQueue; a thread from startDrawLoop drains that
 * queue into processSample. init must come before connect, and setSurfaceView and addWatcher too
 * if used, because the service-connection callback reads the surface and the watcher.
 */
package com.cynenix.micms.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.cynenix.micms.R;
import com.cynenix.micms.api.EcgCallback;
import com.cynenix.micms.api.EcgDevice;
import com.cynenix.micms.api.EcgWatcher;
import com.cynenix.micms.connection.command.BleCommands;
import com.cynenix.micms.connection.parser.ResponseParser;
import com.cynenix.micms.connection.services.BluetoothLeService;
import com.cynenix.micms.connection.uuid.GattUuids;
import com.cynenix.micms.draw.EcgSurfaceDrawer;
import com.cynenix.micms.ecgstore.AbNormalEcgPiece;
import com.cynenix.micms.entity.DeviceResponse;
import com.cynenix.micms.entity.DeviceStatus;
import com.cynenix.micms.manager.PieceManager;
import com.cynenix.micms.util.ByteUtils2;
import com.cynenix.micms.util.DialogHelper;
import com.cynenix.micms.util.StringUtils;
import com.cynenix.mirhythm.algthm.ArrhythmiaResult;
import com.cynenix.mirhythm.algthm.RTECG;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Singleton that is both the device API and a sample watcher; it registers itself with the service
 * as a watcher only when a SurfaceView has been set.
 */
public class BleEcgManager implements EcgDevice, EcgWatcher {
    private ArrhythmiaResult ecgAnalyzer; // 算法返回结果
    private EcgCallback callback; // 回调函数
    private EcgWatcher watcher; // 观察者
    private DeviceResponse connectResult; // 连接结果
    private Context context; // 上下文
    private boolean backgroundDrawn; // 背景是否已绘制
    private SurfaceView surfaceView; // 画布SurfaceView
    private EcgSurfaceDrawer waveformDrawer = null; // 绘制波形的帮助对象
    /**
     * Set in surfaceCreated as the view width divided by gridNum; with width 1000 and gridNum 125
     * it is 8 pixels.
     */
    private float pixelScale = 0; // 每个小格的像素宽度
    private int gridNum = 0; // 小格数目
    private float timeWindow = 25; // 显示窗口时间
    /**
     * Together with drawOffset it sets the target for the next flush, scaleFactor * 2 *
     * drawSegment - drawOffset. The running total keeps a fractional scaleFactor from drifting,
     * because the rounding left by one flush is carried into the next.
     */
    protected int drawSegment = 1; // 上一次绘制的分段
    protected int drawOffset = 0; // 上一次绘制的偏移量
    /**
     * Replaced in surfaceCreated by sampleRate / (timeWindow * pixelScale); with pixelScale 8 this
     * is 128 / 200 = 0.64, so each segment targets about 1.28 samples.
     */
    private float scaleFactor = 5; // 绘制的缩放系数
    /**
     * Declared before pieceLength, so the pieceLength initializer reads 128 and gets 512.
     */
    private int sampleRate = 128; // 设备的采样率，目前采样率为128Hz
    private long sampleCount; // 录制状态下的样本数目

    /**
     * Counts every processed sample and is reset to 0 at a one-second boundary. While recording
     * with no abnormal hit it keeps growing, and the modulo check still fires every 128 samples.
     */
    private int drawCount; // 采样的绘制数目
    private long recordedTime; // 记录的时间
    /**
     * Seconds already recorded on the device before this session, taken from the status response
     * and added to the locally counted time.
     */
    private int timeOffset; // 记录的补偿时间
    private int stepCount; // 记步
    private DeviceStatus deviceState; // 状态参数
    private List<Short> drawBuffer = new ArrayList<Short>(); // 绘制缓冲区
    private List<Short> ecgBuffer = new ArrayList<Short>(); // 心电缓冲区
    private int pieceLength = 4 * sampleRate; // 心电片段的长度
    private boolean abNormalEnabled = false; // 指示是否允许取异常数据
    private PieceManager abnormalEcgStore; // 异常心电存储区
    private boolean abnormalSavePending = false; // 异常数据存储标志
    private int abnormalColumn = -1; // 异常出现的列位置
    private int lastAbnormalPos = -1; // 异常数据出现的最新列位置
    private String userFlag; // 用户标识
    private String deviceAddress;//连接设备的mac地址
    // 每个异常位置的限频间隔（分钟）
    private Map<Integer, Integer> abnormalCounts = new HashMap<Integer, Integer>();
    /**
     * Counted only while recording; compared with the cooldown minutes converted to samples.
     */
    private int sampleCounter = 0; // 异常限频计数器

    private boolean bleBound = false; // 蓝牙服务绑定标志
    private boolean reconnecting = false; // 重连状态标志
    /**
     * Static, so it is shared by all uses of the class. It is reset to 0 after any response other
     * than a failure, and after the retry limit is reached.
     */
    private static int retryCount; // 命令重发次数
    /**
     * Volatile because the drawing thread reads it in its loop while the handler and receiver
     * threads change it.
     */
    private volatile boolean receivingData = false; // 是否正在接收数据的标志
    private BluetoothLeService bleService; // 蓝牙服务对象
    private List<Short> segmentBuffer = new ArrayList<Short>(); // 绘图数据缓存
    /**
     * Filled by update on the service's callback thread and drained by the drawing thread with a
     * non-blocking poll.
     */
    private final LinkedBlockingDeque<Short> notifyQueue = new LinkedBlockingDeque<Short>(); // 接收到的消息队列
    /**
     * The last command sent. It is resent on a failure response and passed to ResponseParser so a
     * response is matched against it.
     */
    private byte[] command = BleCommands.QUERY_STATE_COMMAND; // 发送命令
    private BluetoothGattCharacteristic batteryCharacteristic = null; // 电池特征
    private BluetoothGattCharacteristic writeCharacteristic = null; // 写数据特征
    /**
     * Holds the four device-information characteristics. They are read one at a time, and the head
     * of the queue identifies which field each read result fills.
     */
    private Queue<BluetoothGattCharacteristic> infoQueue = new LinkedList<BluetoothGattCharacteristic>();
    /**
     * The three characteristics whose notifications are enabled in one call from handler case 1.
     */
    private Queue<BluetoothGattCharacteristic> notifyCharacteristicQueue = new LinkedList<BluetoothGattCharacteristic>();
    /**
     * Volatile so the double-checked locking in getInstance never sees a half-built instance.
     */
    private volatile static EcgDevice instance = null;

    static {
        // Loads the native analysis library when the class is initialised, before any RTECG call
        // in init or processSample.
        System.loadLibrary("rtalgthm");
    }

    /**
     * Constructor 构造函数
     */
    private BleEcgManager() {

    }

    /**
     * reportResult 报告执行结果
     */
    private void reportResult(int resultCode, String msg) {
        // Sends the code, the message and the current deviceState to the callback as fastjson
        // text; connectResult, deviceState and callback come from init, so nothing may report
        // before init.
        connectResult.setCode(resultCode);
        connectResult.setErrorMsg(msg);
        connectResult.setSuccessResult(deviceState);
        callback.connectResult(JSON.toJSONString(connectResult));
    }

    /**
     * Runs on the drawing thread once for each queued sample. It feeds the waveform, ticks the
     * once-per-second time and arrhythmia check, and keeps the rolling 4-second window used for
     * abnormal pieces.
     */
    private void processSample(short sample) {
        // 初始话绘制参数，不可删除
        if (!backgroundDrawn && surfaceView != null && waveformDrawer != null) {
            waveformDrawer.reDrawBackground();// 绘制背景
            backgroundDrawn = true;
        }
        boolean sampleRecording = deviceState.isSampling(); // 获取设备的录制状态
        ++drawCount; // 整个绘制的样本一直累加
        if (sampleRecording) {
            ++sampleCount; // 录制时样本数目累加
        }
        // 注意去除绘图画布，绘图不能用sampleRecording控制
        if (surfaceView != null && waveformDrawer != null) {
            // 正在绘图的样本
            Log.i("draw", "绘制波形");
            // The segment buffer fills until it reaches the target. With scaleFactor 0.64 the
            // targets run 1.28, 0.56, 0.84, 1.12, so flushes come after 2, 1, 1 and then 2
            // samples.
            segmentBuffer.add(sample);
            // 一次绘制，将数据放入数组请求，并显示
            float sampleCount2Draw = scaleFactor * 2 * drawSegment - drawOffset;
            int sampleInSeg = segmentBuffer.size();
            if (sampleInSeg > 0 && sampleInSeg >= sampleCount2Draw) {
                // ByteUtils2.getMaxMinValue reduces the finished segment, and its returned values
                // are appended to drawBuffer.
                this.drawBuffer.addAll(ByteUtils2.getMaxMinValue(segmentBuffer));
                drawOffset += sampleInSeg; // 已绘制的数目
                drawSegment++; // 已绘制的分段
                // Wraps back to the first segment once (gridNum - 5) * 8 segments have been drawn,
                // for example 960 when gridNum is 125.
                if (drawSegment >= (gridNum - 5) * 8) {
                    drawSegment = 1;
                    drawOffset = 0;
                }
                segmentBuffer.clear();
            }
            // drawBuffer goes to the view only once it holds more values than the interval that
            // ByteUtils2 derives from timeWindow, so the view is updated in batches rather than
            // once per segment.
            int drawInterval = ByteUtils2.getRefreshInterval(timeWindow);
            if (this.drawBuffer.size() > drawInterval) {
                waveformDrawer.drawToView(drawBuffer);
                this.drawBuffer.clear();
            }
        }
        Log.i("draw", "检测异常");
        // 每采满1s的样本处理一次
        int drawRate = drawCount % sampleRate;// sampleRate = 128
        if (0 == drawRate) {
            if (sampleRecording) {
                // Starts a short thread each second to report the time. For example, sampleCount
                // 1280 with timeOffset 30 reports 1280 / 128 + 30 = 40 seconds.
                new Thread(new Runnable() {
                    public void run() {
                        recordedTime = sampleCount / sampleRate + timeOffset;
                        callback.recordTime(recordedTime);
                    }
                }).start();
                // When abnormal capture is on and the native analysis reports a result, message 3
                // sends the check to handler's thread. drawRate is 0 here, so the counter restarts
                // from zero.
                if (abNormalEnabled && RTECG.getArrhymiaInfo(ecgAnalyzer)) {
                    // 进入分析状态，但抽取数据进行分析
                    handler.sendEmptyMessage(3);
                    drawCount = drawRate;
                }
            } else {
                drawCount = drawRate;
            }
        }
        // 数据的长度为128的4倍，即512个数据点
        ecgBuffer.add(sample);
        final int bufferSize = ecgBuffer.size();
        if (sampleRecording) {
            ++sampleCounter;
            // Size modulo 512 is zero only when the buffer is full. A pending save therefore
            // writes the most recent 512 samples (4 s) on the first recording sample after message
            // 3 sets the flag, tagged with the column found by checkAbnormal.
            if (abnormalSavePending && 0 == (bufferSize % pieceLength)) {
                Log.i("draw", "保存异常片段");
                short[] segments = ByteUtils2.convList2Arr(ecgBuffer);
                AbNormalEcgPiece piece = new AbNormalEcgPiece(null, deviceAddress,
                        userFlag, abnormalColumn, "", new Date());
                abnormalEcgStore.savePiece(piece, segments);
                abnormalSavePending = false;
            }
        }

        // Drops the oldest sample so the window slides by one sample each call.
        if (pieceLength == bufferSize) {
            // 保持缓冲区大小固定
            ecgBuffer.remove(0);
        }
    }

    /**
     * sendCommand 发送命令字（阻塞线程）
     *
     * @param commandBuffer 命令数组
     */
    private void sendCommand(byte[] commandBuffer) {
        // Needs writeCharacteristic from setupCharacteristics. The write is serialised on the
        // class lock, which getInstance also uses, so concurrent callers from the handler and API
        // threads take turns.
        writeCharacteristic.setValue(commandBuffer);
        if (bleService != null) {
            synchronized (BleEcgManager.class) {
                bleService.writeCharacteristic(writeCharacteristic);
            }
        }
    }

    /**
     * setupCharacteristics 建立需要的BLE特征
     *
     * @param services 设备支持的服务集合
     * @return 是否含有所需的特征
     */
    private boolean setupCharacteristics(List<BluetoothGattService> services) {
        // A null or empty service list fails at once.
        if (services == null || services.size() == 0)
            return false;

        // Cleared so that a second discovery does not add duplicate entries.
        infoQueue.clear();
        notifyCharacteristicQueue.clear();
        for (BluetoothGattService service : services) {
            for (BluetoothGattCharacteristic cs : service.getCharacteristics()) {
                UUID uuid = cs.getUuid();
                if (GattUuids.DATA_NOTIFY_UUID.equals(uuid)) {
                    notifyCharacteristicQueue.offer(cs);
                } else if (GattUuids.COMMAND_UUID.equals(uuid)) {
                    // The command characteristic serves for writes and is also queued so that its
                    // notifications are enabled.
                    writeCharacteristic = cs;
                    notifyCharacteristicQueue.offer(cs);
                } else if (GattUuids.EXTRA_NOTIFY_UUID.equals(uuid)) {
                    notifyCharacteristicQueue.offer(cs);
                } else if (GattUuids.BATTERY_LEVEL_UUID.equals(uuid)) {
                    batteryCharacteristic = cs;
                } else if (GattUuids.MANUFACTURER_NAME_UUID.equals(uuid) || // 生产厂家
                        GattUuids.SERIAL_NUMBER_UUID.equals(uuid) || // 序列号
                        GattUuids.HARDWARE_VERSION_UUID.equals(uuid) || // 硬件版本
                        GattUuids.FIRMWARE_VERSION_UUID.equals(uuid)) {// 固件版本
                    infoQueue.offer(cs);//  FIFO
                }

                // Checked after each characteristic, so the scan stops as soon as three notify
                // entries, four info entries and the battery characteristic are present. The
                // counts do not tell UUIDs apart, so a repeated data characteristic counts toward
                // the three.
                if (3 == notifyCharacteristicQueue.size()
                        && 4 == infoQueue.size()
                        && null != batteryCharacteristic) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * handleStatus 处理设备状态响应
     *
     * @param response 命令响应数据
     */
    private void handleStatus(byte[] response) {
        // 判断是否在采样
        if (0 == (response[4] & 0x01)) {
            // Byte 4 of a status response is a bit field. When bit 0x01 is clear the device is not
            // recording and the offset is dropped; when it is set, parseRecordTime reads bytes 5
            // to 8.
            timeOffset = 0; // 清零记录时间的偏移量
            deviceState.setSampling(false);
        } else {
            // 获取当前的记录时间
            parseRecordTime(response);
            deviceState.setSampling(true);
        }
        // 判断数据的状态
        if (0 == (response[4] & 0x04)) {
            deviceState.setExistRecord(false);
        } else {
            deviceState.setExistRecord(true);
        }
        // 判断是否发送数据
        if (0 == (response[4] & 0x02)) {
            // When bit 0x02 is clear the device is not streaming, so DATA_ON is sent and the
            // method returns without reporting. The later 205 response starts the draw loop and
            // reports.
            command = BleCommands.DATA_ON_COMMAND;
            sendCommand(command);
            receivingData = false;
            return;
        }
        // The device is already streaming, for example after a reconnect, but no loop is running
        // here, so one is started before reporting.
        if (!receivingData) {
            receivingData = true;
            startDrawLoop();
        }
        deviceState.setReceivingData(receivingData);
        reportResult(0, "");
    }

    /**
     * checkAbnormalCooldown 对每个异常位置限频
     *
     * @param abnormalColumnPos 异常所在的列位置
     * @return 是否应该保存异常数据
     */
    private boolean checkAbnormalCooldown(int abnormalColumnPos) {
        // Limits saves by column position. A new position passes at once and sets 5 minutes. The
        // same position passes only after sampleCounter exceeds minutes * 60 * 128, which is 38400
        // samples for 5 minutes, and then moves to 15 and later 30. Only the last position is
        // remembered, so alternating between two positions passes every time.
        boolean valid;
        if (lastAbnormalPos == abnormalColumnPos) {
            Integer counts = abnormalCounts.get(abnormalColumnPos);
            if (sampleCounter > counts * 60 * sampleRate) {
                valid = true;
                sampleCounter = 0; // 采样计数器清零
                int count2Put = (5 == counts) ? 15 : 30;
                abnormalCounts.put(abnormalColumnPos, count2Put);
            } else {
                valid = false;
            }
        } else {
            // 新的异常片段
            sampleCounter = 0;
            abnormalCounts.put(abnormalColumnPos, 5);
            valid = true;
        }
        lastAbnormalPos = abnormalColumnPos;
        return valid;
    }

    /**
     * initSurface 初始化绘图设备
     */
    private void initSurface() {
        // 设置surface背景透明
        SurfaceHolder holder = surfaceView.getHolder();
        // Places the surface above the window and gives it a transparent pixel format, so only
        // what the drawer paints is seen.
        surfaceView.setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                // gridNum must already be set, which setSurfaceView does before calling
                // initSurface.
                pixelScale = surfaceView.getWidth() / (float) gridNum;
                scaleFactor = sampleRate / (timeWindow * pixelScale);
                waveformDrawer = new EcgSurfaceDrawer(context,surfaceView);
                waveformDrawer.reDraw();
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    /**
     * parseRecordTime 解析记录的时间
     *
     * @param command 有效命令字
     */
    private void parseRecordTime(byte[] command) {
        // The four bytes after the flag byte are the device's recorded sample count, converted by
        // ByteUtils2.bytes2Int. Integer division by 128 turns it into whole seconds, so 3840
        // becomes 30; the local counters restart so that the total is this offset plus new
        // samples.
        final byte[] recTime = new byte[]{command[5], command[6], command[7], command[8]};
        int i = ByteUtils2.bytes2Int(recTime);
        timeOffset = i / sampleRate;
        recordedTime = 0;
        sampleCount = 0;
    }

    /**
     * buildGattFilter 创建绑定服务向量过滤器
     *
     * @return 返回创建好的对象
     */
    private static IntentFilter buildGattFilter() {
        // Each action here must match a branch in gattReceiver; an action left out of the filter
        // is never delivered.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_COMMAND_AVAILABLE");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_STEP_AVAILABLE");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_NOTIFYCATION_SETTED");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_BATTARY_LEVEL");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_GET_INFO_SUCCESS");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_GET_INFO_FAIL");
        intentFilter.addAction("com.cynenix.bluenrg.ACTION_GATT_RSSI");

        return intentFilter;
    }

    /**
     * Runs on handler's thread for message 3. A column of -1 means no abnormality. Otherwise the
     * callback receives the current analyzer, analysis goes on in a fresh ArrhythmiaResult, and
     * the column is kept only if the cooldown allows a save.
     */
    private boolean checkAbnormal() {
        boolean isValid;// 是否执行心电存储
        short abnormalColumnPos = ResponseParser.getAbnormalColumnPos(ecgAnalyzer); // 获取发生异常的位置
        if (-1 != abnormalColumnPos) {
            this.callback.diagnoseResult(ecgAnalyzer);

            ecgAnalyzer = new ArrhythmiaResult();
            // 异常数据的截取过程注意限频，心电波形在急性病或慢性病发作时很常见
            isValid = checkAbnormalCooldown(abnormalColumnPos);
            if (isValid) {
                abnormalColumn = abnormalColumnPos;
            }
        } else {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Clears samples left from before, then waits in 500 ms steps until streaming is on and the
     * service is bound. After that it polls the queue until either flag drops or no surface is
     * set. Without a surface it exits at once, so timing and abnormal checks also depend on a
     * surface.
     */
    private void startDrawLoop() {
        notifyQueue.clear();
        new Thread(new Runnable() {
            public void run() {
                // 处理队列中的数据
                while (!receivingData || !bleBound) {
                    SystemClock.sleep(500);// 不耗时等待
                }
                while (receivingData && bleBound && surfaceView != null) {
                    Short sample = notifyQueue.poll();// 采样点
                    if (sample != null) {
                        // 如下处理需要耗时
                        processSample(sample);
                    }
                }
            }
        }).start();
    }

    /**
     * Double-checked locking on the class object; the volatile field makes the second null check
     * reliable.
     */
    public static EcgDevice getInstance() {
        if (instance == null) {
            synchronized (BleEcgManager.class) {
                if (instance == null) {
                    instance = new BleEcgManager();
                }
            }
        }
        return instance;
    }

    /**
     * @return 回传对象参数
     */
    public EcgDevice addWatcher(EcgWatcher qrsWatcher) {
        // Only one watcher is kept, and it is handed to the service in onServiceConnected, so it
        // must be set before connect takes effect.
        this.watcher = qrsWatcher;
        return this;
    }

    /**
     * update 绑定ECG服务时的观察者
     *
     * @param ecg0  ECG通道1数据
     * @param ecg1  ECG通道2数据
     * @param qrs   Boolean
     * @param stamp 存储标记
     */
    public void update(short ecg0, short ecg1, boolean qrs, int stamp) {
        // Only the first ECG channel is queued. While streaming is off the queue is emptied, so
        // stale samples never reach the next draw loop.
        if (receivingData) {
            synchronized (notifyQueue) {

                notifyQueue.offer(ecg0);
            }
        } else {
            notifyQueue.clear();
        }
    }

    @Override
    public void clearAbNormalEcg(String userFlag, String devMac) {
        if (this.abnormalEcgStore != null && abNormalEnabled) {
            this.abnormalEcgStore.setUserFlag(userFlag);
            this.abnormalEcgStore.setDeviceAddress(devMac);
            this.abnormalEcgStore.clearPiece();
        }
        this.abNormalEnabled = false;
    }

    @Override
    public void connect(String macAddress) {
        // An empty address is ignored. The service is started as well as bound so it keeps running
        // beyond this binding. The receiver is registered here and unregistered in unBindService.
        if (StringUtils.isEmpty(macAddress))
            return;
        this.deviceAddress = macAddress;
        final Intent bindIntent = new Intent(this.context, BluetoothLeService.class);
        this.context.startService(bindIntent);
        this.context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        this.context.registerReceiver(this.gattReceiver,
                BleEcgManager.buildGattFilter());
    }

    @Override
    public void disConnect() {
        // The stream is stopped first, while the write characteristic and service are still in
        // use, then the link is dropped, the service unbound and the final state reported.
        if (this.receivingData) {
            this.command = BleCommands.DATA_OFF_COMMAND;
            sendCommand(this.command);// 发送命令
            this.receivingData = false;
            deviceState.setReceivingData(false);
        }

        if (this.deviceState.isConnected()) {
            // 接收成功时停止服务
            if (this.bleService != null) {
                this.bleService.disconnect();
            }
            this.deviceState.setConnected(false);
        }

        //取消全部监听器
        unBindService();
        reportResult(0, "");
        if (this.bleService != null) {
            this.bleService.removeAll();
        }
        this.bleService = null;
    }

    @Override
    public void enableAbnormalShow(String userFlag) {
        // 初始化存储单元
        this.abNormalEnabled = true;
        // PieceManager takes the address held at this moment, which connect sets, and a new
        // analyzer replaces any earlier one.
        this.ecgAnalyzer = new ArrhythmiaResult();
        this.userFlag = userFlag;
        this.abnormalEcgStore = new PieceManager(context, userFlag, deviceAddress);
    }

    @Override
    public EcgDevice init(Context context, EcgCallback callback) {
        this.context = context;
        this.callback = callback;
        this.connectResult = new DeviceResponse();
        this.deviceState = new DeviceStatus();
        // Sets up the native real-time analysis with the 128 Hz sample rate before any sample is
        // processed.
        RTECG.initRTECGAnly(sampleRate, 2.656399965286255, (short) 1);
        return this;
    }

    @Override
    public void queryDeviceState() {
        // Stored first so that a failure response resends this same query and ResponseParser
        // matches against it.
        this.command = BleCommands.QUERY_STATE_COMMAND;
        sendCommand(this.command);// 发送命令
    }

    @Override
    public void readBattery() {
        if (bleService != null) {
            // The level comes back through the battery broadcast, which updates deviceState and
            // reports.
            bleService.readCharacteristic(batteryCharacteristic);
        }
    }

    @Override
    public void readDeviceInfo() {
        if (bleService != null) {
            // Only the head is read here; gattReceiver requests each next entry after every
            // success or failure.
            bleService.readCharacteristic(infoQueue.peek());
        }
    }

    @Override
    public void readRSSI() {
        if (bleService != null) {
            // The value comes back through the RSSI broadcast.
            bleService.readRemoteRssi();
        }
    }

    @Override
    public int readStepCount() {
        // Holds the last value from the step broadcast, or 0 if that broadcast carried no value.
        return stepCount;
    }

    @Override
    public EcgDevice setSurfaceView(SurfaceView defaultSurface) {
        // Uses context, so init must come first; gridNum is set before initSurface so
        // surfaceCreated can divide by it.
        this.gridNum = new DialogHelper(context).getSmallGridNum(this.context);
        this.surfaceView = defaultSurface;
        initSurface();
        return this;
    }

    @Override
    public void showAbNormalEcg() {
        // Does nothing until enableAbnormalShow has created a store.
        final PieceManager sManager = this.abnormalEcgStore;
        if (sManager != null) {
            sManager.showWarnList();
        }
    }

    @Override
    public void startSampling() {
        // Starts a three-step exchange: response 202 makes handler send the record-on command
        // stamped with the current time, and 203 then marks the device as sampling.
        this.command = BleCommands.userSignCommand();
        sendCommand(this.command);// 发送命令 用户标记为空
    }

    @Override
    public EcgDevice stopSampling() {
        // Response 204 clears the counters and the sampling flag.
        this.command = BleCommands.RECORD_OFF_COMMAND;
        sendCommand(this.command);// 发送命令
        return this;
    }

    @Override
    public void unBindService() {
        //  释放内存
        if (null == this.bleService) {
            return;
        }
        // Unbinding, watcher removal and receiver removal happen only while bound, so a second
        // call does not unregister the receiver twice.
        if (bleBound) {
            context.unbindService(serviceConnection);
            bleService.removeWatcher(this);
            context.unregisterReceiver(gattReceiver);
        }
        if (waveformDrawer != null) {
            waveformDrawer.recycleBgBitmap();
        }
        // receivingData false also ends the drawing loop.
        backgroundDrawn = false;
        bleBound = false;
        receivingData = false;
    }

    /**
     * Binding callback: it wires the watchers, then asks the service to connect to the stored
     * address.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            bleService = ((BluetoothLeService.LocalBinder) service).getService();

            final BluetoothLeService bleService = BleEcgManager.this.bleService;
            // Without a surface this object is not a watcher, so update is never called and no
            // samples are queued.
            if (surfaceView != null) {
                bleService.addWatcher(BleEcgManager.this);
            }
            //添加用户自定义的观察者
            if (watcher != null) {
                bleService.addWatcher(watcher);
            }
            bleBound = true;
            // Set before connecting so that a disconnect arriving before the first connection
            // triggers a retry rather than teardown.
            reconnecting = true;
            if (bleService.initialize()) {
                bleService.connect(deviceAddress);
            } else {
                reconnecting = false;
                unBindService();
                reportResult(-1, context.getString(R.string.init_ble_fail));
            }
        }

        // Clears the bound flag, which halts the draw loop, and rebinds so that onServiceConnected
        // runs again.
        public void onServiceDisconnected(ComponentName name) {
            bleBound = false;
            context.bindService(new Intent(context, BluetoothLeService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    };

    // Handles various events from BluenrgLibrary.
    BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        // Connection setup moves in this order: CONNECTED starts discovery, SERVICES_DISCOVERED
        // sets up characteristics and posts message 1, NOTIFYCATION_SETTED sends the state query,
        // and COMMAND_AVAILABLE passes each response to handler. Branches that do not return fall
        // through to the success report at the end.
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.cynenix.bluenrg.ACTION_GATT_CONNECTED".equals(action)) {
                // Cleared once connected, so a later disconnect tears down instead of retrying.
                reconnecting = false;
                deviceState.setConnected(true);
                //发现蓝牙服务
                bleService.discoverServices();
                return;

            } else if ("com.cynenix.bluenrg.ACTION_GATT_DISCONNECTED"
                    .equals(action)) {
                deviceState.setConnected(false);
                //获取重连结果
                if (reconnecting) {
                    // While reconnecting, each disconnect retries the connection; if the retry
                    // cannot start, the binding is released and failure is reported.
                    if (bleService != null && bleService.connect(deviceAddress)) {
                        reconnecting = true;
                    } else {
                        reconnecting = false;
                        unBindService();

                        BleEcgManager.this.reportResult(-1, BleEcgManager.this.context.getString(R.string.init_ble_fail));
                    }
                    return;
                } else {

                    // 取消服务监听
                    if (watcher != null) {
                        // On an ordinary disconnect the user watcher is removed and everything is
                        // unbound, then the code falls through to report the disconnected state.
                        bleService.removeWatcher(watcher);
                    }
                    // 反注册广播并取消服务绑定
                    unBindService();
                }

            } else if ("com.cynenix.bluenrg.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                // 建立通道的逻辑
                if (setupCharacteristics(bleService.getSupportedGattServices())) {
                    // Posting message 1 moves notification setup onto handler's thread.
                    handler.sendEmptyMessage(1);
                } else {
                    // 没有找到指定的服务时返回错误信息
                    BleEcgManager.this.reportResult(-1, BleEcgManager.this.context.getString(R.string.find_ble_service_fail));
                }
                return; // 此处不报告成功

            } else if ("com.cynenix.bluenrg.ACTION_GATT_NOTIFYCATION_SETTED"
                    .equals(action)) {
                // 通知设置成功后的回调函数
                queryDeviceState();
                return; // 非正正常退出不报告成功

            } else if ("com.cynenix.bluenrg.ACTION_GATT_COMMAND_AVAILABLE"
                    .equals(action)) {
                // command available | ble_commands_response把数据进行解析
                byte[] response = intent.getByteArrayExtra("ble_commands_response");
                // ResponseParser turns the bytes and the last command into a result code from 201
                // to 207 for handler; the raw bytes go with it for the status case.
                final int cmdType = ResponseParser.progressCommands(response,
                        command);
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.arg1 = cmdType;
                msg.obj = response;
                handler.sendMessage(msg);
                return;

            } else if ("com.cynenix.bluenrg.ACTION_GATT_STEP_AVAILABLE"
                    .equals(action)) {
                stepCount = intent.getIntExtra("ble_step_data", 0);
                return;

            } else if ("com.cynenix.bluenrg.ACTION_GATT_BATTARY_LEVEL"
                    .equals(action)) {
                // A missing value defaults to 100.
                deviceState.setBatteryLevel(intent.getByteExtra("devices_battery_level", (byte) 100));

            } else if ("com.cynenix.bluenrg.ACTION_GATT_GET_INFO_SUCCESS"
                    .equals(action)) { // 获取制造商信息成功

                // Reads are made one at a time in queue order, so the queue head tells which field
                // this response fills.
                byte[] response = intent.getByteArrayExtra("device_info");
                String info = new String(response);
                if (infoQueue.peek().getUuid()
                        .equals((GattUuids.MANUFACTURER_NAME_UUID))) {
                    deviceState.setManuaFacturerName(info);
                } else if (infoQueue.peek().getUuid()
                        .equals((GattUuids.SERIAL_NUMBER_UUID))) {
                    deviceState.setSerialNum(info);
                } else if (infoQueue.peek().getUuid()
                        .equals((GattUuids.HARDWARE_VERSION_UUID))) {
                    deviceState.setHardwareVersion(info);
                } else if (infoQueue.peek().getUuid()
                        .equals((GattUuids.FIRMWARE_VERSION_UUID))) {
                    deviceState.setFirmwareVersion(info);
                }
                // The finished entry is removed and the next one is read. The method returns early
                // so that a single report follows the last entry.
                infoQueue.poll();
                if (infoQueue.size() > 0) {
                    bleService.readCharacteristic(infoQueue.peek());
                    return;
                } else {
                    infoQueue.clear();
                }

            } else if ("com.cynenix.bluenrg.ACTION_GATT_GET_INFO_FAIL"
                    .equals(action)) {
                // On failure the head is not removed, so the same characteristic is requested
                // again.
                if (infoQueue.size() > 0) {
                    bleService.readCharacteristic(infoQueue.peek());
                    return;
                } else {
                    infoQueue.clear();
                }
            } else if ("com.cynenix.bluenrg.ACTION_GATT_RSSI".equals(action)) {
                deviceState.setRssi(intent.getIntExtra(
                        "devices_rssi", 0));
            } else {
                // Actions with no branch end here without a report.
                return;
            }
            BleEcgManager.this.reportResult(0, "");
        }
    };

    /**
     * The no-argument Handler uses the looper of the thread that built the instance, so every
     * message here runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Enables all three queued notifications; completion arrives as the
                    // NOTIFYCATION_SETTED broadcast.
                    bleService.setCharacteristicNotifications(
                            notifyCharacteristicQueue, true);
                    break;
                case 2:// 处理接收到的命令响应
                    switch (msg.arg1) {
                        case 201:// 命令响应失败时重发命令
                            // Resends the last command up to twice: retryCount goes 0 to 1 to 2,
                            // and the third failure reports an error. The early return skips the
                            // reset at the end of the case.
                            if (retryCount < 2) {
                                sendCommand(command);// 发送命令
                                ++retryCount;
                            } else {
                                retryCount = 0;
                                BleEcgManager.this.reportResult(-1, context
                                        .getString(R.string.ble_communication_fail));
                            }
                            return; // 非正常退出
                        case 202:// 发送开始采集的命令
                            // The device accepted the user mark, so recording is started with the
                            // current time.
                            command = BleCommands.recordOnCommand(Calendar
                                    .getInstance());
                            sendCommand(command);// 发送命令
                            break;
                        case 203:// 进入采集状态
                            // Recording has started, so counters and all cooldown state restart
                            // and every abnormal position is treated as new.
                            deviceState.setSampling(true);
                            sampleCount = 0;
                            recordedTime = 0;
                            lastAbnormalPos = -1; // 清空异常参数
                            sampleCounter = 0;
                            abnormalCounts.clear();

                            BleEcgManager.this.reportResult(0, "");
                            break;
                        case 204: // 停止采集，取消采集状态
                            sampleCount = 0;
                            timeOffset = 0;
                            deviceState.setSampling(false);
                            BleEcgManager.this.reportResult(0, "");
                            break;

                        case 205:// 启动数据接收
                            // Streaming is confirmed; the loop waits for bleBound as well before
                            // it takes samples.
                            receivingData = true;
                            deviceState.setReceivingData(receivingData);
                            startDrawLoop(); // 准备分析基础
                            BleEcgManager.this.reportResult(0, "");
                            break;
                        case 206:// 停止数据接收
                            // The drawing loop sees this flag and exits.
                            receivingData = false;
                            break;
                        case 207:
                            handleStatus((byte[]) msg.obj);
                            break;
                        default:
                            break;
                    }// switch
                    // Any response other than a failure clears the retry count.
                    retryCount = 0;
                    break;

                case 3:
                    // Sets the flag that processSample reads on the drawing thread; the piece is
                    // saved at the next full 512-sample window while recording.
                    if (checkAbnormal()) {
                        abnormalSavePending = true;
                    }
                    break;

                default:
                    break;
            }// switch
        }// handleMessage
    };
}
