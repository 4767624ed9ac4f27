/*
 * Stand-in for the maker's id and name pair.
 */
package com.eltevel.utils.bean;

import com.eltevel.utils.lang.BaseObject;

public class IdName<T> extends BaseObject<T> {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public IdName(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
