/*
 * Hosts a single-choice question inside a FrameLayout and reports the chosen ButlerFlowAnswer to a
 * listener. initView inflates a layout that holds both a RadioGroup and a MultiLineRadioGroup.
 * setRadioChoiceOptions then fills only one of them: more than three answers are appended as text
 * to the multi-line group, while three or fewer become vertically stacked RadioButtons. Both paths
 * look up the tapped answer by position in options and pass it to checkClickListener, so a
 * listener is expected to be set before the first tap.
 */
package com.seltavik.jkehrvip.modules.butler.smartbutler.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.butler.smartbutler.model.ButlerFlowAnswer;
import com.seltavik.jkehrvip.modules.im.utils.DisplayUtils;
import com.seltavik.jkehrvip.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 * info：单选 View
 * 被添加至 FrameLayout 里面
 */

public class RadioChoiceView  extends FrameLayout {
    /**
     * 单选按钮集合
     * 选项小于等于3的利用RadioView显示
     * 选项大于3的利用多行RadioView显示
     */
    private RadioGroup radioGroup;
    /**
     * Filled only when there are more than three options; its check-change callback reports the
     * answer.
     */
    private MultiLineRadioGroup horizontalGroup;
    /**
     * 包含 RadioGroup和 MultiLineRadioGroup的容器
     */
    private FrameLayout choiceLayout;
    /**
     * Receives the whole answer object, not just its text or index.
     */
    private OnCheckClickListener checkClickListener;
    /**
     * Replaced by reference in setRadioChoiceOptions; click handlers read from whichever list is
     * current when they fire.
     */
    private List<ButlerFlowAnswer> options = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * The child views are built right away, so setRadioChoiceOptions can be called directly after
     * construction.
     */
    public RadioChoiceView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }
    /**
     * 动态添加 RadioButton参考下面的方式，也可以在XML布局中直接书写
     */
    private void addRadioButtons() {
        // One button per answer, in list order; the index i is captured by bindButton so each
        // button knows which answer it stands for.
        for (int i = 0; i < options.size(); i++) {
            RadioButton button = new RadioButton(context);
            bindButton(button,i);
            radioGroup.setOrientation(LinearLayout.VERTICAL);
            radioGroup.addView(button);
        }
    }

    /**
     * Radio 选项点击后的回调，通过接口传递给监听方
     * 将整个选项返回监听一方
     * @param i
     * @param view
     */
    private void onOptionClicked(int i,View view) {
        // i is the position captured when the button was bound; for example, tapping the second
        // button reports options.get(1).
        checkClickListener.onCheckClickClick(options.get(i));
    }

    /**
     * 初始化 RadioGroup
     *
     * @param context
     */
    private void initView(Context context) {
        // 获取LayoutInflater对象
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When the inflater service is absent, nothing is inflated and both groups remain null.
        if (inflater != null) {
            // The layout is inflated without a parent and then added through addView, so it
            // becomes this view's only child.
            choiceLayout = (FrameLayout) inflater.inflate(R.layout.layout_radio_choice,null);
            // 从布局中获取 RadioGroup和多行横排GroupView
            horizontalGroup = choiceLayout.findViewById(R.id.mrg_choice_horizontal);
            radioGroup  =  choiceLayout.findViewById(R.id.rg_radio_choice);
            //把布局添加到当前 View 中
            addView(choiceLayout);
        }
    }

    /**
     * Styles the button as a centered text chip with a press selector and no radio indicator, then
     * wires its click to the answer at position.
     */
    private void bindButton(RadioButton button,int position){
        if(button == null){
            return;
        }
        button.setBackgroundResource(R.drawable.selector_press);
        button.setTextColor(getResources().getColorStateList(R.color.selector_click_text_color));
        button.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
        button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        button.setTextSize(16);
        button.setText(options.get(position).getAnswerDesc());
        // Uses 40dp of horizontal and 8dp of vertical padding, converted to pixels.
        button.setPadding(DisplayUtils.dip2px(40), DisplayUtils.dip2px(8), DisplayUtils.dip2px(40), DisplayUtils.dip2px(8));
        button.setGravity(Gravity.CENTER);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // A 15dp top margin spaces out the stacked buttons.
        params.setMargins(0,DisplayUtils.dip2px(15),0,0);
        button.setLayoutParams(params);
        // A click listener is used instead of a check-change listener, so tapping a button that is
        // already checked still reports its answer.
        button.setOnClickListener(v -> onOptionClicked(position,v));
    }

    /**
     * 多行横排Group的切换监听
     * @param group
     * @param checkId
     * @param isChecked
     */
    private void onGroupCheckChanged (MultiLineRadioGroup group, int checkId, boolean isChecked){
        // checkId is used directly as an index into options, and isChecked is not consulted.
        checkClickListener.onCheckClickClick(options.get(checkId));
    }

    /**
     * 添加相应多行横排RadioGroup
     */
    private void addMultiLineOptions() {
        // Answers are appended in list order, so the group's items follow the same order as
        // options.
        for (int i = 0; i < options.size(); i++) {
            horizontalGroup.append(options.get(i).getAnswerDesc());
        }
        // The listener is attached only after all items have been appended.
        setGroupListener();
    }

    private void setGroupListener() {
        horizontalGroup.setOnCheckChangedListener((group, checkId, isChecked) -> onGroupCheckChanged(group,checkId,isChecked));
    }

    public void setOnCheckClickListener(OnCheckClickListener clickListener){
        checkClickListener = clickListener;
    }

    public void setRadioChoiceOptions(List<ButlerFlowAnswer> buttons) {
        // A list that CollectionUtils.isEmpty reports as empty leaves the view and the previous
        // options unchanged.
        if (CollectionUtils.isEmpty(buttons)) {
            return;
        }
        options = buttons;
        // For example, four answers go to the multi-line group, while three become stacked radio
        // buttons.
        if (options.size() > 3) {
            addMultiLineOptions();
        } else {
            addRadioButtons();
        }
    }
    /**
     * 单选按钮 Check 监听
     */
    public interface OnCheckClickListener{
        /**
         * 返回当前选中按钮
         */
        void onCheckClickClick(ButlerFlowAnswer flowAnswer);
    }
}
