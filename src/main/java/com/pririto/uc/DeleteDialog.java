/*
 * Builds a confirm dialog entirely in code: a bold title, grey content text and a row of buttons.
 * Callers get it from create, set the text and listeners, then show it. Button clicks only call
 * the listeners, so dismissing the dialog is the listener's job.
 */
package com.pririto.uc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A confirm dialog: title, content, 确定 and, when asked for, 取消. */
public class DeleteDialog extends Dialog {

    public interface SubmitClickListener {
        void submitClick();
    }

    public interface CancelClickListener {
        void cancelClick();
    }

    private TextView title;
    private TextView content;
    private SubmitClickListener submitListener;
    private CancelClickListener cancelListener;

    /**
     * Only way to get an instance. showCancel fixes at build time whether a 取消 button exists, and
     * this cannot change later.
     */
    public static DeleteDialog create(Context context, boolean showCancel) {
        return new DeleteDialog(context, showCancel);
    }

    /**
     * Lays out every view once, here. Later setters only change text or listeners.
     */
    private DeleteDialog(Context context, boolean showCancel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16dp to pixels for the padding, for example 32px at density 2. The bottom
        // padding is half that, because the button row adds its own space.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 2);
        title = new TextView(context);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        content = new TextView(context);
        content.setTextSize(15);
        content.setTextColor(Color.DKGRAY);
        content.setPadding(0, pad, 0, pad);
        root.addView(title);
        root.addView(content);
        LinearLayout buttons = new LinearLayout(context);
        // Without the cancel button, 确定 alone takes the whole row width.
        if (showCancel) {
            Button cancel = new Button(context);
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the click do nothing. The dialog also stays open,
                    // because neither button dismisses it.
                    if (cancelListener != null) {
                        cancelListener.cancelClick();
                    }
                }
            });
            // Width 0 with weight 1 splits the row equally between the buttons.
            buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        Button submit = new Button(context);
        submit.setText("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submitListener != null) {
                    submitListener.submitClick();
                }
            }
        });
        buttons.addView(submit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Overrides Dialog's own title, which is hidden by FEATURE_NO_TITLE, so the text goes into the
     * custom title view instead.
     */
    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    /**
     * The listener is read when the click happens, so it can be set before or after show().
     */
    public void setSubmitListener(SubmitClickListener listener) {
        submitListener = listener;
    }

    public void setCancelListener(CancelClickListener listener) {
        cancelListener = listener;
    }
}
