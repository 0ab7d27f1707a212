/*
 * Base for RecyclerView adapters that holds the item click and long-click listeners that
 * subclasses call. It also has a helper that sets an expandable list's label, arrow and visibility
 * together, and a modal loading dialog with a spinning image. showDialog builds a new dialog on
 * each call and keeps it and its animation in fields that dismissDialog and dialogCancel later
 * stop.
 */
package com.pririto.adapter.adapteruitls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririto.R;

/**
 * @Description: RecyclerView的适配器基类
 */
public abstract class GzBaseAdapter extends RecyclerView.Adapter {

    public MyItemClickListener    mListener;
    // 长点击事件
    public MyItemLongClickListener mLongClickListener;
    public void setOnItemClickListener(MyItemClickListener listener) {
        mListener = listener;
    }
    public void setOnItemLongClickListener(MyItemLongClickListener listener) {

        mLongClickListener = listener;
    }



    /**
     * Shows a goods or other-charges list as its Order flag says: its label, arrow and visibility.
     */
    protected static void showExpanded(boolean open, TextView label, ImageView arrow, View list) {
        // With open true the label reads 收起, the arrow is mfshow2 and the list is shown; with
        // false it reads 展开, the arrow is mfshow and the list is GONE, so it takes no space.
        label.setText(open ? "收起" : "展开");
        arrow.setImageResource(open ? R.drawable.mfshow2 : R.drawable.mfshow);
        list.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    private Animation anim;
    private ImageView load_image;
    Dialog dialog;

    /**
     * 显示悬浮对话框
     *
     * @param text
     * @param isCansel true为可以取消，false为不可以取消
     */
    public void showDialog(Context mContext, String text, boolean isCansel) {
        anim = AnimationUtils.loadAnimation(mContext, R.anim.my_anim);
        LinearInterpolator lir = new LinearInterpolator();
        anim.setInterpolator(lir);
        dialog = new Dialog(mContext, R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.showdialog_layout);
        load_image = (ImageView) window.findViewById(R.id.load_image1);
        TextView load_text = (TextView) window.findViewById(R.id.load_text);
        load_text.setText(text);
        // This only governs taps outside the dialog; the back key can still cancel it, since a
        // Dialog is cancelable by default.
        dialog.setCanceledOnTouchOutside(isCansel);
        load_image.startAnimation(anim);
    }

    /**
     * Nulls the field after dismissing, so a second call does nothing to the dialog.
     */
    public void dismissDialog() {
        if (anim != null)
            anim.cancel();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * Dismisses the dialog passed in, not the field, which stays set until dismissDialog runs.
     */
    protected void dialogCancel(DialogInterface dialog) {
        if (anim != null)
            anim.cancel();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
