/*
 * Shows a year, a month and a day wheel whose ranges stay inside the builder's min and max dates,
 * and hands the picked day at local midnight to the callback. The builder only gathers settings,
 * which the dialog reads once at construction. It then clamps the start date into range and fills
 * the wheels in the order year, month, day. Every wheel change runs updateRanges, which narrows
 * the month wheel at the bound years and the day wheel at the bound months and to the month's
 * length.
 */
package com.selronor.component.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.selronor.component.R;
import com.selronor.component.pickerview.data.Type;

import java.util.Calendar;

/**
 * Date picker with a year, a month and a day wheel, kept between the builder's min and max
 * millis. The confirm button reports the picked day (at 00:00 local time) to the callback.
 */
public class PickerDialog extends Dialog {

    public interface Callback {
        void onDateSet(PickerDialog dialog, long millis);
    }

    public static class Builder {
        private final Context context;
        private Callback callback;
        private boolean cyclic = true;
        private long currentMillis = System.currentTimeMillis();
        private long minMillis = 0;
        /**
         * Taken from the same instant as currentMillis, so without setMaxMillis no day after today
         * can be picked; the earliest day defaults to the epoch.
         */
        private long maxMillis = currentMillis;
        private Type type = Type.YEAR_MONTH_DAY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Whether the wheels wrap around from their last value to their first.
         */
        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillis(long minMillis) {
            this.minMillis = minMillis;
            return this;
        }

        public Builder setMaxMillis(long maxMillis) {
            this.maxMillis = maxMillis;
            return this;
        }

        public Builder setCurrentMillis(long currentMillis) {
            this.currentMillis = currentMillis;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public PickerDialog build() {
            return new PickerDialog(this);
        }
    }

    private final Builder builder;
    private final Calendar min = Calendar.getInstance();
    private final Calendar max = Calendar.getInstance();
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    private PickerDialog(Builder builder) {
        super(builder.context);
        // Must come before setContentView, since a dialog window's features are fixed once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.builder = builder;
        min.setTimeInMillis(builder.minMillis);
        max.setTimeInMillis(builder.maxMillis);
        Calendar current = Calendar.getInstance();
        // Clamps the start into [min, max]: with min in 2020 and a current time in 2019, the
        // wheels open at the min date.
        current.setTimeInMillis(Math.max(builder.minMillis, Math.min(builder.maxMillis, builder.currentMillis)));

        Context context = builder.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));
        LinearLayout wheels = new LinearLayout(context);
        yearPicker = addWheel(wheels);
        monthPicker = addWheel(wheels);
        dayPicker = addWheel(wheels);
        root.addView(wheels);

        setRange(yearPicker, min.get(Calendar.YEAR), max.get(Calendar.YEAR));
        yearPicker.setValue(current.get(Calendar.YEAR));
        // setValue does not fire the change listener, so the ranges are updated here. The first
        // call fits the month wheel to the year before the month is set, and the second fits the
        // day wheel to that month before the day is set.
        updateRanges();
        monthPicker.setValue(current.get(Calendar.MONTH) + 1);
        updateRanges();
        dayPicker.setValue(current.get(Calendar.DAY_OF_MONTH));

        Button confirm = new Button(context);
        confirm.setText(R.string.ok);
        confirm.setOnClickListener(v -> onConfirm());
        root.addView(confirm);
        setContentView(root);
    }

    private NumberPicker addWheel(LinearLayout wheels) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Any wheel change re-bounds the wheels after it, e.g. moving the year off the max year
        // opens the months up to 12.
        picker.setOnValueChangedListener((p, oldValue, newValue) -> updateRanges());
        wheels.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Bounds the month wheel by the picked year and the day wheel by the picked month.
     */
    private void updateRanges() {
        int year = yearPicker.getValue();
        boolean minYear = year == min.get(Calendar.YEAR);
        boolean maxYear = year == max.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the +1 for the 1..12 wheel; with min 2020-03-15
        // and year 2020, the months run 3..12.
        setRange(monthPicker, minYear ? min.get(Calendar.MONTH) + 1 : 1, maxYear ? max.get(Calendar.MONTH) + 1 : 12);

        int month = monthPicker.getValue();
        Calendar firstDay = Calendar.getInstance();
        // A cleared calendar set to the first of the month yields that month's length, e.g. 29 for
        // February 2024.
        firstDay.clear();
        firstDay.set(year, month - 1, 1);
        // The day bound of min or max applies only when both year and month match it; with min
        // 2020-03-15, March 2020 shows days 15..31.
        boolean minMonth = minYear && month == min.get(Calendar.MONTH) + 1;
        boolean maxMonth = maxYear && month == max.get(Calendar.MONTH) + 1;
        setRange(dayPicker, minMonth ? min.get(Calendar.DAY_OF_MONTH) : 1,
                maxMonth ? max.get(Calendar.DAY_OF_MONTH) : firstDay.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private void setRange(NumberPicker picker, int low, int high) {
        int value = picker.getValue();
        // The minimum is first lowered to at most the old maximum, so as the range moves the
        // minimum never sits above the maximum.
        picker.setMinValue(Math.min(low, picker.getMaxValue()));
        picker.setMaxValue(high);
        picker.setMinValue(low);
        // Keeps the old value where it fits and otherwise clamps it: day 31 becomes 28 when the
        // month changes to February 2023.
        picker.setValue(Math.max(low, Math.min(high, value)));
        picker.setWrapSelectorWheel(builder.cyclic);
    }

    private void onConfirm() {
        Calendar picked = Calendar.getInstance();
        // Clearing drops the time fields, so the millis are for 00:00 of the picked day in the
        // default time zone.
        picked.clear();
        picked.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
        // The dialog is dismissed before the callback runs; with no callback the pick is dropped.
        dismiss();
        if (builder.callback != null) {
            builder.callback.onDateSet(this, picked.getTimeInMillis());
        }
    }
}
