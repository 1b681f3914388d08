/*
 * Checks ContactManager against the stubbed contacts provider: add returns a row id, load reads a
 * Contact back, update replaces the whole card, and delete leaves nothing behind. A second test
 * writes a middle name straight into the provider's data rows. It then checks that load folds that
 * middle name into the given name, and that an update with the loaded contact keeps it that way.
 */
package com.telvatix.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.talrerio.stubs.Stubs;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.talrerio.stubs.StubRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(StubRunner.class)
public class ContactManagerTest {
	@Before
	public void setUp() {
		// Fresh stubs before each test, so the empty-list check after delete sees only this test's
		// contact.
		Stubs.start();
	}

	@Test
	public void addReadUpdateDelete() throws Exception {
		ContactManager cm = new ContactManager(RuntimeEnvironment.getApplication());
		Contact c = new Contact();
		c.setGivenName("三");
		c.setFamilyName("张");
		c.addMobilePhone("13800000001");
		c.setHomeEmail("zhang@example.com");
		// The returned id serves both as the key for load, update and delete and as the raw
		// contact id in the provider selection of the second test.
		long id = cm.add(c);

		Contact back = cm.load(id);
		assertEquals("三", back.getGivenName());
		assertEquals("张", back.getFamilyName());
		assertEquals(Arrays.asList("13800000001"), back.getMobilePhone());
		assertEquals("zhang@example.com", back.getHomeEmail());

		Contact changed = new Contact();
		changed.setGivenName("四");
		changed.setFamilyName("李");
		changed.addMobilePhone("13800000002");
		// changed sets no home email, so the null check below shows update drops any field the new
		// card leaves out.
		cm.update(id, changed);
		back = cm.load(id);
		assertEquals("四", back.getGivenName());
		assertEquals(Arrays.asList("13800000002"), back.getMobilePhone());
		// a replace is the whole card: a field it lacks is removed
		assertNull(back.getHomeEmail());

		cm.delete(id);
		assertFalse(cm.exists(id));
		// An empty getAllContactsList shows delete removed the contact itself, not only its data
		// rows.
		assertTrue(cm.getAllContactsList().isEmpty());
	}

	/** A middle name set on the phone follows the given name, and stays one through a round trip. */
	@Test
	public void middleNameFollowsTheGivenName() throws Exception {
		Contact c = new Contact();
		c.setVCard("BEGIN:VCARD\r\nN:Lee;Ann\r\nEND:VCARD\r\n");
		ContactManager cm = new ContactManager(RuntimeEnvironment.getApplication());
		long id = cm.add(c);
		ContentValues middle = new ContentValues();
		middle.put(StructuredName.MIDDLE_NAME, "Marie");
		// Writes MIDDLE_NAME directly into this raw contact's structured-name data row, outside
		// ContactManager, as an edit made on the phone would.
		RuntimeEnvironment.getApplication().getContentResolver().update(Data.CONTENT_URI, middle,
				Data.RAW_CONTACT_ID + "=" + id + " AND " + Data.MIMETYPE + "='" + StructuredName.CONTENT_ITEM_TYPE + "'", null);

		// load joins given and middle names with a space: "Ann" and "Marie" read as "Ann Marie".
		assertEquals("Ann Marie", cm.load(id).getGivenName());
		// Feeding the loaded contact back to update must leave the joined name reading the same,
		// so the middle name is not turned into a second copy inside the given name.
		cm.update(id, cm.load(id));
		assertEquals("Ann Marie", cm.load(id).getGivenName());
		cm.delete(id);
	}
}
