/*
 * Checks Sms's vMsg writer and parser. A full record must produce an exact CRLF text with its
 * fields in a fixed order. It must also parse back to the same values, content and hash, and map
 * to ContentValues. A record cut off inside a field keeps the fields parsed before it.
 */
package com.telvatix.sms;

import static org.junit.Assert.*;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** vMsg text as Sms writes and reads it: the SMS sync's record. */
@RunWith(RobolectricTestRunner.class)
public class SmsVMsgTest {

	@Test
	public void roundTripKeepsEveryField() {
		Sms s = new Sms();
		s.setAddress("13800000001");
		s.setName("Ann");
		s.setDate("1300000000000");
		s.setRead("0");
		s.setType("1");
		s.setBody("see you at 10:30, ok?");
		// Read "0" is written as ISREAD:false, and the body's colons and comma go out unescaped.
		String text = s.getContent();
		assertEquals("BEGIN:VMSG\r\nVERSION:1.0\r\nADDRESS:13800000001\r\nNAME:Ann\r\nDATETIME:1300000000000\r\n"
				+ "ISREAD:false\r\nTYPE:1\r\nCONTENT:see you at 10:30, ok?\r\nEND:VMSG\r\n", text);

		Sms r = new Sms(text);
		assertEquals("13800000001", r.getAddress());
		assertEquals("Ann", r.getName());
		assertEquals("1300000000000", r.getDate());
		assertEquals("0", r.getRead());
		assertEquals("1", r.getType());
		assertEquals("see you at 10:30, ok?", r.getBody());
		assertEquals(text, r.getContent());
		// Equal hashes for the built and the parsed copies show the hash depends only on the
		// fields carried through.
		assertEquals(s.getHash(), r.getHash());

		ContentValues cv = r.getCV();
		assertEquals("0", cv.getAsString("read"));
		assertEquals("see you at 10:30, ok?", cv.getAsString("body"));
		// getCV gives read as "0" and the body, and has no "name" key although a name was parsed.
		assertFalse(cv.containsKey("name"));
	}

	@Test
	public void malformedRecordKeepsWhatCameBefore() {
		// cut off in the last field: no CRLF after it, no END
		Sms r = new Sms("BEGIN:VMSG\r\nVERSION:1.0\r\nADDRESS:13800000001\r\nISREAD:true\r\nCONTENT:hal");
		assertEquals("13800000001", r.getAddress());
		// ISREAD:true parses back to "1"; the CONTENT line without a CRLF leaves the body null.
		assertEquals("1", r.getRead());
		assertNull(r.getBody());
	}
}
