/*
 * Coordinates whole-document writes across the body, attribute, category and attachment DAOs.
 * insert stores the body first to get the document id, then runs the attribute SQL generated by
 * DQL, the category links, the attachment rows and the attachment attribute SQL. It combines each
 * step's boolean into one result. update and delete walk the same stores for an existing id.
 * Generated statements run one at a time through execute, which passes raw SQL text to a
 * parameterized statement and reports success as a boolean instead of throwing.
 */
package com.zaldavan.cms.document.dao;

import com.zaldavan.attr.AttrManager;
import com.zaldavan.cms.CMSFactory;
import com.zaldavan.cms.document.DocAttachment;
import com.zaldavan.cms.document.Document;
import com.zaldavan.cms.document.dql.DQL;
import com.zaldavan.cms.document.dql.DocumentDQLParser;
import com.zaldavan.cms.document.util.AttrHelper;
import com.zaldavan.log.Logger;
import com.zaldavan.sql.GeneralDB;
import com.zaldavan.sql.SQLError;
import com.zaldavan.sql.SqlResult;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

class DocumentCRUD {
  protected static GeneralDB gdb = null;
  protected static Logger log = null;
  protected static AttrManager am = CMSFactory.getAttrManager();
  
  static {
    try{
      log = Logger.getLogger("cms");
    }catch(Throwable t){
      log = Logger.getLogger();
    }

    // 初始化GDB对象
    try {
      gdb = GeneralDB.getGDB("cmsdb");
      // Loads an extra statement definition file into the shared handle. A failure here aborts
      // class initialization just as a failed getGDB does.
      gdb.loadParamSql("com/zaldavan/cms/document/dao/SQL_DocAttributeDAO.xml");
    } catch (Throwable t) {
      log.error("Error when getGDB (cmsdb) in class initialize(com.zaldavan.cms.document.dao.DocumentDAO).");
      log.error(t);

      throw new SQLError("Error occurs during Get GDB [cmsdb].", t);

	}
  }

	/**
	 * Sends the whole SQL text as the EXTRACT_SQL parameter of one stored statement. Errors are
	 * logged and turned into false. A non-null result with zero or more affected rows counts as
	 * success, so a statement that touches no rows still returns true. A null sql leaves the
	 * parameter out.
	 */
	static public boolean execute(String sql) {
      SqlResult result = null;
      Hashtable params = new Hashtable();
      if ( sql!=null ) {
        params.put("EXTRACT_SQL", sql);
      }
      
      try {
        result = gdb.accessDatabase("com.zaldavan.cms.document.dao.DocAttributeDAO_insertAttribute", params);
      }  catch (Throwable t) {
        log.error(new StringBuffer("Error when access Database (cmsdb) in method execute() with [")
                          .append(sql).append("] of class com.zaldavan.cms.document.dao.DocumentDAO.")
                          .toString());
      }
      if ( result!=null && result.getEffectedRowCount() >= 0 ) {
        log.debug(new StringBuffer("---->成功执行动态SQL:").append(sql).toString());
        return true;
      } else {
        return false;
      }
    }
    
	static public boolean execute(String[] sql) {
		return false;
	}
  
	/**
	 * A false from one step does not stop later steps, but a thrown error ends the sequence. The
	 * id from the body insert is set on the document before DQL.toInsertSQL is called.
	 */
	static public boolean insert(Document doc) {
		boolean success = true;
		long t1 = System.currentTimeMillis();
		//插入主体---------------开始
        long docId = -2;
		try{
          docId = DocBodyDAO.insert(doc.getBody());
		  doc.setId(docId);
        }catch(Throwable e){
          docId = -2;
          log.error(new StringBuffer("-->document主体入库失败［").append(e).append("］").toString());
          success = false;
        }
		//插入主体---------------结束
		long t2 = System.currentTimeMillis();
		log.debug(new StringBuffer("-->document[").append(doc.getTitle())
				.append("]主体-正文入库,耗时 ").append(t2-t1).toString());

		// A docId of -2, whether set by the catch or returned by DocBodyDAO.insert for a null
		// body, fails this test. In that case no attribute, category or attachment rows are
		// written.
		if (docId >= 0) {
			try {
			//非單值/多值屬性入庫---開始
				success &= DocumentCRUD.insertAttr(DQL.toInsertSQL(doc));
          long t3 = System.currentTimeMillis();
          log.debug(new StringBuffer("-->document[").append(doc.getTitle())
            .append("]属性-单值/多值入库,耗时 ").append(t3-t2).toString());
          
			//非單值/多值屬性入庫---結束
          
			//欄目入庫---------------開始
				success &= DocCategoryDAO.insert(doc);
          long t4 = System.currentTimeMillis();
          log.debug(new StringBuffer("-->document[").append(doc.getTitle())
            .append("]栏目绑定入库,耗时 ").append(t4-t3).toString());

			  //欄目入庫---------------結束
			  //附件---------------開始
				success &= DocAttachmentDAO.appendChild(doc);
				success &= DocumentCRUD.insertAttr(DocumentDQLParser.getInstance()
						.getAttachSQL(doc));
          long t5 = System.currentTimeMillis();
          log.debug(new StringBuffer("-->document[").append(doc.getTitle())
            .append("]附件绑定入库,耗时 ").append(t5-t4).toString());

			  //附件---------------結束
			} catch (Throwable t) {
				log.error(t);
				success = false;
			}
		}

		return success;

	}

