/*
 * Maintains the links between documents and category ids in cmsdb, using the same statement-key
 * calls and error handling as the body DAO. On failure the single-link methods log the error,
 * rethrow FuncSqlException and wrap any other Throwable in SQLError. The Document-level insert and
 * update walk the document's category array and call the single-link insert for each id, turning
 * exceptions into a false result instead of throwing. update deletes every link of the document
 * before inserting, so the document id must already be set. The multi-value read only logs
 * database errors and then reports them as an empty result.
 */
package com.zaldavan.cms.document.dao;

import com.zaldavan.cms.document.Document;
import com.zaldavan.log.Logger;
import com.zaldavan.sql.FuncSqlException;
import com.zaldavan.sql.GeneralDB;
import com.zaldavan.sql.SQLError;
import com.zaldavan.sql.SqlResult;

import java.util.Hashtable;

public class DocCategoryDAO {
  private static GeneralDB gdb = null;
  private static Logger log = null;
  static{
	try {
	  log = Logger.getLogger("cms.log");
	} catch (Throwable t) {
	  log = Logger.getLogger();
	}
	try {
	  gdb = GeneralDB.getGDB("cmsdb");
	} catch (Throwable e) {
	  log.error("Error when getGDB (cmsdb) in class initialize(com.zaldavan.cms.document.dao.DocCategoryDAO).");
	  log.error(e);

	  // 当GDB对象获得时发生错误，抛出异常
	  throw new SQLError("Error occurs during Get GDB [cmsdb].", e);
	}
  }
  
  /**
   * Negative category ids are skipped. A failure on one id makes the result false, but the loop
   * goes on, so the links that succeeded remain. A null or empty category array returns true.
   */
  public static boolean insert(Document doc) {
	long[] docCats = doc.getCategories();
	boolean success = true;
	int len = 0;
	if ( docCats != null ) {
	  len = docCats.length;
	}

	for ( int i=0; i<len; i++ ) {
	  long catId = docCats[i];
	  if ( catId >= 0 ) {
	    try {
		  insert( doc.getId(), catId);
	    } catch ( Throwable t ) { success = false; }
	  }
	}
	return success;
  }

  /**
   * If deleting the old links throws, nothing is inserted and false is returned. Otherwise the
   * same per-id loop as insert runs, so a document with no categories ends with no links.
   */
  public static boolean update(Document doc) {
	long[] docCats = doc.getCategories();
	boolean success = true;
	int len = 0;
	if ( docCats !=null ) {
	  len = docCats.length;
	}


	try {
	  delete( doc.getId());
	} catch ( Throwable t ) {
	  return false;
	}

	for ( int i=0; i<len; i++ ) {
	  long catId = docCats[i];
	  if ( catId >= 0 ) {
		try {
		  insert( doc.getId(), catId);
		} catch ( Throwable t ) { success = false; }
	  }
	}
	return success;
  }
  
  /**
   * Returns true whenever the statement call does not throw; the affected row count is not
   * checked.
   */
  public static boolean insert(long docId, long catId) throws SQLError, FuncSqlException {
	Hashtable params = new Hashtable();
	params.put("DOC_ID", String.valueOf(docId));
	params.put("CAT_ID", String.valueOf(catId));

	try {
	  gdb.accessDatabase("com.zaldavan.cms.document.dao.DocCategoryDAO_insert", params);
	}  catch (Throwable e) {
	  log.error(new StringBuffer("Error when access Database (cmsdb) in method insert() with paramaters[")
						  .append(params.toString()).append("] of class com.zaldavan.cms.document.dao.DocCategoryDAO.")
						  .toString());
	  log.error(e);

	  if (e instanceof FuncSqlException) {
		throw (FuncSqlException) e;
	  } else {
		throw new SQLError("Access Database Error.", e);
	  }
	}
	// Builds the debug text: the statement's SQL with tabs and line breaks removed, followed by
	// the parameters. The string is built even when debug output is off.
	String debug = new StringBuffer("---->成功执行SQL[insert-绑定栏目]:")
		.append(gdb.getParamSql("com.zaldavan.cms.document.dao.DocCategoryDAO_insert")
		.getSqlString().replaceAll("\t|\r|\n|\f",""))
		.append(params.toString()).toString();

	log.debug(debug);
	return true;
  }
    
