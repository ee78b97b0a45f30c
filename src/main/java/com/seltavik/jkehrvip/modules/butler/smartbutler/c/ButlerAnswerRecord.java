package com.seltavik.jkehrvip.modules.butler.smartbutler.c;

/**
 * One reply the user gave, as shown in the flow and as sent with the answers: the question, the
 * tag the answer stands for and its value (a number picked on a wheel), and the text shown.
 */
public class ButlerAnswerRecord {
    private String answerText;
    private int questionId;
    private String tagValue;
    private int tagDictId;

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    public void setTagDictId(int tagDictId) {
        this.tagDictId = tagDictId;
    }
}
