/*
 * Builds outgoing frames from FrameInfo and keeps frame numbering in static fields shared by every
 * caller. packFrame checks the type, computes an XOR checksum, fills a Frame with start byte 2 and
 * end byte 3, and advances the send number by 8. reset sets the session id, both frame numbers and
 * the flag, and refills the preamble.
 */
package com.landicorp.protocol;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class FrameUtil {
    private static int sessionId;
    private static int sendFrameNumber;
    private static int receiveFrameNumber;
    private static byte frameFlag;
    private static final List<Byte> preamble = new ArrayList();
    private static Queue<Frame> pendingFrames = new LinkedList();
    private static boolean enabled = true;
    private static int counter = 0;

    public static int getSendFrameNumber() {
        return sendFrameNumber;
    }

    /**
     * Returns null for any type other than 83, 67, 65, 78, 80 and 68. Only types 80 and 68 count
     * their parameters into dataLength and so into the checksum, while the length field is taken
     * from the parameter list for every type.
     */
    public static Frame packFrame(FrameInfo frameInfo) {
        short dataLength = (short) 0;
        Frame frame = null;
        byte commFrameType = frameInfo.getType();
        LogUtil2.debug("FRAMEUTIL", "PackBluetoothFrame--commFrameType=" + commFrameType);
        if (commFrameType == (byte) 83) {
            LogUtil2.debug("FRAMEUTIL", "PackFrame ShutDown");
        } else if (commFrameType == (byte) 67) {
            LogUtil2.debug("FRAMEUTIL", "PackFrame Cancel");
        } else if (commFrameType == (byte) 65) {
            LogUtil2.debug("FRAMEUTIL", "PackFrame Command");
        } else if (commFrameType == (byte) 78) {
            LogUtil2.debug("FRAMEUTIL", "PackFrame NAK");
        } else if (commFrameType == (byte) 80) {
            if (!(frameInfo.getParams() == null || frameInfo.getParams().size() == 0)) {
                dataLength = (short) frameInfo.getParams().size();
            }
            LogUtil2.debug("FRAMEUTIL", "PackFrame Paramater Lenght=" + dataLength);
        } else if (commFrameType == (byte) 68) {
            if (!(frameInfo.getParams() == null || frameInfo.getParams().size() == 0)) {
                dataLength = (short) frameInfo.getParams().size();
            }
            LogUtil2.debug("FRAMEUTIL", "PackFrame DATA Length=" + dataLength);
        } else {
            return null;
        }
        // The checksum XORs the type, both sequence bytes, both length bytes and every parameter
        // byte: type 68, sequence 8 and parameters 1 and 2 give 68^8^2^1^2 = 77.
        byte frameCheckNum = (byte) (0 ^ commFrameType);
        byte frameCheckNum2 = (byte) (((getSendFrameNumber() >> 8) & 255) ^ frameCheckNum);
        frameCheckNum2 = (byte) (frameCheckNum2 ^ (getSendFrameNumber() & 255));
        byte frameCheckNum3 = (byte) ((dataLength >> 8) & 255);
        byte frameCheckNum4 = (byte) (frameCheckNum3 ^ frameCheckNum2);
        frameCheckNum = (byte) (frameCheckNum4 ^ (dataLength & 255));
        for (int i = 0; i < dataLength; i++) {
            frameCheckNum = (byte) (frameCheckNum ^ frameInfo.getParams().get(i).byteValue());
        }
        frame = new Frame();
        frame.setStartByte((byte) 2);
        frame.setFrameType(commFrameType);
        // The frame carries the number from before the advance below.
        frame.setSequenceNumber(getSendFrameNumber());
        if (frameInfo.getParams() != null) {
            frame.setLength((short) frameInfo.getParams().size());
        } else {
            frame.setLength((short) 0);
        }
        frame.setData(frameInfo.getParams());
        frame.setChecksum(frameCheckNum);
        frame.setEndByte((byte) 3);
        frame.setExtraData(null);
        short sendFrameNumber_this = (short) getSendFrameNumber();
        LogUtil2.debug("FRAMEUTIL", "sendFrameNumber_this=" + (sendFrameNumber_this & 0xffff));
        // Numbers step by 8 and wrap through the short cast: 65528 is -8 as a short, so the next
        // number is 0.
        short sendFrameNumber_next = (short) (sendFrameNumber_this + 8);
        LogUtil2.debug("FRAMEUTIL", "sendFrameNumber_next=" + (0xffff & sendFrameNumber_next));
        if (sendFrameNumber_next == (short) 0)
            setSendFrameNumber((short) 0);
        else
            setSendFrameNumber(sendFrameNumber_next);

        return frame;
    }

    public static void setFrameFlag(byte frameFlag) {
        FrameUtil.frameFlag = frameFlag;
    }

    public static void setSessionId(int sessionId) {
        FrameUtil.sessionId = sessionId;
    }

    public static void reset(int sessionID, short sendFrameNo, short recvFrameNo, byte frameFlag) {
        setSessionId(sessionID);
        setSendFrameNumber(sendFrameNo);
        setReceiveFrameNumber(recvFrameNo);
        setFrameFlag(frameFlag);
        preamble.clear();
        // Clearing first means that after any number of resets the preamble holds exactly ten
        // bytes of value 5.
        for (int i = 0; i < 10; i++) {
            preamble.add(Byte.valueOf((byte) 5));
        }
    }

    public static void setSendFrameNumber(short sendFrameNumber) {
        // Masking turns a negative short into its unsigned value, e.g. -8 becomes 65528, keeping
        // the field within 0 to 65535.
        FrameUtil.sendFrameNumber = sendFrameNumber & 65535;
    }

    private static void setReceiveFrameNumber(short receiveFrameNumber) {
        FrameUtil.receiveFrameNumber = 65535 & receiveFrameNumber;
    }
}
