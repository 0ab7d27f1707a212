/*
 * Lets the user set a count for each of seven order alerts and preview each alert's sound by
 * tapping its row. initView finds every view and makes this activity the listener for all of them.
 * initData then loads each count from MFDevicePrefUtils into an int field and its TextView, so it
 * relies on initView having run first. onClick changes only those fields and their text. The
 * values go back to the preferences only when the toolbar back arrow or the hardware back key
 * writes all seven and finishes. A single MediaPlayer field is shared by every preview and
 * released in onDestroy.
 */
package com.pririto.activity;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pririto.R;
import com.pririto.api.ApiConfig;
import com.pririto.http.VolleyListener;
import com.pririto.utils.util.MFDevicePrefUtils;

/**
 * Acts as its own click listener for the rows, the minus and plus buttons and the back arrow, and
 * as a VolleyListener whose callbacks only close the dialog.
 */
public class MFVoiceSettingActivity extends GzBaseTooolBarActivity implements View.OnClickListener,VolleyListener {

    /**
     * The seven tappable alert rows; a tap on each one plays its own raw sound resource through
     * mPlayer.
     */
    private LinearLayout new_order;
    private LinearLayout auto_accept;
    private LinearLayout cancle_order;
    private LinearLayout exception_peisong;
    private LinearLayout order_refund;
    private LinearLayout dada_error;
    private LinearLayout dada_cancle;
    /**
     * Minus buttons that lower a count, one per alert.
     */
    private ImageView new_order_jian,auto_accept_jian,
           cancle_order_jian,exception_peisong_jian,
           order_refund_jian,dada_jian;
    /**
     * Plus buttons that raise a count, paired by name with the minus buttons above.
     */
    private ImageView new_order_jia,auto_accept_jia,
           cancle_order_jia,exception_peisong_jia,
           order_refund_jia,dada_jia;
    /**
     * These TextViews only display the counts; onClick rewrites them after every change so they
     * match the int fields.
     */
    private TextView new_count,auto_count;
    private TextView canel_count,exception_count,order_refund_count,dada_count,dada_cancle_count;
    private boolean ischange=false;
    /**
     * Holds the player for the latest preview; each row tap replaces it, and onDestroy releases
     * the one still held.
     */
    private MediaPlayer mPlayer = null;
    /**
     * Working copies of the seven counts. initData overwrites these initial values of 1, so the
     * screen first shows the stored values.
     */
    private int newCount=1;
    private int canelCount=1;
    private int exceptionCount=1;
    private int autoCount=1;
    private int refundCount=1;
    private int dadaerrorCount=1;
    private int dadacancleCount=1;
    /**
     * Set in initData; both back handlers write through it, so they need initData to have run.
     */
    private MFDevicePrefUtils prefUtils;

    private ImageView dada_cancle_jian,dada_cancle_jia;

    @Override
    public int getContentView() {
        // Only a package name equal to SUPERAIDE gets the cut layout; ALL and every other name get
        // mf_activity_voice_setting.
        if (!ApiConfig.app_packageName.equals(ApiConfig.ALL)){
            if (ApiConfig.app_packageName.equals(ApiConfig.SUPERAIDE)){
                return R.layout.mf_activity_voice_setting_cut;
            }else {
                return R.layout.mf_activity_voice_setting;
            }
        }else {
            return R.layout.mf_activity_voice_setting;
        }

    }
    @Override
    public void setTitleBarView() {
        setCustomActionBar();
        title.setText("语音设置");
        main_back.setVisibility(View.VISIBLE);
        // The back arrow's tap goes to onClick's main_back case, which saves the counts before
        // finishing.
        main_back.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // Every row, minus and plus view registers this activity, so all taps arrive in onClick
        // and are told apart by view id.
        new_order= (LinearLayout) findViewById(R.id.new_order);
        new_order.setOnClickListener(this);
        auto_accept= (LinearLayout) findViewById(R.id.auto_accept);
        auto_accept.setOnClickListener(this);
        cancle_order= (LinearLayout) findViewById(R.id.cancle_order);
        cancle_order.setOnClickListener(this);
        exception_peisong= (LinearLayout) findViewById(R.id.exception_peisong);
        exception_peisong.setOnClickListener(this);
        order_refund= (LinearLayout) findViewById(R.id.order_refund);
        order_refund.setOnClickListener(this);
        dada_error= (LinearLayout) findViewById(R.id.dada_error);
        dada_error.setOnClickListener(this);
        dada_cancle= (LinearLayout) findViewById(R.id.dada_cancle);
        dada_cancle.setOnClickListener(this);

        new_order_jian= (ImageView) findViewById(R.id.new_order_jian);
        new_order_jian.setOnClickListener(this);
        auto_accept_jian= (ImageView) findViewById(R.id.auto_accept_jian);
        auto_accept_jian.setOnClickListener(this);
        cancle_order_jian= (ImageView) findViewById(R.id.cancle_order_jian);
        cancle_order_jian.setOnClickListener(this);
        exception_peisong_jian= (ImageView) findViewById(R.id.exception_peisong_jian);
        exception_peisong_jian.setOnClickListener(this);
        order_refund_jian= (ImageView) findViewById(R.id.order_refund_jian);
        order_refund_jian.setOnClickListener(this);
        dada_jian= (ImageView) findViewById(R.id.dada_jian);
        dada_jian.setOnClickListener(this);
        new_order_jia= (ImageView) findViewById(R.id.new_order_jia);
        new_order_jia.setOnClickListener(this);
        auto_accept_jia= (ImageView) findViewById(R.id.auto_accept_jia);
        auto_accept_jia.setOnClickListener(this);
        cancle_order_jia= (ImageView) findViewById(R.id.cancle_order_jia);
        cancle_order_jia.setOnClickListener(this);
        exception_peisong_jia= (ImageView) findViewById(R.id.exception_peisong_jia);
        exception_peisong_jia.setOnClickListener(this);
        order_refund_jia= (ImageView) findViewById(R.id.order_refund_jia);
        order_refund_jia.setOnClickListener(this);
        dada_jia= (ImageView) findViewById(R.id.dada_jia);
        dada_jia.setOnClickListener(this);

        // The count views get no listener; they are written in initData and in onClick.
        new_count= (TextView) findViewById(R.id.new_count);
        auto_count= (TextView) findViewById(R.id.auto_count);
        canel_count= (TextView) findViewById(R.id.canel_count);
        exception_count= (TextView) findViewById(R.id.exception_count);
        order_refund_count= (TextView) findViewById(R.id.order_refund_count);
        dada_count= (TextView) findViewById(R.id.dada_count);
        dada_cancle_count= (TextView) findViewById(R.id.dada_cancle_count);
    }

