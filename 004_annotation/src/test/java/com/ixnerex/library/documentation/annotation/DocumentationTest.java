/*
 * Checks that @Documentation is still readable by reflection at run time and returns its data
 * text.
 */
package com.ixnerex.library.documentation.annotation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DocumentationTest {

	@Documentation(data = "Answers the item.")
	public void documented() {
	}

	@Test
	public void dataIsReadableAtRunTime() throws Exception {
		// getMethod finds only public methods, so documented must stay public for this lookup to
		// work.
		Documentation documentation = getClass().getMethod("documented").getAnnotation(Documentation.class);
		assertEquals("Answers the item.", documentation.data());
	}
}
