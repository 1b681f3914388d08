/*
 * Expects compareVersion to compare dotted parts as numbers, to treat missing trailing parts as
 * zero, and to order a trailing letter after the number.
 */
package com.software.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpdateManagerTest {

	@Test
	public void comparesVersionsPartByPart() {
		assertTrue(UpdateManager.compareVersion("1.10", "1.9") > 0);
		assertTrue(UpdateManager.compareVersion("1.2", "1.2.1") < 0);
		assertTrue(UpdateManager.compareVersion("2.0", "1.99.9") > 0);
		assertTrue(UpdateManager.compareVersion("1.2b", "1.2a") > 0);
		assertEquals(0, UpdateManager.compareVersion("1.0", "1.0.0"));
	}
}
