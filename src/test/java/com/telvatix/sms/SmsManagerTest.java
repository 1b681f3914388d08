/*
 * Runs one message through SmsManager's add, read, update and delete on fresh stubs. addSms
 * returns a key, and getItemContent returns vMsg text in "FIELD:value" lines until the item is
 * deleted, after which it returns null.
 */
package com.telvatix.sms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrerio.stubs.Stubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.talrerio.stubs.StubRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(StubRunner.class)
public class SmsManagerTest {
	@Before
	public void setUp() {
		Stubs.start();
	}

	@Test
	public void addReadUpdateDelete() {
		SmsManager sm = new SmsManager(RuntimeEnvironment.getApplication());
		Sms sms = new Sms();
		sms.setAddress("13900000002");
		sms.setDate("1700000000000");
		sms.setRead("0");
		sms.setType("1");
		sms.setBody("晚上七点见");
		// The body is not ASCII, so the content checks show it survives storage; read "0" comes
		// back as ISREAD:false.
		String key = sm.addSms(sms);

		String content = new String(sm.getItemContent(key));
		assertTrue(content, content.contains("ADDRESS:13900000002"));
		assertTrue(content, content.contains("CONTENT:晚上七点见"));
		assertTrue(content, content.contains("ISREAD:false"));

		Sms read = new Sms();
		read.setRead("1");
		// An Sms with only read set changes that flag and leaves the body as it was.
		assertTrue(sm.updateSms(key, read));
		content = new String(sm.getItemContent(key));
		assertTrue(content, content.contains("ISREAD:true"));
		assertTrue(content, content.contains("CONTENT:晚上七点见"));

		assertTrue(sm.deleteSms(key));
		assertFalse(sm.exists(key));
		// After delete, exists is false and getItemContent gives null.
		assertNull(sm.getItemContent(key));
	}
}
