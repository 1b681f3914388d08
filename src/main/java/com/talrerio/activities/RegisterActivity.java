/*
 * Collects and validates a new account's name, mobile number and password, then registers it with
 * the server and moves on to RegisterActive when the server accepts it. A Register click runs
 * judgeCondition, shows a progress dialog and calls registerUser. registerUser runs RegisterTask
 * on a worker thread, stores the int result in returnCode and posts doUpdateGUI to the main thread
 * through handler. A broadcast with action ACTION_CLOSE, received while the activity is alive,
 * dismisses the dialog and shows a registration error.
 */
package com.talrerio.activities;

import TalreRio.Util.Base64;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvatix.common.http.ReturnCode;
import com.telvatix.syncsource.RegisterSyncSource;
import com.telvatix.util.MD5;
import com.lanneren.task.hbtd.RegisterTask;

import java.io.UnsupportedEncodingException;

public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * CRLF line separator, used between the lines that formatinfo builds.
	 */
	private static final String NL = "\r\n";

	/**
	 * Broadcast action that CloseBroadcastReceiver listens for; it is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	public static String ACTION_CLOSE = "com.talrerio.activities.Register";

	private EditText account;
	private EditText passwd;
	private EditText repasswd;
	private EditText mobile;
	/**
	 * Written by the worker thread in registerUser and read by doUpdateGUI after handler.post
	 * hands control back to the main thread.
	 */
	private int returnCode;

	/**
	 * Created while the activity is constructed, so runnables posted to it run on the main thread,
	 * where the views and Toasts may be touched.
	 */
	private Handler handler = new Handler();

	private CloseBroadcastReceiver closeBroadcastReceiver;

	private IntentFilter closeIntentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 去掉title bar */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);

		account = (EditText) findViewById(R.id.et_account);
		passwd = (EditText) findViewById(R.id.et_password);
		repasswd = (EditText) findViewById(R.id.et_repassword);
		mobile = (EditText) findViewById(R.id.et_mobile);

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
		// Prefills the mobile field with the line number the device reports; the user can still
		// edit it before validation.
		mobile.setText(tm.getLine1Number());

		/* 注册按钮 */
		Button registerbtn = (Button) findViewById(R.id.id_doreg_btn);
		/* 返回按钮 */
		Button backbtn = (Button) findViewById(R.id.id_backreg_btn);

		registerbtn.setOnClickListener(this);
		backbtn.setOnClickListener(this);

		closeIntentFilter = new IntentFilter(ACTION_CLOSE);
		closeBroadcastReceiver = new CloseBroadcastReceiver();
		// Must stay paired with the unregisterReceiver call in onDestroy, or the receiver outlives
		// the activity.
		this.registerReceiver(closeBroadcastReceiver, closeIntentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeBroadcastReceiver);
		super.onDestroy();
	}

	RegisterSyncSource syncSource;

	/**
	 * Shared by onClick, doUpdateGUI and CloseBroadcastReceiver; it is null until the first
	 * Register click that passes validation.
	 */
	ProgressDialog dialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_doreg_btn:
			if (judgeCondition()) {
				// The last argument makes the dialog cancelable, but cancelling it does not stop
				// the worker thread; doUpdateGUI still runs when RegisterTask returns.
				dialog = ProgressDialog.show(RegisterActivity.this, null,
						getString(R.string.str_checking_account), true, true);
				registerUser();
			}
			break;
		case R.id.id_backreg_btn:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads all field text on the main thread into final locals before starting the thread, so the
	 * worker never touches views. The password is sent as the MD5 of its UTF-8 bytes. UTF-8 is a
	 * charset every JVM must support, so the catch branch does not run in practice.
	 */
	private void registerUser() {
		final String mobile = this.mobile.getText().toString();
		final String account = this.account.getText().toString();
		String pwd = passwd.getText().toString();
		try {
			pwd = MD5.getMD5String(pwd.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String password = pwd;

		Thread thread = new Thread(new Runnable() {
			public void run() {
				// RegisterTask.execute blocks this worker thread and returns an int code that
				// doUpdateGUI later interprets.
				returnCode = new RegisterTask(account, mobile, password, 
						getApplicationContext()).execute();
				handler.post(doUpdateGUI);
			}
		});
		thread.start();
	}

	/**
	 * Three codes produce an error toast and leave the user on this screen. Any other value,
	 * including unknown codes, is treated as success: it shows the SMS verify-code toast, starts
	 * RegisterActive with account, mobile and the same MD5 password hash that was sent, and then
	 * finishes.
	 */
	private Runnable doUpdateGUI = new Runnable() {
		public void run() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (returnCode == ReturnCode.server_inner_error) {
				Toast.makeText(getApplicationContext(),
						R.string.returncode_mean1, Toast.LENGTH_SHORT).show();
			} else if (returnCode == ReturnCode.register_username_exist) {
				Toast.makeText(getApplicationContext(),
						R.string.str_username_already_exist, Toast.LENGTH_SHORT)
						.show();
			} else if (returnCode == ReturnCode.register_mobile_exist) {
				Toast.makeText(getApplicationContext(),
						R.string.str_mobile_already_exist, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.str_get_veryfycode_via_sms, Toast.LENGTH_SHORT)
						.show();
				Intent i = new Intent(RegisterActivity.this, RegisterActive.class);
				Bundle bundle = new Bundle();
				bundle.putString("account", account.getText().toString());
				bundle.putString("mobile", mobile.getText().toString());
				try {
					bundle.putString("password", MD5
							.getMD5String(passwd.getText().toString().getBytes(
									"UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				i.putExtras(bundle);
				startActivity(i);
				finish();
			}
		}
	};

	/**
	 * Checks for an empty field first, then chains the checks with &&. Because && short-circuits,
	 * only the first failing check shows its toast. For example, account "ab" fails checkAccount
	 * with the too-short toast, and the mobile and password checks never run.
	 */
	private boolean judgeCondition() {
		boolean result = false;

		String strAccount = account.getText().toString();
		String strMobile = mobile.getText().toString();
		String strPwd = passwd.getText().toString();
		String strRePwd = repasswd.getText().toString();
		if (strAccount == null || strAccount.equals("") || strMobile == null
				|| strMobile.equals("") || strPwd == null
				|| strPwd.equals("") || strRePwd == null
				|| strRePwd.equals("")) {

			Toast.makeText(getApplicationContext(),
					R.string.str_input_cant_be_null, Toast.LENGTH_SHORT).show();
		} else {
			result = checkAccount(strAccount);
			result = result && checkMobile(strMobile);
			result = result && checkPassword(strPwd);
			result = result && checkRePassword(strPwd, strRePwd);
		}

		return result;
	}

	/**
	 * An account passes only if it starts with an ASCII letter, contains only ASCII letters and
	 * digits, and has 6 to 20 characters. For example, "a12345" passes, while "1abcde" fails the
	 * character rule and gets the invalid-account toast.
	 */
	private boolean checkAccount(String strAccount) {
		boolean result = false;
		if (!isValid(strAccount)) {
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.str_account_invalid_toast) + "\n"
							+ getString(R.string.str_account_hint),
					Toast.LENGTH_SHORT).show();
		} else {
			int length = strAccount.length();
			if (length < 6) {
				Toast.makeText(getApplicationContext(),
						R.string.str_account_short, Toast.LENGTH_SHORT).show();
			} else if (length > 20) {
				Toast.makeText(getApplicationContext(),
						R.string.str_account_long, Toast.LENGTH_SHORT).show();
			} else {
				result = true;
			}
		}

		return result;
	}

	private boolean checkMobile(String strMobile) {
		boolean result = false;

		int length = strMobile.length();
		// The number must be exactly 11 characters, all digits, starting with '1'; for example,
		// "12345678901" passes and "2345678901" fails. The length test also covers the
		// empty-string case in which isAllNumber returns true.
		if (strMobile.startsWith("1") && length == 11 && isAllNumber(strMobile)) {
			result = true;
		} else {
			Toast.makeText(getApplicationContext(), R.string.str_mobile_error,
					Toast.LENGTH_SHORT).show();
		}

		return result;
	}

	private boolean checkPassword(String strPwd) {
		boolean result = false;

		int length = strPwd.length();
		// The length must be between 6 and 16 inclusive; no character rules apply to passwords.
		if (length < 6 || length > 16) {
			Toast.makeText(getApplicationContext(),
					R.string.str_password_error, Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}

		return result;
	}

	private boolean checkRePassword(String strPwd, String strRePwd) {
		boolean result = false;

		if (!strRePwd.equals(strPwd)) {
			Toast.makeText(RegisterActivity.this,
					R.string.register_passwdnotsame, Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}

		return result;
	}

	// 整理用于注册请求的信息
	public String formatinfo() {
		// 取出信息填充到Buff中的方法
		StringBuffer vMsgBuff = new StringBuffer();
		vMsgBuff.append("BEGIN:VREG").append(NL);
		vMsgBuff.append("VERSION:1.0").append(NL);
		appendField(vMsgBuff, "USERNAME:", account.getText().toString());
		appendField(vMsgBuff, "PASSWD:", new String(Base64.encode(MD5
				.getMD5Str(passwd.getText().toString()))));
		appendField(vMsgBuff, "MOBILE:", mobile.getText().toString());
		vMsgBuff.append("END:VREG").append(NL);
		return vMsgBuff.toString();
	}

	/**
	 * A null value drops the whole line, name included, rather than writing an empty field.
	 */
	private void appendField(StringBuffer out, String name, String val) {
		if (val != null) {
			out.append(name).append(val).append(NL);
		}
	}

	/**
	 * Requires a non-empty string, because chars[0] is read unconditionally; judgeCondition
	 * guarantees this by rejecting empty input first. For example, "abc_1" returns false at the
	 * '_'.
	 */
	private boolean isValid(String str) {
		boolean result = false;

		char[] chars = str.toCharArray();
		if (chars[0] >= 'a' && chars[0] <= 'z' || chars[0] >= 'A'
				&& chars[0] <= 'Z') {
			for (int i = 0; i < chars.length; i++) {
				if ((chars[i] < '0' || chars[i] > '9')
						&& (chars[i] < 'a' || chars[i] > 'z')
						&& (chars[i] < 'A' || chars[i] > 'Z')) {
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * Returns true for an empty string, because the loop never runs.
	 */
	public static boolean isAllNumber(String str) {
		boolean result = true;

		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] < '0' || chars[i] > '9') {
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * Does not finish the activity; it only clears the progress dialog and reports the error,
	 * leaving the user on the form.
	 */
	public class CloseBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(RegisterActivity.this, R.string.register_error,
					Toast.LENGTH_SHORT).show();
		}

	}

}
