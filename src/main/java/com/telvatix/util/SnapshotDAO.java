package com.telvatix.util;

import TalreRio.DataStoreManager.KeyValuePair;
import TalreRio.Util.Log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telvatix.file.FileIO;

import java.util.List;

public class SnapshotDAO {
	public static final int NO_ALIVE = 0;
	public static final int ALIVE = 1;
	
	public static final int UPLOAD = 1;
	public static final int DOWNLOAD = 2;
	public static final int SYNC_DONE = 0;
	
	
	public static final String CHUNK_NO_SEPERATOR = ",";
	
	private String hashTableName;
	private Context context;
	public SnapshotDAO(String tableName, Context context) {
		this.context = context;
		this.hashTableName = tableName;
	}
	
	/**
	 * insert new filename-synchash pair into database. 
	 * @param filename
	 * @param hash
	 * @param upordown
	 * @param alive
	 * @return the new row id, or -1 on error
	 */
	public long insert(String filename, String hash, int upordown, int alive){
		ContentValues cv = new ContentValues();
		cv.put("filename", filename);
		cv.put("hash", hash);
		cv.put("upordown", upordown);
		cv.put("alive", alive);
		long n = DbHelper.getInst(context).insert(hashTableName, null, cv);
		if(n!=-1){
			Log.debug("Insert a new hash record. FileName: "+filename+" hash: "+hash);
		}else{
			Log.error("Error while insert a new hash record. FileName: "+filename+" hash: "+hash);
			n = -1;
		}
		return n;
	}
	
	/**
	 * Update the record stored under filename.
	 * @param filename
	 * @param newHash
	 * @param upordown
	 * @param alive
	 * @return the number of updated rows
	 */
	public int update(String filename,String newHash, int upordown, int alive){
		ContentValues cv = new ContentValues();
		cv.put("filename", filename);
		cv.put("hash", newHash);
		cv.put("upordown", upordown);
		cv.put("alive", alive);
		int sta = DbHelper.getInst(context).update(hashTableName, cv, "filename = ?", new String[]{ String.valueOf(filename) });
		if(sta!=-1){
			Log.debug("Update hash record. Filename: "+filename);
		}else{
			Log.error("Error while update a hash record. FileName: "+filename);
		}
		return sta;
	}
	
	/**
	 * Update the record stored under src, renaming it to filename.
	 * @param filename
	 * @param newHash
	 * @param upordown
	 * @param alive
	 * @param src
	 * @return the number of updated rows
	 */
	public int update(String filename,String newHash, int upordown, int alive, String src){
		ContentValues cv = new ContentValues();
		cv.put("filename", filename);
		cv.put("hash", newHash);
		cv.put("upordown", upordown);
		cv.put("alive", alive);
		int sta = DbHelper.getInst(context).update(hashTableName, cv, "filename = ?", new String[]{ String.valueOf(src) });
		if(sta!=-1){
			Log.debug("Update hash record. Filename: "+filename);
		}else{
			Log.error("Error while update a hash record. FileName: "+filename);
		}
		return sta;
	}
	/**
	 * delete a record in the database according to the filename
	 * @param filename
	 * @return
	 */
	public int delete(String filename){
		int n = DbHelper.getInst(context).delete(hashTableName, "filename = ?", new String[]{ String.valueOf(filename) });
		if(n>0){
			Log.debug("Deleted hash record. Filename: "+filename);
		}else{
			Log.debug("error when delete hash record. Filename: "+filename);
		}
		return n;
	}
	
	/**
	 * delete all the record in the hashmap table.
	 * @return
	 */
	public int deleteAll(){
		int n = DbHelper.getInst(context).delete(hashTableName, null, null);
		Log.debug("Delete all hash record.");
		return n;
	}
		
	public String getHashcode(String key){
		String value = null;
		Cursor cursor = DbHelper.getInst(context).query(hashTableName, new String[]{ "hash" },
				"filename=?",new String[]{ key }, null, null,null);
		if(cursor.moveToFirst()){
			value = cursor.getString(0);
		}
		cursor.close();
		return value;
	}
	
