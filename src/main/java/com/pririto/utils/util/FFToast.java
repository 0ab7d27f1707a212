/*
 * Wraps Toast: makeText builds and shows a toast at once and stores it in a static field, which
 * show() on any FFToast instance displays again.
 */
package com.pririto.utils.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 替换掉系统提示
 */
public class FFToast {
    private static Toast toast;

    public static FFToast makeText(Context context, CharSequence text, int duration) {
        FFToast result = new FFToast();
        toast = Toast.makeText(context, text, duration);
        toast.show();

        return result;
    }

    public void show(){
        toast.show();
    }
}
