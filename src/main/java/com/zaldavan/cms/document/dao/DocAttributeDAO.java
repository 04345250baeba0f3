/*
 * Reads, updates, deletes and counts a document's dynamic attribute values, which are kept in one
 * single-value table plus per-group tables that AttrHelper.getAttrGroup maps from table name to
 * attribute lists. Every method is static and shares the logger, the "cmsdb" database handle and
 * the attribute manager set up once in the static block. Updates build UPDATE text directly,
 * taking column names and SQL literals from attribute definitions. Reads and counts go through
 * named statements filled from a Hashtable of parameters, then fold the result rows back into
 * DocAttribute objects or count maps.
 */
package com.zaldavan.cms.document.dao;

import com.zaldavan.attr.Attr;
import com.zaldavan.attr.AttrManager;
import com.zaldavan.attr.impl.DefaultAttr;
import com.zaldavan.cms.CMSFactory;
import com.zaldavan.cms.document.DBDocument;
import com.zaldavan.cms.document.DocAttribute;
import com.zaldavan.cms.document.util.AttrHelper;
import com.zaldavan.cms.document.util.DocumentUtil;
import com.zaldavan.log.Logger;
import com.zaldavan.sql.FuncSqlException;
import com.zaldavan.sql.GeneralDB;
import com.zaldavan.sql.SQLError;
import com.zaldavan.sql.SqlResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 文档动态属性多结构数据库访问对象
 */
public class DocAttributeDAO {

	/**
	 * Database handle shared by all methods; set once in the static block, and the class cannot be
	 * used if that fails.
	 */
	private static GeneralDB gdb = null;

	/**
	 * Logger for all methods; it falls back to the default logger when "cms.log" cannot be
	 * obtained.
	 */
	private static Logger log = null;

	/**
	 * Resolves attribute names to DefaultAttr definitions, which give the column name, type and
	 * multi flag used when building SQL.
	 */
	private static AttrManager am = null;

	// 初始化日志、数据库连接和属性管理器
	static {
		try {
			log = Logger.getLogger("cms.log");
		} catch (Throwable t) {
			log = Logger.getLogger();
		}

		// Unlike the logger, a database failure is not recovered: the error escapes the static
		// initializer, so class initialization fails and the class is unusable afterwards.
		try {
			gdb = GeneralDB.getGDB("cmsdb");
		} catch (Throwable t1) {
			log
					.error("Error when getGDB (cmsdb) in class initialize(com.zaldavan.cms.document.dao.DocAttributeDAO).");
			log.error(t1);
			throw new SQLError("Error occurs during Get GDB [cmsdb].", t1);
		}

		am = CMSFactory.getAttrManager();
	}

