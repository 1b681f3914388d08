/*
 * Reads the account, mobile number and password from the launching intent, shows the first two,
 * and waits for a verification code. The OK button runs RegisterCheckTask on a worker thread, then
 * posts the result back to the main thread through the shared handler. A network error only shows
 * a toast and keeps this screen. Any other return code goes, with the account and password, to
 * RegisterResultActivity, and this screen closes. The get-again button reruns RegisterTask on its
 * own thread with the same three values.
 */
package com.talrerio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneren.task.hbtd.RegisterCheckTask;
import com.lanneren.task.hbtd.RegisterTask;
import com.telvatix.common.http.ReturnCode;

/**
 * Second step of registering: the code the server sent by SMS is checked, then
 * RegisterResultActivity shows the result. "Get again" asks for a new code.
 */
public class RegisterActive extends Activity {

	/**
	 * Created on the main thread along with the activity, so runnables posted from worker threads
	 * run on the UI thread, where toasts and startActivity belong.
	 */
	private final Handler handler = new Handler();
	private String account;
	private String mobile;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registeractive);
		// The launching intent must carry the account, mobile and password extras. They are read
		// once here and reused by both buttons.
		Bundle b = getIntent().getExtras();
		account = b.getString("account");
		mobile = b.getString("mobile");
		password = b.getString("password");
		((TextView) findViewById(R.id.reg_active_account)).setText(account);
		((TextView) findViewById(R.id.reg_active_mobile)).setText(mobile);
		final EditText verifyCode = (EditText) findViewById(R.id.reg_active_verifycode);

		findViewById(R.id.reg_active_ok_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String code = verifyCode.getText().toString();
				// An empty code is refused before any thread starts. A code of only spaces still
				// passes.
				if (code.length() == 0) {
					Toast.makeText(RegisterActive.this, R.string.str_input_cant_be_null,
							Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread() {
					public void run() {
						// execute blocks, so it runs on this worker thread. ret is final so the
						// posted runnable can read it.
						final int ret = new RegisterCheckTask(getApplicationContext(), mobile, code).execute();
						handler.post(new Runnable() {
							public void run() {
								if (ret == ReturnCode.network_error) {
									Toast.makeText(RegisterActive.this, R.string.returncode_mean1,
											Toast.LENGTH_SHORT).show();
									return;
								}
								Intent i = new Intent(RegisterActive.this, RegisterResultActivity.class);
								i.putExtra("ret", ret);
								i.putExtra("account", account);
								i.putExtra("password", password);
								i.putExtra("name", account);
								startActivity(i);
								// finish takes this screen off the back stack, so Back from the
								// result screen does not return to code entry.
								finish();
							}
						});
					}
				}.start();
			}
		});

		findViewById(R.id.reg_active_get_again_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread() {
					public void run() {
						// The return value of this repeat request is dropped, so the user sees no
						// toast for it whatever the outcome.
						new RegisterTask(account, mobile, password, getApplicationContext()).execute();
					}
				}.start();
			}
		});
	}
}
