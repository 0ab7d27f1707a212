/*
 * Shared dialog shell for the pickers. A subclass builder first writes the style fields through
 * Builder. show() then asks the subclass for its wheels with createWheels, lays them out under a
 * bar holding the title and buttons, and passes them back to onSubmit when 确定 is pressed. Each
 * call to show builds a new dialog and new wheels.
 */
package com.pririto.uc.addresspick;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The dialog both pickers show: a title between 取消 and 确定 above their columns. */
public abstract class BasePickerView {
    /**
     * These fields are package-private so that Builder and WheelView can read and write them
     * directly.
     */
    final Context context;
    String title = "";
    WheelView.DividerType dividerType = WheelView.DividerType.FILL;
    /**
     * Colors are ARGB ints. Both of these are opaque.
     */
    int dividerColor = 0xFFD5D5D5;
    int textColorCenter = 0xFF2A2A2A;
    /**
     * Passed to TextView.setTextSize, which treats the value as sp.
     */
    float textSize = 18;
    /**
     * False by default, which shows the picker as a full-width sheet at the bottom of the screen.
     */
    boolean isDialog;
    boolean outSideCancelable = true;

    BasePickerView(Context context) {
        this.context = context;
    }

    abstract WheelView[] createWheels();

    abstract void onSubmit(WheelView[] wheels, View v);

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The wheels are created before the buttons so the submit handler can capture them. A
        // fresh set on each show starts from the configured selection.
        final WheelView[] wheels = createWheels();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        Button submit = new Button(context);
        submit.setText("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the result callback runs after the dialog has closed.
                dialog.dismiss();
                onSubmit(wheels, v);
            }
        });
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        LinearLayout columns = new LinearLayout(context);
        for (WheelView wheel : wheels) {
            // Each column gets equal width and a height of five rows: 40dp × 5 = 200dp, which is
            // 600px at density 3.
            columns.addView(wheel, new LinearLayout.LayoutParams(0, wheel.dp(WheelView.ROW_DP * 5), 1));
        }
        root.addView(columns);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        if (!isDialog) {
            // Bottom placement and full width apply only when isDialog is false. Otherwise the
            // dialog keeps its default centered window.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /** The settings both pickers' builders take; B is the builder itself, P its picker. */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<B, P>, P extends BasePickerView> {
        /**
         * The picker is created by the subclass builder's constructor. Every setter writes
         * straight into it, and build() returns that same instance.
         */
        final P picker;

        Builder(P picker) {
            this.picker = picker;
        }

        public B setTitleText(String title) {
            picker.title = title;
            // The unchecked cast depends on each subclass naming itself as B, as both pickers'
            // builders do.
            return (B) this;
        }

        public B setDividerType(WheelView.DividerType type) {
            picker.dividerType = type;
            return (B) this;
        }

        public B setDividerColor(int color) {
            picker.dividerColor = color;
            return (B) this;
        }

        public B setTextColorCenter(int color) {
            picker.textColorCenter = color;
            return (B) this;
        }

        public B isDialog(boolean isDialog) {
            picker.isDialog = isDialog;
            return (B) this;
        }

        public B setOutSideCancelable(boolean cancelable) {
            picker.outSideCancelable = cancelable;
            return (B) this;
        }

        public P build() {
            return picker;
        }
    }
}
