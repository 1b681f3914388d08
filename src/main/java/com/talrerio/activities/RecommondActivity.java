/*
 * Invites contacts to use the app. Numbers typed into the field, or appended from the contact
 * picker, are split into a list and sent with InviteeTask on a background thread. The result is
 * posted back to the main thread as a success or error toast. The picker appends its number after
 * a comma, so it feeds the same splitting as typed input.
 */
package com.talrerio.activities;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.telvatix.common.http.ReturnCode;
import com.telvatix.common.http.task.InviteeTask;

/**
 * Recommend the app: phone numbers typed or picked from the contacts (separated by commas)
 * are sent as invitees; the result shows as a toast.
 */
public class RecommondActivity extends Activity {

	/**
	 * Tags the picker request so onActivityResult can tell its reply apart.
	 */
	private static final int REQ_PICK_CONTACT = 1;

	private EditText numbers;
	/**
	 * Created on the main thread, so the toast runs on the UI thread.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recommond);
		numbers = (EditText) findViewById(R.id.send_content);
		findViewById(R.id.pick_contact_img).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQ_PICK_CONTACT);
			}
		});
		findViewById(R.id.sendcontent_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ArrayList<String> invitees = new ArrayList<String>();
				// Splits on commas, semicolons, the full-width comma and whitespace, with runs
				// counted as one separator. " 123, 456;;789" gives "", "123", "456" and "789", and
				// the empty leading part is dropped below.
				for (String n : numbers.getText().toString().split("[,;，\\s]+"))
					if (n.length() > 0)
						invitees.add(n);
				// Nothing is sent when the field holds only separators.
				if (invitees.isEmpty()) {
					Toast.makeText(RecommondActivity.this, R.string.str_input_cant_be_null,
							Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread() {
					public void run() {
						// The invitation does network I/O, so it runs off the UI thread.
						final int code = new InviteeTask(getApplicationContext(), invitees).execute();
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(RecommondActivity.this,
										code == ReturnCode.success ? R.string.operate_success
												: R.string.loginerror, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}.start();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, a cancelled pick, and a reply with no data.
		if (requestCode == REQ_PICK_CONTACT && resultCode == RESULT_OK && data != null) {
			Cursor c = getContentResolver().query(data.getData(),
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			if (c != null) {
				// Only the first number of the picked entry is used.
				if (c.moveToFirst()) {
					String text = numbers.getText().toString();
					// Adds a comma only when the field already has text, so numbers picked one
					// after another build "a,b,c".
					numbers.setText(text.length() == 0 ? c.getString(0) : text + "," + c.getString(0));
				}
				// The cursor is closed whether or not a row was found.
				c.close();
			}
		}
	}
}
