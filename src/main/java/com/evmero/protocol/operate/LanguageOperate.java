/*
 * Sends language, clear-data, disconnect and phone call commands through BaseOperate.send, and
 * turns the device's language reply into a LanguageResult for a LanguageListener. handler(byte[],
 * BaseListener) stores the listener before parsing, so it must be called before the one-argument
 * handler is used.
 */
package com.evmero.protocol.operate;

import com.inuker.bluetooth.library.a_2;
import com.inuker.bluetooth.library.connect.c.i;
import com.evmero.protocol.BaseOperate;
import com.evmero.protocol.config.CommandCode;
import com.evmero.protocol.listener.base.BaseListener;
import com.evmero.protocol.listener.data.LanguageListener;
import com.evmero.protocol.model.datas.LanguageResult;
import com.evmero.protocol.model.enums.ELanguage;
import com.evmero.protocol.model.enums.EOprateStauts;

public class LanguageOperate extends BaseOperate
{

    LanguageListener listener;

    public LanguageOperate()
    {
    }

    @Override
    public void handler(byte[] datas)
    {
        LanguageResult result = parseLanguageResult(datas);
        listener.onLanguageDataChange(result);
    }

    /**
     * Byte 1 is the status (0 fail, 1 success, else unknown) and byte 2 the language (0 Chinese, 1
     * English, else unknown); replies shorter than three bytes get only an unknown status and no
     * language is set.
     */
    private LanguageResult parseLanguageResult(byte[] datas)
    {
        LanguageResult languageResult = new LanguageResult();
        if (datas.length < 3)
        {
            languageResult.setStauts(EOprateStauts.UNKNOW);
            return languageResult;
        }

        // Java bytes are signed, so values from 0x80 up are negative and fall into the unknown
        // branches.
        int results = datas[1];
        byte result = datas[2];
        if (results == 0)
        {
            languageResult.setStauts(EOprateStauts.OPRATE_FAIL);
        } else if (results == 1)
        {
            languageResult.setStauts(EOprateStauts.OPRATE_SUCCESS);

        } else
        {
            languageResult.setStauts(EOprateStauts.UNKNOW);
        }

        if (result == 0)
        {
            languageResult.setLanguage(ELanguage.CHINA);
        } else if (result == 1)
        {
            languageResult.setLanguage(ELanguage.ENGLISH);
        } else
        {
            languageResult.setLanguage(ELanguage.UNKONW);
        }

        return languageResult;
    }

    @Override
    public void handler(byte[] datas, BaseListener listeners)
    {
        this.listener = (LanguageListener) listeners;
        handler(datas);
    }

    @Override
    public void clearDeviceData(a_2 mBleClient, String address, i mResponse)
    {

        byte[] cmd = buildClearCommand();
        super.send(cmd, mBleClient, address, mResponse);
    }


    private byte[] buildClearCommand()
    {
        // A 20-byte frame with 0xF1, 0x80 in the first two bytes and zeros in the rest.
        byte[] cmd = new byte[20];
        cmd[0] = (byte) 0xF1;
        cmd[1] = (byte) 0x80;
        return cmd;
    }

    @Override
    public void settingDeviceLanguage(a_2 mBleClient, String address, i mResponse, ELanguage language)
    {
        // Any language other than ENGLISH sends the Chinese command, since the switch has no
        // default; a null language throws NullPointerException at the switch.
        byte[] extra = CommandCode.SET_LANGUAGE_CHINA;
        switch (language)
        {
            case CHINA:
                extra = CommandCode.SET_LANGUAGE_CHINA;
                break;
            case ENGLISH:
                extra = CommandCode.SET_LANGUAGE_ENGLISH;
                break;
        }


        super.send(extra, mBleClient, address, mResponse);
    }

    @Override
    public void disconnectDevice(a_2 mBleClient, String address, i mResponse)
    {
        super.send(CommandCode.DISCONNECT_DEVICE, mBleClient, address, mResponse);
    }

    @Override
    public void offhookOrIdlePhone(a_2 mBleClient, String address, i mResponse)
    {
        super.send(CommandCode.OFFHOOK_OR_IDLE_PHONE, mBleClient, address, mResponse);
    }

}
