/*
 * Writes documents to the CMS database through iBatis and the body, category and attachment DAOs.
 * insert stores the body first to get the document id, then runs the attribute SQL built by DQL,
 * binds categories and attachments, and stores attachment attributes. update follows the same path
 * but first removes multi-valued attributes. Raw SQL strings go through execute, which logs an
 * SQLException and reports false instead of throwing. Most public methods fold each step's boolean
 * into one result, so a step that returns false does not stop the later ones, while a thrown
 * exception skips the rest.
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
import com.zaldavan.persistence.ibatis.SqlMapConfig;
import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class IbatisDocumentCRUD {
	
	protected static AttrManager am =  CMSFactory.getAttrManager();
	
	/**
	 * One SqlMapClient for the "cms" configuration, shared by all static methods and set once when
	 * the class loads.
	 */
	private static SqlMapClient sqlMap = null;
	
	static {
		sqlMap = SqlMapConfig.getSqlMapInstance("cms");
	}
	
	/**
	 * 实现记录日志
	 */
	protected static Logger log = null;
	static{
		// If the "cms" logger cannot be obtained, the default logger is used so that log is never
		// left null.
		try {
            log = Logger.getLogger("cms");
        } catch (Throwable t) {
            log = Logger.getLogger();
        }
	}
	
	protected static boolean execute(String sql){
		int result =-1;
		try{
			// The complete SQL text is passed as the parameter object of the
			// DocAttribute.insertAttribute mapped statement, and its row count is the result.
			result = sqlMap.update("DocAttribute.insertAttribute", sql);
		}catch(SQLException e){
			log.error(e);
			result=-1;
		}
		// A negative count, or the -1 set after an SQLException, means failure; zero rows affected
		// still counts as success.
		if(result<0){
			return false;
		}
		log.debug("---->成功执行动态SQL:"+sql);
		return true;
	}
	
	protected static boolean execute(String[] sql){
		return false;
	}
	
	/**
	 * 逐条执行属性插入SQL
	 * @param  String[] sqls
	 * @return boolean
	 */
	private static boolean insertAttr(String[] sqls) {
		int len = 0;
		if(sqls!=null){
			len = sqls.length;
		}
		for(int i=0;i<len;i++){
			String sql = sqls[i];
			if(sql!=null){
				if(!execute(sql)){
					return false;
				}
			}
		}
		return true;
	}
	
	
	/**
	 * 逐条执行属性更新SQL
	 * @param  String[] sqls
	 * @return boolean
	 */
	private static boolean updateAttr(String[] sqls) {
		int len = 0;
		if(sqls!=null){
			len = sqls.length;
		}
		for(int i=0;i<len;i++){
			String sql = sqls[i];
			if(sql!=null){
				if(!execute(sql)){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 插入新的对象
	 * @param  Document doc
	 * @return boolean 成功，返回true，否则，false
	 */
	public static boolean insert(Document doc){
		boolean success = true;
		
		long t1=System.currentTimeMillis();
		//-- 插入document中body
		long docId=-2;
		// The body must be stored first, because the id it returns is set on doc before
		// DQL.toInsertSQL and the DAOs below read it. If this throws, docId stays at -2 and every
		// later step is skipped.
		try{
			docId = IbatisDocBodyDAO.insert(doc.getBody());
			//-- 填充document的对象Id
			doc.setId(docId);
		}catch(Throwable e){
			docId=-2;
			log.error("-->document主体入库失败［"+e+"］");
			success=false;
		}
		long t2=System.currentTimeMillis();
		log.debug("-->document["+doc.getTitle()+"]主体-正文入库,耗时 "+ (t2-t1));
		
		//-- 如果成功执行，docId >= 0, 则其他的处理只有在docId>=0的情况下处理
		if( docId >= 0 ){
			// The &= operator on booleans does not short-circuit, so a step that returns false
			// still lets the following steps run. Only an exception jumps to the catch and skips
			// what remains.
			try{
				//-- insert multi-attribute to DB.
				success &= insertAttr(DQL.toInsertSQL(doc));
				long t3=System.currentTimeMillis();
				log.debug("-->document["+doc.getTitle()+"]属性-单值/多值入库,耗时 "+ (t3-t2));
				
				success &= IbatisDocCategoryDAO.insert(doc);
				long t4=System.currentTimeMillis();
				log.debug("-->document["+doc.getTitle()+"]栏目绑定入库,耗时 "+ (t4-t3));
				
				success &= IbatisDocAttachmentDAO.appendChild(doc);
				//-- insert additional attribute to DB.
				success &= insertAttr(DocumentDQLParser.getInstance().getAttachSQL(doc));
				long t5=System.currentTimeMillis();
				log.debug("-->document["+doc.getTitle()+"]附件绑定入库,耗时 "+ (t5-t4));
			}catch(Throwable t){
				log.error(t);
				success=false;
			}
		}
		return success;
	}
	
	/**
	 * Copying is a plain insert, so the body insert gives the document a new id that replaces the
	 * one it held.
	 */
	public static boolean copy(Document doc){
		return insert(doc);
	}
	
	/**
	 * 更新对象
	 * @param  Document doc
	 * @return boolean 成功，返回true，否则，false
	 */
	public static boolean update(Document doc){
		boolean success = true;
		try{
			// The id is kept. An update count of zero or more counts as success.
			success &= IbatisDocBodyDAO.update(doc.getBody()) >= 0;
			
			// All multi-valued attribute names from AttrHelper are removed for this document
			// before the update SQL from DQL runs.
			success &= deleteAttribute(doc.getId(), AttrHelper.getAllMultiAttrName());
			
			// -- 更新单值属性
			success &= updateAttr(DQL.toUpdateSQL(doc));
			success &= IbatisDocCategoryDAO.update(doc);
			success &= IbatisDocAttachmentDAO.appendChild(doc);
			
			success &= insertAttr(DocumentDQLParser.getInstance().getAttachSQL(doc));
		}catch(Throwable t){
			log.error(t);
			success=false;
		}
		return success;
	}
	
	/**
	 * 删除对象
	 * @param  long docId
	 * @return boolean 成功，返回true，否则，false
	 */
	public static boolean delete(long docId){
		
		log.info("Delete Document:["+docId+"]:"+new Date());
		
	    // The results of these three deletes are not checked. Only the per-table deletes below
	    // decide the return value.
	    IbatisDocAttributeDAO.delete(docId);
		IbatisDocBodyDAO.delete(docId);
		
		IbatisDocCategoryDAO.delete(docId);
		
		// Each key of the attribute group map is used as a table name. For docId 42 the statement
		// is "delete from <table> where doc_id=42". The first failing table returns false, and
		// tables already handled stay cleared.
		Map ref = AttrHelper.getAttrGroup();
		if(ref!=null){
			Iterator it = ref.keySet().iterator();
			while(it.hasNext()){
				String tableName = (String)it.next();
				String sql="delete from " +tableName+" where "+"doc_id"+"="+ docId ;
				if(!execute(sql)){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 删除对象属性
	 * @param  long id,String[] attrNames
	 * @return boolean 成功，返回true，否则，false
	 */
	public static boolean deleteAttribute(long id , String[] attrNames){
		
		return IbatisDocAttributeDAO.delete(id , attrNames);
	}
	
	/**
	 * 删除对象的栏目
	 * @param  long id,long[] catids
	 * @return boolean
	 */
	public static boolean deleteCategory(long id,long[] catids){
		// A null or empty catids array removes every category binding of the document. Otherwise
		// ids are removed one by one, and the method stops at the first negative count.
		int len = 0;
		if(catids!=null)
			len = catids.length;
		if(len==0){
			return IbatisDocCategoryDAO.delete(id)>=0;
		}
		for(int i=0;i<len;i++){
			if(IbatisDocCategoryDAO.delete(id , catids[i])<0){
				return false;	
			}
		}
		return true;
	}
	
	/**
	 * 删除单个附件
	 * @param  long attachementIds[]
	 * @return boolean 成功，返回 true boolean 失败返回false
	 */
	public static boolean deleteAttachment(long[] ids){
		// A null array means there is nothing to delete, so the method reports success.
		if(ids==null){
			return true;
		}
		boolean success = true;
		int len=ids.length;
		// Unlike the other loops, this one keeps going after a failure so that every id is
		// attempted. Any failure still makes the result false.
		for(int i=0;i<len;i++){
			try{
				 int j = IbatisDocAttributeDAO.delete(ids[i]);
				 // Both deletes have run before this check, so a failed attribute delete does not
				 // prevent the attachment delete.
				 if(IbatisDocAttachmentDAO.delete(ids[i])<0 || j<0) success=false;

			}catch(Throwable e){
				log.error(e);
				success=false;
			}
		}
		return success;
	}
	
	/**
	 * 往文档中添加单个附件
	 * @param  long docId , DocAttachment attach
	 * @return boolean 成功，返回true，否则，false
	 */
	public static boolean insertAttachment(long docId , DocAttachment attach){
		boolean result = true;
		try{
			// The attachment id returned by the insert is stored on attach before its attribute
			// SQL is built.
			attach.setId(IbatisDocAttachmentDAO.insert(docId, attach));
			// The boolean from insertAttr is not used. result becomes false only when an exception
			// is thrown.
			insertAttr(DocumentDQLParser.getInstance().getAttachSQL(attach));
		}catch(Throwable e){
			log.error(e);           
			result =false;
		}
		return result;
	}
}
