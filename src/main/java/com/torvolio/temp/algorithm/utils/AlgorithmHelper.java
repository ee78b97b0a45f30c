/*
 * Turns the two probe readings of a patch into a body temperature and summarises runs of skin
 * readings. getTemp is called once per reading, and the caller passes back the sample count and
 * status of the previous result, so the caller carries that state between calls. getTempOld fills
 * the TempImg it is given and returns that same object.
 */
package com.torvolio.temp.algorithm.utils;

import com.torvolio.temp.algorithm.bean.TempImg;
import com.torvolio.temp.algorithm.bean.TempResult;

/**
 * details: 体温算法。
 * 体温贴有贴肤与外侧两个探头，按两者温差补偿散热得到体温；
 * sample 与 status 为上一次结果的值，由调用方传回。
 */
public class AlgorithmHelper {
    /**
     * 贴肤温度低于此值视为未佩戴
     */
    private static final float MIN_SKIN_TEMP = 30f;
    /**
     * 散热补偿系数
     */
    private static final float COMPENSATION = 0.1f;
    /**
     * 长数据平滑窗口
     */
    private static final int WINDOW = 5;

    public static final int STATUS_NOT_WORN = 0;
    public static final int STATUS_WORN = 1;

    private AlgorithmHelper() {
    }

    /**
     * @param average     贴肤探头温度，单位 ℃
     * @param tailTemp    外侧探头温度，单位 0.01℃
     * @param resetStatus 非 0 表示体温贴重新佩戴，计数清零
     * @param sample      上一次结果的有效采样数
     * @param status      上一次结果的状态
     */
    public static TempResult getTemp(float average, int tailTemp, int resetStatus, int sample, int status) {
        TempResult result = new TempResult();
        // The reset happens before the wear check, so a reset reading taken while worn yields
        // sample 1.
        if (resetStatus != 0) {
            sample = 0;
        }
        if (average < MIN_SKIN_TEMP) {
            result.setCurrentTemp(0);
            result.setSample(0);
            result.setStatus(STATUS_NOT_WORN);
            return result;
        }
        // Adds a tenth of the skin-minus-outer difference. Skin 36.00 and tailTemp 3400 (34.00)
        // give 36.20, which the next line rounds to two decimals.
        float temp = average + COMPENSATION * (average - tailTemp / 100f);
        result.setCurrentTemp(Math.round(temp * 100) / 100f);
        result.setSample(sample + 1);
        result.setStatus(STATUS_WORN);
        return result;
    }

    /**
     * 对一段贴肤温度做滑动平均，记录最高值与平均值。
     */
    public static TempImg getTempOld(float[] data, TempImg tempImg) {
        float max = 0;
        float total = 0;
        for (int i = 0; i < data.length; i++) {
            // The window ends at i and holds up to WINDOW values, so the first four points use
            // fewer. For example, [36, 37, 38] smooths to 36, 36.5, 37, giving maxTemp 37 and
            // averageTemp 37.
            int from = Math.max(0, i - WINDOW + 1);
            float sum = 0;
            for (int j = from; j <= i; j++) {
                sum += data[j];
            }
            float smooth = sum / (i - from + 1);
            max = Math.max(max, smooth);
            total += data[i];
        }
        tempImg.maxTemp = max;
        tempImg.averageTemp = data.length == 0 ? 0 : total / data.length;
        return tempImg;
    }
}
