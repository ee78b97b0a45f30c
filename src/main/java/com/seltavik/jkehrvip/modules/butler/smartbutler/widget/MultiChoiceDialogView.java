/*
 * Shows an inline text view that opens a full-screen dialog when tapped. The dialog lists one
 * question's answers as checkable rows and reports the checked answers to a listener on confirm.
 * The constructor inflates the inline layout and builds the dialog. setMultiChoiceOptions must
 * follow, since it copies the item's answers, attaches every listener and fills in the title and
 * rows. The answers list is the shared state: the group's check callback and optionMutex keep each
 * answer's checked flag in step with its row by position, and getCheckedOptions reads the flags
 * back.
 */
package com.seltavik.jkehrvip.modules.butler.smartbutler.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.butler.smartbutler.model.ButlerFlowAnswer;
import com.seltavik.jkehrvip.modules.butler.smartbutler.model.ButlerFlowItem;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.seltavik.jkehrvip.utils.ScreenUtils;
import com.seltavik.jkehrvip.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceDialogView extends FrameLayout {

    private Context context;

    private LinearLayout contentLayout;

    private TextView choiceText;

    private Dialog dialog;

    private TextView titleText;
    private ImageView arrowDown;
    private MultiLineRadioGroup optionGroup;
    private TextView confirmButton;

    private OnMultiChoiceListener listener;

    private LayoutInflater layoutInflater;

    /**
     * Rows are appended to optionGroup in this list's order, so a row position indexes directly
     * into it.
     */
    private List<ButlerFlowAnswer> answers = new ArrayList<>();
    private ButlerFlowItem flowItem;

    private void populateViews() {

        // Needs flowItem to be set already, which is why only setMultiChoiceOptions calls this.
        titleText.setText(flowItem.getStudyFlowQuestion().getQuestionDesc());
        for (ButlerFlowAnswer answer : answers) {
            // Each row starts in the answer's stored checked state, so earlier selections show up
            // again.
            optionGroup.append(answer.getAnswerDesc(), answer.isChecked());
        }

    }

    public MultiChoiceDialogView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the inflater can't be obtained, nothing is added inline and contentLayout and
        // choiceText stay null.
        if (null != layoutInflater) {
            contentLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_multi_choice, null);
            choiceText = contentLayout.findViewById(R.id.tv_multi_choice);
            addView(contentLayout);
        }
        // initViews runs only from the constructor, so the dialog and its child views are built
        // once per instance.
        if (null == dialog) {
            dialog = new Dialog(context, R.style.ListCheckBoxView);
            dialog.setContentView(R.layout.dialog_multi_choice);
            Window win = dialog.getWindow();
            if (win != null) {
                win.setWindowAnimations(R.style.SlideAnim);
                WindowManager.LayoutParams params = win.getAttributes();
                params.width = ScreenUtils.getScreenWidth(context);
                params.height = ScreenUtils.getScreenHeight(context);
            }
            titleText = dialog.findViewById(R.id.tv_multi_title);
            arrowDown = dialog.findViewById(R.id.iv_arrow_down);
            optionGroup = dialog.findViewById(R.id.mrg_multi_choice);
            confirmButton = dialog.findViewById(R.id.tv_multi_choice_bt);

        }
    }

    private void bindListeners() {
        choiceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
        // position is the row index reported by optionGroup, which matches the answers list order.
        optionGroup.setOnCheckChangedListener(new MultiLineRadioGroup.OnItemCheckedListener() {
            @Override
            public void onItemChecked(MultiLineRadioGroup parent, int position, boolean checked) {
                ButlerFlowAnswer answer = answers.get(position);
                if (checked) {
                    answer.setChecked(true);
                    // Checking an answer unchecks every checked answer from another group, while
                    // answers sharing its groupId stay checked. Example: with A and B in group 1
                    // and C in group 2, checking A then B keeps both, and then checking C unchecks
                    // A and B.
                    optionMutex(answer.getGroupId());
                } else {
                    answer.setChecked(false);
                }
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, confirm only shows a toast and the dialog stays open;
                // otherwise the listener gets the checked answers and the dialog closes, so a
                // listener has to be set before confirm is tapped.
                if (!CollectionUtils.isEmpty(getCheckedOptions())) {
                    listener.onMultiChoiceClick(getCheckedOptions());
                    dismiss();
                } else {
                    ToastUtils.showShortToast("请选择");
                }
            }
        });
        arrowDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow closes the dialog without notifying the listener; any checked flags
                // set so far stay on the answers.
                dismiss();
            }
        });
    }

    public void dismiss() {
        // The isShowing check makes dismiss a no-op when the dialog is hidden.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public List<ButlerFlowAnswer> getCheckedOptions() {
        // answers is created at declaration and never reassigned, so this returns a new list,
        // possibly empty, holding the checked answers in list order.
        List<ButlerFlowAnswer> selectedValues = null;
        if (null != answers) {
            selectedValues = new ArrayList<>();
            for (ButlerFlowAnswer answer : answers) {
                if (answer.isChecked()) {
                    selectedValues.add(answer);
                }
            }
        }
        return selectedValues;
    }

    public void optionMutex(int groupId) {
        for (int i = 0; i < answers.size(); i++) {
            ButlerFlowAnswer answer = answers.get(i);
            // Only answers whose state must change are touched, and each such row in optionGroup
            // is unchecked to match its answer.
            if (answer.isChecked() && answer.getGroupId() != groupId) {
                answer.setChecked(false);
                optionGroup.setItemChecked(i, false);
            }
        }
    }

    public void setMultiChoiceOptions(ButlerFlowItem flowItem) {
        this.flowItem = flowItem;
        // Answers are appended, not replaced. Listeners are bound and rows are filled only after
        // the list is populated, so both see the full set.
        answers.addAll(this.flowItem.getStudyFlowAnswers());
        bindListeners();
        populateViews();
    }

    public void setOnMultiChoiceListener(OnMultiChoiceListener listener) {
        this.listener = listener;
    }

    public interface OnMultiChoiceListener {
        /**
         * Called from confirm with the result of getCheckedOptions, which is never empty at that
         * point.
         */
        void onMultiChoiceClick(List<ButlerFlowAnswer> answerList);
    }

    public void show() {
        if (null != dialog) {
            dialog.show();
        }
    }

}