	/**
	 * 更新文档属性
	 * 
	 * @param attachid
	 *            (long)
	 * @param attachattrs
	 *            (Map)
	 * @return boolean
	 */
	public static boolean updateAttributes(long attachid, Map attachattrs) {
		// An empty or null map counts as success, which also avoids building an UPDATE with no SET
		// clause.
		if (attachattrs == null || attachattrs.size() == 0)
			return true;
		// The statement is built as text: each map key is looked up as an attribute, and its
		// column name and value2SQL literal are appended as "col=value,".
		StringBuffer sql = new StringBuffer(new StringBuffer("update ").append(
				DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME).append(" set ")
				.toString());
		Set keys = attachattrs.keySet();
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			String attrname = (String) it.next();
			// Each key must name an attribute known to the attribute manager, and the cast assumes
			// it is a DefaultAttr.
			DefaultAttr attr = (DefaultAttr) am.getAttr(attrname);
			DocAttribute docAttr = new DocAttribute(attr.getName(), attachattrs
					.get(attrname), attr.getType(), attr.isMulti());
			String colname = attr.getColName();
			Object colvalue = AttrHelper.value2SQL(docAttr);
			sql.append(colname);
			sql.append("=");
			sql.append(colvalue);
			sql.append(",");
		}
		// Drops the trailing comma left by the loop; the map is non-empty here, so at least one
		// "col=value," pair exists. Two attributes give "update T set c1=v1,c2=v2" before the
		// WHERE clause is added.
		sql = new StringBuffer(sql.substring(0, sql.length() - 1));
		sql.append(new StringBuffer(" where doc_id = ").append(attachid)
				.toString());
		SqlResult results = null;
		try {
			results = gdb.accessDatabase(sql.toString());
		} catch (Exception e) {
			log.error(e);
			return false;
		}
		// Success means at least one row changed; a document with no row in the single-value table
		// returns false, and so does a database exception, which is only logged.
		if (results == null || results.getEffectedRowCount() <= 0)
			return false;
		return true;
	}

	/**
	 * 批量更新文档的属性
	 * 
	 * @param attachid
	 *            (long[])
	 * @param attachattrs
	 *            (Map)
	 * @return boolean
	 */
	public static boolean updateAttributes(long[] attachid, Map attachattrs) {
		// Same as the single-id version, except the WHERE clause uses an IN list built from the id
		// array.
		if (attachattrs == null || attachattrs.size() == 0)
			return true;
		String strid = null;
		strid = DocumentUtil.LongArray2String(attachid);
		// A null or blank id string means no documents are targeted, so the method reports success
		// without touching the database.
		if (strid == null || strid.trim().equals(""))
			return true;
		StringBuffer sql = new StringBuffer(new StringBuffer("update ").append(
				DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME).append(" set ")
				.toString());
		Set keys = attachattrs.keySet();
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			String attrname = (String) it.next();
			DefaultAttr attr = (DefaultAttr) am.getAttr(attrname);
			DocAttribute docAttr = new DocAttribute(attr.getName(), attachattrs
					.get(attrname), attr.getType(), attr.isMulti());
			String colname = attr.getColName();
			Object colvalue = AttrHelper.value2SQL(docAttr);
			sql.append(colname);
			sql.append("=");
			sql.append(colvalue);
			sql.append(",");
		}
		sql = new StringBuffer(sql.substring(0, sql.length() - 1));
		// With ids {3, 7}, and assuming LongArray2String joins them with commas, the clause
		// becomes " where doc_id in ( 3,7)".
		sql.append(
				new StringBuffer(" where doc_id in ( ").append(strid).append(
						")").toString());
		SqlResult results = null;
		try {
			results = gdb.accessDatabase(sql.toString());
		} catch (Exception e) {
			log.error(e);
			return false;
		}
		// Returns true if any listed document row changed, even when some ids matched nothing.
		if (results == null || results.getEffectedRowCount() <= 0)
			return false;
		return true;
	}

	/**
	 * 删除文档属性表中的记录
	 * 
	 * @param docid
	 *            (long)
	 * @return int
	 * @throws SQLError
	 * @throws FuncSqlException
	 */
	public static int delete(long docid) throws SQLError, FuncSqlException {
		// Ids of zero or below return 0 without a query.
		if (docid <= 0)
			return 0;
		Hashtable params = new Hashtable();
		params.put("DOC_ID", String.valueOf(docid));
		SqlResult results = null;
		try {
			// Uses the named statement for this method with DOC_ID as a string; the result is the
			// number of rows removed.
			results = gdb.accessDatabase(
					"com.zaldavan.cms.document.dao.DocAttributeDAO_delete", params);
		} catch (Throwable t) {
			log
					.error(new StringBuffer(
							"Error when access Database (cmsdb) in method delete() with paramaters[")
							.append(params.toString())
							.append(
									"] of class com.zaldavan.cms.document.dao.DocAttributeDAO.")
							.toString());
			log.error(t);
			// FuncSqlException is rethrown unchanged; any other failure is wrapped in SQLError, so
			// callers see only the two declared types.
			if (t instanceof FuncSqlException) {
				throw (FuncSqlException) t;
			}
			throw new SQLError("Access Database Error.", t);
		}
		return results.getEffectedRowCount();
	}

	/**
	 * 删除附件表中的记录
	 * 
	 * @param docid
	 *            (long)
	 * @return int
	 * @throws SQLError
	 * @throws FuncSqlException
	 */
	public static int deleteAttachment(long docid) throws SQLError,
			FuncSqlException {
		// Unlike delete(long), there is no guard on the id, so any value reaches the statement.
		Hashtable params = new Hashtable();
		params.put("DOC_ID", String.valueOf(docid));
		SqlResult results = null;
		try {
			results = gdb
					.accessDatabase(
							"com.zaldavan.cms.document.dao.DocAttributeDAO_deleteAttachment",
							params);
		} catch (Throwable t) {
			log
					.error(new StringBuffer(
							"Error when access Database (cmsdb) in method deleteAttachment() with paramaters[")
							.append(params.toString())
							.append(
									"] of class com.zaldavan.cms.document.dao.DocAttributeDAO.")
							.toString());
			log.error(t);
			if (t instanceof FuncSqlException) {
				throw (FuncSqlException) t;
			}
			throw new SQLError("Access Database Error.", t);
		}
		return results.getEffectedRowCount();
	}

	/**
	 * 删除文档指定多值属性所在表中的记录
	 * 
	 * @param docid
	 *            long
	 * @param attrnames
	 *            String[]
	 * @return boolean
	 * @throws SQLError
	 * @throws FuncSqlException
	 */
	public static boolean delete(long docid, String[] attrnames)
			throws SQLError, FuncSqlException {
		// Returns true whatever happens, including when no table matches or a delete fails;
		// failures are only logged as warnings.
		Map ref = AttrHelper.getAttrGroup();
		if (ref == null || attrnames == null || attrnames.length == 0)
			return true;
		DefaultAttr tmpAttr = null;
		// Every group table is checked: the rows for docid are removed from a table when one of
		// the requested names matches an attribute in that table's list.
		Iterator it = ref.keySet().iterator();
		while (it.hasNext()) {
			String tableName = (String) it.next();
			ArrayList attrList = (ArrayList) ref.get(tableName);
			int len = 0;
			if (attrList != null)
				len = attrList.size();
			if (len == 0)
				continue;
			boolean ison = false;
			len = attrList.size();
			int _len = attrnames.length;
			for (int i = 0; i < len; i++) {
				tmpAttr = (DefaultAttr) attrList.get(i);
				// Scanning a table's list stops at the first single-valued attribute, so only
				// attributes listed before it can trigger the delete.
				if (!tmpAttr.isMulti())
					break;
				for (int j = 0; j < _len; j++) {
					if (tmpAttr.getName().equals(attrnames[j])) {
						// The delete targets every row of the document in that table, not just the
						// named attribute's column.
						String sql = new StringBuffer("delete from ").append(
								tableName).append(" where ")
								.append("doc_id")
								.append("=").append(docid).toString();
						try {
							gdb.accessDatabase(sql);
						} catch (Exception e) {
							log.warn("可能探测到了其他模块的动态属性,跳过...");
						}
						log
								.debug(new StringBuffer(
										"---->成功执行SQL[delete-动态属性]:")
										.append(sql).toString());
						// The flag and breaks ensure each table gets at most one DELETE, even when
						// several requested names match it.
						ison = true;
						break;
					}
				}
				if (ison)
					break;
			}
		}
		return true;
	}

	/**
	 * 获取文档的所有属性值
	 * 
	 * @param docid
	 *            (long)
	 * @return DocAttribute[]
	 * @throws SQLError
	 *             com.zaldavan.sql.SQLError
	 * @throws FuncSqlException
	 *             com.zaldavan.sql.FuncSqlException
	 */
	public static DocAttribute[] getDocAttributes(long docid)
			throws SQLError, FuncSqlException {
		// Without a group map there is nothing to read, so an empty array is returned rather than
		// null.
		Map ref = AttrHelper.getAttrGroup();
		if (ref == null)
			return new DocAttribute[0];
		ArrayList list = new ArrayList();
		String tableName = null;
		ArrayList attrList = null;
		int len = 0;
		DefaultAttr attr = null;
		DocAttribute docAttr = null;
		Object tmpObj = null;
		String colName = null;
		// 获得所有的属性
		Iterator it = ref.keySet().iterator();
		while (it.hasNext()) {
			tableName = (String) it.next();
			attrList = (ArrayList) ref.get(tableName);
			len = 0;
			if (attrList != null)
				len = attrList.size();
			if (len == 0)
				continue;
			// Each table is read with the same named statement, with the table name passed as a
			// parameter.
			Hashtable params = new Hashtable();
			params.put("DOC_ID", String.valueOf(docid));
			params.put("TABLE_NAME", tableName);
			SqlResult results = null;
			try {
				results = gdb
						.accessDatabase(
								"com.zaldavan.cms.document.dao.DocAttributeDAO_getDocAttributes",
								params);
			} catch (Exception e) {
				log.warn("可能探测到了其他模块的动态属性,跳过...");
				continue;
			}
			if (results == null || results.getRowCount() <= 0)
				continue;
			log.debug(new StringBuffer("---->成功执行SQL[select-动态属性]:").append(
					params.toString()).toString());
			// 多值属性
			ArrayList _list = new ArrayList();
			DocAttribute _docAttr = null;
			// Each row is read column by column using the upper-cased column name; columns missing
			// from the result or converting to null are skipped.
			for (int i = 0; i < results.getRowCount(); i++) {
				String debug = "";
				for (int j = 0; j < len; j++) {
					attr = (DefaultAttr) attrList.get(j);
					colName = attr.getColName().toUpperCase();
					tmpObj = null;
					try {
						tmpObj = results.getField(i, colName);
					} catch (Exception e) {
						continue;
					}
					tmpObj = AttrHelper.value2Attr(attr, tmpObj);
					if (tmpObj == null)
						continue;
					docAttr = new DocAttribute(attr.getName(), tmpObj, attr
							.getType(), attr.isMulti());
					// Single-valued attributes give one DocAttribute per row. Multi-valued values
					// are gathered across all rows into _list, and _docAttr keeps the last
					// multi-valued attribute seen for its name and type.
					if (attr.isMulti()) {
						_list.add(tmpObj);
						_docAttr = docAttr;
					} else {
						list.add(docAttr);
						debug = debug + "{" + attr.getName() + "=" + tmpObj
								+ "} ";
					}
				}
				if (debug.length() > 0)
					log.debug(new StringBuffer("---->读取到单值属性[ ").append(
							debug).append("]").toString());
			}
			// The gathered values are wrapped in one DocAttribute whose value is the list. Rows
			// holding "a" and "b" for a multi-valued attribute give one entry with value [a, b].
			if (_list.size() > 0) {
				_docAttr = new DocAttribute(_docAttr.getName(), _list, _docAttr
						.getColType(), _docAttr.isMulti());
				list.add(_docAttr);
				log.debug(new StringBuffer("---->读取到多值属性[").append(
						_docAttr.getName()).append(" ,").append(
						_docAttr.getValue()).append("]").toString());
			}
		}
		// Vector.copyInto fills the typed array in list order, which is table order followed by
		// row order.
		DocAttribute[] docAttrs = new DocAttribute[list.size()];
		new Vector(list).copyInto(docAttrs);
		return docAttrs;
	}

	/**
	 * 获取文档的某几个属性值
	 * 
	 * @param docid
	 *            (long)
	 * @param attrnames
	 *            (String[])
	 * @return DocAttribute[]
	 * @throws SQLError
	 *             com.zaldavan.sql.SQLError
	 * @throws FuncSqlException
	 *             com.zaldavan.sql.FuncSqlException
	 */
	public static DocAttribute[] getDocAttributes(long docid, String[] attrnames)
			throws SQLError, FuncSqlException {
		Map ref = AttrHelper.getAttrGroup();
		// No group map or no requested names yields an empty array.
		if (ref == null || attrnames == null || attrnames.length == 0)
			return new DocAttribute[0];
		ArrayList list = new ArrayList();
		String tableName = null;
		ArrayList attrList = null;
		int len = 0;
		DefaultAttr attr = null;
		DocAttribute docAttr = null;
		Object tmpObj = null;
		String colName = null;
		// 获得指定的属性
		Iterator it = ref.keySet().iterator();
		while (it.hasNext()) {
			tableName = (String) it.next();
			attrList = (ArrayList) ref.get(tableName);
			len = 0;
			if (attrList != null)
				len = attrList.size();
			if (len == 0)
				continue;
			String fields = "";
			String cols = "";
			len = attrnames.length;
			// Builds matching comma lists of requested attribute names and their column names for
			// this table. Requesting {x, y} where only x is in the table's list gives fields "x"
			// and cols "x's column".
			for (int i = 0; i < len; i++) {
				for (int j = 0; j < attrList.size(); j++) {
					Attr tmpAttr = (Attr) attrList.get(j);
					if (attrnames[i].equals(tmpAttr.getName())) {
						fields += attrnames[i] + ",";
						cols += ((DefaultAttr) tmpAttr).getColName() + ",";
					}
				}
			}
			len = fields.length();
			// A table holding none of the requested attributes is skipped without a query.
			if (len <= 0)
				continue;
			fields = fields.substring(0, len - 1);
			Hashtable params = new Hashtable();
			// The column list without its trailing comma is passed as FIELD_NAME, so the named
			// statement selects only those columns.
			params.put("FIELD_NAME", cols.substring(0, cols.length() - 1));
			params.put("DOC_ID", String.valueOf(docid));
			params.put("TABLE_NAME", tableName);
			log.debug(new StringBuffer("---->查询局部属性[").append(params).append(
					"]").toString());
			SqlResult results = null;
			try {
				results = gdb
						.accessDatabase(
								"com.zaldavan.cms.document.dao.DocAttributeDAO_getDocAttributesByName",
								params);
			} catch (Exception e) {
				log.warn("可能探测到了其他模块的动态属性,跳过...");
				continue;
			}
			if (results == null || results.getRowCount() <= 0)
				continue;
			log.debug(new StringBuffer("---->成功执行SQL[select-动态属性]:").append(
					params.toString()).toString());
			// 多值属性
			ArrayList _list = new ArrayList();
			DocAttribute _docAttr = null;
			String[] field = fields.split(",");
			len = field.length;
			for (int i = 0; i < results.getRowCount(); i++) {
				String debug = "";
				for (int j = 0; j < len; j++) {
					// Names are resolved again through the attribute manager rather than taken
					// from the table's list; a name it does not know is skipped.
					attr = (DefaultAttr) am.getAttr(field[j]);
					if (attr == null)
						continue;
					colName = attr.getColName().toUpperCase();
					tmpObj = null;
					try {
						tmpObj = results.getField(i, colName);
					} catch (Exception e) {
						continue;
					}
					tmpObj = AttrHelper.value2Attr(attr, tmpObj);
					if (tmpObj == null)
						continue;
					docAttr = new DocAttribute(attr.getName(), tmpObj, attr
							.getType(), attr.isMulti());
					if (attr.isMulti()) {
						_list.add(tmpObj);
						_docAttr = docAttr;
					} else {
						list.add(docAttr);
						debug = debug + "{" + attr.getName() + "=" + tmpObj
								+ "} ";
					}
				}
				if (debug.length() > 0)
					log.debug(new StringBuffer("---->读取到单值属性[ ").append(
							debug).append("]").toString());
			}
			// As in the full read, multi-valued values from all rows become one list-valued
			// DocAttribute.
			if (_list.size() > 0) {
				_docAttr = new DocAttribute(_docAttr.getName(), _list, _docAttr
						.getColType(), _docAttr.isMulti());
				list.add(_docAttr);
				log.debug(new StringBuffer("---->读取到多值属性[").append(
						_docAttr.getName()).append(" ,").append(
						_docAttr.getValue()).append("]").toString());
			}
		}
		DocAttribute[] docAttrs = new DocAttribute[list.size()];
		new Vector(list).copyInto(docAttrs);
		return docAttrs;
	}

	/**
	 * 按colname计算文档数
	 * 
	 * @param colname
	 *            String
	 * @return HashMap
	 */
	public static HashMap countDocByColname(String colname) {
		// Null or blank column names return null rather than an empty map.
		if (colname == null || colname.trim().equals(""))
			return null;
		Hashtable params = new Hashtable();
		params.put("col_name", colname);
		SqlResult results = null;
		try {
			results = gdb
					.accessDatabase(
							"com.zaldavan.cms.document.dao.DocAttributeDAO_countDocByColname",
							params);
		} catch (Throwable t) {
			log
					.error(new StringBuffer(
							"Error when access Database (cmsdb) in method countDocByColname() with paramaters[")
							.append(params.toString())
							.append(
									"] of class com.zaldavan.cms.document.dao.DocAttributeDAO.")
							.toString());
			log.error(t);
		}
		if (results == null || results.getRowCount() <= 0)
			return null;
		HashMap container = new HashMap();
		// Maps each COLNAME value to its IDCOUNT as an Integer. Rows with a null name are skipped,
		// a null count becomes 0, and a repeated name keeps the last row's count.
		for (int i = 0; i < results.getRowCount(); i++) {
			Object tmpObj1 = results.getField(i, "COLNAME");
			if (tmpObj1 == null)
				continue;
			Object tmpObj2 = results.getField(i, "IDCOUNT");
			if (tmpObj2 == null)
				tmpObj2 = new Integer(0);
			container.put(tmpObj1, new Integer(((Number) tmpObj2).intValue()));
		}
		return container;
	}

	/**
	 * 按栏目计算文档数
	 * 
	 * @return HashMap
	 */
	public static HashMap countDocByCatId() {
		// The statement needs no parameters, but an empty table is still passed to the
		// named-statement call.
		Hashtable params = new Hashtable();
		SqlResult results = null;
		try {
			results = gdb
					.accessDatabase(
							"com.zaldavan.cms.document.dao.DocAttributeDAO_countDocByCatId",
							params);
		} catch (Throwable t) {
			log
					.error(new StringBuffer(
							"Error when access Database (cmsdb) in method countDocByCatId() with paramaters[")
							.append(params.toString())
							.append(
									"] of class com.zaldavan.cms.document.dao.DocAttributeDAO.")
							.toString());
			log.error(t);
		}
		// Null is returned both for a database error and for an empty result, so callers cannot
		// tell the two apart.
		if (results == null || results.getRowCount() <= 0)
			return null;
		HashMap container = new HashMap();
		// Keys are CAT_ID values as the driver returns them. A null count becomes 0, and counts
		// are cast through Number, so any numeric column type is accepted.
		for (int i = 0; i < results.getRowCount(); i++) {
			Object tmpObj1 = results.getField(i, "CAT_ID");
			if (tmpObj1 == null)
				continue;
			Object tmpObj2 = results.getField(i, "IDCOUNT");
			if (tmpObj2 == null)
				tmpObj2 = new Integer(0);
			container.put(tmpObj1, new Integer(((Number) tmpObj2).intValue()));
		}
		return container;
	}

}
