/*
 * Shows a DatePicker and, when the view with id date is tapped, returns the chosen day to the
 * caller through setResult and closes.
 */
package com.telvatix.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.talrerio.activities.R;

/**
 * Picks a date and returns it as int extras year, month (1-12) and date (day of month).
 */
public class PickDate extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pickdate);
		final DatePicker picker = (DatePicker) findViewById(R.id.pickerview);
		findViewById(R.id.date).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("year", picker.getYear());
				// DatePicker months count from 0, so adding 1 makes March come back as 3.
				data.putExtra("month", picker.getMonth() + 1);
				data.putExtra("date", picker.getDayOfMonth());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
