/*
 * Checks Contact's vCard 2.1 writer and reader against each other. A contact with every field set
 * is written by toVCard, parsed by setVCard and written again, and the two texts must match. The
 * fields include two mobiles, an empty region, a colon in the notes and a 300-byte photo. The
 * malformed cases show that setVCard rejects text without a BEGIN line and that a card cut short
 * keeps the properties completed before the cut.
 */
package com.telvatix.contact;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** vCard 2.1 as Contact writes and reads it: the contact sync's record. */
@RunWith(RobolectricTestRunner.class)
public class ContactVCardTest {

	/**
	 * Collects toVCard's output in memory and returns it as a string in the platform default
	 * charset.
	 */
	private static String card(Contact c) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		c.toVCard(os);
		return os.toString();
	}

	@Test
	public void roundTripKeepsEveryField() {
		Contact c = new Contact();
		c.setFamilyName("Lee");
		c.setGivenName("Ann");
		c.setHomePhone("02055501001");
		c.setWorkPhone("02055501002");
		c.addMobilePhone("+86 138-0000-0001");
		c.addMobilePhone("13800000002");
		c.setHomeEmail("ann@home.example");
		c.setWorkEmail("ann@work.example");
		c.setImQQ("10001");
		c.setImMSN("ann@msn.example");
		c.setCompany("Example Co");
		c.setPosition("Engineer");
		c.setHAStreet("1 Home St");
		c.setHACity("Hcity");
		c.setHARegion("Hregion");
		c.setHAPoCode("100001");
		c.setHAcountry("CN");
		c.setWAStreet("2 Work Rd");
		c.setWACity("Wcity");
		// The region is set to an empty string on purpose: the reader must hand back "" for it,
		// not null.
		c.setWARegion("");
		c.setWAPoCode("200002");
		c.setWAcountry("CN");
		c.setNotes("note: with colon");
		c.setwebpage("http://www.example.com/ann");
		byte[] photo = new byte[300];
		// i * 7 cast to byte wraps past 127, so the photo holds negative bytes too; for example, i
		// = 20 gives 140, stored as -116.
		for (int i = 0; i < photo.length; i++)
			photo[i] = (byte) (i * 7);
		c.setPhoto(photo);

		String text = card(c);
		assertTrue(text.startsWith("BEGIN:VCARD\r\nVERSION:2.1\r\n"));
		assertTrue(text.endsWith("END:VCARD\r\n"));
		// Both mobiles share one TEL;CELL line, separated by a semicolon. The "+86 138-0000-0001"
		// entry is written as 13800000001, without the country prefix, spaces or hyphens.
		assertTrue(text.contains("TEL;CELL:13800000001;13800000002\r\n"));

		Contact r = new Contact();
		assertTrue(r.setVCard(text));
		// With no display name set, the reader derives one as family name then given name with no
		// separator.
		assertEquals("LeeAnn", r.getDisplayName());
		assertEquals("Lee", r.getFamilyName());
		assertEquals("Ann", r.getGivenName());
		assertEquals("02055501001", r.getHomePhone());
		assertEquals("02055501002", r.getWorkPhone());
		assertEquals(Arrays.asList("13800000001", "13800000002"), r.getMobilePhone());
		assertEquals("ann@home.example", r.getHomeEmail());
		assertEquals("ann@work.example", r.getWorkEmail());
		assertEquals("10001", r.getImQQ());
		assertEquals("ann@msn.example", r.getImMSN());
		assertEquals("Example Co", r.getCompany());
		assertEquals("Engineer", r.getPosition());
		assertEquals("1 Home St", r.getHAStreet());
		assertEquals("Hcity", r.getHACity());
		assertEquals("Hregion", r.getHARegion());
		assertEquals("100001", r.getHAPoCode());
		assertEquals("CN", r.getHAcountry());
		assertEquals("2 Work Rd", r.getWAStreet());
		assertEquals("Wcity", r.getWACity());
		assertEquals("", r.getWARegion());
		assertEquals("200002", r.getWAPoCode());
		assertEquals("CN", r.getWAcountry());
		assertEquals("note: with colon", r.getNotes());
		assertEquals("http://www.example.com/ann", r.getwebpage());
		assertArrayEquals(photo, r.getPhoto());
		// written again, the card is the same text
		assertEquals(text, card(r));
	}

	@Test
	public void malformedCardKeepsWhatCameBefore() {
		Contact none = new Contact();
		// Text without a BEGIN:VCARD line makes setVCard return false and set no field.
		assertFalse(none.setVCard("N:Lee;Ann\r\nEND:VCARD\r\n"));
		assertNull(none.getFamilyName());

		// cut off inside the last property: no CRLF after it, no END
		Contact r = new Contact();
		// Returns true although the text stops inside a property. The completed N line is kept,
		// the EMAIL line leaves the work email null, and the unterminated TEL line adds no mobile.
		assertTrue(r.setVCard("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee;Ann\r\nEMAIL;INTERNET:no-at-sign\r\nTEL;CELL:138000"));
		assertEquals("Lee", r.getFamilyName());
		assertEquals("Ann", r.getGivenName());
		assertNull(r.getWorkEmail());
		assertTrue(r.getMobilePhone().isEmpty());

		// cut off inside the photo: its END never comes
		Contact p = new Contact();
		// The photo's data never ends, yet the name parsed before it stays set.
		assertTrue(p.setVCard("BEGIN:VCARD\r\nN:Lee;Ann\r\nPHOTO;ENCODING=b;TYPE=JPEG:/9j/4AAQ\r\n"));
		assertEquals("Ann", p.getGivenName());
	}
}
