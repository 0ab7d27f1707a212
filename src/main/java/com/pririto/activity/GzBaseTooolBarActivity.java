/*
 * Serves as the common base for the app's screens. onCreate calls subclass hooks in a fixed order
 * (layout id, title bar, views, data) and registers the activity with ActivityManager, which
 * onDestroy undoes. It builds a custom action bar whose views subclasses reach through public
 * fields, and it can switch on a translucent, tinted status bar. One dialog field is shared by two
 * loading dialogs: a small animated one with a message from showDialog, and a screen-sized one
 * from showDialog1. dismissDialog clears that field so the next call builds a new dialog.
 */
package com.pririto.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import com.pririto.R;
import com.pririto.utils.util.ActivityManager;
import com.pririto.utils.util.DensityUtils;

/**
 * Acitivity基类
 */
@SuppressWarnings("deprecation")
public abstract class GzBaseTooolBarActivity extends AppCompatActivity implements DialogInterface.OnCancelListener {
	/** 加载页面 */

	private ImageView imgv_load;
	/**
	 * Load-page views; initLoadView binds them from the activity layout and createDialog rebinds
	 * them to the dialog's own views, so later calls act on whichever was bound last.
	 */
	private TextView tv_load, tv_reload;
	public LinearLayout ll_load;
	/** 加载窗口动画 */
	private AnimationDrawable animationDrawable;
	private static final String TAG = "GzBaseTooolBarActivity";
	/** load dialog */
	Dialog dialog;
	/** 加载图片对象 */
	private ImageView load_image;
	/** 加载对话框内容 */
	private TextView load_text;
	/** 动画对象 */
	private Animation anim;

	/**
	 * Layout resource id passed to setContentView before any other hook runs.
	 */
	public abstract int getContentView();

	public abstract void initView();

	public abstract void initData();

	public abstract void setTitleBarView();


