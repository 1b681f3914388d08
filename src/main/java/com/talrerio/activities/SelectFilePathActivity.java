/*
 * Folder picker that starts at the path in extra TabpageSettings.PARAM and lists only
 * subdirectories, plus a ".." entry for moving up. A tap opens a listable folder and a long press
 * returns it. Each entry in mFiles maps "img" and "name" to the row views and keeps "pathname" for
 * navigation. A long press on a folder returns its absolute path under FILE_PATH with RESULT_OK.
 */
package com.talrerio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectFilePathActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Result extra key holding the chosen absolute directory path.
	 */
	public final static String FILE_PATH = "FILE_PATH";

	private ArrayList<HashMap<String, Object>> mFiles;

	private ListView lView;

	/**
	 * Display name of the up entry; onItemLongClick compares against it to refuse picking that
	 * entry.
	 */
	private String name_up = "..";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_file_d);
		Intent i = getIntent();
		mFiles = new ArrayList<HashMap<String, Object>>();
		// Runs before lView is assigned, so browseTo skips its setAdapter call this first time and
		// the adapter is set just below.
		browseTo(new File(i.getStringExtra(TabpageSettings.PARAM)));
		lView = (ListView) findViewById(R.id.lv_file_browse);
		lView.setOnItemClickListener(this);
		lView.setOnItemLongClickListener(this);
		lView.setAdapter(new SimpleAdapter(this, mFiles, R.layout.file_row,
				new String[] { "img", "name" }, new int[] { R.id.file_img,
						R.id.file_name }));
	}

	private synchronized void browseTo(File location) {
		mFiles.clear();
		setTitle(location.getPath());
		// ".." appears only when the location has a parent and its path contains the external
		// storage path. For example, with storage at "/mnt/sdcard", "/mnt/sdcard/Music" gets ".."
		// to "/mnt/sdcard" and "/mnt/sdcard" gets ".." to "/mnt", but "/mnt" gets none.
		if (location.getParentFile() != null
				&& location.getPath().contains(
						Environment.getExternalStorageDirectory().toString())) {
			HashMap<String, Object> fileIN = new HashMap<String, Object>();
			fileIN.put("img", R.drawable.file_folder_up);
			fileIN.put("name", name_up);
			fileIN.put("pathname", location.getParent());
			mFiles.add(fileIN);

		}
		if (lView != null) {
			// The new adapter is built over mFiles, which the loop below goes on filling.
			lView.setAdapter(new SimpleAdapter(this, mFiles, R.layout.file_row,
					new String[] { "img", "name" }, new int[] {
							R.id.file_img, R.id.file_name }));
		}
		File[] files = location.listFiles();
		// listFiles() is null for unreadable or missing directories
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Plain files are left out, so only folders can be browsed or chosen.
			if (file.isDirectory()) {
				HashMap<String, Object> fileIN = new HashMap<String, Object>();
				fileIN.put("img", R.drawable.file_folder);
				fileIN.put("name", file.getName());
				fileIN.put("pathname", file.getPath());
				mFiles.add(fileIN);

			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// id is used as the index into mFiles; SimpleAdapter reports each row's id as its
		// position.
		File file = new File((String) mFiles.get((int) id).get("pathname"));
		if (file.isDirectory()) {
			// Unlistable folders are ignored, so the current listing stays unchanged.
			if (file.listFiles() != null) {
				browseTo(file);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		File file = new File((String) mFiles.get((int) id).get("pathname"));
		if (file.isDirectory()) {
			File file_current = new File((String) mFiles.get((int) id).get(
					"name"));
			// the ".." entry cannot be picked as a target folder
			if (!name_up.equals(file_current.getName())) {
				Intent intent = new Intent();
				intent.putExtra(FILE_PATH, file.getAbsolutePath());
				this.setResult(Activity.RESULT_OK, intent);
				this.finish();
			}
		} else {
			// Returning false leaves the long press unconsumed when the entry is no longer a
			// directory.
			return false;
		}
		return true;
	}
}