	public boolean exist(String key){
		boolean exist = false;
		Cursor cursor = DbHelper.getInst(context).query(hashTableName, null, 
				"filename=?",new String[]{ key }, null, null,null);
		if(cursor.moveToFirst()){
			exist = true;
		}
		cursor.close();
		return exist;
	}
	
	/**
	 * compare the snapshot with the current filesnapshot in the filesystem 
	 * @param addList files not yet in the snapshot
	 * @param updateList files whose snapshot entry needs syncing
	 */
	public void getAddUpdateLists(List<KeyValuePair> addList,
			List<KeyValuePair> updateList, List<String> localFilesList, String rootpath, FileIO fileIO) {
		StringBuffer sqlbuf = new StringBuffer("SELECT * FROM ");
		sqlbuf.append(hashTableName).append(" WHERE ")
		.append("alive").append(" = ").append(ALIVE)
		.append(" and ").append("filename").append(" = ?");
		
		for (String pathname : localFilesList) {
			Cursor cursor = DbHelper.getInst(context).rawQuery(sqlbuf.toString(), new String[]{ String.valueOf(pathname) });
			if(cursor.moveToNext()){
				int upordown = cursor.getInt(cursor.getColumnIndex("upordown"));
				String snapshotFP = cursor.getString(cursor.getColumnIndex("hash"));
				switch (upordown) {
				case UPLOAD:
					KeyValuePair kv1 = new KeyValuePair();
					kv1.setKey(pathname);
					kv1.setValue(snapshotFP.getBytes());
					updateList.add(kv1);
					break;
				case SYNC_DONE:
					byte[] locationFP = FileIO.getFigurePrint(pathname);
					if(locationFP==null){
						cursor.close();
						continue;
					}else if(snapshotFP.equals(new String(locationFP))){
						cursor.close();
						continue;
					}
					KeyValuePair kv3 = new KeyValuePair();
					kv3.setKey(pathname);
					kv3.setValue(locationFP);
					updateList.add(kv3);
					break;
				case DOWNLOAD:
				default:
				}
			}else{
				KeyValuePair kv2 = new KeyValuePair();
				kv2.setKey(pathname);
				kv2.setValue(FileIO.getFigurePrint(pathname));
				addList.add(kv2);
			}
			cursor.close();
		}
	}
	
	/**
	 * Description: get all the filenames in the snapshot hash table
	 * @param snapshotList
	 */
	public void getAllFilename(List<String> snapshotList){
		Cursor cursor = DbHelper.getInst(context).query(hashTableName, 
				new String[]{"filename"}, "upordown != " + DOWNLOAD 
				+ " and alive = " + ALIVE, null, null, null,null);
		while(cursor.moveToNext()){
			snapshotList.add(cursor.getString(0));
		}
		cursor.close();
	}

	public boolean updateCurrentAlive(String path){
		ContentValues cv = new ContentValues();
		cv.put("alive", NO_ALIVE);
		int sta = DbHelper.getInst(context).update(hashTableName, cv, null, null);
		StringBuffer sqlbuf = new StringBuffer("update ");
		// quotes inside the path are doubled so they stay part of the pattern
		sqlbuf.append(hashTableName).append(" set ").append("alive").append("=").append(ALIVE)
				.append(" where ").append("filename").append(" like \"")
				.append(path == null ? null : path.replace("\"", "\"\"")).append("%\";");
		DbHelper.getInst(context).execSQL(sqlbuf.toString());
		if(sta > -1){
			Log.debug("Update the new sync root path. path: "+path);
			return true;
		}else{
			Log.error("Error new sync root path. path: "+path);
		}
		return false;
	}
	
	public void close(){
		DbHelper.Close();
	}
	
	public void reset(){
		DbHelper.getInst(context).delete(hashTableName, null, null);
		Log.debug("Delete all the hash records.");
	}

	public int getUpOrDown(String key){
		int ret ;
		Cursor cursor = DbHelper.getInst(context).query(hashTableName, 
				new String[]{"upordown"}, "filename=?", new String[]{ String.valueOf(key) }, null, null,null);
		// 0 (neither UPLOAD nor DOWNLOAD) when the file has no record
		ret = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return ret;
	}
}
