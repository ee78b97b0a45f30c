package com.seltavik.jkehrvip.modules.butler.smartbutler.c;

/**
 * What the smart butler says, and what kind of reply it asks for (type): 1 one choice, 2 several
 * choices, 4 a number on a wheel; 20 a line with more to follow, 21 the questions are done;
 * 22 to 27 and 33 the steps of creating the account. A url links the line to a page.
 */
public class StudyFlowQuestion {
    private int questionId;
    private int type;
    private String questionDesc;
    private String url;

    public int getQuestionId() {
        return questionId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQuestionDesc() {
        return questionDesc;
    }

    public void setQuestionDesc(String questionDesc) {
        this.questionDesc = questionDesc;
    }

    public String getUrl() {
        return url;
    }
}
