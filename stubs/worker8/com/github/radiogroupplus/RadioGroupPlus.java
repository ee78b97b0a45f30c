/*
 * Stand-in for RadioGroupPlus (worker8.com.github.radiogroupplus), which is not served here: a
 * vertical group in which one RadioButton at most is checked, wherever the buttons sit among its
 * descendants (Android's RadioGroup only looks at its direct children). The listener hears each
 * change of the checked id, -1 when the group is cleared.
 */
package worker8.com.github.radiogroupplus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class RadioGroupPlus extends LinearLayout {
    private int checkedId = -1;
    private boolean updating;
    private OnCheckedChangeListener listener;

    public RadioGroupPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        watch(child);
    }

    /** Follows every RadioButton in the subtree; one added already checked becomes the checked one. */
    private void watch(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(this::onButtonChanged);
            if (button.isChecked()) {
                check(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watch(group.getChildAt(i));
            }
        }
    }

    private void onButtonChanged(CompoundButton button, boolean isChecked) {
        if (updating) {
            return;
        }
        if (isChecked) {
            check(button.getId());
        } else if (button.getId() == checkedId) {
            setChecked(-1);
        }
    }

    private void check(int id) {
        updating = true;
        uncheckAllBut(this, id);
        updating = false;
        setChecked(id);
    }

    private void uncheckAllBut(View view, int id) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(view.getId() == id);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                uncheckAllBut(group.getChildAt(i), id);
            }
        }
    }

    private void setChecked(int id) {
        if (id == checkedId) {
            return;
        }
        checkedId = id;
        if (listener != null) {
            listener.onCheckedChanged(this, id);
        }
    }

    public void clearCheck() {
        check(-1);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGroupPlus group, int checkedId);
    }
}
