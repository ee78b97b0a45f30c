/*
 * Mutable pair of an EOprateStauts outcome and the ELanguage the watch reports, either CHINA,
 * ENGLISH or UNKONW; both stay null until set.
 */
package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.ELanguage;
import com.evmero.protocol.model.enums.EOprateStauts;

public class LanguageResult {

    private EOprateStauts stauts;

    private ELanguage language;

    public EOprateStauts getStauts() {
        return stauts;
    }

    public void setStauts(EOprateStauts stauts) {
        this.stauts = stauts;
    }

    public ELanguage getLanguage() {
        return language;
    }

    public void setLanguage(ELanguage language) {
        this.language = language;
    }
}
