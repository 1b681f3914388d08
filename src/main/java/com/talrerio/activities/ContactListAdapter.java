/*
 * Backs a contact list whose rows are inflated and filled entirely in getView, with an
 * AlphabetIndexer over cursor column 3 supplying section headers. A row is a header row when it is
 * the first position of its section. Each row shows a name, number and photo read from fixed
 * cursor columns. When a dial-pad TextView has been supplied through setDialNumEditText, its
 * current text is highlighted in the name or number through highlightName, nextMatch and
 * applyHighlight. The call icon starts a phone call and then clears that text.
 */
package com.talrerio.activities;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

public class ContactListAdapter extends CursorAdapter {

	private Context context;
	/**
	 * Reads column 3 of whatever cursor it holds; changeCursor keeps it pointed at the adapter's
	 * current cursor.
	 */
	private AlphabetIndexer alphaIndexer;

	private final static int TYPE_NORMAL = 0;
	private final static int TYPE_HEADER = 1;
	private final static int TYPE_COUNT = 2;
	/**
	 * One shared opaque red span, set on every highlighted name or number.
	 */
	private  static ForegroundColorSpan matchedDigitsColor = new ForegroundColorSpan(
			0xffff0000);
	/**
	 * Optional; while it is null, no highlighting happens and the call button clears nothing.
	 */
	private TextView mdialNumEditText;

	public ContactListAdapter(Context context, Cursor cursor) {
		super(context, cursor, false);
		this.context = context;
		// Sections come from column 3 of the cursor, bucketed by the 28 characters of this
		// alphabet, with '#' first and '常' last.
		this.alphaIndexer = new AlphabetIndexer(cursor, 3,
				"#ABCDEFGHIJKLMNOPQRSTUVWXYZ常");
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// The indexer is moved to the new cursor before the adapter switches, so section lookups
		// made during the redraw read the same rows.
		alphaIndexer.setCursor(cursor);
		super.changeCursor(cursor);
	}
	public void setDialNumEditText(TextView dialNumEditText){
		this.mdialNumEditText = dialNumEditText;
	}
	/**
	 * Maps a section index to the first list position in it; getItemViewType relies on this to
	 * pick header rows.
	 */
	public int getPositionForSection(int section) {
		return alphaIndexer.getPositionForSection(section);
	}

	public int getSectionForPosition(int position) {
		return alphaIndexer.getSectionForPosition(position);
	}

	public Object[] getSections() {
		return alphaIndexer.getSections();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Rows are built and bound in getView.
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// getView inflates and binds rows itself and never calls this, so no view is built here.
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);

