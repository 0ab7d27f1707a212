/*
 * Base activity for screens: onCreate calls the subclass hooks getContentView, setTitleBarView,
 * initView and initData in that order, then registers a Bluetooth state receiver that onDestroy
 * unregisters. It also offers a custom action bar, status bar tinting and a loading dialog that
 * comes in two layouts. Both layouts share the single dialog field, so showDialog, createDialog,
 * setNoNetWork and dismissDialog all act on whichever dialog is current. Bluetooth connecting runs
 * in ConnectBluetoothTask, which shares mSocket with closeSocket. Its result is reported through
 * onConnected, printState and a blueState event, and onStop cancels any running task.
 */
package com.pririto.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.otto.ThreadEnforcer;
import com.pririto.GuZhiApplication;
import com.pririto.R;
import com.pririto.event.EventBus;
import com.pririto.utils.util.ActivityManager;
import com.pririto.utils.util.BluetoothUtil;
import com.pririto.utils.util.DensityUtils;
import com.pririto.utils.util.FileUtility;

import java.io.IOException;
import java.util.HashMap;

/**
 * Implements OnCancelListener so that this activity can be passed as a dialog's cancel listener;
 * onCancel stops the loading animations and dismisses the dialog that was cancelled.
 */
public abstract class GzBaseTooolBarActivity2 extends AppCompatActivity implements DialogInterface.OnCancelListener {

    ActionBar actionBar;
    public RelativeLayout btn_more_menu;
    public LinearLayout main_back;
    public LinearLayout main_back2;
    public RelativeLayout right_layout;
    public LinearLayout main_search;
    public LinearLayout close_web;
    public TextView reful;
    public TextView title;
    public TextView right_text;
    public EditText search_src_text;
    public EditText search_src_text3;
    public TextView search;
    public ImageView imgv_delete, imgv_delete3;
    public TextView search3;
    public RelativeLayout toolbar1;
    public RelativeLayout toolbar2;
    public RelativeLayout toolbar3;
    public ImageView btn_collect, imgv_more;

    Dialog dialog;

    private ImageView load_image;
    private TextView load_text;
    private Animation anim;
    private AnimationDrawable animationDrawable;

    private LinearLayout ll_load;
    private ImageView imgv_load;
    private TextView tv_load;
    private TextView tv_reload;


    /**
     * onCreate replaces both defaults with the screen size, so the layout_load_default dialog
     * fills the screen; isShowingDialog swaps them when the screen is landscape.
     */
    private int p_w = 450;// 加载框的宽和高

    private int p_h = 500;

    private static final String TAG = "GzBaseTooolBarActivity";
    /**
     * Registered once in initReceiver and unregistered in onDestroy, so it also hears changes
     * while the activity is stopped.
     */
    private BluetoothStateReceiver mBluetoothStateReceiver;
    private AsyncTask mConnectTask;
    /**
     * Assigned on the task's worker thread and closed on the main thread by closeSocket; the next
     * task closes it again before it reconnects.
     */
    private BluetoothSocket mSocket;
    /**
     * When true, a connect shows a blocking ProgressDialog, and connectDevice refuses a new task
     * while that dialog is showing; the flag is cleared when the task ends or is cancelled.
     */
    private boolean isTest = false;
    /**
     * Chooses the log lines and the toasts of a connect, so a connection check does not report a
     * print result; onPostExecute resets it.
     */
    public boolean isCheckBlue = false;
    String tag = this.getClass().getSimpleName();

    protected InputMethodManager inputMethodManager;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent that reaches an activity which is not the task root is closed at
        // once, so a launcher tap while the app already runs returns to the existing task instead
        // of stacking another copy.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // The content view is set before the hooks run, so setTitleBarView, initView and initData
        // can look up views.
        setContentView(getContentView());
        p_w = DensityUtils.getScreenW(this);
        p_h = DensityUtils.getScreenH(this);
        setTitleBarView();
        initView();
        initData();
        ActivityManager.getInstance().addActivity(this);

