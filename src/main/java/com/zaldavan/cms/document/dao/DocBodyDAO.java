/*
 * Stores and reads document body rows in the cmsdb database through named statements run on one
 * shared GeneralDB handle. Each method passes either a Hashtable of string parameters or a DocBody
 * bean to accessDatabase with a statement key. On failure it logs the error, rethrows
 * FuncSqlException unchanged and wraps any other Throwable in SQLError. Binary content is written
 * by a separate statement: insert and update first write the row, then call updateContent when the
 * bean carries content. insert assigns the document id itself from ObjectIdFactory, so callers
 * take the new id from its return value.
 */
package com.zaldavan.cms.document.dao;

import com.zaldavan.cms.document.DocBody;
import com.zaldavan.log.Logger;
import com.zaldavan.sql.BeanHelper;
import com.zaldavan.sql.FuncSqlException;
import com.zaldavan.sql.GeneralDB;
import com.zaldavan.sql.SQLError;
import com.zaldavan.sql.SqlResult;
import com.zaldavan.persistence.ibatis.ObjectIdFactory;

import java.util.Hashtable;

public class DocBodyDAO {
  /**
   * Shared by every method and set once in the static block below. If it cannot be obtained, the
   * block throws SQLError, class initialization fails and no method of this class can run.
   */
  protected static GeneralDB gdb = null;
	protected static Logger log = null;
	static {
		try{
			// If the named logger cannot be created, the default logger is used, so the error
			// reporting in the next block still has a logger.
			log = Logger.getLogger("cms.log");
		}catch(Throwable e){
			log = Logger.getLogger();
		}
		try {
			gdb = GeneralDB.getGDB("cmsdb");
		} catch (Throwable ex) {
			log.error("Error when getGDB (cmsdb) in class initialize(com.zaldavan.cms.document.dao.DocBodyDAO).");
			log.error(ex);
			throw new SQLError("Error occurs during Get GDB [cmsdb].", ex);
		}
	}
  
  /**
   * Returns the first column of the first row, cast to byte[]. Returns null when there is no
   * result or no row, and ignores any further rows.
   */
  public static byte[] selectContent(long docId) throws SQLError, FuncSqlException {
    Hashtable params = new Hashtable();
    // Ids travel as decimal strings, e.g. 42 becomes "42".
    params.put("DOC_ID", String.valueOf(docId));

    SqlResult result = null;
    try {
      result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocBodyDAO_selectContent", params);
    }  catch (Throwable e) {
	  log.error(new StringBuffer("Error when access Database (cmsdb) in method selectContent() with paramaters[")
						  .append(params.toString()).append("] of class com.zaldavan.cms.document.dao.DocBodyDAO.")
						  .toString());
	  log.error(e);

	  // FuncSqlException reaches the caller with its own type. Any other error, including runtime
	  // exceptions, becomes SQLError with the cause attached.
	  if (e instanceof FuncSqlException) {
		throw (FuncSqlException) e;
	  } else {
		throw new SQLError("Access Database Error.", e);
	  }
    }
    if ( result!=null && result.getRowCount() > 0 ) {
      byte[] content = (byte[])result.getField(0,0);
      return content;
    } else {
      return null;
    }
  }
  
