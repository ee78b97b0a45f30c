package com.seltavik.jkehrvip.modules.butler.smartbutler;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.butler.smartbutler.model.ButlerFlowItem;

/**
 * The smart butler's conversation, as its presenter sees it.
 */
public interface SmartButlerView extends BaseView {
    /** The butler's latest line is no longer followed by its thinking. */
    void robotSleep();

    /** The butler is thinking about what to say next. */
    void robotThinking();

    /** A line of the butler, with the input its type asks for. */
    void setButlerQuestionData(ButlerFlowItem flowItem);

    /** A step failed; retrying repeats the step the code names (30 to 33). */
    void showErrorDialog(String message, int code);

    /** The account is made: the user may agree to the terms and start. */
    void showStartHealthTravel();
}
