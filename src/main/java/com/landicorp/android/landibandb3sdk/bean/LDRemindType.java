package com.landicorp.android.landibandb3sdk.bean;

/**
 * Reminders of the band. The LD tag is the reminder's bit in the band's reminder bytes (counted
 * from the last byte's low bit), the LKL tag its index in the Lakala app's flag array.
 */
public enum LDRemindType {
    CALL(0, 0), SMS(1, 1), WECHAT(2, 2), QQ(3, 3), EMAIL(4, 4), LOST(5, 5), BALANCE(6, 6);

    private final int ldTag;
    private final int lklTag;

    LDRemindType(int ldTag, int lklTag) {
        this.ldTag = ldTag;
        this.lklTag = lklTag;
    }

    public int getLDTag() {
        return ldTag;
    }

    public int getLklTag() {
        return lklTag;
    }
}
