/*
 * Builds a BTC info string from field values and manages sessions and logical channels through the
 * openmobileapi Reader, Session and Channel types. setBTCInfo overwrites the defaults and supplies
 * batchNum and seId. init joins everything into btcInfo, and getBTCInfo returns it, so setBTCInfo
 * must run before init can succeed. openLogicChannel keeps its session and channel in fields until
 * closeLogicChannel runs, while getCPLCInfo opens and closes its own local pair around a single
 * command.
 */
package com.landicorp.android.landibandb3sdk.unionpay;

import com.landicorp.android.landibandb3sdk.openmobileapi.Channel;
import com.landicorp.android.landibandb3sdk.openmobileapi.Reader;
import com.landicorp.android.landibandb3sdk.openmobileapi.Session;
import com.landicorp.util.ByteUtils;

import java.io.IOException;

public class LDUnionPayServiceAPI {
    private static final String TAG = LDUnionPayServiceAPI.class.getSimpleName();

    private String constantMark = "1812";                        // 固定标识
    private String protocolVersionNo = "0105";                    // 协议版本号
    private String reserved = null;
    private String cosInfo = "0001";                            // COS信息
    private String hardwareConfigurationFlag = "03020000";            // 硬件配置标识
    private String carrierIssuer = "4C616B616C61";                // 载体发卡行
    private String securityCarrierType = "424C57";                    // 安全载体型号
    private String businessImplementationModel = "01";            // 业务实现模式
    private String seManufacturer = "03";                    // 安全单元制造商
    private String btcInfo;
    /**
     * Shared by openLogicChannel and closeLogicChannel; getCPLCInfo declares locals of the same
     * names and leaves these fields alone.
     */
    private Session session;
    private Channel channel;
    private String batchNum;
    private String seId;

    /**
     * Closes the session, then the channel, nulling each after its close. If a close throws, the
     * method returns false and anything not yet reached stays set; for example, a throwing session
     * close leaves the channel field open.
     */
    public boolean closeLogicChannel() {
        try {
            if (session != null) {
                session.close();
                session = null;
            }

            if (channel != null) {
                channel.close();
                channel = null;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public String getBTCInfo() {
        return btcInfo;
    }

    public String getCPLCInfo(Reader[] readers) {
        // Only readers[0] is used, and an empty array yields null; a null session or channel also
        // yields null once the finally block has closed whatever was opened.
        if (readers.length < 1) {
            return null;
        }

        Reader reader = readers[0];
        Session session = null;
        Channel channel = null;
        String cplcInfo = null;

        try {
            session = reader.openSession();
            if (session == null) {
                return null;
            }

            channel = session.openLogicalChannel(null);
            if (channel == null) {
                return null;
            }
            byte[] cmdCPLC = new byte[5];
            cmdCPLC[0] = (byte) 0x80;
            cmdCPLC[1] = (byte) 0xCA;
            cmdCPLC[2] = (byte) 0x9F;
            cmdCPLC[3] = (byte) 0x7F;
            cmdCPLC[4] = (byte) 0x00;
            byte[] rspCPLC = channel.transmit(cmdCPLC);
            if (rspCPLC == null || rspCPLC.length == 0) {
                return null;
            }

            if (rspCPLC.length <= 5) {
                return null;
            }

            // Copies bytes from index 3 up to length-3. For a 50-byte response, 45 bytes are
            // copied starting at index 3, dropping the three leading and two trailing bytes;
            // responses of five bytes or fewer were rejected above because they leave nothing.
            byte[] rspCPLCTmp = new byte[rspCPLC.length - 5];
            System.arraycopy(rspCPLC, 3, rspCPLCTmp, 0, rspCPLC.length - 5); // 取出CPLC标签的数据

            cplcInfo = ByteUtils.byteArray2HexString(rspCPLCTmp);    // 把CPLC标签的数据转换为HexString
        } catch (Throwable t) {
            // 出错时返回 null
        } finally {
            // Also runs on the early null returns, closing the channel before its session.
            if (channel != null) {
                channel.close();
            }

            if (session != null) {
                session.close();
            }
        }
        return cplcInfo;
    }

    public int init() {
        // Returns -1 and leaves btcInfo unchanged when batchNum is null or seId is null or shorter
        // than 20 characters; both values come only from setBTCInfo.
        if (batchNum == null) {
            return -1;
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append(constantMark)         // 固定标识
                .append(protocolVersionNo)         // 协议版本号
                .append("02")          // 拼接单应用标识：02
                .append(batchNum);                 // 批次号

        String seid = seId;
        if (seid == null || seid.length() < 20) {
            return -1;
        }

        // For seId "ABCDEFGHIJKLMNOPQRST", index 9 gives "J" and indices 12 to 18 give "MNOPQRS",
        // so keyIndex is "JMNOPQRS".
        String keyIndex = seid.substring(9, 10) + seid.substring(12, 19);    // 取 seId 的第9位和第12~18位
        buffer.append(keyIndex)
                .append(cosInfo)                 // COS信息
                .append(hardwareConfigurationFlag)    // 硬件配置标识
                .append(carrierIssuer)             // 载体发卡行
                .append(securityCarrierType)         // 安全载体型号
                .append(businessImplementationModel)    // 业务实现模式
                .append(seManufacturer);             // 安全单元制造商

        btcInfo = buffer.toString();
        return 0;
    }

    public Channel openLogicChannel(Reader[] readers, byte[] aid) {
        if (readers.length < 1) {
            return null;
        }

        Reader reader = readers[0];
        // Closes any earlier session and drops its channel reference before opening a new one, so
        // one session is held at a time.
        if (session != null) {
            session.close();
            session = null;
            channel = null;
        }


        try {
            session = reader.openSession();

            channel = session.openLogicalChannel(aid);
        } catch (IOException e) {
            // On IOException the session is closed and both fields are cleared, so null comes
            // back.
            if (session != null) {
                session.close();
                session = null;
                channel = null;
            }
        } finally {
            // Returning from finally discards any other exception from the try block, so the
            // caller gets the current channel field, possibly null, instead of an exception.
            return channel;
        }
    }

    /**
     * Replaces every default with the getters' results, nulls included; a null batchNum or short
     * seId makes the next init return -1.
     */
    public void setBTCInfo(BTCInfo info) {
        this.constantMark = info.getConstantMark();
        this.protocolVersionNo = info.getProtocalVersionNo();
        this.cosInfo = info.getCosInfo();
        this.hardwareConfigurationFlag = info.getHardwareConfigurationFlag();
        this.carrierIssuer = info.getCarrierIssuer();
        this.securityCarrierType = info.getSecurityCarrierType();
        this.businessImplementationModel = info.getBusinessImplementationModel();
        this.seManufacturer = info.getSEManufacturer();
        this.batchNum = info.getBatchNum();
        this.seId = info.getSeId();
    }
}
