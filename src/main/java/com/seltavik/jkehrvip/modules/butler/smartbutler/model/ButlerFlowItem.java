package com.seltavik.jkehrvip.modules.butler.smartbutler.model;

import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.modules.butler.smartbutler.c.ButlerAnswerRecord;
import com.seltavik.jkehrvip.modules.butler.smartbutler.c.StudyFlowQuestion;

import java.util.List;

/**
 * One entry of the butler's conversation: a line of the butler with the answers it offers, or the
 * user's replies. The server's opening lines come as a list of entries.
 */
public class ButlerFlowItem extends BaseResponse<ButlerFlowItem> {
    private StudyFlowQuestion studyFlowQuestion;
    private List<ButlerFlowAnswer> studyFlowAnswers;
    private List<ButlerFlowItem> list;
    private transient List<ButlerAnswerRecord> answers;
    private transient boolean robotThinking;

    public StudyFlowQuestion getStudyFlowQuestion() {
        return studyFlowQuestion;
    }

    public void setStudyFlowQuestion(StudyFlowQuestion studyFlowQuestion) {
        this.studyFlowQuestion = studyFlowQuestion;
    }

    public List<ButlerFlowAnswer> getStudyFlowAnswers() {
        return studyFlowAnswers;
    }

    public List<ButlerFlowItem> getList() {
        return list;
    }

    public List<ButlerAnswerRecord> getAnswers() {
        return answers;
    }

    public void setAnswers(List<ButlerAnswerRecord> answers) {
        this.answers = answers;
    }

    public boolean isRobotThinking() {
        return robotThinking;
    }

    public void setRobotThinking(boolean robotThinking) {
        this.robotThinking = robotThinking;
    }
}
