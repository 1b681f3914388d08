/*
 * Connects the Android contacts provider to a sync layer. It reads raw contacts into Contact
 * objects (and vCard bytes), writes Contact objects back as batched ContentProviderOperation
 * lists, and keeps a per-contact version record through FPManager. Reading runs load →
 * loadAllFields → loadFromCursor, which sends each Data row by MIME type to a load*Field method;
 * that method fills the Contact and records the row id in a map keyed by MIME type and type.
 * Writing runs add or update → prepareAllFields → the prepare* methods, which use the same key to
 * choose insert, update or delete for each field. fillModifiedItemsLists merges the provider's raw
 * contacts with the ContactSyncItems table, and the getters return the lists it filled.
 */
package com.telvatix.contact;

import TalreRio.Util.Log;
import TalreRio.Util.StringUtil;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.telvatix.util.DbHelper;
import com.telvatix.util.FPManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one content resolver and one FPManager for its context. Instances keep the id lists from
 * the most recent fill call, and the getters return those same lists.
 */
public class ContactManager {
	/**
	 * Tag handed to FPManager in the constructor so that fingerprint records are kept for
	 * contacts.
	 */
	private final String SYNC_TYPE_CONTACTS = "Contact";
	private Context context;
	private ContentResolver cResolver;
	/**
	 * Ids of all non-deleted raw contacts as decimal strings, rebuilt by fillAllContactsList.
	 */
	private ArrayList<String> allItemsList;
	/**
	 * New, updated and deleted ids filled by fillModifiedItemsLists; null until that method has
	 * run.
	 */
	private ArrayList<String> newItemsList;
	private ArrayList<String> updItemsList;
	private ArrayList<String> delItemsList;
	/**
	 * Version record per raw contact id, kept current by add, update and delete through the
	 * setItemStatus* methods.
	 */
	private FPManager hashManager;
	
	/**
	 * Base URI that hardDelete appends the raw contact id to.
	 */
	private static final Uri RAW_CONTACT_URI = RawContacts.CONTENT_URI;

		
	
	/**
	 * Creates the resolver and fingerprint manager once; every provider call and fingerprint write
	 * of this instance goes through them.
	 */
	public ContactManager(Context c) {
		context=c;
		cResolver = context.getContentResolver();
	    hashManager = new FPManager(context, SYNC_TYPE_CONTACTS);
	}
	
	
	/**
	 * Fills the list of all items by retrieving all items available.
	 * This method should be called at the end of any data manipulation method,
	 * because all these methods may affect available data. 
	 */
	public void fillAllContactsList() {

	      // The fingerprint manager is reset on every fill, which includes each call to
	      // getAllContactsList.
	      hashManager.reset();
	      
	      String[] fields = { RawContacts._ID };
	      
	      // Only rows with DELETED=0 are listed, because the provider keeps soft-deleted raw
	      // contacts until a sync adapter removes them.
	      Cursor peopleCur = cResolver.query(
	    	RawContacts.CONTENT_URI, 
	      	    fields, 
	      	    RawContacts.DELETED + "=0", 
	      	    null, 
	    	    RawContacts._ID + " ASC");
	      
	      // TODO: to avoid the creation of the array I could iterate the cursor here
	      // and use the next() method when retrieving items, but this could keep the DB
	      // busy for a longer time (trying to guess the risks)
	      this.allItemsList = new ArrayList<String>(peopleCur.getCount());
	      // Ids are read as strings from column 0 in the ascending id order that the query
	      // requests.
	      while (peopleCur.moveToNext())
	      {
	    	  allItemsList.add(peopleCur.getString(0));
	      }
	      peopleCur.close();
	    }

	
	/**
	 * Fills the three different local lists of contacts:
	 * - updated contacts
	 * - deleted contacts
	 * - new contacts
	 * List are filled by comparing what is contained in the device with DB entries,
	 * both ordered by id.
	 */
	public void fillModifiedItemsLists() {
		// init item lists
		this.newItemsList = new ArrayList<String>();
		this.updItemsList = new ArrayList<String>();
		this.delItemsList = new ArrayList<String>();
	
		// VERSION is fetched with the id because a changed version on an id present on both sides
		// is what marks an update.
		String[] fields = { RawContacts._ID, RawContacts.VERSION };
	    // Same DELETED=0 filter and ascending id order as fillAllContactsList; the merge below
	    // depends on both cursors being ascending.
	    Cursor peopleCur = cResolver.query(
	    	      RawContacts.CONTENT_URI, 
	    	      fields, 
	    	      RawContacts.DELETED + "=0", 
	    	      null, 
	    	      RawContacts._ID + " ASC");
	    
	    
	    //TODO: migliorare lo schema delle colonne qui...
	   Cursor pItems = DbHelper.getInst(context).rawQuery("SELECT * FROM  ContactSyncItems",null);
	
	    
	  // The merge reads the id from column 0 and the version from column 1 of ContactSyncItems and
	  // expects those rows in ascending id order, like the provider cursor.
	  Log.info("Retrieving modified items...");
	  // Here I must build the three arrays for modified items
	  // For updated contacts I have to check version code
	  // This may be time and resources consuming...
	  long pId;
	  // Long.MAX_VALUE marks an exhausted cursor. It compares greater than any real id, so the
	  // other side keeps draining, and the loop ends only when both sides hold it.
	  long cId;
	
	  // This part is tricky as we have to iterate both the cursors, always storing the latest value recieved
	  // until they both gave back a ending value.
	  if (pItems.moveToFirst())
		  pId = pItems.getLong(0);
	  else
		  pId = Long.MAX_VALUE;
	  
	  // nota: comparando col cursore in effetti è già impostato in maniera ascendente
	
	  if (peopleCur.moveToFirst())
		  cId = peopleCur.getLong(0);
	  else
		  cId = Long.MAX_VALUE;
	
	  // Two-pointer merge that advances the smaller id, or both ids when they are equal. Example:
	  // device ids 1, 2, 4 and stored ids 2, 3 give 1 new, 2 compared by version, 3 deleted and 4
	  // new.
	  while ((cId != Long.MAX_VALUE) || (pId != Long.MAX_VALUE))
	  {
		  // A device id below the current stored id has no stored record, so it is new.
		  if (cId < pId)
		  {
			  Log.debug("New item found. key: " + cId);
			  // new item found in peopleCur
			  newItemsList.add(Long.toString(cId));
			  if (peopleCur.moveToNext())
				  cId = peopleCur.getLong(0);
			  else
				  cId = Long.MAX_VALUE;
		  }
		  else if (cId > pId)
		  {
			  // A stored id below the current device id no longer exists on the device, so it
			  // counts as deleted.
			  Log.debug("Deleted item found. key: " + pId);
			  // item deleted found in peopleCur
			  delItemsList.add(Long.toString(pId));
			  if (pItems.moveToNext())
				  pId = pItems.getLong(0);
			  else
				  pId = Long.MAX_VALUE;
		  }
		  else if (cId == pId)
		  {
			  // Equal ids mean the contact exists on both sides. Only a version mismatch puts it
			  // in the updated list; equal versions put it in no list.
			  int cVersion = peopleCur.getInt(1);
			  int pVersion = pItems.getInt(1);
			  
			  if (cVersion != pVersion)
			  {
				  // item updated found in peopleCur
				  Log.debug("Updated item found. key: " + cId);
				  updItemsList.add(Long.toString(cId));
			  }
			  // Both cursors advance together so the same pair is never compared twice.
			  if (pItems.moveToNext())
				  pId = pItems.getLong(0);
			  else
				  pId = Long.MAX_VALUE;
			  
			  if (peopleCur.moveToNext())
				  cId = peopleCur.getLong(0);
			  else
				  cId = Long.MAX_VALUE;
			  
		  }
	  }
	
	  // closes the cursors
	  peopleCur.close();
	  pItems.close();
	  
	  Log.info("Modified items collected");
	}

	

