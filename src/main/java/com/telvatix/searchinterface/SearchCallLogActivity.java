/*
 * Collects call-log search criteria from a form and turns them into a text condition that is sent
 * to SearchResultActivity with the source tag "callLog". Tapping either date field opens PickDate
 * for a result. onActivityResult formats the picked day as yyyy.MM.dd, checks it against the other
 * bound with compare_Date, and stores it in startDate or endDate. The search button later reads
 * those stored strings. It joins name, number, type and date clauses with " && ", trims the last
 * separator, appends a descending DATETIME ordering, launches the results screen and closes this
 * one.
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
 * SearchCallLogActivity - Search Interface For Call Log
 *
 */
public class SearchCallLogActivity extends Activity implements View.OnClickListener{

	/**
	 * The two date fields are filled only by onActivityResult after a pick, so their text mirrors
	 * startDate and endDate.
	 */
	private EditText starttime;
    private EditText endtime;
    private EditText calllogName;
    private EditText calllogNumber;
    private CheckBox calllogIn;
    private CheckBox calllogOut;
    private CheckBox calllogMiss;
    /**
     * startDate and endDate hold the accepted days as yyyy.MM.dd and stay null until a day is
     * picked. The search reads these strings, not the text fields.
     */
    private String startDate;
    private String endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srch_calllog);
        Button srch_btn = (Button) findViewById(R.id.calllog_srch_btn);
        Button back_btn = (Button) findViewById(R.id.calllog_back_btn);
        srch_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);

        calllogName = (EditText)findViewById(R.id.calllog_srch_et4);
        calllogNumber = (EditText)findViewById(R.id.calllog_srch_et1);

        /*CheckBox for calllog types*/
        calllogIn = (CheckBox)findViewById(R.id.calllog_srch_chb1);
        calllogOut = (CheckBox)findViewById(R.id.calllog_srch_chb2);
        calllogMiss = (CheckBox)findViewById(R.id.calllog_srch_chb3);

        starttime = (EditText)findViewById(R.id.calllog_starttime);
        endtime = (EditText)findViewById(R.id.calllog_endtime);
        // Clicks on the date fields are routed to onClick, which opens the date picker instead of
        // letting the user type a date.
        starttime.setOnClickListener(this);
        endtime.setOnClickListener(this);

    }

    public void onClick(View v) {
        switch(v.getId()){
        // Request code 1 marks a start-date pick and 2 marks an end-date pick. onActivityResult
        // uses this code to decide which bound to set.
        case R.id.calllog_starttime:
            Intent intent1 = new Intent();
            intent1.setClass(SearchCallLogActivity.this, PickDate.class);
            startActivityForResult(intent1, 1);
            break;

        case R.id.calllog_endtime:
            Intent intent2 = new Intent();
            intent2.setClass(SearchCallLogActivity.this, PickDate.class);
            startActivityForResult(intent2, 2);
            break;

        case R.id.calllog_srch_btn:
        	
        	String syncSourcetag = "callLog";
        	StringBuffer condition = new StringBuffer();
        	
        	// a quote would end the value's quotes in the condition, so it is matched as any text (%)
        	String name = calllogName.getText().toString().replace("'", "%");
        	String number = calllogNumber.getText().toString().replace("'", "%");
            boolean in = calllogIn.isChecked();
            boolean out = calllogOut.isChecked();
            boolean miss = calllogMiss.isChecked();

            // Every clause appended in this method ends with " && ". A non-empty condition
            // therefore always ends with that separator, which is trimmed before the ordering is
            // added.
            if (!StringUtil.isNullOrEmpty(name)) {
            	condition.append("(")
                .append("NAME").append(" like '").append(name).append("')")
                .append(" && ");
            }
            if (!StringUtil.isNullOrEmpty(number)) {
            	condition.append("(")
                .append("NUMBER").append(" like '").append(number).append("')")
                .append(" && ");
            }

            // In adds TYPE '1', Out adds '2' and Miss adds '3', joined by " || " inside one
            // parenthesised group. For example, In plus Miss gives "((TYPE=='1') || (TYPE=='3'))
            // && ". With no box checked, no type clause is added, so every type matches.
            if (in) {
                condition.append("((")
                         .append("TYPE").append("==")
                         .append("'").append("1").append("')");
               if (out && miss) {
                    condition.append(" || ")
                             .append("(").append("TYPE").append("==")
                             .append("'").append("2").append("')")
                             .append(" || ")
                             .append("(").append("TYPE").append("==")
                             .append("'").append("3").append("')").append(") && ");
                } else if (out) {
                    condition.append(" || ")
                             .append("(").append("TYPE").append("==")
                             .append("'").append("2").append("')").append(") && ");
                } else if (miss) {
                    condition.append(" || ")
                             .append("(").append("TYPE").append("==")
                             .append("'").append("3").append("')").append(") && ");
               } else {
                    condition.append(") && ");
               }
            } else {
                 // Without In, the same group is built from Out and Miss alone. A single box gives
                 // one clause with no outer parentheses.
                 if (out && miss) {
                     condition.append("((").append("TYPE").append("==").append("'")
                     .append("2").append("')").append(" || ")
                     .append("(").append("TYPE").append("==").append("'")
                     .append("3").append("'))").append(" && ");
               } else if (out) {
                     condition.append("(").append("TYPE").append("==").append("'")
                     .append("2").append("')").append(" && ");
               } else if (miss) {
                     condition.append("(").append("TYPE").append("==").append("'")
                     .append("3").append("')").append(" && ");
               }
            }
           
            // This uses the same pattern that onActivityResult writes, so each stored string
            // parses back to midnight of the picked day.
            DateFormat df = new SimpleDateFormat("yyyy.MM.dd");

    		try {

    		    // Both bounds give a closed range, and either one alone gives a one-sided clause.
    		    // The end bound adds 86,399,999 ms (one day minus one millisecond) to midnight, so
    		    // entries on the end day itself still match.
    		    if (!StringUtil.isNullOrEmpty(startDate)
    		            && !StringUtil.isNullOrEmpty(endDate)) {
    			long start = df.parse(startDate).getTime();
    			long end = df.parse(endDate).getTime() + 24 * 60 * 60 * 1000 - 1; // to the end day's last moment

    			condition.append("(")
    			.append("(").append("DATETIME").append(">='")
    			.append(start).append("')")
    			.append(" && ")
    			.append("(").append("DATETIME").append("<='")
    			.append(end).append("')").append(")")
    			.append(" && ");
    		    } else if (!StringUtil.isNullOrEmpty(startDate)) {
    			long start = df.parse(startDate).getTime();

    			condition.append("(")
    			.append("(").append("DATETIME").append(">='")
    			.append(start).append("')").append(")")
    			.append(" && ");
    		    } else if (!StringUtil.isNullOrEmpty(endDate)) {
    			long end = df.parse(endDate).getTime() + 24 * 60 * 60 * 1000 - 1; // to the end day's last moment

    			condition.append("(")
    			.append("(").append("DATETIME").append("<='")
    			.append(end).append("')").append(")")
    			.append(" && ");
    		    }

    		} catch (ParseException pe) {
    		    // If a stored date fails to parse, no date clause is added and the search runs on
    		    // the other criteria only.
    		    pe.printStackTrace();
    		}
    		
    		// The condition is empty only when no text, box or date was set. In that case the
    		// no_srch_cond_toast message is shown and the form stays open.
    		if (StringUtil.isNullOrEmpty(condition.toString())) {
    			Toast.makeText(this,R.string.no_srch_cond_toast,Toast.LENGTH_SHORT).show();
    		} else {
    			int len = condition.length();
                // Removes the four-character " && " left by the last clause, so the condition ends
                // on a complete clause.
                condition = condition.delete(len-" && ".length(), len);
                condition.append(" order by ").append("DATETIME").append(" DESC ");
                
                Intent i = new Intent(SearchCallLogActivity.this, SearchResultActivity.class);
                Bundle b = new Bundle();
                String cond = condition.toString();
                // The tag and the finished condition travel to the results screen as the "source"
                // and "condition" extras.
                b.putString("source", syncSourcetag);
                b.putString("condition", cond);
                i.putExtras(b);
                
                // Hides the soft keyboard before switching screens. The number field's window
                // token identifies the window.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(calllogNumber.getWindowToken(), 0);
                
                startActivity(i);
                // Closes this form once the results screen has been started.
                finish();
    		}
            
            break;
        case R.id.calllog_back_btn:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker leaves both dates as they were.
        switch (resultCode) {
        case Activity.RESULT_OK:
            Bundle bundle = data.getExtras();
            String mYear = String.valueOf(bundle.getInt("year"));
            String mMonth;
            int month = bundle.getInt("month");
            // Month and day are zero-padded to two digits, so month 3 becomes "03" and the string
            // fits yyyy.MM.dd. The month value is used exactly as received.
            if (month < 10){
                mMonth = "0" + month;
            }
            else {
                mMonth = String.valueOf(month);
            }

            int day = bundle.getInt("date");
            String mDay;
            if (day < 10){
                mDay = "0" + day;
            }
            else {
                mDay = String.valueOf(day);
            }
            boolean inOrder = false;
            // The new start day is stored first so that compare_Date can read it. The comparison
            // runs only when an end day is already shown; with an empty end field, the pick is
            // accepted without a check.
            if (requestCode == 1){
                startDate = mYear +"."+ mMonth +"."+ mDay;
                if(endtime.getText().toString().equals("")==false){
                    inOrder = compare_Date(startDate, endDate);
                }

                if ((inOrder == true)||endtime.getText().toString().equals("")){
                    starttime.setText(mYear +"."+ mMonth +"."+ mDay);
                }
                else{
                    // On rejection, startDate is restored from the field's current text, which
                    // keeps the field and the stored string equal.
                    startDate = starttime.getText().toString();
                    Toast.makeText(this, "Invalidate Time", Toast.LENGTH_SHORT).show();
                }
            }
            else if (requestCode == 2){
                // This mirrors the start case for the end bound. The comparison runs only when a
                // start day is already shown.
                endDate = mYear +"."+ mMonth +"."+ mDay;
                if(starttime.getText().toString().equals("")==false){
                    inOrder = compare_Date(startDate, endDate);
                }

                if ((inOrder == true) || (starttime.getText().toString().equals(""))){
                    endtime.setText(mYear +"."+ mMonth +"."+ mDay);
                }
                else {
                    endDate = endtime.getText().toString();
                    Toast.makeText(this, "Invalidate Time", Toast.LENGTH_SHORT).show();
                }
            }

            break;

        default:
            break;
        }
    }

    /**
     * Returns true only when the first day is strictly earlier than the second. Equal days, a
     * later first day, or a parse failure all give false, so a start and end on the same day are
     * rejected.
     */
    private boolean compare_Date(String str_time1, String str_time2) {
        boolean earlier = false;
        DateFormat df = new SimpleDateFormat("yyyy.MM.dd");
        try {
            Date dt1 = df.parse(str_time1);
            Date dt2 = df.parse(str_time2);
            earlier = (dt1.getTime() <= dt2.getTime()) ? ((dt1.getTime() < dt2
                    .getTime()) ? true : false) : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return earlier;
    }

}
