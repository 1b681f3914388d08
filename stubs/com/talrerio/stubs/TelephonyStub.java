/*
 * Keeps only the sms, pdu, threads and canonical_addresses tables, without the platform's MMS part
 * and address tables, so an MMS here carries no body or address.
 */
package com.talrerio.stubs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Stands in for the SMS, MMS and MMS-SMS providers (authorities sms, mms, mms-sms; one
 * database, as on the phone) as SmsManager, Sms, SmsSyncListener, TabpageMessages,
 * ViewMessageActivity, TalreRioActivity, SearchResultActivity, DumpContacts and
 * DumpSmsNumberObserver use them: content://sms with inbox/sent/draft/outbox, sms/ID and
 * sms/conversations/THREAD; content://mms (pdu) with inbox and mms/ID; mms-sms conversations
 * (threads, with ?simple=true), conversations/THREAD (the messages of both kinds),
 * conversations/obsolete, canonical-addresses and threadID?recipient=... (getOrCreateThreadId).
 * Threads follow the messages: date, message_count, snippet and read are recomputed on every change.
 */
public class TelephonyStub extends StubProvider {
	private static final int SMS = 1, SMS_BOX = 2, SMS_ID = 3, SMS_THREAD = 4, MMS = 5, MMS_INBOX = 6, MMS_ID = 7,
			CONVERSATIONS = 8, CONVERSATION = 9, OBSOLETE = 10, ADDRESSES = 11, THREAD_ID = 12;
	private static final String[] BOXES = { null, "inbox", "sent", "draft", "outbox" }; // index = sms type
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI("sms", null, SMS);
		for (int i = 1; i < BOXES.length; i++)
			matcher.addURI("sms", BOXES[i], SMS_BOX);
		matcher.addURI("sms", "#", SMS_ID);
		matcher.addURI("sms", "conversations/#", SMS_THREAD);
		matcher.addURI("mms", null, MMS);
		matcher.addURI("mms", "inbox", MMS_INBOX);
		matcher.addURI("mms", "#", MMS_ID);
		matcher.addURI("mms-sms", "conversations", CONVERSATIONS);
		matcher.addURI("mms-sms", "conversations/obsolete", OBSOLETE);
		matcher.addURI("mms-sms", "conversations/#", CONVERSATION);
		matcher.addURI("mms-sms", "canonical-addresses", ADDRESSES);
		matcher.addURI("mms-sms", "threadID", THREAD_ID);
	}

	@Override
	protected String[] schema() {
		return new String[] {
			"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER,"
					+ " date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
					+ " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT,"
					+ " service_center TEXT, locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, creator TEXT)",
			"CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER, msg_box INTEGER,"
					+ " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, sub TEXT, sub_cs INTEGER, m_type INTEGER, d_rpt INTEGER,"
					+ " rr INTEGER, locked INTEGER DEFAULT 0)",
			"CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0, message_count INTEGER DEFAULT 0,"
					+ " recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1,"
					+ " type INTEGER DEFAULT 0, error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)",
			"CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)",
			// both kinds of message, as the mms-sms conversation URI lists them (MMS dates are in seconds)
			"CREATE VIEW msgs AS SELECT 'sms' AS transport_type, _id, thread_id, address, body, date, date AS normalized_date,"
					+ " read, type, status, locked, error_code, NULL AS sub, NULL AS sub_cs, NULL AS m_type, NULL AS msg_box,"
					+ " NULL AS d_rpt, NULL AS rr, NULL AS err_type FROM sms UNION ALL SELECT 'mms', _id, thread_id, NULL, NULL,"
					+ " date, date * 1000, read, NULL, NULL, locked, NULL, sub, sub_cs, m_type, msg_box, d_rpt, rr, NULL FROM pdu" };
	}

	@Override
	protected String[] notifyUris() {
		return new String[] { "content://mms-sms/", "content://sms", "content://mms" };
	}

	/** The rows of the sms or pdu table a URI names. */
	private static String where(int match, Uri uri) {
		switch (match) {
		case SMS_BOX:
			return "type = " + box(uri.getLastPathSegment());
		case SMS_ID:
		case MMS_ID:
			return "_id = " + ContentUris.parseId(uri);
		case SMS_THREAD:
		case CONVERSATION:
			return "thread_id = " + ContentUris.parseId(uri);
		case MMS_INBOX:
			return "msg_box = 1";
		default:
			return null;
		}
	}

	private static int box(String name) {
		return Arrays.asList(BOXES).indexOf(name);
	}

	private static boolean onSms(int m) {
		return m == SMS || m == SMS_BOX || m == SMS_ID || m == SMS_THREAD || m == CONVERSATIONS || m == CONVERSATION;
	}

	private static boolean onMms(int m) {
		return m == MMS || m == MMS_INBOX || m == MMS_ID || m == CONVERSATIONS || m == CONVERSATION;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		int match = matcher.match(uri);
		switch (match) {
		case SMS:
		case SMS_BOX:
		case SMS_ID:
		case SMS_THREAD:
			return query("sms", projection, where(match, uri), selection, args, null, sortOrder == null ? "date DESC" : sortOrder);
		case MMS:
		case MMS_INBOX:
		case MMS_ID:
			return query("pdu", projection, where(match, uri), selection, args, null, sortOrder == null ? "date DESC" : sortOrder);
		case CONVERSATIONS:
			// Conversations come straight from the threads table whether or not simple=true is
			// given. On the platform only simple=true reads that table; otherwise each thread's
			// newest message is returned.
			return query("threads", projection, null, selection, args, null, sortOrder == null ? "date DESC" : sortOrder);
		case CONVERSATION: // as on the phone, a conversation's messages leave its drafts out
			return query("msgs", projection, where(match, uri) + " AND (type IS NULL OR type <> 3)", selection, args, null,
					sortOrder == null ? "normalized_date" : sortOrder);
		case ADDRESSES:
			return query("canonical_addresses", projection, null, selection, args, null, sortOrder);
		case THREAD_ID: // as on the phone, no thread is made for no recipients (getOrCreateThreadId then throws)
			if (uri.getQueryParameters("recipient").isEmpty())
				return null;
			return query("threads", new String[] { "_id" }, "_id = " + threadFor(uri.getQueryParameters("recipient")), null, null, null, null);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initial) {
		int match = matcher.match(uri);
		if (match == MMS || match == MMS_INBOX) { // an MMS as the phone stores it: a pdu row of a known thread
			ContentValues m = new ContentValues(initial);
			if (match == MMS_INBOX)
				m.put("msg_box", 1);
			long id = db.insertOrThrow("pdu", null, m);
			updateThreads(false);
			changed();
			return ContentUris.withAppendedId(Uri.parse("content://mms"), id);
		}
		if (match != SMS && match != SMS_BOX)
			throw new IllegalArgumentException("Unknown URI " + uri);
		ContentValues v = new ContentValues(initial);
		if (match == SMS_BOX)
			v.put("type", box(uri.getLastPathSegment()));
		else if (!v.containsKey("type"))
			v.put("type", 1);
		if (!v.containsKey("date"))
			v.put("date", System.currentTimeMillis());
		if (!v.containsKey("read"))
			v.put("read", v.getAsInteger("type") == 1 ? 0 : 1);
		Long thread = v.getAsLong("thread_id");
		if ((thread == null || thread <= 0) && v.getAsString("address") != null)
			v.put("thread_id", threadFor(List.of(v.getAsString("address"))));
		long id = db.insertOrThrow("sms", null, v);
		updateThreads(false);
		changed();
		return ContentUris.withAppendedId(Uri.parse("content://sms"), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int match = matcher.match(uri), count = 0;
		if (!onSms(match) && !onMms(match))
			throw new IllegalArgumentException("Unknown URI " + uri);
		String where = and(where(match, uri), selection);
		if (onSms(match))
			count += db.update("sms", values, where, args);
		if (onMms(match))
			count += db.update("pdu", values, where, args);
		updateThreads(false);
		changed();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int match = matcher.match(uri), count = 0;
		if (match == OBSOLETE) {
			count = db.delete("threads", "_id NOT IN (SELECT thread_id FROM msgs WHERE thread_id IS NOT NULL)", null);
		} else if (!onSms(match) && !onMms(match)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		} else {
			String where = and(where(match, uri), selection);
			if (onSms(match))
				count += db.delete("sms", where, args);
			if (onMms(match))
				count += db.delete("pdu", where, args);
			updateThreads(count > 0);
		}
		changed();
		return count;
	}

	/** The thread of exactly these recipients, made if there is none (Threads.getOrCreateThreadId). */
	private long threadFor(List<String> recipients) {
		TreeSet<Long> ids = new TreeSet<Long>();
		for (String address : recipients) {
			Cursor c = db.rawQuery("SELECT _id FROM canonical_addresses WHERE PHONE_NUMBERS_EQUAL(address, ?)", new String[] { address });
			if (c.moveToFirst()) {
				ids.add(c.getLong(0));
			} else {
				ContentValues v = new ContentValues();
				v.put("address", address);
				ids.add(db.insert("canonical_addresses", null, v));
			}
			c.close();
		}
		String key = TextUtils.join(" ", ids);
		Cursor c = db.rawQuery("SELECT _id FROM threads WHERE recipient_ids = ?", new String[] { key });
		long id;
		if (c.moveToFirst()) {
			id = c.getLong(0);
		} else {
			ContentValues v = new ContentValues();
			v.put("recipient_ids", key);
			v.put("date", System.currentTimeMillis());
			id = db.insert("threads", null, v);
		}
		c.close();
		return id;
	}

	/** Recomputes the threads from their messages; after a delete, threads left empty go. */
	private void updateThreads(boolean dropEmpty) {
		// snippet takes only SMS bodies, so a thread whose newest message is an MMS keeps its
		// newest SMS body; the platform uses that MMS's subject instead.
		db.execSQL("UPDATE threads SET"
				+ " message_count = (SELECT COUNT(*) FROM msgs WHERE thread_id = threads._id AND (type IS NULL OR type <> 3)),"
				+ " date = COALESCE((SELECT MAX(normalized_date) FROM msgs WHERE thread_id = threads._id), date),"
				+ " snippet = (SELECT body FROM sms WHERE thread_id = threads._id ORDER BY date DESC, _id DESC LIMIT 1),"
				+ " read = NOT EXISTS (SELECT 1 FROM msgs WHERE thread_id = threads._id AND read = 0)");
		if (dropEmpty)
			db.delete("threads", "_id NOT IN (SELECT thread_id FROM msgs WHERE thread_id IS NOT NULL)", null);
	}
}
