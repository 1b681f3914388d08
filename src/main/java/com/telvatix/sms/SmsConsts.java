package com.telvatix.sms;

import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class SmsConsts {

	/** Conversation list; the "simple" form has recipient_ids and message_count per thread. */
	public static final Uri AllThreadsUri = Uri.parse("content://mms-sms/conversations?simple=true");

	/** For Phone.CONTENT_URI look-ups by number; callers read the name from column 0. */
	public static final String[] CALLER_ID_PROJECTION = new String[] {
		Phone.DISPLAY_NAME,
		Phone.NUMBER
	};
}
