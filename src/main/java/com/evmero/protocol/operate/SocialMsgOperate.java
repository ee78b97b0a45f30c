/*
 * Reads, writes and pushes the watch's per-app message notification settings. handler decodes a
 * 20-byte status reply into a SocialMsgSupport, passes it to the listener and saves it through
 * SpHelper. settingSocialMsg encodes a SocialMsgSupport into a 20-byte packet using the same byte
 * positions. sendSocialMsgContent builds message packets from lengths read from storage and sends
 * at most getAllLength of them. callback is set only by handler(data, callback), so that overload
 * must run before handler(data).
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.constant.CommandCode;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.ISocialMsgDataListener;
import com.evmero.protocol.model.data.SocialMsgSupport;
import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.model.setting.PhoneSetting;
import com.evmero.protocol.model.setting.SmsSetting;
import com.evmero.protocol.model.setting.SocialMsgSetting;
import com.evmero.protocol.model.setting.SocialSetting;
import com.evmero.protocol.storage.SpHelper;
import com.evmero.protocol.storage.SpStatusReader;
import com.evmero.protocol.util.SocialMsgUtils;
import com.evmero.protocol.util.EvmeroLog;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 社交消息的读取、设置与推送
 */

public class SocialMsgOperate extends BaseOperate {

    ISocialMsgDataListener callback;//设置消息回调
    /**
     * This value goes into byte 1 of the packet that settingSocialMsg builds.
     */
    byte commandId =0X01;
    /**
     * 功能状态转换为协议字节
     *
     * @param info 功能状态
     * @return 协议字节
     */
    private byte statusToByte(EFunctionStatus info) {
        // SUPPORT and SUPPORT_OPEN both give 0x01, so byteToStatus turns that byte into
        // SUPPORT_OPEN, not SUPPORT. Any constant not listed gives 0x00.
        switch (info) {
            case UNSUPPORT://不支持的功能
                return 0x00;
            case SUPPORT_OPEN://支持的功能--打开的
                return 0x01;
            case SUPPORT_CLOSE://支持的功能--关闭的
                return 0x02;
            case SUPPORT://支持
                return 0x01;
        }
        return 0x00;
    }


    /**
     * 解析每个功能的状态，0不支持，1打开，2关闭
     *
     * @param data 设备返回的数据
     */
    private SocialMsgSupport parseSocialMsgSupport(byte[] data) {
        SocialMsgSupport info = new SocialMsgSupport();
        // A reply shorter than 20 bytes yields a fresh SocialMsgSupport with none of its setters
        // called.
        if (data.length < 20) {
            return info;
        }
        // Bytes 0, 1, 17 and 18 are not read.
        byte phone = data[2];
        byte msg = data[3];

        byte wechat = data[4];
        byte qq = data[5];
        byte sina = data[6];

        byte facebook = data[7];
        byte twitter = data[8];
        byte flickr = data[9];
        byte linkin = data[10];

        byte whats = data[11];
        byte last = data[12];
        byte instagram = data[13];
        byte snapchat = data[14];
        byte skype = data[15];
        byte gmail = data[16];
        byte other = data[19];

        // Phone and SMS have no unsupported state here: only 0x01 means open, and any other byte,
        // including 0x00, means closed.
        if (phone == (byte) 0x01) {
            info.setPhone(EFunctionStatus.SUPPORT_OPEN);
        } else {
            info.setPhone(EFunctionStatus.SUPPORT_CLOSE);
        }
        if (msg == (byte) 0x01) {
            info.setMsg(EFunctionStatus.SUPPORT_OPEN);
        } else {
            info.setMsg(EFunctionStatus.SUPPORT_CLOSE);
        }

        // The other apps go through byteToStatus, and byte 12 sets the Line status.
        info.setWechat(byteToStatus(wechat));
        info.setQq(byteToStatus(qq));
        info.setSina(byteToStatus(sina));
        info.setFacebook(byteToStatus(facebook));
        info.setTwitter(byteToStatus(twitter));
        info.setFlickr(byteToStatus(flickr));
        info.setLinkin(byteToStatus(linkin));
        info.setWhats(byteToStatus(whats));
        info.setLine(byteToStatus(last));
        info.setInstagram(byteToStatus(instagram));
        info.setSnapchat(byteToStatus(snapchat));
        info.setSkype(byteToStatus(skype));
        info.setGmail(byteToStatus(gmail));
        info.setOther(byteToStatus(other));
        return info;
    }

    /**
     * 协议字节转换为功能状态，未知的值按不支持处理
     *
     * @param byteValue 协议字节
     * @return 功能状态
     */
    private EFunctionStatus byteToStatus(byte byteValue) {
        // Only 0, 1 and 2 have meanings; for example, 0x03 or 0xFF reads as UNSUPPORT.
        if (byteValue == (byte) 0x00) {
            return EFunctionStatus.UNSUPPORT;
        } else if (byteValue == (byte) 0x01) {
            return EFunctionStatus.SUPPORT_OPEN;
        } else if (byteValue == (byte) 0x02) {
            return EFunctionStatus.SUPPORT_CLOSE;
        } else {
            return EFunctionStatus.UNSUPPORT;
        }
    }

