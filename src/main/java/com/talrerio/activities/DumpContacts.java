package com.talrerio.activities;

import TalreRio.Util.StringUtil;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.telvatix.preferences.SyncPreferences;
import com.telvatix.util.FezoDbHelper;
import com.talrerio.activities.HanziToPinyin.Token;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;

public class DumpContacts
{
	private Context mContext;
	private static final Collator COLLATOR = Collator.getInstance();
	private static String[] NORM_STRINGS = null;
	private static String HAN_ZI;
	private static final String ZI_MU = "[abcdefghijklmnopqrstuvwxyz]";

	public DumpContacts(Context context)
	{
		mContext = context;
	}

	public void dump()
	{
		SQLiteDatabase db = FezoDbHelper.getInst(mContext);
		db.beginTransaction();
		try
		{
			db.delete("contact", null, null);
			ContentResolver cr = mContext.getContentResolver();

			getHAN_ZI(mContext.getAssets());
			if (Build.MODEL.startsWith("OM"))
			{
				dumpOMSContacts(cr, db);
			} else
			{
				dumpAndroidContacts(cr, db);
			}
			Cursor cur = cr.query(Uri.parse("content://mms-sms/canonical-addresses"), null, null, null, null);
			String[] selColum =
			{ "_id" };
			while (cur.moveToNext())
			{
				String formatNum = PhoneNumberUtils.stripSeparators(cur.getString(1));
				if (TextUtils.isEmpty(formatNum))
				{
					continue;
				}

				if (formatNum != null && formatNum.startsWith("+86"))
				{
					formatNum = formatNum.substring(3);
				} else if (formatNum != null && formatNum.startsWith("+"))
				{
					formatNum = formatNum.substring(1);
				}
				Cursor c = db.query("contact", selColum, "phonenumber = ?", new String[]
				{ formatNum }, null, null, null);
				if (c.getCount() == 0)
				{
					ContentValues newContact = new ContentValues();
					// Offset keeps ids of numbers known only from SMS apart from contact ids
					newContact.put(ContactsContract.RawContactsEntity._ID, 0x2aaaaaaaaaaaaaaaL + cur.getLong(0));
					newContact.put("phonenumber", formatNum);
					newContact.put("namepy", "常");
					newContact.put("version", -1);
					db.insert("contact", null, newContact);
				}
				c.close();
			}
			cur.close();

			String[] cols =
			{ CallLog.Calls._ID, CallLog.Calls.NUMBER };
			cur = cr.query(CallLog.Calls.CONTENT_URI, cols, "name is null" + ") group by " + CallLog.Calls.NUMBER + " --", null, null);
			while (cur.moveToNext())
			{
				String formatNum = PhoneNumberUtils.stripSeparators(cur.getString(1));
				if (TextUtils.isEmpty(formatNum))
				{
					continue;
				}

				if (formatNum != null && formatNum.startsWith("+86"))
				{
					formatNum = formatNum.substring(3);
				} else if (formatNum != null && formatNum.startsWith("+"))
				{
					formatNum = formatNum.substring(1);
				}
				Cursor c = db.query("contact", selColum, "phonenumber = ?", new String[]
				{ formatNum }, null, null, null);
				if (c.getCount() == 0)
				{
					ContentValues newContact = new ContentValues();
					// Offset keeps ids of numbers known only from the call log apart from other ids
					newContact.put(ContactsContract.RawContactsEntity._ID, 0x5555555555555554L + cur.getLong(0));
					newContact.put("phonenumber", formatNum);
					newContact.put("namepy", "常");
					newContact.put("version",-2);
					db.insert("contact", null, newContact);
				}
				c.close();
			}
			cur.close();
			db.setTransactionSuccessful();
			SyncPreferences.setImportContact(true);
			SyncPreferences.save();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();// 关闭事务
		}
	}

