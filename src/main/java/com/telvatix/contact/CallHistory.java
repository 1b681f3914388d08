/*
 * Holds one call-log entry as plain strings and converts it between three forms: a call-log cursor
 * row, a VCALLLOG text block, and ContentValues for writing back to the call log. The text built
 * by formatvOneCallLog is also what getHash checksums, so the hash changes whenever any field or
 * the text layout changes. parserVOneCallLog reads that same text layout back into the fields.
 */
package com.telvatix.contact;

import TalreRio.Util.Log;
import TalreRio.Util.StringUtil;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.zip.CRC32;

public class CallHistory {

	/**
	 * Every VCALLLOG line ends in CR LF, and the parser splits on this same pair, so changing it
	 * changes both the text and every stored CRC32 hash.
	 */
	private static final String NL = "\r\n";

	/**
	 * The cursor constructor never fills _id; only setId does, and getId throws
	 * NumberFormatException while it is null or not numeric.
	 */
	private String _id;
	private String number;
	private String date;
	private String duration;
	private String type;
	private String isNew;
	private String namecache;


	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public CallHistory(Cursor query) {
		populate(query);
	}
	public CallHistory()
	{

	}


	/**
	 * Only the first row is read, each column by name, and the cursor is closed here, so callers
	 * must not use it afterwards.
	 */
	private void populate(Cursor cur) {
		// the cursor holds a single call log entry; it is closed when done
		cur.moveToFirst();

		int selectedColumn = cur.getColumnIndex(CallLog.Calls.NUMBER);
		number = cur.getString(selectedColumn);

		selectedColumn = cur.getColumnIndex(CallLog.Calls.DATE);
		date = cur.getString(selectedColumn);

		selectedColumn = cur.getColumnIndex(CallLog.Calls.DURATION);
		duration = cur.getString(selectedColumn);

		selectedColumn = cur.getColumnIndex(CallLog.Calls.TYPE);
		type = cur.getString(selectedColumn);

		selectedColumn = cur.getColumnIndex(CallLog.Calls.NEW);
		isNew = cur.getString(selectedColumn);

		selectedColumn = cur.getColumnIndex(CallLog.Calls.CACHED_NAME);
		namecache = cur.getString(selectedColumn);
		
		cur.close();
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {

		this.number = number;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Fields go out in a fixed order and null ones are left out; e.g. number 555 and type 1 with
	 * the rest null give BEGIN, VERSION:1.0, NUMBER:555, TYPE:1 and END lines.
	 */
	public String formatvOneCallLog() {		
		StringBuffer vCallLogBuff = new StringBuffer();
		vCallLogBuff.append("BEGIN:VCALLLOG").append(NL);
		vCallLogBuff.append("VERSION:1.0").append(NL);
		appendField(vCallLogBuff, "NUMBER:", number);
		appendField(vCallLogBuff, "DATETIME:", date);
		appendField(vCallLogBuff, "DURATION:", duration);
		appendField(vCallLogBuff, "TYPE:", type);
		appendField(vCallLogBuff, "ISNEW:", isNew);
		appendField(vCallLogBuff, "NAME:", namecache);        
		vCallLogBuff.append("END:VCALLLOG").append(NL);
        
        
        
		return new String(vCallLogBuff);
	}

	/**
	 * Only null is skipped; an empty string still yields a bare tag such as NAME: followed by CR
	 * LF.
	 */
	private void appendField(StringBuffer out, String name, String val) {
		if (val != null) {
			out.append(name).append(val).append(NL);
		}
	}
	/**
	 * Names are matched with their colon, unknown ones such as VERSION: are skipped, and fields
	 * absent from the text keep their earlier values; text without BEGIN:VCALLLOG changes nothing.
	 */
	public void parserVOneCallLog(String vCallLog) { 
 
		int vCallLogBegin = vCallLog.indexOf("BEGIN:VCALLLOG");
		if(vCallLogBegin == -1) return;
		Log.info(vCallLog);
		
		vCallLogBegin += "BEGIN:VCALLLOG".length();
		int vCallLogLen = vCallLog.length();
		int newline = vCallLog.indexOf(NL, vCallLogBegin);
		int nlLen = NL.length();

		// Each pass takes the text after the current CR LF up to and including the next colon as
		// the name, and from there to the next CR LF as the value, so NUMBER:555 gives name
		// NUMBER: and value 555, and a value may itself contain colons.
		while( newline != -1 && newline <= vCallLogLen)
		{
			int colon = vCallLog.indexOf(':',newline);	
			if(colon == -1)
			{
				Log.info("wrong VCALLLOG: " + vCallLog);
				return;
			}

			colon++;

			String name = vCallLog.substring(newline+nlLen, colon);
			if("END:".equals(name))
			{
				Log.info("VCALLLOG parsed");
				break;
			}
			newline = vCallLog.indexOf(NL,colon);
			if(newline == -1)
			{
				Log.info("wrong VCALLLOG: " + vCallLog);
				return;
			}

			String value = vCallLog.substring(colon,newline);

			if("NUMBER:".equals(name))
				this.number = value;
			else if("DATETIME:".equals(name))
				this.date = value;
			else if("TYPE:".equals(name))
				this.type = value;
			else if("DURATION:".equals(name))
				this.duration = value;
			else if("ISNEW:".equals(name))
				this.isNew = value;
			else if("NAME:".equals(name))
				this.namecache = value;
		}
	}
	
	 /**
	  * CRC32 over the whole VCALLLOG text, encoded with the platform default charset by getBytes.
	  */
	 public long getHash() 
	 {
			String formatVCALLLOG = formatvOneCallLog();
			CRC32 crc = new CRC32();			
			crc.update(formatVCALLLOG.getBytes());
			return crc.getValue();
	 }

	 public String getContent(){
		 return formatvOneCallLog();
	 }

	 /**
	  * Null or empty fields are left out, so an update with these values leaves those columns
	  * unchanged.
	  */
	 public ContentValues getCV() {
	        ContentValues cv = new ContentValues();
	        if (!StringUtil.isNullOrEmpty(number))
	            cv.put(CallLog.Calls.NUMBER, number);
	        if (!StringUtil.isNullOrEmpty(date))
	            cv.put(CallLog.Calls.DATE, date);
	        if (!StringUtil.isNullOrEmpty(duration))
	            cv.put(CallLog.Calls.DURATION, duration);
	        if (!StringUtil.isNullOrEmpty(type))
	        	cv.put(CallLog.Calls.TYPE, type);	      
	        if(!StringUtil.isNullOrEmpty(isNew))
	        	cv.put(CallLog.Calls.NEW, isNew);
	        if(!StringUtil.isNullOrEmpty(namecache))
	        	cv.put(CallLog.Calls.CACHED_NAME, namecache);
	        
	        return cv;
	    }
	
	 public void setId(String id)
	 {
		 this._id = id;
	 }
	 
	 public int getId()
	 {
		 return Integer.parseInt(this._id);
	 }
	 
	 
}
