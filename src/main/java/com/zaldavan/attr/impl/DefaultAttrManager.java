/*
 * Parses one XML attribute map when built, keeping its attributes by name in file order along with
 * the map's key column and database name. Reads, inserts and deletes of values then go through
 * named statements of that GeneralDB database. Each statement is given the attribute's table and
 * column, the key column and the owner id. A multi-valued attribute is read back as a List of
 * every matching row, a single one as the first row's value.
 */
package com.zaldavan.attr.impl;

import com.zaldavan.attr.Attr;
import com.zaldavan.attr.AttrManager;
import com.zaldavan.sql.GeneralDB;
import com.zaldavan.sql.SqlResult;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an attribute map file from the class path. Each attribute value is a row of the
 * attribute's table holding the map's key column and the attribute's column.
 */
public class DefaultAttrManager implements AttrManager {
	/**
	 * GeneralDB turns a key such as this prefix plus "select" into the file
	 * com/zaldavan/attr/impl/SQL_DefaultAttrManager.xml and the statement named by the key.
	 */
	private static final String SQL = "com.zaldavan.attr.impl.DefaultAttrManager_";

	/**
	 * Insertion order is kept, so getAttrs and getAttrNames follow the file; a repeated name keeps
	 * its first place but takes the last element's settings.
	 */
	private final Map attrs = new LinkedHashMap();

	private final String keyColumn;

	private final String database;

	private DefaultAttrManager(String mapFile) {
		try {
			// A missing file gives null here; parse then throws, and the catch below reports the
			// map as unreadable.
			InputStream in = DefaultAttrManager.class.getClassLoader().getResourceAsStream(mapFile);
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			in.close();
			keyColumn = root.getAttribute("key");
			database = root.getAttribute("database");
			NodeList list = root.getElementsByTagName("attr");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				DefaultAttr attr = new DefaultAttr(e.getAttribute("name"));
				attr.setColumnName(e.getAttribute("column"));
				attr.tableName = e.getAttribute("table");
				// getAttribute gives "" for an absent attribute, so a missing type fails parseInt,
				// while a missing multi or notnull is read as false.
				attr.type = Integer.parseInt(e.getAttribute("type"));
				attr.multi = Boolean.valueOf(e.getAttribute("multi")).booleanValue();
				attr.notNull = Boolean.valueOf(e.getAttribute("notnull")).booleanValue();
				attr.level = e.getAttribute("level");
				attrs.put(attr.getName(), attr);
			}
		} catch (Exception e) {
			throw new RuntimeException("attribute map [" + mapFile + "] can not be read", e);
		}
	}

	/**
	 * No caching: every call reads and parses the file again.
	 */
	public static AttrManager getAttrManager(String mapFile) {
		return new DefaultAttrManager(mapFile);
	}

	public Attr getAttr(String name) {
		return (Attr) attrs.get(name);
	}

	public Attr[] getAttrs() {
		return (Attr[]) attrs.values().toArray(new Attr[attrs.size()]);
	}

	public String[] getAttrNames() {
		return (String[]) attrs.keySet().toArray(new String[attrs.size()]);
	}

	public Attr[] getMultiAttrs() {
		List multi = new ArrayList();
		for (Iterator it = attrs.values().iterator(); it.hasNext();) {
			DefaultAttr attr = (DefaultAttr) it.next();
			if (attr.isMulti()) multi.add(attr);
		}
		return (Attr[]) multi.toArray(new Attr[multi.size()]);
	}

	public Object getAttrValue(long id, String attrName) throws SQLException {
		DefaultAttr attr = (DefaultAttr) getAttr(attrName);
		// An unknown name gives null, the same as a single-valued attribute with no row.
		if (attr == null) return null;
		SqlResult result = GeneralDB.getGDB(database).accessDatabase(SQL + "select", params(id, attr));
		// Reads column 0 of every row; an owner with no values gets an empty list, not null.
		if (attr.isMulti()) {
			List values = new ArrayList();
			for (int i = 0; i < result.getRowCount(); i++) {
				values.add(result.getField(i, 0));
			}
			return values;
		}
		return result.getRowCount() > 0 ? result.getField(0, 0) : null;
	}

	/**
	 * A Collection value adds one row per element.
	 */
	public void addAttrValues(long id, Hashtable attrValues) throws SQLException {
		for (Enumeration keys = attrValues.keys(); keys.hasMoreElements();) {
			// The table's keys must be DefaultAttr objects, not names; any other key fails this
			// cast.
			DefaultAttr attr = (DefaultAttr) keys.nextElement();
			Object value = attrValues.get(attr);
			// A value that is not a Collection is wrapped as one element, so it inserts one row;
			// an empty Collection inserts none.
			Collection values = (value instanceof Collection) ? (Collection) value : Collections.singleton(value);
			for (Iterator it = values.iterator(); it.hasNext();) {
				// A fresh table per row, because VALUE is put into it and each insert needs its
				// own value.
				Hashtable params = params(id, attr);
				params.put("VALUE", it.next());
				GeneralDB.getGDB(database).accessDatabase(SQL + "insert", params);
			}
		}
	}

	/**
	 * Every row of each given attribute is deleted before the inserts, so a multi-valued attribute
	 * is replaced as a whole, not merged.
	 */
	public void setAttrValues(long id, Hashtable attrValues) throws SQLException {
		for (Enumeration keys = attrValues.keys(); keys.hasMoreElements();) {
			removeAttrValues(id, (Attr) keys.nextElement());
		}
		addAttrValues(id, attrValues);
	}

	public void removeAttrValues(long id, Attr attr) throws SQLException {
		GeneralDB.getGDB(database).accessDatabase(SQL + "delete", params(id, (DefaultAttr) attr));
	}

	/**
	 * These four names are all the statements receive; the table and column come from the
	 * attribute, the key column from the map.
	 */
	private Hashtable params(long id, DefaultAttr attr) {
		Hashtable params = new Hashtable();
		params.put("TABLE_NAME", attr.getTableName());
		params.put("KEY_NAME", keyColumn);
		params.put("FIELD_NAME", attr.getColName());
		params.put("ID", new Long(id));
		return params;
	}
}
