/*
 * Keeps a local SQLite "contact" table in step with the system contacts provider whenever the
 * observed content changes. onChange starts a low-priority DumpThread, or marks the running one
 * dirty so that it makes one more pass when it finishes. Each pass waits three seconds and then
 * stops early if the call-log change time is under five seconds old. Otherwise it merge-walks
 * provider rows and local rows, both sorted by id: ids only in the provider are added, ids only in
 * the table are deleted, and ids in both are rewritten when their version differs. Each local row
 * holds one phone number, so a contact with several numbers has several rows sharing one _id. A
 * successful pass ends with a refresh broadcast.
 */
package com.talrerio.activities;

import TalreRio.Util.StringUtil;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.telvatix.preferences.AutoSyncPreferences;
import com.telvatix.util.FezoDbHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class DumpContactObserver extends ContentObserver {

	/**
	 * Used for the content resolver, the database helper, the assets and the broadcast, all from
	 * the worker thread.
	 */
	public Context context = null;

	/**
	 * Static, so it applies across instances; while true, onChange drops notifications without
	 * marking anything dirty.
	 */
	public static boolean pause = false;

	public DumpContactObserver(Context c, Handler handler) {
		super(handler);
		context = c;
	}

	/**
	 * The most recently started worker, if any; isBusy and onChange both test it with isAlive.
	 */
	public DumpThread dumpthread = null;

	public boolean isBusy() {
		return dumpthread != null && dumpthread.isAlive();
	}

	public class DumpThread extends Thread {
		/**
		 * Set by onChange on another thread while run reads it; any number of changes during a
		 * pass collapse into one extra pass.
		 */
		private boolean bDirty = false;

		public void setDirty() {
			bDirty = true;
		}

		@Override
		public void run() {
			// sleep 3 seconds then dump contacts,
			try {
				Thread.sleep(3 * 1000);
				AutoSyncPreferences.load(context.getApplicationContext());
				long time = AutoSyncPreferences.get_calllog_changetime();
				// For example, a change time 2000 ms old returns here, skipping the dump, the
				// broadcast and the dirty rerun; an interrupted sleep skips this check and dumps
				// anyway.
				if (System.currentTimeMillis() - time < 5000)
					return;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {

				DumpContacts.getHAN_ZI(context.getAssets());

				// A model name starting with "OM" selects the raw-contact walk keyed by raw
				// contact id; every other device is walked by aggregate contact id.
				if (Build.MODEL.startsWith("OM"))
					dumpOMSContacts();
				else
					dumpAndroidContacts();

				// Reached only if the dump did not throw; an exception skips the broadcast but
				// still allows the dirty rerun below.
				Intent intent = new Intent(TabpageContact.ACTION_CONTACT_REFRESH);
				context.sendBroadcast(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// if dirty, then run again.
			if (bDirty) {
				bDirty = false;
				// Reruns in the same thread, including the sleep and the time check, adding one
				// stack frame per dirty cycle.
				run();
			}
		}

		public void dumpAndroidContacts() {

			SQLiteDatabase db = FezoDbHelper.getInst(context);
			ContentResolver resolver = context.getContentResolver();

			final String[] projection = new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER,
					ContactsContract.Contacts.PHOTO_ID };

			Cursor peopleCur = resolver.query(ContactsContract.Contacts.CONTENT_URI, projection,
					null, null, ContactsContract.Contacts._ID + " ASC");

			// Only rows with a positive version take part, so rows with version 0 or below are
			// never matched or deleted here.
			Cursor pItems = db.query("contact", new String[] { "_id", "version" }, "version>0", null, null, null, "_id ASC");
			final String[] rawcontactsprojection = new String[] { RawContacts.VERSION};
			
			// Long.MAX_VALUE marks an exhausted cursor and sorts above every real id. Example:
			// provider 1,3 and local 1,1,2: equal ids 1 are compared and both local rows skipped;
			// 3>2 deletes 2; 3<MAX adds 3; both are then MAX and the loop ends.
			long pId = pItems.moveToFirst() ? pItems.getLong(0) : Long.MAX_VALUE;
			long cId = peopleCur.moveToFirst() ? peopleCur.getLong(0) : Long.MAX_VALUE;

			while (cId != Long.MAX_VALUE || pId != Long.MAX_VALUE) {
				// current has but prev hasn't
				if (cId < pId) {
					Cursor rawcur = resolver.query(RawContacts.CONTENT_URI, rawcontactsprojection, RawContacts.CONTACT_ID + "=" + cId, null, null);
					// The version comes from the first raw contact row of this contact, or 1 when
					// it has none.
					int version = rawcur.moveToFirst() ? rawcur.getInt(0) : 1;
					rawcur.close();
					addOrUpdate(true, cId, peopleCur, version);
					cId = peopleCur.moveToNext() ? peopleCur.getLong(0) : Long.MAX_VALUE;
				} else if (cId > pId) {
					delete(pId);
					// skip the remaining rows of the same contact
					long prevId = pId;
					// Skips the other rows of the same _id, one per phone number, so that one
					// contact is deleted only once.
					do {
						pId = pItems.moveToNext() ? pItems.getLong(0) : Long.MAX_VALUE;
					} while (pId == prevId);
				} else if (cId == pId) {
					Cursor rawcur = resolver.query(RawContacts.CONTENT_URI, rawcontactsprojection, RawContacts.CONTACT_ID + "=" + cId, null, null);
					int version = rawcur.moveToFirst() ? rawcur.getInt(0) : 1;
					rawcur.close();
					// The local version is taken from the first row for this id; all of its rows
					// get the same version on insert.
					int pVersion = pItems.getInt(1);
					if (version != pVersion) {
						addOrUpdate(false, cId, peopleCur, version);
					}
					long prevId = pId;
					do {
						pId = pItems.moveToNext() ? pItems.getLong(0) : Long.MAX_VALUE;
					} while (pId == prevId);
					cId = peopleCur.moveToNext() ? peopleCur.getLong(0) : Long.MAX_VALUE;
				}
			}

			peopleCur.close();
			pItems.close();
		}

		/**
		 * Expects cur positioned on a row with name, has-phone flag and photo id in columns 1 to
		 * 3. An empty name or no phone returns before the delete below, so any existing rows for
		 * this id stay as they were.
		 */
		public void addOrUpdate(boolean add, long id, Cursor cur,
				int version) {
			ContentResolver resolver = context.getContentResolver();

			String name = cur.getString(1);
			if (StringUtil.isNullOrEmpty(name))
				return;

			String[] rtArray = DumpContacts.getPinYinFromFile(name);
			String sortkey = rtArray[0];
			String t9index = rtArray[1];
			// T9 holds the T9 code of the sort key, a space, then the T9 code of the index string.
			String t9 = DumpContacts.toT9Code(sortkey) + " " +DumpContacts.toT9Code(t9index);
			ArrayList<String> phonelist = new ArrayList<String>();
			byte[] photo = null;

			int hasPhone = cur.getInt(2); // has number
			long photoId = cur.getLong(3); // photoid

			if (hasPhone <= 0)
				return;
			Cursor phones = resolver.query(Phone.CONTENT_URI,
					new String[] { Data.DATA1 }, CommonDataKinds.Phone.CONTACT_ID + " = "
							+ id, null, null);
			while (phones.moveToNext()) {
				String phone = phones.getString(0);
				phone = PhoneNumberUtils.stripSeparators(phone);
				// Separators are stripped first, so "+86 138-0000" becomes "+861380000" and then
				// "1380000"; any other leading "+" is simply dropped.
				if (phone != null && phone.startsWith("+86"))
					phone = phone.substring(3);
				else if (phone != null && phone.startsWith("+"))
					phone = phone.substring(1);

				phonelist.add(phone);
			}

			phones.close();

			// photo

			if (photoId > 0) {
				Cursor photocur = resolver
						.query(ContentUris.withAppendedId(
								ContactsContract.Data.CONTENT_URI, photoId),
								new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
								null, null, null);
				if (photocur.moveToFirst() && !photocur.isNull(0)) {
					photo = photocur.getBlob(0);
				}
				photocur.close();
			}

			// One ContentValues is reused for every insert; only phonenumber changes, so all rows
			// for the id share the other columns.
			ContentValues newContact = new ContentValues();
			newContact.put("_id", id);
			newContact.put("displayname", name);
			newContact.put("namepy", sortkey.toUpperCase());
			newContact.put("T9", t9);
			if (photo != null) {
				newContact.put("photo", photo);
			}

			newContact.put("version", version);

			if (!add) {// update
				// Removes every old row for this id before the new per-number rows are inserted.
				delete(id);
			}

			// If the phone query returned no rows, nothing is inserted; on an update the old rows
			// have already been deleted.
			for (String phone : phonelist) {
				newContact.put("phonenumber", phone);
				FezoDbHelper.getInst(context).insert("contact", null, newContact);
			}

		}

		/**
		 * Removes every row carrying this _id, that is every phone number stored for it.
		 */
		public void delete(long id) {
			FezoDbHelper.getInst(context).delete("contact", "_id=" + id,
					null);
		}

		// OMS

		public void dumpOMSContacts() {

			SQLiteDatabase db = FezoDbHelper.getInst(context);
			ContentResolver resolver = context.getContentResolver();

			// Column 0 is the raw contact id used as the local _id, column 1 the aggregate id for
			// name and photo, and column 2 the version compared with the stored one.
			final String[] projection = new String[] { RawContacts._ID,
					RawContacts.CONTACT_ID , RawContacts.VERSION};

			Cursor peopleCur = resolver.query(RawContacts.CONTENT_URI,
					projection, null, null, RawContacts._ID + " ASC");

			Cursor pItems = db.query("contact", new String[] { "_id", "version" }, "version>0", null, null, null, "_id ASC");
			
			long pId = pItems.moveToFirst() ? pItems.getLong(0) : Long.MAX_VALUE;
			long cId = peopleCur.moveToFirst() ? peopleCur.getLong(0) : Long.MAX_VALUE;

			while (cId != Long.MAX_VALUE || pId != Long.MAX_VALUE) {
				// current has but prev hasn't
				if (cId < pId) {
					int version = peopleCur.getInt(2);
					addOrUpdateOMS(true, cId, peopleCur, version);
					cId = peopleCur.moveToNext() ? peopleCur.getLong(0) : Long.MAX_VALUE;
				} else if (cId > pId) {
					delete(pId);
					// skip the remaining rows of the same contact
					long prevId = pId;
					do {
						pId = pItems.moveToNext() ? pItems.getLong(0) : Long.MAX_VALUE;
					} while (pId == prevId);
				} else if (cId == pId) {
					int version = peopleCur.getInt(2);
					int pVersion = pItems.getInt(1);
					if (version != pVersion) {
						addOrUpdateOMS(false, cId, peopleCur, version);
					}
					long prevId = pId;
					do {
						pId = pItems.moveToNext() ? pItems.getLong(0) : Long.MAX_VALUE;
					} while (pId == prevId);
					cId = peopleCur.moveToNext() ? peopleCur.getLong(0) : Long.MAX_VALUE;
				}
			}

			peopleCur.close();
			pItems.close();
		}

		/**
		 * id is a raw contact id: phones are read by raw contact, while the name and photo come
		 * from the aggregate contact in column 1 of cur. It returns with no change when there are
		 * no phone rows.
		 */
		public void addOrUpdateOMS(boolean add, long id, Cursor cur,
				int version) {
			ContentResolver resolver = context.getContentResolver();

			String name = null;
			String sortkey;
			long contact_id;
			ArrayList<String> phonelist = new ArrayList<String>();
			byte[] photo = null;

			contact_id = cur.getLong(1);

			Cursor phones = resolver.query(Phone.CONTENT_URI,	
					new String[] { Data.DATA1 }, CommonDataKinds.Phone.RAW_CONTACT_ID + " = "
							+ id, null, null);
			if(phones.getCount() == 0) {
				phones.close();
				return;
			}
			while (phones.moveToNext()) {
				String phone = phones.getString(0);
				phone = PhoneNumberUtils.stripSeparators(phone);
				if (phone != null && phone.startsWith("+86"))
					phone = phone.substring(3);
				else if (phone != null && phone.startsWith("+"))
					phone = phone.substring(1);

				phonelist.add(phone);
			}

			phones.close();

			// photo

			Cursor photouricur  = resolver.query(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact_id), new String[] { ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
			if(photouricur.moveToFirst()){
				
				// The name is trimmed, so a name made only of spaces becomes empty and is rejected
				// below.
				name = photouricur.isNull(1) ? null : photouricur.getString(1).trim();
				long photoid = photouricur.getLong(0);
			
				if(photoid > 0){
					
					Cursor photocur = resolver
							.query(ContentUris.withAppendedId(
									ContactsContract.Data.CONTENT_URI, photoid),
									new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
									null, null, null);
					if (photocur.moveToFirst() && !photocur.isNull(0)) {
						photo = photocur.getBlob(0);
					}
					photocur.close();
				}else{
					// With no photo id, it falls back to the legacy People table, whose photo_data
					// column holds a URI string that is then looked up in MediaStore for a file
					// path and orientation.
					Cursor c = resolver.query(Contacts.People.CONTENT_URI, new String[] { "photo_data" }, "people._id =" +id, null, null);
					if (c.moveToFirst() && !c.isNull(0)) {
						String photouri = c.getString(0);
						if(!TextUtils.isEmpty(photouri)){
							Cursor photocur = resolver.query(Uri.parse(photouri), new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
							boolean found = photocur.moveToFirst();
							int degrees = found ? photocur.getInt(1) : 0;
							Bitmap bm = found ? DumpContacts.getThumbnail(photocur.getString(0)) : null;
							if(degrees != 0 && bm != null){
								//set rotation
								Matrix m = new Matrix();
								// Rotates about the bitmap's centre by the stored orientation;
								// createBitmap with filtering true returns a new, rotated bitmap.
								m.setRotate(degrees, (float)bm.getWidth()/2, (float)bm.getHeight() / 2);
								bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),m, true);
							}
							if(bm != null){
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// Re-encoded as JPEG at quality 75 so the photo can be stored as a
								// blob like the provider photos.
								bm.compress(Bitmap.CompressFormat.JPEG, 75, baos);
								photo= baos.toByteArray();	
								
							}
							photocur.close();
						}
					}
					c.close();
				}
			}
			
			photouricur.close();
						
			// Checked only after the phone and photo work; an empty name writes nothing and
			// deletes nothing.
			if(StringUtil.isNullOrEmpty(name))
				return;
			
			String[] rtArray = DumpContacts.getPinYinFromFile(name);
			sortkey = rtArray[0];
			String t9index = rtArray[1];
			String t9 = DumpContacts.toT9Code(sortkey) + " " +DumpContacts.toT9Code(t9index);
			
			ContentValues newContact = new ContentValues();
			newContact.put("_id", id);
			newContact.put("displayname", name);
			newContact.put("namepy", sortkey.toUpperCase());
			newContact.put("T9", t9);
			if (photo != null) {
				newContact.put("photo", photo);
			}

			newContact.put("version", version);

			if(! add){
				delete(id);
			}
			
			for (String phone : phonelist) {
				newContact.put("phonenumber", phone);
				FezoDbHelper.getInst(context).insert("contact", null,
						newContact);
			}

		}
	}

	/**
	 * Runs on whatever thread delivers the notification, since the shared instance is built with a
	 * null handler.
	 */
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (pause)
			return;
		if( dumpthread !=null && dumpthread.isAlive()){
			if(dumpthread.isAlive()){
				dumpthread.setDirty();
			}
			return;
		}else{
			// A fresh thread is needed each time, because a finished Thread cannot be started
			// again.
			dumpthread = new DumpThread();
			dumpthread.setPriority(Thread.MIN_PRIORITY);
			dumpthread.start();
		}
	}

	private static DumpContactObserver dumpContactObserver = null;
	/**
	 * The first caller's context is kept for the life of the singleton; contexts passed later are
	 * ignored.
	 */
	public static DumpContactObserver getInst(
			Context c) {
		if (dumpContactObserver == null) {
			dumpContactObserver = new DumpContactObserver(c,
					null);
		}
		return dumpContactObserver;
	}
}
