/*
 * Reads and writes rows of the cms_category_tree_map table, each linking a node id to a parent id,
 * a root id and an order number, through a GeneralDB handle for the cmsdb database. A static
 * initializer gets the logger and the database handle and loads the parameterised SQL file once,
 * before any method can run. Every method packs its arguments as strings into a Hashtable keyed by
 * column name. It then runs the statement whose id is this class name plus an underscore and the
 * method name, and on failure logs and rethrows. The deletes and the order update return the
 * affected row count; the three selects turn result rows into CategoryTreeMap beans.
 */
package com.zaldavan.cms.category.impl.dao;

import com.zaldavan.sql.FuncSqlException;
import com.zaldavan.sql.SQLError;

import java.util.Hashtable;

public class CategoryTreeMapController {

  /**
   * Database handle used by every static method. It is set once by the static initializer and
   * works only after the SQL file there has loaded, because the statement ids passed to
   * accessDatabase are looked up in that file.
   */
  private static com.zaldavan.sql.GeneralDB gdb = null;

  /**
   * Logger used by the static block and by the error path of each method.
   */
  private static com.zaldavan.log.Logger log = null;

  static {
    // The named log is tried first. If getting it throws anything, the default logger is used, so
    // the error logging below always has a logger to write to.
    try {
      log = com.zaldavan.log.Logger.getLogger("cms.log");
    }
    catch (Throwable t) {
      log = com.zaldavan.log.Logger.getLogger();
    }
    try {
      gdb = com.zaldavan.sql.GeneralDB.getGDB("cmsdb");
      // The statement ids used by every method below come from this file, so if loading it fails
      // the class cannot be used at all.
      gdb.loadParamSql("com/zaldavan/cms/category/impl/dao/SQL_CategoryTreeMapController.xml");
    }
    catch (Throwable e) {
      log.error("Error when getGDB (cmsdb) in class initialize(com.zaldavan.cms.category.impl.dao.CategoryTreeMapController).");
      log.error(e);
      // An exception leaving a static initializer has to be unchecked, so SQLError must be
      // unchecked. The class then fails to initialise, and any later attempt to use it fails as
      // well.
      throw new SQLError("Error occurs during Get GDB [cmsdb].", e);
    }
  }

  /**
   * 该方法实现向cms_category_tree_map表中增加一条记录
   */
  public static CategoryTreeMap insert(CategoryTreeMap treeMap) throws
      SQLError, FuncSqlException {
    // A null bean is not an error: nothing is written to the database and null is returned.
    if (treeMap != null) {
      return insert(treeMap.getNodeId(), treeMap.getParentId(), treeMap.getRootId(),
                    treeMap.getOrderNum());
    }
    return null;
  }

  public static CategoryTreeMap insert(long nodeId, long parentId, long rootId,
                                       int orderNum) throws SQLError,
      FuncSqlException {
    com.zaldavan.sql.SqlResult result = null;
    // The returned bean is filled in step with the parameter map, so the caller gets back exactly
    // the values that were bound. No id is generated here; nodeId comes from the caller.
    CategoryTreeMap bean = new CategoryTreeMap();
    // Hashtable rejects null keys and values. Each value here comes from String.valueOf on a
    // primitive, so it is never null.
    Hashtable params = new Hashtable(0);
    bean.setNodeId(nodeId);
    params.put("NODE_ID", String.valueOf(nodeId));
    bean.setParentId(parentId);
    params.put("PARENT_ID", String.valueOf(parentId));
    bean.setRootId(rootId);
    params.put("ROOT_ID", String.valueOf(rootId));
    bean.setOrderNum(orderNum);
    params.put("ORDER_NUM", String.valueOf(orderNum));
    try {
      result = gdb.accessDatabase("com.zaldavan.cms.category.impl.dao.CategoryTreeMapController_insert",
                                  params);
      return bean;
    }
    catch (Throwable e) {
      // Any Throwable is caught so that the failing parameters are logged before the exception
      // leaves. FuncSqlException is rethrown unchanged and everything else is wrapped in SQLError,
      // so callers see only the two declared types. Every other method below handles errors the
      // same way.
      log.error(new StringBuffer(
          "Error when access Database (cmsdb) in method insert() with paramaters[").append(
          params.toString()).append(
          "] of class com.zaldavan.cms.category.impl.dao.CategoryTreeMapController.").
          toString());
      log.error(e);
      if (e instanceof FuncSqlException) {
        throw (FuncSqlException) e;
      }
      else {
        throw new SQLError("Access Database Error.", e);
      }
    }
  }

