/*
 * Runs one call-log record through CallLogManager's add, read, update and delete cycle on freshly
 * started stubs. addCallLog returns a key, getItemContent returns the record's text in
 * "FIELD:value" form, updateCallLog merges a partial record into it, and deleteCallLog removes it.
 */
package com.telvatix.contact;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrerio.stubs.Stubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.talrerio.stubs.StubRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(StubRunner.class)
public class CallLogManagerTest {
	@Before
	public void setUp() {
		// Stubs.start runs before each test, so the manager works against stubs that hold nothing
		// from an earlier test.
		Stubs.start();
	}

	@Test
	public void addReadUpdateDelete() {
		CallLogManager clm = new CallLogManager(RuntimeEnvironment.getApplication());
		CallHistory call = new CallHistory();
		call.setNumber("10086");
		call.setDate("1700000000000");
		call.setDuration("65");
		call.setType("1");
		// The returned key is the handle every later read, update, delete and exists call uses.
		String key = clm.addCallLog(call);

		String content = new String(clm.getItemContent(key));
		assertTrue(content, content.contains("NUMBER:10086"));
		assertTrue(content, content.contains("DURATION:65"));

		CallHistory changed = new CallHistory();
		changed.setDuration("120");
		// changed carries only a duration, and the number still reads back below, so an update
		// merges the given fields into the stored record instead of replacing it.
		assertTrue(clm.updateCallLog(key, changed));
		content = new String(clm.getItemContent(key));
		assertTrue(content, content.contains("NUMBER:10086"));
		assertTrue(content, content.contains("DURATION:120"));

		assertTrue(clm.deleteCallLog(key));
		assertFalse(clm.exists(key));
	}
}
