/*
 * Specialises the file sync for photos: the root comes from the photo preference, records go to
 * the photoSyncItems table and lists are sorted by time. The walk collects image files, plus video
 * files when video sync is enabled.
 */
package com.telvatix.syncsource;

import TalreRio.DataStoreManager.KeyValuePair;
import TalreRio.SyncConfig.SourceConfig;
import TalreRio.SyncCore.SyncManager.SyncListener;

import android.content.Context;

import com.telvatix.file.FileIO;
import com.telvatix.preferences.SyncPreferences;
import com.telvatix.util.SnapshotDAO;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class PhotoSyncSource extends FileSyncSource {

	public PhotoSyncSource(Context cxt, SourceConfig sourceConfig,
			SyncListener syncListener) {
		super(sourceConfig, syncListener, cxt);
		this.fileType = PHOTOTYPE;
	}

	@Override
	protected SnapshotDAO initDAO(Context cxt) {
		return new SnapshotDAO("photoSyncItems", cxt);
	}

	public String getRootpath() {
		return SyncPreferences.getSyncPhoto();
	}

	public void sort(List<KeyValuePair> fileList) {
		FileIO.sortbytime(fileList);
	}

	/**
	 * Accepts every directory so getAll can descend into it; files are matched on their
	 * lower-cased extension.
	 */
	private FileFilter photoFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			if (!file.isDirectory()) {
				String imgarray[] = new String[] { ".png", ".gif", ".jpg",
						".jpeg", ".bmp" };
				for (String img : imgarray) {
					String fn = file.getName().toLowerCase();
					if (fn.endsWith(img))
						return true;
				}
				if (SyncPreferences.getVideoSync()) {
					String videoarray[] = new String[] { ".3gp", ".mp4",
							".wmv", ".avi", ".mpg", ".mpeg" };
					for (String video : videoarray) {
						String fn = file.getName().toLowerCase();
						if (fn.endsWith(video))
							return true;
					}
					return false;
				}
				return false;
			}
			return true;
		}
	};

	public void getAll(ArrayList<String> list, File f) {
		File[] files = f.listFiles(photoFilter);
		if (files == null)
			return;
		for (File e : files) {
			if (e.isDirectory()) {
				getAll(list, e);
			} else {
				// Skips any path containing .tmp anywhere, not only as an extension.
				if (e.getPath().lastIndexOf(".tmp") < 0)
					list.add(e.getPath());
			}
		}
	}

}
