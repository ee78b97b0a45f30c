/*
 * Turns phone, SMS and app message settings into the watch's packet list. Each public method picks
 * the contact part and the text part. pack then lays them end to end, cuts the bytes into 16-byte
 * pieces and wraps each piece in a header. The contact part is used only when the setting's
 * contactLength is above 0, and allLength caps the packet count, so both must be set on the
 * setting before packing.
 */
package com.evmero.protocol.util;

import com.evmero.protocol.model.setting.PhoneSetting;
import com.evmero.protocol.model.setting.SmsSetting;
import com.evmero.protocol.model.setting.SocialMsgSetting;
import com.evmero.protocol.model.setting.SocialSetting;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a pushed message into 20-byte packets:
 * [0xC1][message type][packet count][packet number from 1][16 bytes of UTF-8 text, zero-padded].
 * The "One" forms carry only the text; the "List" forms start with the contact name, cut or padded
 * to the contact length the watch reported. At most allLength packets are built.
 */
public class SocialMsgUtils {

    private static final byte HEADER = (byte) 0xC1;
    private static final int PAYLOAD = 16;
    private static final String UTF8 = "UTF-8";

    public static List<byte[]> getSmsOneByte(SmsSetting setting) throws UnsupportedEncodingException {
        // Passing no contact makes pack send the text alone, whatever the contact length.
        return pack(setting, null, setting.getContent());
    }

    public static List<byte[]> getSmsListByte(SmsSetting setting) throws UnsupportedEncodingException {
        return pack(setting, contactOf(setting.getContact(), setting.getPhoneNumber()), setting.getContent());
    }

    public static List<byte[]> getPhoneOneByte(PhoneSetting setting) throws UnsupportedEncodingException {
        // The text is the caller's name, or the number when the name is empty.
        return pack(setting, null, contactOf(setting.getContact(), setting.getPhoneNumber()));
    }

    public static List<byte[]> getPhoneListByte(PhoneSetting setting) throws UnsupportedEncodingException {
        return pack(setting, contactOf(setting.getContact(), setting.getPhoneNumber()), setting.getPhoneNumber());
    }

    public static List<byte[]> getSocailListByte(SocialSetting setting) throws UnsupportedEncodingException {
        return pack(setting, setting.getTitle(), setting.getContent());
    }

    private static String contactOf(String contact, String phoneNumber) {
        // Both null and empty names fall back to the number.
        return contact == null || contact.isEmpty() ? phoneNumber : contact;
    }

    private static List<byte[]> pack(SocialMsgSetting setting, String contact, String text)
            throws UnsupportedEncodingException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        if (contact != null && setting.getContactLength() > 0) {
            byte[] name = new byte[setting.getContactLength()];
            byte[] raw = contact.getBytes(UTF8);
            // A name shorter than the slot leaves zero bytes after it. A longer one is cut at the
            // byte count, which can split a multi-byte UTF-8 character.
            System.arraycopy(raw, 0, name, 0, Math.min(raw.length, name.length));
            payload.write(name, 0, name.length);
        }
        byte[] body = (text == null ? "" : text).getBytes(UTF8);
        payload.write(body, 0, body.length);
        byte[] bytes = payload.toByteArray();
        // Rounds up, so 40 bytes give 3 packets; empty input still gives one zero-filled packet.
        int count = Math.max(1, (bytes.length + PAYLOAD - 1) / PAYLOAD);
        if (setting.getAllLength() > 0) {
            // With allLength at 0 there is no cap; otherwise, bytes past the last allowed packet
            // are dropped.
            count = Math.min(count, setting.getAllLength());
        }
        List<byte[]> packets = new ArrayList<>();
        for (int k = 0; k < count; k++) {
            byte[] packet = new byte[20];
            packet[0] = HEADER;
            // The type byte is the enum's ordinal, so reordering ESocailMsg changes what is sent.
            packet[1] = (byte) setting.geteSocailMsg().ordinal();
            packet[2] = (byte) count;
            packet[3] = (byte) (k + 1);
            int from = k * PAYLOAD;
            if (from < bytes.length) {
                // The final piece may be shorter than 16 bytes; the rest of the new array is
                // already zero.
                System.arraycopy(bytes, from, packet, 4, Math.min(PAYLOAD, bytes.length - from));
            }
            packets.add(packet);
        }
        return packets;
    }
}
