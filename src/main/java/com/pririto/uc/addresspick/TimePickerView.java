/*
 * Shows an hour column and a minute column, both starting at the stored date. On submit it copies
 * that date, sets the chosen hour and minute, clears seconds and milliseconds, and passes the
 * result to the listener.
 */
package com.pririto.uc.addresspick;

import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/** Picks an hour and a minute in a dialog (Type.HOURS_MINS, the one type the app uses). */
public class TimePickerView extends BasePickerView {

    public enum Type {
        HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final OnTimeSelectListener listener;
    /**
     * Defaults to the time the picker was built. setDate replaces it with the caller's own
     * Calendar object.
     */
    private Calendar date = Calendar.getInstance();
    private String labelHours = "";
    private String labelMins = "";

    private TimePickerView(Context context, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Zero-pads each number and appends the label. For example, i = 7 gives "07" followed by the
     * label, so row i always holds value i.
     */
    private static String[] numbers(int count, String label) {
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = String.format("%02d", i) + label;
        }
        return items;
    }

    @Override
    WheelView[] createWheels() {
        // Because row index equals value, the current hour and minute serve directly as the
        // starting rows.
        return new WheelView[]{
                new WheelView(context, numbers(24, labelHours), date.get(Calendar.HOUR_OF_DAY), this),
                new WheelView(context, numbers(60, labelMins), date.get(Calendar.MINUTE), this)};
    }

    @Override
    void onSubmit(WheelView[] wheels, View v) {
        // Works on a clone, so the stored date, including its day, stays unchanged across submits.
        Calendar picked = (Calendar) date.clone();
        picked.set(Calendar.HOUR_OF_DAY, wheels[0].getCurrentItem());
        picked.set(Calendar.MINUTE, wheels[1].getCurrentItem());
        picked.set(Calendar.SECOND, 0);
        picked.set(Calendar.MILLISECOND, 0);
        listener.onTimeSelect(picked.getTime(), v);
    }

    public static class Builder extends BasePickerView.Builder<Builder, TimePickerView> {

        public Builder(Context context, OnTimeSelectListener listener) {
            super(new TimePickerView(context, listener));
        }

        /**
         * The argument is ignored, since only one type exists.
         */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setContentSize(int size) {
            picker.textSize = size;
            return this;
        }

        /**
         * Only the hour and minute labels are kept. The other four are ignored.
         */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            picker.labelHours = hours;
            picker.labelMins = mins;
            return this;
        }

        public Builder setDate(Calendar date) {
            picker.date = date;
            return this;
        }
    }
}