		View rowView = convertView;
		ViewCache viewCache;
		// A row is inflated only once and its child lookups are cached in a ViewCache tag;
		// recycled rows reuse that tag.
		if (rowView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.cont_lv, parent, false);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}

		if (type == TYPE_HEADER) {
			TextView header = viewCache.header;
			// The header text is the section character for this row, e.g. 'A' for the first row
			// filed under A.
			header.setText((String) getSections()[getSectionForPosition(position)]);
			header.setVisibility(View.VISIBLE);
		}		
		Cursor cur = (Cursor) getItem(position);
		// Column 6 holds the version; rows above 0 get name highlighting and a contact URI, while
		// the others fall back to a phone-number lookup.
		final int version = cur.getInt(6);
		final String name = cur.getString(1);
		// Set as SPANNABLE so that getText can be cast to Spannable and given a span below.
		viewCache.name.setText(name,TextView.BufferType.SPANNABLE);
		if(version>0&&mdialNumEditText!=null){
			highlightName((Spannable) viewCache.name.getText(), mdialNumEditText
					.getText().toString(), false,cur);

		}
		 final String number = cur.getString(2);
		 viewCache.number.setText(number,TextView.BufferType.SPANNABLE);
		 if(mdialNumEditText!=null){
			 highlightName((Spannable) viewCache.number.getText(), mdialNumEditText
					.getText().toString(), true,cur);

		 }
		  QuickContactBadge photoView = viewCache.photoView;
		  final byte[] photodata = cur.getBlob(4);
		  if (photodata!=null) {
			  photoView.setImageBitmap(BitmapFactory.decodeByteArray(photodata,0,photodata.length));
	      } else {
	          photoView.setImageBitmap(null);
	      }
		 if(version>0){
	      Uri contactUri ;
	     // Devices whose model starts with "OM" get the legacy Contacts.People URI and all others
	     // the ContactsContract one; both are keyed by column 0.
	     if(Build.MODEL.startsWith("OM")){
    	  long id = cur.getInt(0);
    	   contactUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI,id);
	      }else{
	    	     contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
					cur.getInt(0));
	      }

         photoView.assignContactUri(contactUri);
		 }else{
			 // Without a positive version, the badge resolves the contact from the phone number,
			 // with lazy lookup enabled.
			 photoView.assignContactFromPhone(number, true);
	     }
        final ImageView iv_call = viewCache.iv_call;
        // A null or empty number hides the call icon; otherwise the click listener captures this
        // row's number.
        if(number!=null && number.length()>0){
        iv_call.setVisibility(View.VISIBLE);
        iv_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
				Uri uri = Uri.parse("tel:" + number);
			    Intent it = new Intent(Intent.ACTION_CALL, uri);
			    context.startActivity(it);
				}catch(SecurityException e){
					e.printStackTrace();
				}
				if(mdialNumEditText!=null && mdialNumEditText.length()>0){
					mdialNumEditText.setText(null);
				}
			}
		});
        }else{
        	 iv_call.setVisibility(View.GONE);
        }
		return rowView;
	
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		// A position is a header when it is the first position of its own section; e.g. if section
		// B starts at 5, position 5 is a header and 6 is not.
		return position == getPositionForSection(getSectionForPosition(position)) ? TYPE_HEADER
				: TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types give the list separate recycle pools for header rows and normal rows.
		return TYPE_COUNT;
	}
	private void highlightName(Spannable name, String pattern,
			boolean isNumber, Cursor cursor) {
		// An empty pattern would make pattern.charAt(0) in nextMatch throw, so the method stops
		// here.
		if (pattern.length() == 0) {
			return;
		}

		int[] matched = nextMatch(name, pattern, isNumber, cursor);
		// Only highlight the first match.
		if (matched[0] != -1) {
			applyHighlight(name, matched[0], matched[1]);
		}
	}

	/**
	 * @return an integer array of size 2, where returnValue[0] is the start
	 *         location and returnValue[1] is the matched length.
	 */
	private static int[] nextMatch(Spannable name, String pattern,
			boolean isNumber, Cursor cursor) {
		// First tries a prefix match from index 0. Numbers are matched on the number itself, and
		// names on column 5 after its first space. An empty s matches nothing. Because match starts
		// true, the prefix walk always runs and resets ret on the first mismatch.
		final String str = name.toString();
		boolean match = true;
		int[] ret = { -1, pattern.length() };
		String s = str;
		if (!isNumber) {
			// For names, matching runs on column 5 after its first space, while the resulting
			// indices are applied to the displayed name.
			s = cursor.getString(5);
			s = s.substring(s.indexOf(' ') + 1);
		}
		// Example: s "abc" with pattern "ab" ends with ret {0, 2}; if the first characters differ,
		// ret[0] stays -1 and the walk below fails at once.
		if (s.length() > 0 && s.charAt(0) == pattern.charAt(0)) {
			match = true;
			ret[0] = 0;
		}
		if (match) {
			int currPos = 0;

			for (int i = 0; i < pattern.length(); i++) {
				try {
					if (s.charAt(currPos) == pattern.charAt(i)) {
						// When the displayed text has a space or a half- or full-width parenthesis
						// at the matched position, the highlight length grows by one to cover it.
						if (str.charAt(currPos) == ' '
								|| str.charAt(currPos) == '('
								|| str.charAt(currPos) == ')'
								|| str.charAt(currPos) == '（'
								|| str.charAt(currPos) == '）') {
							ret[1]++;
						}
						currPos++;
						continue;
					}
				} catch (final StringIndexOutOfBoundsException e) {
					match = false;
					ret[0] = -1;
					ret[1] = pattern.length();
					break;
				}
				match = false;
				ret[0] = -1;
				ret[1] = pattern.length();
				break;

			}
		}

		if (!match && isNumber) {
			// Search anywhere in the number, skipping '-' separators.
			final int lastPos = name.length() - pattern.length() + 1;

			for (int i = 0; i < lastPos; i++) {
				if (name.charAt(i) == pattern.charAt(0)) {
					match = true;
					int currPos = i;
					// Example: number "12-34" with pattern "234": start 1 matches '2', the '-' is
					// skipped and the length rises to 4, then '3' and '4' match, giving {1, 4} and
					// highlighting "2-34".
					for (int j = 0; j < pattern.length(); j++) {
						if (name.charAt(currPos) == pattern.charAt(j)) {
							currPos++;
							continue;
						}
						if (name.charAt(currPos) == '-') {
							ret[1]++;
							// j-- retries the same pattern character at the position after the
							// separator.
							j--;
							currPos++;
							continue;
						}
						match = false;
						ret[0] = -1;
						ret[1] = pattern.length();
						break;
					}
				}

				if (match) {
					ret[0] = i;
					return ret;
				}
			}
		}
		return ret;
	}

	private static void applyHighlight(Spannable name, int start, int matchLen) {
		// A zero length sets no span.
		if (matchLen != 0) {
			name.setSpan(matchedDigitsColor, start, start + matchLen,
					Spannable.SPAN_POINT_MARK);
		}
	}

	/**
	 * Holds a row's child views so that findViewById runs only when the row is inflated.
	 */
	static final class ViewCache {
		private TextView header;
		private TextView name;
		private TextView number;
		private QuickContactBadge photoView;
		private ImageView iv_call;

		public ViewCache(View baseView) {
			this.header = (TextView) baseView.findViewById(R.id.header);
			this.name = (TextView) baseView.findViewById(R.id.cont_name);
			this.number = (TextView) baseView.findViewById(R.id.phone_num);
			this.photoView = (QuickContactBadge) baseView
					.findViewById(R.id.cont_photo);
			this.iv_call = (ImageView) baseView.findViewById(R.id.cont_call);
		}
	}

}
