package com.zaldavan.attr.impl;

import com.zaldavan.attr.Attr;

/**
 * An attribute of an attribute map and where its values are stored.
 */
public class DefaultAttr implements Attr {
	private final String name;
	private String columnName;
	/**
	 * These package-visible fields are filled by DefaultAttrManager as it reads the map file.
	 */
	String tableName;
	int type;
	boolean multi;
	boolean notNull;
	String level;

	public DefaultAttr(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColName() {
		return columnName;
	}

	public String getTableName() {
		return tableName;
	}

	public boolean isMulti() {
		return multi;
	}

	public boolean isNotNull() {
		return notNull;
	}

	/**
	 * "base" or "simple": how soon a query returns the attribute.
	 */
	public String getLevel() {
		return level;
	}
}
