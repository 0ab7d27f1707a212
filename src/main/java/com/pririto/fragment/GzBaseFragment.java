/*
 * Base fragment that gives subclasses one progress dialog and an inline loading panel. showDialog
 * builds the dialog on first use and dismissDialog drops it, so each show after a dismiss builds a
 * new one. The panel methods need initLoadView to have found their views first, and
 * setLoadViewGONE needs showLoadView to have started the animation.
 */
package com.pririto.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririto.R;

public  class GzBaseFragment extends Fragment implements DialogInterface.OnCancelListener {


    /**
     * Called when the user taps the no-network panel that setNoNetWork sets up.
     */
    public interface ReLoadClickListener {
        void reload();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Null whenever no progress dialog exists; dismissDialog resets it.
     */
    Dialog dialog;
    private Animation anim;
    private ImageView load_image;
    private TextView load_text;
    /**
     * 显示进度条
     */
    public  void showDialog(String message, boolean isCanCancel) {
        // isCanCancel takes effect only when the dialog is built here; a call while a dialog
        // already exists keeps the old setting.
        if (dialog == null) {
            anim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.my_anim);
            LinearInterpolator lir = new LinearInterpolator();
            anim.setInterpolator(lir);
            dialog = new Dialog(getActivity(), R.style.dialog);
            Window window = dialog.getWindow();
            // 设置布局
            window.setContentView(R.layout.showdialog_layout);
            load_image = (ImageView) window.findViewById(R.id.load_image1);
            load_text = (TextView) window.findViewById(R.id.load_text);
            if (dialog != null) {
                // 设置点击屏幕外是否可取消Dialog
                dialog.setCanceledOnTouchOutside(isCanCancel);
            }
            load_image.startAnimation(anim);
        }

        // A call made while the dialog is showing changes nothing, not even the message.
        if (!dialog.isShowing()) {
            load_text.setText(message);
            load_image.startAnimation(anim);
            dialog.show();
        }
    }
    /**
     * 关闭进度条
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Dropping the reference makes the next showDialog build a fresh dialog with its own
            // cancel setting.
            dialog = null;
        }
    }

    /**
     * Dialog取消事件的处理
     */
    protected void dialogCancel(DialogInterface dialog) {
        // 如果Dialog被取消时有一些要处理，比如底层是一个网络请求，取消请求，释放资源等
        if (null != dialog) {
            dialog.dismiss();
        }
    }


    /**
     * Forwards to dialogCancel, which subclasses can override to add cleanup; the base version
     * only dismisses.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        dialogCancel(dialog);
    }


    private LinearLayout ll_load;
    private ImageView imgv_load;
    private TextView tv_load;
    private TextView tv_reload;
    private AnimationDrawable animationDrawable;
    /**
     * Hides the panel at the start. The layout must contain all four ids.
     */
    public void initLoadView(View view) {
        ll_load = (LinearLayout) view.findViewById(R.id.ll_load);
        ll_load.setVisibility(View.GONE);
        imgv_load = (ImageView) view.findViewById(R.id.imgv_load);
        tv_load = (TextView) view.findViewById(R.id.tv_load);
        tv_reload = (TextView) view.findViewById(R.id.tv_reload);
    }


    public  void showLoadView(){
        ll_load.setVisibility(View.VISIBLE);
        // setNoNetWork may have left its picture here, so the loading animation is put back first.
        imgv_load.setImageResource(R.drawable.boypic);
        // The cast requires the boypic drawable to be a frame animation.
        animationDrawable = (AnimationDrawable) imgv_load.getDrawable();
        animationDrawable.start();
    }

    public void setLoadViewGONE(){
        // Throws if showLoadView has never run, because animationDrawable is set only there.
        animationDrawable.stop();
        ll_load.setVisibility(View.GONE);
    }


    public void setNoNetWork( final ReLoadClickListener reLoadClickListener){
        ll_load.setVisibility(View.VISIBLE);
        imgv_load.setImageResource(R.drawable.mf_nonet);
        tv_load.setText("网络你去哪里了呀");
        ll_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the tap does nothing and the panel stays up.
                if(reLoadClickListener != null){
                    ll_load.setVisibility(View.GONE);
                    reLoadClickListener.reload();
                }
            }
        });
    }
}
