/*
 * Static factories that wrap results in Spring ResponseEntity objects. Snapshot builds full,
 * partial or not-modified snapshot replies carrying Last-Modified, Cache-Control and
 * X-Snapshot-Version. Cached adds only a max-age header to a result-and-summary map. The top-level
 * methods return bare statuses or an uncached result map. All headers come from the two private
 * buildHeaders overloads, which share one formatter.
 */
package com.ixnerex.library.api.request;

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
import org.springframework.http.ResponseEntity;
import org.springframework.util.CollectionUtils;

@Deprecated
public class ResponseEntityBuilder {

	private static TimeZone				GMT			= TimeZone.getTimeZone("GMT");
	private static final String[]			DATE_FORMATS		= new String[] { "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM dd HH:mm:ss yyyy" };

	/**
	 * Built from the first pattern only, with English day and month names in GMT, so header dates
	 * don't depend on the server's locale or zone.
	 */
	private static final DateTimeFormatter	formatter	= DateTimeFormat.forPattern(DATE_FORMATS[0]).withLocale(Locale.ENGLISH).withZone(DateTimeZone.forTimeZone(GMT));

	public static class Snapshot {

		public static <T> ResponseEntity<List<T>> all(List<T> all, Date lastModified,Integer maxAge,String snapshotVersion) {
			// TOTAL maps to 200, so a full snapshot is a plain OK response with the whole list as
			// its body.
			return new ResponseEntity<List<T>>(all, buildHeaders(lastModified, maxAge, snapshotVersion), ApiResponseStatus.TOTAL.getStatus());
		}

		public static <T> ResponseEntity<Object> partial(List<T> adds, List<T> deletes, Date lastModified,Integer maxAge,String snapshotVersion) {
			// The body keeps only the non-empty lists, so when both are empty the client receives
			// an empty map with status 206.
			return new ResponseEntity<Object>(buildUpdateBody(adds, deletes), buildHeaders(lastModified, maxAge, snapshotVersion), ApiResponseStatus.PARTIAL.getStatus());
		}

		public static <T> ResponseEntity<T> notModified(Date lastModified,Integer maxAge,String snapshotVersion) {
			// No body is sent, but the headers are built exactly as for a full reply.
			return new ResponseEntity<T>(null, buildHeaders(lastModified, maxAge, snapshotVersion), ApiResponseStatus.NOT_MODIFIED.getStatus());
		}
		
		private static <T> Object buildUpdateBody(List<T> adds, List<T> deletes) {

			Map<String,List<T>> map=new HashMap<String, List<T>>();
			
			// CollectionUtils.isEmpty treats null and empty the same way, so either case leaves
			// the key out.
			if (!CollectionUtils.isEmpty(adds)) {
				map.put("adds", adds);
			}
			if (!CollectionUtils.isEmpty(deletes)) {
				map.put("deletes", deletes);
			}
			return map;
		}
	}

	public static class Cached {

		public static <T> ResponseEntity<Object> result(List<T> result, Object resultSummary,Integer maxAge) {
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("result",result);
			map.put("summary", resultSummary);
			// Only Cache-Control is sent here; a null maxAge is concatenated as the text null.
			return new ResponseEntity<Object>(map, buildHeaders(maxAge), ApiResponseStatus.OK.getStatus());
		}

	}
	
	public static ResponseEntity ok() {
		return new ResponseEntity(HttpStatus.OK);
	}
	
	public static ResponseEntity accepted() {
		return new ResponseEntity(HttpStatus.ACCEPTED);
	}
	
	public static <T> ResponseEntity<Object> result(List<T> results, Object resultSummary) {
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("result",results);
		map.put("summary", resultSummary);
		// Same map shape as Cached.result, but with no headers at all.
		return new ResponseEntity<Object>(map, ApiResponseStatus.OK.getStatus());
	}
	
	private static HttpHeaders buildHeaders(Integer maxAge) {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Cache-Control", "max-age=" + maxAge);
		return headers;
	}

	private static HttpHeaders buildHeaders(Date lastModified, Integer maxAge, String snapshotVersion) {
		HttpHeaders headers = new HttpHeaders();
		// lastModified is dereferenced here, so every Snapshot factory needs a non-null date.
		headers.add("Last-Modified", formatter.print(lastModified.getTime()));
		headers.add("Cache-Control", "max-age=" + maxAge);
		// The version string is sent exactly as given.
		headers.add("X-Snapshot-Version", snapshotVersion);
		return headers;
	}
}
