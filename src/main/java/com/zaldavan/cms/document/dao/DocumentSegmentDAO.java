/*
 * Runs caller-supplied SQL through named statements on the shared "cmsdb" GeneralDB and turns the
 * rows into DBDocument objects with single-value attributes, or into bare document ids.
 * extractCategoryIN then loads the categories of a batch of documents with one query and sets them
 * on those documents. The static block must succeed before any method can run, because the methods
 * rely on the gdb and log it sets. Each database access failure is logged and then thrown, not
 * swallowed.
 */
package com.zaldavan.cms.document.dao;

import com.zaldavan.attr.impl.DefaultAttr;
import com.zaldavan.cms.CMSConfiguration;
import com.zaldavan.cms.document.DBDocument;
import com.zaldavan.cms.document.DocAttribute;
import com.zaldavan.cms.document.Document;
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
import java.util.Map;
import java.util.Vector;

public class DocumentSegmentDAO {

  /**
   * Read once at class load from the CMS configuration; falls back to "oracle" when the property
   * is absent.
   */
  protected final static String CURRENT_DATABASE_PROVIDER = CMSConfiguration.getProperty("cms.current.db.provider","oracle");

  static protected GeneralDB gdb = null;

  static protected Logger log = null;

  static {
    // If the "cms" logger cannot be obtained, the default logger is used, so later error logging
    // still works.
    try{
      log = Logger.getLogger("cms");
    }catch(Throwable t){
      log = Logger.getLogger();
    }
    // Failure to get the "cmsdb" handle is logged and rethrown as SQLError. Thrown from a static
    // initializer, it surfaces as ExceptionInInitializerError and the class cannot be used.
    try {
      gdb = GeneralDB.getGDB("cmsdb");
    } catch (Throwable t) {
      log.error("Error when getGDB (cmsdb) in class initialize(com.zaldavan.cms.document.dao.DocumentSegmentDAO).");
      log.error(t);
      throw new SQLError("Error occurs during Get GDB [cmsdb].", t);
    }
  }
  public DocumentSegmentDAO() {
  }

	 public static Document[] extractAttribute(String sql , int index, int count) {
    Hashtable params = new Hashtable();
    // A null SQL leaves the key out, because Hashtable rejects null values with a
    // NullPointerException.
    if(sql!=null){
         params.put("EXTRACT_SQL",sql);
    }
    SqlResult result = null;
    try {
      result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocAttributeDAO_extractAttribute", params,index, count);
    } catch (Throwable t) {
      log.error(new StringBuffer().append("Error when access Database (cmsdb) in method extract() ").append("with [").append(sql).append("]").append(" of class com.zaldavan.cms.document.dao.DocumentSegmentDAO.").toString());
      log.error(t);
      // After logging, a FuncSqlException is rethrown as it is, and anything else is wrapped in
      // SQLError.
      if(t instanceof FuncSqlException){
        throw (FuncSqlException)t;
      }
      throw new SQLError("Access Database Error.", t);
    }
    // The single-value attribute definitions decide which columns are read. If none are found, the
    // method throws RuntimeException even when the query returned rows.
    Map ref = AttrHelper.getAttrGroup();
    ArrayList attrList = (ArrayList)ref.get(DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME);
    int len = 0; if(attrList!=null) len = attrList.size();
    if(len==0){
      String err = new StringBuffer().append("没有发现单值属性表[").append(DBDocument.CMS_DOC_SINGLE_ATTR_TABLENAME).append("]属性,请检查").toString();
      log.error(err);
      throw new RuntimeException(err);
    }

		if ( result != null && result.getRowCount() > 0) {
			Document[] docs = new Document[result.getRowCount()];
			for(int i = 0; i < result.getRowCount(); i++) {
				Object tmpObj = null;
				StringBuffer debug = new StringBuffer();
				ArrayList _list = new ArrayList();
				for(int j =0; j < len ; j++){
           DefaultAttr attr = (DefaultAttr)attrList.get(j);
           String colName = attr.getColName().toUpperCase();
           try{
                 tmpObj = result.getField(i,colName);
           }catch(Exception e){
                // A column that cannot be read drops only that attribute; the rest of the row is
                // still used.
                continue;//continue if parsing error occurs
           }
           tmpObj = AttrHelper.value2Attr(attr,tmpObj);
           // Values that value2Attr turns into null are left out, so a document can carry fewer
           // attributes than there are definitions.
           if(tmpObj!=null){
              DocAttribute docAttr = new DocAttribute(attr.getName(),tmpObj,attr.getType(),attr.isMulti());
              _list.add(docAttr);
              debug.append(new StringBuffer().append("{").append(attr.getName()).append(" ,").append(tmpObj).append("} ").toString());
           }
				}
        try{
          // doc_id is required. A failure to read it aborts the whole extraction, and its value
          // must be a Number.
          tmpObj = result.getField(i,"doc_id");
        }catch(Exception e){
          String err = "读取字段[doc_id]错误,请检查";
          log.error(e);
          throw new RuntimeException(err);
        }
				long docId = ((Number)tmpObj).longValue();
				docs[i] = new DBDocument(docId);
        DocAttribute[] docAttrs = new DocAttribute[_list.size()];
        (new Vector(_list)).copyInto(docAttrs);
				docs[i].setAttributes(docAttrs);
			}
			return docs;
		} else {
			// No rows gives an empty array rather than null.
			return new Document[0];
		}
	}
   /**
    * Sets categories on the given documents in place using one query and returns the same array.
    * Null entries are skipped, and a null or empty array is returned untouched.
    */
   public static Document[] extractCategoryIN(Document[] docs) {
		if(docs != null && docs.length >0 ){
			ArrayList multiCatDoc = new ArrayList ();
            for(int i = 0 ;i< docs.length ; i++ ){
                if(docs[i]!= null){
                    multiCatDoc.add(docs[i]);
                }
            }
            extractMultiCatetories(multiCatDoc);
        }
		return docs;
	}

