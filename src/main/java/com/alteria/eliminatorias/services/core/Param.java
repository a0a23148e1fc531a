/*
 * Pairs a request key with a value of any type, both fixed at construction, for Task and its
 * doExecute to read.
 */
package com.alteria.eliminatorias.services.core;

/**
 * One named request parameter. The value is sent through its toString().
 */
public class Param {

	private final String name;

	private final Object value;

	/**
	 * @param name the request key
	 * @param value the value to send; a param with a null name or value is not sent
	 */
	public Param(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

}
