/*
 * Fluent builder for snapshot sync replies. all() gives a full list with 200, adds() and deletes()
 * give a partial map with 206, and notModified() sets 304. The last status-setting call decides
 * the status. Mixing all with adds or deletes throws. Last-Modified (with milliseconds),
 * Cache-Control and X-Snapshot-Version are each sent only when set.
 */
package com.ixnerex.library.api.response.builder;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.util.CollectionUtils;

public class SnapshotResponseEntityBuilder<T> extends AbstractResponseEntityBuilder<T> {

	private static TimeZone					GMT			= TimeZone.getTimeZone("GMT");
	private static final String[]			DATE_FORMATS		= new String[] { "EEE, dd MMM yyyy HH:mm:ss.SSS zzz", "EEE, dd-MMM-yy HH:mm:ss.SSS zzz", "EEE MMM dd HH:mm:ss.SSS yyyy" };

	/**
	 * Only the first pattern is used; it includes milliseconds and is printed in English and GMT.
	 */
	private static final DateTimeFormatter	formatter	= DateTimeFormat.forPattern(DATE_FORMATS[0]).withLocale(Locale.ENGLISH).withZone(DateTimeZone.forTimeZone(GMT));

	private List<T>							all, adds, deletes;
	private Date							lastModified;
	private String							snapshotVersion;
	private Integer							maxAge;

	public SnapshotResponseEntityBuilder<T> all(List<T> all) {
		// Only non-null lists lock a mode, so all(null) followed by adds(x) is allowed.
		if (adds != null || deletes != null) {
			throw new RuntimeException("Cannot add all when adds or deletes is present");
		}
		this.httpStatus = HttpStatus.OK;
		this.all = all;
		return this;
	}

	public SnapshotResponseEntityBuilder<T> adds(List<T> adds) {
		if (all != null) {
			throw new RuntimeException("Cannot add 'adds' when 'all' is present");
		}
		this.adds = adds;
		this.httpStatus = HttpStatus.PARTIAL_CONTENT;
		return this;
	}

	public SnapshotResponseEntityBuilder<T> deletes(List<T> deletes) {
		if (all != null) {
			throw new RuntimeException("Cannot add 'deletes' when 'all' is present");
		}
		this.deletes = deletes;
		this.httpStatus = HttpStatus.PARTIAL_CONTENT;
		return this;
	}

	public SnapshotResponseEntityBuilder<T> notModified() {
		this.httpStatus = HttpStatus.NOT_MODIFIED;
		return this;
	}

	public SnapshotResponseEntityBuilder<T> lastModified(Date lastModified) {
		this.lastModified = lastModified;
		return this;
	}

	public SnapshotResponseEntityBuilder<T> cached(Integer maxAge, String snapshotVersion) {
		this.snapshotVersion = snapshotVersion;
		this.maxAge = maxAge;
		return this;
	}

	protected Object buildBody() {
		// A non-null all is returned as the bare list, even when empty, with no added or deleted
		// wrapper.
		if (all != null) {
			return all;
		}
		Map<String, List<T>> map = new HashMap<String, List<T>>();
		// The keys here are "added" and "deleted", unlike "adds" and "deletes" in the static
		// Snapshot factory.
		if (!CollectionUtils.isEmpty(adds)) {
			map.put("added", adds);
		}
		if (!CollectionUtils.isEmpty(deletes)) {
			map.put("deleted", deletes);
		}
		return map;
	}

	@Override
	protected HttpHeaders buildHeaders() {
		// A fresh header set is built on every call.
		HttpHeaders headers = new HttpHeaders();

		if (lastModified != null) {
			headers.add("Last-Modified", formatter.print(lastModified.getTime()));
		}

		if (maxAge != null) {
			headers.add("Cache-Control", "max-age=" + maxAge);
		}

		if (snapshotVersion != null) {
			headers.add("X-Snapshot-Version", snapshotVersion);
		}

		return headers;
	}

	@Override
	protected HttpStatus getStatus() {
		return httpStatus;
	}

}
