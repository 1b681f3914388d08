/*
 * Holds one text message as string fields, filled either from the first row of an SMS provider
 * cursor or by parsing a vMsg text block, and writes them back out as that block. formatvMsg is
 * the single serializer: getHash, getContent and toString all derive from it, so the hash is a
 * CRC32 of the serialized text. getCV turns the non-empty fields into ContentValues for a provider
 * insert or update. Only the cursor constructor stores a Context, which populate and the contact
 * lookup need for their queries.
 */
package com.telvatix.sms;

import TalreRio.Util.Log;
import TalreRio.Util.StringUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.zip.CRC32;

public class Sms
{
	private String _id;
	
	private String address;
	private String date;
	private String read;
	private String type;
	private String body;
	private String name;
	
	private Context mContext;
	
	/**
	 * Starts true and is set false only by populate when the cursor has no rows, so an Sms built
	 * from a string or with no arguments always reports that it exists.
	 */
	private boolean existed = true;
	
	/**
	 * The line separator for both parsing and formatting; a block that has no CRLF after
	 * BEGIN:VMSG parses to no fields at all.
	 */
	private static final String NL = "\r\n";

	
	public Sms ()
	{
		
	}

	public Sms(Context context, Cursor cur)
	{
		mContext = context;
		populate(cur);	
	}

	public Sms(String vMsgStr)
	{
		parsevMsg(vMsgStr);
	}

	public void setId(String pId)
	{
		_id = pId;
	}

	/**
	 * _id is assigned only by setId, so parseInt throws NumberFormatException until a numeric id
	 * has been set.
	 */
	public int getId()
	{
		return Integer.parseInt(_id);
	}

	public void parsevMsg(String vMsg)
	{
		// Text before the marker is ignored; without the marker every field keeps its value.
		int msgBeginIndex  = vMsg.indexOf("BEGIN:VMSG");

		if (msgBeginIndex == -1) return;

		Log.info(vMsg);

		msgBeginIndex += "BEGIN:VMSG".length();

		int msgLen = vMsg.length();
		// nlPos always points at the CRLF that ends the previous line, and the next field name
		// starts right after it.
		int nlPos = vMsg.indexOf(NL ,msgBeginIndex);
		int sepLen = NL.length();

		while ((nlPos != -1) && (nlPos <= msgLen))
		{
			int iSep = vMsg.indexOf(':', nlPos);

			if (iSep == -1)
			{
				Log.info("wrong vMsg: " + vMsg);
				return;
			}

			// The colon is kept in the name, so "\r\nADDRESS:123\r\n" yields the name "ADDRESS:"
			// and the value "123"; a value may contain further colons because only the first one
			// ends the name.
			iSep++;

			String fieldName = vMsg.substring(nlPos + sepLen, iSep);

			// The END:VMSG line stops parsing, and unknown names such as VERSION: are skipped.
			if ("END:".equals(fieldName)) {
				Log.info("vMsg parsed");
				return;
			}

			// A value ends at the next CRLF, so a value can never span lines; this is why populate
			// turns CRLF in the body into LF.
			nlPos = vMsg.indexOf(NL, iSep);

			if (nlPos == -1)
			{
				Log.info("wrong vMsg: " + vMsg);
				return;
			}

			String fieldValue = vMsg.substring(iSep, nlPos);
	
			if("ADDRESS:".equals(fieldName))	
				 this.address = fieldValue;
			else if("DATETIME:".equals(fieldName))
				this.date = fieldValue; 
			else if("ISREAD:".equals(fieldName))
			{
				// Only "false" after trimming maps to "0"; "true", "yes" or an empty value all map
				// to "1".
				if(fieldValue.trim().equals("false"))
					this.read = "0";
				else
					this.read ="1";	
			}
			else if("TYPE:".equals(fieldName))
				this.type = fieldValue;
			else if("CONTENT:".equals(fieldName))
				this.body = fieldValue;
			else if("NAME:".equals(fieldName))
				this.name = fieldValue;
		}

		return;
	}
	
	public String formatvMsg()
	{
		StringBuffer vMsgBuff = new StringBuffer();

		vMsgBuff.append("BEGIN:VMSG").append(NL);
		vMsgBuff.append("VERSION:1.0").append(NL);

		// The fields are written in a fixed order and null fields are left out; changing the order
		// or the set of fields changes every hash that getHash produces.
		appendField(vMsgBuff, "ADDRESS:", address);
		appendField(vMsgBuff, "NAME:", name);
		appendField(vMsgBuff, "DATETIME:", date);
		// read must be set and numeric or this throws; "0" is written as false and any other
		// number as true.
		appendField(vMsgBuff, "ISREAD:", Integer.parseInt(read.trim()) == 0 ? "false" : "true");
		appendField(vMsgBuff, "TYPE:", type);
		appendField(vMsgBuff, "CONTENT:", body);

		vMsgBuff.append("END:VMSG").append(NL);

		return new String(vMsgBuff);
	}

	private void appendField(StringBuffer out, String name, String val)
	{
		if (val != null)
		{
			out.append(name).append(val).append(NL);
		}
	}

