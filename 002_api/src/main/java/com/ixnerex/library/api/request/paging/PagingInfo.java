package com.ixnerex.library.api.request.paging;

/**
 * Offset and limit of a page, from the {@link Paging} defaults until the request overrides them.
 */
public class PagingInfo {

	private int offset;
	private int limit;

	public PagingInfo(Paging paging) {
		this.offset = paging != null ? paging.offset() : 0;
		this.limit = paging != null ? paging.limit() : -1;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
