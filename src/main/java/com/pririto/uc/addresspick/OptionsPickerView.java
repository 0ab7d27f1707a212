/*
 * Shows a single column built from the first option list and reports the tapped row through the
 * listener. setPicker must run before show(), because createWheels reads the stored list.
 */
package com.pririto.uc.addresspick;

import android.content.Context;
import android.view.View;

import java.util.List;

/** Picks one option of a list in a dialog; the app passes no second or third level. */
public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private List<ProvinceBean> options1Items;
    private int option1;

    private OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Keeps only the first list. The other two lists are accepted but ignored.
     */
    public void setPicker(List<ProvinceBean> options1Items, List<?> options2Items, List<?> options3Items) {
        this.options1Items = options1Items;
    }

    @Override
    WheelView[] createWheels() {
        String[] items = new String[options1Items.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = options1Items.get(i).getPickerViewText();
        }
        // Clamps the preset row to the last item. For example, option1 = 5 with 3 items starts on
        // row 2.
        return new WheelView[]{new WheelView(context, items, Math.min(option1, items.length - 1), this)};
    }

    @Override
    void onSubmit(WheelView[] wheels, View v) {
        // The second and third indices are always 0. The first index is the checked row of the
        // single wheel.
        listener.onOptionsSelect(wheels[0].getCurrentItem(), 0, 0, v);
    }

    public static class Builder extends BasePickerView.Builder<Builder, OptionsPickerView> {

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(new OptionsPickerView(context, listener));
        }

        public Builder setContentTextSize(int size) {
            picker.textSize = size;
            return this;
        }

        /**
         * Only option1 is stored. option2 and option3 are ignored.
         */
        public Builder setSelectOptions(int option1, int option2, int option3) {
            picker.option1 = option1;
            return this;
        }
    }
}
