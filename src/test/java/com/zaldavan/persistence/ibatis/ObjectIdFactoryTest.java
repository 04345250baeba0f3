/*
 * Checks that ObjectIdFactory counts each key on its own: every call adds one to that key's last
 * id, and an unused key starts at 1.
 */
package com.zaldavan.persistence.ibatis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ObjectIdFactoryTest {
	@Test
	public void idsOfAKeyIncreaseAndKeysCountApart() {
		long first = ObjectIdFactory.getObjectId("test.first");
		assertEquals(first + 1, ObjectIdFactory.getObjectId("test.first"));
		assertEquals(1, ObjectIdFactory.getObjectId("test.second"));
		assertEquals(first + 2, ObjectIdFactory.getObjectId("test.first"));
	}
}
