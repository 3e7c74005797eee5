/*
 * Tests the version module against a standalone MockMvc that holds only VersionController, with no
 * Spring context. It checks version lookup from Maven pom.properties on the test classpath,
 * changelog serving with a fallback text, how relative paths resolve, and the headers given to
 * HEAD requests.
 */
package com.ixnerex.library.version;

import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ixnerex.library.version.controller.VersionController;

import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

public class VersionControllerTest {

	private final MockMvc mvc = MockMvcBuilders.standaloneSetup(new VersionController()).build();

	@Test
	public void versionComesFromThePomPropertiesOfAnAcceptedGroup() throws Exception {
		// The result joins group, artifact and version with colons.
		assertEquals("com.ixnerex.sample:sample-app:1.2.3", MavenVersionExtractor.findOutVersion("com.ixnerex.sample", "sample-app"));
		// A group that is not accepted gives null even if it is on the classpath, and so does an
		// artifact whose properties are missing.
		assertNull(MavenVersionExtractor.findOutVersion("org.other", "other-app"));
		assertNull(MavenVersionExtractor.findArtifact("com.ixnerex.sample", "missing"));
		// In this setup /version still answers 200, but with an empty body.
		mvc.perform(get("/version")).andExpect(status().isOk()).andExpect(content().string(""));
	}

	@Test
	public void changelogServesTheResourceOrTheFallback() throws Exception {
		mvc.perform(get("/changelog")).andExpect(status().isOk()).andExpect(header().string("Content-Type", "text/plain"))
				.andExpect(content().string("Changes of the sample app\n"));
		// No html changelog resource is present, so the answer starts with the fallback text while
		// the content type still follows the requested form.
		mvc.perform(get("/changelog/html")).andExpect(header().string("Content-Type", "text/html"))
				.andExpect(content().string(startsWith("No version changelog information")));
		// A name containing ".." resolves like its plain target, and one that leaves the changelog
		// location gets the same answer as the missing html changelog instead of the file it
		// names.
		assertEquals(ChangeLogResolver.getChangelog("text"), ChangeLogResolver.getChangelog("html/../text"));
		assertEquals(ChangeLogResolver.getChangelog("html"),
				ChangeLogResolver.getChangelog("../META-INF/maven/com.ixnerex.sample/sample-app/pom.properties"));
	}

	@Test
	public void headAnswersTheHeadersWithoutABody() throws Exception {
		// Each HEAD answer must carry the plain-text content type, no-cache and the no-gzip marker
		// with an empty body, for the version path and the changelog path alike.
		for (String path : new String[] { "/version", "/changelog" }) {
			mvc.perform(request(HttpMethod.HEAD, path)).andExpect(status().isOk())
					.andExpect(header().string("Content-Type", "text/plain")).andExpect(header().string("Cache-Control", "no-cache"))
					.andExpect(header().string("no-gzip", "version-disabled-gzip")).andExpect(content().string(""));
		}
	}
}
