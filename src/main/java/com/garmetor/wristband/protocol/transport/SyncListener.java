package com.garmetor.wristband.protocol.transport;

/**
 * CommandSender 的监听。返回 true 表示已处理，后面的监听不再收到。
 */
public interface SyncListener {
    /**
     * 透传模式变化：1 进入，0 退出
     */
    boolean onSyncStatus(int state);

    boolean onConnectionChanged(boolean oldState, boolean newState);

    boolean onDataReceived(PacketHeader header, PacketBody body);

    /**
     * @param ack 手环确认收到为 true，发送失败或超时为 false
     */
    boolean onDataSent(boolean ack, PacketHeader header, PacketBody body);

    /**
     * 为 true 时在线程池中回调，否则在收到数据的线程回调
     */
    boolean canHandleAsync();
}
