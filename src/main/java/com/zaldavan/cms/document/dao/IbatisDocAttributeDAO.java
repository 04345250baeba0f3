/*
 * Reads, updates and deletes document attribute values kept in attribute tables through the "cms"
 * iBATIS SQL map, using the attribute manager and AttrHelper.getAttrGroup for each attribute's
 * column name, type and multi-valued flag. The update methods build one complete UPDATE statement
 * from a name-to-value map and hand its text to the generic "DocAttribute.updateAttribute"
 * statement. The read and delete-by-name methods walk the table-to-attribute grouping table by
 * table, turning query rows into DocAttribute objects and folding rows of multi-valued attributes
 * into one DocAttribute with a list value. All state is static and set once in the static block,
 * and SQL errors are logged and turned into return values rather than thrown.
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
import com.zaldavan.persistence.ibatis.SqlMapConfig;
import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

// 数据操作类
public class IbatisDocAttributeDAO {
  /**
   * Shared client for the "cms" SQL map configuration, used by every method below.
   */
  private static SqlMapClient sqlMap        = null;
  protected static Logger     log           = null;
  /**
   * Resolves an attribute name to its DefaultAttr metadata (column name, type, multi-valued flag).
   */
  private static AttrManager  am;
  
  static {
    sqlMap = SqlMapConfig.getSqlMapInstance("cms");
    // If getting the "cms" logger throws anything, the default logger is used instead, so a
    // logging problem does not stop the class from loading.
    try {
      log = Logger.getLogger("cms");
    } catch (Throwable t) {
      log = Logger.getLogger();
    }
    am = CMSFactory.getAttrManager();
    
  }
  
  /**
   * True only when the statement reports at least one changed row, so an update that matches no
   * document gives false, just as an SQLException does (mapped to -1).
   */
  private static boolean excuteSql(String sql) {
    int result = 0;
    try {
      result = sqlMap.update("DocAttribute.updateAttribute", sql);
    } catch (SQLException e) {
      log.error(e);
      result = -1;
    }
    if (result <= 0) {
      return false;
    }
    return true;
  }
  
  /**
   * Builds "update <single-attr table> set col=value,... where doc_id = id" from the map, with
   * each value formatted by AttrHelper.value2SQL. Every key must be a name the attribute manager
   * knows, since its result is cast and dereferenced. A null or empty map returns true without
   * touching the database. Example: keys title and size with columns C_TITLE and C_SIZE and id 7
   * give "update T set C_TITLE=v1,C_SIZE=v2 where doc_id = 7".
   */
  protected static boolean updateAttributes(long id, Map attrs) {
    if (attrs == null || attrs.size() == 0) return true;
    StringBuffer sql = new StringBuffer(
        new StringBuffer("update ").append(
            DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME).append(" set ").toString());
    Set keys = attrs.keySet();
    Iterator it = keys.iterator();
    while (it.hasNext()) {
      String attrName = (String) it.next();
      DefaultAttr attr = (DefaultAttr) am.getAttr(attrName);
      DocAttribute docAttr = new DocAttribute(attr.getName(), attrs
          .get(attrName), attr.getType(), attr.isMulti());
      String colName = attr.getColName();
      Object colValue = AttrHelper.value2SQL(docAttr);
      sql.append(colName).append("=").append(colValue).append(",");
    }
    // Drops the trailing comma; the map is known to be non-empty here, so at least one
    // "col=value," pair exists.
    sql = new StringBuffer(sql.substring(0, sql.length() - 1));
    sql.append(new StringBuffer(" where doc_id = ").append(id).toString());
    return excuteSql(sql.toString());
  }
  
  /**
   * Same statement as the single-id version, applied to several documents through "where doc_id in
   * ( ... )" using the text from DocumentUtil.LongArray2String. Returns true without running
   * anything when the map is empty or that id text is null or blank.
   */
  public static boolean updateAttributes(long[] ids, Map attrs) {
    if (attrs == null || attrs.size() == 0) return true;
    String idStr = DocumentUtil.LongArray2String(ids);
    if (idStr == null || idStr.trim().equals("")) return true;
    StringBuffer sql = new StringBuffer(
        new StringBuffer("update ").append(
            DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME).append(" set ").toString());
    Set keys = attrs.keySet();
    Iterator it = keys.iterator();
    while (it.hasNext()) {
      String attrName = (String) it.next();
      DefaultAttr attr = (DefaultAttr) am.getAttr(attrName);
      DocAttribute docAttr = new DocAttribute(attr.getName(), attrs
          .get(attrName), attr.getType(), attr.isMulti());
      String colName = attr.getColName();
      Object colValue = AttrHelper.value2SQL(docAttr);
      sql.append(colName).append("=").append(colValue).append(",");
    }
    sql = new StringBuffer(sql.substring(0, sql.length() - 1));
    sql.append(new StringBuffer(" where doc_id in ( ").append(idStr).append(
        ")").toString());
    return excuteSql(sql.toString());
  }
  
  /**
   * Removes a document's attribute rows through "DocAttribute.delete". Returns the row count, 0
   * for a non-positive id and -1 on SQLException.
   */
  public static int delete(long id) {
    if (id <= 0) return 0;
    int result = 0;
    try {
      result = sqlMap.delete("DocAttribute.delete", new Long(id));
    } catch (SQLException e) {
      log.error(e);
      result = -1;
    }
    return result;
  }
  
  /**
   * Same contract as delete(long), using the "DocAttribute.deleteAttachment" statement.
   */
  public static int deleteAttachment(long id) {
    if (id <= 0) return 0;
    int result = 0;
    try {
      result = sqlMap.delete("DocAttribute.deleteAttachment", new Long(id));
    } catch (SQLException e) {
      log.error(e);
      result = -1;
    }
    return result;
  }
  
  /**
   * For each attribute table, looks for a requested name among the table's multi-valued
   * attributes. On the first match it deletes every row of the document in that whole table, not
   * only that attribute's values, and then moves on to the next table. Always returns true,
   * including when a delete fails.
   */
  public static boolean delete(long id, String[] attrNames) {
    Map ref = AttrHelper.getAttrGroup();
    if (ref == null || attrNames == null || attrNames.length == 0) return true;
    Iterator it = ref.keySet().iterator();
    while (it.hasNext()) {
      String tableName = (String) it.next();
      ArrayList attrList = (ArrayList) ref.get(tableName);
      int len = 0;
      if (attrList != null) len = attrList.size();
      if (len == 0) continue;
      boolean ison = false;
      len = attrList.size();
      int _len = attrNames.length;
      for (int i = 0; i < len; i++) {
        DefaultAttr tmpAttr = (DefaultAttr) attrList.get(i);
        // The scan stops at the first single-valued attribute, so only the leading run of
        // multi-valued attributes in each list is compared. For example, with [multiA, singleB,
        // multiC] only multiA is checked.
        if (!tmpAttr.isMulti()) break;
        int j = 0;
        while (j < _len) {
          if (!tmpAttr.getName().equals(attrNames[j])) {
            j++;
            continue;
          }
          String sql = new StringBuffer("delete from ").append(tableName)
              .append(" where ").append("doc_id").append("=")
              .append(id).toString();
          int result = 0;
          try {
            // A failure is only logged as a warning. The debug line after the catch is written
            // whether or not the delete succeeded.
            result = sqlMap.delete("DocAttribute.updateAttribute", sql);
          } catch (Exception e) {
            log.warn("可能探测到了其他模块的动态属性,跳过...");
          }
          log.debug(new StringBuffer("---->成功执行SQL[delete-动态属性]:").append(sql)
              .toString());
          // Setting ison ends both the name loop and the attribute loop, so each table gets at
          // most one delete.
          ison = true;
          break;
        }
        if (ison) break;
      }
    }
    return true;
  }
  
  /**
   * Queries every attribute table for rows with this DOC_ID and reads each of the table's
   * attribute columns from each row, converting values with AttrHelper.value2Attr. Each non-null
   * single-valued value becomes its own DocAttribute. Values of multi-valued attributes from all
   * rows of one table are merged into a single list-valued DocAttribute. Returns an empty array,
   * not null, when there is no grouping.
   */
  public static DocAttribute[] getDocAttributes(long id) {
    Map ref = AttrHelper.getAttrGroup();
    if (ref == null) return new DocAttribute[0];
    ArrayList list = new ArrayList();
    Iterator it = ref.keySet().iterator();
    while (it.hasNext()) {
      String tableName = (String) it.next();
      ArrayList attrList = (ArrayList) ref.get(tableName);
      int len = 0;
      if (attrList != null) len = attrList.size();
      if (len == 0) continue;
      HashMap params = new HashMap();
      params.put("DOC_ID", new Long(id));
      params.put("TABLE_NAME", tableName);
      List result = null;
      try {
        // A query that throws, such as for a table of another module, is logged as a warning and
        // that table is skipped.
        result = sqlMap.queryForList("DocAttribute.getDocAttributes", params);
      } catch (Exception e) {
        log.warn("可能探测到了其他模块的动态属性,跳过...");
        continue;
      }
      int size = 0;
      if (result != null) size = result.size();
      if (size <= 0) continue;
      log.debug(new StringBuffer("---->成功执行SQL[select-动态属性]:").append(
          params.toString()).toString());
      ArrayList _list = new ArrayList();
      DocAttribute _docAttr = null;
      HashMap tmpMap = null;
      for (int i = 0; i < size; i++) {
        String debug = "";
        tmpMap = (HashMap) result.get(i);
        for (int j = 0; j < len; j++) {
          DefaultAttr attr = (DefaultAttr) attrList.get(j);
          String colName = attr.getColName().toUpperCase();
          Object tmpObj = null;
          try {
            // Row maps are read with the upper-cased column name, so the mapped statement must
            // return upper-case keys.
            tmpObj = tmpMap.get(colName.toUpperCase());
          } catch (Exception e) {
            continue;
          }
          // A value that is null after conversion produces no DocAttribute.
          tmpObj = AttrHelper.value2Attr(attr, tmpObj);
          if (tmpObj != null) {
            DocAttribute docAttr = new DocAttribute(attr.getName(), tmpObj,
                attr.getType(), attr.isMulti());
            // _list collects values of all multi-valued attributes in this table together, and
            // _docAttr keeps the last one seen, which supplies the merged attribute's name and
            // type. For example, rows holding tags "a" and "b" give one DocAttribute tags with
            // value [a, b].
            if (attr.isMulti()) {
              _list.add(tmpObj);
              _docAttr = docAttr;
            } else {
              list.add(docAttr);
              debug += "{" + attr.getName() + "=" + tmpObj + "} ";
            }
          }
        }
        if (debug.length() > 0)
          log.debug(new StringBuffer("---->读取到单值属性[ ").append(debug).append(
              "]").toString());
      }
      if (_list.size() > 0) {
        _docAttr = new DocAttribute(_docAttr.getName(), _list, _docAttr
            .getColType(), _docAttr.isMulti());
        list.add(_docAttr);
        log.debug(new StringBuffer("---->读取到多值属性[").append(_docAttr.getName())
            .append(" ,").append(_docAttr.getValue()).append("]").toString());
      }
    }
    DocAttribute[] docAttrs = new DocAttribute[list.size()];
    // Copies the untyped list into the typed result array.
    new Vector(list).copyInto(docAttrs);
    return docAttrs;
  }
  
  /**
   * Same row-to-DocAttribute conversion as getDocAttributes(long), limited to the requested names.
   * For each table, it builds the matching names and their column names as comma lists and passes
   * the columns as FIELD_NAME to "DocAttribute.getDocAttributesByName". A null or empty name array
   * returns an empty array.
   */
  public static DocAttribute[] getDocAttributes(long id, String[] attrNames) {
    Map ref = AttrHelper.getAttrGroup();
    if (ref == null || attrNames == null || attrNames.length == 0)
      return new DocAttribute[0];
    ArrayList list = new ArrayList();
    Iterator it = ref.keySet().iterator();
    while (it.hasNext()) {
      String tableName = (String) it.next();
      ArrayList attrList = (ArrayList) ref.get(tableName);
      int len = 0;
      if (attrList != null) len = attrList.size();
      if (len == 0) continue;
      StringBuffer fieldsBuffer = new StringBuffer();
      StringBuffer colsBuffer = new StringBuffer();
      // len is reused here and now counts the requested names, not the table's attributes.
      len = attrNames.length;
      for (int i = 0; i < len; i++) {
        int size = attrList.size();
        for (int j = 0; j < size; j++) {
          Attr tmpAttr = (Attr) attrList.get(j);
          if (attrNames[i].equals(tmpAttr.getName())) {
            // A name listed twice in attrNames is appended twice, so its value is read twice from
            // each row.
            fieldsBuffer.append(attrNames[i]).append(",");
            colsBuffer.append(((DefaultAttr) tmpAttr).getColName()).append(",");
          }
        }
      }
      // Tables holding none of the requested attributes are skipped without a query.
      if (fieldsBuffer.length() > 0) {
        String fields = fieldsBuffer.substring(0, fieldsBuffer.length() - 1);
        Hashtable params = new Hashtable();
        params.put("FIELD_NAME", colsBuffer.substring(0, colsBuffer.length() - 1));
        params.put("TABLE_NAME", tableName);
        params.put("DOC_ID", String.valueOf(id));
        log.debug(new StringBuffer("---->查询局部属性[").append(params).append("]")
            .toString());
        List result = null;
        try {
          result = sqlMap.queryForList("DocAttribute.getDocAttributesByName",
              params);
        } catch (Exception e) {
          log.warn("可能探测到了其他模块的动态属性,跳过...");
          continue;
        }
        int size = 0;
        if (result != null) size = result.size();
        if (size <= 0) continue;
        log.debug(new StringBuffer("---->成功执行SQL[select-动态属性]:")
            .append(params.toString()).toString());
        ArrayList _list = new ArrayList();
        DocAttribute _docAttr = null;
        String[] field = fields.split(",");
        len = field.length;
        HashMap tmpMap = null;
        for (int i = 0; i < size; i++) {
          String debug = "";
          tmpMap = (HashMap) result.get(i);
          for (int j = 0; j < len; j++) {
            // Metadata is fetched again from the attribute manager by name, and names it does not
            // know are skipped.
            DefaultAttr attr = (DefaultAttr) am.getAttr(field[j]);
            if (attr != null) {
              String colName = attr.getColName().toUpperCase();
              Object tmpObj = null;
              try {
                tmpObj = tmpMap.get(colName.toUpperCase());
              } catch (Exception e) {
                continue;
              }
              tmpObj = AttrHelper.value2Attr(attr, tmpObj);
              if (tmpObj != null) {
                DocAttribute docAttr = new DocAttribute(attr.getName(), tmpObj,
                    attr.getType(), attr.isMulti());
                if (attr.isMulti()) {
                  _list.add(tmpObj);
                  _docAttr = docAttr;
                } else {
                  list.add(docAttr);
                  debug += "{" + attr.getName() + "=" + tmpObj + "} ";
                }
              }
            }
          }
          if (debug.length() > 0)
            log.debug(new StringBuffer("---->读取到单值属性[ ").append(debug).append(
                "]").toString());
        }
        if (_list.size() > 0) {
          _docAttr = new DocAttribute(_docAttr.getName(), _list, _docAttr
              .getColType(), _docAttr.isMulti());
          list.add(_docAttr);
          log.debug(new StringBuffer("---->读取到多值属性[").append(_docAttr.getName())
              .append(" ,").append(_docAttr.getValue()).append("]").toString());
        }
      }
    }
    DocAttribute[] docAttrs = new DocAttribute[list.size()];
    new Vector(list).copyInto(docAttrs);
    return docAttrs;
  }
  
  /**
   * Runs "DocAttribute.countDocByColname" and maps each row's COLNAME to its IDCOUNT as an
   * Integer. A missing IDCOUNT counts as 0, and rows without COLNAME are skipped. Returns null for
   * a blank name, a failed query or no rows.
   */
  public static HashMap countDocByColname(String colName) {
    if (colName == null || colName.trim().length() <= 0) return null;
    List result = null;
    try {
      result = sqlMap.queryForList("DocAttribute.countDocByColname", colName);
    } catch (SQLException t) {
      log.error(t);
    }
    int size = 0;
    if (result != null) size = result.size();
    if (size <= 0) return null;
    HashMap container = new HashMap();
    HashMap tmpMap = null;
    for (int i = 0; i < size; i++) {
      tmpMap = (HashMap) result.get(i);
      Object tmpObj1 = tmpMap.get("COLNAME");
      if (tmpObj1 != null) {
        Object tmpObj2 = tmpMap.get("IDCOUNT");
        if (tmpObj2 == null) tmpObj2 = new Integer(0);
        // IDCOUNT may be any Number type and is narrowed to int here.
        container.put(tmpObj1, new Integer(((Number) tmpObj2).intValue()));
      }
    }
    return container;
  }
  
  /**
   * Same as countDocByColname, but keyed by each row's CAT_ID from "DocAttribute.countDocByCatId".
   * Returns null when the query fails or returns no rows.
   */
  public static HashMap countDocByCatId() {
    List result = null;
    try {
      result = sqlMap.queryForList("DocAttribute.countDocByCatId");
    } catch (SQLException t) {
      log.error(t);
    }
    int size = 0;
    if (result != null) size = result.size();
    if (size <= 0) return null;
    HashMap container = new HashMap();
    HashMap tmpMap = null;
    for (int i = 0; i < size; i++) {
      tmpMap = (HashMap) result.get(i);
      Object tmpObj1 = tmpMap.get("CAT_ID");
      if (tmpObj1 != null) {
        Object tmpObj2 = tmpMap.get("IDCOUNT");
        if (tmpObj2 == null) tmpObj2 = new Integer(0);
        container.put(tmpObj1, new Integer(((Number) tmpObj2).intValue()));
      }
    }
    return container;
  }
}