	/**
	 * Retrieve the list of new contacts
	 * @return list of contacts recently added
	 */
	public ArrayList<String> getNewContactsList() {
		// Returns the field itself, so the caller sees the list produced by the last
		// fillModifiedItemsLists call, or null before the first.
		return this.newItemsList;
	}

	/**
	 * Retrieve the list of updated contacts
	 * @return list of contacts that have been updated
	 */
	public ArrayList<String> getUpdContactsList() {
		return this.updItemsList;
	}

	/**
	 * Retrieve the list of deleted contacts
	 * @return list of contacts that have been deleted
	 */
	public ArrayList<String> getDelContactsList() {
		return this.delItemsList;
	}

	/**
	 * Retrieve the list of all available contacts
	 * @return list of all contacts
	 */
	public ArrayList<String> getAllContactsList() {
		// Unlike the other getters, this re-queries the provider on every call and so also resets
		// the fingerprint manager.
		this.fillAllContactsList();
		return this.allItemsList;
	}


	 /**
	 * Retrieve a contact as an array of characters to send on the socket
	 * @param key	the ID of the contact to retrieve
	 * @return the array of bytes that describe the vCard format for the contact
	 */
	public byte[] getItemContent(String key) throws IOException {
		byte[] res;
		// Long.parseLong throws NumberFormatException for a non-numeric key; load throws
		// IOException when the raw contact no longer exists.
		Contact aContact = load(Long.parseLong(key));
		// A contact that exists but has no data rows loads empty and yields null instead of an
		// empty vCard, so callers must handle null.
		if (!aContact.isEmpty()) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			aContact.toVCard(os);
			res = os.toByteArray();
		} else {
			// An empty contact is not valid, so we return null
			res = null;
		}
		return res;
	}

	/**
	 * Loads the contact with the given key
	 * 
	 * @param key
	 * @throws IOException
	 */
	public Contact load(long key) throws IOException {
		// The throwaway map lets the shared loader record row ids; only update keeps such a map
		// and uses it.
		HashMap<String, List<Integer>> fieldsMap = new HashMap<String, List<Integer>>();
		return load(key, fieldsMap);
	}
	
	/**
	 * Loads the contact with the given key
	 * 
	 * @param key the key od the contact to be loaded
	 * @param fieldsMap the map filled with the contact rows ID
	 * @throws IOException
	 */
	private Contact load(long key, HashMap<String, List<Integer>> fieldsMap) throws IOException {
		Log.trace("Loading contact: " + key);
		
		Contact contact = new Contact();
		// The id must be set before loading because loadAllFields reads it back to select the Data
		// rows.
		contact.setId(key);
		
		loadAllFields(contact, fieldsMap);
		
		return contact;
	}

	
	private void loadAllFields(Contact contact, HashMap<String, List<Integer>> fieldsMap) throws IOException {
		
		long id = contact.getId();
		Log.trace("Loading all fields for: " + id);
		
		// Selects every Data row of this raw contact with all columns, since each load*Field
		// method reads different columns for its MIME type.
		Cursor allFields = 
				cResolver.query(Data.CONTENT_URI, 
				null, 
				"raw_contact_id=" + id,  
				null, 
				null);
		// Zero rows can mean a raw contact saved without data or one that is gone. exists() tells
		// them apart, and only the second case throws.
		if (!allFields.moveToFirst())
		{
			// no data
			// if the contact exists was saved but with no data
			// otherwise it's an error as we tried to access a
			// contact that no longer exist
		    if (!exists(id)) {
		    	throw new IOException("Cannot find person " + id);
		    }
		}
		else {
			// loading contact fields from cursor
			loadFromCursor(contact, allFields, fieldsMap);
		}
	}

	


	/**
	 * Callers pass a cursor already on its first row, hence the do-while. The cursor is closed
	 * here whether loading succeeds or fails.
	 */
	private void loadFromCursor(Contact contact, Cursor cur, HashMap<String, List<Integer>> fieldsMap) throws IOException {
		try {
			do {
				// The MIME type picks the handler. Nickname, event, relation and unknown rows only
				// reach the log, so they are never recorded in fieldsMap and no prepare* method
				// touches them.
				String mimeType = cur.getString(cur.getColumnIndexOrThrow(Data.MIMETYPE));
				Log.trace("Found a raw of type: " + mimeType);
				    
				if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
					loadNameField(contact, cur, fieldsMap);
				} else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
					// ignoring nickname for now
				} else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
					loadPhoneField(contact, cur, fieldsMap);
				} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
					loadEmailField(contact, cur, fieldsMap);
				} else if (Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
					loadPhotoField(contact, cur, fieldsMap);
				} else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
					loadOrganizationField(contact, cur, fieldsMap);
				} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
					loadPostalAddressField(contact, cur, fieldsMap);
				} else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
					// ignoring event for now
				} else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
					loadImField(contact, cur, fieldsMap);
				} else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
					loadNoteField(contact, cur, fieldsMap);
				} else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
					loadWebsiteField(contact, cur, fieldsMap);
				} else if (Relation.CONTENT_ITEM_TYPE.equals(mimeType)) {
					// ignoring relation for now
				} else {
					Log.info("Ignoring unknown row of type: " + mimeType);
				}
			} while (cur.moveToNext()); 
		} catch (Exception e) {
			// Any failure in a handler, such as a column missing for getColumnIndexOrThrow,
			// becomes an IOException, so callers deal with one exception type.
			e.printStackTrace();
			Log.error("Cannot load contact " , e.toString());
			throw new IOException("Cannot load contact");
		} finally {
			cur.close();
		}	
	}

	
	/**
	 * Adds a new contact to the contacts provider and records it
	 * in the fingerprint database.
	 */
	public long add(Contact item) throws IOException {
		Log.trace("Saving contact");
		
		// Operation 0 must stay the raw contact insert: data rows refer back to index 0, and the
		// new id is read from results[0].
		ArrayList <ContentProviderOperation> ops = new ArrayList <ContentProviderOperation> ();
		Uri uri = RawContacts.CONTENT_URI;
	    // A null account type and name create a device-local raw contact; disabled aggregation
	    // keeps the provider from joining it with other raw contacts.
	    ContentProviderOperation insertOp = ContentProviderOperation.newInsert(uri)
	            .withValue(RawContacts.ACCOUNT_TYPE, null)
	            .withValue(RawContacts.ACCOUNT_NAME, null)
	            .withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED)
	            .build();
	    ops.add(insertOp);
	    
	    // With a null fieldsMap every prepare* call builds an insert. prepareBuilder links each
	    // row to the raw contact by back reference when the contact's id is -1.
	    prepareAllFields(item, null, ops);
		try {
			ContentProviderResult[] results = cResolver.applyBatch(
					ContactsContract.AUTHORITY, ops);
			// results[0] answers the raw contact insert, so its URI ends in the new raw contact
			// id.
			long id = ContentUris.parseId(results[0].uri);
			Log.trace("The new contact has id: " + id);
			item.setId(id);

			// The fingerprint record is created only after the batch has been applied, using the
			// version the provider now reports.
			this.setItemStatusAdd(String.valueOf(id));
			
			return id;
		} catch (Exception e) {
			Log.error("Cannot create contact ", e.toString());
			// A failure in setItemStatusAdd is also caught here, after the batch has already been
			// applied.
			throw new IOException("Cannot create contact in db");
		} 
	}
		
	/**
	 * Update a contact; if it does not exist, it is created instead
	 * 
	 * @param rawContactId
	 * the raw contact id that has to be updated
	 * @param item
	 * the contact to be updated
	 * 
	 * @throws IOException
	 * if the contact cannot be written.
	 */		
	public void update(long rawContactId, Contact item) throws IOException {
		Log.trace("Updating contact: " + rawContactId);
		
		// A missing or soft-deleted target turns the update into an add. The contact is then
		// stored under a new raw contact id, which add records; nothing is recorded for
		// rawContactId.
		if (!exists(rawContactId)) {
			// the contact does not exists anymore => add it !
			Log.info("Tried to update a non existing contact. Creating a new one ");
			this.add(item);
		} else {
			// Setting the id makes prepareBuilder attach rows to this raw contact directly instead
			// of by back reference.
			item.setId(rawContactId);
			
			ArrayList <ContentProviderOperation> ops = new ArrayList <ContentProviderOperation> ();
			HashMap<String, List<Integer>> fieldsMap = new HashMap<String, List<Integer>>();
			
			// The loaded contact is discarded. The call only fills fieldsMap with the current row
			// ids, so the prepare* methods update or delete those rows instead of adding
			// duplicates.
			load(rawContactId, fieldsMap);
			
			prepareAllFields(item, fieldsMap, ops);
			try {
				cResolver.applyBatch(ContactsContract.AUTHORITY, ops);
				
				// The new version is recorded only after the batch has been applied.
				this.setItemStatus(String.valueOf(rawContactId));
			} catch (Exception e) {
				Log.error("Cannot update contact ", e.toString());
				throw new IOException("Cannot update contact in db");
			} 
		}
	}

	/**
	 * Delete a contact from the database
	 * 
	 * @param rawContactId
	 */
	public void delete(long rawContactId) throws IOException {
		Log.trace("Deleting contact: " + rawContactId);
		
		// A count of 0, when no such row exists, passes the check below and still clears the
		// fingerprint record.
		int count = hardDelete(rawContactId);
		Log.debug("Deleted contacts count: " + count);

		if (count < 0) {
			Log.error("Cannot delete contact: " + rawContactId);
			throw new IOException("Cannot delete contact: " + rawContactId);
		}		
		
		this.setItemStatusDelete(String.valueOf(rawContactId));
	}	
	
	
	/**
	 * Hard delete an entry on the DB.
	 * 
	 * @param rawContactId
	 * @return the effective number of deleted contacts (should be 1)
	 * @see delete(long)
	 */
	private int hardDelete(long rawContactId) {
		Log.trace("Hard deleting contact: " + rawContactId);
		// With the sync adapter flag the provider removes the row outright instead of only setting
		// DELETED=1, as it would for an ordinary caller.
		Uri uri = ContentUris.withAppendedId(RAW_CONTACT_URI, rawContactId);
		uri = uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
		return cResolver.delete(uri, null, null);
	}

		
	/**
	 * Check if the contact still exists
	 * 
	 * @param raw contact id
	 * @return true if exists 
	 */
	
	public boolean exists(long rawContactId){
		 // DELETED is fetched because a soft-deleted raw contact still returns a row for this URI.
		 String[] projection = {RawContacts._ID, RawContacts.DELETED}; 
		 Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId);
		 Cursor cur = cResolver.query(uri, projection, null, null, null);
		 boolean result = false;
		 // Example: a row with DELETED=1 gives false, the same as no row at all; only DELETED=0
		 // gives true.
		 if(!cur.moveToFirst()) {
			 result = false; // contact not found
		 } else {
			 int deleted = cur.getInt(1);
			 if (deleted == 0) {
				 result = true; // a non deleted contact found!
			 } else {
				 result = false; // a deleted contact found! 
			 }				 
		 }
		 cur.close();
		 
		 return result;
	}
	
	/**
	 * Updates the fingerprint database with the current version
	 * of the given contact.
	 * 
	 * @param key
	 */
	public void setItemStatus(String key) {

		// Looks up the provider's current VERSION for this id and passes it to hashManager.update.
		String[] projection = {RawContacts._ID, RawContacts.VERSION}; 
		Cursor c = cResolver.query(
				RawContacts.CONTENT_URI, 
				projection, 
				RawContacts._ID + "=" + key, 
				null, 
				null);
		c.moveToFirst();  
        int valueColumnIndex = c.getColumnIndexOrThrow(RawContacts.VERSION);
        // The key must be a decimal int, because Integer.valueOf throws NumberFormatException
        // otherwise.
        this.hashManager.update(Integer.valueOf(key), c.getInt(valueColumnIndex));
        c.close();
	}

	/**
	 * @param key
	 */
	public void setItemStatusAdd(String key) {
		Log.debug("setItemStatusAdd(Integer.toString(key1))");
		// Same lookup as setItemStatus, but the record is created with hashManager.insert, as add
		// needs for a fresh id.
		String[] projection = {RawContacts._ID, RawContacts.VERSION}; 
		Cursor c = cResolver.query(
				RawContacts.CONTENT_URI, 
				projection, 
				RawContacts._ID + "=" + key, 
				null, 
				null);
		c.moveToFirst();  
        int valueColumnIndex = c.getColumnIndexOrThrow(RawContacts.VERSION);
        this.hashManager.insert(Integer.valueOf(key), c.getInt(valueColumnIndex));
        c.close();
	}
	
	/**
	 * @param key
	 */
	public void setItemStatusDelete(String key) {
		Log.debug("setItemStatusDelete(Integer.toString(key1))");
        // Only the fingerprint record is removed; no provider query is needed because the contact
        // is already gone.
        this.hashManager.delete(Integer.valueOf(key));
	}

	
	/**
	 * Each prepare* method appends to ops in this fixed order, always after the raw contact insert
	 * that add puts at index 0. With a map, old rows are updated or deleted; without one, every
	 * written field is inserted.
	 */
	private void prepareAllFields(Contact contact,
			HashMap<String, List<Integer>> fieldsMap, List<ContentProviderOperation> ops) {
		
		prepareName(contact, fieldsMap, ops);
		
		preparePhones(contact, fieldsMap, ops);
		
		prepareEmail(contact, fieldsMap, ops);
		
		prepareIm(contact, fieldsMap, ops);
		
		preparePhoto(contact, fieldsMap, ops);
		
		prepareOrganization(contact, fieldsMap, ops);
		
		preparePostalAddress(contact, fieldsMap, ops);
		
		prepareNote(contact, fieldsMap, ops);
		
		prepareWebsite(contact, fieldsMap, ops);
	}

	public void prepareName(Contact contact, HashMap<String, List<Integer>> fieldsMap, List<ContentProviderOperation> ops) {
		// The name has one row per contact, so its key uses type 0, the same key loadNameField
		// records under.
		String fieldId = createFieldId(StructuredName.CONTENT_ITEM_TYPE, 0);
		
		// The builder is created before the checks. For a single-valued field prepareBuilder adds
		// nothing to ops, so the early returns simply discard it.
		Builder builder = prepareBuilder(contact.getId(), fieldId, fieldsMap, ops, false);
		
		String givenName = contact.getGivenName();
		String familyName = contact.getFamilyName();
		String[] props = new String[] {givenName, familyName};
		
		// Both parts null means the incoming contact carries no name, so the stored name is left
		// untouched.
		if (isNull(props)) {
			// no previous name and no new name to set
			// let's do nothing
			return;
		}
		
		// Example: given name "" and family name null is not all-null, so the existing name rows
		// are queued for deletion.
		if (isFieldEmpty(props)) {
			prepareRowDeletion(fieldsMap != null ? fieldsMap.get(fieldId) : null, ops);
			return;
		}
		
	    builder = builder.withValue(Data.MIMETYPE,
	            StructuredName.CONTENT_ITEM_TYPE);				

		StringBuffer dn = new StringBuffer();

		if (!StringUtil.isNullOrEmpty(givenName)) {
			builder = builder.withValue(StructuredName.GIVEN_NAME, 
					givenName);
			// the given name now holds the middle name as well (see loadNameField)
			builder = builder.withValue(StructuredName.MIDDLE_NAME, null);
			
			dn.append(givenName);
		}
		
		if (!StringUtil.isNullOrEmpty(familyName)) {
			builder = builder.withValue(StructuredName.FAMILY_NAME, 
					familyName);
			
			// Without a display name (the vCard's FN), the family name goes first, with no
			// separator: 张 and 三 give 张三.
			dn.insert(0, familyName);
		}
		// A non-empty display name on the contact replaces the composed family-plus-given string.
		// Example: given "John", family "Smith" and display name "J. Smith" write DISPLAY_NAME "J.
		// Smith".
		if (!StringUtil.isNullOrEmpty(contact.getDisplayName()))
			dn = new StringBuffer(contact.getDisplayName());
		
		if (dn.length() > 0) {
		    builder = builder.withValue(StructuredName.DISPLAY_NAME, dn.toString());
		}
		
		ContentProviderOperation operation = builder.build();
		ops.add(operation);
		
	}
	

	public void preparePhones(Contact contact, HashMap<String, List<Integer>> fieldsMap, List<ContentProviderOperation> ops) {
		
		// Home Phone
		String homephone = contact.getHomePhone();
		// Home and work phones are single-valued: a recorded row is updated, otherwise a new row
		// is inserted.
		int type = Phone.TYPE_HOME;
		String fieldId = createFieldId(Phone.CONTENT_ITEM_TYPE, type);
		
		// A null or empty number deletes the recorded home phone rows; without a map there is
		// nothing to delete.
		if (StringUtil.isNullOrEmpty(homephone)) {

			prepareRowDeletion(fieldsMap != null ? fieldsMap.get(fieldId) : null, ops);

		} else {
			Builder builder = prepareBuilder(contact.getId(), fieldId, fieldsMap, ops, false);
			builder = builder.withValue(Data.MIMETYPE,
                    Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, homephone);
            builder = builder.withValue(Phone.TYPE,
                    type);
            ContentProviderOperation operation = builder.build();
            ops.add(operation);
		}
		
		// Work Phone
		String workphone = contact.getWorkPhone();
		type = Phone.TYPE_WORK;
		fieldId = createFieldId(Phone.CONTENT_ITEM_TYPE, type);
		
		if (StringUtil.isNullOrEmpty(workphone)) {

			prepareRowDeletion(fieldsMap != null ? fieldsMap.get(fieldId) : null, ops);

		} else {
			Builder builder = prepareBuilder(contact.getId(), fieldId, fieldsMap, ops, false);
			builder = builder.withValue(Data.MIMETYPE,
                    Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, workphone);
            builder = builder.withValue(Phone.TYPE,
                    type);
            ContentProviderOperation operation = builder.build();
            ops.add(operation);
		}

		// Mobile Phone
		// Saving mobile phone as mobile phone number
		List<String> mobilephone = contact.getMobilePhone();
		// Mobile numbers are multi-valued. Each non-empty entry is inserted as a new row, and
		// prepareBuilder first queues deletion of the rows recorded under the mobile key instead
		// of matching entries to rows.
		type = Phone.TYPE_MOBILE;
		
		// An empty list adds no operations, so existing mobile rows stay as they are.
		for (String mobile : mobilephone) {
			fieldId = createFieldId(Phone.CONTENT_ITEM_TYPE, type);
			
			if (StringUtil.isNullOrEmpty(mobile)) {
	
				prepareRowDeletion(fieldsMap != null ? fieldsMap.get(fieldId) : null, ops);
	
			} else {
				Builder builder = prepareBuilder(contact.getId(), fieldId, fieldsMap, ops, true);
				builder = builder.withValue(Data.MIMETYPE,
	                    Phone.CONTENT_ITEM_TYPE)
	                    .withValue(Phone.NUMBER, mobile);
	            builder = builder.withValue(Phone.TYPE,
	                    type);
	            
	            ContentProviderOperation operation = builder.build();
	            ops.add(operation);
			}
		} 
	}


	public void prepareEmail(Contact contact, HashMap<String, List<Integer>> fieldsMap, List<ContentProviderOperation> ops){
		long id = contact.getId();
		
		String addr = contact.getHomeEmail();
		// Home and work go through the same helper, and each yields at most one written row for
		// its type.
		prepareEmail(id, addr, Email.TYPE_HOME, fieldsMap, ops);
		
		addr = contact.getWorkEmail();
		prepareEmail(id, addr, Email.TYPE_WORK, fieldsMap, ops);
	}
		
	/**
	 * Writes an Email of the given type into a contact, or deletes
	 * the existing one if the address is empty
	 */
	protected void prepareEmail(long id, String address, int type, 
			HashMap<String, List<Integer>> fieldsMap, List<ContentProviderOperation> ops) {

		// The key, MIME type plus type, matches what loadEmailField records, so an existing row of
		// this type is updated instead of duplicated.
		String fieldId = createFieldId(Email.CONTENT_ITEM_TYPE, type);
		if (StringUtil.isNullOrEmpty(address)) {
			prepareRowDeletion(fieldsMap != null ? fieldsMap.get(fieldId) : null, ops);
		} else {
			
			Builder builder = prepareBuilder(id, fieldId, fieldsMap, ops, false);
			builder = builder
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA, address);
			ops.add(builder.withValue(Email.TYPE, type).build());
			
		}
	}

	private void prepareIm(Contact contact, HashMap<String, List<Integer>> fieldsMap, List<ContentProviderOperation> ops) {
		
		long id = contact.getId();
		
		String addr = contact.getImQQ();
		// QQ and MSN are both written with TYPE_OTHER; only the PROTOCOL column tells them apart
		// in the provider.
		prepareIm(id, addr, Im.TYPE_OTHER, Im.PROTOCOL_QQ, fieldsMap, ops);
		
		addr = contact.getImMSN();
		prepareIm(id, addr, Im.TYPE_OTHER, Im.PROTOCOL_MSN, fieldsMap, ops);		
	}
	
	protected void prepareIm(long id, String im, int type, int protocol,
			HashMap<String, List<Integer>> fieldsMap, List<ContentProviderOperation> ops) {

		// The key is built from MIME type and type only, the same pair loadImField records under.
		String fieldId = createFieldId(Im.CONTENT_ITEM_TYPE, type);
		if (StringUtil.isNullOrEmpty(im)) {
			prepareRowDeletion(fieldsMap != null ? fieldsMap.get(fieldId) : null, ops);
		} else {
			
			Builder builder = prepareBuilder(id, fieldId, fieldsMap, ops, false);
			builder = builder
					.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
					.withValue(Im.DATA, im);
			
			builder = builder.withValue(Im.PROTOCOL, protocol);
			
			ContentProviderOperation operation = builder.withValue(Im.TYPE, type).build();
			ops.add(operation);
		}
	}
	

	public void preparePhoto(Contact contact, HashMap<String, List<Integer>> fieldsMap, List<ContentProviderOperation> ops) {

		byte[] photo = contact.getPhoto();
		// Null means the incoming contact carries no photo, so the stored photo is left alone; an
		// empty array deletes it.
		if (photo == null) {
			// we currently have no information on photo, just return
			return;
		}
		
		String fieldId = createFieldId(Photo.CONTENT_ITEM_TYPE, 0);
		
		if (photo == null || photo.length <= 0) {
			prepareRowDeletion(fieldsMap != null ? fieldsMap.get(fieldId) : null, ops);
			return;
		}
		
		Builder builder = prepareBuilder(contact.getId(), fieldId, fieldsMap, ops, false);
		
		builder = builder.withValue(Data.MIMETYPE,
                Photo.CONTENT_ITEM_TYPE);
		// IS_SUPER_PRIMARY=1 marks this photo row as the default across the aggregate contact.
		ContentProviderOperation operation = builder.withValue(Data.IS_SUPER_PRIMARY, 1).withValue(Photo.PHOTO, photo).build();
				
		ops.add(operation);
	}

	

	protected void prepareOrganization(Contact contact, HashMap<String, List<Integer>> fieldsMap, List<ContentProviderOperation> ops) {

		String company = contact.getCompany();
		String position = contact.getPosition();
	
		String fieldId = createFieldId(Organization.CONTENT_ITEM_TYPE, 0);
		
		String[] allFields = new String[] {company, position};
        
		// If both parts are null, the stored organization is kept. If both are null or empty, it
		// is deleted. Otherwise only non-null parts are written, so during an update a null part
		// keeps its stored value.
		if (!isNull(allFields)) {
			if (isFieldEmpty(allFields)) {
				prepareRowDeletion(fieldsMap != null ? fieldsMap.get(fieldId) : null, ops);
			} else {
				
				Builder builder = prepareBuilder(contact.getId(), fieldId, fieldsMap, ops, false);
				builder = builder.withValue(Data.MIMETYPE,
			                Organization.CONTENT_ITEM_TYPE);
				
				if (company != null) {
					builder = builder.withValue(Organization.COMPANY, company);
				}
				
				if (position != null) {
					builder = builder.withValue(Organization.TITLE, position);
				}
				
				// Always written as TYPE_WORK, the only organization type loadOrganizationField
				// reads into the contact.
				ContentProviderOperation operation = builder.withValue(Organization.TYPE, Organization.TYPE_WORK).build();
				ops.add(operation);
			}
		}	
	}

	
	protected void preparePostalAddress(Contact contact,
			HashMap<String, List<Integer>> fieldsMap, List<ContentProviderOperation> ops) {

		// Home and work are handled as two independent rows, each keyed by its own type.
		preparePostalAddress(contact, StructuredPostal.TYPE_HOME, fieldsMap, ops);
		preparePostalAddress(contact, StructuredPostal.TYPE_WORK, fieldsMap, ops);
	}
	

	
	protected void preparePostalAddress(Contact contact, int type, HashMap<String, List<Integer>> fieldsMap, List<ContentProviderOperation> ops) {

		String street = null;
		String city = null;
		String region = null;
		String poCode = null;
		String country = null;
		
		// Any other type leaves every part null, which makes the rest of the call do nothing.
		if (type == StructuredPostal.TYPE_HOME) {
			street = contact.getHAStreet();
			city = contact.getHACity();
			region = contact.getHARegion();
			poCode = contact.getHAPoCode();
			country = contact.getHAcountry();
			
		} else if (type == StructuredPostal.TYPE_WORK) {
			street = contact.getWAStreet();
			city = contact.getWACity();
			region = contact.getWARegion();
			poCode = contact.getWAPoCode();
			country = contact.getWAcountry();
		}
		
		String fieldId = createFieldId(StructuredPostal.CONTENT_ITEM_TYPE, type);
		
		String[] allFields = new String[] {city, poCode, region, street, country};
        
		// Same three-way rule as prepareOrganization. Example: only city "Oslo" set and the rest
		// null writes the CITY column alone, so an update keeps the stored street.
		if (!isNull(allFields)) {
			if (isFieldEmpty(allFields)) {
				prepareRowDeletion(fieldsMap != null ? fieldsMap.get(fieldId) : null, ops);
			} else {
				
				Builder builder = prepareBuilder(contact.getId(), fieldId, fieldsMap, ops, false);
				builder = builder.withValue(Data.MIMETYPE,
			                StructuredPostal.CONTENT_ITEM_TYPE);

				if (city != null) {
					builder = builder.withValue(StructuredPostal.CITY, city);
				}
				
				if (poCode != null) {
					builder = builder.withValue(StructuredPostal.POSTCODE, poCode);
				}
				
				if (region != null) {
					builder = builder.withValue(StructuredPostal.REGION, region);
				}
				
				if (street != null) {
					builder = builder.withValue(StructuredPostal.STREET, street);
				}
				
				if (country != null) {
					builder = builder.withValue(StructuredPostal.COUNTRY, country);
				}
				
				ContentProviderOperation operation = builder.withValue(StructuredPostal.TYPE, type).build();
				ops.add(operation);
			}
		}
	}

	protected void prepareNote(Contact contact, HashMap<String, List<Integer>> fieldsMap, List<ContentProviderOperation> ops) {
		String fieldId = createFieldId(Note.CONTENT_ITEM_TYPE, 0);
		
		String notes = contact.getNotes();		
		// A null note keeps the stored note untouched.
		if (notes == null) {
			return;
		}
		
		// Line breaks are stored as LF, so "a\r\nb" and "a\rb" both become "a\nb"; loadNoteField
		// turns LF back into CRLF when reading.
		notes = notes.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
		
		// The emptiness check runs after normalization, and an empty note deletes the stored row.
		if (StringUtil.isNullOrEmpty(notes)) {
			prepareRowDeletion(fieldsMap != null ? fieldsMap.get(fieldId) : null, ops);
			
		} else {
			ContentProviderOperation operation = prepareBuilder(contact.getId(), fieldId, fieldsMap, ops, false)
					.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
					.withValue(Note.NOTE, notes).build();
			
			ops.add(operation);
		}
	}
	
	protected void prepareWebsite(Contact contact,
			HashMap<String, List<Integer>> fieldsMap, List<ContentProviderOperation> ops) {
		// Only TYPE_OTHER is written, matching the one website type loadWebsiteField keeps.
		prepareWebsite(contact, Website.TYPE_OTHER, fieldsMap, ops);
	}
	
	private void prepareWebsite(Contact contact, int baseType,
			HashMap<String, List<Integer>> fieldsMap, List<ContentProviderOperation> ops) {
		
		int type = baseType;
		String webpage = contact.getwebpage();
		String fieldId = createFieldId(Website.CONTENT_ITEM_TYPE, type);
		// Unlike name, photo or note, a null webpage also deletes the stored row, because null and
		// empty are treated alike here.
		if (StringUtil.isNullOrEmpty(webpage)) {
			prepareRowDeletion(fieldsMap != null ? fieldsMap.get(fieldId) : null, ops);
		} 
		else {
			
			Builder builder = prepareBuilder(contact.getId(), fieldId, fieldsMap, ops, false);
			builder = builder
					.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
					.withValue(Website.URL, webpage);
			
			ContentProviderOperation operation = builder.withValue(Website.TYPE, type).build();
			ops.add(operation);
		}
	}

	/**
	 * Reads name data from the cursor into the Contact object
	 * 
	 * @param contact
	 * @param cur
	 * @param fieldsMap 
	 */
	private void loadNameField(Contact contact, Cursor cur, HashMap<String, List<Integer>> fieldsMap) {
		long id = contact.getId();
		Log.trace("Loading name for: " + id);
		
		// DATA1 of a structured-name row is its display name, so the Contact's display name comes
		// straight from the provider.
		String column = cur.getString(cur.getColumnIndexOrThrow(Data.DATA1)); // Full Name
		contact.setDisplayName(column);
		
		column = cur.getString(cur.getColumnIndexOrThrow(StructuredName.GIVEN_NAME )); // First Name 
		String firstName = column;		
		
		column = cur.getString(cur.getColumnIndexOrThrow(StructuredName.MIDDLE_NAME)); // Middle Name
		String middleName = column;
		
		
		String concatenatedFirstName  = firstName;
		if (!StringUtil.isNullOrEmpty(middleName)) {
			// The given name carries the middle name after it (the card has no place of its own
			// for it). For example, "Ann" and "Lee" give "Ann Lee".
			concatenatedFirstName = StringUtil.isNullOrEmpty(firstName) ? middleName : firstName + " " + middleName; 
		}
		// A null given name leaves the Contact's value unset instead of writing null; the family
		// name below follows the same rule.
		if (concatenatedFirstName != null) {
			contact.setGivenName(concatenatedFirstName);
		}
		
		column = cur.getString(cur.getColumnIndexOrThrow(StructuredName.FAMILY_NAME)); // LastName
		String lastName = column;
		if (lastName != null) {
			contact.setFamilyName(lastName);
		}
		
		// Recorded under type 0, the key that prepareName looks up.
		loadFieldToMap(StructuredName.CONTENT_ITEM_TYPE, 0, cur, fieldsMap);
	}


	private void loadPhoneField(Contact contact, Cursor cur,
			HashMap<String, List<Integer>> fieldsMap) {
		long id = contact.getId();
		Log.debug("Load Phone Field for: " + id);
		
		String number = cur.getString(cur.getColumnIndexOrThrow(Phone.NUMBER));
		int phoneType = cur.getInt(cur.getColumnIndexOrThrow(Phone.TYPE));
		// With a null label the map key holds only MIME type and type, the same key the
		// two-argument createFieldId builds.
		String label = null; // no label for phone for now;
		
		if (phoneType == Phone.TYPE_HOME) {
			contact.setHomePhone(number);
			
		} else if (phoneType == Phone.TYPE_WORK) {
			
			contact.setWorkPhone(number);
			
		} else if (phoneType == Phone.TYPE_MOBILE) {
			
			contact.addMobilePhone(number);
			
		} else if (phoneType == Phone.TYPE_OTHER) {
			
			// Other-typed numbers also join the mobile list, while their row id is recorded under
			// the row's own type below.
			contact.addMobilePhone(number);
			
		} else {
			// Rows of any other type are still recorded in fieldsMap below under their own type.
			Log.error("Ignoring unknwon phone type: " + phoneType);			
		}	
		loadFieldToMap(Phone.CONTENT_ITEM_TYPE, phoneType, label, cur, fieldsMap);
	}
	


	private void loadEmailField(Contact contact, Cursor cur,
			HashMap<String, List<Integer>> fieldsMap) {
		long id = contact.getId();
		Log.trace("Load Email Field for: " + id);
		
		String email = cur.getString(cur.getColumnIndexOrThrow(Email.DATA1));
		int emailType = cur.getInt(cur.getColumnIndexOrThrow(Email.TYPE));
		
		// TYPE_OTHER addresses fill the work email slot, while the row id is still recorded under
		// the row's own type.
		switch (emailType) {
		case Email.TYPE_HOME:
			contact.setHomeEmail(email);
			break;
		case Email.TYPE_WORK:
			contact.setWorkEmail(email);
			break;
		case Email.TYPE_OTHER:
			contact.setWorkEmail(email);
			break;
		default:
			Log.error("Ignoring unknown email type: " + emailType);
		}
		
		loadFieldToMap(Email.CONTENT_ITEM_TYPE, emailType, cur, fieldsMap);
	}

	
	private void loadPhotoField(Contact contact, Cursor cur, HashMap<String, List<Integer>> fieldsMap) {
		long id = contact.getId();
		Log.trace("Loading Photo Field for: " + id);
		
		byte[] data = cur.getBlob(cur.getColumnIndexOrThrow(Photo.PHOTO));
		// Only a row with a photo blob is recorded, so preparePhoto never updates or deletes a
		// photo row without data.
		if(data != null) {
			Log.trace("This contact has a photo associated");
			contact.setPhoto(data);
			loadFieldToMap(Photo.CONTENT_ITEM_TYPE, 0, cur, fieldsMap);
		}
	}


	private void loadOrganizationField(Contact contact, Cursor cur,
			HashMap<String, List<Integer>> fieldsMap) throws IOException {
		
		long id = contact.getId();
		Log.trace("Load Organization Field for: " + id);

		String company;
		String job;
		
		int orgType = cur.getInt(cur.getColumnIndexOrThrow(Organization.TYPE));
		// Only TYPE_WORK rows fill company and position, but every organization row is recorded
		// under type 0, the key prepareOrganization uses.
		if (orgType == Organization.TYPE_WORK) {
			int colId = cur.getColumnIndexOrThrow(Organization.COMPANY);
			company = cur.getString(colId);
			if (company != null) {
				contact.setCompany(company);
			}
			colId = cur.getColumnIndexOrThrow(Organization.TITLE);
			job= cur.getString(colId);
			if (job != null) {
				contact.setPosition(job);
			}
		} else {
			Log.info("Ignoring organization of type " + orgType);			
		}
		
		loadFieldToMap(Organization.CONTENT_ITEM_TYPE, 0, cur, fieldsMap);
	}


	private void loadPostalAddressField(Contact contact, Cursor cur,
			HashMap<String, List<Integer>> fieldsMap) {
		long id = contact.getId();
		Log.trace("Load Address Fields for: " + id);

		String city;
		String poCode;
		String region;
		String street;
		String country;
		
		city = cur.getString(cur.getColumnIndexOrThrow(StructuredPostal.CITY));
		poCode = cur.getString(cur.getColumnIndexOrThrow(StructuredPostal.POSTCODE));
		region = cur.getString(cur.getColumnIndexOrThrow(StructuredPostal.REGION));
		street = cur.getString(cur.getColumnIndexOrThrow(StructuredPostal.STREET));
		country = cur.getString(cur.getColumnIndexOrThrow(StructuredPostal.COUNTRY));
		int type = cur.getInt(cur.getColumnIndexOrThrow(StructuredPostal.TYPE));
		
		// Only home and work fill the Contact; a null column leaves the matching Contact field as
		// it was.
		if (type == StructuredPostal.TYPE_HOME) {
			if (city != null) {
				contact.setHACity(city);
			}
			
			if (poCode != null) {
				contact.setHAPoCode(poCode);
			}
			
			if (region != null) {
				contact.setHARegion(region);
			} 
			
			if (street != null) {
				contact.setHAStreet(street);
			}
			
			if (country != null) {
				contact.setHAcountry(country);
			}
			
		} else if (type == StructuredPostal.TYPE_WORK) {
			if (city != null) {
				contact.setWACity(city);
			}
			
			if (poCode != null) {
				contact.setWAPoCode(poCode);
			}
			
			if (region != null) {
				contact.setWARegion(region);
			} 
			
			if (street != null) {
				contact.setWAStreet(street);
			}
			
			if (country != null) {
				contact.setWAcountry(country);
			}
		} else {
			Log.info("Ignoring other address");
		}
		
		loadFieldToMap(StructuredPostal.CONTENT_ITEM_TYPE, type, cur, fieldsMap);
	}

	private void loadImField(Contact contact, Cursor cur,
			HashMap<String, List<Integer>> fieldsMap) {
		long id = contact.getId();
		Log.trace("Loading Im for: " + id);
		
		String im = cur.getString(cur.getColumnIndexOrThrow(Im.DATA));
		int imType = cur.getInt(cur.getColumnIndexOrThrow(Im.TYPE));
		int imProtocol = cur.getInt(cur.getColumnIndexOrThrow(Im.PROTOCOL));
		
		
		// Only QQ and MSN with TYPE_OTHER reach the Contact; home and work QQ rows are dropped
		// without a log entry.
		if (imProtocol == Im.PROTOCOL_QQ) {
			if (imType == Im.TYPE_OTHER) {
				contact.setImQQ(im);
			} else if (imType == Im.TYPE_HOME) {
					
			} else if (imType == Im.TYPE_WORK) {
				
			} else {
				Log.error("Ignoring unknown Im type: " + imType);
			}
		} else if (imProtocol == Im.PROTOCOL_MSN) {
			if (imType == Im.TYPE_OTHER) {
				contact.setImMSN(im);
			} else {
				Log.error("Ignoring unknown Im type: " + imType);
			}
		} else {
			Log.error("Ignoring unknown Im protocol: " + imProtocol);
		}
		
		// The key uses the IM type only, not the protocol.
		loadFieldToMap(Im.CONTENT_ITEM_TYPE, imType, cur, fieldsMap);
	}

	
	private void loadNoteField(Contact contact, Cursor cur, HashMap<String, List<Integer>> fieldsMap) {
		long id = contact.getId();
		Log.trace("Loading note for: " + id);
		String note = cur.getString(cur.getColumnIndexOrThrow(Note.NOTE));
		if (note != null) {
			// Provider notes use LF while the Contact carries CRLF, the reverse of the conversion
			// in prepareNote.
			note = note.replaceAll("\n", "\r\n");
		}
		contact.setNotes(note);
		loadFieldToMap(Note.CONTENT_ITEM_TYPE, 0, cur, fieldsMap);
	}

	
	private void loadWebsiteField(Contact contact, Cursor cur,
			HashMap<String, List<Integer>> fieldsMap) {
		long id = contact.getId();
		Log.trace("Loading Website for: " + id);
		String url = cur.getString(cur.getColumnIndexOrThrow(Website.DATA1));		
		int websiteType = cur.getInt(cur.getColumnIndexOrThrow(Website.TYPE));
		
		// Only TYPE_OTHER becomes the Contact's webpage; home and work rows are read but not kept.
		if (websiteType == Website.TYPE_OTHER) {
			//We are interested only in Website URL
			contact.setwebpage(url);
		} else if (websiteType == Website.TYPE_HOME) {
			//ignoring Home
		} else if (websiteType == Website.TYPE_WORK) {
			//ignoring Work
		} else {
			Log.error("Ignoring unknown Website type: " + websiteType);
		}
		
		loadFieldToMap(Website.CONTENT_ITEM_TYPE, websiteType, cur, fieldsMap);
	}

	
	/**
	 * Form without a label: it passes null, which createFieldId leaves out of the key.
	 */
	private void loadFieldToMap(String field, int fieldType, Cursor cur,
			HashMap<String, List<Integer>> fieldsMap) {
		loadFieldToMap(field, fieldType, null, cur, fieldsMap);
	}

	private void loadFieldToMap(String field, int fieldType, String label, Cursor cur,
			HashMap<String, List<Integer>> fieldsMap) {
		// Nothing is recorded when no map is given.
		if (fieldsMap != null) {
			// Example: type 2 with a null label gives "<mime type>-2"; with label "x" the key
			// becomes "<mime type>-2-x".
			String fieldId = createFieldId(new Object[] {field, Integer.valueOf(fieldType), label});
			// Row ids are read as int from the _ID column and kept as Integer in the lists.
			int rowId = cur.getInt(cur.getColumnIndexOrThrow("_ID"));
			appendFieldId(fieldsMap, fieldId, rowId);				
		}
	}	

	/**
	 * Several rows under one key accumulate in read order. Single-valued prepares update the
	 * first, and deletions remove all of them.
	 */
	private void appendFieldId(HashMap<String, List<Integer>> fieldsMap, String key, int rowId) {
		List<Integer> list = fieldsMap.get(key);
		if (list == null) {
			list = new ArrayList<Integer>();
			fieldsMap.put(key, list);
		}
		
		list.add(new Integer(rowId));
		
		Log.trace("Appended fieldId " + rowId + " for " + key);
	}

	
	/**
	 * Example: MIME type "m" and type 2 give "m-2".
	 */
	private String createFieldId(String mimeType, int type) {
		return createFieldId(new String[] {mimeType, Integer.toString(type)});
	}	

	
	/**
	 * Joins non-null values with "-". A null first value adds no leading text, so {null, "a"}
	 * gives "-a", and {"m", 3, null} gives "m-3". A null or empty array gives "".
	 */
	private String createFieldId(Object[] values) {
		if (values == null || values.length == 0) {
			return "";
		}
		
		StringBuffer res = new StringBuffer();
		
		Object value = values[0];
		if (value != null) {
			res.append(value.toString());
		}
		
		for (int i=1; i<values.length; i++) {
			if (values[i] != null) {
				res.append("-").append(values[i].toString());
			}
		}
		return res.toString();
	}

	
	/**
	 * True when every entry is null or empty, and for an empty array; it stops at the first
	 * non-empty entry.
	 */
	private boolean isFieldEmpty(String[] allFields) {
		boolean empty = true;
		
		for (int i=0; i<allFields.length; i++) {
			String field = allFields[i];
			if (!StringUtil.isNullOrEmpty(field)) {
				empty = false;
				break;
			}
		}
		
		return empty;
	}	
	
	/**
	 * True only when every entry is null, or the array is empty. Empty strings count as present,
	 * which is how callers tell "no information" from "clear the field".
	 */
	private boolean isNull(Object[] objs) {
		for (int i=0; i<objs.length; i++) {
			if (objs[i] != null) {
				return false;
			}
		}
		return true;
	}	


	/**
	 * Chooses the operation for one data row. When rows are recorded, a single-valued field
	 * updates the first row id, while a multi-valued field queues deletion of all of them and
	 * falls through to an insert. With no recorded rows it inserts.
	 */
	private Builder prepareBuilder(long contactId, String fieldId,
			HashMap<String, List<Integer>> fieldsMap,
			List<ContentProviderOperation> ops, boolean multipleField) {
	
		
		List<Integer> rowIds = null;
		if (fieldsMap != null) {
			rowIds = fieldsMap.get(fieldId);
			Log.trace("Found " + rowIds + " for " + fieldId);
		}
		
		boolean insert = true;
		Builder builder = null;
		if (rowIds != null && rowIds.size() > 0) {
			if (multipleField) {
				Log.trace("This is a multiple field. prepareBuilder will delete old data");
				prepareRowDeletion(rowIds, ops);				
			} else {
				Log.trace("prepareBuilder will perform an update");
				// Only the first recorded id is updated; any further rows under the same key are
				// left as they are.
				long rowId = rowIds.get(0).intValue();
				Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, rowId);
				builder = ContentProviderOperation.newUpdate(uri);
				insert = false;
			}
		}
		
		if (insert) {
			Log.trace("prepareBuilder will perform an insert");
			Uri uri = Data.CONTENT_URI;
			builder = ContentProviderOperation.newInsert(uri);
		}
	
		// -1 marks a contact not yet in the provider. The row then takes RAW_CONTACT_ID from the
		// result of operation 0, the raw contact insert that add places first.
		if (contactId != -1) {
			Log.trace("Updating contact data: " + contactId);
			builder = builder.withValue(Data.RAW_CONTACT_ID, contactId);
		} else {
			Log.trace("Inserting new contact data");
			builder = builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
		}
		return builder;
	}


	/**
	 * Null means nothing was recorded for the key, so no deletion is queued; otherwise one delete
	 * by Data URI is queued for each row id.
	 */
	private void prepareRowDeletion(List<Integer> rows, List<ContentProviderOperation> ops) {
		if (rows == null) {
			return;
		}
		for (int rowId : rows) {
			Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, rowId);
            Builder builder = ContentProviderOperation.newDelete(uri);
            ops.add(builder.build());
		}
	}	
	
}
