/*
 * Checks CallHistory's VCALLLOG handling. Parsing fills the number, date, duration, type and new
 * flag and keeps the text as content. Formatting and parsing again keeps the hash, and getCV maps
 * the fields to CallLog columns. A truncated record keeps the fields read before the break.
 */
package com.telvatix.contact;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.provider.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VCALLLOG text as CallHistory writes and reads it: the call log sync's record. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

	/**
	 * The NAME value contains ": ", so the whole "Ann: Lee" must come back, not just the part
	 * after its last colon.
	 */
	private static final String REC = "BEGIN:VCALLLOG\r\nVERSION:1.0\r\nNUMBER:13800000001\r\n"
			+ "DATETIME:1300000000000\r\nDURATION:65\r\nTYPE:2\r\nISNEW:0\r\nNAME:Ann: Lee\r\nEND:VCALLLOG\r\n";

	@Test
	public void roundTripKeepsEveryField() {
		CallHistory c = new CallHistory();
		c.parserVOneCallLog(REC);
		assertEquals("13800000001", c.getNumber());
		assertEquals("1300000000000", c.getDate());
		assertEquals("65", c.getDuration());
		assertEquals("2", c.getType());
		assertEquals("0", c.getIsNew());
		assertEquals(REC, c.getContent());

		CallHistory r = new CallHistory();
		r.parserVOneCallLog(c.formatvOneCallLog());
		assertEquals(c.getHash(), r.getHash());

		ContentValues cv = r.getCV();
		assertEquals("13800000001", cv.getAsString(CallLog.Calls.NUMBER));
		assertEquals("65", cv.getAsString(CallLog.Calls.DURATION));
		assertEquals("Ann: Lee", cv.getAsString(CallLog.Calls.CACHED_NAME));
	}

	@Test
	public void malformedRecordKeepsWhatCameBefore() {
		CallHistory c = new CallHistory();
		// The last line has no CRLF and there is no END line. NUMBER is still read, but the
		// duration stays null and getCV leaves out the DURATION column.
		c.parserVOneCallLog("BEGIN:VCALLLOG\r\nNUMBER:13800000001\r\nDURATION:6");
		assertEquals("13800000001", c.getNumber());
		assertNull(c.getDuration());
		assertFalse(c.getCV().containsKey(CallLog.Calls.DURATION));
	}
}
