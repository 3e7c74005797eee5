/*
 * Serves an in-memory list of items with four operations: a paged listing, a lookup by position, a
 * snapshot, and an append. The append also moves lastChange forward, and the snapshot compares the
 * client's date with lastChange to answer not-modified. The copy-on-write list and the volatile
 * date let concurrent requests read them without locking.
 */
package com.ixnerex.library.example;

import com.ixnerex.library.api.exception.ApiException;
import com.ixnerex.library.api.request.paging.Paging;
import com.ixnerex.library.api.request.paging.PagingInfo;
import com.ixnerex.library.api.response.builder.ResponseEntityBuilder;
import com.ixnerex.library.api.response.builder.SnapshotResponseEntityBuilder;
import com.ixnerex.library.api.snapshot.ApiSnapshotRequest;
import com.ixnerex.library.documentation.annotation.Documentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Items kept in memory; an item's id is its position in the list.
 */
@Controller
@RequestMapping("/items")
public class ItemController {

	/**
	 * Copy-on-write, so each reader iterates a stable array while add replaces it.
	 */
	private final List<Item> items = new CopyOnWriteArrayList<Item>();

	/**
	 * Starts at construction time, so a snapshot asked for before any add already has a date to
	 * compare with.
	 */
	private volatile Date lastChange = new Date();

	public ItemController() {
		items.add(new Item("first", new DateTime()));
		items.add(new Item("second", new DateTime()));
	}

	@RequestMapping(method = RequestMethod.GET)
	public ResponseEntity<Object> list(@Paging(limit = 10) PagingInfo paging) {
		// Works on a copy, so the size, the bounds and subList agree even if an add happens
		// meanwhile.
		List<Item> all = new ArrayList<Item>(items);
		int from = Math.min(paging.getOffset(), all.size());
		// With 2 items, offset 1 and limit 10 give from=1 and to=min(11,2)=2, one item; offset 5
		// gives from=2 and to=2, an empty page; a negative limit returns everything from the
		// offset. The long sum prevents int overflow for very large limits.
		int to = paging.getLimit() < 0 ? all.size() : (int) Math.min((long) from + paging.getLimit(), all.size());
		return new ResponseEntityBuilder<Item>().result(all.subList(from, to))
				.paginated(paging.getOffset(), paging.getLimit(), all.size()).cached(60).ok().build();
	}

	@Documentation(data = "The item at this position; 404 for an unknown id.")
	@RequestMapping(value = "/{id}", method = RequestMethod.GET)
	@ResponseBody
	public Item get(@PathVariable int id) {
		// Checked against the current size, because the id is only a position in the list.
		if (id < 0 || id >= items.size()) {
			throw new ApiException(HttpStatus.NOT_FOUND.value(), "Unknown item " + id);
		}
		return items.get(id);
	}

	@RequestMapping(value = "/snapshot", method = RequestMethod.GET)
	public ResponseEntity<Object> snapshot(ApiSnapshotRequest request) {
		// Reads the volatile field once, so the header date, the cache value and the comparison
		// all use the same instant.
		Date changed = lastChange;
		SnapshotResponseEntityBuilder<Item> builder = new SnapshotResponseEntityBuilder<Item>().lastModified(changed)
				.cached(60, String.valueOf(changed.getTime()));
		// Not modified when the client's date equals or is after the last change; with no such
		// date the full list is returned.
		if (request.getModifiedSince() != null && !request.getModifiedSince().before(changed)) {
			return builder.notModified().build();
		}
		return builder.all(new ArrayList<Item>(items)).build();
	}

	@RequestMapping(method = RequestMethod.POST)
	@ResponseBody
	public Item add(@RequestBody Item item) {
		items.add(item);
		// Updated after the add, so a snapshot that sees the new date also finds the new item in
		// the list.
		lastChange = new Date();
		return item;
	}
}