        // This is assigned only after initView and initData, so hideSoftKeyboard must not be
        // called from those hooks.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initReceiver();
    }

    /**
     * Every toolbar field stays null until this runs; it inflates layout_actionbar as the only
     * action bar content, hides the search and right-hand areas, and makes the back area finish
     * the activity.
     */
    public void setCustomActionBar() {
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.layout_actionbar, null);
        actionBar = this.getSupportActionBar();
        actionBar.setCustomView(mActionBarView, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);// 隐藏home图标
        actionBar.setDisplayShowTitleEnabled(false);// 隐藏标题


        title = (TextView) mActionBarView.findViewById(R.id.title);
        main_back = (LinearLayout) mActionBarView.findViewById(R.id.main_back);
        close_web = (LinearLayout) mActionBarView.findViewById(R.id.close_web);
        right_text = (TextView) mActionBarView.findViewById(R.id.right_text);
        main_search = (LinearLayout) mActionBarView.findViewById(R.id.main_search);
        right_layout = (RelativeLayout) mActionBarView.findViewById(R.id.right_layout);

        btn_collect = (ImageView) mActionBarView.findViewById(R.id.btn_collect);
        imgv_more = (ImageView) mActionBarView.findViewById(R.id.imgv_more);
        btn_more_menu = (RelativeLayout) mActionBarView.findViewById(R.id.btn_more_menu);
        reful = (TextView) mActionBarView.findViewById(R.id.reful);

        // The theme-aware getDrawable overload exists only from API 21, so older devices use the
        // plain overload.
        if (Build.VERSION.SDK_INT >= 21)
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.c4, getApplicationContext().getTheme()));
        else
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.c4));
        main_search.setVisibility(View.GONE);
        right_layout.setVisibility(View.GONE);

        main_back.setVisibility(View.VISIBLE);
        main_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The second and third toolbar variants and their search fields are only bound here; their
        // visibility is left to the layout or to the subclass.
        toolbar1 = (RelativeLayout) mActionBarView.findViewById(R.id.toolbar1);
        toolbar2 = (RelativeLayout) mActionBarView.findViewById(R.id.toolbar2);
        main_back2 = (LinearLayout) mActionBarView.findViewById(R.id.main_back2);
        search_src_text = (EditText) mActionBarView.findViewById(R.id.search_src_text);
        search = (TextView) mActionBarView.findViewById(R.id.search);
        imgv_delete = (ImageView) mActionBarView.findViewById(R.id.imgv_delete);
        toolbar3 = (RelativeLayout) mActionBarView.findViewById(R.id.toolbar3);
        search_src_text3 = (EditText) mActionBarView.findViewById(R.id.search_src_text3);
        search3 = (TextView) mActionBarView.findViewById(R.id.search3);
        imgv_delete3 = (ImageView) mActionBarView.findViewById(R.id.imgv_delete3);

        main_back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Setting elevation to zero removes the shadow under the action bar on API 21 and later.
        if (Build.VERSION.SDK_INT >= 21) {
            getSupportActionBar().setElevation(0);
        }
    }


    /**
     * On API 19 and later, true makes the status bar translucent with the transtrant tint, and
     * false clears translucency and tints it c1; on older versions nothing changes.
     */
    public void setStatusBarHeight(boolean res) {
        if (Build.VERSION.SDK_INT >= 19) {
            // 透明状态栏
            if (res) {
                setTranslucentStatus(this, true);
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                // 使用本地颜色资源作为状态栏背景色
                tintManager.setStatusBarTintResource(R.color.transtrant);
            } else {
                setTranslucentStatus(this, false);
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                // 使用本地颜色资源作为状态栏背景色
                tintManager.setStatusBarTintResource(R.color.c1);
            }
        }
    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and keeps every other window flag, then
     * writes the attributes back so that the window applies them.
     */
    @TargetApi(19)
    private void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    /**
     * Layout resource passed to setContentView in onCreate.
     */
    public abstract int getContentView();

    /**
     * Called once in onCreate after the content view is set and before initView.
     */
    public abstract void setTitleBarView();

    public abstract void initView();

    public abstract void initData();


    /**
     * Dismissing a showing dialog here keeps its window from outliving the activity; the catch
     * prints any failure in these steps so the receiver is still unregistered.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            ActivityManager.getInstance().removeActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 提前结束的 onCreate 不会注册接收器
        if (mBluetoothStateReceiver != null) {
            unregisterReceiver(mBluetoothStateReceiver);
        }
    }

    @Override
    protected void onStop() {
        // Leaving the foreground drops any connect that is under way and closes its socket, so a
        // print that has not finished is abandoned.
        super.onStop();
        cancelConnectTask();
        closeSocket();
        if (dialog != null && dialog.isShowing()) {
            // Leaving the foreground is not leaving the screen, so setNoNetWork's listener, which
            // finishes the activity, does not run for this dismissal.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }

    }

    /**
     * 设置加载的提示文字
     */
    public void setToastext(String message) {
        // Only acts on a dialog that showDialog built; the field is null before that and after
        // dismissDialog.
        if (dialog != null && dialog.isShowing() && load_text != null)
            load_text.setText(message);
    }

    /**
     * 自定义加载框
     */
    public void showDialog(String message, boolean isCanCancel) {
        // Views and settings are built only when no dialog of this layout exists. A dialog made
        // by createDialog has no load_text or load_image, so it is replaced; isCanCancel is
        // applied only on creation.
        if (dialog == null || load_text == null) {
            if (dialog != null)
                dialog.dismiss();
            // The animation is reloaded only when the layout is built, and it is restarted each
            // time the dialog is shown again.
            anim = AnimationUtils.loadAnimation(this, R.anim.my_anim);
            LinearInterpolator lir = new LinearInterpolator();
            anim.setInterpolator(lir);
            dialog = new Dialog(this, R.style.dialog);
            final Window window = dialog.getWindow();
            window.setContentView(R.layout.showdialog_layout);
            load_image = (ImageView) window.findViewById(R.id.load_image1);
            load_text = (TextView) window.findViewById(R.id.load_text);
            if (dialog != null)
                dialog.setCanceledOnTouchOutside(isCanCancel);
            load_image.startAnimation(anim);
        }
        // When the dialog is already showing, the new message is not applied; setToastext changes
        // the text of a dialog that is showing.
        if (!dialog.isShowing()) {
            load_text.setText(message);
            load_image.startAnimation(anim);
            dialog.show();
        }
    }


    /**
     * Reuses the current dialog or builds a layout_load_default one, then sets the boypic image
     * and starts the frame animation.
     */
    public void showDialog1() {
        createDialog();
        // The try keeps a null imgv_load, which happens when no layout_load_default dialog was
        // ever built, from stopping the dialog from showing.
        try {
            imgv_load.setImageResource(R.drawable.boypic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (animationDrawable != null)
            animationDrawable.start();
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Builds the full-screen loading dialog only when no dialog exists, otherwise it does nothing;
     * the view fields and animationDrawable are bound once here.
     */
    private void createDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.dialog);
            final Window window = dialog.getWindow();
            window.setContentView(R.layout.layout_load_default);
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            lp.x = 0;
            lp.y = 0;
            lp.width = p_w;
            lp.height = p_h;
            window.setAttributes(lp);
            ll_load = (LinearLayout) window.findViewById(R.id.ll_load);
            imgv_load = (ImageView) window.findViewById(R.id.imgv_load);
            tv_load = (TextView) window.findViewById(R.id.tv_load);
            tv_reload = (TextView) window.findViewById(R.id.tv_reload);
            animationDrawable = (AnimationDrawable) imgv_load.getDrawable();

            ll_load.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.e(TAG, "onTouch: " + event.getX());
                    // A press inside the top-left 150 by 200 pixels of the layout finishes the
                    // activity. For example, a down event at (100, 120) finishes it, while one at
                    // (200, 50) returns false and goes on to the click listener.
                    if (main_back != null && dialog != null &&
                            dialog.isShowing() && event.getAction() == MotionEvent.ACTION_DOWN &&
                            0 < event.getX() && 0 < event.getY() && event.getX() < 150 && event.getY() < 200) {
                        finish();
                        return true;
                    } else {
                        return false;
                    }

                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Returning false lets the dialog handle Back as well, so it is cancelled
                    // while the activity finishes.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        finish();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Turns the shared dialog into a no-network screen with a reload hint. Tapping it hides the
     * hint, shows the loading text and calls reload, as long as a listener was given.
     */
    public void setNoNetWork(final ReLoadClickListener reLoadClickListener) {
        createDialog();
        imgv_load.setImageResource(R.drawable.mf_nonet);
        tv_reload.setVisibility(View.VISIBLE);
        tv_load.setText("网络你去哪里了呀");
        ll_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reLoadClickListener != null) {
                    tv_reload.setVisibility(View.GONE);
                    tv_load.setText("正在努力加载中...");
                    reLoadClickListener.reload();
                }
            }
        });
        // The activity finishes only when the dialog closes while the reload hint is still
        // visible. After a tap has hidden the hint, a later dismissDialog leaves the activity
        // open, whereas Back during the no-network state closes it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (tv_reload.getVisibility() == View.VISIBLE)
                    finish();
            }
        });
        // Showing a dialog for a finishing activity can throw, so the show is skipped in that
        // case, and any other failure is only printed.
        try {
            if (!dialog.isShowing() && !isFinishing())
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resizes a showing dialog after a rotation by swapping the sizes read in onCreate. For
     * example, sizes read as 1080 by 1920 give a landscape window 1920 wide and 1080 high,
     * assuming they were read in portrait.
     */
    public void isShowingDialog(boolean isLandscape) {
        if (dialog != null && dialog.isShowing()) {
            final Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            if (isLandscape) {
                lp.width = p_h;
                lp.height = p_w;
            } else {
                lp.width = p_w;
                lp.height = p_h;
            }
            window.setAttributes(lp);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The finish listener is attached after dismiss, so this dismissal runs any
                // earlier listener, such as setNoNetWork's, and the new one replaces it for any
                // later dismissal.
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            }
        } catch (Exception e) {
        }

        // The key always goes on to the default handling, so Back still takes its usual action
        // after the dialog work.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Stops both animations, dismisses the dialog, which fires any dismiss listener that was set,
     * and clears the field so that the next show builds a new dialog.
     */
    public void dismissDialog() {
        if (anim != null)
            anim.cancel();
        if (animationDrawable != null)
            animationDrawable.stop();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Unlike dismissDialog, this keeps the field, so a later showDialog shows the same instance
     * again without rebuilding it.
     */
    protected void dialogCancel(DialogInterface dialog) {
        if (anim != null)
            anim.cancel();
        if (animationDrawable != null)
            animationDrawable.stop();
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        if (anim != null)
            anim.cancel();
        if (animationDrawable != null)
            animationDrawable.stop();
        dialogCancel(dialog);
    }

    /**
     * Called from the no-network dialog's click handler on the main thread, after the dialog has
     * switched to the loading text.
     */
    public interface ReLoadClickListener {
        void reload();
    }

    @Override
    protected void onResume() {
        // The analytics library's onResume and onPause calls are made in pairs so that it can time
        // each page.
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * 隐藏软键盘
     */
    protected void hideSoftKeyboard() {
        // The whole softInputMode value is compared, so a mode that combines the hidden state with
        // adjust flags does not match; a focused view is needed to get the window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * A missing EXTRA_STATE defaults to -1, which matches no case. Toasts are shown only for the
     * turning-on and turning-off transitions, and every broadcast is then passed to
     * onBluetoothStateChanged.
     */
    class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE, -1);

            switch (state) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    toast("蓝牙已开启");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    toast("蓝牙已关闭");
                    break;
            }
            onBluetoothStateChanged(intent);

        }
    }

    /**
     * Hook that runs on every adapter state broadcast and does nothing by default.
     */
    public void onBluetoothStateChanged(Intent intent) {
    }

    /**
     * A successful close keeps the reference; the field is cleared only when close throws an
     * IOException.
     */
    protected void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                mSocket = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消蓝牙任务
     */
    protected void cancelConnectTask() {
        if (mConnectTask != null) {
            // Cancelling the task means onPostExecute is not called for it. printState, the stored
            // device and the blueState event are then left as they were; onCancelled closes the
            // test dialog and the socket the task opened.
            mConnectTask.cancel(true);
            mConnectTask = null;
        }
    }

    private void initReceiver() {
        mBluetoothStateReceiver = new BluetoothStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//蓝牙状态改变的Action
        registerReceiver(mBluetoothStateReceiver, filter);
    }

    /**
     * Returns false at once when Bluetooth is off after asking BluetoothUtil to turn it on, so the
     * caller must connect again later, for example from onBluetoothStateChanged.
     */
    public boolean checkBluetoothState() {
        if (BluetoothUtil.isBluetoothOn()) {
            return true;
        } else {
            BluetoothUtil.openBluetooth(this);
            return false;
        }
    }


    public void connectDevice(BluetoothDevice device, int taskType) {
        // In test mode with the progress dialog showing, nothing happens. Otherwise the task
        // starts only when Bluetooth is on and the device is not null. A task that is already
        // running is not cancelled; the field simply refers to the new one.
        if ((!isTest || mProgressDialog == null || !mProgressDialog.isShowing()) && checkBluetoothState() && device != null) {
            mConnectTask = new ConnectBluetoothTask(taskType, device).execute(device);
        }
    }

    /**
     * onPreExecute, onPostExecute and onCancelled run on the main thread and doInBackground runs
     * on a worker thread; each phase writes a line through FileUtility that depends on
     * isCheckBlue.
     */
    class ConnectBluetoothTask extends AsyncTask<BluetoothDevice, Integer, BluetoothSocket> {

        int mTaskType;
        BluetoothDevice mDevice;

        public ConnectBluetoothTask(int taskType) {
            this.mTaskType = taskType;
        }

        /**
         * The device given to execute is the one connected, and mDevice is the one stored in the
         * application on success.
         */
        public ConnectBluetoothTask(int taskType, BluetoothDevice mDevice) {
            this.mTaskType = taskType;
            this.mDevice = mDevice;
        }

        @Override
        protected void onPreExecute() {
            if (isCheckBlue) {
                FileUtility.wirteToFile("checkblue    checkblue  onPreExecute");
            } else {
                FileUtility.wirteToFile("printOrder    print onPreExecute");
            }
            // This ProgressDialog cannot be cancelled, so in test mode it closes only when the
            // task ends or is cancelled.
            if (isTest) {
                showProgressDialog("请稍候...");
            }
            super.onPreExecute();
        }

        @Override
        protected BluetoothSocket doInBackground(BluetoothDevice... params) {
            if (isCheckBlue) {
                FileUtility.wirteToFile("checkblue    checkblue  doInBackground");
            } else {
                FileUtility.wirteToFile("printOrder    print doInBackground");
            }
            // Any earlier socket is closed first, so a new connect ends the previous task's
            // connection.
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 连接蓝牙
            mSocket = BluetoothUtil.connectDevice(params[0]);
            // This runs on the AsyncTask worker thread, so onConnected implementations must not
            // touch views. A false result is reported as a failure even if the socket itself
            // connected. The connection is judged here: tasks run one at a time, and the next one
            // closes this socket before it connects, maybe before onPostExecute runs.
            boolean result = onConnected(mSocket, mTaskType);
            // For example, a connected socket for which onConnected returned false yields null,
            // and so does a null socket whatever onConnected returned.
            if (!result || mSocket == null || !mSocket.isConnected()) {
                return null;
            }
            return mSocket;
        }

        @Override
        protected void onPostExecute(BluetoothSocket s) {
            if (isCheckBlue) {
                FileUtility.wirteToFile("checkblue    checkblue  onPostExecute");
            } else {
                FileUtility.wirteToFile("printOrder    print onPostExecute");
            }
            if (isTest) {
                isTest = false;
                mProgressDialog.dismiss();
            }
            boolean state = false;
            // Success needs a socket that was connected when the task ended. On success the device
            // is kept in the application for later use; on failure it is cleared. Only a print
            // task (2 is TASK_TYPE_PRINT) reports to printState, so a connection check or a test
            // page never decides whether an order was printed.
            if (s != null) {
                if (isCheckBlue) {
                    FileUtility.wirteToFile("checkblue    checkblue  蓝牙连接成功");
                } else {
                    toast("打印成功！");
                    FileUtility.wirteToFile("printOrder    print onPostExecute  打印成功");
                }
                GuZhiApplication.getInstance().setDevice(mDevice);
                state = true;
            } else {
                GuZhiApplication.getInstance().setDevice(null);
                if (isCheckBlue) {
                    FileUtility.wirteToFile("checkblue    checkblue  蓝牙连接失败");
                } else {
                    toast("打印失败");
                    FileUtility.wirteToFile("printOrder    print onPostExecute  打印失败");
                }
            }
            if (mTaskType == 2) printState(state);
            if (isCheckBlue) {
                isCheckBlue = false;
            }
            // Posts a map with event "blueState" and the boolean state on the EVENTBUS_COMMON bus;
            // the bus requires the main thread, which onPostExecute runs on.
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("event", "blueState");
            hashMap.put("state", state);
            EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(hashMap);
        }

        @Override
        protected void onCancelled(BluetoothSocket s) {
            if (isTest) {
                isTest = false;
                mProgressDialog.dismiss();
            }
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the worker thread with the socket from BluetoothUtil, which can be null because it
     * is checked only after this call, and with the taskType passed to connectDevice. Returning
     * true counts as success only if the socket is also connected.
     */
    public abstract boolean onConnected(BluetoothSocket socket, int taskType);

    /**
     * Called on the main thread; the value is true only when doInBackground returned a socket.
     */
    public abstract void printState(boolean state);

    /**
     * Created on first use and then reused, so later calls only change its message.
     */
    private ProgressDialog mProgressDialog;

    /**
     * 显示进度对话框
     */
    protected void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
        }
        // The message is updated even while the dialog is showing, so repeated calls just relabel
        // it.
        mProgressDialog.setMessage(msg);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Must be set before connectDevice to get the progress dialog; the task clears it when it
     * ends.
     */
    public void setTest(boolean test) {
        isTest = test;
    }
}