	public void dumpAndroidContacts(ContentResolver cr, SQLiteDatabase db)
	{
		// read contacts from phone
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER,
				ContactsContract.Contacts.PHOTO_ID }, null, null, ContactsContract.Contacts._ID + " ASC");

		while (cur.moveToNext())
		{
			long id = cur.getLong(0);
			String name = cur.getString(1);
			if (StringUtil.isNullOrEmpty(name))
				continue;
			String[] rtArray = getPinYinFromFile(name);
			String sortkey = rtArray[0];
			String t9index = rtArray[1];
			String t9 =  toT9Code(sortkey)+' '+ toT9Code(t9index);
			ArrayList<String> phonelist = new ArrayList<String>();
			byte[] photo = null;

			int hasphone = cur.getInt(2);
			long photoID = cur.getLong(3);
			if (hasphone > 0)
			{
				Cursor cphone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]
				{ ContactsContract.CommonDataKinds.Phone.NUMBER }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
				while (cphone.moveToNext())
				{
					String phone = cphone.getString(0);
					phone = PhoneNumberUtils.stripSeparators(phone);
					if (phone != null && phone.startsWith("+86"))
					{
						phone = phone.substring(3);
					} else if (phone != null && phone.startsWith("+"))
					{
						phone = phone.substring(1);
					}
					phonelist.add(phone);
				}

				cphone.close();
				if (photoID > 0)
				{
					Cursor photoCursor = cr.query(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoID), new String[]
					{ ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
					if (photoCursor.moveToFirst() && !photoCursor.isNull(0))
						photo = photoCursor.getBlob(0);
					photoCursor.close();
				}
				long version = 0;
				Cursor rawCursor = cr.query(RawContacts.CONTENT_URI, new String[]
				{ RawContacts.VERSION }, RawContacts.CONTACT_ID + "=" + id, null, null);
				if (rawCursor.moveToFirst())
					version = rawCursor.getLong(0);
				rawCursor.close();
				ContentValues newContact = new ContentValues();
				newContact.put(ContactsContract.RawContactsEntity._ID, id);
				newContact.put("displayname", name);
				newContact.put("namepy", sortkey.toUpperCase());
				newContact.put("T9", t9);
				if (photo != null)
					newContact.put("photo", photo);
				newContact.put("version", version);
				for (String phone : phonelist)
				{
					newContact.put("phonenumber", phone);
					db.insert("contact", null, newContact);
				}

			}
		}// while
		cur.close();
	}

	public void dumpOMSContacts(ContentResolver cr, SQLiteDatabase db)
	{
		// read from contacts
		Cursor cur = cr.query(RawContacts.CONTENT_URI, new String[]
		{ RawContacts._ID, RawContacts.CONTACT_ID, RawContacts.VERSION }, null, null, null);
		while (cur.moveToNext())
		{
			long id = cur.getLong(0);
			long contact_id = cur.getLong(1);
			long version = cur.getLong(2);
			String name = null;
			ArrayList<String> phonelist = new ArrayList<String>();
			byte[] photo = null;

			Cursor cphone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]
			{ ContactsContract.CommonDataKinds.Phone.NUMBER }, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = " + id, null, null);
			if (cphone.getCount() == 0)
			{
				cphone.close();
				continue;
			}
			while (cphone.moveToNext())
			{
				String phone = cphone.getString(0);
				phone = PhoneNumberUtils.stripSeparators(phone);
				if (phone != null && phone.startsWith("+86"))
				{
					phone = phone.substring(3);
				} else if (phone != null && phone.startsWith("+"))
				{
					phone = phone.substring(1);
				}
				phonelist.add(phone);
			}

			cphone.close();
			Cursor photoCursor = cr.query(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact_id), new String[]
			{ ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
			if (photoCursor.moveToFirst())
			{
				name = photoCursor.isNull(1) ? null : photoCursor.getString(1).trim();
				long photoID = photoCursor.getLong(0);
				if (photoID > 0)
				{
					Cursor photoCur = cr.query(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoID), new String[]
					{ ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
					if (photoCur.moveToFirst() && !photoCur.isNull(0))
						photo = photoCur.getBlob(0);
					photoCur.close();
				} else
				{
					Cursor c = cr.query(Contacts.People.CONTENT_URI, new String[]
					{ "photo_data" }, "people._id =" + id, null, null);
					if (c.moveToFirst() && !c.isNull(0))
					{
						String photouri = c.getString(0);
						if (!TextUtils.isEmpty(photouri))
						{
							Cursor photoCur = cr.query(Uri.parse(photouri), new String[]
							{ MediaStore.Images.Media.DATA, "orientation" }, null, null, null);
							boolean found = photoCur.moveToFirst();
							int degrees = found ? photoCur.getInt(1) : 0;
							Bitmap bm = found ? getThumbnail(photoCur.getString(0)) : null;
							if (degrees != 0 && bm != null)
							{
								Matrix m = new Matrix();
								m.setRotate(degrees, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
								bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
							}
							if (bm != null)
							{
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bm.compress(Bitmap.CompressFormat.JPEG, 75, baos);
								photo = baos.toByteArray();
							}
							photoCur.close();
						}
					}
					c.close();
				}
			}
			photoCursor.close();
			if (StringUtil.isNullOrEmpty(name))
				continue;
			String[] rtArray = getPinYinFromFile(name);
			String sortkey = rtArray[0];
			String t9index = rtArray[1];
			String t9 =  toT9Code(sortkey)+' '+ toT9Code(t9index);
			ContentValues newContact = new ContentValues();
			newContact.put(ContactsContract.RawContactsEntity._ID, id);
			newContact.put("displayname", name);
			newContact.put("namepy", sortkey.toUpperCase());
			newContact.put("T9", t9);
			if (photo != null)
				newContact.put("photo", photo);
			newContact.put("version", version);
			for (String phone : phonelist)
			{
				newContact.put("phonenumber", phone);
				db.insert("contact", null, newContact);
			}

		}// while
		cur.close();
	}
	public static String[] getPinYinFromSys(String zhongwen)
	{
		 String[] zhongWenPinYin = { "", "" };
		 
	        StringBuilder sb0 = new StringBuilder();
	        StringBuilder sb1 = new StringBuilder();
	        ArrayList<Token> tokens =HanziToPinyin.getInstance().get(zhongwen);
	        if(tokens != null && tokens.size() > 0){
	            for(Token token : tokens){
	                if(Token.PINYIN == token.type){
	                	sb0.append(token.target);
	                	sb1.append(token.target.substring(0,1));
	                }else{
	                	sb0.append(token.target);
	                	sb1.append(token.target);
	                }
	            }
	        }
	        zhongWenPinYin[0] = sb0.toString();
	        zhongWenPinYin[1] = sb1.toString();
	        return zhongWenPinYin;
	}
	public static final String getHAN_ZI(AssetManager am)
	{
		if (HAN_ZI == null)
		{
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(am.open("hanzi.txt")));
				HAN_ZI = br.readLine();
				br.close();
			} catch (IOException e) {
				HAN_ZI = "";
			}
		}
		return HAN_ZI;
	}
	public static String[] getPinYinFromFile(String zhongwen)
	{
		StringBuilder sb0 = new StringBuilder();
		StringBuilder sb1 = new StringBuilder();
		for (int i = 0; i < zhongwen.length(); i++)
		{
			String str = zhongwen.substring(i, i + 1);
			if (ZI_MU.indexOf(str) > -1)
			{
				sb0.append(str);
				sb1.append(str);
				continue;
			} else
			{
				int index = HAN_ZI.indexOf(str);
				if (index > -1)
				{
					str = HAN_ZI.substring(HAN_ZI.indexOf("[", index) + 1, HAN_ZI.indexOf("]", index));
					sb0.append(str);
					sb1.append(str.substring(0, 1));
				} else if (!StringUtil.isNullOrEmpty(str))
				{
					sb0.append(str);
					sb1.append(str);
				}
			}
		}
		return new String[] { sb0.toString(), sb1.toString() };
	}

	private static String[] getNormStrings()
	{
		if (NORM_STRINGS == null)
		{
			NORM_STRINGS = new String[26];

			COLLATOR.setStrength(Collator.PRIMARY);

			for (char i = 'a'; i <= 'z'; i++)
			{
				NORM_STRINGS[i - 'a'] = new String(new char[]
				{ i });
			}
		}
		return NORM_STRINGS;
	}

	public static String toT9Code(String name)
	{
		int nameLen = name.length();

		if (nameLen != 0)
		{
			char[] src = name.toCharArray();
			StringBuilder sb = new StringBuilder();

			char res;
			for (int pos = 0; pos < nameLen; pos++)
			{
				res = mapToPhone(src[pos]);
				if (res != 0)
				{
					sb.append(res);
				}
			}

			return sb.toString();
		}
		return "";
	}

	private static char mapToPhone(char alpha)
	{
		if (!Character.isDigit(alpha) && alpha != '+')
		{
			if (alpha == ' ')
			{
				return '#';
			} else
			{
				char c = normalize(alpha);
				if (c >= 'a' && c <= 'z')
				{
					if (c <= 'o')
					{
						int x = (c - 'a') / 3;
						return (char) ('2' + x);
					} else if (c >= 'p' && c <= 's')
					{
						return '7';
					} else if (c >= 't' && c <= 'v')
					{
						return '8';
					} else
					{
						return '9';
					}
				} else
				{
					return '\u0000';
				}
			}
		} else
		{
			return alpha;
		}
	}

	private static char normalize(char alpha)
	{
		char c = alpha;
		if (alpha == 'ß')
		{
			c = 's';
		} else if (alpha != 'ø' && alpha != 'Ø')
		{
			String source = new String(new char[]
			{ alpha });
			int compA = COLLATOR.compare(source, getNormStrings()[0]);
			if (compA == 0)
			{
				c = 'a';
			} else
			{
				int compZ = COLLATOR.compare(source, NORM_STRINGS[NORM_STRINGS.length - 1]);
				if (compZ == 0)
				{
					c = 'z';
				} else if (compA >= 0 && compZ <= 0)
				{
					for (int i = 'b'; i < 'z'; i++)
					{
						if (COLLATOR.compare(source, NORM_STRINGS[i - 'a']) == 0)
						{
							c = (char) i;
							break;
						}
					}
				}
			}
		} else
		{
			c = 'o';
		}

		return c;
	}

	public static Bitmap getThumbnail(String url)
	{
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // Let's decode just the
											// boundaries
		options.outWidth = 0;
		options.outHeight = 0;
		options.inSampleSize = 1;

		BitmapFactory.decodeFile(url, options);
		if (options.outWidth > 0 && options.outHeight > 0)
		{
			// ph is the preferred height
			// pw is the preferred width
			int pw = 100; // preferred width
			int ph = 80; // preferred height
			int w = (options.outWidth + pw - 1) / pw;
			int h = (options.outHeight + ph - 1) / ph;
			int sampleSize = Math.max(Math.max(w, h), 1);
			// Round up to the next power of two
			if (sampleSize > 1 && (sampleSize - 1 & sampleSize) != 0)
			{
				while ((sampleSize - 1 & sampleSize) != 0)
				{
					sampleSize = sampleSize & sampleSize - 1;
				}
				sampleSize = sampleSize << 1;
			}
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(url, options);
		}

		return bitmap;
	}
}