  /**
   * 该方法实现根据nodeId对表cms_category_tree_map进行删除操作
   */
  public static int deleteByNodeId(long nodeId) throws SQLError,
      FuncSqlException {
    com.zaldavan.sql.SqlResult result = null;
    Hashtable params = new Hashtable();
    // Only NODE_ID is bound. Which rows are removed depends on the SQL mapped to this statement
    // id.
    params.put("NODE_ID", String.valueOf(nodeId));
    try {
      result = gdb.accessDatabase("com.zaldavan.cms.category.impl.dao.CategoryTreeMapController_deleteByNodeId",
                                  params);
    }
    catch (Throwable e) {
      log.error(new StringBuffer(
          "Error when access Database (cmsdb) in method deleteByNodeId() with paramaters[").
                append(
          params.toString()).append(
          "] of class com.zaldavan.cms.category.impl.dao.CategoryTreeMapController.").
                toString());
      log.error(e);
      if (e instanceof FuncSqlException) {
        throw (FuncSqlException) e;
      }
      else {
        throw new SQLError("Access Database Error.", e);
      }
    }
    // The affected row count, for example 0 when no row matched the id.
    return result.getEffectedRowCount();
  }

  /**
   * 该方法实现根据parentId对表cms_category_tree_map进行删除操作
   */
  public static int deleteByParentId(long parentId) throws SQLError,
      FuncSqlException {
    com.zaldavan.sql.SqlResult result = null;
    Hashtable params = new Hashtable();
    // Binds only PARENT_ID, where deleteByNodeId binds only NODE_ID; the rest of the flow is the
    // same.
    params.put("PARENT_ID", String.valueOf(parentId));
    try {
      result = gdb.accessDatabase("com.zaldavan.cms.category.impl.dao.CategoryTreeMapController_deleteByParentId",
                                  params);
    }
    catch (Throwable e) {
      log.error(new StringBuffer(
          "Error when access Database (cmsdb) in method deleteByParentId() with paramaters[").
                append(
          params.toString()).append(
          "] of class com.zaldavan.cms.category.impl.dao.CategoryTreeMapController.").
                toString());
      log.error(e);
      if (e instanceof FuncSqlException) {
        throw (FuncSqlException) e;
      }
      else {
        throw new SQLError("Access Database Error.", e);
      }
    }
    return result.getEffectedRowCount();
  }

 
  /**
   * 该方法实现对节点orderNum的修改
   */
  public static int updateOrderNum(long nodeId, int orderNum) throws SQLError,
      FuncSqlException {
    com.zaldavan.sql.SqlResult result = null;
    Hashtable params = new Hashtable();
    // Both the node to change and its new position are bound. The count returned below tells how
    // many rows took the new order number.
    params.put("NODE_ID", String.valueOf(nodeId));
    params.put("ORDER_NUM", String.valueOf(orderNum));
    try {
      result = gdb.
          accessDatabase("com.zaldavan.cms.category.impl.dao.CategoryTreeMapController_updateOrderNum",
                                  params);
    }
    catch (Throwable e) {
      log.error(new StringBuffer(
          "Error when access Database (cmsdb) in method updateOrderNum() with paramaters[").
                append(
          params.toString()).append(
          "] of class com.zaldavan.cms.category.impl.dao.CategoryTreeMapController.").
                toString());
      log.error(e);
      if (e instanceof FuncSqlException) {
        throw (FuncSqlException) e;
      }
      else {
        throw new SQLError("Access Database Error.", e);
      }
    }
    return result.getEffectedRowCount();
  }
  