	/**
	 * Action bar views filled by setCustomActionBar; they stay null for screens that never call
	 * it, which the load dialog's touch handler checks through main_back.
	 */
	public TextView title,right_text;
	public LinearLayout main_back,main_back2,close_web;
	public LinearLayout main_search;
	public RelativeLayout right_layout,toolbar2,toolbar1,toolbar3,btn_more_menu;
	public TextView search,search3,reful;
	public EditText search_src_text;
	public EditText search_src_text3;
	public ImageView btn_collect,imgv_more;
	public ImageView imgv_delete,imgv_delete3;
	protected InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launcher MAIN intent that reaches an activity which is not the task root means the
		// task already exists, so this copy finishes instead of stacking a second screen.
		if (!isTaskRoot()) {// 判断该Activity是不是任务空间的源Activity,"非"也就是说是被系统重新实例化出来
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
				finish();// finish掉该Activity
				return;
			}
		}

		// Order matters: setTitleBarView and initView need the inflated layout, and initData may
		// use views bound in initView.
		setContentView(getContentView());
		// The screen size replaces the 450 by 500 field defaults, so createDialog sizes the load
		// dialog to the full screen.
		p_w = DensityUtils.getScreenW(this);
		p_h = DensityUtils.getScreenH(this);
		setTitleBarView();
		initView();
		initData();
		ActivityManager.getInstance().addActivity(this);

		// Fetched after the subclass hooks, so hideSoftKeyboard must not be called from initView
		// or initData.
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

	}

	private int p_w = 450, p_h = 500;



	ActionBar actionBar;
	public void setCustomActionBar() {

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		View mActionBarView = LayoutInflater.from(GzBaseTooolBarActivity.this).inflate(R.layout.layout_actionbar,null);
		// Needs a theme that provides a support action bar; otherwise getSupportActionBar returns
		// null and the next line throws.
		actionBar = getSupportActionBar();
		actionBar.setCustomView(mActionBarView, lp);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		title = (TextView)mActionBarView.findViewById(R.id.title);
		main_back = (LinearLayout)mActionBarView.findViewById(R.id.main_back);
		close_web = (LinearLayout)mActionBarView.findViewById(R.id.close_web);
		right_text = (TextView)mActionBarView.findViewById(R.id.right_text);
		main_search = (LinearLayout)mActionBarView.findViewById(R.id.main_search);
		right_layout = (RelativeLayout)mActionBarView.findViewById(R.id.right_layout);
		btn_collect = (ImageView) mActionBarView.findViewById(R.id.btn_collect);
		imgv_more = (ImageView) mActionBarView.findViewById(R.id.imgv_more);
		btn_more_menu = (RelativeLayout) mActionBarView.findViewById(R.id.btn_more_menu);
		reful = (TextView)mActionBarView.findViewById(R.id.reful);

		// The getDrawable overload that takes a Theme exists only from API 21, so older devices
		// use the deprecated one.
		if (Build.VERSION.SDK_INT >= 21) {
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.c4,getApplicationContext().getTheme()));
		} else {
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.c4));
		}

		// The default bar shows only the back button and title; subclasses show search or
		// right-side items again as they need.
		main_search.setVisibility(View.GONE);
		right_layout.setVisibility(View.GONE);
		main_back.setVisibility(View.VISIBLE);
		main_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		toolbar1 = (RelativeLayout)mActionBarView.findViewById(R.id.toolbar1);
		toolbar2 = (RelativeLayout)mActionBarView.findViewById(R.id.toolbar2);
		main_back2 = (LinearLayout)mActionBarView.findViewById(R.id.main_back2);
		search_src_text = (EditText)mActionBarView.findViewById(R.id.search_src_text);
		search = (TextView)mActionBarView.findViewById(R.id.search);
		imgv_delete = (ImageView)mActionBarView.findViewById(R.id.imgv_delete);

		toolbar3 = (RelativeLayout)mActionBarView.findViewById(R.id.toolbar3);
		search_src_text3 = (EditText)mActionBarView.findViewById(R.id.search_src_text3);
		search3 = (TextView)mActionBarView.findViewById(R.id.search3);
		imgv_delete3 = (ImageView)mActionBarView.findViewById(R.id.imgv_delete3);

		main_back2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});


		//v7版去掉阴影
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getSupportActionBar().setElevation(0);
		}
	}

	/**
	 * 状态栏
	 */
	public void setStatusBarHeight(boolean res) {


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			// true makes the status bar translucent with a transparent tint; false clears the flag
			// and tints it with c1.
			if (res) {
				setTranslucentStatus(this,true);
				SystemBarTintManager tintManager = new SystemBarTintManager(this);
				tintManager.setStatusBarTintEnabled(true);
				tintManager.setStatusBarTintResource(R.color.transtrant);//通知栏所需颜色
			}else{
				setTranslucentStatus(this,false);
				SystemBarTintManager tintManager = new SystemBarTintManager(this);
				tintManager.setStatusBarTintEnabled(true);
				tintManager.setStatusBarTintResource(R.color.c1);//通知栏所需颜色
			}

		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent-status bit and leaves the window's other flags
			// as they were.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}




	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			// Dismissing before the window goes away avoids leaking the dialog window; exceptions
			// here are printed and not rethrown.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			ActivityManager.getInstance().removeActivity(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		// The dialog object is kept, so showDialog can reuse it when the screen returns.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}


	public void setToastext(String string){
		// Changes the text only while a showDialog dialog is visible; otherwise the call does
		// nothing.
		if(dialog != null && dialog.isShowing() && load_text != null){
			load_text.setText(string);
		}
	}

	public void showDialog(String title,boolean isStop) {

		 // A dialog that showDialog1 built has no load_text or load_image, so it is replaced.
		 if(dialog == null || load_text == null) {
		      if (dialog != null) {
		      	dialog.dismiss();
		      }
		      anim = AnimationUtils.loadAnimation(GzBaseTooolBarActivity.this, R.anim.my_anim);  
		      LinearInterpolator lin = new LinearInterpolator();  
		      anim.setInterpolator(lin);  
		        
		        
		      dialog = new Dialog(GzBaseTooolBarActivity.this, R.style.dialog);// 创建自定义样式dialog  
		      Window window = dialog.getWindow();  
		      window.setContentView(R.layout.showdialog_layout);  
		        
		      load_image = (ImageView) window.findViewById(R.id.load_image1);  
		      load_text = (TextView) window.findViewById(R.id.load_text);    
		            
		            if (dialog != null) {
		            	// Outside-touch cancel is set only when the dialog is built, so isStop has
		            	// no effect on later calls that reuse it.
		            	dialog.setCanceledOnTouchOutside(isStop);
		            }                                               
		      load_image.startAnimation(anim);  
		  }  
	        
	    // A dialog that is already showing keeps its old text; setToastext changes it.
	    if(!dialog.isShowing())  
	    {  
	        load_text.setText(title);  
	        load_image.startAnimation(anim);  
	        dialog.show();  
	    }  
	}
	
	/**
	 * Needs a layout that contains ll_load and the other load ids, since each lookup is cast and
	 * used unchecked.
	 */
	public void initLoadView(){
		ll_load = (LinearLayout)this.findViewById(R.id.ll_load);
		ll_load.setVisibility(View.GONE);
		imgv_load = (ImageView)this.findViewById(R.id.imgv_load);
		tv_load = (TextView)this.findViewById(R.id.tv_load);
		tv_reload = (TextView)this.findViewById(R.id.tv_reload);
	}
	
	/**
	 * 开始加载
	 */
    public void showDialog1() {
    	createDialog();
		try {
			// A failure while setting the image is printed, so the dialog still shows.
			imgv_load.setImageResource(R.drawable.boypic);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	if (animationDrawable != null) {
			animationDrawable.start();
		}
        if (!dialog.isShowing()) {  
            dialog.show();  
        }  
    }
    
    
    
    /**
     * 创建加载对话框
     */
	private void createDialog() {
        // Built once per dialog lifetime; dismissDialog nulls the field so the next call rebuilds
        // it.
        if (dialog == null) {  
            dialog = new Dialog(this, R.style.dialog);// 创建自定义样式dialog

            Window window = dialog.getWindow();
            window.setContentView(R.layout.layout_load_default);
            // 设置窗口的属性
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            // 横向的偏移量
            lp.x = 0;
            // 竖直的偏移量
            lp.y = 0;
            
            //设置窗口的大小
            lp.width = p_w;
            // Example: on a 1080 by 1920 screen, the dialog window is 1080 wide and 1920 tall, so
            // it covers the screen.
            lp.height = p_h;
            
            window.setAttributes(lp);


            ll_load = (LinearLayout) window.findViewById(R.id.ll_load);
            imgv_load = (ImageView) window.findViewById(R.id.imgv_load);
            tv_load = (TextView) window.findViewById(R.id.tv_load);
            tv_reload = (TextView) window.findViewById(R.id.tv_reload);
            
            // The cast needs imgv_load's drawable in the layout to be an AnimationDrawable;
            // otherwise a ClassCastException is thrown.
            animationDrawable = (AnimationDrawable) imgv_load.getDrawable();
            
            ll_load.setOnTouchListener(new View.OnTouchListener() {                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                	boolean res = false;
                	Log.e(TAG,"onTouch: "+ event.getX());
                	if (main_back != null) {
                		if (dialog != null && dialog.isShowing() && event.getAction() == MotionEvent.ACTION_DOWN) {                			
                			// A press in the top-left 150 by 200 pixel area of the load view
                			// finishes the activity, but only when the action bar was set up and
                			// the dialog is showing.
                			if (0 < event.getX() && 0 < event.getY() && event.getX() < 150 && event.getY() < 200) {
                				finish();
                				res = true;
							}
						}
					}
                    return res;
                }
            });
            
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener()  
            {  
                @Override  
                public boolean onKey(DialogInterface dialog, int keyCode,  
                        KeyEvent event)  
                {
                    // Only the first back press finishes the activity; returning false still lets
                    // the dialog handle the key itself.
                    if (keyCode == KeyEvent.KEYCODE_BACK  
                            && event.getRepeatCount() == 0)  
                    {
                    	finish();
                    }  
                    return false;  
                }
            });
            
        }  
         
    }
    

    /** 
     * 无网络显示
     */
    public void setNoNetWork(final ReLoadClickListener reLoadClickListener) {
    	
        	// Needs initLoadView or createDialog to have bound the load views first; otherwise
        	// these calls throw.
        	imgv_load.setImageResource(R.drawable.mf_nonet);
        	ll_load.setVisibility(View.VISIBLE);
        	tv_reload.setVisibility(View.VISIBLE);
        	tv_load.setText("网络你去哪里了呀");
        	
        	ll_load.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View view) {
        			// With a null listener the tap does nothing, and the no-network message stays.
        			if (reLoadClickListener != null) {
						tv_reload.setVisibility(View.GONE);
						tv_load.setText("正在努力加载中...");
						reLoadClickListener.reload();
					}
        		}
        	});
        
    }
    
    

    
    /**
     * load点击监听接口
     */
    public interface ReLoadClickListener {
        void reload();
    }

    public void isShowingDialog(boolean isLandscape) {
		if (dialog != null && dialog.isShowing()) {
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			// Swaps the stored sizes: with 1080 by 1920, landscape gives width 1920 and height
			// 1080.
			if (isLandscape) { // 横向
				lp.width = p_h;
				lp.height = p_w;
			} else {
				lp.width = p_w;
				lp.height = p_h;
			}
			window.setAttributes(lp);
		}

	}
	
    /**
     * 按返回键把Activit加载销毁
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
    	try {
    		  if (keyCode == KeyEvent.KEYCODE_BACK &&  
    	                dialog != null)  
    		  {  
				// Back with a dialog present dismisses it and registers a listener that finishes
				// the activity on dismissal. Any exception is swallowed, and the key still goes to
				// super.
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
		} catch (Exception e) {
			
		}
          
        return super.onKeyDown(keyCode, event);  
    }
    
    /**
     * 加载结束
     */
	public void dismissDialog() {
		if (anim != null) {
			anim.cancel();
		}

		if (animationDrawable != null) {
			animationDrawable.stop();
		}
		// Nulling the field makes the next showDialog or showDialog1 build a fresh dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog=null;
		}
	}
    
    /**
     * Unlike dismissDialog, this dismisses the given dialog but leaves the dialog field set, so
     * the same object can be shown again.
     */
    protected void dialogCancel(DialogInterface dialog){
    	
		if (anim != null) {
			anim.cancel();
		}

		if (animationDrawable != null) {
			animationDrawable.stop();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
    }

	/**
	 * Cancel callback from DialogInterface.OnCancelListener; it stops the animations, then passes
	 * the dialog to dialogCancel.
	 */
	@Override
	public void onCancel(DialogInterface dialogInterface) {
    	if (anim != null) {
			anim.cancel();
		}

		if (animationDrawable != null) {
			animationDrawable.stop();
		}

		dialogCancel(dialogInterface);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page start to the statistics SDK; onPause reports the matching end.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}



	/**
	 * 弹出Toast消息
	 *
	 * @param msg
	 */
	public void showToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void hideSoftKeyboard() {
		// Skips when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN, and needs a focused
		// view to supply the window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}
}