    private List<byte[]> buildSocialMsgPackets(SocialMsgSetting settingAction) throws UnsupportedEncodingException {
        // Both lengths come from stored values and are written into the setting, which
        // sendSocialMsgContent later reads back through getAllLength.
        int allLength = SpStatusReader.getVpSpVariInstance(context).getAllLength();
        int contactLength = SpStatusReader.getVpSpVariInstance(context).getNickNameLength();
        settingAction.setAllLength(allLength);
        settingAction.setContactLength(contactLength);

        EvmeroLog.i("**调用往手表推送消息：总包=" + allLength + ",昵称包长=" + contactLength);

        List<byte[]> command = null;
        switch ((settingAction.geteSocailMsg())) {
            case SMS:
                // A contact length of 0 picks the OneByte builders; any other value picks the List
                // builders.
                if (contactLength == 0) {
                    command = SocialMsgUtils.getSmsOneByte((SmsSetting) settingAction);
                } else {
                    command = SocialMsgUtils.getSmsListByte((SmsSetting) settingAction);
                }
                break;
            case PHONE:
                if (contactLength == 0) {
                    command = SocialMsgUtils.getPhoneOneByte((PhoneSetting) settingAction);
                } else {
                    command = SocialMsgUtils.getPhoneListByte((PhoneSetting) settingAction);
                }
                break;
            // Every other message type is cast to SocialSetting. A setting of another class throws
            // ClassCastException, which sendSocialMsgContent catches.
            default:
                command = SocialMsgUtils.getSocailListByte((SocialSetting) settingAction);
                break;
        }
        return command;
    }

    /**
     * 设置消息状态
     */
    private byte[] buildSettingPacket(SocialMsgSupport msgInfo,byte commandId) {
        byte[] packet = new byte[20];
        // Byte 1 holds commandId. Bytes 2 to 16 and 19 follow the same positions
        // parseSocialMsgSupport reads. Bytes 17 and 18 are left at 0x00.
        packet[0] = (byte) 0xAD;//固定值
        packet[1] = commandId;
        packet[2] = statusToByte(msgInfo.getPhone());//电话
        packet[3] = statusToByte(msgInfo.getMsg());//短信
        packet[4] = statusToByte(msgInfo.getWechat());//微信
        packet[5] = statusToByte(msgInfo.getQq());
        packet[6] = statusToByte(msgInfo.getSina());
        packet[7] = statusToByte(msgInfo.getFacebook());
        packet[8] = statusToByte(msgInfo.getTwitter());
        packet[9] = statusToByte(msgInfo.getFlickr());
        packet[10] = statusToByte(msgInfo.getLinkin());

        packet[11] = statusToByte(msgInfo.getWhats());
        packet[12] = statusToByte(msgInfo.getLine());
        packet[13] = statusToByte(msgInfo.getInstagram());
        packet[14] = statusToByte(msgInfo.getSnapchat());
        packet[15] = statusToByte(msgInfo.getSkype());
        packet[16] = statusToByte(msgInfo.getGmail());
        packet[19] = statusToByte(msgInfo.getOther());
        return packet;
    }


    @Override
    public void handler(byte[] data) {
        // The listener is notified before the result is saved through SpHelper.
        SocialMsgSupport socialMsgSupport = parseSocialMsgSupport(data);
        callback.onSocialMsgSupportDataChange(socialMsgSupport);
        SpHelper.getVpSpVariInstance(context).saveDeviceFuctionAD(socialMsgSupport);
    }

    @Override
    public void handler(byte[] data, BaseListener callback) {
        // This sets the listener that handler(data) calls. If this overload has not run first,
        // callback is still null.
        this.callback = (ISocialMsgDataListener) callback;
        handler(data);
    }

    @Override
    public void readSocialMsg(com.inuker.bluetooth.library.a_2 client, String address,
            com.inuker.bluetooth.library.connect.c.i response) {
        // Sends only the fixed CommandCode.READ_SOCIAL_MSG bytes.
        super.send(CommandCode.READ_SOCIAL_MSG, client, address, response);
    }


    @Override
    public void sendSocialMsgContent(com.inuker.bluetooth.library.a_2 client, String address,
            com.inuker.bluetooth.library.connect.c.i response, SocialMsgSetting setting) {
        List<byte[]> settingByteLists = null;
        // Any failure while building leaves the list null, and then nothing is sent.
        try {
            settingByteLists = buildSocialMsgPackets(setting);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (settingByteLists != null && !settingByteLists.isEmpty()) {
            int all = setting.getAllLength();
            // Only the first getAllLength packets go out: with 5 packets built and an all-length
            // of 3, indices 0 to 2 are sent. An all-length of 0 sends none.
            for (int i = 0; i < settingByteLists.size(); i++) {
                if (i < all) {
                    super.send(settingByteLists.get(i), client, address, response);
                }
            }
        }
    }

    /**
     * @param msgInfo support or not
     */
    @Override
    public void settingSocialMsg(com.inuker.bluetooth.library.a_2 client, String address,
            com.inuker.bluetooth.library.connect.c.i response, SocialMsgSupport msgInfo) {
        // Builds the 20-byte packet from the current statuses and commandId and sends it in a
        // single write.
        byte[] packet = buildSettingPacket(msgInfo,commandId);
        super.send(packet, client, address, response);
    }
}