  /**
   * 该方法实现根据nodeId和parentId对表cms_category_tree_map进行删除操作
   */
  public static int delete(long nodeId, long parentId) throws SQLError,
      FuncSqlException {
    com.zaldavan.sql.SqlResult result = null;
    Hashtable params = new Hashtable();
    // Binds NODE_ID and PARENT_ID together, where the two deletes above each bind a single key.
    params.put("NODE_ID", String.valueOf(nodeId));
    params.put("PARENT_ID", String.valueOf(parentId));
    try {
      result = gdb.accessDatabase("com.zaldavan.cms.category.impl.dao.CategoryTreeMapController_delete",
                                  params);
    }
    catch (Throwable e) {
      log.error(new StringBuffer(
          "Error when access Database (cmsdb) in method delete() with paramaters[").
                append(
          params.toString()).append(
          "] of class com.zaldavan.cms.category.impl.dao.CategoryTreeMapController.").
                toString());
      log.error(e);
      if (e instanceof FuncSqlException) {
        throw (FuncSqlException) e;
      }
      else {
        throw new SQLError("Access Database Error.", e);
      }
    }
    return result.getEffectedRowCount();
  }

  /**
   * 该方法实现根据nodeId对表cms_category_tree_map进行查询
   */
  public static CategoryTreeMap[] selectByNodeId(long nodeId) throws SQLError,
      FuncSqlException {
    com.zaldavan.sql.SqlResult result = null;
    Hashtable params = new Hashtable();
    params.put("NODE_ID", String.valueOf(nodeId));
    try {
      result = gdb.accessDatabase("com.zaldavan.cms.category.impl.dao.CategoryTreeMapController_selectByNodeId",
                                  params);
    }
    catch (Throwable e) {
      log.error(new StringBuffer(
          "Error when access Database (cmsdb) in method selectByNodeId() with paramaters[").
                append(
          params.toString()).append(
          "] of class com.zaldavan.cms.category.impl.dao.CategoryTreeMapController.").
                toString());
      log.error(e);
      if (e instanceof FuncSqlException) {
        throw (FuncSqlException) e;
      }
      else {
        throw new SQLError("Access Database Error.", e);
      }
    }
    // Both a null result and zero rows give a zero-length array rather than null, so callers can
    // loop over the result without a null check.
    if (result != null && result.getRowCount() > 0) {
      CategoryTreeMap[] container = new CategoryTreeMap[result.getRowCount()];
      for (int i = 0; i < result.getRowCount(); i++) {
        CategoryTreeMap tmpBean = new CategoryTreeMap();
        Object tmpObj = null;
        // Each column that comes back null falls back to 0 before the Number cast. For example, a
        // row with NODE_ID 7, PARENT_ID null, ROOT_ID 1 and ORDER_NUM 3 becomes a bean with nodeId
        // 7, parentId 0, rootId 1 and orderNum 3.
        tmpObj = result.getField(i, "NODE_ID");
        if (tmpObj == null) {
          tmpObj = new Long(0);
        }
        tmpBean.setNodeId( ( (Number) tmpObj).longValue());
        tmpObj = result.getField(i, "PARENT_ID");
        if (tmpObj == null) {
          tmpObj = new Long(0);
        }
        tmpBean.setParentId( ( (Number) tmpObj).longValue());
        tmpObj = result.getField(i, "ROOT_ID");
        if (tmpObj == null) {
          tmpObj = new Long(0);
        }
        tmpBean.setRootId( ( (Number) tmpObj).longValue());
        tmpObj = result.getField(i, "ORDER_NUM");
        if (tmpObj == null) {
          // ORDER_NUM is read through Number.intValue, so a wider numeric type returned by the
          // driver is narrowed to int.
          tmpObj = new Integer(0);
        }
        tmpBean.setOrderNum( ( (Number) tmpObj).intValue());
        // Beans are stored in the order the rows were returned; the rows are not sorted by
        // ORDER_NUM here.
        container[i] = tmpBean;
      }
      return container;
    }
    return new CategoryTreeMap[0];
  }