  private static void extractMultiCatetories(ArrayList multiCatDoc){
   // Joins the document ids with commas; for example, ids 5, 9 and 12 give "5,9,12", which is sent
   // as DOC_ID in a single query.
   StringBuffer idbuffer = new StringBuffer();
   if(multiCatDoc != null && !multiCatDoc.isEmpty()){
    int multiCatCount = multiCatDoc.size();
    for(int i=0; i<multiCatCount ; i++){
      idbuffer.append(((Document)multiCatDoc.get(i)).getId());
      if(i < (multiCatCount-1)){
        idbuffer.append(",");
      }
    }
   }
   String ids = idbuffer.toString();
   if(ids == null || ids.trim().equals("")){
    return;
   }
   Hashtable params = new Hashtable();
   params.put("DOC_ID",ids);
   SqlResult result = null;

    try {
      result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocCategoryDAO_getByDocIds",params);
    } catch (Throwable t) {
      log.error(new StringBuffer().append("Error when access Database (cmsdb) in method ").append("extractCategoryIN() with paramaters[")
          .append(params.toString()).append("]")
          .append(" of class com.zaldavan.cms.document.dao.DocumentSegmentDAO.").toString());
      log.error(t);
      if(t instanceof FuncSqlException){
        throw (FuncSqlException)t;
      }
      throw new SQLError("Access Database Error.", t);
    }

   // Groups category ids by document id: rows (5,1), (5,3) and (9,2) give 5→[1,3] and 9→[2]. When
   // the query returns no rows, no document's categories change.
   if(result!=null&&result.getRowCount()!=0){
      Map mapCatDoc = new HashMap();
      for(int i=0; i<result.getRowCount(); i++){
			  long docId = -2,catId = -2;
			  Object tmpObj = null;
			  tmpObj = result.getField(i,"DOC_ID");
			  if(tmpObj==null){
				  docId = -2;
			  }
				docId = ((Number)tmpObj).longValue();
				tmpObj = result.getField(i,"CAT_ID");
				if(tmpObj==null){
				  catId=-2;
				}
				catId = ((Number)tmpObj).longValue();
				// Long keys match by value, so the lookup further down finds the list built here
				// for the same id.
				ArrayList list = (ArrayList)mapCatDoc.get(new Long(docId));
				if(list==null){
					list = new ArrayList ();
					mapCatDoc.put(new Long(docId),list);
				}
            list.add(new Long(catId));
      }
			if(multiCatDoc != null && !multiCatDoc.isEmpty()){
				int multiCatCount = multiCatDoc.size();
				for(int i=0; i<multiCatCount ; i++){
					Document doc =((Document)multiCatDoc.get(i));
					if(doc != null){
						Long docId = new Long(doc.getId());
						ArrayList list = (ArrayList)mapCatDoc.get(docId);
						if(list != null){
							// A document with no category rows gets an empty array instead of
							// keeping its old categories.
							doc.setCategories(DocumentUtil.List2LongArray(list));
						}else{
							doc.setCategories(new long[0]);
						}
					}
				}
			}
   }
  }

	 /**
	  * Runs the caller's SQL through the doc-id statement and returns the doc_id column in row
	  * order, or an empty array when no rows come back.
	  */
	 public static long[] extractDocId(String sql , int index,int count) {
    Hashtable params = new Hashtable();
    if(sql!=null){
         params.put("EXTRACT_SQL",sql);
    }
    SqlResult result = null;
    try {
      result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocAttributeDAO_extractDocId", params,index,count);
    } catch (Throwable t) {
      log.error(new StringBuffer().append("Error when access Database (cmsdb) in method extractDocId() ").append("with [").append(sql).append("]").append(" of class com.zaldavan.cms.document.dao.DocumentSegmentDAO.").toString());
      log.error(t);
      if(t instanceof FuncSqlException){
        throw (FuncSqlException)t;
      }
      throw new SQLError("Access Database Error.", t);
    }

		if ( result != null && result.getRowCount() >0) {
			long[] container = new long[result.getRowCount()];
			for(int i = 0; i < result.getRowCount(); i++){
				Object tmpObj = null;
        try{
                tmpObj = result.getField(i,"doc_id");
        }catch(Exception e){
            String err = "读取字段[doc_id]错误,请检查";
            log.error(e);
            throw new RuntimeException(err);
        }
        // A null doc_id only produces a warning; that slot keeps the array's default value of 0.
        if(tmpObj==null){
					log.warn("属性[doc_id]值[null]无效");
        }else{
					long id = ((Number)tmpObj).longValue();
					container[i] = id;
        }
			}
			return container;
		}else{
      return new long[0];
    }
	 }

}
