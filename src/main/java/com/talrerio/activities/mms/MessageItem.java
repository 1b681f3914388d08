/*
 * Builds one message from the cursor's current row, choosing SMS or MMS columns by the type string
 * passed in. An SMS row gives address, body, date and box type. An MMS row gives its decoded
 * subject as the body, plus a date and the message box, and leaves mAddress null. Any other type
 * throws MmsException from the constructor.
 */
package com.talrerio.activities.mms;

import android.content.Context;
import android.database.Cursor;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;
import com.talrerio.activities.ViewMessageActivity;

/**
 * One row of a conversation (an SMS or an MMS), read from a cursor laid out as
 * ViewMessageActivity.PROJECTION.
 */
public class MessageItem {

	public final String mType;
	public final long mMsgId;
	public int mBoxId;
	public String mAddress;
	public String mBody;
	public long mDate;

	public MessageItem(Context context, String type, Cursor cursor) throws MmsException {
		mType = type;
		mMsgId = cursor.getLong(ViewMessageActivity.COLUMN_ID);
		// The type test is case-sensitive, so "SMS" falls through to the exception.
		if ("sms".equals(type)) {
			mAddress = cursor.getString(ViewMessageActivity.COLUMN_SMS_ADDRESS);
			mBody = cursor.getString(ViewMessageActivity.COLUMN_SMS_BODY);
			mDate = cursor.getLong(ViewMessageActivity.COLUMN_SMS_DATE);
			mBoxId = cursor.getInt(ViewMessageActivity.COLUMN_SMS_TYPE);
		} else if ("mms".equals(type)) {
			String subject = cursor.getString(ViewMessageActivity.COLUMN_MMS_SUBJECT);
			// Without a subject mBody stays null, and MessageListItem shows it as empty text.
			if (subject != null)
				mBody = new EncodedStringValue(cursor.getInt(ViewMessageActivity.COLUMN_MMS_SUBJECT_CHARSET),
						PduPersister.getBytes(subject)).getString();
			// MMS dates are in seconds
			mDate = cursor.getLong(ViewMessageActivity.COLUMN_MMS_DATE) * 1000L;
			// For both types mBoxId is the value MessageListItem tests to place the message on the
			// right or the left.
			mBoxId = cursor.getInt(ViewMessageActivity.COLUMN_MMS_MESSAGE_BOX);
		} else {
			throw new MmsException("Unknown type of the message: " + type);
		}
	}

	public boolean isSms() {
		return "sms".equals(mType);
	}
}
