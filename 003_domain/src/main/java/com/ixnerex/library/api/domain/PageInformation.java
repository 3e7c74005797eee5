/*
 * Paging block of a response, with limit, offset and total held as Integer so that any of them can
 * stay null instead of defaulting to zero.
 */
package com.ixnerex.library.api.domain;

import java.io.Serializable;

public class PageInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer limit;
	private Integer offset;
	private Integer total;

	public PageInformation() {
	}

	/**
	 * The order is limit, offset, total; all three are Integer, so swapping two of them still
	 * compiles.
	 */
	public PageInformation(Integer limit, Integer offset, Integer total) {
		this.limit = limit;
		this.offset = offset;
		this.total = total;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public Integer getOffset() {
		return offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}
}