  /**
   * Returns the affected row count reported by the update statement.
   */
  public static int updateContent(long docId, byte[] content) throws SQLError, FuncSqlException {
    Hashtable params = new Hashtable();
    params.put("DOC_ID", String.valueOf(docId));
    // Hashtable rejects null values, so a null content leaves CONTENT out of the map instead of
    // mapping it to null.
    if ( content!=null ) {
      params.put("CONTENT", content);
    }
    SqlResult result = null;
    try {
      result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocBodyDAO_updateContent", params);
    }  catch (Throwable e) {
	  log.error(new StringBuffer("Error when access Database (cmsdb) in method updateContent() with paramaters[")
						  .append(params.toString()).append("] of class com.zaldavan.cms.document.dao.DocBodyDAO.")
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
   * Returns -2 for a null bean without touching the database, and the new id otherwise. The id is
   * set on the bean before the insert so that the statement can read it from the bean.
   */
  public static long insert(DocBody bean) throws SQLError, FuncSqlException {
	if (bean == null) {
	  return -2l;
	}

	long docId = ObjectIdFactory.getObjectId("com.zaldavan.cms.document");
	bean.setDocId(docId);

	SqlResult result = null;
	try {
	  result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocBodyDAO_insert", bean);
	} catch (Throwable sqlEx) {
	  log.error(new StringBuffer("Error when access Database (cmsdb) in method insert() with paramaters[")
						  .append(BeanHelper.getBeanValues(bean)).append("] of class com.zaldavan.cms.document.dao.DocBodyDAO.")
						  .toString());
	  log.error(sqlEx);

	  if (sqlEx instanceof FuncSqlException) {
		throw (FuncSqlException) sqlEx;
	  } else {
		throw new SQLError("Access Database Error.", sqlEx);
	  }
	}
	
	// Content is written by a second statement once the row exists. If that call throws, the
	// exception reaches the caller and no id is returned.
	byte[] content = bean.getContent();
	if ( content!=null ) {
	  updateContent(docId, content);
	}
	return docId;
  }
  
  /**
   * Returns 0 for a null bean. Content is rewritten only when the row update touched at least one
   * row and the bean has content; in that case the result is the count from updateContent, not
   * from the row update.
   */
  public static int update(DocBody bean) throws SQLError, FuncSqlException {
	if (bean == null) {
	  return 0;
	}

	SqlResult result = null;
	try {
	  result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocBodyDAO_update", bean);
	} catch (Throwable sqlEx) {
	  log.error(new StringBuffer("Error when access Database (cmsdb) in method update() with paramaters[")
						  .append(BeanHelper.getBeanValues(bean)).append("] of class com.zaldavan.cms.document.dao.DocBodyDAO.")
						  .toString());
	  log.error(sqlEx);

	  if (sqlEx instanceof FuncSqlException) {
		throw (FuncSqlException) sqlEx;
	  } else {
		throw new SQLError("Access Database Error.", sqlEx);
	  }
	}
	int count = result.getEffectedRowCount();
	if ( count>0 ) {
	  byte[] content = bean.getContent();
	  if ( null!=content ) {
		count = updateContent(bean.getDocId(), content);
	  }
	}
	return count;
  }
  
  public static int delete(long docId) throws SQLError, FuncSqlException {
	// Non-positive ids return 0 with no query, e.g. delete(0) and delete(-2) both skip the
	// database.
	if (docId <= 0l) {
	  return 0;
	}

	Hashtable params = new Hashtable();
	params.put("DOC_ID", String.valueOf(docId));

	SqlResult result = null;
	try {
	  result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocBodyDAO_delete", params);
	} catch (Throwable sqlEx) {
	  log.error(new StringBuffer("Error when access Database (cmsdb) in method delete() with paramaters[")
						  .append(params.toString()).append("] of class com.zaldavan.cms.document.dao.DocBodyDAO.")
						  .toString());
	  log.error(sqlEx);

	  if (sqlEx instanceof FuncSqlException) {
		throw (FuncSqlException) sqlEx;
	  } else {
		throw new SQLError("Access Database Error.", sqlEx);
	  }
	}
	return result.getEffectedRowCount();
  }
  
	/**
	 * Fills a new bean from the first row only through buildObject, and returns null when there
	 * are no rows.
	 */
	public static DocBody getDocBody(long docId) throws SQLError, FuncSqlException {
	  Hashtable params = new Hashtable();
	  params.put("DOC_ID", String.valueOf(docId));

	  SqlResult result = null;
	  try {
		result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocBodyDAO_getDocBody", params);
	  } catch (Throwable sqlEx) {
		log.error(new StringBuffer("Error when access Database (cmsdb) in method getDocBody() with paramaters[")
						  .append(params.toString()).append("] of class com.zaldavan.cms.document.dao.DocBodyDAO.")
						  .toString());
		log.error(sqlEx);

		if (sqlEx instanceof FuncSqlException) {
		  throw (FuncSqlException) sqlEx;
		} else {
		  throw new SQLError("Access Database Error.", sqlEx);
		}
	  }
	  if (result != null && result.getRowCount() > 0) {
		int i = 0;
		DocBody bean = new DocBody();
		result.buildObject(i, bean);

		return bean;
	  }
	  return null;
	}

	/**
	 * Unlike getDocBody, this copies fields by column name and sets only DOC_ID, CONTENT_TYPE,
	 * CONTENT_SOURCE and PARENT_ID, so content is not loaded. It returns an empty array, never
	 * null, when nothing matches.
	 */
	public static DocBody[] getDocBodyByParent(long parentId) throws SQLError, FuncSqlException {
	  Hashtable params = new Hashtable();
	  params.put("PARENT_ID", String.valueOf(parentId));

	  SqlResult result = null;
	  try {
		result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocBodyDAO_getDocBodyByParent", params);
	  } catch (Throwable sqlEx) {
		log.error(new StringBuffer("Error when access Database (cmsdb) in method getDocBody() with paramaters[")
						  .append(params.toString()).append("] of class com.zaldavan.cms.document.dao.DocBodyDAO.")
						  .toString());
		log.error(sqlEx);

		if (sqlEx instanceof FuncSqlException) {
		  throw (FuncSqlException) sqlEx;
		} else {
		  throw new SQLError("Access Database Error.", sqlEx);
		}
	  }
	  if (result != null && result.getRowCount() > 0) {
		DocBody[] container = new DocBody[result.getRowCount()];
		for ( int i=0; i<result.getRowCount(); i++ ) {
		  DocBody tmpBean = new DocBody();
		  Object tmpObj = null;

		  tmpObj = result.getField(i ,"DOC_ID");
		  // A null numeric column becomes -2, e.g. a row with no PARENT_ID yields parentId -2.
		  if (tmpObj == null) {
			tmpObj = new Long(-2);
		  }
		  tmpBean.setDocId(((Number) tmpObj).longValue());

		  tmpObj = result.getField(i ,"CONTENT_TYPE");
		  tmpBean.setContentType((String) tmpObj);

		  tmpObj = result.getField(i ,"CONTENT_SOURCE");
		  tmpBean.setContentSource((String) tmpObj);

		  tmpObj = result.getField(i ,"PARENT_ID");
		  if (tmpObj == null) {
			tmpObj = new Long(-2);
		  }
		  tmpBean.setParentId(((Number) tmpObj).longValue());
		  
		  container[i] = tmpBean;
		}
		return container;
	  }
	  return new DocBody[0];
	}

	public static int deleteByParentId(long parentId) throws SQLError, FuncSqlException {
	  Hashtable params = new Hashtable();
	  // Non-positive parent ids return 0 before any query.
	  if (parentId <= 0l) {
		return 0;
	  }
	  params.put("PARENT_ID", String.valueOf(parentId));

	  SqlResult result = null;
	  try {
		result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocBodyDAO_deleteByParentId", params);
	  } catch (Throwable sqlEx) {
		log.error(new StringBuffer("Error when access Database (cmsdb) in method deleteByParentId() with paramaters[")
						  .append(params.toString()).append("] of class com.zaldavan.cms.document.dao.DocBodyDAO.")
						  .toString());
		log.error(sqlEx);

		if (sqlEx instanceof FuncSqlException) {
		  throw (FuncSqlException) sqlEx;
		} else {
		  throw new SQLError("Access Database Error.", sqlEx);
		}
	  }
	  return result.getEffectedRowCount();
	}
}