  /**
   * 该方法实现根据parentId对表cms_category_tree_map进行查询
   */
  public static CategoryTreeMap[] selectByParentId(long parentId) throws
      SQLError, FuncSqlException {
    com.zaldavan.sql.SqlResult result = null;
    Hashtable params = new Hashtable();
    // Only the bound key and the statement id differ from selectByNodeId; the row mapping below is
    // the same.
    params.put("PARENT_ID", String.valueOf(parentId));
    try {
      result = gdb.accessDatabase("com.zaldavan.cms.category.impl.dao.CategoryTreeMapController_selectByParentId",
                                  params);
    }
    catch (Throwable e) {
      log.error(new StringBuffer(
          "Error when access Database (cmsdb) in method selectByParentId() with paramaters[").
                append(
          params.toString()).append(
          "] of class com.zaldavan.cms.category.impl.dao.CategoryTreeMapController.").
                toString());
      log.error(e);
      if (e instanceof FuncSqlException) {
        throw (FuncSqlException) e;
      }
      else {
        throw new SQLError("Access Database Error.", e);
      }
    }
    // Same null-to-0 mapping and zero-length-array result as selectByNodeId.
    if (result != null && result.getRowCount() > 0) {
      CategoryTreeMap[] container = new CategoryTreeMap[result.getRowCount()];
      for (int i = 0; i < result.getRowCount(); i++) {
        CategoryTreeMap tmpBean = new CategoryTreeMap();
        Object tmpObj = null;
        tmpObj = result.getField(i, "NODE_ID");
        if (tmpObj == null) {
          tmpObj = new Long(0);
        }
        tmpBean.setNodeId( ( (Number) tmpObj).longValue());
        tmpObj = result.getField(i, "PARENT_ID");
        if (tmpObj == null) {
          tmpObj = new Long(0);
        }
        tmpBean.setParentId( ( (Number) tmpObj).longValue());
        tmpObj = result.getField(i, "ROOT_ID");
        if (tmpObj == null) {
          tmpObj = new Long(0);
        }
        tmpBean.setRootId( ( (Number) tmpObj).longValue());
        tmpObj = result.getField(i, "ORDER_NUM");
        if (tmpObj == null) {
          tmpObj = new Integer(0);
        }
        tmpBean.setOrderNum( ( (Number) tmpObj).intValue());
        container[i] = tmpBean;
      }
      return container;
    }
    return new CategoryTreeMap[0];
  }

  /**
   * 该方法实现根据rootId对表cms_category_tree_map进行查询
   */
  public static CategoryTreeMap[] selectByRootId(long rootId) throws
      SQLError, FuncSqlException {
    com.zaldavan.sql.SqlResult result = null;
    Hashtable params = new Hashtable();
    // Binds only ROOT_ID, so the rows returned depend on the SQL mapped for the root query.
    params.put("ROOT_ID", String.valueOf(rootId));
    try {
      result = gdb.accessDatabase("com.zaldavan.cms.category.impl.dao.CategoryTreeMapController_selectByRootId",
                                  params);
    }
    catch (Throwable e) {
      log.error(new StringBuffer(
          "Error when access Database (cmsdb) in method selectByRootId() with paramaters[").
                append(
          params.toString()).append(
          "] of class com.zaldavan.cms.category.impl.dao.CategoryTreeMapController.").
                toString());
      log.error(e);
      if (e instanceof FuncSqlException) {
        throw (FuncSqlException) e;
      }
      else {
        throw new SQLError("Access Database Error.", e);
      }
    }
    // Rows map to beans exactly as in selectByNodeId, with null columns read as 0.
    if (result != null && result.getRowCount() > 0) {
      CategoryTreeMap[] container = new CategoryTreeMap[result.getRowCount()];
      for (int i = 0; i < result.getRowCount(); i++) {
        CategoryTreeMap tmpBean = new CategoryTreeMap();
        Object tmpObj = null;
        tmpObj = result.getField(i, "NODE_ID");
        if (tmpObj == null) {
          tmpObj = new Long(0);
        }
        tmpBean.setNodeId( ( (Number) tmpObj).longValue());
        tmpObj = result.getField(i, "PARENT_ID");
        if (tmpObj == null) {
          tmpObj = new Long(0);
        }
        tmpBean.setParentId( ( (Number) tmpObj).longValue());
        tmpObj = result.getField(i, "ROOT_ID");
        if (tmpObj == null) {
          tmpObj = new Long(0);
        }
        tmpBean.setRootId( ( (Number) tmpObj).longValue());
        tmpObj = result.getField(i, "ORDER_NUM");
        if (tmpObj == null) {
          tmpObj = new Integer(0);
        }
        tmpBean.setOrderNum( ( (Number) tmpObj).intValue());
        container[i] = tmpBean;
      }
      return container;
    }
    return new CategoryTreeMap[0];
  }

}
