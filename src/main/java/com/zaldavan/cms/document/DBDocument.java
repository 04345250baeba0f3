/*
 * Document stored in the database: table names come from CMSConfiguration with built-in defaults,
 * and the attachments and body are read from DocumentDAO by document id.
 */
package com.zaldavan.cms.document;

import com.zaldavan.cms.CMSConfiguration;
import com.zaldavan.cms.document.dao.DocumentDAO;

/**
 * "数据库"类型Document,(指存储层为数据库的document类型)
 */
public class DBDocument extends AbstractDocument {

    /** 正文表名 */
    public static final String CMS_DOC_BODY_TABLENAME = CMSConfiguration
            .getProperty("doc.body.table.name",
                    "cms_doc_body");

    /** 单值属性表名 */
    public static final String CMS_DOC_SINGLE_ATTR_TABLENAME = CMSConfiguration
            .getProperty("doc_single.attr.table.name",
                    "cms_doc_single_attr");

    /** 文档栏目映射表名 */
    public static final String CMS_DOC_CATEGORY_MAP_TABLENAME = CMSConfiguration
            .getProperty("doc.map.category.table.name",
                    "cms_doc_category_map");
    
	public DBDocument(long docId){
		super(docId);
	}	
	
	/**
	 * 获取文档对应全部附件
	 * 
	 * @return DocAttachment[] attachments
	 */
	public DocAttachment[] getAttachments(){
		// Queries DocumentDAO on every call, so any array given to setAttachments is not returned
		// here.
		return DocumentDAO.getDocAttachment( id );
	}
	
	/**
	 * 获取文档正文
	 * 
	 * @return DocBody body
	 */
	public DocBody getBody(){
		// Loads the body at most once and caches it in docBody; a body already set by setBody or a
		// builder is returned without a query.
		if( docBody == null ) docBody = DocumentDAO.getDocBody( id );	//获取正文
		return docBody;
	}

}
