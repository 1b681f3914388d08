/*
 * Builds an SMS search condition from name, address and content text, the In and Out checkboxes,
 * and an optional date range. It then launches SearchResultActivity with the source tag "sms".
 * Tapping a date field opens PickDate, and onActivityResult keeps the picked day in startDate or
 * endDate only if it stays strictly before the other bound. The search button turns these stored
 * days into DATETIME limits. Clauses are joined with " && ", the trailing separator is removed,
 * and a descending DATETIME order is appended before this screen closes.
 */
package com.telvatix.searchinterface;

import TalreRio.Util.StringUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.telvatix.calendar.PickDate;
import com.talrerio.activities.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SearchMsgActivity - Search Interface For Messages
 * 
 * We mainly deals with SMS Search
 */
public class SearchMsgActivity extends Activity implements View.OnClickListener{

	private EditText start_time;
	private EditText end_time;
	private EditText msg_name;
	private EditText msg_address;
	private EditText msg_content;
	private CheckBox msg_in;
	private CheckBox msg_out;
	/**
	 * These hold the accepted days as yyyy.MM.dd and stay null until a day is picked. The search
	 * reads them rather than the text fields.
	 */
	private String startDate;
	private String endDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srch_msg);
		Button srch_btn = (Button) findViewById(R.id.msg_srch_btn);
		Button back_btn = (Button) findViewById(R.id.msg_back_btn);
		srch_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);

		msg_name = (EditText)findViewById(R.id.msg_srch_et3);
		msg_address = (EditText)findViewById(R.id.msg_srch_et1);
		msg_content = (EditText)findViewById(R.id.msg_srch_et2);
		msg_in = (CheckBox)findViewById(R.id.msg_srch_chb1);
		msg_out = (CheckBox)findViewById(R.id.msg_srch_chb2);
		start_time = (EditText)findViewById(R.id.msg_starttime);
		end_time = (EditText)findViewById(R.id.msg_endtime);
		start_time.setOnClickListener(this);
		end_time.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch(v.getId()){
		// Request code 1 selects the start bound and 2 the end bound when onActivityResult
		// receives the pick.
		case R.id.msg_starttime:
			Intent intent1 = new Intent();
			intent1.setClass(SearchMsgActivity.this, PickDate.class);
			startActivityForResult(intent1, 1);
			break;
			
		case R.id.msg_endtime:
			Intent intent2 = new Intent();
			intent2.setClass(SearchMsgActivity.this, PickDate.class);
			startActivityForResult(intent2, 2);
			break;
			
		case R.id.msg_srch_btn:
			
			String syncSourcetag = "sms";
			
			StringBuffer condition = new StringBuffer();
			
			// a quote would end the value's quotes in the condition, so it is matched as any text (%)
			String name = msg_name.getText().toString().replace("'", "%");
			String address = msg_address.getText().toString().replace("'", "%");
			String content = msg_content.getText().toString().replace("'", "%");
			boolean in = msg_in.isChecked();
			boolean out = msg_out.isChecked();
			
			// Each clause in this method, including the text clauses, ends with " && ". The final
			// trim therefore always removes one separator.
			if (!StringUtil.isNullOrEmpty(name)) {
				condition.append("(")
					.append("NAME")
					.append(" like '")
					.append(name)
					.append("')").append(" && ");
			}
			if (!StringUtil.isNullOrEmpty(address)) {
				condition.append("(")
					.append("ADDRESS")
					.append(" like '")
					.append(address)
					.append("')").append(" && ");
			}
			if (!StringUtil.isNullOrEmpty(content)) {
				condition.append("(")
					.append("CONTENT")
					.append(" like '")
					.append(content)
					.append("')").append(" && ");
			}

			// Checking both boxes gives the same clause as checking neither: TYPE '1' or '2'. A
			// type clause is therefore always part of the condition. A single box keeps only its
			// own type.
			if (in && out) {
				condition.append("((").append("TYPE")
				.append("==")
				.append("'").append("1")
				.append("') || (").append("TYPE")
				.append("==").append("'")
				.append("2")
				.append("')) && ");
			} else if (in) {
				condition
						.append("(")
						.append("TYPE")
						.append("==")
						.append("'")
						.append("1")
						.append("') && ");

			} else if (out) {
				condition
						.append("(")
						.append("TYPE")
						.append("==")
						.append("'")
						.append("2")
						.append("') && ");
			} else {
				condition		
				.append("((").append("TYPE")
				.append("==")
				.append("'").append("1")
				.append("') || (").append("TYPE")
				.append("==").append("'")
				.append("2")
				.append("')) && ");
			}
			
			// This uses the same pattern that onActivityResult writes, so each stored day parses
			// to its midnight.
			DateFormat df = new SimpleDateFormat("yyyy.MM.dd");

			try {

				// Both bounds give a closed range, and either alone gives a one-sided clause. The
				// end bound adds 86,399,999 ms to midnight, so messages sent during the end day
				// itself still match.
				if (!StringUtil.isNullOrEmpty(startDate)
						&& !StringUtil.isNullOrEmpty(endDate)) {
					long start = df.parse(startDate).getTime();
					long end = df.parse(endDate).getTime() + 24 * 60 * 60 * 1000 - 1; // to the end day's last moment

					condition.append("(")
					.append("(").append("DATETIME").append(">='")
					.append(start).append("')")
					.append(" && ")
					.append("(").append("DATETIME").append("<='")
					.append(end).append("')")
					.append(")").append(" && ");
				} else if (!StringUtil.isNullOrEmpty(startDate)) {
					long start = df.parse(startDate).getTime();

					condition.append("(")
					.append("(").append("DATETIME").append(">='")
					.append(start).append("'))").append(" && ");
				} else if (!StringUtil.isNullOrEmpty(endDate)) {
					long end = df.parse(endDate).getTime() + 24 * 60 * 60 * 1000 - 1; // to the end day's last moment

					condition.append("(")
					.append("(").append("DATETIME").append("<='")
					.append(end).append("'))").append(" && ");
				}

			} catch (ParseException pe) {
				// A parse failure skips the date clause and the search goes on with the clauses
				// already built.
				pe.printStackTrace();
			}
			
			if (StringUtil.isNullOrEmpty(condition.toString())) {
				Toast.makeText(this,R.string.no_srch_cond_toast,Toast.LENGTH_SHORT).show();
			} else {
				int len = condition.length();
				// Drops the four-character trailing separator so that the ordering follows a
				// complete clause.
				condition = condition.delete(len-" && ".length(), len);
				condition.append(" order by ").append("DATETIME").append(" DESC ");
					
				Intent i = new Intent(SearchMsgActivity.this, SearchResultActivity.class);
				Bundle b = new Bundle();
				String cond = condition.toString();
				b.putString("source", syncSourcetag);
				b.putString("condition", cond);
				i.putExtras(b);
				
				InputMethodManager imm = (InputMethodManager)getSystemService(
				  			  			    Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard using the address field's window token before switching to
				// the results screen.
				imm.hideSoftInputFromWindow(msg_address.getWindowToken(), 0);
				
				startActivity(i);
				finish();
			}
				
			break;
			
	    case R.id.msg_back_btn:
	    	finish();
	    	break;
	    default:
		    break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes anything, so a cancelled pick keeps the current dates and field
        // text.
        switch(resultCode){
        case Activity.RESULT_OK:
            Bundle bundle = data.getExtras();
            String mYear = String.valueOf(bundle.getInt("year"));
            String mMonth;
            int month = bundle.getInt("month");
            // Month and day are zero-padded, so day 7 becomes "07", matching the yyyy.MM.dd
            // pattern used to parse them.
            if(month < 10){
                mMonth = "0"+month;
            }
            else{
                mMonth = String.valueOf(month);
            }

            int day = bundle.getInt("date");
            String mDay;
            if(day < 10){
                mDay = "0"+day;
            }
            else{
                mDay = String.valueOf(day);
            }
            boolean inOrder = false;
            // The start day is stored before the comparison, which runs only when an end day is
            // shown. A rejected pick restores startDate from the field's text and shows a toast.
            if(requestCode == 1){
                startDate = mYear +"."+ mMonth +"."+ mDay;
                if(end_time.getText().toString().equals("") == false){
                    inOrder = compare_Date(startDate, endDate);
                }
                if((inOrder == true)||end_time.getText().toString().equals("")){
                	start_time.setText(mYear +"."+ mMonth +"."+ mDay);
                }
                else{
                    startDate = start_time.getText().toString();
                    Toast.makeText(this, "Invalidate Time", Toast.LENGTH_SHORT).show();
                }
            }
            else if(requestCode == 2){
            	// This mirrors the start case. The end day is checked only against a start day
            	// that is already shown.
            	endDate = mYear +"."+ mMonth +"."+ mDay;
                if(start_time.getText().toString().equals("") == false){
                    inOrder = compare_Date(startDate, endDate);
                }
                if((inOrder == true)||(start_time.getText().toString().equals(""))){
                	end_time.setText(mYear +"."+ mMonth +"."+ mDay);
                }
                else{
                    endDate = end_time.getText().toString();
                    Toast.makeText(this, "Invalidate Time", Toast.LENGTH_SHORT).show();
                }
            }

            break;

        default:
            break;
        }
    }

	 /**
	  * Returns true only when the first day is strictly before the second. Equal days, reversed
	  * days or a parse failure give false, so a range of a single day is refused.
	  */
	 private boolean compare_Date(String str_time1, String str_time2) {
	        boolean earlier = false;
	        DateFormat df = new SimpleDateFormat("yyyy.MM.dd");
	        try {
	            Date dt1 = df.parse(str_time1);
	            Date dt2 = df.parse(str_time2);
	            earlier = (dt1.getTime() <= dt2.getTime())?((dt1.getTime() < dt2.getTime())?true:false):false;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return earlier;
	    } // End of compare_Date
	
}
