package com.zaldavan.attr;

import java.sql.SQLException;
import java.util.Hashtable;

/**
 * The attributes of one attribute map, and their values per owner id. The value tables hold Attr
 * keys.
 */
public interface AttrManager {
	Attr getAttr(String name);

	Attr[] getAttrs();

	String[] getAttrNames();

	/**
	 * The attributes that may hold several value rows per owner.
	 */
	Attr[] getMultiAttrs();

	/**
	 * A List for a multi-valued attribute, otherwise the value or null.
	 */
	Object getAttrValue(long id, String attrName) throws SQLException;

	/**
	 * Keeps the values already stored. setAttrValues replaces them instead.
	 */
	void addAttrValues(long id, Hashtable attrValues) throws SQLException;

	void setAttrValues(long id, Hashtable attrValues) throws SQLException;

	void removeAttrValues(long id, Attr attr) throws SQLException;
}
