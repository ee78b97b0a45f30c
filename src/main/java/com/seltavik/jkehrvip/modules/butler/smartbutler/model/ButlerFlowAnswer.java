package com.seltavik.jkehrvip.modules.butler.smartbutler.model;

/**
 * One answer offered to a question: its text, the tag it stands for, and its value. On a wheel
 * question the first two answers hold the lowest and highest number, with the unit. Answers of
 * different groups exclude each other; checked is the user's choice on screen.
 */
public class ButlerFlowAnswer {
    private int questionId;
    private String answerDesc;
    private String answerValue;
    private int tagDictId;
    private String unit;
    private int groupId;
    private transient boolean checked;

    public int getQuestionId() {
        return questionId;
    }

    public String getAnswerDesc() {
        return answerDesc;
    }

    public void setAnswerDesc(String answerDesc) {
        this.answerDesc = answerDesc;
    }

    public String getAnswerValue() {
        return answerValue;
    }

    public void setAnswerValue(String answerValue) {
        this.answerValue = answerValue;
    }

    public int getTagDictId() {
        return tagDictId;
    }

    public String getUnit() {
        return unit;
    }

    public int getGroupId() {
        return groupId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