    @Override
    public void initData() {
        // Reads each stored count into its field before any of them is shown.
        prefUtils=new MFDevicePrefUtils(this);
        newCount=prefUtils.getNewCount();
        canelCount=prefUtils.getCanelCount();
        autoCount=prefUtils.getAutoCount();
        exceptionCount=prefUtils.getExceptionCount();
        refundCount=prefUtils.getOrderRefundCount();
        dadaerrorCount=prefUtils.getDadaErrorCount();
        dadacancleCount=prefUtils.getDadaCancleCount();

        // Prefixing with "" turns the int into a String; passing a bare int to setText would be
        // read as a string resource id.
        new_count.setText(""+newCount);
        auto_count.setText(""+autoCount);
        canel_count.setText(""+canelCount);
        exception_count.setText(""+exceptionCount);
        order_refund_count.setText(""+refundCount);
        dada_count.setText(""+dadaerrorCount);
        dada_cancle_count.setText(""+dadacancleCount);

    }

    @Override
    public void onStart(String tag) {

    }

    @Override
    public void onSuccess(String response, String tag) {
        // Both result callbacks only close the progress dialog; the response text is not read.
        dismissDialog();
    }

    @Override
    public void onFaile(VolleyError volleyError, String tag) {
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        // Each id takes one of three paths: save and leave, change a count and refresh its
        // TextView, or play a row's sound.
        switch (v.getId()) {
            case R.id.main_back:
                // Writes all seven counts before finishing. onKeyDown repeats the same writes, so
                // a new alert's count must be added to both places.
                prefUtils.setAutoCount(autoCount);
                prefUtils.setNewCount(newCount);
                prefUtils.setExceptionCount(exceptionCount);
                prefUtils.setCanelCount(canelCount);
                prefUtils.setOrderRefundCount(refundCount);
                prefUtils.setDadaErrorCount(dadaerrorCount);
                prefUtils.setDadaCancleCount(dadacancleCount);
                finish();
                break;
            case R.id.new_order_jian:
                // The minus button stops at 1. From 3, taps give 2, then 1, then 1 again. The plus
                // cases have no upper limit.
                if (newCount==1){
                    newCount=1;
                }else {
                    newCount=newCount-1;
                }
                new_count.setText(""+newCount);
                break;
            case R.id.new_order_jia:
                // Each tap adds one with no cap. The new value is shown at once but stored only on
                // leaving.
                newCount=newCount+1;
                new_count.setText(""+newCount);
                break;
            case R.id.new_order:
                // Releasing the previous player stops any preview still sounding, so tapping
                // another row cuts the old sound off instead of overlapping it.
                if (mPlayer!=null){
                    mPlayer.release();

                }
                // create prepares the player from the raw resource. Looping is off so the preview
                // plays once, and start returns without waiting for playback to end.
                mPlayer = MediaPlayer.create(this, R.raw.ele_new);
                mPlayer.setLooping(false);
                mPlayer.start();

                break;
            case R.id.auto_accept_jian:
                // Same floor of 1 as the new-order counter, applied to the auto-accept count.
                if (autoCount==1){
                    autoCount=1;
                }else {
                    autoCount=autoCount-1;
                }
                auto_count.setText(""+autoCount);
                break;
            case R.id.auto_accept_jia:
                autoCount=autoCount+1;
                auto_count.setText(""+autoCount);
                break;
            case R.id.auto_accept:
                if (mPlayer!=null){
                    mPlayer.release();

                }
                // Plays the auto_accept sound in place of any preview still held in mPlayer.
                mPlayer = MediaPlayer.create(this, R.raw.auto_accept);
                mPlayer.setLooping(false);
                mPlayer.start();

                break;
            case R.id.cancle_order_jian:
                // Cancel-order count: the same floor of 1.
                if (canelCount==1){
                    canelCount=1;
                }else {
                    canelCount=canelCount-1;
                }
                canel_count.setText(""+canelCount);
                break;
            case R.id.cancle_order_jia:
                canelCount=canelCount+1;
                canel_count.setText(""+canelCount);
                break;
            case R.id.cancle_order:
                if (mPlayer!=null){
                    mPlayer.release();

                }
                mPlayer = MediaPlayer.create(this, R.raw.cancel_order);
                mPlayer.setLooping(false);
                mPlayer.start();

                break;
            case R.id.exception_peisong_jian:
                // Delivery-exception count: the same floor of 1.
                if (exceptionCount==1){
                    exceptionCount=1;
                }else {
                    exceptionCount=exceptionCount-1;
                }
                exception_count.setText(""+exceptionCount);
                break;
            case R.id.exception_peisong_jia:
                exceptionCount=exceptionCount+1;
                exception_count.setText(""+exceptionCount);
                break;
            case R.id.exception_peisong:
                if (mPlayer!=null){
                    mPlayer.release();

                }
                mPlayer = MediaPlayer.create(this, R.raw.exception_peisong);
                mPlayer.setLooping(false);
                mPlayer.start();

                break;
            case R.id.order_refund_jian:
                // Refund count: the same floor of 1.
                if (refundCount==1){
                    refundCount=1;
                }else {
                    refundCount=refundCount-1;
                }
                order_refund_count.setText(""+refundCount);
                break;
            case R.id.order_refund_jia:
                refundCount=refundCount+1;
                order_refund_count.setText(""+refundCount);
                break;
            case R.id.order_refund:
                if (mPlayer!=null){
                    mPlayer.release();

                }
                mPlayer = MediaPlayer.create(this, R.raw.order_refund);
                mPlayer.setLooping(false);
                mPlayer.start();

                break;
            case R.id.dada_jian:
                // The dada_jian and dada_jia buttons change dadaerrorCount, which is shown in
                // dada_count.
                if (dadaerrorCount==1){
                    dadaerrorCount=1;
                }else {
                    dadaerrorCount=dadaerrorCount-1;
                }
                dada_count.setText(""+dadaerrorCount);
                break;
            case R.id.dada_jia:
                dadaerrorCount=dadaerrorCount+1;
                dada_count.setText(""+dadaerrorCount);
                break;
            case R.id.dada_error:
                if (mPlayer!=null){
                    mPlayer.release();
                }
                // The dada_error row plays the dada_qianfei resource; it is the one row whose
                // sound name differs from its row id.
                mPlayer = MediaPlayer.create(this, R.raw.dada_qianfei);
                mPlayer.setLooping(false);
                mPlayer.start();

                break;
            case R.id.dada_cancle_jian:
                // Same floor of 1, applied to dadacancleCount and shown in dada_cancle_count.
                if (dadacancleCount==1){
                    dadacancleCount=1;
                }else {
                    dadacancleCount=dadacancleCount-1;
                }
                dada_cancle_count.setText(""+dadacancleCount);
                break;
            case R.id.dada_cancle_jia:
                dadacancleCount=dadacancleCount+1;
                dada_cancle_count.setText(""+dadacancleCount);
                break;
            case R.id.dada_cancle:
                if (mPlayer!=null){
                    mPlayer.release();
                }
                // Last preview case; like the others, it first releases the previous player, then
                // replaces it.
                mPlayer = MediaPlayer.create(this, R.raw.dada_cancle);
                mPlayer.setLooping(false);
                mPlayer.start();

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The back key saves and finishes exactly as the toolbar arrow does. The method
            // returns false for every key, back included, so it never reports the event as
            // consumed.
            if(keyCode==KeyEvent.KEYCODE_BACK){
                prefUtils.setAutoCount(autoCount);
                prefUtils.setNewCount(newCount);
                prefUtils.setExceptionCount(exceptionCount);
                prefUtils.setCanelCount(canelCount);
                prefUtils.setOrderRefundCount(refundCount);
                prefUtils.setDadaErrorCount(dadaerrorCount);
                prefUtils.setDadaCancleCount(dadacancleCount);
                finish();
            }
        return false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player left by the last preview, if any. The field is then cleared so it holds
        // no reference to a released player.
        if (mPlayer!=null){
            mPlayer.release();
        }
        mPlayer=null;
    }
}
