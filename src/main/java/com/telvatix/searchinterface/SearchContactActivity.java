/*
 * Builds a contact search condition from a name field and a number field, then sends it to
 * SearchResultActivity with the source tag "contact". The name is matched against the N and FN
 * fields, and the number against three TEL fields. Within each group the fields are joined with "
 * || ", and the groups are joined with " && ". Results are ordered by FN.
 */
package com.telvatix.searchinterface;

import TalreRio.Util.StringUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrerio.activities.R;

/**
 * SearchContactActivity - Search Interface For Contact
 * 
 */
public class SearchContactActivity extends Activity implements View.OnClickListener {

	private EditText cont_name;
	private EditText cont_number;

	/**
	 * Limits typing in the number field to digits plus '%' and '_', which act as like wildcards in
	 * the condition. It reports a number input type so that a numeric keyboard is offered.
	 */
	private NumberKeyListener phonenumListener = new NumberKeyListener() {
		protected char[] getAcceptedChars() {
			return new char[] { '1', '2', '3', '4', '5', '6', '7', '8',
					'9', '0' , '%', '_'
					};
		}

		public int getInputType() {
			return InputType.TYPE_CLASS_NUMBER;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srch_contact);
		Button srch_btn = (Button) findViewById(R.id.cont_srch_btn);
		Button back_btn = (Button) findViewById(R.id.cont_back_btn);
		srch_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);

		cont_name = (EditText) findViewById(R.id.cont_srch_et1);
		cont_number = (EditText) findViewById(R.id.cont_srch_et2);
		cont_number.setKeyListener(phonenumListener);
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cont_srch_btn:
			
			String syncSourcetag = "contact";
			
			StringBuffer condition = new StringBuffer();

			// a quote would end the value's quotes in the condition, so it is matched as any text (%)
			String str_cont_name = cont_name.getText().toString().replace("'", "%");
			String str_cont_number = cont_number.getText().toString().replace("'", "%");
			

			// A name matches if either N or FN is like the text. For example, "ab%" gives "((N
			// like 'ab%') || (FN like 'ab%')) && ".
			if (!StringUtil.isNullOrEmpty(str_cont_name)) {
				condition.append("((").append("N").append(" like '")
				.append(str_cont_name).append("')");
				condition
				.append(" || ")
				.append("(").append("FN").append(" like '").append(str_cont_name).append("'))")
				.append(" && ");
			}

			// A number matches if any one of the home, work or cell TEL fields is like it. The
			// three alternatives share one outer group ending in " && ".
			if (!StringUtil.isNullOrEmpty(str_cont_number)) {

				condition.append("((").append("TEL;VOICE;HOME")
				.append(" like '").append(str_cont_number).append("')");
				condition
				.append(" || ")
				.append("(").append("TEL;VOICE;WORK").append(" like '")
				.append(str_cont_number).append("')");

				condition
				.append(" || ")
				.append("(").append("TEL;CELL").append(" like '")
				.append(str_cont_number).append("'))").append(" && ");
			}
			
			// If neither field is filled, the condition stays empty, so only the
			// no_srch_cond_toast message is shown and the form stays open.
			if (StringUtil.isNullOrEmpty(condition.toString())) {
				Toast.makeText(this,R.string.no_srch_cond_toast,Toast.LENGTH_SHORT).show();
			} else {
				int len = condition.length();
				// Both clauses end with " && ", so removing the last four characters leaves the
				// condition ending on a complete clause before FN ordering is added.
				condition = condition.delete(len-" && ".length(), len);
				condition.append(" order by ").append("FN");
				
				Intent i = new Intent(SearchContactActivity.this, SearchResultActivity.class);
				Bundle b = new Bundle();
				String cond = condition.toString();
				b.putString("source", syncSourcetag);
				b.putString("condition", cond);
				i.putExtras(b);
				
				InputMethodManager imm = (InputMethodManager)getSystemService(
			      			  			    Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard for both fields before launching the results screen and
				// closing this form.
				imm.hideSoftInputFromWindow(cont_name.getWindowToken(), 0);
			    imm.hideSoftInputFromWindow(cont_number.getWindowToken(), 0);
			    
				startActivity(i);
				finish();
			}
			break;
		case R.id.cont_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
