/*
 * Checks that ApiResponseFactory.create keeps the data, takes over a given meta map, and turns a
 * null meta into an empty map that can still be added to.
 */
package com.ixnerex.library.api.domain.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class ApiResponseFactoryTest {

	@Test
	public void createCopiesTheMetaAndLeavesANullOneEmpty() {
		ApiResponse<String> response = ApiResponseFactory.create("data", Collections.singletonMap("total", "1"));
		assertEquals("data", response.getData());
		assertEquals(Collections.singletonMap("total", "1"), response.getMeta());

		ApiResponse<String> bare = ApiResponseFactory.create("data", null);
		assertTrue(bare.getMeta().isEmpty());
		// Adding after a null meta shows the empty map is writable, not a fixed empty one.
		bare.addMetaProperty("page", 2);
		assertEquals(2, bare.getMeta().get("page"));
	}
}
