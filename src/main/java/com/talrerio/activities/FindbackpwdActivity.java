/*
 * Starts a password-recovery request for the entered account text and reacts to the server's
 * result code. A click reads the field, and if it is not empty a progress dialog opens while
 * GetFindPassCodeTask runs on a separate thread. The code comes back through the returnCode field
 * and is handled on the main thread through the Handler. Code 0 leads on to ResetPwdActivity;
 * 200001 and 2 show a message and close the screen.
 */
package com.talrerio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvatix.preferences.SyncPreferences;
import com.lanneren.task.hbtd.GetFindPassCodeTask;

public class FindbackpwdActivity extends Activity implements View.OnClickListener
{
	private ProgressDialog dialog;
	/**
	 * Created when the activity is built, so this Handler posts to the main thread's looper, where
	 * dialogs and toasts may be shown.
	 */
	private Handler handler = new Handler();
	/**
	 * Written by the worker thread and read only in updateUI after the post, so the read always
	 * follows the write.
	 */
	private int returnCode;
	private String mobile;
	private TextView usercountoremail;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findpwd);

		Button submitpwd = (Button) findViewById(R.id.id_submitpwd_btn);
		submitpwd.setOnClickListener(this);

		usercountoremail = (TextView) findViewById(R.id.useraccountoremail);
		SyncPreferences.load(getApplicationContext());
	}

	@Override
	protected void onDestroy()
	{
		if (dialog != null)
		{
			dialog.dismiss();
		}
		super.onDestroy();
	}

	public void onClick(View v)
	{
		mobile = usercountoremail.getText().toString();
		if (TextUtils.isEmpty(mobile))
		{
			Toast.makeText(this, R.string.register_invalid_mobile, Toast.LENGTH_SHORT).show();
		} else
		{
			submitpwd(mobile);
		}
	}

	private void submitpwd(String accout)
	{
		dialog = ProgressDialog.show(this, null, this.getString(R.string.str_loadingdata), true);
		Thread submitThread = new Thread(new Runnable()
		{
			public void run()
			{
				GetFindPassCodeTask task = new GetFindPassCodeTask(getApplicationContext(), accout);
				// The task call blocks this worker thread, not the UI, until the result code is
				// known.
				returnCode = task.execute();
				handler.post(updateUI);
			}
		});
		submitThread.start();
	}

	private Runnable updateUI = new Runnable()
	{
		public void run()
		{
			// A result that comes back after the screen is gone has no window to show in.
			if (isDestroyed())
			{
				return;
			}
			if (dialog != null)
			{
				dialog.dismiss();
			}
			// Codes other than 0, 200001 and 2 only dismiss the progress dialog and leave the
			// screen open for another try.
			if (returnCode == 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(FindbackpwdActivity.this);
				builder.setTitle(R.string.str_msg_alert);
				builder.setMessage(R.string.str_verify_code_send_msg);
				builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(FindbackpwdActivity.this, ResetPwdActivity.class);
						// The entered text goes on as the "mobile" extra, so the reset screen
						// knows which account it serves.
						intent.putExtra("mobile", mobile);
						startActivity(intent);
						finish();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			if (returnCode == 200001)
			{
				Toast.makeText(getApplicationContext(), R.string.accout_not_exist, Toast.LENGTH_SHORT).show();
				FindbackpwdActivity.this.finish();
			}
			if (returnCode == 2)
			{
				Toast.makeText(getApplicationContext(), R.string.returncode_mean1, Toast.LENGTH_SHORT).show();
				FindbackpwdActivity.this.finish();
			}
		}
	};
}
