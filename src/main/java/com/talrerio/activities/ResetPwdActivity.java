/*
 * Resets a password with an SMS code for the mobile number passed in the intent extras. Confirm
 * validates the three fields and runs GetPasswordTask with the MD5-hashed new password on a worker
 * thread. Resend runs GetFindPassCodeTask to request a new code. Both tasks store their int result
 * in returnCode and post a result runnable through handler. A successful reset saves the hash in
 * SyncPreferences and returns to LoginActivity.
 */
package com.talrerio.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvatix.preferences.SyncPreferences;
import com.telvatix.util.MD5;
import com.lanneren.task.hbtd.GetFindPassCodeTask;
import com.lanneren.task.hbtd.GetPasswordTask;

import java.io.UnsupportedEncodingException;

public class ResetPwdActivity extends Activity implements View.OnClickListener{

	private EditText codeText;
	private EditText passwordText;
	private EditText rePasswordText;
	private Button confirmButton;
	private Button resendButton;
	private String code;
	private String password;
	private String rePassword;
	private String mobile;
	private ProgressDialog dialog;	//定义进度条
	private Handler handler=new Handler();	//定义handler
	/**
	 * Written on worker threads and read by updateUI or doUpdateGUI after the post.
	 */
	private int returnCode;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.restpwd);
		Intent intent = getIntent();
		// Requires an extras bundle with "mobile"; every task call sends this value.
		mobile = intent.getExtras().getString("mobile");
		init();
	}

	private void init() {
		// Confirm is bound to id_doreg_btn and resend to id_backreg_btn; onClick dispatches on
		// these ids.
		confirmButton = (Button) findViewById(R.id.id_doreg_btn);
		confirmButton.setOnClickListener(this);
		resendButton = (Button) findViewById(R.id.id_backreg_btn);
		resendButton.setOnClickListener(this);
		codeText = (EditText) findViewById(R.id.ret_code);
		passwordText = (EditText) findViewById(R.id.ret_password);
		rePasswordText = (EditText) findViewById(R.id.ret_repassword);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_doreg_btn:
			code = codeText.getText().toString();
			password = passwordText.getText().toString();
			rePassword = rePasswordText.getText().toString();
			
			// Checks run in order: empty fields first, then the two passwords must match. There
			// are no length rules here, unlike registration.
			if(TextUtils.isEmpty(code)||TextUtils.isEmpty(password)|| TextUtils.isEmpty(rePassword)){
				Toast.makeText(this, R.string.str_input_cant_be_null, Toast.LENGTH_SHORT).show();
			}else if(!password.equals(rePassword)){
				Toast.makeText( this, R.string.register_passwdnotsame, Toast.LENGTH_SHORT).show();
			}else{
				retPassword(mobile, password, code);
			}
			
			break;
		case R.id.id_backreg_btn:
			// This four-argument show gives a dialog that cannot be cancelled, so it stays until
			// updateUI dismisses it.
			dialog=ProgressDialog.show(ResetPwdActivity.this, getString(R.string.login_btn_text), getString(R.string.waitfor), true);
			Thread submitThread=new Thread(new Runnable() {
				public void run() {
					GetFindPassCodeTask task = new GetFindPassCodeTask(getApplicationContext(), mobile);
					returnCode=task.execute();
					handler.post(updateUI);
				}
			});
			submitThread.start();

			break;
		}
		
		
		
	}
	
	/**
	 * 0 shows the operate_success toast, 1 the accout_not_exist toast and 2 the returncode_mean1
	 * toast; any other code only dismisses the dialog.
	 */
	private Runnable updateUI=new Runnable() {
		public void run() {
			if(dialog!=null){
				dialog.dismiss();
			}
			if(returnCode==0&&returnCode!=11&&returnCode!=9){
				Toast.makeText(getApplicationContext(), R.string.operate_success , Toast.LENGTH_SHORT).show();
			}
			if(returnCode==1){
				Toast.makeText(getApplicationContext(), R.string.accout_not_exist , Toast.LENGTH_SHORT).show();
			}
			if(returnCode==2){
				Toast.makeText(getApplicationContext(), R.string.returncode_mean1 , Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Hashes the password inside the worker thread. If getBytes threw, pass would stay null and be
	 * passed to the task as is.
	 */
	public void retPassword(final String mobile,final String password, final String code){
		dialog=ProgressDialog.show(ResetPwdActivity.this, getString(R.string.login_btn_text), getString(R.string.waitfor), true);
		Thread thread=new Thread(new Runnable() {
			public void run() {
				String pass = null;
				try {
					pass = MD5.getMD5String(password.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				GetPasswordTask task = new GetPasswordTask(getApplicationContext(), mobile, pass, code);
				returnCode=task.execute();
				handler.post(doUpdateGUI);
			}
		});
		thread.start();
	}
	
	
	//重置密码请求完成后更新界面
		private Runnable doUpdateGUI=new Runnable() {
			public void run() {
				dialog.dismiss();
				// Only code 0 completes the reset. Codes 1, 2 and 11 each show their own toast and
				// keep the screen, and other codes show nothing.
				if(returnCode==0&&returnCode!=11&&returnCode!=9){
					String pass = null;
					try {
						// Rehashes the password field saved in onClick, so the stored hash equals
						// the one sent to GetPasswordTask.
						pass = MD5.getMD5String(password.getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					SyncPreferences.setPassword(pass);
					SyncPreferences.save();

					Intent i=new Intent(ResetPwdActivity.this,LoginActivity.class);
					// Passes "successKey" = "0" to LoginActivity along with the start.
					i.putExtra("successKey", "0");
					startActivity(i);
					finish();
				}else if (returnCode == 1) {
					Toast.makeText(getApplicationContext(), R.string.login_resp_toast2, Toast.LENGTH_SHORT).show();
				}else if (returnCode == 2) {
					Toast.makeText(getApplicationContext(), R.string.returncode_mean1, Toast.LENGTH_SHORT).show();
				}else if (returnCode == 11) {
					Toast.makeText(getApplicationContext(), R.string.code_error, Toast.LENGTH_SHORT).show();
				}
			}
		};
}
