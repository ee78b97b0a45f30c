package com.landicorp.android.landibandb3sdk.services.command;

import java.io.ByteArrayOutputStream;

/**
 * Runs EMV kernel operation ins (class 0x80) with data, or with the pending EMV input when data
 * is null; the kernel's result code and output.
 */
public class TransmitWithParamsCommand extends ServiceCommand<Integer> {

    public static final int WHAT = 73;

    public TransmitWithParamsCommand() {
        super(WHAT);
    }

    public void setCla(int cla) {
        args.putInt("cla", cla);
    }

    public void setIns(int ins) {
        args.putInt("ins", ins);
    }

    public void setData(byte[] data) {
        args.putByteArray("data", data);
    }

    public void setLe(int le) {
        args.putInt("le", le);
    }

    public int getResult() {
        return result == null ? -1 : result;
    }

    public ByteArrayOutputStream getOutput() {
        return output();
    }
}
