package com.seltavik.jkehrvip.utils;

import java.math.BigDecimal;

/**
 * Money display. Amounts travel in fen (1/100 yuan) and show in yuan.
 */
public class MoneyUtils {

    /**
     * The amount in yuan between prefix and suffix (null for none), with at least minDecimals and
     * at most 2 decimals: 1250 fen with 0 gives "12.5", 1200 gives "12", 1234 gives "12.34".
     */
    public static String formatAmount(long fen, int minDecimals, String prefix, String suffix) {
        BigDecimal yuan = BigDecimal.valueOf(fen, 2).stripTrailingZeros();
        int scale = Math.min(2, Math.max(minDecimals, Math.max(0, yuan.scale())));
        String text = yuan.setScale(scale).toPlainString();
        return (prefix == null ? "" : prefix) + text + (suffix == null ? "" : suffix);
    }
}
