/*
 * Shows the result of a registration from the launching intent's extras "ret", "account",
 * "password" and "name". On success it saves the new credentials into SyncPreferences, sets
 * LoginActivity.isChangeAccount and hides the back button. On failure it shows a reason and the
 * back button. OK always leads to LoginActivity.
 */
package com.talrerio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telvatix.common.http.ReturnCode;
import com.telvatix.preferences.SyncPreferences;
import com.telvatix.util.MD5;

public class RegisterResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_result);
		TextView title = (TextView) findViewById(R.id.title);
		TextView applicant = (TextView) findViewById(R.id.applicant);
		TextView apply_result_tv = (TextView) findViewById(R.id.apply_result_tv);
		Intent i = getIntent();
		// The caller must supply extras; b is dereferenced without a check.
		Bundle b = i.getExtras();
		int regCode = b.getInt("ret");
		String account = b.getString("account");
		String password = b.getString("password");
		String name = b.getString("name");
		Button backButton = (Button) findViewById(R.id.re_back_button);
		// On failure, a code other than the three tested below leaves apply_result_tv with its
		// layout text.
		if (regCode != ReturnCode.success) {
			backButton.setVisibility(View.VISIBLE);
			title.setText(R.string.register_error);
			applicant.setText(getString(R.string.register_applicant_format,
					name));
			if (regCode == ReturnCode.network_error) {
				apply_result_tv
						.setText("    " + getString(R.string.register_failed_1));
			} else if (regCode == ReturnCode.server_inner_error) {
				apply_result_tv
						.setText("    " + getString(R.string.register_failed_2));
			} else if (regCode == ReturnCode.username_pass_error) {
				apply_result_tv
						.setText("    " + getString(R.string.register_failed_4));
			}
		} else {
			applicant.setText(getString(R.string.register_applicant_format,
					name));
			apply_result_tv.setText("    "
					+ getString(R.string.register_info_format, account));

			backButton.setVisibility(View.GONE);
			
			LoginActivity.isChangeAccount = true;
	
			
			// The username is stored lowercased. The password is stored exactly as received in the
			// extras, with no hashing done here.
			SyncPreferences.setIfHasLogin(false);
			SyncPreferences.setUsername(account.toLowerCase());
			SyncPreferences.setPassword(password);
			SyncPreferences.save();
			
			// Runs after save(), so the new credentials are already written when LoginActivity
			// clears its data.
			LoginActivity.clearData(getApplicationContext());
		}
		Button btn = (Button) findViewById(R.id.result_ok_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the back button, which only finishes, OK opens LoginActivity.
				startActivity(new Intent(RegisterResultActivity.this,
						LoginActivity.class));
				finish();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
