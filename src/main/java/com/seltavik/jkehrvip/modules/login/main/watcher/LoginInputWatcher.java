/*
 * One watcher instance is added to every field, so a change in any of them rechecks them all and
 * the listener gets a single yes or no.
 */
package com.seltavik.jkehrvip.modules.login.main.watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a form's fields and tells its listener, on every change, whether all of them are filled.
 */
public class LoginInputWatcher implements TextWatcher {
    private final List<EditText> fields = new ArrayList<>();
    private ChangeListener listener;

    public interface ChangeListener {
        void onChange(boolean allFilled);
    }

    /**
     * Fields are only ever added; adding one twice registers the watcher twice, so its changes
     * notify twice.
     */
    public void addAllEditText(EditText... editTexts) {
        for (EditText editText : editTexts) {
            fields.add(editText);
            editText.addTextChangedListener(this);
        }
    }

    public void setChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Changes before a listener is set are dropped, and setting one doesn't report the current
        // state.
        if (listener == null) {
            return;
        }
        boolean allFilled = true;
        for (EditText field : fields) {
            // With no fields added the result stays true.
            allFilled &= field.getText().length() > 0;
        }
        listener.onChange(allFilled);
    }
}