	/**
	 * Only the first row is read. The cursor is closed either way.
	 */
	private void populate(Cursor cur)
	{
		if (!cur.moveToFirst())
		{
			existed = false;
			cur.close();
		}
		else
		{
			int columnIndex;

			// 取出类型 
			columnIndex = cur.getColumnIndex("type");
			type = cur.getString(columnIndex);

			// For type 3 rows the address comes from the first recipient of the thread instead of
			// the row's address column.
			if (Integer.parseInt(type) == 3)
			{ 
				// resolve the address through the thread's recipients
				columnIndex = cur.getColumnIndex("thread_id");
				long threadId = cur.getLong(columnIndex);
				Cursor idCur = mContext.getContentResolver().query(SmsConsts.AllThreadsUri, 
						new String[]{"recipient_ids"}, "_id=" + threadId, null, null); 

				if (idCur != null && idCur.moveToFirst()) 
				{ 
					String recipientIds = idCur.getString(0); 

					if (!StringUtil.isNullOrEmpty(recipientIds)) 
					{ 
						// 取出接收人ID列表 
						String[] address_id = recipientIds.split(" "); 

						Cursor c = mContext.getContentResolver().query(Uri.parse("content://mms-sms/canonical-addresses"),  
								null, "_id=" + address_id[0], null, null); 

						// 取出接收人手机号码 
						if (c.moveToFirst()) 
						{ 
							// Column 1 of the matching canonical-addresses row is taken as the
							// number; with no match the address stays unset.
							address = c.getString(1);
						} 

						c.close(); 
					} 

					idCur.close(); 
				} 
			}
			else
			{
				// 取出地址
				columnIndex = cur.getColumnIndex("address");
				address= cur.getString(columnIndex);
			}

			// The lookup also strips separators from address, so the prefix checks below see the
			// stripped number.
			this.name = getContactNameFromNumber(address);

			// "+86" is removed first and any other "+" after that: "+86 138-0000-0000" becomes
			// "13800000000", and "+4412345" becomes "4412345".
			if (address != null && address.startsWith("+86"))
			{
				address = address.substring(3);
			}
			
			if (address != null && address.startsWith("+"))
			{
				address = address.substring(1);
			}	
			

			// 取出时间
			columnIndex = cur.getColumnIndex("date");
			date = cur.getString(columnIndex);

			// 是否已读
			columnIndex = cur.getColumnIndex("read");
			read = cur.getString(columnIndex);

			columnIndex = cur.getColumnIndex("body");
			body = cur.getString(columnIndex);
			if (body != null)
				body = body.replaceAll("\r\n", "\n");


			cur.close();
		}
	}

	public boolean exists() {
		return existed;
	}

	public ContentValues getCV()
	{
		 ContentValues cv = new ContentValues();
		 
		 if(!StringUtil.isNullOrEmpty(address))
		 {
			 cv.put("address", address);
		 }
		 
		 if(!StringUtil.isNullOrEmpty(date))
		 {
			 cv.put("date", date);
		 }
		 
		 if(!StringUtil.isNullOrEmpty(read))
		 {
			 cv.put("read", read);
		 }
		 
		 if(!StringUtil.isNullOrEmpty(type))
		 {
			 cv.put("type", type);
 		 }
		 
		 if(!StringUtil.isNullOrEmpty(body))
		 {
			 cv.put("body", body);
 		 }
		 
		 return cv;
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * The CRC32 is taken over the default-charset bytes of formatvMsg, so name and read affect it
	 * too; getValue returns the unsigned 32-bit value in a long.
	 */
	public long getHash()
	{
		String formatVM = formatvMsg();
		CRC32 crc = new CRC32();
		crc.update(formatVM.getBytes());
		return crc.getValue();
	}
	
	/**
	 * 取得短信内容
	 */
	public String getContent()
	{
		return this.formatvMsg();
	}
	
	public String toString()
	{
		return formatvMsg();
	}
	
	/**
	 * Returns the first column of the first matching contact row, or null; a null or empty number
	 * returns null without a query.
	 */
	private String getContactNameFromNumber(String num)
	{
		String name = null;

		if (!StringUtil.isNullOrEmpty(num))
		{
			address = PhoneNumberUtils.stripSeparators(num);
			String selection = "PHONE_NUMBERS_EQUAL(data1,?) AND mimetype='vnd.android.cursor.item/phone_v2' AND raw_contact_id IN (SELECT raw_contact_id  FROM phone_lookup WHERE normalized_number GLOB('+*'))";
			// The lone "+" in the GLOB pattern is a placeholder that becomes the caller-ID
			// min-match of the number followed by "*".
			selection = selection.replace("+", PhoneNumberUtils.toCallerIDMinMatch(address));
			Cursor cur = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, SmsConsts.CALLER_ID_PROJECTION, selection, new String[]{address}, null);

			if (cur.moveToFirst())
			{
				name = cur.getString(0);
			}
			
			cur.close();
		}

		return name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public boolean isExisted() {
		return existed;
	}

	public void setExisted(boolean existed) {
		this.existed = existed;
	}

	public void setName(String name) {
		this.name = name;
	}
}
