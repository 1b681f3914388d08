/*
 * The recent-calls tab. Each onResume queries the call log newest-first and binds the rows with a
 * SimpleCursorAdapter. A custom ViewBinder shows the name (or the number when no name is cached),
 * an icon for the call type, and a formatted date. The search button opens SearchCallLogActivity.
 * A row click reads the number from the row's cursor and places a call at once with ACTION_CALL.
 */
package com.talrerio.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.telvatix.searchinterface.SearchCallLogActivity;

/**
 * The calls tab: the phone's recent calls, newest first; a row dials its number.
 */
public class RecentCallsListActivity extends ListActivity {

	/**
	 * Includes _ID because a cursor adapter needs an _id column, and NUMBER because both the name
	 * fallback and the click handler read it.
	 */
	private static final String[] PROJECTION = new String[] { CallLog.Calls._ID,
			CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE,
			CallLog.Calls.DATE };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recent_callslog);
		findViewById(R.id.srch_calllog_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(RecentCallsListActivity.this, SearchCallLogActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-queried on every resume, so calls made while the screen was hidden show up when it
		// returns.
		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECTION,
				null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		// Maps name, number, type and date to views in that order. The binder below takes over all
		// of them except the number.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.recent_calls_list_item_layout, cursor, new String[] {
						CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
						CallLog.Calls.DATE }, new int[] { R.id.line1, R.id.number,
						R.id.call_type_icon, R.id.date });
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			public boolean setViewValue(View view, Cursor c, int column) {
				switch (view.getId()) {
				// A missing or empty cached name falls back to the number, so a row is never left
				// blank.
				case R.id.line1:
					String name = c.getString(column);
					((TextView) view).setText(name == null || name.length() == 0
							? c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)) : name);
					return true;
				// Incoming and outgoing calls get their own icons; every other type, such as a
				// missed call, gets the missed-call icon.
				case R.id.call_type_icon:
					int type = c.getInt(column);
					((ImageView) view).setImageResource(type == CallLog.Calls.INCOMING_TYPE
							? R.drawable.ic_call_log_list_incoming_call
							: type == CallLog.Calls.OUTGOING_TYPE
									? R.drawable.ic_call_log_list_outgoing_call
									: R.drawable.ic_call_log_list_missed_call);
					return true;
				// DATE is in milliseconds since the epoch and shows as, for example, "2024-01-05
				// 14:30".
				case R.id.date:
					((TextView) view).setText(DateFormat.format("yyyy-MM-dd kk:mm", c.getLong(column)));
					return true;
				}
				// Returning false lets the adapter bind this view itself, which is how the number
				// view is filled.
				return false;
			}
		});
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// For a cursor adapter, getItem returns the cursor moved to that row.
		Cursor c = (Cursor) getListAdapter().getItem(position);
		String number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
		// ACTION_CALL dials straight away rather than opening the dialer, and it needs the
		// CALL_PHONE permission.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
	}
}
