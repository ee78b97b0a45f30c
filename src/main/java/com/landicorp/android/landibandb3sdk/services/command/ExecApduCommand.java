package com.landicorp.android.landibandb3sdk.services.command;

/**
 * Sends an APDU to the card in the band; the response APDU.
 */
public class ExecApduCommand extends ServiceCommand<byte[]> {

    public static final int WHAT = 11;

    public ExecApduCommand() {
        super(WHAT);
    }

    public void setApdu(byte[] apdu) {
        args.putByteArray("apdu", apdu);
    }

    public byte[] getResult() {
        return result;
    }
}
