/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview), which is not served here (tried
 * com.contrarywind:Android-PickerView:4.1.9): a picker of a moment, one wheel for each part the
 * type asks for (year, month, day, hours, minutes, seconds), each followed by its label where one
 * is given, kept within the range given. 确定
 * reports the moment picked; the parts without a wheel keep those of the moment shown first.
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final Calendar start;
    private final Calendar end;
    private final Calendar shown;

    public TimePickerView(PickerOptions options) {
        super(options);
        start = options.startDate != null ? (Calendar) options.startDate.clone() : at(1900);
        end = options.endDate != null ? (Calendar) options.endDate.clone() : at(2100);
        shown = clamp(options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance());
        for (int i = 0; i < FIELDS.length; i++) {
            if (i < options.type.length && options.type[i]) {
                NumberPicker picker = new NumberPicker(options.context);
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                int field = i;
                picker.setOnValueChangedListener((p, oldValue, newValue) -> onChanged(field, newValue));
                pickers[i] = picker;
                wheels.addView(picker);
                if (i < options.timeLabels.length && options.timeLabels[i] != null) {
                    TextView label = new TextView(options.context);
                    label.setText(options.timeLabels[i]);
                    wheels.addView(label);
                }
            }
        }
        fill();
    }

    private static Calendar at(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, Calendar.JANUARY, 1, 0, 0, 0);
        return calendar;
    }

    private Calendar clamp(Calendar calendar) {
        if (calendar.before(start)) {
            return (Calendar) start.clone();
        }
        if (calendar.after(end)) {
            return (Calendar) end.clone();
        }
        return calendar;
    }

    private void onChanged(int field, int value) {
        if (FIELDS[field] == Calendar.MONTH) {
            value--;
        }
        // A day past the end of the new month falls back to its last day.
        int day = FIELDS[field] == Calendar.DAY_OF_MONTH ? value : shown.get(Calendar.DAY_OF_MONTH);
        shown.set(Calendar.DAY_OF_MONTH, 1);
        shown.set(FIELDS[field], value);
        shown.set(Calendar.DAY_OF_MONTH, Math.min(day, shown.getActualMaximum(Calendar.DAY_OF_MONTH)));
        Calendar clamped = clamp(shown);
        shown.setTimeInMillis(clamped.getTimeInMillis());
        fill();
    }

    /** Sets each wheel's bounds and value from the moment shown. */
    private void fill() {
        int year = shown.get(Calendar.YEAR);
        int month = shown.get(Calendar.MONTH);
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker picker = pickers[i];
            if (picker == null) {
                continue;
            }
            int min;
            int max;
            int value = shown.get(FIELDS[i]);
            switch (FIELDS[i]) {
                case Calendar.YEAR:
                    min = start.get(Calendar.YEAR);
                    max = end.get(Calendar.YEAR);
                    break;
                case Calendar.MONTH:
                    min = year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
                    max = year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
                    value++;
                    break;
                case Calendar.DAY_OF_MONTH:
                    min = year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH)
                            ? start.get(Calendar.DAY_OF_MONTH) : 1;
                    max = year == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH)
                            ? end.get(Calendar.DAY_OF_MONTH) : shown.getActualMaximum(Calendar.DAY_OF_MONTH);
                    break;
                case Calendar.HOUR_OF_DAY:
                    min = 0;
                    max = 23;
                    break;
                default:
                    min = 0;
                    max = 59;
                    break;
            }
            picker.setMinValue(min);
            picker.setMaxValue(Math.max(min, max));
            picker.setValue(value);
        }
    }

    @Override
    protected void returnData(View submit) {
        if (options.timeSelectListener != null) {
            // The moment reported keeps the milliseconds of the Calendar it came from, unlike the
            // library, which builds the date by parsing the wheels' text and so reports whole
            // seconds.
            options.timeSelectListener.onTimeSelect(shown.getTime(), submit);
        }
    }
}
