package com.seltavik.jkehrvip.modules.vitalsigns.heartrate.widget;

/**
 * Reads a camera preview frame (YUV420SP, as NV21) for the pulse: how red it is on average. A
 * fingertip over the lit lens gives a high red level that rises and falls with each beat.
 */
public class HeartRateImageProcessor {

    private HeartRateImageProcessor() {
    }

    /** The mean red level, 0 to 255, of the frame's pixels; 0 for no frame. */
    public static int decodeYUV420SPtoRedAvg(byte[] yuv420sp, int height, int width) {
        if (yuv420sp == null) {
            return 0;
        }
        int frameSize = width * height;
        long sum = 0;
        for (int j = 0, yp = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & yuv420sp[yp]) - 16;
                if (y < 0) {
                    y = 0;
                }
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp]) - 128;
                    uvp += 2;
                }
                int r = 1192 * y + 1634 * v;
                r = Math.max(0, Math.min(262143, r));
                sum += r >> 10;
            }
        }
        return frameSize == 0 ? 0 : (int) (sum / frameSize);
    }
}
