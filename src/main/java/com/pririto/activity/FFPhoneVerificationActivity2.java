/*
 * Runs a forgot-password screen. The user asks for an SMS code for a phone number, then sends the
 * phone, the code and a new password. Both requests go through UserApi with this activity as
 * listener, and onStart, onSuccess and onFaile tell them apart by the request tag strings. After a
 * code request succeeds, a java.util.Timer ticks once a second on a background thread and posts to
 * a main-thread Handler, which counts down the label and re-enables the code button at zero.
 * codeCanClick is the shared gate: it is cleared during a countdown or a reset request and
 * restored from whether the timer still exists.
 */
package com.pririto.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pririto.R;
import com.pririto.api.ResultCode;
import com.pririto.api.UserApi;
import com.pririto.api.param.UserParam;
import com.pririto.http.VolleyListener;
import com.pririto.utils.util.CryptUtil;
import com.pririto.utils.util.FFToast;
import com.pririto.utils.util.FFUserPrefUtils;
import com.pririto.utils.util.JSONHelper;
import com.pririto.utils.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FFPhoneVerificationActivity2 extends GzBaseTooolBarActivity
	implements View.OnClickListener,VolleyListener{
	private TextView get_code_text;
	private EditText phone,mess_code,password;
	private LinearLayout get_code_layout;
	private RelativeLayout submit;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left in the countdown; startTimer overwrites it with 60 before each run, so this
	 * starting value is never what the label shows.
	 */
	private int time = 120;
	/**
	 * Gate checked before sending a code request; false while a countdown runs or a reset request
	 * is outstanding.
	 */
	private boolean codeCanClick = true;

	private FFUserPrefUtils userPrefUtils;
	@Override
	public int getContentView() {
		return R.layout.ff_activity_phone_verification2;
	}

	@Override
	public void setTitleBarView() {
		setCustomActionBar();
		title.setText("忘记密码");
		main_back.setVisibility(View.VISIBLE);
		// Replaces the finish listener that setCustomActionBar put on main_back with this
		// activity, so back taps go through onClick.
		main_back.setOnClickListener(this);
	}

	@Override
	public void initView() {
		get_code_text = (TextView) findViewById(R.id.get_code_text);
		phone = (EditText) findViewById(R.id.phone);
		mess_code = (EditText) findViewById(R.id.mess_code);
		password = (EditText) findViewById(R.id.password);
		get_code_layout=(LinearLayout)findViewById(R.id.get_code_layout);
		get_code_layout.setOnClickListener(this);
		submit = (RelativeLayout) findViewById(R.id.submit);
		submit.setOnClickListener(this);

	}

	@Override
	public void initData() {
		userPrefUtils = new FFUserPrefUtils(FFPhoneVerificationActivity2.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit:
				hideSoftKeyboard();
				// Checks run in this order: an empty phone is reported before a bad password, and
				// the phone format is checked last. The first failure shows a toast and stops.
				if("".equals(phone.getText().toString().trim())){
					FFToast.makeText(FFPhoneVerificationActivity2.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!StringUtils.isMatchPsw(password.getText().toString().trim())){
					FFToast.makeText(FFPhoneVerificationActivity2.this, "请输入8-24位密码", Toast.LENGTH_SHORT).show();
					return;
				}
				if("".equals(mess_code.getText().toString().trim())){
					FFToast.makeText(FFPhoneVerificationActivity2.this, "请输入验证码", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!StringUtils.isPhoneNum(phone.getText().toString().trim())){
					FFToast.makeText(FFPhoneVerificationActivity2.this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				oksubmit();
				break;
			case R.id.get_code_layout:
				// Taps are ignored while a countdown or reset request is in progress.
				if(codeCanClick){
					getCode();
				}
				break;
			case R.id.main_back:
				// Falls through to default, which only breaks.
				finish();
			default:
				break;
		}
	}

	//获取验证码
	private void getCode(){
		String strPhone = phone.getText().toString().trim();
		if (TextUtils.isEmpty(strPhone)) {
			FFToast.makeText(FFPhoneVerificationActivity2.this, "请输入你的手机号", Toast.LENGTH_SHORT).show();
		}else{
			if (!StringUtils.isPhoneNum(strPhone)) {
				FFToast.makeText(FFPhoneVerificationActivity2.this, "手机格式不正确", Toast.LENGTH_SHORT).show();
			}else{
				UserParam param = new UserParam();
				param.setPhone(strPhone);
				// The forgetPwd target goes with the code request, and the response arrives in
				// onSuccess under the sms tag.
				param.setTarget("forgetPwd");
				new UserApi(this).registerGetcode(param, this);
			}

		}
	}
	
	/**
	 * Repeats the emptiness checks because it is public and can be called without onClick's
	 * validation, then sends the reset request with the password as an MD5 hash instead of plain
	 * text.
	 */
	public void oksubmit() {
		if (TextUtils.isEmpty(phone.getText().toString().trim())) {
			FFToast.makeText(FFPhoneVerificationActivity2.this, "请输入手机号", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mess_code.getText().toString().trim())){
			FFToast.makeText(FFPhoneVerificationActivity2.this, "请输入收到的验证码", Toast.LENGTH_SHORT).show();
		}
		else if(TextUtils.isEmpty(password.getText().toString().trim())){
			FFToast.makeText(FFPhoneVerificationActivity2.this, "请输入新的密码", Toast.LENGTH_SHORT).show();
		}
		else  {//发送修改密码请求到服务器端
			final String strPhone=phone.getText().toString().trim();
			final String strPwd=password.getText().toString().trim();
			String strCode = mess_code.getText().toString().trim();

			UserParam param = new UserParam();
			param.setPhone(strPhone);
			param.setPwd(CryptUtil.md5(strPwd));
			param.setVerifyCode(strCode);
			// Blocks code requests until the reset answer arrives; onSuccess or onFaile then
			// re-enable them only if no countdown timer exists.
			codeCanClick=false;
			new UserApi(this).forgetPsw(param, this);
		}

	}


	@Override
	public void onStart(String tag) {
		// Tags are the endpoint paths of the two UserApi requests, and each shows its own
		// non-cancelable loading dialog.
		if ("v1/sms/code.do".equals(tag)) {
			showDialog(StringUtils.getString(R.string.get_identifying), false);
		} else if ("v1/user/forgetPwd.do".equals(tag)) {
			showDialog(StringUtils.getString(R.string.get_login), false);
		}
	}

	@Override
	public void onSuccess(String response, String tag) {
		dismissDialog();
		if ("v1/sms/code.do".equals(tag)) {
			if (JSONHelper.isSuccess(response)) {
				FFToast.makeText(FFPhoneVerificationActivity2.this, StringUtils.getString(R.string.checkverification), Toast.LENGTH_LONG).show();
				// The button stays blocked for the whole 60-second countdown started here.
				codeCanClick=false;
				startTimer();

			} else {
				FFToast.makeText(FFPhoneVerificationActivity2.this, JSONHelper.getResultMsg(response), Toast.LENGTH_LONG).show();
			}
		}else if("v1/user/forgetPwd.do".equals(tag)){
			if(JSONHelper.isSuccess(response)){
				// Stores the phone and the same MD5 hash that was sent, so the saved credentials
				// match the new password.
				userPrefUtils.saveName(phone.getText().toString().trim());
				userPrefUtils.savePSW(CryptUtil.md5(password.getText().toString().trim()));
				Toast.makeText(FFPhoneVerificationActivity2.this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();

			}else {
				// If a countdown is still running (timer not null), the button stays blocked;
				// otherwise it becomes clickable again.
				codeCanClick = timer == null;
				FFToast.makeText(FFPhoneVerificationActivity2.this, JSONHelper.getResultMsg(response), Toast.LENGTH_LONG).show();


			}
		}
	}

	@Override
	public void onFaile(VolleyError volleyError, String tag) {
		dismissDialog();
		if ("v1/user/forgetPwd.do".equals(tag)) {
			codeCanClick = timer == null;
		}
		ResultCode.toastVolleyError(this,volleyError);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer so it schedules no further ticks once the activity is destroyed.
		stopTimer();
	}




	/**
	 * 启动倒计时
	 */
	private void startTimer() {
		// Example: 60 is shown at once, the first tick after one second shows 59, and the sixtieth
		// tick reaches 0 and ends the countdown.
		time = 60;
		get_code_text.setText(time + "");

		// A cancelled Timer cannot schedule again, which is why stopTimer drops the reference;
		// only a live timer is reused here.
		if (timer == null) {
			timer = new Timer();
		}
		timerTask = new CountDownTimerTask();
		timer.schedule(timerTask, 1000, 1000);
	}

	/**
	 * 停止倒计时
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			// Nulling marks that no countdown runs, which the reset callbacks read to decide
			// codeCanClick, and forces a fresh Timer next time.
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	class CountDownTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread, so it only signals; the view update happens in handler on
			// the main thread.
			handler.sendEmptyMessage(0);
		}

	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity,
	 * the main thread, where touching views is allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					--time;
					get_code_text.setText(time + "");
					if (time == 0) {
						stopTimer();
						// Resets the counter and label so the control reads as a code request
						// again.
						time = 60;
						get_code_text.setText("获取验证码");
						codeCanClick=true;
					}
					break;
			}
			super.handleMessage(msg);
		}

	};
}
