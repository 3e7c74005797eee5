/*
 * Checks the response entity builders: ResponseEntityBuilder's envelope of item or items beside
 * optional parts, SnapshotResponseEntityBuilder's full, partial and not-modified answers with
 * their cache headers, and the deprecated static builder's matching forms. It also checks that
 * combinations the builders refuse fail with a message.
 */
package com.ixnerex.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnerex.library.api.response.builder.ResponseEntityBuilder;
import com.ixnerex.library.api.response.builder.SnapshotResponseEntityBuilder;
import com.ixnerex.library.api.utils.DateUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class ResponseBuildersTest {

	private static final List<String> LIST = Arrays.asList("a", "b");
	/**
	 * A fixed instant with a nonzero millisecond part, shared by every test that checks
	 * Last-Modified.
	 */
	private static final Date DATE = new Date(1767225600123L);

	/**
	 * Enveloped answers carry a Map body, so the cast lets the tests read its keys.
	 */
	private static Map<?, ?> body(ResponseEntity<?> entity) {
		return (Map<?, ?>) entity.getBody();
	}

	private static void assertHeaders(HttpHeaders headers, String maxAge, String version) throws Exception {
		// Both sides are cut to whole seconds, so the check holds whether or not the header kept
		// the milliseconds.
		assertEquals(DATE.getTime() / 1000, DateUtils.parseDate(headers.getFirst("Last-Modified")).getTime() / 1000);
		assertEquals("max-age=" + maxAge, headers.getCacheControl());
		assertEquals(version, headers.getFirst("X-Snapshot-Version"));
	}

	@Test
	public void itemOrListGoesBesideItsParts() {
		// A single result goes under item, accepted() gives 202, and no Cache-Control is set
		// unless cached is called.
		ResponseEntity<?> entity = new ResponseEntityBuilder<String>().result("one").paginated(0, 1, 1).accepted().build();
		assertEquals(HttpStatus.ACCEPTED, entity.getStatusCode());
		assertEquals("one", body(entity).get("item"));
		assertEquals(null, entity.getHeaders().getCacheControl());
		// Cast to Object, the list is still seen as a list and goes under items, and the summary
		// goes under summary_matrix.
		entity = new ResponseEntityBuilder<Object>().result((Object) LIST).summarized(Collections.singletonMap("n", 2)).ok().build();
		assertEquals(LIST, body(entity).get("items"));
		assertEquals(Collections.singletonMap("n", 2), body(entity).get("summary_matrix"));
	}

	@Test
	public void bareListOrItemAtRootIsRefused() {
		// Two combinations are expected to fail at build with a message naming the root level: a
		// list with no other parts, and an item with sorting, currencies and caching.
		for (ResponseEntityBuilder<String> builder : Arrays.asList(new ResponseEntityBuilder<String>().result(LIST),
				new ResponseEntityBuilder<String>().result("one").sorted(Collections.emptyList())
						.selectableCurrencies(Collections.emptyList()).cached(10))) {
			try {
				builder.ok().build();
				fail();
			} catch (RuntimeException e) {
				assertTrue(e.getMessage().contains("root level"));
			}
		}
	}

	@Test
	public void snapshotAnswersAllPartialOrNotModified() throws Exception {
		// all() sends the list itself as the body with status 200, along with Last-Modified, a
		// max-age and the version header.
		ResponseEntity<?> all = new SnapshotResponseEntityBuilder<String>().all(LIST).lastModified(DATE).cached(30, "v2").build();
		assertEquals(HttpStatus.OK, all.getStatusCode());
		assertEquals(LIST, all.getBody());
		assertHeaders(all.getHeaders(), "30", "v2");
		// Adds and deletes give 206 under added and deleted, and no header is set when none was
		// asked for.
		ResponseEntity<?> partial = new SnapshotResponseEntityBuilder<String>().adds(LIST).deletes(Arrays.asList("c")).build();
		assertEquals(HttpStatus.PARTIAL_CONTENT, partial.getStatusCode());
		assertEquals(LIST, body(partial).get("added"));
		assertEquals(Arrays.asList("c"), body(partial).get("deleted"));
		assertTrue(partial.getHeaders().isEmpty());
		assertEquals(HttpStatus.NOT_MODIFIED, new SnapshotResponseEntityBuilder<String>().notModified().build().getStatusCode());
	}

	@Test
	public void snapshotRefusesAllBesideAddsOrDeletes() {
		// Each pass tries one way of mixing all with adds or deletes, in either order, and each
		// must be refused.
		for (int i = 0; i < 3; i++) {
			SnapshotResponseEntityBuilder<String> builder = new SnapshotResponseEntityBuilder<String>();
			try {
				if (i == 0) {
					builder.adds(LIST).all(LIST);
				} else if (i == 1) {
					builder.deletes(LIST).all(LIST);
				} else {
					builder.all(LIST).deletes(LIST);
				}
				fail();
			} catch (RuntimeException e) {
				assertTrue(e.getMessage().startsWith("Cannot add"));
			}
		}
	}

	@Test
	@SuppressWarnings("deprecation")
	public void deprecatedBuilderAnswersEachForm() throws Exception {
		ResponseEntity<List<String>> all = com.ixnerex.library.api.request.ResponseEntityBuilder.Snapshot.all(LIST, DATE, 30, "v1");
		assertEquals(HttpStatus.OK, all.getStatusCode());
		assertHeaders(all.getHeaders(), "30", "v1");
		ResponseEntity<Object> partial = com.ixnerex.library.api.request.ResponseEntityBuilder.Snapshot.partial(LIST, null, DATE, 5, "v1");
		assertEquals(HttpStatus.PARTIAL_CONTENT, partial.getStatusCode());
		// With null deletes, the body holds only the adds key, since equality with a one-entry map
		// rules out any other key.
		assertEquals(Collections.singletonMap("adds", LIST), partial.getBody());
		assertEquals(HttpStatus.NOT_MODIFIED,
				com.ixnerex.library.api.request.ResponseEntityBuilder.Snapshot.notModified(DATE, 5, "v1").getStatusCode());
		// The cached result form sets a max-age and puts the second argument under summary.
		ResponseEntity<Object> cached = com.ixnerex.library.api.request.ResponseEntityBuilder.Cached.result(LIST, "sum", 10);
		assertEquals("max-age=10", cached.getHeaders().getCacheControl());
		assertEquals("sum", body(cached).get("summary"));
		assertEquals(LIST, body(com.ixnerex.library.api.request.ResponseEntityBuilder.result(LIST, null)).get("result"));
		assertEquals(HttpStatus.OK, com.ixnerex.library.api.request.ResponseEntityBuilder.ok().getStatusCode());
		assertEquals(HttpStatus.ACCEPTED, com.ixnerex.library.api.request.ResponseEntityBuilder.accepted().getStatusCode());
	}
}
