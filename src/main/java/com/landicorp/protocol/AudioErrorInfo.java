/*
 * Pairs a numeric audio error code with a message. updateMessageForCode replaces only the message
 * with fixed English text for the given code and leaves the stored code unchanged, so callers set
 * the code separately with setCode.
 */
package com.landicorp.protocol;

public class AudioErrorInfo {
    private int code;
    private String message;

    /**
     * Stores both values as given, without checking that the message matches the code.
     */
    public AudioErrorInfo(int code2, String message2) {
        code = code2;
        message = message2;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The parameter shadows the field; the stored code is neither read nor changed here.
     */
    public void updateMessageForCode(int code) {
        String message;
        switch (code) {
            case 1:
                message = "Parse the wave data isn't over!";
                break;
            case 2:
                message = "Parse the wave data is already over!";
                break;
            case 3:
                message = "Failed to decode audio waveform, prompt send command again.";
                break;
            case 4:
                message = "Not enough memory, call closeAudioResource and open device again.";
                break;
            case 5:
                message = "Timeout,prompt check the device is power on. ";
                break;
            case 6:
                message = "Byte format error, prompt send command again.";
                break;
            case 7:
                message = "Frame format error, prompt send command again.";
                break;
            case 9:
                message = "AudioTrack write data error, you must call openDevice again.";
                break;
            case 10:
                message = "AudioRecord read data error, you must call openDevice again.";
                break;
            case 11:
                message = "Exchage state error,prompt send command again.";
                break;
            // Code 8, zero, negatives and anything above 11 get this generic text.
            default:
                message = "Unknown Error, call closeResource and open device again.";
                break;
        }
        setMessage(message);
    }
}
