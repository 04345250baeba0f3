/*
 * Builds a DBDocument for a stored id by reading its attributes, categories and body from
 * DocumentDAO, keyed by that id.
 */
package com.zaldavan.cms.document;

import com.zaldavan.cms.document.dao.DocumentDAO;

/**
 * 回巡document对象构建器
 * 执行本构建器的途径是：查询
 */
public class DBDocBuilder extends AbstractDocumentBuilder{

	/**
	 * Document实例
	 * @param id
	 */
	public DBDocBuilder(long id){
		super( new DBDocument(id) );
	}

	/**
	 * 文档属性的具体构建方式
	 * 当前数据访问方式：DocumentDAO--访问数据库
	 */
	protected DocAttribute[] getDocAttributes()
	{
		// doc.getId() is the id given to the constructor, since the builder creates the document
		// itself.
		return DocumentDAO.getDocAttributes( doc.getId() );
	}
	
	/**
	 * 分段构建
	 */
	protected DocAttribute[] getDocAttributes(String[] attrNames){
	    return DocumentDAO.getDocAttributes(doc.getId(),attrNames);
	}
	
	/**
	 * 文档隶属栏目id的数据访问方式
	 * 当前数据访问方式：DocumentDAO--访问数据库
	 */
	protected long[] getDocCategories()
	{
		return DocumentDAO.getDocCategories( doc.getId() );
	}

	/**
	 * 文档附件的具体构建方式
	 * 当前数据访问方式：目前暂时没有启用
	 */
	protected DocAttachment[] getDocAttachments()
	{
		// The builder sets no attachments; DBDocument.getAttachments reads them from DocumentDAO
		// on each call.
		return null;
	}
	
	/**
	 * 文档正文的具体构建方式
	 * 当前数据访问方式：DocumentDAO--访问数据库
	 */
	protected DocBody getDocBody()
	{
		return DocumentDAO.getDocBody( doc.getId() );
	}
}