	/**
	 * Copying inserts the document again, so the copy gets a fresh id from the body insert.
	 */
	public static boolean copy(Document doc) {

		return DocumentCRUD.insert(doc);

	}

	/**
	 * Order matters here. All multi-valued attributes are cleared before the regenerated attribute
	 * SQL runs, and DocCategoryDAO.update replaces every category link. Attachments are appended,
	 * not replaced.
	 */
	static public boolean update(Document doc) {
		boolean success = true;
		//主体更新----开始
		try{
			DocBodyDAO.update(doc.getBody());
			success &= DocumentCRUD.deleteAttribute(doc.getId(), AttrHelper.getAllMultiAttrName());
			//非單值/多值屬性更新---開始
			success &= DocumentCRUD.updateAttr(DQL.toUpdateSQL(doc));
			//非單值/多值屬性更新---結束
			
			success &= DocCategoryDAO.update(doc);
			//附件更新---開始
			success &= DocAttachmentDAO.appendChild(doc);
			success &= DocumentCRUD.insertAttr(DocumentDQLParser.getInstance()
					.getAttachSQL(doc));
			//附件更新---結束
		}catch(Throwable t){
			log.error(t);
			success = false;
		}

		//主体更新--结束

		return success;
	}

	/**
	 * Deletes the document's attributes, body and category bindings, then its
	 * rows in every attribute group table (where doc_id = docId).
	 */
	static public boolean delete(long docId) {
		log.info(new StringBuffer("Delete Document:[").append(docId).append(
				"]:").append(new Date()).toString());
		// 属性
    DocAttributeDAO.delete(docId);
		// 主体
    DocBodyDAO.delete(docId);
		// 删除分类
    DocCategoryDAO.delete(docId);
		// 屬性
		String comma = "";
    // Each key of the attribute group map is used as a table name. One delete per table runs
    // through execute, and the first failure returns false, leaving the later tables untouched. A
    // null map returns true.
    Map attrGroup = AttrHelper.getAttrGroup();
    if (attrGroup != null) {
      Iterator it = attrGroup.keySet().iterator();
      while (it.hasNext()) {
        String tableName = (String) it.next();
        // e.g. table key ATTR_G1 with docId 15 gives: delete from ATTR_G1 where doc_id=15.
        comma += "delete from " + tableName + " where " + "doc_id" + "="
            + docId;

        if (execute(comma) != true)
          return false;
        // Reset so that each execute call carries only one table's statement.
        comma = "";
      }
    }

    else {
      return true;
    }

    return true;
  }

  /**
   * 删除一批属性，不提供对某个属性中的某一值的删除,必须包含Document_id
   * 
   * @param id long 文件id
   * @param attrNames
   *          String[] 指定删除的属性名称
   */

  public static boolean deleteAttribute(long id, String[] attrNames) {
    return DocAttributeDAO.delete(id, attrNames);
  }

	/**
	 * With no ids given, every link of the document is removed. Otherwise each document-category
	 * pair is deleted in turn, and a negative count stops the loop with false.
	 */
	public static boolean deleteCategory(long id, long[] catids) {

		int len=0;
		if (catids !=null){
			len = catids.length;
		}
		if (len==0)
			return DocCategoryDAO.delete(id)>=0;
		for (int i=0;i < len ;i++  ){
			if (DocCategoryDAO.delete(id, catids[i])<0 )
				return false;
		}

		return true;
	}

	/**
	 * A null array returns true. For each id, its attributes are removed before its attachment
	 * row. An error on one id is logged and the loop continues with the next.
	 */
	public static boolean deleteAttachment(long[] ids) {
		if ( ids==null ) {
			return true;
		}

		boolean success = true;
		int len = ids.length;
		for (int i=0; i<len; i++) {
			try {
				DocAttributeDAO.delete(ids[i]);
				DocAttachmentDAO.delete(ids[i]);
			} catch (Throwable t) {
				log.error(t);
				success = false;
			}
		}
		return success;
	}

	/**
	 * The attachment gets its id from DocAttachmentDAO.insert before its attribute SQL is
	 * generated from it. The false that insertAttr can return is not checked here, so only a
	 * thrown error makes this method return false.
	 */
	public static boolean insertAttachment(long docId, DocAttachment attach) {
		boolean result = true;
		try {
			attach.setId(DocAttachmentDAO.insert(docId, attach));
			DocumentCRUD.insertAttr(DocumentDQLParser.getInstance().getAttachSQL(attach));
		} catch (Throwable t) {
			log.error(t);
			result = false;
		}
		return result;
	}


	/**
	 * Runs the statements in order and skips null entries. It stops at the first one execute
	 * rejects; the statements before it stay applied. Null or empty input returns true.
	 */
	private static boolean insertAttr(String[] sqls) {
		int len = 0;
		if ( sqls !=null ) {
			len = sqls.length;
		}
		for (int i=0; i<len;i++) {
			String sql = sqls[i];
			if ( sql!=null ) {
				if ( DocumentCRUD.execute(sql)!=true)
					return false;
			}
		}
		return true;
	}
	/**
	 * Same loop as insertAttr, applied to the statements from DQL.toUpdateSQL.
	 */
	private static boolean updateAttr(String[] sqls) {
		int len = 0;
		if ( sqls !=null ) {
			len = sqls.length;
		}
		for (int i=0; i<len;i++) {
			String sql = sqls[i];
			if ( sql!=null ) {
				if ( DocumentCRUD.execute(sql)!=true)
					return false;
			}
		}
		return true;
	}

}
