/*
 * Bean for a named item with a Joda creation time. The no-argument constructor and setters let a
 * message converter build it from a request body, as the POST handler of ItemController does.
 */
package com.ixnerex.library.example;

import java.io.Serializable;

import org.joda.time.DateTime;

public class Item implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private DateTime createdAt;

	public Item() {
	}

	public Item(String name, DateTime createdAt) {
		this.name = name;
		this.createdAt = createdAt;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DateTime getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(DateTime createdAt) {
		this.createdAt = createdAt;
	}
}
