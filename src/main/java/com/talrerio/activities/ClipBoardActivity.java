/*
 * Lists the clipboard entries stored on the server. A background thread runs SyncClipboardList,
 * then posts to the main thread, which either shows an error toast or installs the results and an
 * adapter. Picking a row returns its text to the caller as the extra "clipText" with RESULT_OK and
 * closes the screen. entries is the only shared state, read by both the adapter and the click
 * handler.
 */
package com.talrerio.activities;

import java.util.ArrayList;
import java.util.List;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvatix.common.http.ReturnCode;
import com.telvatix.common.http.task.ClipBoard;
import com.telvatix.common.http.task.SyncClipboardList;

/**
 * The cloud clipboard: the entries stored on the server; a pick returns its text as extra
 * clipText.
 */
public class ClipBoardActivity extends ListActivity {

	/**
	 * Starts empty and is replaced wholesale once the fetch succeeds.
	 */
	private List<ClipBoard> entries = new ArrayList<ClipBoard>();
	/**
	 * Built with the activity on the main thread, so posts through it run on the UI thread.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clickboard);
		// The fetch does network I/O, so it runs off the UI thread.
		new Thread() {
			public void run() {
				final SyncClipboardList task = new SyncClipboardList(getApplicationContext());
				final int code = task.execute();
				handler.post(new Runnable() {
					@SuppressWarnings("unchecked")
					public void run() {
						// On any code other than success the list gets no adapter and stays empty.
						if (code != ReturnCode.success) {
							Toast.makeText(ClipBoardActivity.this, R.string.loginerror,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// getResult returns an untyped object, so it is cast here.
						entries = (List<ClipBoard>) task.getResult();
						// The adapter is set only after entries is assigned, so the list never
						// sees the old empty list.
						setListAdapter(new ClipAdapter());
					}
				});
			}
		}.start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes entries directly, since the adapter maps rows one to one.
		setResult(RESULT_OK, new Intent().putExtra("clipText", entries.get(position).getText()));
		finish();
	}

	private class ClipAdapter extends BaseAdapter {
		public int getCount() {
			return entries.size();
		}

		public Object getItem(int position) {
			return entries.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is offered and inflates a new one otherwise.
			View row = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.clickboard_lv, parent, false);
			ClipBoard entry = entries.get(position);
			((TextView) row.findViewById(R.id.clickboard_item_content)).setText(entry.getText());
			((TextView) row.findViewById(R.id.clickboard_item_time)).setText(
					DateFormat.format("yyyy-MM-dd kk:mm", entry.getUpdatetime()));
			return row;
		}
	}
}
