/*
 * Connects the sync engine to the local contact store held by a ContactManager. processSyncItem
 * turns each incoming vCard into a Contact and then adds, updates or deletes a contact.
 * getSyncItems lists the local keys to send, getItemContent returns their bytes, and
 * processSyncState records the server's per-item results. Local keys are numeric contact ids held
 * as strings. The status records are written on a separate thread inside one database transaction,
 * after the method has already returned.
 */
package com.telvatix.syncsource;

import TalreRio.Exception.TalreRioException;
import TalreRio.SyncConfig.SourceConfig;
import TalreRio.SyncCore.SyncManager.SyncListener;
import TalreRio.SyncCore.SyncManager.SyncSource.SyncSourceCommon;
import TalreRio.SyncCore.SyncStatusManager.SyncItem;
import TalreRio.SyncCore.SyncStatusManager.SyncResState;
import TalreRio.Util.ByteArrayPointer;
import TalreRio.Util.Log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telvatix.contact.Contact;
import com.telvatix.contact.ContactManager;
import com.telvatix.util.DbHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactSyncSource extends SyncSourceCommon {

	private ContactManager cm;
	private boolean bstopSync = false;
	private Context context;

	public ContactSyncSource(Context c, SourceConfig sourceConfig,
			SyncListener syncListener) {
		super(sourceConfig, syncListener);
		cm = new ContactManager(c);
		this.context = c;
	}

	public boolean processSyncItem(SyncItem syncItem) {
		boolean ret = false;

		// Types 0 and 3 both update the contact at the local key, 1 adds a contact and 2 deletes
		// one. Any other value returns false.
		switch (syncItem.getOperType()) {

		case 0:
			Contact conUpd = new Contact();
			try {
				ByteArrayPointer bap = syncItem.getContent();
				// When setVCard returns false, the update is skipped and ret stays false. The
				// vCard text is decoded from the offset-and-length slice of the buffer.
				if (conUpd.setVCard(new String(bap.getpPointer(), bap
						.getDataOff(), bap.getDataLen()))) {
					// The local key must parse as a long.
					cm.update(Long.parseLong(syncItem.getLocalKey()), conUpd);
					ret = true;
				}
			} catch (IOException e) {//cannot catch nullexception
				e.printStackTrace();
			}
			break;
		case 1:
			Contact conAdd = new Contact();
			try {
				ByteArrayPointer bap = syncItem.getContent();
				if (conAdd.setVCard(new String(bap.getpPointer(), bap.getDataOff(), bap.getDataLen()))) {
					// The new id is narrowed to int before it becomes the local key; for example,
					// an add returning 42 stores "42".
					int id = (int) cm.add(conAdd);
					ret = true;
					syncItem.setLocalKey(String.valueOf(id));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				cm.delete(Long.parseLong(syncItem.getLocalKey()));
				// ret becomes true whenever delete returns without an exception. A non-numeric key
				// is caught and leaves ret false.
				ret = true;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 3:
			Contact conCpy = new Contact();
			ByteArrayPointer bap;
			try {
				bap = syncItem.getContent();
				if (conCpy.setVCard(new String(bap.getpPointer(), bap.getDataOff(), bap.getDataLen()))) {
					cm.update(Long.parseLong(syncItem.getLocalKey()), conCpy);
					ret = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return ret;
	}

	public int processSyncState(final List<SyncResState> statelist)
			throws TalreRioException {
		new Thread() {
			public void run() {
				Iterator<SyncResState> iterator = statelist.iterator();

				// Uses the shared DbHelper database that ContactSyncListener polls before
				// restarting a sync.
				SQLiteDatabase db = DbHelper.getInst(context);
				db.beginTransaction();
				try {
				while (iterator.hasNext()) {
					SyncResState state = iterator.next();
					switch (state.getCmdType()) {
					case 0:
					case 1:
						// Unlike the call-log source, the source ref is passed on as the raw
						// string, with no parsing and no hash.
						cm.setItemStatusAdd(state.getSourceRef());
						break;
					case 2:
						cm.setItemStatusDelete(state.getSourceRef());
						break;
					case 3:
						cm.setItemStatus(state.getSourceRef());
						break;
					default:
						Log.error("processSyncState: error cmdtype");
						break;
					}
				}
				db.setTransactionSuccessful();
				} finally {
					// a failed update rolls the batch back, and the database is free again
					db.endTransaction();
				}
			}
		}.start();
		// Always 0, and returned before any status is written.
		return 0;
	}

	public byte[] getItemContent(final String sLocalKey) {
		byte[] con = null;
		try {
			// On IOException the stack trace is printed and null is returned.
			con = cm.getItemContent(sLocalKey);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return con;
	}

	public int getSyncItems(boolean firstSync,
			ArrayList<String> allContactsList,
			ArrayList<String> newContactsList,
			ArrayList<String> updContactsList,
			ArrayList<String> delContactsList) {
		// A first sync fills only the full list. Otherwise fillModifiedItemsLists must run before
		// the three getters are read. The caller's lists are appended to, not cleared.
		if (firstSync) {
			allContactsList.addAll(cm.getAllContactsList());
		} else {
			cm.fillModifiedItemsLists();
			newContactsList.addAll(cm.getNewContactsList());
			updContactsList.addAll(cm.getUpdContactsList());
			delContactsList.addAll(cm.getDelContactsList());
		}
		return 0;
	}

	public boolean isStopSync() {
		// The flag is only stored and returned; nothing in this class reads it.
		return bstopSync;
	}

	public void setStopSync(boolean stopsync) {
		bstopSync = stopsync;
	}
}
