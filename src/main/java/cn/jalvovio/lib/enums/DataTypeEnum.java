package cn.jalvovio.lib.enums;

/**
 * The kinds of health data; the code is the server's functional type (0 for all of them).
 */
public enum DataTypeEnum {
    DATA_SPORT(1),
    DATA_SLEEP(2),
    DATA_BLOOD_PRESSURE(3),
    DATA_BLOOD_GLUCOSE(4),
    DATA_TEMPERATURE(5),
    DATA_SLIMMING(7),
    DATA_HEART(8),
    DATA_SPO2(9),
    SEND_DATA_SPO2(9),
    DATA_URINALYSIS(10),
    DATA_SLEEP_PRO(11),
    DATA_FETAL_HR(12),
    DATA_ECG_DATA(13),
    DATA_ALL(0);

    private final int code;

    DataTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
