/*
 * Gives activities one reusable loading dialog with a spinning image and reports resume and pause
 * to the statistics service. showDialog builds the dialog lazily. dismissDialog stops the
 * animation, dismisses the dialog and nulls it, so the next showDialog builds a new one. onDestroy
 * dismisses it before the activity goes away.
 */
package com.pririto.activity;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pririto.R;

/**
 * Activity基类: 加载对话框和统计
 */
public class GzBaseActivity extends AppCompatActivity {
	/** load dialog */
	Dialog dialog;
	private ImageView load_image;
	private TextView load_text;
	private Animation anim;

	public void showDialog(String title, boolean isStop) {
		if (dialog == null) {
			anim = AnimationUtils.loadAnimation(this, R.anim.my_anim);
			anim.setInterpolator(new LinearInterpolator());
			dialog = new Dialog(this, R.style.dialog);
			Window window = dialog.getWindow();
			window.setContentView(R.layout.showdialog_layout);
			load_image = (ImageView) window.findViewById(R.id.load_image1);
			load_text = (TextView) window.findViewById(R.id.load_text);
			// isStop is applied only when the dialog is built. Later calls with another value keep
			// the first setting until dismissDialog resets the dialog.
			dialog.setCanceledOnTouchOutside(isStop);
		}
		// While the dialog is visible, repeated calls change nothing, not even the title.
		if (!dialog.isShowing()) {
			load_text.setText(title);
			load_image.startAnimation(anim);
			dialog.show();
		}
	}

	public void dismissDialog() {
		if (anim != null) {
			anim.cancel();
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}
}
