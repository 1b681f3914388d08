/*
 * Runs one search over a data type chosen by the intent's "source" extra ("contact", "sms",
 * "file", "photo" or "callLog") and shows the results one page at a time in a list. doSearching
 * hands a SearchSyncSource to the shared search manager, which works on its own thread. Each
 * finished page comes back through searchSyncProcess, which stores the raw records and page
 * counters and posts updateUI to the handler. updateUI refills the shared items list through the
 * renderer for the type, and the adapter built earlier by showTitle draws it. For files and
 * photos, each record is parsed by parsevFile into fields that getFileCV then reads, so the two
 * are called as a pair. The paging buttons ask the source for another page, and a context menu on
 * each row starts call, message and add-to-contact intents.
 */
package com.telvatix.searchinterface;

import TalreRio.DataStoreManager.SearchResults;
import TalreRio.SyncConfig.SysConfig;
import TalreRio.SyncCore.SyncManager.SyncListener;
import TalreRio.SyncCore.SyncManager.SyncSource.SyncSourceSearchManager;
import TalreRio.SyncCore.SyncManager.SyncSourceManagerFactory;
import TalreRio.Util.StringUtil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telvatix.config.SearchSourceConfig;
import com.telvatix.config.SystemConfig;
import com.telvatix.contact.CallHistory;
import com.telvatix.contact.Contact;
import com.telvatix.preferences.SyncPreferences;
import com.telvatix.sms.Sms;
import com.telvatix.syncsource.SearchSyncSource;
import com.telvatix.syncsource.SysListener;
import com.talrerio.activities.R;
import com.talrerio.activities.SearchSyncProcess;
import android.provider.Telephony;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultActivity extends ListActivity implements View.OnClickListener,SearchSyncProcess {

	/**
	 * Created on the UI thread in onCreate; searchSyncProcess and processError post to it so list
	 * and dialog work runs on that thread.
	 */
	private Handler					mhandler;
	/**
	 * Set only when a system config exists; onClick reopens it for each page change, and
	 * searchSyncProcess dismisses it when the page arrives.
	 */
	private ProgressDialog			dialog;
	/**
	 * The raw "source" extra, matched by exact string to pick the adapter layout, the renderer in
	 * updateUI and the context-menu branch.
	 */
	private String 					title;
	private SimpleAdapter		 	simpleAdapter;
	/**
	 * Backing list of simpleAdapter; each renderer clears and refills it, and onCreateContextMenu
	 * reads a row from it by list position.
	 */
	private ArrayList<HashMap<String,Object>> items
										= new ArrayList<HashMap<String,Object>>();

	/**
	 * Indexed 0, 1, 2 for "contact", "sms" and "callLog" in onCreate; the other types get no
	 * suffix for the progress title.
	 */
	private int[] title_ch			= { R.string.tab_cont_phone,R.string.tab_msg_phone,
	                                          R.string.tab_calllog_phone};

	/**
	 * Raw records of the current page, one string per record, in the form each renderer parses.
	 */
	private ArrayList<String>		mResult;
	/**
	 * Page counters as reported by the last result; onClick only moves back when pageSeq is above
	 * 1, so pages count from 1.
	 */
	private int 					pageNum;
	private int 					pageSeq;
	private SearchSyncSource 		syncSource;
	/**
	 * Scratch fields written by parsevFile and read back by getFileCV, holding what has been
	 * parsed from the file records so far.
	 */
	private String 					fileFolderType;
	private String 					fileFullName;
	private String 					lastAlterTime;
	private String 					fileSize;
	private String 					filePath;
	private String 					fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.showsearchresults);
		mhandler = new Handler();

		Intent i       			= this.getIntent();
		Bundle data              = i.getExtras();
		title                    = data.getString("source");
		String str_title_ch      = null;
		String condition         = data.getString("condition");

		// The empty layout is shown in place of the list while items has no rows, including before
		// the first page arrives.
		getListView().setEmptyView(findViewById(R.id.resemptylayout));
		getListView().setCacheColorHint(0);

		// Long-press opens the row menu; onListItemClick opens the same menu on a plain tap.
		registerForContextMenu(getListView());

		// The adapter must exist before the search starts, since every renderer ends with
		// simpleAdapter.notifyDataSetChanged.
		showTitle();

		if (title.equals("contact")) {
			str_title_ch = getResources().getString(title_ch[0]);
		} else if (title.equals("sms")) {
			str_title_ch = getResources().getString(title_ch[1]);
		} else if (title.equals("callLog")) {
			str_title_ch = getResources().getString(title_ch[2]);
		}

		doSearching(title, condition, str_title_ch);

		Button next_page=(Button)findViewById(R.id.next_page);
		Button last_page=(Button)findViewById(R.id.pre_page);
		next_page.setOnClickListener(this);
		last_page.setOnClickListener(this);

	}

	/**
	 * Builds a source for the type with the text condition as its record filter and this activity
	 * as the result callback. If the shared search manager is already busy, it shows a toast and
	 * closes. Otherwise it shows a cancelable progress dialog and starts the search thread.
	 */
	private void doSearching(String title, String condition, String str_title_ch) {

		syncSource = new SearchSyncSource(this,
				new SearchSourceConfig(this, title),new SearchSyncListener(this),this);
		syncSource.setFilterFieldInfo(null);
		syncSource.setFilterRecordInfo(condition);

		SyncSourceSearchManager searchmanager = SyncSourceManagerFactory.getSyncSourceSearchManager();
		// There is one shared manager, so a second search screen cannot run while another search
		// is in progress.
		if(searchmanager.isBusy()) {
			Toast.makeText(SearchResultActivity.this, R.string.search_busy, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			SysListener sysListener = SysListener.getInst(this);
			SysConfig conf = SystemConfig.getInst(this);
			// Without a config, nothing is started and no dialog is created, so the screen stays
			// on its empty view.
			if(conf != null) {
				dialog = ProgressDialog.show(
						SearchResultActivity.this,
						getString(R.string.search_dialogtitle) + str_title_ch, getString(R.string.waitfor), true,
						true);
				// Cancelling the dialog stops both the source and the manager's thread before
				// closing, so no late result reaches a finished activity.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						syncSource.setStopSync(true);
						SyncSourceManagerFactory.getSyncSourceSearchManager().stopSyncThread();
						finish();
					}
				});
				searchmanager.setSysListener(sysListener);
				searchmanager.startSyncThread(syncSource,conf);
			}
		}


	}

	/**
	 * Runs on the UI thread after each page arrives. It redraws the page label, then rebuilds the
	 * rows with the renderer for title. Any other title leaves the rows as they were.
	 */
	private Runnable updateUI = new Runnable(){

		@Override
		public void run() {
			showPage();
			if (title.equals("contact")) {
				showContact();
			} else if (title.equals("sms")) {
				showMessage();
			} else if (title.equals("file")) {
				showFile();
			} else if (title.equals("photo")) {
				showPhoto();
			} else if (title.equals("callLog")) {
				showCalllog();
			}
		}

	};

	/**
	 * Parses each record as a vCard and makes a row of a name and the contact's numbers joined by
	 * newlines. For example, mobiles "111" and "222" plus home "333" give "111\n222\n333\n", and
	 * the trailing newline is then cut. The context menu later splits this string on "\n", one
	 * entry per number.
	 */
	private void showContact() {

		String cont_result = new String();
		items.clear();

		for (int m = 0; m < mResult.size(); m++) {

			Contact c		   		= new Contact();
			StringBuffer nums     	= new StringBuffer();

			cont_result	= mResult.get(m);
			c.setVCard(cont_result);

			String f_name		   	= c.getFamilyName();
			String l_name		   	= c.getGivenName();
			// The name as the phone showed it (FN), else family and given name joined with no
			// separator.
			String res_name			= StringUtil.isNullOrEmpty(c.getDisplayName()) ? f_name + l_name : c.getDisplayName();

			List<String> mobile	   	= c.getMobilePhone();
			for(String num : mobile) {
				nums.append(num).append("\n");
			}
			if(c.getHomePhone() != null) {
				nums.append(c.getHomePhone()).append("\n");
			}
			if(c.getWorkPhone() != null) {
				nums.append(c.getWorkPhone()).append("\n");
			}

			// The trailing newline is cut only when some number was added, so a contact with no
			// numbers keeps an empty string.
			if(nums.length() > 0) {
				nums.deleteCharAt(nums.length() - 1);
			}

			HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("name", res_name);
				item.put("nums", nums.toString());

			items.add(item);

		}

		simpleAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds each SMS row from the record's content values: address, formatted date, direction
	 * icon and body.
	 */
	private void showMessage() {

			String msg_result = new String();
			items.clear();
			for (int n = 0; n < mResult.size(); n++) {

				msg_result	= mResult.get(n);

				Sms msg = new Sms(msg_result);

				ContentValues cv = msg.getCV();

				String address = cv.getAsString("address");
				SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				long dateMillis = cv.getAsLong("date");
				String date = df.format(dateMillis);
				String type = cv.getAsString("type");
				String body = cv.getAsString("body");
				String msgName = msg.getName();
				// With a known name, the address becomes "Name(number)". The context menu splits
				// this at the first "(" and drops the last character, so "Ann(555)" gives the name
				// "Ann" and the number "555".
				if(!StringUtil.isNullOrEmpty(msgName)) {
					address = msgName + "(" + address + ")";
				}
				
				Bitmap bm = null;
				// Type "1" gets the inbox icon and "2" the outbox icon. Any other type keeps a
				// null bitmap, which PhotoViewBinder does not bind.
				if(type.equals("1")) {
					bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.sms_inbox);
				} else if (type.equals("2")) {
					bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.sms_outbox);
				}
				
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("address", address);
				item.put("date", date);
				item.put("in_out_box", bm);
				item.put("body", body);

				items.add(item);
			}

			simpleAdapter.notifyDataSetChanged();
	}

	/**
	 * Each record goes through parsevFile and then getFileCV, and becomes a row of name, path,
	 * modified time and size in kB.
	 */
	private void showFile() {
		SyncPreferences.load(this);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm");
		DecimalFormat df = new DecimalFormat("###.##");
		String file_result = new String();
		items.clear();
		for (int p = 0; p < mResult.size(); p++) {

			file_result = mResult.get(p);
			parsevFile(file_result);

			ContentValues cvFile = getFileCV();

			String fileName 	= cvFile.getAsString("fileName");
			// filePath is the part of FILEFULLNAME before its last "/". So "/docs/a.txt" is shown
			// as "/sdcard/docs" with the name "a.txt".
			String filePath 	= "/sdcard" + cvFile.getAsString("filePath");
			String fileAlterTime=sdf.format(cvFile.getAsLong("lastaltertime"));
			float kbFileSize	= 0;
			String filesize = cvFile.getAsString("filesize");
			if(StringUtil.isNullOrEmpty(filesize)) {
				// An empty or absent size gives 0, shown as "0kB".
				kbFileSize = 0 / (float)(1024);
			} else {
				// Bytes are divided by 1024 and formatted with at most two decimals: "1536"
				// becomes 1.5, shown as "1.5kB", and "2048" is shown as "2kB".
				kbFileSize	= Long.valueOf(cvFile.getAsString("filesize")) / (float)(1024);
			}
			Float kbfileSize	= new Float(kbFileSize);
			String kBSize = df.format(kbfileSize.doubleValue())+"kB";

			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("FILENAME", fileName);
			item.put("FILEPATH", filePath);
			item.put("ALTERTIME", fileAlterTime);
			item.put("FILESIZE", kBSize);

			items.add(item);
		}

		simpleAdapter.notifyDataSetChanged();
	}

	/**
	 * Works like showFile with photo keys on the same row layout, but skips any record whose
	 * parsed name is empty, so that record gets no row.
	 */
	private void showPhoto() {

		SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm");
		DecimalFormat df = new DecimalFormat("###.##");
		String photo_result = new String();
		items.clear();
		for (int q = 0; q < mResult.size(); q++) {

			photo_result = mResult.get(q);
			parsevFile(photo_result);

			ContentValues cvFile = getFileCV();

			String photoName 	= cvFile.getAsString("fileName");

			if(!StringUtil.isNullOrEmpty(photoName)) {
				String photoPath 	= "/sdcard" + cvFile.getAsString("filePath");
				String photoAlterTime=sdf.format(cvFile.getAsLong("lastaltertime"));
				float kbPhotoFileSize	= 0;
				String filesize = cvFile.getAsString("filesize");
				if(StringUtil.isNullOrEmpty(filesize)) {
					kbPhotoFileSize = 0 / (float)(1024);
				} else {
					kbPhotoFileSize	= Long.valueOf(cvFile.getAsString("filesize")) / (float)(1024);
				}
				Float kbphotofileSize	= new Float(kbPhotoFileSize);
				String kBSize = df.format(kbphotofileSize.doubleValue())+"kB";

				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("PHOTONAME", photoName);
				item.put("PHOTOFILEPATH", photoPath);
				item.put("PHOTOALTERTIME", photoAlterTime);
				item.put("PHOTOFILESIZE", kBSize);


				items.add(item);
			}

		}

		simpleAdapter.notifyDataSetChanged();
	}

	/**
	 * Parses each call-log record and makes a row of a type icon, the number (as "Name(number)"
	 * when a name is known) and the formatted date.
	 */
	private void showCalllog() {

			items.clear();

			SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm");
			String calllog_result = new String();
			for (int k = 0; k < mResult.size(); k++) {

				calllog_result	= mResult.get(k);
				CallHistory ch	= new CallHistory();
				ch.parserVOneCallLog(calllog_result);
				ContentValues cv	= ch.getCV();

				String calllogType = cv.getAsString("type");
				
				Bitmap bm = null;
				// Type "1" gets the incoming icon, "2" the outgoing icon and "3" the missed icon;
				// any other type gets no bitmap.
				if(calllogType.equals("1")) {
					bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_call_log_list_incoming_call);
				} else if(calllogType.equals("2")) {
					bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_call_log_list_outgoing_call);
				} else if(calllogType.equals("3")) {
					bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_call_log_list_missed_call);
				}
				
				String calllogNum = cv.getAsString("number");

				// The date is stored as a string of epoch milliseconds, so it is turned into a
				// Long before formatting.
				String calllogDate= sdf.format(Long.valueOf(cv.getAsString("date")));
				String calllogName = cv.getAsString("name");
				if(!StringUtil.isNullOrEmpty(calllogName)) {
					calllogNum = calllogName + "(" + calllogNum + ")";
				}
				
				HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("CALLLOGTYPE", bm);
					item.put("CALLLOGNUM", calllogNum);
					item.put("CALLLOGDATE", calllogDate);

				items.add(item);
			}

			simpleAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the adapter for title, mapping each row-map key to a view id in the type's layout.
	 * Every branch uses the same items list, and each gets PhotoViewBinder so that icon bitmaps
	 * can be bound.
	 */
	private void showTitle() {

		if (title.equals("contact")) {
			simpleAdapter = new SimpleAdapter(SearchResultActivity.this,
					items,
					R.layout.cont_srch_res,
					new String[]{
									"name","nums"
					},
					new int[]{R.id.res_name,R.id.res_nums});
		} else if (title.equals("sms")) {
			simpleAdapter = new SimpleAdapter(SearchResultActivity.this,
					items,
					R.layout.sms_srch_res,
					new String[]{
									"address","date","body","in_out_box"
					},
					new int[]{R.id.sms_res_addr,R.id.sms_res_time,R.id.sms_res_body,R.id.in_or_out});
		} else if (title.equals("file")) {
			simpleAdapter = new SimpleAdapter(SearchResultActivity.this,
					items,
					R.layout.file_srch_res,
					new String[]{
									"FILENAME","FILEPATH","ALTERTIME","FILESIZE"
					},
					new int[]{R.id.file_res_name,R.id.file_res_path,R.id.file_res_lastmodtime,R.id.file_res_size});
		} else if (title.equals("photo")) {
			simpleAdapter = new SimpleAdapter(SearchResultActivity.this,
					items,
					R.layout.file_srch_res,
					new String[]{
									"PHOTONAME","PHOTOFILEPATH","PHOTOALTERTIME","PHOTOFILESIZE"
					},
					new int[]{R.id.file_res_name,R.id.file_res_path,R.id.file_res_lastmodtime,R.id.file_res_size});
		} else if (title.equals("callLog")) {
			simpleAdapter = new SimpleAdapter(SearchResultActivity.this,
					items,
					R.layout.calllog_srch_res,
					new String[]{
									"CALLLOGTYPE","CALLLOGNUM","CALLLOGDATE"
					},
					new int[]{R.id.clog_res_type,R.id.clog_res_number,R.id.clog_res_time});
		}

		simpleAdapter.setViewBinder(new PhotoViewBinder());
		setListAdapter(simpleAdapter);
	}

	/**
	 * Handles only Bitmap values placed in an ImageView and returns true for them. For everything
	 * else it returns false, so SimpleAdapter binds the value in its own way.
	 */
	public class PhotoViewBinder implements SimpleAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {

			if ((view instanceof ImageView) & (data instanceof Bitmap)) {

				ImageView iv = (ImageView) view;
				Bitmap bm = (Bitmap) data;
				iv.setImageBitmap(bm);

				return true;
			}

			return false;
		}
	}

	/**
	 * Shows the label followed by "current/total", for example "2/5".
	 */
	private void showPage() {
		TextView pageTV = (TextView)findViewById(R.id.res_page_tv);
		pageTV.setText(getResources().getString(
				R.string.str_search_result) + pageSeq + "/" + pageNum);
	}


	/**
	 * Previous page moves only when pageSeq is above 1. Next page moves only when pageSeq is at
	 * most pageNum - 1, so with 3 pages it works from pages 1 and 2 and shows a toast on page 3.
	 * Each move reopens the progress dialog and asks the source for the new page; the counters are
	 * then replaced by the values in the next result.
	 */
	@Override
	public void onClick(View v) {

		switch(v.getId()) {
			case R.id.pre_page:
				if(pageSeq > 1) {
					dialog.show();
					// The counter is changed before the call, so the page sent and the page stored
					// match.
					syncSource.setPageSeq(--pageSeq);
					syncSource.setNext(true);
				} else {
					Toast.makeText(SearchResultActivity.this, R.string.no_ppage_toast, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.next_page:
				if(pageSeq <= pageNum - 1) {
					dialog.show();
					syncSource.setPageSeq(++pageSeq);
					syncSource.setNext(true);
				} else {
					Toast.makeText(SearchResultActivity.this, R.string.no_npage_toast, Toast.LENGTH_SHORT).show();
				}
				break;
			default:break;

		}
	}

	/**
	 * Called with a finished page. It keeps the records and counters, closes the progress dialog
	 * and posts updateUI for the list work.
	 */
	@Override
	public void searchSyncProcess(SearchResults result) {

		System.out.println("TargetRef: "+result.getTargetRef());
		mResult		= result.getItems();
		// Going through String.valueOf turns whatever numeric type the result returns into an int.
		pageNum		= Integer.parseInt(String.valueOf(result.getPageNum()));
		pageSeq		= Integer.parseInt(String.valueOf(result.getPageSeq()));
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		mhandler.post(updateUI);
	}

	/**
	 * Posted by processError. An error is acted on only while the progress dialog is showing: the
	 * screen then shows a toast and closes.
	 */
	private Runnable searchError = new Runnable(){

		@Override
		public void run() {
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				Toast.makeText(SearchResultActivity.this, "search error!", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	};

	@Override
	protected void onDestroy() {
		// Tells the source to stop, so a search still running is asked to end when the screen goes
		// away.
		syncSource.setStopSync(true);
		super.onDestroy();
	}

	/**
	 * Sync listener passed to the source. Only processError does anything here; the other
	 * callbacks are empty, startSyncing returns true and isSyncing returns false.
	 */
	public class SearchSyncListener implements SyncListener {

		public SearchSyncListener(Context c) {

		}
		@Override
		public void startSession() {
		}
		@Override
		public void endSession(int exitCode) {
		}
		@Override
		public void startConnecting() {
		}
		@Override
		public void endConnecting(int responseCode) {
		}
		@Override
		public boolean startSyncing(int numberItems) {
			return true;
		}
		@Override
		public void syncStarted(int numberItems) {

		}
		@Override
		public void endSyncing(int syncAnchor) {

		}
		@Override
		public void startReceiving(int itemsReceived) {
		}
		@Override
		public void endReceiving() {
		}
		@Override
		public void itemReceived(Object item) {
		}
		@Override
		public void itemDeleted(Object item) {

		}
		@Override
		public void itemUpdated(Object oldItem, Object newItem) {

		}
		@Override
		public void itemUpdated(Object newItem) {

		}
		@Override
		public void dataReceived(String dataExtension, int count) {
		}
		@Override
		public void startSending(int addedItems, int updatedItems,
				int deletedItems) {

		}
		@Override
		public void itemAddSent(Object item) {

		}
		@Override
		public void itemReplaceSent(Object item) {

		}
		@Override
		public void itemDeleteSent(Object item) {

		}

		@Override
		public void endDown() {
		}

		@Override
		public void startDown() {

		}

		@Override
		public void processError() {
			// Errors can arrive off the UI thread, so the dialog and toast work is posted to the
			// handler.
			mhandler.post(searchError);
		}

		@Override
		public void endSending() {
		}

		@Override
		public void syncAgain() {

		}

		@Override
		public void processOutSizeFile(List<String> outSizeFiles) {

		}

		@Override
		public void startMapping() {

		}

		@Override
		public void endMapping() {

		}

		@Override
		public boolean isSyncing() {
			return false;
		}

	}

	/**
	 * Reads "NAME:value" lines that follow "BEGIN:VFILEINFO" and are separated by CRLF, stopping
	 * at "END:". For example, "BEGIN:VFILEINFO\r\nFILESIZE:2048\r\nEND:VFILEINFO" sets fileSize to
	 * "2048" and then stops. The results are stored in the scratch fields, not returned.
	 */
	public void parsevFile(String vFile) {

		String NL = "\r\n";

		int vFileBegin = vFile.indexOf("BEGIN:VFILEINFO");

		if (vFileBegin != -1) {
			vFileBegin += "BEGIN:VFILEINFO".length();

			int vFileLen = vFile.length();
			int newline = vFile.indexOf(NL, vFileBegin);
			int nlLen = NL.length();
			while (newline != -1 && newline <= vFileLen) {
				int colon = vFile.indexOf(':', newline);
				if (colon == -1) {
					break;
				}
				// The pre-increment moves colon past the ":", so the name keeps its colon (as in
				// "FILESIZE:") and the value starts right after it.
				String name = vFile.substring(newline + nlLen, ++colon);
				if ("END:".equals(name)) {
					break;
				}
				newline = vFile.indexOf(NL, colon);
				String value = vFile.substring(colon, newline);

				if ("FILEFULLNAME:".equals(name)) {

					fileFullName=value;

					// The full name is split at the last "/" into folder and name; the "/" itself
					// goes into neither part.
					int i = fileFullName.lastIndexOf("/");
					filePath = fileFullName.substring(0, i);
					fileName=fileFullName.substring(i+1);

				} else if ("FILEFOLDERTYPE:".equals(name)) {
					fileFolderType=value;

				} else if ("LASTALTERTIME:".equals(name)) {
					lastAlterTime=value;

				} else if("FILESIZE:".equals(name)) {
					fileSize=value;
				}
			}
		}
	}


	/**
	 * Copies the fields set by parsevFile into the keys that showFile and showPhoto read, leaving
	 * out any that are empty. The modified time is stored as a Long, which those methods format as
	 * milliseconds.
	 */
	public ContentValues getFileCV(){
		ContentValues cv = new ContentValues();

		if(!StringUtil.isNullOrEmpty(fileFullName)) {
			cv.put("filefullname", fileFullName);
			cv.put("filePath", filePath);
			cv.put("fileName", fileName);
		}
		if(!StringUtil.isNullOrEmpty(fileFolderType)){
			cv.put("filefoldertype", fileFolderType);
		}
		if(!StringUtil.isNullOrEmpty(lastAlterTime)){
			cv.put("lastaltertime", Long.valueOf(lastAlterTime));
		}
		if(!StringUtil.isNullOrEmpty(fileSize)){
			cv.put("filesize", fileSize);
		}

		return cv;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The row position indexes items, which holds the same rows the adapter shows.
		final int selectedPosition = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;

		if(selectedPosition >= 0) {
			menu.setHeaderTitle(R.string.str_option);

			HashMap<String,Object> peopleInfo = new HashMap<String, Object>();
			peopleInfo = items.get(selectedPosition);
			Intent moreIntent,moreIntent1,moreIntent2;
			if(title.equals("contact")) {
				String peopleName = peopleInfo.get("name").toString();
				String peopleNums = peopleInfo.get("nums").toString();
				boolean only = true;
				// Takes one number off the front of the newline-joined list on each pass. "111"
				// alone leaves only true, so three top-level items are added. "111\n222" makes a
				// submenu for "111" and then one for "222", stopping once no newline is left.
				while(true){
					// each number gets its own intents, since menu items keep the intent reference
					moreIntent = new Intent(Intent.ACTION_CALL);
					moreIntent1 = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
					moreIntent2 = new Intent(Intent.ACTION_INSERT_OR_EDIT);
					int i = peopleNums.indexOf("\n");
					String num;
					if(i != -1) {
						num  =peopleNums.substring(0, i);
						peopleNums = peopleNums.substring(i + 1, peopleNums.length());
						only = false;
					} else {
						num =peopleNums;
					}
					moreIntent.setData(Uri.fromParts("tel",num,null));
					moreIntent1.setData(Uri.parse("smsto:" + num));
					// Devices whose model starts with "OM" get a different MIME type for
					// insert-or-edit; the extras are the same in both branches.
					if(Build.MODEL.startsWith("OM")) {
						moreIntent2.setType("vnd.android.cursor.item/person");
						moreIntent2.putExtra("phone", num);
						moreIntent2.putExtra("name",  peopleName);
					} else {
						moreIntent2.setType("vnd.android.cursor.item/contact");
						moreIntent2.putExtra("phone", num);
						moreIntent2.putExtra("name", peopleName);
					}
					if(only) {
						MenuItem mi1 = menu.add(0,0,0,getString(R.string.recentCalls_callNumber,num));
						MenuItem mi2 = menu.add(0,1,0,R.string.menu_sendTextMessage);
						MenuItem mi3 = menu.add(0,2,0,R.string.recentCalls_addToContact);
						mi1.setIntent(moreIntent);
						mi2.setIntent(moreIntent1);
						mi3.setIntent(moreIntent2);
						break;
					}
					SubMenu phoneNumber = menu.addSubMenu(num);
					MenuItem mi1 = phoneNumber.add(0, 0, 0, getString(R.string.recentCalls_callNumber,num));
					MenuItem mi2 = phoneNumber.add(0, 1, 0, R.string.menu_sendTextMessage);
					MenuItem mi3 = phoneNumber.add(0, 2, 0, R.string.recentCalls_addToContact);
					mi1.setIntent(moreIntent);
					mi2.setIntent(moreIntent1);
					mi3.setIntent(moreIntent2);
					if(i == -1) {
						break;
					}
				}
			}

			// A row reading "Name(number)" is split so the call item shows the name while every
			// intent uses the number; a plain number is used as it is.
			if(title.equals("callLog")){
				String calllogInfo= peopleInfo.get("CALLLOGNUM").toString();
				moreIntent = new Intent(Intent.ACTION_CALL);
				moreIntent1 = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				moreIntent2 = new Intent(Intent.ACTION_INSERT_OR_EDIT);
				MenuItem mi1 = null;
				String num = "";
				int index = calllogInfo.indexOf("(");
				if(index != -1) {
					num = calllogInfo.substring(index + 1 , calllogInfo.length() - 1);
					String name = calllogInfo.substring(0, index);
					mi1 = menu.add(0,0,0,getString(R.string.recentCalls_callNumber,name));
				} else {
					num = calllogInfo;
					mi1 = menu.add(0,0,0,getString(R.string.recentCalls_callNumber,num));
				}
				moreIntent.setData(Uri.fromParts("tel",num,null));
				moreIntent1.setData(Uri.parse("smsto:" + num));
	        	if(Build.MODEL.startsWith("OM")) {
	        		moreIntent2.setType("vnd.android.cursor.item/person");
	        		moreIntent2.putExtra("phone", num);
	        	} else {
	        		moreIntent2.setType("vnd.android.cursor.item/contact");
	        		moreIntent2.putExtra("phone", num);
	        	}
				MenuItem mi2 = menu.add(0,1,0,R.string.menu_sendTextMessage);
				MenuItem mi3 = menu.add(0,2,0,R.string.recentCalls_addToContact);
				mi1.setIntent(moreIntent);
				mi2.setIntent(moreIntent1);
				mi3.setIntent(moreIntent2);
			}
			// The row offers call, message and add-to-contact as in the call-log branch, plus a
			// view-content item and a restore item. Their order values (0 to 4) put view-content
			// first.
			if(title.equals("sms")) {
				final String address = peopleInfo.get("address").toString();
				final String body = peopleInfo.get("body").toString();
				moreIntent = new Intent(Intent.ACTION_CALL);
				moreIntent1 = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				moreIntent2 = new Intent(Intent.ACTION_INSERT_OR_EDIT);
				MenuItem mi1;
				String num = "";
				int index = address.indexOf("(");
				if(index != -1) {
					String name = address.substring(0, index);
					num = address.substring(index + 1, address.length() - 1);
					mi1 = menu.add(0, 1, 1, getString(R.string.recentCalls_callNumber,name));
				} else {
					num = address;
					mi1 = menu.add(0, 1, 1, getString(R.string.recentCalls_callNumber,num));
				}
				moreIntent.setData(Uri.fromParts("tel",num,null));
				moreIntent1.setData(Uri.parse("smsto:" + num));
	        	if(Build.MODEL.startsWith("OM")) {
	        		moreIntent2.setType("vnd.android.cursor.item/person");
	        		moreIntent2.putExtra("phone", num);
	        	} else {
	        		moreIntent2.setType("vnd.android.cursor.item/contact");
	        		moreIntent2.putExtra("phone", num);
	        	}
				MenuItem mi2 = menu.add(0,2,2,R.string.menu_sendTextMessage);
				MenuItem mi3 = menu.add(0,3,3,R.string.recentCalls_addToContact);
				mi1.setIntent(moreIntent);
				mi2.setIntent(moreIntent1);
				mi3.setIntent(moreIntent2);
				MenuItem checkSms = menu.add(0, 0, 0, R.string.str_get_msg_content);
				// The SENDTO intent to this number, held in a final local so the reply button's
				// listener can start it.
				final Intent replyIntent = moreIntent1;
				checkSms.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Dialog dialog = new AlertDialog.Builder(SearchResultActivity.this)
						.setTitle(address)
						.setMessage(body)
						.setPositiveButton(R.string.replybtn, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									startActivity(replyIntent);
								} catch (SecurityException e) {
									e.printStackTrace();
								}
							}
						})
						.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
						dialog.show();
						return true;
					}
				});

				// Restore parses the raw record at the same position again and inserts it through
				// the SMS content provider. This relies on showMessage adding one row for each
				// record.
				MenuItem moreMenu = menu.add(0,4,4,R.string.str_restore_msg);
				moreMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Sms msg = new Sms(mResult.get(selectedPosition));
						ContentValues cv = msg.getCV();
						getContentResolver().insert(Telephony.Sms.CONTENT_URI, cv);
						return true;
					}
				});
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// an item's intent is started from this activity, as the menu's own context is not one
		if (item.getIntent() == null)
			return super.onContextItemSelected(item);
		startActivity(item.getIntent());
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// A plain tap opens the same context menu as a long-press.
		openContextMenu(v);
		super.onListItemClick(l, v, position, id);
	}
}