  private static int insertToAttr(long docId, long catId) throws SQLError, FuncSqlException {
	Hashtable params = new Hashtable();
	params.put("DOC_ID", String.valueOf(docId));
	params.put("CAT_ID", String.valueOf(catId));

	SqlResult result = null;
	try {
	  result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocCategoryDAO_insertToAttr", params);
	}  catch (Throwable e) {
	  log.error(new StringBuffer("Error when access Database (cmsdb) in method insertToAttr() with paramaters[")
						  .append(params.toString()).append("] of class com.zaldavan.cms.document.dao.DocCategoryDAO.")
						  .toString());
	  log.error(e);

	  if (e instanceof FuncSqlException) {
		throw (FuncSqlException) e;
	  } else {
		throw new SQLError("Access Database Error.", e);
	  }
	}
	return result.getEffectedRowCount();
  }
  
  /**
   * Removes every category link of the document and returns the affected row count.
   */
  public static int delete(long docId) throws SQLError, FuncSqlException {
	Hashtable params = new Hashtable();
	params.put("DOC_ID", String.valueOf(docId));

	SqlResult result = null;
	try {
	  result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocCategoryDAO_deleteByDocId", params);
	}  catch (Throwable e) {
	  log.error(new StringBuffer("Error when access Database (cmsdb) in method delete() with paramaters[")
						  .append(params.toString()).append("] of class com.zaldavan.cms.document.dao.DocCategoryDAO.")
						  .toString());
	  log.error(e);

	  if (e instanceof FuncSqlException) {
		throw (FuncSqlException) e;
	  } else {
		throw new SQLError("Access Database Error.", e);
	  }
	}
	return result.getEffectedRowCount();
  }

  /**
   * Removes the single link between this document and this category.
   */
  public static int delete(long docId, long catId) throws SQLError, FuncSqlException {
	Hashtable params = new Hashtable();
	params.put("DOC_ID", String.valueOf(docId));
	params.put("CAT_ID", String.valueOf(catId));

	SqlResult result = null;
	try {
	  result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocCategoryDAO_delete", params);
	}  catch (Throwable e) {
	  log.error(new StringBuffer("Error when access Database (cmsdb) in method delete() with paramaters[")
						  .append(params.toString()).append("] of class com.zaldavan.cms.document.dao.DocCategoryDAO.")
						  .toString());
	  log.error(e);

	  if (e instanceof FuncSqlException) {
		throw (FuncSqlException) e;
	  } else {
		throw new SQLError("Access Database Error.", e);
	  }
	}
	return result.getEffectedRowCount();
  }

  /**
   * Reads the links through getCatIdFromMap, so the result is never null.
   */
  public static long[] getDocCategories(long docId) {
	return getCatIdFromMap(docId);
  }

  //取單值屬性FLD_DOC_CATEGORIES
  private static long getCatIdFromAttr(long docId) {
	long catId = -2;
    Hashtable params = new Hashtable();
	params.put("DOC_ID", String.valueOf(docId));

	SqlResult result = null;
	try {
	  result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocCategoryDAO_getCatIdFromAttr", params);
	}  catch (Throwable e) {
	  log.error(new StringBuffer("Error when access Database (cmsdb) in method getDocCategories() with paramaters[")
						  .append(params.toString()).append("] of class com.zaldavan.cms.document.dao.DocCategoryDAO.")
						  .toString());
	  log.error(e);
	  catId = -2;
	}
	
	if ( result != null && result.getRowCount() > 0 ) {
	  Object objTmp = result.getField(0,0);
	  if ( objTmp==null ) {
		catId = -1;
	  } else {
		catId = ((Number)objTmp).longValue();
	  }
	} else {
	  catId = -1;
	}

	return catId;
  }
  
  // 取多值
  public static long[] getCatIdFromMap(long docId) {
	Hashtable params = new Hashtable();
	params.put("DOC_ID", String.valueOf(docId));

	SqlResult result = null;
	try {
	  result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocCategoryDAO_getCatIdFromMap", params);
	}  catch (Throwable e) {
	  log.error(new StringBuffer("Error when access Database (cmsdb) in method getCatIdFromMap() with paramaters[")
						  .append(params.toString()).append("] of class com.zaldavan.cms.document.dao.DocCategoryDAO.")
						  .toString());
	  log.error(e);
	}

	// A database error is only logged and leaves result null, so callers get an empty array and
	// cannot tell a failure from a document without categories. A null cell leaves its slot at 0,
	// e.g. rows 7, null, 9 give {7, 0, 9}.
	if ( result != null && result.getRowCount() > 0 ) {
	  long[] docCats = new long[ result.getRowCount() ];
	  for ( int i=0; i<result.getRowCount(); i++ ) {
		Object objTmp = result.getField(i,0);
		if ( objTmp != null ) {
		  docCats[i] = ((Number)objTmp).longValue();
		}
	  }
	  return docCats;
	} else {
	  return new long[0];
	}
  }

}
